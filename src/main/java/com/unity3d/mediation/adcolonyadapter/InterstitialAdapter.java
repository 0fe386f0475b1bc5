/*
 * Builds AdColony interstitial ads for the mediation layer. createAd reads the configuration into
 * one RequestData and creates one SDK-side interstitial, and the returned ad object closes over
 * both. load runs the shared AdColony initialization first, then checks the zone id, and only then
 * requests an ad. show passes straight to the SDK-side ad, and initialization failures come back
 * to the caller as load errors.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyInterstitialAd;
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * AdColony implementation of {@link IMediationInterstitialAdapter}, use it to create new AdColony interstitial ads.
 */
public class InterstitialAdapter implements IMediationInterstitialAdapter {
    /**
     * Each adapter creates its own AdColonyAds, but that class keeps its configuration in static
     * fields, so every adapter instance shares one initialization state.
     */
    private final IAdColonyAds adColonyAds;

    public InterstitialAdapter() {
        adColonyAds = new AdColonyAds();
    }

    @Override
    public IMediationInterstitialAd createAd(final Context context,
                                             final MediationAdapterConfiguration parameters) {
        final IAdColonyInterstitialAd interstitialAd = adColonyAds.createInterstitial();
        final RequestData requestData = RequestData.create(parameters);

        return new IMediationInterstitialAd() {
            @Override
            public void load(final IMediationInterstitialLoadListener listener) {
                // ensureInitialization configures with the zone list AdColonyAds already stores,
                // not with this request's configured zones. The app id and privacy options still
                // come from requestData.
                adColonyAds.ensureInitialization(context, requestData, new IMediationInitializationListener() {
                    @Override
                    public void onInitialized() {
                        final String zoneId = requestData.getZoneId();

                        // An id is rejected if it is empty or if it is not in the zone list that
                        // AdColonyAds was last configured with. A zone that is missing from the
                        // configured zones fails here before any SDK request is made.
                        if (adColonyAds.isInvalidZoneId(zoneId)) {
                            listener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE,
                                    "AdColony experienced a load error: zoneId is null or invalid");
                        } else {
                            // Passing requestData lets the ad attach the adm value to the SDK
                            // request when one is present.
                            interstitialAd.loadAd(requestData.getZoneId(), listener, requestData);
                        }
                    }

                    @Override
                    public void onFailed(AdapterInitializationError error, String msg) {
                        // The initialization error and its message go into the text, and the load
                        // error code becomes INITIALIZATION_ERROR.
                        listener.onFailed(AdapterLoadError.INITIALIZATION_ERROR, "AdColony experienced a load error: " + error + " : " + msg);
                    }
                });
            }

            @Override
            public String getAdSourceInstance() {
                // Returns an empty string when the configuration has no zoneId.
                return requestData.getZoneId();
            }

            @Override
            public void show(Context context, IMediationInterstitialShowListener listener) {
                // The context passed to show is not used. If no ad was filled or the ad has
                // expired, the listener gets AD_NOT_LOADED.
                interstitialAd.showAd(listener);
            }
        };
    }
}
