// Stand-in for the ad-mediation SDK's AdapterLoadError: only what the adapters use.
package com.unity3d.mediation.errors;

public enum AdapterLoadError {
    ADAPTER_PARAM_FAILURE, INITIALIZATION_ERROR, NO_FILL, TOO_MANY_REQUESTS, ADAPTER_AD_NETWORK_ERROR
}
