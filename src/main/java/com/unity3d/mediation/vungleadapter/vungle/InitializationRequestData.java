package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.vungle.warren.Vungle;

import java.util.Map;

/**
 * The data object needed to initialize the SDK.
 */
public class InitializationRequestData
{
    private final String appId;
    private final Vungle.Consent gdprConsent;
    private final String gdprConsentVersion;
    private final Vungle.Consent ccpaConsent;
    private final String adm;

    /**
     * Parameterized Constructor.
     *
     * @param appId The Vungle appId.
     * @param gdprConsent The GDPR consent status.
     * @param gdprConsentVersion The GDPR consent version.
     * @param ccpaConsent The CCPA consent status.
     * @param adm The adapter ADM.
     */
    public InitializationRequestData(
        String appId,
        Vungle.Consent gdprConsent,
        String gdprConsentVersion,
        Vungle.Consent ccpaConsent,
        String adm)
    {
        this.appId = appId;
        this.gdprConsent = gdprConsent;
        this.gdprConsentVersion = gdprConsentVersion;
        this.ccpaConsent = ccpaConsent;
        this.adm = adm;
    }

    /**
     * Obtain desired initialization data.
     *
     * @param adapterConfiguration An instance of adapter config
     * @return InitializationRequestData obtained from the adapter configuration
     */
    @NonNull
    public static InitializationRequestData create(
        @NonNull MediationAdapterConfiguration adapterConfiguration)
    {
        // Each law maps to a consent value independently; a law absent from the map yields a null
        // consent, which leaves that setting untouched.
        final Map<DataPrivacyLaw, ConsentStatus> privacyLawParameters =
            adapterConfiguration.getPrivacyLawParameters();

        final String appId = adapterConfiguration.getAdapterParameter("appId");
        final Vungle.Consent gdprConsent =
            getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.GDPR));
        final Vungle.Consent ccpaConsent =
            getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.CCPA));
        final String adm = adapterConfiguration.getAdapterParameter("adm");

        // The GDPR consent version is fixed rather than read from the configuration.
        return new InitializationRequestData(
            appId,
            gdprConsent,
            "1.0.0",
            ccpaConsent,
            adm);
    }

    /**
     * Only GIVEN and DENIED map to a Vungle value; null and every other status map to null,
     * meaning no consent update is sent.
     */
    private static Vungle.Consent getConsentStatus(
        @Nullable ConsentStatus consentStatus)
    {
        if (consentStatus == null)
        {
            return null;
        }

        switch (consentStatus)
        {
            case GIVEN:
                return Vungle.Consent.OPTED_IN;
            case DENIED:
                return Vungle.Consent.OPTED_OUT;
            default:
                return null;
        }
    }

    /**
     * Return the stored ADM.
     *
     * @return The adapter ADM.
     */
    public String getAdm()
    {
        return adm;
    }

    /**
     * Return the Vungle appId.
     *
     * @return The Vungle appId.
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * Return the CCPA consent status or null. If null was returned, the value was
     * missing or detailed consent status is unknown.
     *
     * @return The CCPA consent status.
     */
    @Nullable
    public Vungle.Consent getCcpaConsent()
    {
        return ccpaConsent;
    }

    /**
     * Return the GDPR consent status or null. If null was returned, the value was
     * missing or detailed consent status is unknown.
     *
     * @return The GDPR consent status.
     */
    @Nullable
    public Vungle.Consent getGdprConsent()
    {
        return gdprConsent;
    }

    /**
     * Return the GDPR consent version.
     *
     * @return The GDPR consent version.
     */
    public String getGdprConsentVersion()
    {
        return gdprConsentVersion;
    }
}
