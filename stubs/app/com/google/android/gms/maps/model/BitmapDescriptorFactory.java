// Stands in for play-services-maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (marker images for the map renderer).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
