// Stands in for the in-app billing helper's Purchase (a purchase record from Play billing; this stand-in signs nothing).
package com.android.billing.iab.util;

import java.util.UUID;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    Purchase(String sku, String developerPayload, String token) {
        this.orderId = "GPA." + UUID.randomUUID();
        this.sku = sku;
        this.developerPayload = developerPayload != null ? developerPayload : "";
        this.token = token;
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

    public String getToken() {
        return token;
    }
}
