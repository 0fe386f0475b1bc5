/*
 * Activity that downloads one post. It takes the post address, fetches the page with the stored
 * cookie on a background thread, and saves the media named by the page's Open Graph tags through
 * ViewStories.save. The outcome is shown in the text view and as a toast, both back on the main
 * thread.
 */
package com.telnevex.fbstorydownloader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.dialog.Loader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Saves the video, else the picture, of a post ("url", or a link shared to the app). */
public class DeepLinks extends AppCompatActivity {
    TextView status;
    Loader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        status = findViewById(R.id.message);

        String url = getIntent().getStringExtra("url");
        if (url == null) {
            // String.valueOf turns missing shared text into "null", which has no link, so the
            // no-link message is shown. Otherwise the first run of non-space characters starting
            // with http or https is taken.
            Matcher link = Pattern.compile("https?://\\S+").matcher(String.valueOf(getIntent().getStringExtra(Intent.EXTRA_TEXT)));
            if (!link.find()) {
                show("No link to download");
                return;
            }
            url = link.group();
        }

        status.setText("Downloading...");
        loader = new Loader(this);
        loader.showOnlyAnimation();
        Functions functions = new Functions(this);
        // Copied because url is reassigned above, and the lambda needs an effectively final
        // variable.
        String postUrl = url;
        new Thread(() -> {
            String message;
            try {
                Document page = Jsoup.connect(App.link(postUrl))
                        .userAgent(functions.getUserAgent())
                        .header("cookie", functions.getco())
                        .ignoreHttpErrors(true)
                        .get();
                String video = page.select("meta[property=og:video]").attr("content");
                String image = page.select("meta[property=og:image]").attr("content");
                // When both tags are present, the video wins.
                if (!video.isEmpty()) {
                    message = "Saved to " + ViewStories.save(this, video, ".mp4");
                } else if (!image.isEmpty()) {
                    message = "Saved to " + ViewStories.save(this, image, ".jpg");
                } else {
                    message = "No video or picture found in this post";
                }
            } catch (Exception e) {
                // Any failure, in the fetch or in the save, ends in this single message.
                message = "Download failed";
            }
            String text = message;
            runOnUiThread(() -> {
                loader.dismiss();
                show(text);
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        // loader is null when onCreate returned early because there was no link.
        if (loader != null) {
            loader.dismiss();
        }
        super.onDestroy();
    }

    void show(String message) {
        status.setText(message);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
