/*
 * Bridges the mediation initialization contract to the Vungle SDK. Bid tokens are fetched straight
 * from the Vungle class, while SDK startup goes through the IVungleAds wrapper. initialize first
 * validates the appId parameter and stops early if the SDK already reports itself initialized.
 * Otherwise it delegates to the wrapper and relays the outcome, prefixing failure messages with
 * the adapter name and substituting a default error code when none is given.
 */
package com.unity3d.mediation.vungleadapter

import android.content.Context
import com.unity3d.mediation.errors.AdapterInitializationError
import com.unity3d.mediation.errors.HeaderBiddingTokenError
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration
import com.unity3d.mediation.vungleadapter.vungle.IVungleAds
import com.unity3d.mediation.vungleadapter.vungle.InitializationRequestData
import com.unity3d.mediation.vungleadapter.vungle.VungleAds
import com.vungle.warren.Vungle

/**
 * VungleInitializationAdapter class
 * This is the wrapper file adapting the Vungle sdk to interface expected by mediation.
 */

class VungleInitializationAdapter: IMediationInitializationAdapter {

    companion object{
        private const val APP_ID_KEY = "appId"

        internal val ADAPTER_NAME = VungleInitializationAdapter::class.simpleName
    }

    /**
     * Read from VungleAds.vungleAds when the adapter is constructed. Its isSdkInitialized flag
     * decides whether initialize can report success without starting the SDK again.
     */
    private val vungleAds: IVungleAds = VungleAds.vungleAds

    override fun getHeaderBiddingToken(
        context: Context,
        listener: IHeaderBiddingTokenFetchListener
    ) {
        val token: String? = Vungle.getAvailableBidTokens(context)

        // Null and empty strings are both treated as no token, so the listener gets exactly one
        // callback: NO_TOKEN failure or the token itself.
        if(token.isNullOrEmpty()) {
            listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.NO_TOKEN, "Vungle returned a null or empty token.")
        } else {
            listener.onHeaderBiddingTokenReceived(token)
        }
    }

    override fun initialize(
        context: Context,
        listener: IMediationInitializationListener,
        parameters: MediationAdapterConfiguration
    ) {
        val requestData = InitializationRequestData.create(parameters)
        // A missing or empty appId ends the call with ADAPTER_PARAM_FAILURE before the SDK wrapper
        // is touched.
        if(parameters.getAdapterParameter(APP_ID_KEY).isNullOrEmpty()) {
            listener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE, ADAPTER_NAME + " Initialization Failed, appKey is empty.")
            return
        }

        // Success is reported synchronously here, and the wrapper's initialize is not called a
        // second time.
        if (vungleAds.isSdkInitialized) {
            listener.onInitialized()
            return
        }
        vungleAds.initialize(context, requestData, object : IMediationInitializationListener {
            override fun onInitialized() {
                listener.onInitialized()
            }
            override fun onFailed(error: AdapterInitializationError?, msg: String?) {
                // For example, a null msg yields "VungleInitializationAdapter Initialization
                // failed. Unknown".
                val customMsg = "$ADAPTER_NAME Initialization failed. ${msg ?: "Unknown"}"
                // A null error is replaced with ADAPTER_AD_NETWORK_ERROR, so the outer listener
                // always receives a non-null code.
                listener.onFailed(error ?: AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR, customMsg)
            }
        })
    }
}
