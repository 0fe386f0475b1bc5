// Stand-in for the ad-mediation SDK's AdapterInitializationError: only what the adapters use.
package com.unity3d.mediation.errors;

public enum AdapterInitializationError { ADAPTER_PARAM_FAILURE, ADAPTER_AD_NETWORK_ERROR }
