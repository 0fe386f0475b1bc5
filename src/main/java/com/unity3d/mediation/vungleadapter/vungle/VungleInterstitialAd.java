/*
 * Adapts Vungle's callback-based load and play calls for one placement to the mediation load and
 * show listeners. Loads go through one static callback shared by all instances, so pending load
 * listeners live in a static map keyed by placement id; each SDK result removes and notifies the
 * listener for the reported placement. A new load on a placement fails any listener still pending
 * there. Show checks canPlayAd, stores the show listener on the instance and forwards the
 * instance's play callbacks to it; if the ad cannot play, show reports AD_NOT_LOADED.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An implementation of {@link IVungleInterstitialAd}.
 */
public class VungleInterstitialAd implements IVungleInterstitialAd
{
    /**
     * Holds at most one pending listener per placement, across all instances; entries leave the
     * map when a load result arrives or when a newer load replaces them.
     */
    private static final ConcurrentHashMap<String, IMediationInterstitialLoadListener>
        loadListenerTracker = new ConcurrentHashMap<>();

    /**
     * Static, so one callback object serves every placement; results are routed by the placementId
     * argument, and a result for a placement with no pending listener is ignored.
     */
    private static final LoadAdCallback loadAdCallback = new LoadAdCallback()
    {
        @Override
        public void onAdLoad(String placementId)
        {
            IMediationInterstitialLoadListener loadListener =
                loadListenerTracker.remove(placementId);
            if (loadListener != null)
            {
                loadListener.onLoaded();
            }
        }

        @Override
        public void onError(String placementId, VungleException exception)
        {
            IMediationInterstitialLoadListener loadListener =
                loadListenerTracker.remove(placementId);
            if (loadListener != null)
            {
                loadListener.onFailed(
                    VungleErrorCode.parseLoadError(exception),
                    VungleErrorCode.getErrorMessage(exception));
            }
        }
    };
    private final String placementId;
    /**
     * Set only on the path that calls playAd and not cleared afterwards, so later play events from
     * this instance keep going to the most recent show listener.
     */
    private IMediationInterstitialShowListener showListener;
    /**
     * A callback per instance, unlike the load callback, so play events reach the listener of the
     * ad that started playback; the placementId argument is not checked.
     */
    private final PlayAdCallback playAdCallback = new PlayAdCallback()
    {
        @Override
        public void creativeId(String creativeId)
        {

        }

        @Override
        public void onAdStart(String placementId)
        {
            // Null only if no show on this instance has reached playAd.
            if (showListener != null)
            {
                showListener.onShown();
            }
        }

        @Override
        public void onAdEnd(String placementId)
        {
            if (showListener != null)
            {
                showListener.onClosed();
            }
        }

        // Close is reported only from the one-argument onAdEnd; this overload, leaving the
        // application, rewards and the creative id are not forwarded for interstitials.
        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked)
        {

        }

        @Override
        public void onAdLeftApplication(String placementId)
        {

        }

        @Override
        public void onAdClick(String placementId)
        {
            if (showListener != null)
            {
                showListener.onClicked();
            }
        }

        @Override
        public void onAdViewed(String placementId)
        {
            // Viewed is reported as an impression, separately from onAdStart, which is reported as
            // shown.
            if (showListener != null)
            {
                showListener.onImpression();
            }
        }

        @Override
        public void onAdRewarded(String placementId)
        {

        }

        @Override
        public void onError(String placementId, VungleException exception)
        {
            if (showListener != null)
            {
                showListener.onFailed(
                    VungleErrorCode.parseShowError(exception),
                    VungleErrorCode.getErrorMessage(exception));
            }
        }
    };

    /**
     * Parameterized constructor.
     *
     * @param placementId The Vungle placementId.
     */
    public VungleInterstitialAd(String placementId)
    {
        this.placementId = placementId;
    }

    private void setLoadListener(IMediationInterstitialLoadListener loadListener)
    {
        // Example: load A and then load B on placement "p" before A finishes; A's listener gets
        // TOO_MANY_REQUESTS with the cancellation text, B takes the slot, and the SDK's result
        // then goes to B.
        IMediationInterstitialLoadListener existing = loadListenerTracker.remove(placementId);
        //A pending load on the same placement is cancelled by the new one.
        if (existing != null)
        {
            existing.onFailed(
                AdapterLoadError.TOO_MANY_REQUESTS,
                "Vungle experienced a load error: Load attempt for placementId: " +
                    placementId +
                    " has been cancelled due to new load started for the placementId " +
                    placementId +
                    ".");
        }
        loadListenerTracker.put(placementId, loadListener);
    }

    @Override
    public void loadAd(@NonNull IMediationInterstitialLoadListener loadListener)
    {
        //Input param validation.
        if (placementId == null || placementId.isEmpty())
        {
            // Fails at once, before any SDK call, and registers nothing in the tracker.
            loadListener.onFailed(
                AdapterLoadError.ADAPTER_PARAM_FAILURE,
                "Vungle experienced a load error: PlacementId is empty");
            return;
        }

        // Registered before Vungle.loadAd, so a result delivered right away still finds its
        // listener.
        setLoadListener(loadListener);
        Vungle.loadAd(placementId, loadAdCallback);
    }

    @Override
    public void loadAdForAdm(
        @NonNull String adm,
        @NonNull IMediationInterstitialLoadListener loadListener)
    {
        //Input param validation.
        if (placementId == null || placementId.isEmpty())
        {
            loadListener.onFailed(
                AdapterLoadError.ADAPTER_PARAM_FAILURE,
                "Vungle experienced a load error: PlacementId is empty");
            return;
        }

        setLoadListener(loadListener);
        // Same tracking as loadAd, with the markup passed to the SDK along with the placement id.
        Vungle.loadAd(placementId, adm, null, loadAdCallback);
    }

    @Override
    public void showAd(@NonNull IMediationInterstitialShowListener showListener)
    {
        //Input param validation.
        if (placementId == null || placementId.isEmpty())
        {
            // An empty placement id is reported as AD_NOT_LOADED, since no load can have succeeded
            // for it.
            showListener.onFailed(
                ShowError.AD_NOT_LOADED,
                "Vungle experienced a show error: PlacementId is empty");
            return;
        }

        //Show ad.
        if (Vungle.canPlayAd(placementId))
        {
            // Assigned only when playback will start, so a failed readiness check does not replace
            // the listener of an earlier show that is still playing.
            this.showListener = showListener;
            Vungle.playAd(placementId, null, playAdCallback);
        }
        else
        {
            //The ad is not ready to be played
            showListener.onFailed(
                ShowError.AD_NOT_LOADED,
                "Ad can't be played");
        }
    }

    @Override
    public void showAdForAdm(
        @NonNull IMediationInterstitialShowListener showListener,
        @NonNull String adm)
    {
        //Input param validation.
        if (placementId == null || placementId.isEmpty())
        {
            showListener.onFailed(
                ShowError.AD_NOT_LOADED,
                "Vungle experienced a show error: PlacementId is empty");
            return;
        }

        //Show ad.
        if (Vungle.canPlayAd(placementId, adm))
        {
            // Readiness is checked for this specific markup, and playback uses the same placement
            // and markup pair.
            this.showListener = showListener;
            Vungle.playAd(placementId, adm, null, playAdCallback);
        }
        else
        {
            //The ad is not ready to be played
            showListener.onFailed(
                ShowError.AD_NOT_LOADED,
                "Ad can't be played");
        }
    }
}
