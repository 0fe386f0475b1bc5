/*
 * Activity for an Instagram link typed or pasted into one field. A link containing "stories/"
 * opens the story search with the account name as the starting text, and any other https link
 * opens DeepLinks to save the post.
 */
package com.telnevex.fbstorydownloader.instadownloaderpack.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telnevex.fbstorydownloader.R;

/** The Instagram downloader: a story link goes to the story search, any other link to DeepLinks. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_main);
        EditText link = findViewById(R.id.link);

        findViewById(R.id.download).setOnClickListener(view -> {
            String url = link.getText().toString().trim();
            // Only text that starts with "https" is accepted, so an http link gets the same toast
            // as plain text.
            if (!url.startsWith("https")) {
                Toast.makeText(this, "Paste an instagram link", Toast.LENGTH_SHORT).show();
            } else if (url.contains("stories/")) {
                // 8 is the length of "stories/". For ".../stories/abc/42", rest is "abc/42", and
                // the search text becomes "abc".
                String rest = url.substring(url.indexOf("stories/") + 8);
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("title", "download stories");
                intent.putExtra("search_text", rest.split("/")[0]);
                intent.putExtra("type", 2);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, DeepLinks.class).putExtra("url", url));
            }
        });
    }
}
