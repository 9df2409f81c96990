// Stands in for play-services-location's com.google.android.gms.location.LocationServices (device location, through android.location.LocationManager).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
