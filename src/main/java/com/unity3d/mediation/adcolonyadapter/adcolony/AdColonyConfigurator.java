package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.app.Application;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;

/**
 * Builds AdColony's app options and configures the AdColony SDK.
 */
public class AdColonyConfigurator {
    private AdColonyConfigurator() {
    }

    /** App options carrying the GDPR and CCPA consent of the request, where it has them. */
    public static AdColonyAppOptions setupOptions(RequestData requestData) {
        AdColonyAppOptions options = new AdColonyAppOptions();
        if (requestData.getGdprConsent() != null) {
            options.setPrivacyConsentString(AdColonyAppOptions.GDPR, requestData.getGdprConsent());
        }
        if (requestData.getCcpaConsent() != null) {
            options.setPrivacyConsentString(AdColonyAppOptions.CCPA, requestData.getCcpaConsent());
        }
        return options;
    }

    /** Configures AdColony for the app and its zones; tells whether it succeeded. */
    public static boolean configure(Application app, AdColonyAppOptions options, String appId, String[] zoneIds) {
        return AdColony.configure(app, options, appId, zoneIds);
    }
}
