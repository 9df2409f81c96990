// Stands in for play-services-maps' com.google.android.gms.maps.model.Marker (a marker kept by the map renderer).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final String title;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
    }
}
