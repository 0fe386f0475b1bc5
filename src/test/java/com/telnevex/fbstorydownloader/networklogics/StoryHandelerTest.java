/*
 * Checks StoryHandeler against the test server by subscribing this test to the default EventBus:
 * every List posted is copied into lists and every EventData into events. The handler answers on
 * other threads, so tests poll those collections with waitFor. Covered are tray paging and saving,
 * bucket contents, empty answers for unknown or failed buckets, and the logout event when no one
 * is logged in.
 */
package com.telnevex.fbstorydownloader.networklogics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.StandInTest;
import com.telnevex.fbstorydownloader.models.EventData;
import com.telnevex.fbstorydownloader.models.StoryModel;
import com.telnevex.fbstorydownloader.models.StoryResModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The story tray and buckets through StoryHandeler, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoryHandelerTest extends StandInTest {
    /**
     * Copy-on-write lists because posts come from worker threads while the test thread reads.
     */
    final List<List<?>> lists = new CopyOnWriteArrayList<>();
    final List<EventData> events = new CopyOnWriteArrayList<>();
    StoryHandeler handeler;

    @Subscribe
    public void onList(List<?> list) {
        // A copy fixes what each post held, even if the posted list is changed later.
        lists.add(new ArrayList<>(list));
    }

    @Subscribe
    public void onEvent(EventData event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registered before the handler exists so no early post is missed; the unregister in
        // tearDown keeps this instance from receiving posts from later tests.
        EventBus.getDefault().register(this);
        handeler = new StoryHandeler(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    static List<String> names(List<?> stories) {
        List<String> names = new ArrayList<>();
        for (Object story : stories) {
            // Throws ClassCastException if a posted list holds anything other than StoryModel.
            names.add(((StoryModel) story).getName());
        }
        return names;
    }

    @Test
    public void trayComesInPagesAndIsSaved() throws Exception {
        logIn();
        handeler.getStories(true);
        // The tray comes in two pages, giving two posts: first with one entry, then with both.
        waitFor(() -> lists.size() == 2);
        assertEquals(List.of("Alice Friend"), names(lists.get(0)));
        assertEquals(List.of("Alice Friend", "Bob Friend"), names(lists.get(1)));
        // The second entry carries BOB's id from ScreensTest.
        assertEquals("100000000000003", ((StoryModel) lists.get(1).get(1)).getStoryId());
        // The complete tray is also written to Pref.
        assertEquals(List.of("Alice Friend", "Bob Friend"), names(Pref.getSavedStories()));

        // a second fetch starts again from the first page
        lists.clear();
        handeler.getStories(true);
        waitFor(() -> lists.size() == 2);
        assertEquals(List.of("Alice Friend", "Bob Friend"), names(lists.get(1)));
        assertEquals(List.of("Alice Friend", "Bob Friend"), names(Pref.getSavedStories()));

        lists.clear();
        // With false, a fresh handler posts the whole two-entry tray in a single list.
        new StoryHandeler(RuntimeEnvironment.getApplication()).getStories(false);
        waitFor(() -> lists.size() == 1);
        assertEquals(List.of("Alice Friend", "Bob Friend"), names(lists.get(0)));
    }

    @Test
    public void bucketHoldsAPhotoAndAVideo() throws Exception {
        logIn();
        handeler.getStoriesDetails("100000000000002");
        waitFor(() -> lists.size() == 1);
        // ALICE's bucket posts one list: the photo first (type 0, a png on the server), then the
        // video (type 1, an mp4).
        StoryResModel photo = (StoryResModel) lists.get(0).get(0);
        StoryResModel video = (StoryResModel) lists.get(0).get(1);
        assertEquals(0, photo.type);
        assertTrue(photo.url.startsWith(server.url()) && photo.url.endsWith(".png"));
        assertEquals(1, video.type);
        assertTrue(video.url.endsWith(".mp4"));
    }

    @Test
    public void unknownOrFailedBucketAnswersAnEmptyList() throws Exception {
        logIn();
        handeler.getStoriesDetails("999");
        waitFor(() -> lists.size() == 1);
        assertTrue(lists.get(0).isEmpty());

        // so is a request that fails
        System.setProperty("fb.host", "http://localhost:1");
        try {
            handeler.getStoriesDetails("100000000000002");
            waitFor(() -> lists.size() == 2);
        } finally {
            System.setProperty("fb.host", server.url());
        }
        assertTrue(lists.get(1).isEmpty());
    }

    @Test
    public void loggedOutAnswerPostsLogout() throws Exception {
        // Without logIn, the handler posts an EventData ("logout", code 1) and no list.
        handeler.getStories(true);
        waitFor(() -> !events.isEmpty());
        assertEquals("logout", events.get(0).data);
        assertEquals(1, events.get(0).code);
        assertTrue(lists.isEmpty());
    }
}
