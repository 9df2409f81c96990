// Stands in for the in-app billing service helper (Play billing): answers unpaid - setup succeeds, inventory has the asked SKUs and no purchase, a purchase flow fails - unless a test's own call sets a purchase.
package com.android.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** The SKU whose next purchase flow succeeds; set only by a test's own call. */
    private static String testPurchaseSku;
    /** Purchases made and not yet consumed, by SKU, as the billing service keeps them. */
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow for this SKU succeeds (null: none does, and nothing is owned). */
    public static synchronized void setTestPurchase(String sku) {
        testPurchaseSku = sku;
        if (sku == null) owned.clear();
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Gives details of the asked SKUs (price: the number in the SKU, in JPY) and the owned purchases. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku, priceMicros(sku), "JPY"));
            }
        }
        synchronized (BillingHelper.class) {
            for (Purchase purchase : owned.values()) {
                inventory.addPurchase(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Fails with BILLING_UNAVAILABLE, unless a test set a purchase for this SKU. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String developerPayload) {
        final BillingResult result;
        Purchase purchase = null;
        synchronized (BillingHelper.class) {
            if (sku.equals(testPurchaseSku)) {
                testPurchaseSku = null;
                purchase = new Purchase(sku, developerPayload, UUID.randomUUID().toString());
                owned.put(sku, purchase);
                result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                result = new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable");
            }
        }
        final Purchase finished = purchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, finished);
            }
        });
    }

    /** No purchase screen is started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        final boolean consumed;
        synchronized (BillingHelper.class) {
            consumed = owned.remove(purchase.getSku()) != null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, consumed
                        ? new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new BillingResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    private static long priceMicros(String sku) {
        String digits = sku.replaceAll("\\D", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits) * 1000000L;
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }
}
