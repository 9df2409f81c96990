// Stands in for the in-app billing helper's Purchase (a purchase record from Play billing; this stand-in signs nothing).
package com.android.billing.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;

    Purchase(String packageName, String sku, String developerPayload, String token) {
        this.orderId = "GPA." + UUID.randomUUID();
        this.sku = sku;
        this.developerPayload = developerPayload != null ? developerPayload : "";
        this.token = token;
        try {
            originalJson = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", this.developerPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** Empty: no billing service signs this record. */
    public String getSignature() {
        return "";
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:inapp):" + originalJson;
    }
}
