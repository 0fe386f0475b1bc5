package com.unity3d.mediation.vungleadapter.vungle;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;

/**
 * Aggregates all Vungle related operations.
 */
public interface IVungleAds
{
    IVungleInterstitialAd createInterstitial(String placementId);

    IVungleRewardedAd createRewarded(String placementId);

    /**
     * Initializes the Vungle SDK once, telling every listener that asked while it ran.
     */
    void initialize(Context context,
                    InitializationRequestData initializationRequestData,
                    IMediationInitializationListener listener);

    boolean isSdkInitialized();
}
