// Example: does the ad-mediation SDK's part for the AdColony and Vungle adapters, over the stand-in SDKs.
package example;

import android.app.Application;
import android.content.Context;

import com.appodeal.ads.ExtraData;
import com.appodeal.ads.JsonExtraDataBuilder;
import com.appodeal.ads.modules.common.internal.ext.JsonObjectBuilder;
import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersProvider;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.vungle.warren.Vungle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdAdaptersExample {
    public static void main(String[] args) throws Exception {
        // The adapters use no more of a Context than its application.
        Context context = new Application() {
            // Android's Application, whose getApplicationContext asks a base context that is not
            // attached here and so fails; this one answers with itself instead.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        Vungle.placements.add("vungle-interstitial");
        Vungle.placements.add("vungle-rewarded");

        run(context, "com.unity3d.mediation.adcolonyadapter.AdColonyAdaptersProvider",
                Map.of("appId", "adcolony-app", "configuredZoneIds", "zone-interstitial,zone-rewarded"),
                "zoneId", "zone-interstitial", "zone-rewarded");
        run(context, "com.unity3d.mediation.vungleadapter.VungleAdaptersProvider",
                Map.of("appId", "vungle-app"), "placementId", "vungle-interstitial", "vungle-rewarded");

        ExtraData.extraData.put("user", new JSONObject().put("id", 7));
        ExtraData.extraData.put("tags", new JSONArray().put("news").put("sport"));
        ExtraData.extraData.put("level", 3);
        JsonObjectBuilder builder = new JsonObjectBuilder();
        JsonExtraDataBuilder.instance.invoke(builder);
        System.out.println("extra data JSON: " + builder.build());
    }

    /** Loads one adapter through its provider, as the mediation SDK does, and drives each of its parts. */
    private static void run(Context context, String providerClass, Map<String, String> appParameters,
                            String adKey, String interstitialId, String rewardedId) throws Exception {
        MediationAdaptersProvider provider =
                (MediationAdaptersProvider) Class.forName(providerClass).getDeclaredConstructor().newInstance();
        System.out.println(provider.getAdNetwork() + ": SDK " + provider.getAdNetworkSdkVersion()
                + ", adapter " + provider.getAdapterVersion());
        IMediationInitializationAdapter initialization = provider.getInitializationAdapter();

        Heard heard = new Heard("initialize without app id");
        initialization.initialize(context, heard, configuration(Map.of()));
        heard.await();
        heard = new Heard("initialize");
        initialization.initialize(context, heard, configuration(appParameters));
        heard.await();
        heard = new Heard("header-bidding token");
        initialization.getHeaderBiddingToken(context, heard);
        heard.await();

        IMediationInterstitialAd interstitial = provider.getInterstitialAdAdapter()
                .createAd(context, configuration(with(appParameters, adKey, interstitialId)));
        heard = new Heard("interstitial " + interstitial.getAdSourceInstance() + " load");
        interstitial.load(heard);
        heard.await();
        heard = new Heard("interstitial show");
        interstitial.show(context, heard);
        heard.await();

        IMediationRewardedAd rewarded = provider.getRewardAdAdapter()
                .createAd(context, configuration(with(appParameters, adKey, rewardedId)));
        heard = new Heard("rewarded " + rewarded.getAdSourceInstance() + " load");
        rewarded.load(heard);
        heard.await();
        heard = new Heard("rewarded show");
        rewarded.show(context, heard);
        heard.await();
    }

    private static Map<String, String> with(Map<String, String> parameters, String key, String value) {
        Map<String, String> all = new HashMap<>(parameters);
        all.put(key, value);
        return all;
    }

    private static MediationAdapterConfiguration configuration(Map<String, String> parameters) {
        return new MediationAdapterConfiguration(parameters,
                Map.of(DataPrivacyLaw.GDPR, ConsentStatus.GIVEN, DataPrivacyLaw.CCPA, ConsentStatus.DENIED));
    }

    /** Prints what an adapter tells the mediation SDK in one step, and waits for the step's end. */
    private static class Heard implements IMediationInitializationListener, IHeaderBiddingTokenFetchListener,
            IMediationInterstitialLoadListener, IMediationInterstitialShowListener,
            IMediationRewardedLoadListener, IMediationRewardedShowListener {
        private final String step;
        private final CountDownLatch end = new CountDownLatch(1);

        Heard(String step) {
            this.step = step;
        }

        private void print(String what, boolean last) {
            System.out.println("  " + step + ": " + what);
            if (last) {
                end.countDown();
            }
        }

        void await() throws InterruptedException {
            if (!end.await(5, TimeUnit.SECONDS)) {
                print("no answer", false);
            }
        }

        @Override public void onInitialized() { print("initialized", true); }
        @Override public void onFailed(AdapterInitializationError error, String msg) { print("failed " + error + ": " + msg, true); }
        @Override public void onHeaderBiddingTokenReceived(String token) { print("token " + token, true); }
        @Override public void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String msg) { print("failed " + error + ": " + msg, true); }
        @Override public void onLoaded() { print("loaded", true); }
        @Override public void onFailed(AdapterLoadError error, String msg) { print("failed " + error + ": " + msg, true); }
        @Override public void onShown() { print("shown", false); }
        @Override public void onImpression() { print("impression", false); }
        @Override public void onClicked() { print("clicked", false); }
        @Override public void onUserRewarded(IMediationReward reward) { print("rewarded, amount '" + reward.getAmount() + "', type '" + reward.getType() + "'", false); }
        @Override public void onClosed() { print("closed", true); }
        @Override public void onFailed(ShowError error, String msg) { print("failed " + error + ": " + msg, true); }
    }
}
