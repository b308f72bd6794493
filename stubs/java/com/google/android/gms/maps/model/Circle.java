// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A circle the map keeps with its centre and radius (metres); remove() takes it off the map. */
public final class Circle {
    private final Collection<Object> map;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, Collection<Object> map) {
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() { return center; }

    public void setCenter(LatLng center) { this.center = center; }

    public void setRadius(double radius) { this.radius = radius; }

    public void remove() { map.remove(this); }
}
