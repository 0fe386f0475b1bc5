/*
 * Activity that shows a fixed no-internet message and has no actions of its own.
 */
package com.telnevex.fbstorydownloader.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnevex.fbstorydownloader.R;

/** Says that there is no internet connection. */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same message layout as DeepLinks, with only its text view filled.
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.message)).setText("No internet connection. Connect to the internet and try again.");
    }
}
