/*
 * Declares a load and a show for the placement, each with a variant that takes an adm string.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * A Vungle interstitial ad on one placement.
 */
public interface IVungleInterstitialAd
{
    void loadAd(IMediationInterstitialLoadListener loadListener);

    void loadAdForAdm(String adm, IMediationInterstitialLoadListener loadListener);

    void showAd(IMediationInterstitialShowListener showListener);

    /**
     * Here the listener comes before adm, the reverse of the order in loadAdForAdm.
     */
    void showAdForAdm(IMediationInterstitialShowListener showListener, String adm);
}
