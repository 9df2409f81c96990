// Stands in for play-services-maps' com.google.android.gms.maps.OnMapReadyCallback (map renderer).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
