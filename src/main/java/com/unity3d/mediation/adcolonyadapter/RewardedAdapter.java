/*
 * Builds AdColony rewarded ads for the mediation layer. The flow matches the interstitial adapter:
 * the configuration is read once into a RewardedAdRequestData, load waits on the shared AdColony
 * initialization and then validates the zone id before requesting, and show passes to the SDK-side
 * ad. The one extra step reads two dialog flags from adapter parameters and carries them into the
 * request.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyRewardedAd;
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData;
import com.unity3d.mediation.adcolonyadapter.adcolony.RewardedAdRequestData;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * AdColony implementation of {@link IMediationRewardedAdapter}, use it to create new AdColony rewarded ads.
 */
public class RewardedAdapter implements IMediationRewardedAdapter {
    /**
     * AdColonyAds holds its configuration statically, so all adapters share initialization state
     * even though each creates its own wrapper.
     */
    private final IAdColonyAds adColonyAds;

    public RewardedAdapter() {
        adColonyAds = new AdColonyAds();
    }

    /**
     * Adds the confirmation and results dialog flags to the common request data.
     */
    private RewardedAdRequestData getRequestData(MediationAdapterConfiguration parameters) {
        String confirmationDialogsEnabledStr = parameters.getAdapterParameter("confirmationDialogEnabled");
        String resultsDialogEnabledStr = parameters.getAdapterParameter("resultDialogEnabled");
        // Boolean.parseBoolean is true only for "true", ignoring case. For example "TRUE" gives
        // true, while "yes", "1" or a missing parameter give false.
        boolean isConfirmationDialogEnabled = confirmationDialogsEnabledStr != null && Boolean.parseBoolean(confirmationDialogsEnabledStr);
        boolean isResultsDialogEnabled = resultsDialogEnabledStr != null && Boolean.parseBoolean(resultsDialogEnabledStr);
        return new RewardedAdRequestData(RequestData.create(parameters), isConfirmationDialogEnabled, isResultsDialogEnabled);
    }

    @Override
    public IMediationRewardedAd createAd(final Context context,
                                         final MediationAdapterConfiguration parameters) {
        // One SDK-side rewarded ad per created mediation ad. It keeps the last filled ad and the
        // listeners across load and show.
        final IAdColonyRewardedAd rewardedAd = adColonyAds.createRewarded();
        final RewardedAdRequestData rewardedAdRequest = getRequestData(parameters);

        return new IMediationRewardedAd() {
            @Override
            public void load(final IMediationRewardedLoadListener listener) {
                // RewardedAdRequestData is passed as the RequestData, so the app id and consent
                // values drive initialization. The stored zone list is used, not this request's
                // configured zones.
                adColonyAds.ensureInitialization(context, rewardedAdRequest, new IMediationInitializationListener() {
                    @Override
                    public void onInitialized() {
                        // Empty ids, and ids that are not among the zones AdColonyAds was
                        // configured with, fail here without an SDK request.
                        if (adColonyAds.isInvalidZoneId(rewardedAdRequest.getZoneId())) {
                            listener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE,
                                    "AdColony experienced a load error: zoneId is null or invalid");
                        } else {
                            // The whole request object goes to the ad so it can apply the zone,
                            // dialog flags and adm together.
                            rewardedAd.loadAd(rewardedAdRequest, listener);
                        }
                    }

                    @Override
                    public void onFailed(AdapterInitializationError error, String msg) {
                        // The initialization error is reported as a load failure, with the
                        // original error and message kept in the text.
                        listener.onFailed(AdapterLoadError.INITIALIZATION_ERROR, "AdColony experienced a load error: " + error + " : " + msg);
                    }
                });
            }

            @Override
            public String getAdSourceInstance() {
                // Empty string when no zoneId was configured.
                return rewardedAdRequest.getZoneId();
            }

            @Override
            public void show(Context context, IMediationRewardedShowListener listener) {
                // The show context is not used. An ad that is missing or expired is reported
                // through the listener.
                rewardedAd.showAd(listener);
            }
        };
    }
}
