/*
 * Holds AdColony request values read from a mediation configuration. create takes the app id, the
 * zone id, the configured zone list, adm, and GDPR and CCPA consent mapped to "1", "0" or null.
 * The getters replace a null app id, zone id or zone list with an empty value, so callers check
 * for emptiness rather than null.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

import java.util.Map;

/**
 *  Container class of AdColony request data.
 */
public class RequestData {
    private final String appId;
    private final String zoneId;
    /**
     * The zones to configure the SDK with, which can differ from the single zoneId being
     * requested.
     */
    private final String[] allZoneIds;
    private final String gdprConsent;
    private final String ccpaConsent;
    private final String adm;

    public RequestData(String appId, String[] zoneIds, String zoneId, String gdprConsent, String ccpaConsent, String adm) {
        this.appId = appId;
        this.zoneId = zoneId;
        this.allZoneIds = zoneIds;
        this.gdprConsent = gdprConsent;
        this.ccpaConsent = ccpaConsent;
        this.adm = adm;
    }

    public static RequestData create(final MediationAdapterConfiguration parameters) {
        Map<DataPrivacyLaw, ConsentStatus> privacyLawParameters = parameters.getPrivacyLawParameters();

        String appId = parameters.getAdapterParameter("appId");
        String zoneId = parameters.getAdapterParameter("zoneId");
        String delimitedZones = parameters.getAdapterParameter("configuredZoneIds");
        // Splits on commas without trimming. For example, "z1,z2" gives [z1, z2], while "z1, z2"
        // gives [z1, " z2"]. A missing or empty value gives an empty array.
        String[] zones = delimitedZones == null || delimitedZones.isEmpty()
                ? new String[0]
                : delimitedZones.split(",");

        // A law missing from the map gives null consent.
        String gdprConsent = getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.GDPR));
        String ccpaConsent = getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.CCPA));
        String adm = parameters.getAdapterParameter("adm");

        return new RequestData(appId, zones, zoneId, gdprConsent, ccpaConsent, adm);
    }

    /**
     * All values are null, so through the getters the app id is empty and configuration fails on
     * the empty-app-id check.
     */
    public static RequestData empty() {
        return new RequestData(null, null, null, null, null, null);
    }

    private static String getConsentStatus(ConsentStatus consentStatus) {
        if (consentStatus == null) {
            return null;
        }
        // GIVEN gives "1", DENIED gives "0", and any other status gives null.
        switch (consentStatus) {
            case GIVEN:
                return "1";
            case DENIED:
                return "0";
            default:
                return null;
        }
    }

    public String getAdm() {
        return adm;
    }

    public String[] getAllZoneIds() {
        // Never null, which keeps the zone comparisons in AdColonyAds from failing on a missing
        // list.
        return allZoneIds == null ? new String[0] : allZoneIds;
    }

    public String getAppId() {
        // An empty string stands for no app id, and AdColonyAds rejects it.
        return appId == null ? "" : appId;
    }

    public String getCcpaConsent() {
        return ccpaConsent;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }

    public String getZoneId() {
        // An empty string stands for no zone, and isInvalidZoneId rejects it.
        return zoneId == null ? "" : zoneId;
    }
}
