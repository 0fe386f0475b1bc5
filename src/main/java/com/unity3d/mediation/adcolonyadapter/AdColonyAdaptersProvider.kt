/*
 * Gives the mediation layer the AdColony network identity, version strings and ad adapters. The
 * network value and adapter version are fixed in the companion object. The SDK version is read
 * from AdColony each time it is asked for. Each adapter getter builds a new instance on every
 * call, so callers never share adapter state.
 */
package com.unity3d.mediation.adcolonyadapter

import com.adcolony.sdk.AdColony
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.MediationAdaptersProvider
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter

/**
 * Implementation of the [MediationAdaptersProvider] for *AdColony*.
 */
internal class AdColonyAdaptersProvider : MediationAdaptersProvider() {
    companion object {
        /** Implements the adapter’s versioning system.*/
        private const val adapterVersion = "0.4.0"

        /** The ad network providing this adapter.*/
        private val adNetwork = com.unity3d.mediation.mediationadapter.AdNetwork.ADCOLONY

        /**
         * Exposes the private network constant under the same name as its type, and getAdNetwork
         * reads it through Companion.
         */
        val AdNetwork: AdNetwork
            get() = adNetwork
    }

    override fun getAdNetwork(): AdNetwork {
        return  Companion.AdNetwork
    }

    override fun getAdNetworkSdkVersion(): String {
        // Reports whatever version the linked AdColony SDK returns at runtime.
        return AdColony.getSDKVersion()
    }

    override fun getAdapterVersion(): String {
        return adapterVersion
    }

    override fun getInitializationAdapter(): IMediationInitializationAdapter {
        // Nothing is cached here, so each call yields a separate initialization adapter.
        return AdColonyInitializationAdapter()
    }

    override fun getInterstitialAdAdapter(): IMediationInterstitialAdapter {
        return InterstitialAdapter()
    }

    override fun getRewardAdAdapter(): IMediationRewardedAdapter {
        return RewardedAdapter()
    }
}
