/*
 * Connects to Play Billing when constructed and keeps the answers in Pref: the premium product's
 * price under "price" and ownership as "paid" under "premium". Once connected it queries the
 * product's details and the purchases the user owns. Owned purchases, and purchases made through
 * purchase(), both pass through onPurchasesUpdated, which sets the flag and acknowledges them. The
 * state is static, so isPremium, purchase and destroy act on the client and activity of the most
 * recently constructed handler.
 */
package com.telnevex.fbstorydownloader;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/** Google Play Billing: the premium product's price, its purchase, and whether the user owns it. */
public class BillingHandeler implements PurchasesUpdatedListener {
    /**
     * The product id that is queried and matched against purchases, and also the preference key
     * under which "paid" marks ownership.
     */
    static final String PREMIUM = "premium";
    static BillingClient billingClient;
    static Activity activity;
    /**
     * Stays null until the product query answers, and purchase() checks for that.
     */
    static SkuDetails skuDetails;

    public BillingHandeler(Activity activity) {
        BillingHandeler.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Without a connection neither query runs, so the stored price and premium flag
                // keep the values they had before.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(PREMIUM))
                        .setType(BillingClient.SkuType.INAPP).build(), (result, list) -> {
                    if (list != null && !list.isEmpty()) {
                        skuDetails = list.get(0);
                        Pref.write("price", skuDetails.getPrice());
                    }
                });
                // The flag is cleared before the owned purchases are replayed, so a purchase the
                // store no longer reports, such as a refunded one, drops premium. A failed query
                // leaves the flag untouched.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Pref.write(PREMIUM, "");
                        onPurchasesUpdated(result, purchases);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // A pending purchase is not PURCHASED, so it grants nothing until it completes and
            // arrives here again.
            if (purchase.getSkus().contains(PREMIUM) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Pref.write(PREMIUM, "paid");
                // Play Billing refunds purchases that are left unacknowledged, so each newly owned
                // purchase is acknowledged here.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
            }
        }
    }

    /** Answers from what the store reported and was stored. */
    public static boolean isPremium() {
        return "paid".equals(Pref.read(PREMIUM));
    }

    public static void purchase() {
        // Until the store has connected and the product query has returned, there is nothing to
        // launch, so the user gets a toast instead.
        if (billingClient == null || skuDetails == null) {
            Toast.makeText(activity, "The store is not available.", Toast.LENGTH_SHORT).show();
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public static void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
