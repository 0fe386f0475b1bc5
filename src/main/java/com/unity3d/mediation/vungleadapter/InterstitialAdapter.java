/*
 * Turns a mediation adapter configuration into an interstitial ad backed by the Vungle wrapper.
 * createAd reads the placement id and optional "adm" markup once, builds the initialization
 * request, and creates the underlying interstitial right away; the returned ad object captures all
 * of these values. Its load starts SDK initialization if needed and loads only after
 * initialization succeeds. Both load and show branch on whether adm is null, so an ad created with
 * markup is loaded and shown through the markup calls.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.vungleadapter.vungle.IVungleAds;
import com.unity3d.mediation.vungleadapter.vungle.IVungleInterstitialAd;
import com.unity3d.mediation.vungleadapter.vungle.InitializationRequestData;
import com.unity3d.mediation.vungleadapter.vungle.VungleAds;

/**
 * The Vungle implementation of {@link IMediationInterstitialAdapter}.
 */
public class InterstitialAdapter implements IMediationInterstitialAdapter
{
    private final IVungleAds vungleAds;

    /**
     * Default constructor.
     */
    public InterstitialAdapter()
    {
        // Uses the static shared instance, so every adapter built this way shares one SDK
        // initialization state and one queue of pending initialization listeners.
        this(VungleAds.vungleAds);
    }

    /**
     * Lets tests supply a substitute IVungleAds in place of the shared instance.
     */
    @VisibleForTesting
    InterstitialAdapter(IVungleAds vungleAds)
    {
        this.vungleAds = vungleAds;
    }

    @NonNull
    @Override
    public IMediationInterstitialAd createAd(
        @NonNull Context context,
        @NonNull MediationAdapterConfiguration adapterConfiguration)
    {
        // Built on every createAd call but used only when load finds the SDK not yet initialized;
        // it carries the app id and the consent values taken from the configuration's privacy-law
        // map.
        final InitializationRequestData initializationRequest =
            InitializationRequestData.create(adapterConfiguration);
        final String placementId = adapterConfiguration.getAdapterParameter("placementId");
        // Null means no markup was configured, which selects the placement-only load and show
        // calls; any non-null value selects the markup calls.
        final String adm = adapterConfiguration.getAdapterParameter("adm");
        // A null or empty placement id is not rejected here; the interstitial reports it later,
        // through the load or show listener, as a failure.
        final IVungleInterstitialAd interstitialAd = vungleAds.createInterstitial(placementId);

        return new IMediationInterstitialAd()
        {
            @Override
            public void load(@NonNull IMediationInterstitialLoadListener listener)
            {
                // When already initialized, the load goes straight to the ad; otherwise the load
                // is deferred to the initialization success callback, so the ad is never asked to
                // load after a failed initialization.
                if (vungleAds.isSdkInitialized())
                {
                    loadAd(adm, listener);
                }
                else
                {
                    vungleAds.initialize(context, initializationRequest,
                        new IMediationInitializationListener()
                        {
                            @Override
                            public void onInitialized()
                            {
                                loadAd(adm, listener);
                            }

                            @Override
                            public void onFailed(
                                @NonNull AdapterInitializationError initializationError,
                                @NonNull String message)
                            {
                                // An initialization failure reaches the load listener as
                                // INITIALIZATION_ERROR, with the initialization error and its
                                // message appended to the text.
                                listener.onFailed(
                                    AdapterLoadError.INITIALIZATION_ERROR,
                                    "Vungle experienced a load error: "
                                        + initializationError
                                        + " : "
                                        + message);
                            }
                        });
                }
            }

            // Shared by the immediate path and the deferred path after initialization, so both
            // choose between markup and placement loading the same way.
            private void loadAd(String adm, IMediationInterstitialLoadListener listener)
            {
                if (adm == null)
                {
                    interstitialAd.loadAd(listener);
                }
                else
                {
                    interstitialAd.loadAdForAdm(adm, listener);
                }
            }

            @NonNull
            @Override
            public String getAdSourceInstance()
            {
                // Never returns null, as the annotation requires; a missing placement id becomes
                // an empty string.
                return placementId == null ? "" : placementId;
            }

            @Override
            public void show(
                @NonNull Context context,
                @NonNull IMediationInterstitialShowListener listener)
            {
                // Mirrors the branch in loadAd: adm is fixed for this ad, so show uses the same
                // kind of call that load used.
                if (adm == null)
                {
                    interstitialAd.showAd(listener);
                }
                else
                {
                    interstitialAd.showAdForAdm(listener, adm);
                }
            }
        };
    }
}
