// Stand-in for com.amap.api.maps.model.Marker (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;

/** A marker the map keeps: what its options said, changed by the setters; remove() takes it off the map. */
public final class Marker {
    private final Collection<Object> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;
    private float zIndex, rotateAngle;

    public Marker(MarkerOptions o, Collection<Object> map) {
        this.map = map;
        position = o.position;
        icon = o.icon;
        draggable = o.draggable;
        zIndex = o.zIndex;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public ArrayList<BitmapDescriptor> getIcons() {
        ArrayList<BitmapDescriptor> l = new ArrayList<>();
        if (icon != null) l.add(icon);
        return l;
    }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void setRotateAngle(float rotateAngle) { this.rotateAngle = rotateAngle; }

    public void remove() { map.remove(this); }
}
