/*
 * Mirrors the interstitial contract with rewarded listeners: a plain load and a plain show, plus
 * an adm variant of each.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * A Vungle rewarded ad on one placement.
 */
public interface IVungleRewardedAd
{
    void loadAd(IMediationRewardedLoadListener loadListener);

    void loadAdForAdm(String adm, IMediationRewardedLoadListener loadListener);

    void showAd(IMediationRewardedShowListener showListener);

    /**
     * The listener comes first and adm second, the reverse of the order in loadAdForAdm.
     */
    void showAdForAdm(IMediationRewardedShowListener showListener, String adm);
}
