/*
 * Extends RequestData with two rewarded-ad dialog flags that are fixed once the object is
 * constructed.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

/**
 * Container class of AdColony rewarded ad request data: the request data and its two dialog flags.
 */
public class RewardedAdRequestData extends RequestData {
    private final boolean confirmationDialogEnabled;
    private final boolean resultsDialogEnabled;

    public RewardedAdRequestData(RequestData requestData, boolean confirmationDialogEnabled, boolean resultsDialogEnabled) {
        // Copies every field of the given request through its getters, so this object carries the
        // same app id, zone ids, zone, consents and adm.
        super(requestData.getAppId(), requestData.getAllZoneIds(), requestData.getZoneId(),
                requestData.getGdprConsent(), requestData.getCcpaConsent(), requestData.getAdm());
        // Both flags are final, so changing one needs a new instance.
        this.confirmationDialogEnabled = confirmationDialogEnabled;
        this.resultsDialogEnabled = resultsDialogEnabled;
    }

    public boolean isConfirmationDialogEnabled() {
        return confirmationDialogEnabled;
    }

    public boolean isResultsDialogEnabled() {
        return resultsDialogEnabled;
    }
}
