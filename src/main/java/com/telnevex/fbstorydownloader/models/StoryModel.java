/*
 * Holds one story-tray entry (id, name, dp and story id), all set by the constructor and read
 * through getters; the fields are package-private, not final.
 */
package com.telnevex.fbstorydownloader.models;

public class StoryModel {
    String id, name, dp, storyId;

    public StoryModel(String id, String name, String dp, String storyId) {
        this.id = id;
        this.name = name;
        this.dp = dp;
        this.storyId = storyId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDp() {
        return dp;
    }

    public String getStoryId() {
        return storyId;
    }
}
