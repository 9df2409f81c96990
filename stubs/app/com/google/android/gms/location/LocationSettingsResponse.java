// Stands in for play-services-location's com.google.android.gms.location.LocationSettingsResponse (location settings are satisfied).
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
