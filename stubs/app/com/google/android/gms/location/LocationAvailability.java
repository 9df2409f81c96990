// Stands in for play-services-location's com.google.android.gms.location.LocationAvailability (whether the device can give fixes).
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
