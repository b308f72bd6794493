// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A polygon the map keeps with its points; remove() takes it off the map. */
public final class Polygon {
    private final Collection<Object> map;
    private List<LatLng> points;

    public Polygon(PolygonOptions options, Collection<Object> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public void remove() { map.remove(this); }
}
