// Stands in for play-services-location's com.google.android.gms.location.LocationCallback (device location updates).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
