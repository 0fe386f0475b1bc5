/*
 * Activity that fills the shared message layout with fixed steps for sharing a post from the
 * Facebook app to this one. It names the app by its app_name string, so the steps match the name
 * shown in the share list.
 */
package com.telnevex.fbstorydownloader.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnevex.fbstorydownloader.R;

/** The steps for saving a post by sharing it to this app. */
public class HowToDownloadDirectly extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.message)).setText("Download without leaving Facebook:\n\n"
                + "1. In the Facebook app, open the video or picture post.\n"
                + "2. Tap Share, then \"Share via\" or \"More options\".\n"
                + "3. Pick " + getString(R.string.app_name) + " in the list.\n"
                + "4. The post is saved to Downloads/FbStoryDownloader.");
    }
}
