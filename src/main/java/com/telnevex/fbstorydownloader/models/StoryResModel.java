/*
 * Pairs one story media url with its type code; both fields are public and mutable.
 */
package com.telnevex.fbstorydownloader.models;

public class StoryResModel {
    /** 0 photo, 1 video */
    public int type;
    public String url;

    public StoryResModel(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
