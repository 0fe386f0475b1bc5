/*
 * Key-value storage over one private SharedPreferences file, reached through static methods. The
 * constructor sets the shared static handle, so one instance must be created before any other
 * call; App does this at startup. Strings default to "". The story tray is stored as a JSON array
 * of objects with id, name, dp and storyId.
 */
package com.telnevex.fbstorydownloader;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnevex.fbstorydownloader.models.StoryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Pref {
    private static SharedPreferences preferences;

    public Pref(Context context) {
        // The application context is kept, so the handle does not hold on to the activity or
        // service that created it.
        preferences = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public static String read(String key) {
        return preferences.getString(key, "");
    }

    public static void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void saveStories(List<StoryModel> stories) {
        JSONArray array = new JSONArray();
        try {
            // If putting one story fails, the loop stops, and the stories put before it are still
            // written.
            for (StoryModel story : stories) {
                array.put(new JSONObject().put("id", story.getId()).put("name", story.getName())
                        .put("dp", story.getDp()).put("storyId", story.getStoryId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        write("stories", array.toString());
    }

    public static List<StoryModel> getSavedStories() {
        List<StoryModel> stories = new ArrayList<>();
        try {
            // A missing key reads as "", which is not valid JSON, so the result is an empty list.
            // An entry that lacks a key stops the loop, and the entries before it are kept.
            JSONArray array = new JSONArray(read("stories"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                stories.add(new StoryModel(o.getString("id"), o.getString("name"), o.getString("dp"), o.getString("storyId")));
            }
        } catch (JSONException e) {
            // nothing saved yet
        }
        return stories;
    }

    public static boolean isNoSeen() {
        return preferences.getBoolean("no_seen", false);
    }

    public static void setNoSeen(boolean noSeen) {
        preferences.edit().putBoolean("no_seen", noSeen).apply();
    }

    /** The last grant result stored for the permission; 1 while it was never asked. */
    public static int getPermissionState(String permission) {
        return preferences.getInt(permission, 1);
    }

    public static void setPermissionState(String permission, int state) {
        preferences.edit().putInt(permission, state).apply();
    }

    public static boolean isFbLoogedin() {
        return preferences.getBoolean("fb_login", false);
    }

    public static void setFbLogin(boolean login) {
        preferences.edit().putBoolean("fb_login", login).apply();
    }

    /** Forgets the cookie and the saved story tray. */
    public static void fbLogout() {
        preferences.edit().remove("cookie").remove("stories").apply();
    }

    public static String getPrice() {
        // "$6" is shown until billing has stored the store's price under "price".
        return preferences.getString("price", "$6");
    }
}
