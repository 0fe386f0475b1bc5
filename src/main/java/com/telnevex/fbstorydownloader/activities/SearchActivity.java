/*
 * Activity that filters the story tray saved in Pref by name as the user types. The list is read
 * once when the screen opens. On each text change the query is trimmed and lowercased, the stories
 * whose lowercased name contains it go to the adapter, and the empty view shows when nothing
 * matches.
 */
package com.telnevex.fbstorydownloader.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.adapter.StoryAdapter;
import com.telnevex.fbstorydownloader.models.StoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Searches the saved story tray by name ("title", "search_text" set the title and the starting text). */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }

        List<StoryModel> stories = Pref.getSavedStories();
        // The adapter starts empty; the setText at the end of onCreate fills it.
        StoryAdapter adapter = new StoryAdapter(this, new ArrayList<>(), 1);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        View empty = findViewById(R.id.empty);

        EditText field = findViewById(R.id.search_text);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                List<StoryModel> matches = new ArrayList<>();
                for (StoryModel story : stories) {
                    // Stories without a name never match. An empty query matches every named
                    // story, because "" is contained in any string.
                    if (story.getName() != null && story.getName().toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(story);
                    }
                }
                adapter.setList(matches);
                empty.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        String text = getIntent().getStringExtra("search_text");
        // Set after the watcher is added, so afterTextChanged runs once and shows the first
        // results. A missing "search_text" gives "", which lists every named story.
        field.setText(text == null ? "" : text);
    }
}
