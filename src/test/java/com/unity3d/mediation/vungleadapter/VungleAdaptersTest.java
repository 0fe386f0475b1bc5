/*
 * Tests the Vungle adapters of the mediation SDK under Robolectric with a plain Application and
 * placements p1 to p3 registered once for the class. The SDK's initialized state lives across
 * tests, so methods run in name order and the a_ test, which needs an uninitialized SDK, runs
 * first to count how many loads start Vungle.init. The other tests cover empty app ids and
 * placements, two loads on one placement, a load with an adm bid, and how VungleException codes
 * map to load and show errors. Callbacks arrive on other threads, so results are read with
 * Heard.await.
 */
package com.unity3d.mediation.vungleadapter;

import static com.unity3d.mediation.Heard.configuration;
import static com.unity3d.mediation.vungleadapter.vungle.VungleErrorCode.getErrorMessage;
import static com.unity3d.mediation.vungleadapter.vungle.VungleErrorCode.parseLoadError;
import static com.unity3d.mediation.vungleadapter.vungle.VungleErrorCode.parseShowError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.unity3d.mediation.Heard;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.vungleadapter.vungle.VungleAds;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain host: the adapters need no more
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VungleAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void setUpDashboard() {
        // Registered once before any test; a placement outside this list, such as p9, loads with
        // NO_FILL.
        Vungle.placements.addAll(List.of("p1", "p2", "p3"));
    }

    private Heard loadInterstitial(Context context, String... parameters) {
        Heard heard = new Heard();
        new InterstitialAdapter().createAd(context, configuration(parameters)).load(heard);
        return heard;
    }

    /** Runs first (name order), while the SDK is not initialized. */
    @Test
    public void a_loadsWaitForOneSdkInitAndAllAreTold() throws Exception {
        // Fails if any earlier test initialized the SDK, which the name ordering is meant to
        // prevent.
        assertFalse(VungleAds.vungleAds.isSdkInitialized());
        AtomicInteger sdkInits = new AtomicInteger();
        // VungleAds asks for the application context only when it starts Vungle.init.
        Context counting = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                sdkInits.incrementAndGet();
                return super.getApplicationContext();
            }
        };
        Heard first = loadInterstitial(counting, "appId", "v", "placementId", "p1");
        Heard rewarded = new Heard();
        new RewardedAdapter().createAd(counting, configuration("appId", "v", "placementId", "p2")).load(rewarded);
        Heard unknown = loadInterstitial(counting, "appId", "v", "placementId", "p9");
        // Each load waits for the single initialization, then gets its own answer: two successes
        // and NO_FILL for the unknown placement.
        assertEquals(List.of("loaded"), first.await(1));
        assertEquals(List.of("loaded"), rewarded.await(1));
        assertEquals(List.of("NO_FILL"), unknown.await(1));
        // Three loads started before initialization finished, yet only one Vungle.init was
        // started.
        assertEquals(1, sdkInits.get());
    }

    @Test
    public void emptyAppIdFails() {
        Heard heard = new Heard();
        new VungleInitializationAdapter().initialize(context, heard, configuration());
        assertEquals(List.of("ADAPTER_PARAM_FAILURE: VungleInitializationAdapter Initialization Failed, appKey is empty."),
                heard.events);
    }

    @Test
    public void emptyPlacementFailsLoadAndShow() throws Exception {
        Heard heard = new Heard();
        IMediationRewardedAd ad = new RewardedAdapter().createAd(context, configuration("appId", "v", "placementId", ""));
        ad.load(heard);
        // Waits for the failed load before showing, so show sees the failed state.
        heard.await(1);
        ad.show(context, heard);
        // A failed load leaves nothing to show, so show answers AD_NOT_LOADED.
        assertEquals(List.of("ADAPTER_PARAM_FAILURE", "AD_NOT_LOADED"), heard.events);
        // Leaving placementId out entirely fails the same way as an empty one.
        assertEquals(List.of("ADAPTER_PARAM_FAILURE"), loadInterstitial(context, "appId", "v").await(1));
    }

    @Test
    public void secondLoadOnAPlacementCancelsTheFirst() throws Exception {
        Heard first = loadInterstitial(context, "appId", "v", "placementId", "p1");
        Heard second = loadInterstitial(context, "appId", "v", "placementId", "p1");
        // A second load on p1 before the first ends makes the first fail with TOO_MANY_REQUESTS,
        // while the second succeeds.
        assertEquals(List.of("TOO_MANY_REQUESTS"), first.await(1));
        assertEquals(List.of("loaded"), second.await(1));
    }

    @Test
    public void adWithAdmLoadsAndShowsThroughTheAdmPath() throws Exception {
        Heard heard = new Heard(), plain = new Heard();
        IMediationInterstitialAd bid = new InterstitialAdapter().createAd(context,
                configuration("appId", "v", "placementId", "p3", "adm", "bid-1"));
        bid.load(heard);
        heard.await(1);
        // Only the bid was loaded, not the placement itself.
        new InterstitialAdapter().createAd(context, configuration("appId", "v", "placementId", "p3")).show(context, plain);
        bid.show(context, heard);
        assertEquals(List.of("AD_NOT_LOADED"), plain.events);
        // Show on the bid gives the full sequence shown, impression, closed.
        assertEquals(List.of("loaded", "shown", "impression", "closed"), heard.events);
    }

    @Test
    public void vungleErrorCodesMapToLoadAndShowErrors() {
        // Load errors map by code: 1 to NO_FILL, 8 to TOO_MANY_REQUESTS, 11 to
        // ADAPTER_AD_NETWORK_ERROR.
        assertEquals(AdapterLoadError.NO_FILL, parseLoadError(new VungleException(1, "")));
        assertEquals(AdapterLoadError.TOO_MANY_REQUESTS, parseLoadError(new VungleException(8, "")));
        assertEquals(AdapterLoadError.ADAPTER_AD_NETWORK_ERROR, parseLoadError(new VungleException(11, "")));
        // On show, these five codes all give AD_NOT_LOADED, while 8 gives AD_NETWORK_ERROR.
        for (int code : new int[]{1, 11, 19, 23, 24}) {
            assertEquals(ShowError.AD_NOT_LOADED, parseShowError(new VungleException(code, "")));
        }
        assertEquals(ShowError.AD_NETWORK_ERROR, parseShowError(new VungleException(8, "")));
        // The message puts the code and the text in parentheses, here code 8 with "busy".
        assertEquals("Vungle error with code (8) and message (busy)", getErrorMessage(new VungleException(8, "busy")));
    }
}
