/*
 * Loads a user's story list and the media of single stories from a remote endpoint, using the
 * session cookie, token and user id from Functions. Each request runs as a Callable on a
 * one-thread executor, and the caller blocks for its response string. getStories either pages
 * through the server or reloads the list saved in Pref. Results go out on the default EventBus:
 * List<StoryModel> for the list, List<StoryResModel> for one story's media, and an EventData
 * "logout" when a response looks like an HTML page. Paging state lives in the cursor and hasMore
 * fields, which a fresh server load resets.
 */
package com.telnevex.fbstorydownloader.networklogics;

import android.content.Context;
import android.util.Log;

import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.models.EventData;
import com.telnevex.fbstorydownloader.models.StoryModel;
import com.telnevex.fbstorydownloader.models.StoryResModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Every public entry point starts its own thread, so callers never block; results arrive only
 * through EventBus posts.
 */
public class StoryHandeler {
    Context context;
    Functions functions;
    /**
     * Holds the stories gathered from all pages so far; a fresh server load or a load from Pref
     * swaps in a new list rather than clearing the old one.
     */
    List<StoryModel> storyModels;

    Pref pref;
    /**
     * Paging token for the next list request; empty means the first page. PostRequest reads this
     * field directly.
     */
    String cursor = "";
    /**
     * Set from each page's has_next_page, and decides whether another page is fetched.
     */
    boolean hasMore = false;
    int count = 0;

    public StoryHandeler(Context context) {
        this.context = context;
        functions = new Functions(context);
        storyModels = new ArrayList<>();

        pref = new Pref(context);
    }

