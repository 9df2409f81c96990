// Stands in for the Adjust SDK's com.adjust.sdk.AdjustEvent (an attribution event): sends nothing.
package com.adjust.sdk;

public class AdjustEvent {
    public AdjustEvent(String eventToken) {
    }

    public void setRevenue(double revenue, String currency) {
    }
}
