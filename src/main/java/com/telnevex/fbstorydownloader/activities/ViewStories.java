/*
 * Activity that shows the photos and videos of one story bucket, whose id comes in the "id" extra.
 * It registers on the EventBus, shows a loader and asks StoryHandeler for the bucket's details.
 * The answer arrives as a List on the bus, fills the adapter and dismisses the loader. Tapping an
 * item downloads it on a background thread through save, which DeepLinks also uses.
 */
package com.telnevex.fbstorydownloader.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.dialog.Loader;
import com.telnevex.fbstorydownloader.models.StoryResModel;
import com.telnevex.fbstorydownloader.networklogics.StoryHandeler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** One story bucket ("id"): its photos and videos; the one tapped is saved. */
public class ViewStories extends AppCompatActivity {
    /**
     * Backs the adapter; it is cleared and refilled in place so the adapter keeps working on the
     * same list.
     */
    List<StoryResModel> items = new ArrayList<>();
    ArrayAdapter<StoryResModel> adapter;
    Loader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stories);
        // Registered before the request below, so an answer that is posted quickly is not missed;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        adapter = new ArrayAdapter<StoryResModel>(this, R.layout.story_res_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The list view can pass back a row for reuse, so every field is set again for
                // each position.
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.story_res_item, parent, false);
                StoryResModel item = items.get(position);
                ((TextView) view.findViewById(R.id.label)).setText((item.type == 1 ? "Video " : "Photo ") + (position + 1) + ": tap to save");
                Glide.with(ViewStories.this).load(item.url).into((ImageView) view.findViewById(R.id.preview));
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            StoryResModel item = items.get(position);
            // The download runs off the main thread, where network access would throw, and the
            // toast is posted back to the main thread.
            new Thread(() -> {
                String message;
                try {
                    message = "Saved to " + save(this, item.url, item.type == 1 ? ".mp4" : ".jpg");
                } catch (IOException e) {
                    message = "Download failed";
                }
                String text = message;
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show());
            }).start();
        });

        loader = new Loader(this);
        loader.showOnlyAnimation();
        new StoryHandeler(this).getStoriesDetails(getIntent().getStringExtra("id"));
    }

    /** The bucket's items; the story tray's StoryModel lists come on the same bus and are skipped. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStories(List list) {
        // An empty list can't be told apart by its element type, so it is taken as this bucket's
        // answer and ends in the no-stories toast.
        if (!list.isEmpty() && !(list.get(0) instanceof StoryResModel)) {
            return;
        }
        loader.dismiss();
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            Toast.makeText(this, "No stories found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        loader.dismiss();
        super.onDestroy();
    }

    /** Downloads url into the app's folder as a new file ending in ext (call off the main thread). */
    static File save(Context context, String url, String ext) throws IOException {
        // Only Facebook and Instagram addresses go through App.link, so a redirected host applies
        // to them, and other hosts are fetched as given.
        if (url.matches("https?://[^/]*(facebook|instagram)\\.com/.*")) {
            url = App.link(url);
        }
        // Named by the current time in milliseconds, which the downloads screen sorts on.
        File file = new File(new Functions(context).getParentDir(), System.currentTimeMillis() + ext);
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The partly written file is removed before the error goes on to the caller, so a
            // failed download leaves no partial file behind.
            file.delete();
            throw e;
        }
        return file;
    }
}
