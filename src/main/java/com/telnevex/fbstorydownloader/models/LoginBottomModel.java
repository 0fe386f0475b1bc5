/*
 * Holds the title, description and drawable resource id of one intro page shown by the login
 * screen's pager.
 */
package com.telnevex.fbstorydownloader.models;

public class LoginBottomModel {
    String title, des;
    int image;

    public LoginBottomModel(String title, String des, int image) {
        this.title = title;
        this.des = des;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public int getImage() {
        return image;
    }
}
