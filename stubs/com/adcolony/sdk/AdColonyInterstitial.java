// Stand-in for the AdColony SDK's AdColonyInterstitial: a filled ad that plays through and rewards the viewer.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        listener.onOpened(this);
        AdColonyRewardListener rewardListener = AdColony.getRewardListener();
        if (rewardListener != null) {
            rewardListener.onReward(new AdColonyReward(10, "coins", true));
        }
        listener.onClosed(this);
        return true;
    }
}
