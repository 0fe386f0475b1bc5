// Stand-in for the ad-mediation SDK's IMediationReward.
package com.unity3d.mediation.mediationadapter.rewarded;

public interface IMediationReward {
    String getAmount();

    String getType();
}
