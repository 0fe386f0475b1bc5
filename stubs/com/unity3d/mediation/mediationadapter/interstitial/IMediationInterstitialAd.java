// Stand-in for the ad-mediation SDK's IMediationInterstitialAd.
package com.unity3d.mediation.mediationadapter.interstitial;

import android.content.Context;

public interface IMediationInterstitialAd {
    void load(IMediationInterstitialLoadListener listener);

    String getAdSourceInstance();

    void show(Context context, IMediationInterstitialShowListener listener);
}
