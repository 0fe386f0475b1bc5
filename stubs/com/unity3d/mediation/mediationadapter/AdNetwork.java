// Stand-in for the ad-mediation SDK's AdNetwork: only what the adapters use.
package com.unity3d.mediation.mediationadapter;

public enum AdNetwork { ADCOLONY, VUNGLE }
