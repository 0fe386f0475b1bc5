/*
 * Drives the app's activities under Robolectric the way a user reaches them. Each test builds a
 * starting screen, clicks or types into its views, then takes the intent that screen started and
 * builds the next activity from it with next. Shared helpers seed the saved story tray through
 * Pref, bind StoryAdapter items by hand, and wait for a "Saved to" message before comparing the
 * written file byte for byte with the one under data. logIn, waitFor, server and data are
 * inherited from StandInTest. Threads started during a test are found by comparing against a
 * snapshot taken before it, and are joined afterwards.
 */
package com.telnevex.fbstorydownloader.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.Home;
import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.StandInTest;
import com.telnevex.fbstorydownloader.models.StoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;

/** The screens that the main screens start, each reached as the user reaches it; pages from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StandInTest {
    /**
     * Two friend ids: saveTray gives the first tray entry ALICE and every later entry BOB, and
     * tests compare the "id" extra of started viewers against them.
     */
    static final String ALICE = "100000000000002", BOB = "100000000000003";

    /**
     * Snapshot of the live threads taken before each test; joinWorkers treats any thread missing
     * from it as one the test started.
     */
    Set<Thread> threads;

    @Before
    public void noteThreads() {
        // getAllStackTraces builds a new map on each call, so this key set is a snapshot that
        // later thread starts do not change.
        threads = Thread.getAllStackTraces().keySet();
    }

    /** Lets the test's worker threads (story loads, saves) end, so that they write and post nothing into the next test. */
    @After
    public void joinWorkers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads with the default "Thread-" name prefix are joined, each for at most 5
            // s, so a stuck worker delays teardown instead of hanging it; threads named otherwise
            // are left running.
            if (!threads.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(5000);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views and
        // listeners exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the activity that `from` started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call on
        // the same activity yields the following start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The main screen, past the Instagram screen that it opens first. */
    static MainActivity main() {
        MainActivity main = start(MainActivity.class, null);
        // Opening MainActivity at once starts the Instagram MainActivity; reading it here also
        // drops it from the queue, so a later next(main, ...) sees the screen the test itself
        // caused.
        assertEquals(com.telnevex.fbstorydownloader.instadownloaderpack.activities.MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** A story tray saved by an earlier session (Alice first, then Bob). */
    static void saveTray(String... names) {
        StoryModel[] tray = new StoryModel[names.length];
        for (int i = 0; i < names.length; i++) {
            // Only index 0 gets ALICE; with three names the second and third entries would both
            // carry BOB.
            String id = i == 0 ? ALICE : BOB;
            // Every entry uses the same picture URL on the test server, and the id is passed both
            // as the first and the fourth argument.
            tray[i] = new StoryModel(id, names[i], server.url() + "/media/alice.png", id);
        }
        // Written before any screen is built, so the screen reads this tray as if an earlier
        // session had saved it.
        Pref.saveStories(Arrays.asList(tray));
    }

    /** The item view that the RecyclerView's StoryAdapter binds at the position. */
    static View storyItem(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is used for every position, and the holder is created and bound outside any
        // layout pass, so this works even when the list has laid out no children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps the picture of the first story that the RecyclerView's StoryAdapter shows. */
    static void tapFirstStory(RecyclerView list) {
        storyItem(list, 0).findViewById(R.id.dp).performClick();
    }

    /** Waits for "Saved to PATH" and compares the file with the data's media file. */
    static void assertSaved(Supplier<CharSequence> message, String media) throws Exception {
        // String.valueOf turns a null text into "null", so an unset message simply fails the check
        // and polling continues instead of throwing.
        waitFor(() -> String.valueOf(message.get()).startsWith("Saved to "));
        // 9 is the length of "Saved to ", so everything after it is taken as the file path.
        File saved = new File(message.get().toString().substring(9));
        assertArrayEquals(Files.readAllBytes(new File(data, media).toPath()), Files.readAllBytes(saved.toPath()));
    }

    static CharSequence status(Activity a) {
        return ((TextView) a.findViewById(R.id.message)).getText();
    }

    static void typeAndClick(Activity a, int field, int button, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(button).performClick();
    }

    @Test
    public void storyFromTheTrayOpensThroughTheAdAndSavesAVideo() throws Exception {
        logIn();
        saveTray("Alice Friend");
        MainActivity main = main();
        tapFirstStory(main.findViewById(R.id.story_view));
        ViewStories viewer = next(main, ViewStories.class);
        ListView items = viewer.findViewById(R.id.list);
        // Items arrive after the viewer is built, so the count is polled; ALICE's bucket holds
        // two.
        waitFor(() -> items.getAdapter().getCount() == 2);
        // Position 1 is the second item, which must be saved as 2.mp4 in ALICE's story folder.
        shadowOf(items).performItemClick(1);
        assertSaved(ShadowToast::getTextOfLatestToast, "stories/" + ALICE + "/2.mp4");
        // the main screen behind it still holds the tray, not the viewer's items
        tapFirstStory(main.findViewById(R.id.story_view));
        // The same tap on the main tray again starts a viewer with ALICE's id, so the main list
        // was not replaced by the viewer's items.
        assertEquals(ALICE, shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void watchSecretlyOpensTheViewerWithNameAndPicture() throws Exception {
        logIn();
        saveTray("Alice Friend");
        // With no-seen on, Home's tray opens NoSeenViewStories instead of ViewStories.
        Pref.setNoSeen(true);
        Home home = start(Home.class, null);
        tapFirstStory(home.findViewById(R.id.story_view));
        NoSeenViewStories viewer = next(home, NoSeenViewStories.class);
        assertEquals("Alice Friend", ((TextView) viewer.findViewById(R.id.name)).getText().toString());
        ListView items = viewer.findViewById(R.id.list);
        waitFor(() -> items.getAdapter().getCount() == 2);
        assertEquals(2, items.getAdapter().getCount());
    }

    @Test
    public void emptyBucketSaysSo() throws Exception {
        logIn();
        // "999" has no bucket on the server, so the viewer ends with an empty list and a toast.
        ViewStories viewer = start(ViewStories.class, new Intent().putExtra("id", "999"));
        // Waits for any toast first, since the empty answer comes after the screen is built, then
        // checks its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No stories found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) viewer.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void viewersLoaderTakesAMessageAndProgress() {
        logIn();
        ViewStories viewer = start(ViewStories.class, new Intent().putExtra("id", ALICE));
        // loader is the viewer's progress dialog; its message shows in the latest dialog's
        // messageTv view.
        viewer.loader.setMessage("Loading stories");
        viewer.loader.setProgress(50);
        assertEquals("Loading stories", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTv)).getText().toString());
    }

    @Test
    public void facebookPostByLinkIsSaved() throws Exception {
        MainActivity main = main();
        // A link typed on the main screen opens DeepLinks, which downloads and reports its result
        // in R.id.message.
        typeAndClick(main, R.id.editText, R.id.button, "https://www.facebook.com/watch/?v=1001");
        DeepLinks page = next(main, DeepLinks.class);
        assertSaved(() -> status(page), "media/post-video.mp4");
    }

    @Test
    public void instagramPostByLinkIsSaved() throws Exception {
        // Built directly instead of with main(), because next must itself consume the Instagram
        // screen that MainActivity starts.
        Activity main = start(MainActivity.class, null);
        Activity insta = next(main, com.telnevex.fbstorydownloader.instadownloaderpack.activities.MainActivity.class);
        typeAndClick(insta, R.id.link, R.id.download, "https://www.instagram.com/reel/XYZ789/");
        Activity page = next(insta, com.telnevex.fbstorydownloader.instadownloaderpack.activities.DeepLinks.class);
        assertSaved(() -> status(page), "media/post-video.mp4");
    }

    @Test
    public void linkSharedToTheAppIsSaved() throws Exception {
        // The link follows other words in EXTRA_TEXT, so the page must pick the URL out of the
        // shared text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look: https://www.facebook.com/photo/?fbid=2002");
        DeepLinks page = start(DeepLinks.class, share);
        assertSaved(() -> status(page), "media/post-photo.png");
    }

    @Test
    public void pageWithoutMediaSaysSo() throws Exception {
        DeepLinks page = start(DeepLinks.class, new Intent().putExtra("url", "https://www.facebook.com/groups/nothing/"));
        // Waits until the status leaves "Downloading...", whatever it becomes, then checks the
        // exact text.
        waitFor(() -> !"Downloading...".contentEquals(status(page)));
        assertEquals("No video or picture found in this post", status(page).toString());
    }

    @Test
    public void instagramStoryLinkSearchesTheTray() {
        saveTray("Alice Friend", "Bob Friend");
        Home home = start(Home.class, null);
        // A stories link on Home opens the Instagram SearchActivity, prefilled with the user name
        // from the link's path ("bob").
        typeAndClick(home, R.id.editText, R.id.button, "https://www.instagram.com/stories/bob/3001/");
        Activity search = next(home, com.telnevex.fbstorydownloader.instadownloaderpack.activities.SearchActivity.class);
        assertEquals("download stories", search.getTitle().toString());
        assertEquals("bob", ((EditText) search.findViewById(R.id.search_text)).getText().toString());
        // Of the two saved tray entries, only one is listed for "bob".
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void noInternetShowsTheErrorScreen() {
        MainActivity main = main();
        // With no active network, the same link that opens DeepLinks in facebookPostByLinkIsSaved
        // opens ErrorActivity instead.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        typeAndClick(main, R.id.editText, R.id.button, "https://www.facebook.com/watch/?v=1001");
        assertTrue(status(next(main, ErrorActivity.class)).toString().startsWith("No internet connection"));
    }

    @Test
    public void downloadedFileOpens() throws Exception {
        // Both storage setters get this one folder, so the file written under getParentDir lands
        // where DownloadedViewActivity lists files, whichever directory each uses.
        Path storage = Files.createTempDirectory("storage"); // Robolectric's own two folders differ
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        MainActivity main = main();
        // One byte is enough: only the view intent's action, type and URI are checked, not the
        // image.
        Files.write(new File(new Functions(main).getParentDir(), "1000.jpg").toPath(), new byte[]{1});
        main.findViewById(R.id.downloaded).performClick();
        DownloadedViewActivity files = next(main, DownloadedViewActivity.class);
        shadowOf((ListView) files.findViewById(R.id.list)).performItemClick(0);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        // The file is handed out as a content URI ending in its name, not as a file URI.
        assertTrue(open.getData().toString().matches("content://.*/1000\\.jpg"));
    }

    @Test
    public void searchTheTrayAndOpenAMatch() {
        saveTray("Alice Friend", "Bob Friend");
        MainActivity main = main();
        main.findViewById(R.id.search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        RecyclerView list = search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.search_text)).setText("ALI");
        assertEquals(1, list.getAdapter().getItemCount());
        tapFirstStory(list);
        assertEquals(ALICE, shadowOf(search).getNextStartedActivity().getStringExtra("id"));
    }

    /** Opens the login screen from the main screen and finishes its page with the given cookies. */
    static MainLoginScreen finishLoginPage(Activity main, String... cookies) {
        main.findViewById(R.id.login).performClick();
        MainLoginScreen login = next(main, MainLoginScreen.class);
        WebView web = login.findViewById(R.id.webview);
        // The login screen loads the server's /login/ page in its WebView; the cookies below are
        // set for exactly this URL.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.url() + "/login/", url);
        // Cookies are stored before the page-finished callback, which is where the screen reads
        // them.
        for (String cookie : cookies) CookieManager.getInstance().setCookie(url, cookie);
        // Robolectric's WebView loads nothing, so the finished page is played by calling the
        // WebViewClient directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return login;
    }

    /** Logs in from the given main screen and checks that it shows the friends' names in its tray. */
    static void logInShowsTheTray(Activity main) throws Exception {
        // A c_user cookie marks the login; loginPageWithoutCUserLeavesTheUserLoggedOut shows what
        // happens without it.
        MainLoginScreen login = finishLoginPage(main, "c_user=100000000000001", "xs=sample-xs-secret");
        assertTrue(login.isFinishing());
        assertTrue(Pref.isFbLoogedin());
        RecyclerView tray = main.findViewById(R.id.story_view);
        // The tray fills after the login returns, so its count of two is polled.
        waitFor(() -> tray.getAdapter().getItemCount() == 2);
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            names[i] = ((TextView) storyItem(tray, i).findViewById(R.id.username)).getText().toString();
        }
        // The 12-character first name is cut to its first 9 characters plus "...", while the
        // 10-character second name is shown whole.
        assertArrayEquals(new String[]{"Alice Fri...", "Bob Friend"}, names);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stories_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void logInShowsTheTray() throws Exception {
        logInShowsTheTray(main());
    }

    @Test
    public void logInFromHomeShowsTheTray() throws Exception {
        logInShowsTheTray(start(Home.class, null));
    }

    @Test
    public void downloadedUpdateOffersTheInstallAfterAReturn() {
        // The controller is kept so the screen can later be taken through pause, stop, restart and
        // resume.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(main); // the library's own stand-in for the store
        // The manager is swapped in before the screen is left and resumed, so the resume below
        // works with it.
        main.mAppUpdateManager = updates;
        screen.pause().stop().restart().resume();
        // 200 is the version code the test manager reports as available.
        updates.setUpdateAvailable(200);
        updates.startUpdateFlowForResult(updates.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, main, 10000);
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        updates.downloadCompletes();
        // Runs the main-thread work queued on download completion, which shows the snackbar.
        ShadowLooper.idleMainLooper();
        TextView shown = main.findViewById(R.id.snackbar_text);
        assertNotNull(shown);
        assertEquals("New app is ready!", shown.getText().toString());
    }

    @Test
    public void loginPageWithoutCUserLeavesTheUserLoggedOut() {
        MainActivity main = main();
        MainLoginScreen login = finishLoginPage(main, "datr=abc");
        assertFalse(login.isFinishing());
        assertFalse(Pref.isFbLoogedin());
        // Nothing was stored under "cookie", so the read gives the empty string.
        assertEquals("", Pref.read("cookie"));
    }
}
