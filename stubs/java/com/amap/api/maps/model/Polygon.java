// Stand-in for com.amap.api.maps.model.Polygon (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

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
