// Stand-in for com.amap.api.maps.model.Polyline (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line the map keeps with its points and options; remove() takes it off the map. */
public final class Polyline {
    private final Collection<Object> map;
    private final PolylineOptions options;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, Collection<Object> map) {
        this.options = options;
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public PolylineOptions getOptions() { return options; }

    public void remove() { map.remove(this); }
}
