// Stand-in for the ad-mediation SDK's MediationAdaptersManager: only what the adapters call.
package com.unity3d.mediation.mediationadapter

object MediationAdaptersManager {
    fun logAdapterInfo(adNetwork: AdNetwork) = println("mediation: $adNetwork adapter ready")
}
