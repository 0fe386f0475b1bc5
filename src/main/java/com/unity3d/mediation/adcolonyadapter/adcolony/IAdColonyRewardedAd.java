/*
 * Declares loading a rewarded ad from RewardedAdRequestData, which carries the zone and both
 * dialog flags, and then showing it.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * An AdColony rewarded ad.
 */
public interface IAdColonyRewardedAd {
    void loadAd(RewardedAdRequestData requestData, IMediationRewardedLoadListener loadListener);

    void showAd(IMediationRewardedShowListener showListener);
}
