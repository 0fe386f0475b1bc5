// Stand-in for the ad-mediation SDK's ConsentStatus: only what the adapters use.
package com.unity3d.mediation;

public enum ConsentStatus { GIVEN, DENIED }
