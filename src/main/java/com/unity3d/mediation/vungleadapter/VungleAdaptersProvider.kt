/*
 * Supplies the mediation layer with the Vungle network's identity, its SDK and adapter version
 * strings, and adapter objects for initialization, rewarded and interstitial ads. The companion
 * object holds the network constant and the adapter version. Its static accessor and the instance
 * override therefore return the same network. Each adapter getter constructs a new object on every
 * call.
 */
package com.unity3d.mediation.vungleadapter

import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.MediationAdaptersProvider
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter

/**
 * Vungle Adapters Provider.
 */

class VungleAdaptersProvider: MediationAdaptersProvider() {
    companion object {
        private val adNetwork: AdNetwork = AdNetwork.VUNGLE
        private const val adapterVersion = "0.4.0"

        /**
         * Lets callers read the network without creating a provider instance. It returns the same
         * value as the instance override below.
         */
        fun getAdNetwork(): AdNetwork{
            return this.adNetwork
        }
    }
    override fun getAdNetwork(): AdNetwork {
        return VungleAdaptersProvider.adNetwork
    }

    override fun getAdNetworkSdkVersion(): String {
        return "6.10.3";
    }

    override fun getAdapterVersion(): String {
        return adapterVersion;
    }

    /**
     * A fresh adapter is returned on each call, so callers should not expect to get the same
     * instance back.
     */
    override fun getInitializationAdapter(): IMediationInitializationAdapter {
        return VungleInitializationAdapter()
    }

    override fun getRewardAdAdapter(): IMediationRewardedAdapter {
        return RewardedAdapter()
    }

    override fun getInterstitialAdAdapter(): IMediationInterstitialAdapter { return InterstitialAdapter() }
}
