/*
 * Wraps one AdColony rewarded request and show cycle. It works like the interstitial wrapper, and
 * also applies the dialog options when loading. When showing, it registers a reward callback with
 * the SDK that forwards only successful rewards. The filled ad, the load listener and the show
 * listener are kept in fields between calls.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyZone;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * AdColony implementation of {@link IAdColonyRewardedAd }, use it to perform AdColony rewarded ad related operations.
 */
public class AdColonyRewardedAd implements IAdColonyRewardedAd {
    private IMediationRewardedLoadListener loadListener;
    private IMediationRewardedShowListener showListener;
    /**
     * The SDK returns rewarded ads as AdColonyInterstitial, which is stored here once filled.
     */
    private AdColonyInterstitial rewardedAd;

    private final AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onClicked(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onClicked();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onClosed();
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onShown();
                showListener.onImpression();
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            // Stored before onLoaded so a show from inside the callback can find it.
            rewardedAd = adColonyInterstitial;
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            if (loadListener != null) {
                loadListener.onFailed(AdapterLoadError.NO_FILL, "AdColony experienced a load error : Request not filled for zone " + zone.getZoneID());
            }
        }
    };

    @Override
    public void loadAd(RewardedAdRequestData requestData, IMediationRewardedLoadListener loadListener) {
        // The listener is set before requesting, so fill and no-fill callbacks reach it.
        this.loadListener = loadListener;
        AdColonyAdOptions options = new AdColonyAdOptions();
        // The dialog flags come from adapter parameters and default to false.
        options.enableConfirmationDialog(requestData.isConfirmationDialogEnabled());
        options.enableResultsDialog(requestData.isResultsDialogEnabled());
        // Unlike the interstitial path, requestData is not null-checked here, so it must be
        // non-null.
        if (requestData.getAdm() != null && !requestData.getAdm().isEmpty()) {
            options.setOption("adm", requestData.getAdm());
        }

        AdColony.requestInterstitial(requestData.getZoneId(), interstitialListener, options);
    }

    @Override
    public void showAd(IMediationRewardedShowListener showListener) {
        this.showListener = showListener;

        // AdColony.setRewardListener registers one listener for the whole SDK, so the ad shown
        // most recently receives reward callbacks. It is set before show so that this show's
        // reward reaches this object.
        AdColony.setRewardListener(this::onRewarded);
        if (isAdLoaded()) {
            rewardedAd.show();
        } else {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "AdColony Ad is null or has expired");
        }
    }

    private boolean isAdLoaded() {
        return rewardedAd != null && !rewardedAd.isExpired();
    }

    private void onRewarded(AdColonyReward adColonyReward) {
        // Unsuccessful rewards are dropped, and the listener hears nothing for them.
        if (adColonyReward.success()) {
            showListener.onUserRewarded(new AdColonyRewardResult(adColonyReward));
        }
    }
}