    /**
     * With true, restarts paging from the first page on a new thread. With false, reloads the list
     * from Pref on a new thread and posts it.
     */
    public void getStories(boolean fromServer) {
        if (fromServer) {
            // get stories from server, from the first page
            storyModels = new ArrayList<>();
            // Clearing the cursor makes the next PostRequest send an empty cursor, so the server
            // returns the first page.
            cursor = "";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getStoriesFromServer();
                }
            }).start();
        } else {
            // get stories from saved data
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits half a second before the saved list is read and posted.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    storyModels = new Pref(context).getSavedStories();
                    Log.i("savedStories_size", storyModels.size()+"ab");
                    EventBus.getDefault().post(storyModels);
                }
            }).start();

        }
    }

    /**
     * Fetches one page, appends one StoryModel per edge, saves the list and posts it, then
     * recurses while has_next_page is true. Listeners therefore get the growing list once per
     * page, for example with 50 items and then with 100.
     */
    private void getStoriesFromServer() {
        String res = "";
        try {
             res = getPostData(cursor);
             JSONObject jsonObject = new JSONObject(res);
                 JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("node").getJSONObject("unified_stories_buckets").getJSONArray("edges");
                 JSONObject pageInfo = jsonObject.getJSONObject("data").getJSONObject("node").getJSONObject("unified_stories_buckets").getJSONObject("page_info");
                 hasMore = pageInfo.getBoolean("has_next_page");
                 // The cursor is stored before the recursive call, so the next PostRequest asks
                 // for the page after this one.
                 cursor = pageInfo.getString("end_cursor");
                 for (int i = 0; i < jsonArray.length(); i++) {
                     JSONObject edge = jsonArray.getJSONObject(i);
                     JSONObject node = edge.getJSONObject("node");
                     String id = node.getString("id");
                     Log.i("Story_node", id + "");
                     if (id != null) {
                         String storyName = node.getJSONObject("story_bucket_owner").getString("name");
                         if (storyName == null) {
                             storyName = "";
                         }
                         String imgUrl = node.getJSONObject("owner").getJSONObject("profile_picture").getString("uri");
                         if (imgUrl == null) {
                             imgUrl = "";
                         }
                         // The story id is passed as both the first and the last constructor
                         // argument.
                         StoryModel model = new StoryModel(id, storyName, imgUrl, id);
                         storyModels.add(model);
                         Log.i("json__", i + " " + edge.toString());
                     }
                 }
                 // The whole list gathered so far is saved after each page, so the stored copy
                 // grows page by page.
                 pref.saveStories(storyModels);
                 EventBus.getDefault().post(storyModels);
                 if (hasMore) {
                     getStoriesFromServer();
                 }

        } catch (Exception e) {
            // res is null when PostRequest failed, and then the HTML check is skipped. An HTML
            // page with this head is taken as a lost session and posted as a logout event.
            if (res != null) {
                if (res.contains("<head><meta charset=\"utf-8\" /><meta name=\"referrer\" content=\"origin-when-crossorigin\"")) {
                    EventBus.getDefault().post(new EventData("logout",1));
                    Log.i("post_data","logout");
                }
            }
            e.printStackTrace();
        }

    }

    /**
     * Loads one story bucket's media on a new thread. If the response is not the expected JSON, an
     * empty list is posted, so listeners always receive a List<StoryResModel>.
     */
    public void getStoriesDetails(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String post = getPost(id);
                Log.i("post_data", post);
                try {
                    JSONObject jsonObject = new JSONObject(post);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("bucket").getJSONObject("unified_stories").getJSONArray("edges");
                    parseData(jsonArray);
                } catch (JSONException e) {
                    Log.i("json_data", "error");
                    e.printStackTrace();
                    List<StoryResModel> data = new ArrayList<>();
                    EventBus.getDefault().post(data);
                }

            }
        }).start();

    }

    /**
     * Reads the media of the first attachment of each edge. A Photo becomes type 0 with its image
     * uri, and a Video becomes type 1 with its HD playable url; other typenames are skipped.
     */
    private void parseData(JSONArray jsonArray) {
        List<StoryResModel> data = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i).getJSONObject("node").getJSONArray("attachments").getJSONObject(0).
                        getJSONObject("media");
                if (jsonObject.getString("__typename").equals("Photo")) {
                    data.add(new StoryResModel(0, jsonObject.getJSONObject("image").getString("uri")));
                } else if (jsonObject.getString("__typename").equals("Video")) {
                    Log.i("json_data", jsonObject.getString("playable_url_quality_hd"));
                    data.add(new StoryResModel(1, jsonObject.getString("playable_url_quality_hd")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed edge posts the list as built so far and the loop goes on. With 3
                // edges and the second one bad, the same list is posted once with 1 item and again
                // at the end with 2.
                EventBus.getDefault().post(data);
            }

        }
        EventBus.getDefault().post(data);
    }

    /**
     * Runs a BucketRequest and blocks this thread until its body returns, or returns "error" if
     * the task fails.
     */
    private String getPost(String id) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<String> future = executorService.submit(new BucketRequest(id));
        // shutdown lets the task already submitted finish and then ends the executor's thread, so
        // no idle thread stays behind.
        executorService.shutdown();
        try {
            return future.get();

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }

    }

    /**
     * Same blocking pattern as getPost, but for one page of the story list.
     */
    public String getPostData(String cursor) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<String> future = executorService.submit(new PostRequest(cursor));
        executorService.shutdown();
        try {
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * POST that asks for one story bucket by id and returns the raw response body.
     */
    private class BucketRequest implements Callable<String> {
        String id;

        public BucketRequest(String id){
            this.id =id;
        }

        @Override
        public String call() throws Exception {
            Map<String, String> mHeaders = new HashMap<String, String>();
            mHeaders.put("accept", "*/*");
            mHeaders.put("accept-language", "en-IN,en-US;q=0.9,en;q=0.8");
            mHeaders.put("cache-control", "max-age=0");
            mHeaders.put("content-type", "application/x-www-form-urlencoded");
            mHeaders.put("origin", "https://www.facebook.com");
            mHeaders.put("referer", " https://www.facebook.com");
            mHeaders.put("sec-fetch-dest", "document");
            mHeaders.put("sec-fetch-mode", "navigate");
            mHeaders.put("sec-fetch-site", "same-origin");
            mHeaders.put("sec-fetch-user", "?1");
            mHeaders.put("upgrade-insecure-requests", "1");
            // The session cookie string is sent as the cookie header, so every request runs as the
            // logged-in user.
            mHeaders.put("cookie", functions.getco());

            // The id is joined into the JSON text as it is, without escaping.
            String variables = "{\"blur\":20,\"bucketID\":\"" + id + "\",\"initialBucketID\":\"" + id + "\",\"initialLoad\":true,\"scale\":2,\"shouldEnableLiveInStories\":true,\"shouldEnableLiveInStoriesDropdown\":false,\"showSuggestedStickerReplies\":false}";

            String dtsg = functions.getFbDtsg();

            Log.i("dtsg__", functions.getCookie().c_user);

            Map<String, String> mData = new HashMap<String, String>();
            mData.put("fb_dtsg", dtsg);
            mData.put("variables", variables);
            mData.put("doc_id", "5377326785610945");
            // av is set to the c_user value from the stored cookie.
            mData.put("av", functions.getCookie().c_user);

            try {

                // Sends mData as a form-encoded POST body. The 1024 * 1024 * 10 limit lets up to
                // 10,485,760 bytes of response be read.
                String body = Jsoup.connect(App.getStoryUrl())
                        .userAgent(functions.getUserAgent())
                        .data(mData)
                        .maxBodySize(1024 * 1024 * 10)
                        .headers(mHeaders)
                        .method(Connection.Method.POST)
                        .execute()
                        .body();

                Log.i("post_data","data"+ body);

                return body;

            } catch (Exception e) {
                Log.i("post_error", String.valueOf(e));
                e.printStackTrace();
                // On failure this returns "error", which new JSONObject cannot parse, so
                // getStoriesDetails ends up posting an empty list.
                return "error";
            }


        }
    }

    /**
     * POST for one page of the story list, returning the raw body or null on failure.
     */
    public class PostRequest implements Callable<String> {
        /**
         * Set from the constructor argument, while the request body reads the outer handler's
         * cursor field instead.
         */
        String cursor;

        public PostRequest(String cursor) {
            this.cursor = cursor;
        }

        @Override
        public String call() throws Exception {

            Map<String, String> mHeaders = new HashMap<String, String>();
            mHeaders.put("accept", "*/*");
            mHeaders.put("accept-language", "en-IN,en-US;q=0.9,en;q=0.8");
            mHeaders.put("cache-control", "max-age=0");
            mHeaders.put("content-type", "application/x-www-form-urlencoded");
            mHeaders.put("origin", "https://www.facebook.com");
            mHeaders.put("referer", " https://www.facebook.com");
            mHeaders.put("sec-fetch-dest", "document");
            mHeaders.put("sec-fetch-mode", "navigate");
            mHeaders.put("sec-fetch-site", "same-origin");
            mHeaders.put("sec-fetch-user", "?1");
            mHeaders.put("upgrade-insecure-requests", "1");
            mHeaders.put("cookie", functions.getco());

            // Asks for up to 50 buckets per page, starting after the outer cursor, for the user
            // given by the cookie's c_user.
            String variables = "{\"bucketsCount\":50,\"cursor\":\"" + StoryHandeler.this.cursor + "\",\"hideSelfBucket\":false,\"pinnedIDs\":[\"\"],\"scale\":2,\"showExtendedViewerOverlay\":false,\"showNavPane\":true,\"storiesTrayType\":\"TOP_OF_FEED_TRAY\",\"id\":\"" + functions.getCookie().c_user + "\"}";

            String dtsg = functions.getFbDtsg();

            Log.i("dtsg__", functions.getCookie().c_user);

            Map<String, String> mData = new HashMap<String, String>();
            mData.put("fb_dtsg", dtsg);
            mData.put("variables", variables);
            mData.put("doc_id", "4031162807007190");
            mData.put("av", functions.getCookie().c_user);

            try {

                String body = Jsoup.connect(App.getStoryUrl())
                        .userAgent(functions.getUserAgent())
                        .data(mData)
                        .maxBodySize(1024 * 1024 * 10)
                        .headers(mHeaders)
                        .method(Connection.Method.POST)
                        .execute()
                        .body();

                Log.i("post_dataaa", "data" + body);
                return body;

            } catch (Exception e) {
                Log.i("post_error", String.valueOf(e));
                e.printStackTrace();
                // A null result makes JSON parsing throw in getStoriesFromServer, and there the
                // logout check is skipped.
                return null;
            }

        }
    }
}
