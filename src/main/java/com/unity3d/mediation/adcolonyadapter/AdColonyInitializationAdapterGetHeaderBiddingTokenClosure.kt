package com.unity3d.mediation.adcolonyadapter

import com.adcolony.sdk.AdColonySignalsListener
import com.unity3d.mediation.errors.HeaderBiddingTokenError
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener

/**
 * An [AdColonySignalsListener] used to obtain the adapter’s header bidding token from the underlying Ad Network SDK.
 *
 * @param listener The [IHeaderBiddingTokenFetchListener] that listens for the requested header bidding token.
 */
internal class AdColonyInitializationAdapterGetHeaderBiddingTokenClosure(
    private val listener: IHeaderBiddingTokenFetchListener
    ) : AdColonySignalsListener() {

    /**
     * Method called on SDK retrieval of a header bidding token.
     *
     * @param token The header bidding token.
     */
    override fun onSuccess(token: String) {
        listener.onHeaderBiddingTokenReceived(token)
    }

    /** Method called if header bidding token retrieval fails. */
    override fun onFailure() {
        listener.onHeaderBiddingTokenFailed(
            HeaderBiddingTokenError.AD_NETWORK_ERROR,
            "AdColony failed to retrieve header bidding token."
        )
    }
}
