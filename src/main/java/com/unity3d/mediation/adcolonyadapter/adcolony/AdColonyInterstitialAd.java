/*
 * Wraps one AdColony interstitial request and show cycle. loadAd stores the load listener and
 * requests an ad with the shared SDK listener, and a fill stores the ad for showAd. showAd stores
 * the show listener before showing, so the SDK's opened, clicked and closed callbacks go to it.
 * Each callback checks for a null listener first, so events before any listener is registered are
 * dropped.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * AdColony implementation of {@link IAdColonyInterstitialAd }, use it to perform AdColony interstitial ad related operations.
 */
public class AdColonyInterstitialAd implements IAdColonyInterstitialAd {
    /**
     * Replaced on each loadAd. Late callbacks from an earlier request go to the latest listener.
     */
    private IMediationInterstitialLoadListener loadListener;
    private IMediationInterstitialShowListener showListener;
    /**
     * The last filled ad. It is never cleared, so after it expires showAd reports AD_NOT_LOADED.
     */
    private AdColonyInterstitial loadedInterstitialAd;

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
            // Opening the ad reports both shown and impression, in that order.
            if (showListener != null) {
                showListener.onShown();
                showListener.onImpression();
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            // The ad is stored before onLoaded so that a show called from the load callback finds
            // it.
            loadedInterstitialAd = adColonyInterstitial;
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
    public void loadAd(String zoneId, IMediationInterstitialLoadListener loadListener, RequestData requestData) {
        // The listener is set before the request so that a synchronous fill or no-fill still
        // reaches it.
        this.loadListener = loadListener;
        AdColonyAdOptions options = new AdColonyAdOptions();
        // adm is attached only when requestData is present and adm is non-empty. Otherwise a plain
        // zone request is made.
        if (requestData != null && requestData.getAdm() != null && !requestData.getAdm().isEmpty()) {
            options.setOption("adm", requestData.getAdm());
        }
        AdColony.requestInterstitial(zoneId, interstitialListener, options);
    }

    @Override
    public void showAd(IMediationInterstitialShowListener showListener) {
        // Set before the check, so the failure below and the later show callbacks all use this
        // listener.
        this.showListener = showListener;
        if (isAdLoaded()) {
            loadedInterstitialAd.show();
        } else {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "AdColony Ad is null or has expired");
        }
    }

    private boolean isAdLoaded() {
        return loadedInterstitialAd != null && !loadedInterstitialAd.isExpired();
    }
}
