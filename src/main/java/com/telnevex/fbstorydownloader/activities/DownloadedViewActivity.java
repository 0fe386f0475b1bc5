/*
 * Activity that lists the files in the app's download folder. Tapping a file opens it in another
 * app through a FileProvider content URI with read permission granted.
 */
package com.telnevex.fbstorydownloader.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The files saved in the app's folder, newest first; the one tapped opens. */
public class DownloadedViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        File dir = new Functions(this).getParentDir();
        String[] names = dir.list();
        // File.list returns null when the folder can't be read, and that is shown as an empty
        // list.
        if (names == null) {
            names = new String[0];
        }
        // Saved files are named by save time in milliseconds, so reverse string order puts newer
        // files first as long as the numbers have the same digit count. For example, "200.jpg"
        // comes before "100.mp4".
        Arrays.sort(names, Collections.reverseOrder());

        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        String[] files = names;
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The type comes from the extension: ".mp4" opens as video, and anything else opens as
            // an image.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(dir, files[position])),
                            files[position].endsWith(".mp4") ? "video/*" : "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No app can open this file", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
