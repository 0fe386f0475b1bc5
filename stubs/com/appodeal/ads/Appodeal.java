// Stand-in for the Appodeal ad SDK: no ads are fetched; interstitials count as loaded once initialized.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.initializing.ApdInitializationCallback;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    private static int initializedTypes;
    private static int bannerViewId, mrecViewId;

    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        initializedTypes |= adTypes;
        callback.onInitializationFinished(null);
    }

    public static boolean isLoaded(int adTypes) {
        return (initializedTypes & adTypes) == adTypes;
    }

    public static boolean isAutoCacheEnabled(int adTypes) {
        return true;
    }

    /** Shows nothing: answers whether an ad of the type would be shown. */
    public static boolean show(Activity activity, int adTypes) {
        return isLoaded(adTypes);
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setMrecViewId(int id) {
        mrecViewId = id;
    }
}
