/*
 * Runs one video upload at a time on a background thread. onStartCommand starts the worker on
 * "start" and sets the shared volatile cancel flag on "stop". The worker streams the picked
 * content to the upload endpoint in 64 KiB chunks. It posts progress and a final outcome as
 * EventData on the default EventBus, then stops the service.
 */
package com.telnevex.fbstorydownloader.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.helper.UploadLimit;
import com.telnevex.fbstorydownloader.interfaces.UpdateInterface;
import com.telnevex.fbstorydownloader.models.EventData;
import com.telnevex.fbstorydownloader.models.EventsName;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/** Uploads the picked video (Functions.pickerUri) to the user's story and reports on the EventBus. */
public class Uploader extends Service implements UpdateInterface {
    /**
     * Non-null while an upload runs, so a second "start" is ignored; the worker clears it in its
     * finally block.
     */
    Thread worker;
    /**
     * Written on the main thread by a "stop" command and read by the worker thread before each
     * chunk, hence volatile.
     */
    volatile boolean canceled;
    /**
     * Failure text that onEvent posts with ON_FAILED; it is set just before that event.
     */
    String message = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String extra = intent == null ? "" : intent.getStringExtra("extra");
        if ("stop".equals(extra)) {
            canceled = true;
        } else if ("start".equals(extra) && worker == null) {
            canceled = false;
            worker = new Thread(this::upload);
            worker.start();
        }
        return START_NOT_STICKY;
    }

    void upload() {
        onEvent(EventsName.ON_START);
        Functions functions = new Functions(this);
        try (InputStream in = getContentResolver().openInputStream(Functions.pickerUri)) {
            double total = in.available();
            String url = App.getUploadUrl() + "?av=" + functions.getCookie().c_user
                    + "&fb_dtsg=" + URLEncoder.encode(functions.getFbDtsg(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(64 * 1024);
            connection.setRequestProperty("cookie", functions.getco());
            connection.setRequestProperty("user-agent", functions.getUserAgent());
            connection.setRequestProperty("content-type", "video/mp4");
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            // Cancel is checked before each read, so a stop takes effect only after the current
            // read and write return.
            for (int n; !canceled && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                sent += n;
                // Bytes become MB here: after three full buffers, 196608 / 1048576 = 0.1875, shown
                // as 0.19 MB.
                onProgress(sent / 1048576.0, total / 1048576.0);
            }
            if (canceled) {
                // closing the socket before the body ends leaves nothing stored
                connection.disconnect();
                onEvent(EventsName.ON_CANCELED);
                return;
            }
            // Closing the stream ends the chunked body; getResponseCode then waits for the
            // server's reply.
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only an HTTP 200 counts toward the upload limit.
                new UploadLimit(this).increaseCount();
                onEvent(EventsName.ON_SUCCESSFUL);
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream error = connection.getErrorStream();
                for (int b; (b = error.read()) != -1; ) {
                    body.write(b);
                }
                // The error body must be JSON holding error.message; any other body throws and
                // ends in the catch with an "Upload failed:" message.
                message = new JSONObject(body.toString("UTF-8")).getJSONObject("error").getString("message");
                onEvent(EventsName.ON_FAILED);
            }
        } catch (Exception e) {
            message = "Upload failed: " + e.getMessage();
            // An exception thrown while the cancel flag is set is reported as canceled, not
            // failed.
            onEvent(canceled ? EventsName.ON_CANCELED : EventsName.ON_FAILED);
        } finally {
            // Runs on every path, including the early return after a cancel, so the next "start"
            // can create a new worker.
            worker = null;
            stopSelf();
        }
    }

    @Override
    public void onEvent(int code) {
        String data = code == EventsName.ON_FAILED ? message : code == EventsName.ON_START ? "Uploading..."
                : code == EventsName.ON_CANCELED ? "Upload canceled" : "Upload completed.";
        EventBus.getDefault().post(new EventData(data, code));
    }

    @Override
    public void onProgress(double uploadedMb, double totalMb) {
        // Locale.US keeps the decimal point a dot whatever the device locale; with two decimals,
        // 0.0625 becomes "0.06".
        EventBus.getDefault().post(new EventData(String.format(Locale.US,
                "Uploading... %.2f MB of %.2f MB", uploadedMb, totalMb), EventsName.ON_PROGRESS));
    }
}
