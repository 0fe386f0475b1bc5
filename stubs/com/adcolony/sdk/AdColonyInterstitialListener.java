// Stand-in for the AdColony SDK's AdColonyInterstitialListener.
package com.adcolony.sdk;

/**
 * An interface here, while the AdColony SDK's AdColonyInterstitialListener is an abstract class
 * that callers extend.
 */
public interface AdColonyInterstitialListener {
    void onRequestFilled(AdColonyInterstitial ad);

    void onRequestNotFilled(AdColonyZone zone);

    void onOpened(AdColonyInterstitial ad);

    void onClicked(AdColonyInterstitial ad);

    void onClosed(AdColonyInterstitial ad);
}
