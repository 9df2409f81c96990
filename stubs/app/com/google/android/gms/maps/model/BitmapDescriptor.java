// Stands in for play-services-maps' com.google.android.gms.maps.model.BitmapDescriptor (a marker image for the map renderer).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
