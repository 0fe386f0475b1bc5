/*
 * Runs every test once per host, MainActivity and Home, driving the screen through its views and
 * reading results from Robolectric shadows, toasts, dialogs and Pref. Most tests build the host
 * with start(), which clears launches made during setup so later reads see only the test's own.
 * The upload tests share upload(), which returns an Uploader whose worker thread talks to the
 * server StandInTest runs, so they wait with waitFor.
 */
package com.telnevex.fbstorydownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevex.fbstorydownloader.activities.DeepLinks;
import com.telnevex.fbstorydownloader.activities.ErrorActivity;
import com.telnevex.fbstorydownloader.activities.HowToDownloadDirectly;
import com.telnevex.fbstorydownloader.activities.MainActivity;
import com.telnevex.fbstorydownloader.activities.MainLoginScreen;
import com.telnevex.fbstorydownloader.activities.NoSeenViewStories;
import com.telnevex.fbstorydownloader.activities.ViewStories;
import com.telnevex.fbstorydownloader.helper.UploadLimit;
import com.telnevex.fbstorydownloader.models.StoryModel;
import com.telnevex.fbstorydownloader.services.Uploader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs of the main screen, run in each of its two hosts: MainActivity and Home (FacebookDownload). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HostJobsTest extends StandInTest {
    /**
     * Tests add a slash or an extra path segment to check that only the id right after the stories
     * segment reaches the viewer's "id" extra.
     */
    static final String STORY = "https://www.facebook.com/stories/100000000000002";
    final Class<? extends Activity> host;
    /**
     * Set by start(), or directly by savedTrayShowsAtStart, and torn down by close() after each
     * test.
     */
    ActivityController<? extends Activity> controller;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> hosts() {
        // Each array holds the one constructor argument, so each test runs once per host.
        return Arrays.asList(new Object[]{MainActivity.class}, new Object[]{Home.class});
    }

    public HostJobsTest(Class<? extends Activity> host) {
        this.host = host;
    }

    Activity start() {
        controller = Robolectric.buildActivity(host).setup();
        // Drops activities the host launched while being set up, so next() sees only launches
        // caused by the test.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    static void link(Activity a, String url) {
        ((EditText) a.findViewById(R.id.editText)).setText(url);
        a.findViewById(R.id.button).performClick();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linkFieldRules() {
        Activity a = start();
        // Each case leaves its own toast: empty text, the http form of a watch link, and an https
        // link on another host.
        link(a, "");
        assertEquals("Paste a post url to download the post", ShadowToast.getTextOfLatestToast());
        link(a, "http://www.facebook.com/watch/?v=1001");
        assertEquals("Not a valid link", ShadowToast.getTextOfLatestToast());
        link(a, "https://example.com/watch/?v=1001");
        assertEquals("Paste a facebook link", ShadowToast.getTextOfLatestToast());
        // With no active network, even a well-formed facebook link leads to ErrorActivity instead
        // of a download screen.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        link(a, "https://www.facebook.com/watch/?v=1001");
        assertEquals(ErrorActivity.class.getName(), next(a));
    }

    @Test
    public void postAndStoryLinksOpenTheirScreens() {
        logIn();
        Activity a = start();
        link(a, "https://www.facebook.com/watch/?v=1001");
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(DeepLinks.class.getName(), post.getComponent().getClassName());
        assertEquals("https://www.facebook.com/watch/?v=1001", post.getStringExtra("url"));
        // The segment after the id is dropped; only the id reaches ViewStories.
        link(a, STORY + "/555/");
        Intent story = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewStories.class.getName(), story.getComponent().getClassName());
        assertEquals("100000000000002", story.getStringExtra("id"));
        // With the no-seen setting on, the same story link opens NoSeenViewStories instead.
        Pref.setNoSeen(true);
        link(a, STORY);
        Intent secret = shadowOf(a).getNextStartedActivity();
        assertEquals(NoSeenViewStories.class.getName(), secret.getComponent().getClassName());
        assertEquals("100000000000002", secret.getStringExtra("id"));
    }

    @Test
    public void storyLinkWhileLoggedOut() {
        Activity a = start();
        link(a, STORY + "/");
        // FacebookDownload asks for a login first; MainActivity opens the viewer as it is
        assertEquals(host == Home.class ? MainLoginScreen.class.getName() : ViewStories.class.getName(), next(a));
    }

    @Test
    public void pasteTakesPlainTextFromTheClipboard() {
        Activity a = start();
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", "https://fb.watch/abc/"));
        a.findViewById(R.id.paste).performClick();
        assertEquals("https://fb.watch/abc/", ((EditText) a.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void savedTrayShowsAtStart() {
        logIn();
        Pref.saveStories(Collections.singletonList(new StoryModel("9", "Saved Friend", "", "9")));
        // Only create() runs, so the tray must be filled from Pref's saved stories during
        // onCreate, without waiting for the server.
        controller = Robolectric.buildActivity(host).create();
        Activity a = controller.get();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.story_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.stories_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void premiumDialogShowsThePriceAndStaysUnpaid() {
        Activity a = start();
        a.findViewById(R.id.premium).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Go premium only at $6 \nFor lifetime.", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.f3).performClick();
        assertEquals(HowToDownloadDirectly.class.getName(), next(a));
        // Under Robolectric the purchase cannot complete: the user stays unpaid and a toast says
        // the store is unavailable.
        dialog.findViewById(R.id.purchse).performClick();
        assertFalse(BillingHandeler.isPremium());
        assertEquals("The store is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchSecretlyIsForPremiumUsers() {
        Activity a = start();
        Switch ws = a.findViewById(R.id.wsSwitch);
        // For an unpaid user the click is undone: the switch and the no-seen setting stay off, and
        // a toast and a dialog appear.
        ws.performClick();
        assertFalse(ws.isChecked());
        assertFalse(Pref.isNoSeen());
        assertEquals("This is a premium feature.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Writing "paid" under "premium" is enough for the next click to turn on both the switch
        // and the no-seen setting.
        Pref.write("premium", "paid");
        ws.performClick();
        assertTrue(ws.isChecked());
        assertTrue(Pref.isNoSeen());
        a.findViewById(R.id.wsinfoBtn).performClick();
        assertEquals("Watch secretly", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logoutClearsTheSessionAndRestarts() {
        logIn();
        Pref.saveStories(Collections.singletonList(new StoryModel("9", "Saved Friend", "", "9")));
        Activity a = start();
        a.findViewById(R.id.logout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Pref.isFbLoogedin());
        assertEquals("", Pref.read("cookie"));
        assertTrue(Pref.getSavedStories().isEmpty());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(host.getName(), restart.getComponent().getClassName());
        // The restart targets the same host class with FLAG_ACTIVITY_CLEAR_TASK, so the old task
        // is cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deniedPermissionsShowTheSettingsDialog() {
        Activity a = start();
        // Request code 100 with grant result -1, PackageManager.PERMISSION_DENIED, for the storage
        // permission.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // The denial is kept in Pref as -1 for that permission, which the next start reads.
        assertEquals(-1, Pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("Permissions Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        controller.pause().stop().destroy();
        // once denied, the next start shows the dialog at once; "Cancel" leaves the screen
        a = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effect runs on the main looper, so the looper is idled before
        // checking that the activity finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void expiredSessionShowsTheLoginLayout() throws Exception {
        // A cookie the session check rejects, with the login flag set by hand.
        Pref.write("cookie", "c_user=100000000000001; xs=expired");
        Pref.setFbLogin(true);
        Activity a = start();
        // The host notices the rejected session asynchronously; waitFor idles the main looper
        // until the login flag clears.
        waitFor(() -> !Pref.isFbLoogedin());
        assertFalse(Pref.isFbLoogedin());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.stories_layout).getVisibility());
    }

    /** Taps upload, grants the media permission and answers the picker with the given video; returns the started service. */
    Uploader upload(Activity a, InputStream video) {
        a.findViewById(R.id.upload_btn).performClick();
        // The upload button first asks for media permissions with request code 105.
        assertEquals(105, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Grant results 0, PackageManager.PERMISSION_GRANTED, for both media permissions, after
        // the shadow app already holds the video permission.
        a.onRequestPermissionsResult(105, new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}, new int[]{0, 0});
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/video/1");
        // The picked uri serves the given stream, which the Uploader reads back through the
        // content resolver.
        shadowOf(a.getContentResolver()).registerInputStream(uri, video);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Intent service = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals("start", service.getStringExtra("extra"));
        // Robolectric only records started services, so the test builds the Uploader itself;
        // startCommand runs onStartCommand, which starts the worker thread.
        return Robolectric.buildService(Uploader.class, service).create().startCommand(0, 1).get();
    }

    @Test
    public void uploadNeedsALogin() {
        Activity a = start();
        a.findViewById(R.id.upload_btn).performClick();
        assertEquals("Log in to upload stories.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadBelowAndroid13AsksToReadStorage() {
        logIn();
        Activity a = start();
        // SDK_INT is a static field shared by every test, so it is saved here and restored in
        // finally.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32); // no READ_MEDIA_VIDEO yet
        try {
            a.findViewById(R.id.upload_btn).performClick();
            // Below Android 13 the first requested permission is READ_EXTERNAL_STORAGE rather than
            // a media permission.
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            a.findViewById(R.id.upload_btn).performClick();
            // Once the permission is granted, the second click goes straight to the picker,
            // wrapped in a chooser intent.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void uploadedVideoStandsInTheUsersStory() throws Exception {
        logIn();
        Activity a = start();
        // 13 bytes, sent in one read of the 64 KiB buffer, so the progress shows 0.00 MB.
        byte[] video = "a short video".getBytes();
        upload(a, new ByteArrayInputStream(video));
        // The host shows the Uploader's event text as a toast; waitFor idles the main looper while
        // the worker runs.
        waitFor(() -> "Upload completed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upload completed.", ShadowToast.getTextOfLatestToast());
        // The server keeps the uploaded body under stories and the c_user value of
        // StandInTest.COOKIE.
        File[] stored = new File(data, "stories/100000000000001").listFiles();
        assertEquals(1, stored.length);
        assertArrayEquals(video, Files.readAllBytes(stored[0].toPath()));
        // Only an HTTP 200 counts an upload, and the count is kept in Pref under "ul".
        assertEquals("1", Pref.read("ul"));
        stored[0].delete();
    }

    @Test
    public void refusedUploadShowsTheServersMessage() throws Exception {
        logIn();
        Activity a = start();
        // An empty stream ends the send loop at once, so the server receives an empty body.
        upload(a, new ByteArrayInputStream(new byte[0]));
        // The server refuses it with a JSON error whose message becomes the toast.
        waitFor(() -> "The video is empty.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The video is empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Pref.read("ul"));
    }

    @Test
    public void canceledUploadStoresNothing() throws Exception {
        logIn();
        Activity a = start();
        CountDownLatch stopped = new CountDownLatch(1);
        Uploader uploader = upload(a, new InputStream() {
            int reads;

            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    // a video that goes on until the user stops it
                    if (reads++ > 0) {
                        // The first read returns a full buffer at once; later reads wait for the
                        // stop, up to 10 seconds.
                        stopped.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Each read claims len bytes, which is 65536 for the Uploader's buffer. The first
                // progress is therefore 0.0625 MB, shown as 0.06 MB of 0.00 MB, since available()
                // of a plain InputStream is 0.
                return len;
            }
        });
        TextView progress = a.findViewById(R.id.updateText);
        // The trailing space matches only progress text, not the start event's "Uploading...", so
        // by then the first buffer has been sent.
        waitFor(() -> progress.getText().toString().startsWith("Uploading... "));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(a, Uploader.class);
        // Listing a running Uploader makes the upload button send "stop" rather than start a new
        // upload.
        shadowOf(a.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        a.findViewById(R.id.upload_btn).performClick();
        Intent stop = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("extra"));
        // The stop intent is handed to the running instance, which sets its cancel flag.
        uploader.onStartCommand(stop, 0, 2);
        // Releases the blocked read; that buffer is still written, then the loop sees the flag and
        // disconnects before the body ends.
        stopped.countDown();
        waitFor(() -> "Upload canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upload canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(data, "stories/100000000000001").exists());
        assertEquals("", Pref.read("ul"));
    }

    @Test
    public void freeTrialEndsAfterTwoUploads() {
        logIn();
        Activity a = start();
        UploadLimit limit = new UploadLimit(a);
        limit.increaseCount();
        assertFalse(limit.isLimitReached());
        limit.increaseCount();
        assertTrue(limit.isLimitReached());
        a.findViewById(R.id.upload_btn).performClick();
        // With the limit reached, the upload button shows a toast and a dialog.
        assertEquals("Free trial ended.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the marker folder keeps the trial ended when the count is lost
        Pref.write("ul", "");
        assertTrue(limit.isLimitReached());
        // Removes the marker folder so later tests start below the limit.
        new File(new Functions(a).getParentDir(), ".video").delete();
    }
}
