/*
 * Owns the single AdColony configuration used by all ads. Both entry points resolve the
 * application context and a zone list, then go through configureAdColony. That method rejects a
 * missing app id or a second different app id. It performs a full SDK configure when the state is
 * uninitialized or the zone set changes, and otherwise only refreshes app options. Static fields
 * record the app id, the zones and whether configuration succeeded, and isInvalidZoneId checks ids
 * against that stored zone list.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.app.Application;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.unity3d.mediation.adcolonyadapter.AdColonyAdaptersProvider;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;

import java.util.Arrays;
import java.util.List;

/**
 * AdColony implementation of {@link IAdColonyAds}, use it to aggregate all AdColony related operations.
 */
public class AdColonyAds implements IAdColonyAds {
    /**
     * Shared across all instances. Once configuration succeeds, requests with any other app id are
     * refused.
     */
    public static String appId;
    private static String[] zoneIds;
    private static boolean isInitialized;

    @Override
    public void initialize(Context context, final RequestData requestData, IMediationInitializationListener initializationListener) {
        // The application context must be an Application, or this cast throws ClassCastException.
        Application app = (Application) context.getApplicationContext();
        String[] zoneIds = requestData.getAllZoneIds();
        configureAdColony(app, zoneIds, requestData, initializationListener);
    }

    @Override
    public void ensureInitialization(Context context, final RequestData requestData, IMediationInitializationListener initializationListener) {
        Application app = (Application) context.getApplicationContext();
        // Reuses the stored zones, so after a successful setup the zone comparison never forces a
        // reconfigure. Before any setup the list is empty.
        String[] knownZones = zoneIds == null ? new String[0] : zoneIds;
        configureAdColony(app, knownZones, requestData, initializationListener);
    }

    /**
     * Checks run in order: empty app id, conflicting app id, full reconfigure, and otherwise an
     * options-only refresh.
     */
    private synchronized void configureAdColony(Application app, String[] allZones, final RequestData requestData, IMediationInitializationListener initializationListener) {
        String currentAppId = requestData.getAppId();

        // getAppId returns an empty string for null, so this catches a missing id.
        if (currentAppId == null || currentAppId.isEmpty()) {
            if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE, "AdColony's initialization failed. Cannot be configured with an empty appID");
            }
            return;
        }

        // Only blocks after a successful setup. After a failed one, isInitialized is false and a
        // new app id is accepted.
        if (isInitialized && !currentAppId.equals(appId)) {
            if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE, "AdColony's initialization failed. AdColony already configured with another appID");
            }
            return;
        }

        if (shouldReconfigure(allZones)) {
            AdColonyAppOptions options = AdColonyConfigurator.setupOptions(requestData);
            boolean isSuccessful = AdColonyConfigurator.configure(app, options, currentAppId, allZones);

            // The state is recorded even when configure fails. isInitialized stays false, so the
            // next call tries a full configure again.
            appId = requestData.getAppId();
            zoneIds = allZones;
            isInitialized = isSuccessful;

            if (initializationListener != null) {
                if (isSuccessful) {
                    onInitialized(initializationListener);
                } else {
                    initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE, "AdColony's initialization failed. Passed data invalid");
                }
            }
        } else {
            // When the zones are unchanged, the options are rebuilt from this request, so updated
            // consent values still reach the SDK.
            AdColonyAppOptions options = AdColonyConfigurator.setupOptions(requestData);
            AdColony.setAppOptions(options);

            onInitialized(initializationListener);
        }
    }

    private void onInitialized(IMediationInitializationListener initializationListener) {
        if (initializationListener != null) {
            initializationListener.onInitialized();
        }
        // Logs adapter info on every successful path, even when there is no listener.
        MediationAdaptersManager.INSTANCE.logAdapterInfo(AdColonyAdaptersProvider.Companion.getAdNetwork());
    }

    @Override
    public IAdColonyInterstitialAd createInterstitial() {
        return new AdColonyInterstitialAd();
    }

    @Override
    public IAdColonyRewardedAd createRewarded() {
        return new AdColonyRewardedAd();
    }

    /**
     * The order of zones is ignored. For example, old [a,b] and new [b,a] give false, new [a,c]
     * gives true, and new [a] gives true because the lengths differ.
     */
    private boolean shouldReconfigure(String[] newZoneIds) {
        if (!isInitialized || zoneIds == null) {
            return true;
        }
        if (newZoneIds.length != zoneIds.length) {
            return true;
        }

        List<String> oldIds = Arrays.asList(zoneIds);
        List<String> newIds = Arrays.asList(newZoneIds);

        return !oldIds.containsAll(newIds);
    }

    @Override
    public boolean isInvalidZoneId(String zoneId) {
        // Besides null and empty ids, any id not in the last configured zone list is treated as
        // invalid.
        return zoneId == null || zoneId.isEmpty() || !Arrays.asList(zoneIds).contains(zoneId);
    }

    /**
     * Clears all static state, then always throws a RuntimeException, so callers must catch it.
     */
    public static void reset(){
        AdColonyAds.appId = null;
        AdColonyAds.zoneIds = null;
        AdColonyAds.isInitialized = false;
        throw new RuntimeException("Method should no be used, only for testing purposes");
    }
}
