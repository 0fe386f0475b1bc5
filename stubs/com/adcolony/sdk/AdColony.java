// Stand-in for the AdColony SDK's AdColony class: only what the AdColony adapter calls.
package com.adcolony.sdk;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

public class AdColony {
    private static String appId;
    private static List<String> zoneIds = List.of();
    private static AdColonyRewardListener rewardListener;

    public static String getSDKVersion() {
        return "stand-in";
    }

    /** Configures the SDK for an app and its zones; only these zones fill. */
    public static boolean configure(Application app, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (app == null || appId == null || appId.isEmpty()) {
            return false;
        }
        AdColony.appId = appId;
        AdColony.zoneIds = Arrays.asList(zoneIds);
        return true;
    }

    public static void setAppOptions(AdColonyAppOptions options) {
    }

    /** Answers with a token once the SDK is configured. */
    public static void collectSignals(AdColonySignalsListener listener) {
        if (appId == null) {
            listener.onFailure();
        } else {
            listener.onSuccess("adcolony-signals-" + appId);
        }
    }

    /** Fills a configured zone; any other zone is not filled. */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (zoneIds.contains(zoneId)) {
            listener.onRequestFilled(new AdColonyInterstitial(listener));
        } else {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        }
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
