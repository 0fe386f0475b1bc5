package com.telnevex.fbstorydownloader.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnevex.fbstorydownloader.R;

/** The story viewer of the watch-secretly mode, headed by the "name" and "dp" it was given. */
public class NoSeenViewStories extends ViewStories {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        Glide.with(this).load(getIntent().getStringExtra("dp")).into((ImageView) findViewById(R.id.dp));
    }
}
