// Stand-in for the AdColony SDK's AdColonyAppOptions: only what the AdColony adapter calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";

    /** The stand-in keeps no privacy settings. */
    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }
}
