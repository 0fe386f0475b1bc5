/*
 * Wraps the Vungle SDK's static API behind IVungleAds: it creates interstitial and rewarded
 * wrappers and coordinates one-time SDK initialization. Each initialize call first applies any
 * known consent values; if the SDK is already initialized, the listener is answered at once.
 * Otherwise the listener joins a queue, and a call that finds no initialization in progress sets
 * the flag and starts Vungle.init. The init callback drains the queue, telling each waiting
 * listener of success or failure, then clears the flag so a later call can try again.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An implementation of {@link IVungleAds}.
 */
public class VungleAds implements IVungleAds
{
    @VisibleForTesting
    public final static VungleAds vungleAds = new VungleAds();
    /**
     * Listeners waiting on the current initialization; a drain polls them in arrival order.
     */
    private final ConcurrentLinkedQueue<IMediationInitializationListener> listenerList =
        new ConcurrentLinkedQueue<>();
    /**
     * Null until an initialization is first started; isInitializing treats null as not in
     * progress.
     */
    private final AtomicReference<Boolean> initializing = new AtomicReference<>();

    @Override
    public IVungleInterstitialAd createInterstitial(String placementId)
    {
        return new VungleInterstitialAd(placementId);
    }

    @Override
    public IVungleRewardedAd createRewarded(String placementId)
    {
        return new VungleRewardedAd(placementId);
    }

    @Override
    public void initialize(Context context,
                           InitializationRequestData initializationRequestData,
                           IMediationInitializationListener listener)
    {
        //Privacy settings are applied before SDK initialization
        setPrivacySettings(initializationRequestData);
        // Consent has already been applied by this point, so even an already initialized SDK
        // receives updated consent values.
        if (isSdkInitialized())
        {
            listener.onInitialized();
            return;
        }

        // Queued before the in-progress check, so a caller arriving during initialization waits
        // for the same outcome instead of starting a second init.
        listenerList.add(listener);
        if (isInitializing())
        {
            return;
        }
        initializing.set(true);

        final InitCallback initCallback = new InitCallback()
        {
            @Override
            public void onAutoCacheAdAvailable(String placementId)
            {
                //do nothing
            }

            @Override
            public void onError(VungleException exception)
            {
                notifyInitializationError(exception);
            }

            @Override
            public void onSuccess()
            {
                notifyInitializationSuccess();
            }
        };

        // Passes the application context instead of the caller's context, so the SDK is handed a
        // context with the application's lifetime.
        Vungle.init(initializationRequestData.getAppId(),
            context.getApplicationContext(),
            initCallback);
    }

    @Override
    public boolean isSdkInitialized()
    {
        return Vungle.isInitialized();
    }

    private boolean isInitializing()
    {
        Boolean initializing = this.initializing.get();
        // Converts the nullable flag to a plain boolean: null and false both mean no
        // initialization is running.
        return initializing != null && initializing;
    }

    private void notifyInitializationError(VungleException exception)
    {
        // Loops until the queue is empty; poll can still return null if the queue empties between
        // the check and the poll, hence the null check.
        while (!listenerList.isEmpty())
        {
            //Error the listeners
            IMediationInitializationListener listener = listenerList.poll();
            if (listener != null)
            {
                listener.onFailed(
                    AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR,
                    exception.getLocalizedMessage());
            }
        }
        // Reset after the drain so the next initialize call starts a fresh attempt instead of
        // waiting forever.
        initializing.set(false);
    }

    private void notifyInitializationSuccess()
    {
        while (!listenerList.isEmpty())
        {
            //Success the listeners
            IMediationInitializationListener listener = listenerList.poll();
            if (listener != null)
            {
                listener.onInitialized();
            }
        }
        initializing.set(false);
    }

    private void setPrivacySettings(InitializationRequestData initializationRequestData)
    {
        // Null consent, meaning no GDPR entry or a status other than given or denied, leaves the
        // SDK's existing setting unchanged; the version string is sent only together with a
        // status.
        if (initializationRequestData.getGdprConsent() != null)
        {
            Vungle.updateConsentStatus(
                initializationRequestData.getGdprConsent(),
                initializationRequestData.getGdprConsentVersion());
        }

        if (initializationRequestData.getCcpaConsent() != null)
        {
            Vungle.updateCCPAStatus(initializationRequestData.getCcpaConsent());
        }
    }
}
