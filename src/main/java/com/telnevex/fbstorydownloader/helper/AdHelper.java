package com.telnevex.fbstorydownloader.helper;

import android.app.Activity;
import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.telnevex.fbstorydownloader.BillingHandeler;

/** Interstitial ads for users who are not premium. */
public class AdHelper {

    /** Its callers call it only for users who are not premium. */
    public static void init(Activity activity) {
        Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, errors -> { });
    }

    public static void showAd(Activity activity) {
        if (!BillingHandeler.isPremium() && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
    }

    /** Shows an ad when one is ready and opens the intent either way. */
    public static void showAd(Activity activity, Intent intent) {
        showAd(activity);
        activity.startActivity(intent);
    }
}
