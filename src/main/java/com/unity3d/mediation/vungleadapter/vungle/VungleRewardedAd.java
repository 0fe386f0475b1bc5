/*
 * Adapts the Vungle SDK's rewarded ads to the mediation listener interfaces, one placement id per
 * instance. A load puts the caller's listener in a static map keyed by placement id, and one
 * static load callback removes that entry and reports loaded or failed, so all instances with the
 * same placement share one pending slot. A show first checks that the SDK can play the ad, then
 * stores the show listener on the instance, and the instance's play callback forwards start, view,
 * click, reward, close and error events to it.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentHashMap;

public class VungleRewardedAd implements IVungleRewardedAd {

    // Load listeners are tracked globally across all VungleRewardedAd instances, keyed by placement id.
    private static final ConcurrentHashMap<String, IMediationRewardedLoadListener> loadListenerTracker = new ConcurrentHashMap<>();

    /**
     * Shared by every instance. Because it removes the entry before notifying, each pending
     * listener hears at most one result, and an SDK callback for a placement with no entry is
     * dropped.
     */
    private static final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(final String id) {
            IMediationRewardedLoadListener listener = loadListenerTracker.remove(id);
            if(listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onError(final String id, final VungleException exception) {
            IMediationRewardedLoadListener listener = loadListenerTracker.remove(id);
            if(listener != null) {
                listener.onFailed(VungleErrorCode.parseLoadError(exception), VungleErrorCode.getErrorMessage(exception));
            }
        }
    };

    private final String placementId;
    /**
     * Set only after a show passes the canPlayAd check; until then play events are dropped, and a
     * later successful show replaces it for all following events.
     */
    private IMediationRewardedShowListener showListener;

    private final PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(final String id) {
            if (showListener != null) {
                showListener.onShown();
            }
        }

        @Override
        public void onAdEnd(final String id) {
            if (showListener != null) {
                showListener.onClosed();
            }
        }

        @Override
        public void onAdClick(final String id) {
            if (showListener != null) {
                showListener.onClicked();
            }
        }

        @Override
        public void onAdRewarded(final String id) {
            if (showListener != null) {
                showListener.onUserRewarded(new VungleReward());
            }
        }

        // Left empty, so closing is reported only through the single-argument onAdEnd above.
        @Override
        public void onAdEnd(final String id, final boolean completed, final boolean isCtaClicked) { }

        @Override
        public void onAdLeftApplication(final String id) { }

        @Override
        public void creativeId(final String creativeId) { }

        @Override
        public void onAdViewed(final String id) {
            if (showListener != null) {
                showListener.onImpression();
            }
        }

        @Override
        public void onError(final String id, final VungleException exception) {
            if (showListener != null) {
                showListener.onFailed(VungleErrorCode.parseShowError(exception), VungleErrorCode.getErrorMessage(exception));
            }
        }
    };

    public VungleRewardedAd(final String placementId) {
        this.placementId = placementId;
    }

    /**
     * Cancels ad loads during override situations and places the new listener into the tracker.
     * @param loadListener listener for new ad load call.
     */
    private void setLoadListener(final IMediationRewardedLoadListener loadListener) {
        // Example: two instances for placement "p" both call loadAd; the second call removes the
        // first listener here and fails it with TOO_MANY_REQUESTS, so only the second listener
        // gets the SDK result.
        IMediationRewardedLoadListener cancelledListener = loadListenerTracker.remove(placementId);
        if (cancelledListener != null) {
            // Cancel the overridden load attempt
            cancelledListener
                .onFailed(AdapterLoadError.TOO_MANY_REQUESTS,
                    "Vungle experienced a load error: Load attempt for placementId: "+ placementId +
                        " has been cancelled due to new load started for the placementId " + placementId + ".");
        }
        loadListenerTracker.put(placementId, loadListener);
    }

    @Override
    public void loadAd(final IMediationRewardedLoadListener loadListener) {
        // Must run before setLoadListener: ConcurrentHashMap rejects null keys, so remove or put
        // with a null placement would throw.
        if(this.placementId == null || this.placementId.isEmpty()) {
            loadListener
                .onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE,
                    "Vungle experienced a load error: PlacementId is empty");
            return;
        }

        setLoadListener(loadListener);
        // The SDK answers through the static loadAdCallback, which finds the listener again by
        // placement id.
        Vungle.loadAd(this.placementId, loadAdCallback);
    }

    @Override
    public void loadAdForAdm(final String adm,
                             final IMediationRewardedLoadListener loadListener) {

        if(this.placementId == null || this.placementId.isEmpty()) {
            loadListener
                .onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE,
                    "Vungle experienced a load error: PlacementId is empty");
            return;
        }

        setLoadListener(loadListener);

        // Passes the ad markup with a null config; the result arrives through the same static
        // callback as loadAd.
        Vungle.loadAd(this.placementId, adm, null, loadAdCallback);
    }

    @Override
    public void showAd(final IMediationRewardedShowListener showListener) {
        if(this.placementId == null || this.placementId.isEmpty()) {
            showListener
                .onFailed(ShowError.AD_NOT_LOADED, "Vungle experienced a show error: PlacementId is empty");
            return;
        }

        // The listener is stored only when the SDK can play, so a refused show fails only the new
        // listener and leaves an earlier one in place.
        if(Vungle.canPlayAd(this.placementId)) {
            this.showListener = showListener;
            Vungle.playAd(this.placementId, null, playAdCallback);
        } else {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "Ad can't be played");
        }
    }

    @Override
    public void showAdForAdm(final IMediationRewardedShowListener showListener,
                             final String adm) {
        if(this.placementId == null || this.placementId.isEmpty()) {
            showListener
                .onFailed(ShowError.AD_NOT_LOADED, "Vungle experienced a show error: PlacementId is empty");
            return;
        }

        // Same flow as showAd, but playability and playback also take the given ad markup.
        if(Vungle.canPlayAd(this.placementId, adm)) {
            this.showListener = showListener;
            Vungle.playAd(this.placementId, adm, null, playAdCallback);
        } else {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "Ad can't be played");
        }
    }
}
