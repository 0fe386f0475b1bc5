/*
 * Holds two cookie values; StoryUploadHandeler reads c_user as the user id.
 */
package com.telnevex.fbstorydownloader.models;

public class User {
    public String c_user,xs;

    public User(String c_user, String xs) {
        this.c_user = c_user;
        this.xs = xs;
    }

}
