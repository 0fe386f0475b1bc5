package com.telnevex.fbstorydownloader;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Pref(this);
    }

    /**
     * The system property fb.host (such as http://127.0.0.1:8080) points every Facebook and
     * Instagram request of the app at another host; unset, the real sites are used.
     */
    public static String link(String url) {
        String host = System.getProperty("fb.host");
        return host == null ? url : host + url.replaceFirst("^https?://[^/]+", "");
    }

    public static String getStoryUrl() {
        return link("https://www.facebook.com/api/graphql/");
    }

    public static String getAdUrl() {
        return link("https://m.facebook.com/");
    }

    public static String getUploadUrl() {
        return link("https://upload.facebook.com/upload/story/");
    }
}
