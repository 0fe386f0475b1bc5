/*
 * Main screen activity. It starts billing, starts ads only for users not marked premium, posts on
 * the event bus that tab 0 is shown, and passes permission results on to its fragments.
 */
package com.telnevex.fbstorydownloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telnevex.fbstorydownloader.helper.AdHelper;
import com.telnevex.fbstorydownloader.models.EventData;

import org.greenrobot.eventbus.EventBus;

/** Hosts the FacebookDownload fragment. */
public class Home extends AppCompatActivity {
    BillingHandeler billingHandeler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        billingHandeler = new BillingHandeler(this);
        // The purchase query answers asynchronously, so this reads the flag stored on an earlier
        // run.
        if (!BillingHandeler.isPremium()) {
            AdHelper.init(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted from onPostCreate, after onCreate has set up the layout and its fragments.
        EventBus.getDefault().post(new EventData("tab_change", 0));
    }

    /** FacebookDownload requests its permissions through this activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each fragment gets every result, so each one has to check the request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
