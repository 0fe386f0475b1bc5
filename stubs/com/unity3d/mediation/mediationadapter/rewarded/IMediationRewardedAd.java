// Stand-in for the ad-mediation SDK's IMediationRewardedAd.
package com.unity3d.mediation.mediationadapter.rewarded;

import android.content.Context;

public interface IMediationRewardedAd {
    void load(IMediationRewardedLoadListener listener);

    String getAdSourceInstance();

    void show(Context context, IMediationRewardedShowListener listener);
}
