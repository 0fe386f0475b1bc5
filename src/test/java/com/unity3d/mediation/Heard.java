/*
 * Implements every initialization, load and show listener of the mediation SDK for interstitial
 * and rewarded ads, turning each callback into a string appended to events in arrival order, so a
 * test can compare the whole sequence with one list. configuration builds adapter configurations
 * from alternating keys and values, and await polls for callbacks that come from other threads.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.*;
import com.unity3d.mediation.mediationadapter.*;
import com.unity3d.mediation.mediationadapter.interstitial.*;
import com.unity3d.mediation.mediationadapter.rewarded.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records, in order, what an adapter told the mediation SDK's listeners. */
public class Heard implements IMediationInitializationListener,
        IMediationInterstitialLoadListener, IMediationInterstitialShowListener,
        IMediationRewardedLoadListener, IMediationRewardedShowListener {
    /**
     * Copy-on-write because adapters may call back from background threads while the test reads.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /** An adapter configuration from keys and values, with no privacy-law consent. */
    public static MediationAdapterConfiguration configuration(String... keysAndValues) {
        Map<String, String> parameters = new HashMap<>();
        // Arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new MediationAdapterConfiguration(parameters, Map.of());
    }

    /** Waits (5 s at most) until n events were heard; gives them all. */
    public List<String> await(int n) throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s limit; on timeout it returns whatever arrived, so the
        // caller's equality check shows the shortfall.
        for (int i = 0; i < 250 && events.size() < n; i++) {
            Thread.sleep(20);
        }
        return events;
    }

    @Override public void onInitialized() { events.add("initialized"); }
    /**
     * Initialization failures keep the error and message (for example "ADAPTER_AD_NETWORK_ERROR:
     * AdColony Initialization Failed."); load and show failures keep only the enum name.
     */
    @Override public void onFailed(AdapterInitializationError error, String msg) { events.add(error + ": " + msg); }
    @Override public void onLoaded() { events.add("loaded"); }
    @Override public void onFailed(AdapterLoadError error, String msg) { events.add(error.name()); }
    @Override public void onShown() { events.add("shown"); }
    @Override public void onImpression() { events.add("impression"); }
    @Override public void onClicked() { events.add("clicked"); }
    /**
     * For example, a reward of 10 of type "coins" is recorded as "rewarded 10 coins".
     */
    @Override public void onUserRewarded(IMediationReward reward) { events.add("rewarded " + reward.getAmount() + " " + reward.getType()); }
    @Override public void onClosed() { events.add("closed"); }
    @Override public void onFailed(ShowError error, String msg) { events.add(error.name()); }
}
