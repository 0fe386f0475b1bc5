// Stand-in for the ad-mediation SDK's HeaderBiddingTokenError: only what the adapters use.
package com.unity3d.mediation.errors;

public enum HeaderBiddingTokenError { AD_NETWORK_ERROR, NO_TOKEN }
