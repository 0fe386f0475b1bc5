// Stand-in for the Vungle SDK's Vungle class: only what the Vungle adapter calls.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    /** The placements set up for the app on the Vungle dashboard: only these load. */
    public static final Set<String> placements = ConcurrentHashMap.newKeySet();
    private static final Set<String> loadedAds = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;

    /** Like the SDK, answers later on another thread, as after a round trip to the server. */
    public static void init(String appId, Context context, InitCallback callback) {
        later(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(2, "App id is empty"));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, null, null, callback);
    }

    /** Loads a placement of the dashboard (with or without a bid's markup, adm) later on another thread. */
    public static void loadAd(String placementId, String adm, Object adConfig, LoadAdCallback callback) {
        later(() -> {
            if (placements.contains(placementId)) {
                loadedAds.add(placementId + "|" + adm);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new VungleException(1, "No ad for placement " + placementId));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return canPlayAd(placementId, null);
    }

    public static boolean canPlayAd(String placementId, String adm) {
        return loadedAds.contains(placementId + "|" + adm);
    }

    public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
        playAd(placementId, null, adConfig, callback);
    }

    /** Plays a loaded ad through to its end; the viewer earns the reward. */
    public static void playAd(String placementId, String adm, Object adConfig, PlayAdCallback callback) {
        loadedAds.remove(placementId + "|" + adm);
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
        callback.onAdRewarded(placementId);
        callback.onAdEnd(placementId, true, false);
        callback.onAdEnd(placementId);
    }

    public static String getAvailableBidTokens(Context context) {
        return initialized ? "vungle-bid-token" : null;
    }

    /** The stand-in keeps no privacy settings. */
    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    }

    public static void updateCCPAStatus(Consent status) {
    }

    private static void later(Runnable answer) {
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            answer.run();
        }).start();
    }
}
