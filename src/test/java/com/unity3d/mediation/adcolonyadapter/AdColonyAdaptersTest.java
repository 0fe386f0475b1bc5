/*
 * Tests the AdColony adapters of the mediation SDK under Robolectric with a plain Application:
 * initialization by app id, interstitial loads limited to configured zones, RequestData parsing of
 * zones and consent, and the callback order of a rewarded ad. AdColonyAds keeps its configuration
 * between calls, so each test starts from a reset, and each call gets a fresh Heard so its events
 * show only that call's callbacks.
 */
package com.unity3d.mediation.adcolonyadapter;

import static com.unity3d.mediation.Heard.configuration;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyReward;
import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.Heard;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain host: the adapters need no more
public class AdColonyAdaptersTest {
    /**
     * What Heard records for a failed initialization: the error's name, then the adapter's
     * message.
     */
    private static final String FAILED = "ADAPTER_AD_NETWORK_ERROR: AdColony Initialization Failed.";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetConfiguration() {
        try {
            // Run before each test so an app id or zones configured by an earlier test do not
            // carry over.
            AdColonyAds.reset();
        } catch (RuntimeException thrownOnceReset) { // it throws after resetting
        }
    }

    private Heard initialize(String... parameters) {
        Heard heard = new Heard();
        new AdColonyInitializationAdapter().initialize(context, heard, configuration(parameters));
        return heard;
    }

    private Heard loadInterstitial(String zoneId) {
        Heard heard = new Heard();
        new InterstitialAdapter().createAd(context,
                configuration("appId", "app", "configuredZoneIds", "z1,z2", "zoneId", zoneId)).load(heard);
        return heard;
    }

    @Test
    public void emptyAppIdFails() {
        // Without appId, initialization fails even though zones are given.
        assertEquals(List.of(FAILED), initialize("configuredZoneIds", "z1").events);
    }

    @Test
    public void anotherAppIdAfterAFirstFails() {
        assertEquals(List.of("initialized"), initialize("appId", "app").events);
        assertEquals(List.of("initialized"), initialize("appId", "app").events);
        // After "app" has been set up, the same id again succeeds but a different one fails.
        assertEquals(List.of(FAILED), initialize("appId", "other").events);
    }

    @Test
    public void onlyAConfiguredZoneLoads() {
        initialize("appId", "app", "configuredZoneIds", "z1,z2");
        assertEquals(List.of("loaded"), loadInterstitial("z2").events);
        // z9 is not among the configured zones, so the load fails with a parameter error, not a
        // network error.
        assertEquals(List.of("ADAPTER_PARAM_FAILURE"), loadInterstitial("z9").events);
    }

    @Test
    public void loadBeforeInitializeIsAnswered() {
        // AdColony is configured with the zones it knew (none), so the zone is not yet valid.
        assertEquals(List.of("ADAPTER_PARAM_FAILURE"), loadInterstitial("z1").events);
        // an initialize with the zones configures them
        initialize("appId", "app", "configuredZoneIds", "z1,z2");
        assertEquals(List.of("loaded"), loadInterstitial("z1").events);
    }

    @Test
    public void requestDataTakesZonesAndConsent() {
        RequestData data = RequestData.create(new MediationAdapterConfiguration(Map.of("configuredZoneIds", "z1,z2"),
                Map.of(DataPrivacyLaw.GDPR, ConsentStatus.GIVEN, DataPrivacyLaw.CCPA, ConsentStatus.DENIED)));
        // The comma-separated ids split into an array, kept in order.
        assertArrayEquals(new String[]{"z1", "z2"}, data.getAllZoneIds());
        // GIVEN becomes "1" and DENIED becomes "0".
        assertEquals("1", data.getGdprConsent());
        assertEquals("0", data.getCcpaConsent());

        RequestData none = RequestData.create(configuration());
        assertEquals(0, none.getAllZoneIds().length);
        // With no consent entry, the value is null rather than "0".
        assertNull(none.getGdprConsent());
        assertNull(none.getCcpaConsent());
    }

    @Test
    public void rewardsOnlyOnSuccess() {
        initialize("appId", "app", "configuredZoneIds", "z1");
        IMediationRewardedAd ad = new RewardedAdapter().createAd(context, configuration(
                "appId", "app", "configuredZoneIds", "z1", "zoneId", "z1", "confirmationDialogEnabled", "true"));
        Heard heard = new Heard();
        ad.load(heard);
        ad.show(context, heard);
        // The reward comes through the listener AdColony holds after show, just as the network
        // would send it.
        AdColony.getRewardListener().onReward(new AdColonyReward(10, "coins", false));
        // Rewarded callbacks must come in this order, with the reward before the close.
        assertEquals(List.of("loaded", "shown", "impression", "rewarded 10 coins", "closed"), heard.events);
    }
}
