package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;

/**
 * Aggregates all AdColony related operations.
 */
public interface IAdColonyAds {
    /** Configures AdColony with the app id and every zone id of the request. */
    void initialize(Context context, RequestData requestData, IMediationInitializationListener initializationListener);

    /**
     * Before a load: configures AdColony with the zone ids it already knows, unless it is configured
     * for them; then it only updates AdColony's app options.
     */
    void ensureInitialization(Context context, RequestData requestData, IMediationInitializationListener initializationListener);

    IAdColonyInterstitialAd createInterstitial();

    IAdColonyRewardedAd createRewarded();

    /** Whether the zone id is empty or not one that AdColony was configured with. */
    boolean isInvalidZoneId(String zoneId);
}
