// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line the map keeps with its points; remove() takes it off the map. */
public final class Polyline {
    private final Collection<Object> map;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, Collection<Object> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void remove() { map.remove(this); }
}
