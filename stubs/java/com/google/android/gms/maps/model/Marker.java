// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker the map keeps: what its options said, changed by the setters; remove() takes it off the map. */
public final class Marker {
    private static int count;
    private final String id = "m" + count++;
    private final Collection<Object> map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean draggable;
    private float zIndex;

    public Marker(MarkerOptions o, Collection<Object> map) {
        this.map = map;
        position = o.position;
        title = o.title;
        icon = o.icon;
        draggable = o.draggable;
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public String getTitle() { return title; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void hideInfoWindow() {}

    public void remove() { map.remove(this); }
}
