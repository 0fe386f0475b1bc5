// Stand-in for the ad-mediation SDK's DataPrivacyLaw: only what the adapters use.
package com.unity3d.mediation;

public enum DataPrivacyLaw { GDPR, CCPA }
