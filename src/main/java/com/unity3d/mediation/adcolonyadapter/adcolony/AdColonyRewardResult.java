/*
 * Exposes an AdColony reward to the mediation layer as an amount and a type.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.adcolony.sdk.AdColonyReward;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;

/**
 * AdColony implementation of {@link IMediationReward}, use it to reference AdColony reward result.
 */
public class AdColonyRewardResult implements IMediationReward {
    private final AdColonyReward adColonyReward;

    public AdColonyRewardResult(AdColonyReward adColonyReward) {
        this.adColonyReward = adColonyReward;
    }

    @Override
    public String getAmount() {
        // The numeric amount is turned into text. For example, 10 becomes "10".
        return String.valueOf(adColonyReward.getRewardAmount());
    }

    @Override
    public String getType() {
        return adColonyReward.getRewardName();
    }
}
