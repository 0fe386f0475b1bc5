/*
 * Connects the mediation framework's initialization calls to AdColony. initialize turns the
 * adapter configuration into RequestData and passes it to this adapter's own AdColonyAds instance,
 * together with the listener wrapped in a closure that also holds this adapter.
 * getHeaderBiddingToken bypasses that instance and asks the AdColony SDK to collect signals,
 * handing the result to a closure around the token listener.
 */
package com.unity3d.mediation.adcolonyadapter

import android.content.Context
import com.adcolony.sdk.AdColony
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyAds
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration

/**
 * AdColony implementation of [IMediationInitializationAdapter]: initializes *AdColony* and fetches its header bidding token.
 */
class AdColonyInitializationAdapter : IMediationInitializationAdapter {
    /** The name this adapter gives in its messages. */
    val adapterName = "AdColony"

    private val adColonyAds: IAdColonyAds = AdColonyAds()

    override fun initialize(
        context: Context,
        listener: IMediationInitializationListener,
        parameters: MediationAdapterConfiguration
    ) {
        adColonyAds.initialize(
            context,
            RequestData.create(parameters),
            AdColonyInitializationAdapterInitializeClosure(listener, this)
        )
    }

    override fun getHeaderBiddingToken(context: Context, listener: IHeaderBiddingTokenFetchListener) {
        // The context argument is not passed on; only the wrapped listener reaches the SDK call.
        AdColony.collectSignals(AdColonyInitializationAdapterGetHeaderBiddingTokenClosure(listener))
    }
}
