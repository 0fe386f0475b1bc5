// Stand-in for the AdColony SDK's AdColonyAdOptions: only what the AdColony adapter calls (the stand-in shows no dialogs).
package com.adcolony.sdk;

public class AdColonyAdOptions {
    public void setOption(String key, String value) {
    }

    public void enableConfirmationDialog(boolean enabled) {
    }

    public void enableResultsDialog(boolean enabled) {
    }
}
