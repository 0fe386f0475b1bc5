/*
 * Declares loading an interstitial for a zone and then showing it; the zone id is passed apart
 * from the request data.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * An AdColony interstitial ad.
 */
public interface IAdColonyInterstitialAd {
    void loadAd(String zoneId, IMediationInterstitialLoadListener loadListener, RequestData requestData);

    void showAd(IMediationInterstitialShowListener showListener);
}
