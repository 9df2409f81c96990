// Stands in for the Adjust SDK's com.adjust.sdk.AdjustConfig (ad attribution settings): sends nothing.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
