// Stand-in for the ad-mediation SDK's ShowError: only what the adapters use.
package com.unity3d.mediation.errors;

public enum ShowError { AD_NOT_LOADED, AD_NETWORK_ERROR }
