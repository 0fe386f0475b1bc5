package com.unity3d.mediation.adcolonyadapter

import com.unity3d.mediation.errors.AdapterInitializationError
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener

/**
 * Listens for initialization events from *AdColony*.
 *
 * @param listener The [IMediationInitializationListener] that listens for initialization callbacks.
 * @param adapter The initialization adapter used to initialize the *AdColony* SDK.
 */
class AdColonyInitializationAdapterInitializeClosure(
    private val listener: IMediationInitializationListener,
    private val adapter: AdColonyInitializationAdapter
) : IMediationInitializationListener {

    /** Method called on initialization. */
    override fun onInitialized() = listener.onInitialized()


    /** Method called on initialization failure.*/
    override fun onFailed(error: AdapterInitializationError, msg: String) {
        listener.onFailed(
            AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR,
            "${adapter.adapterName} Initialization Failed."
        )
    }

}
