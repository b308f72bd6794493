// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// a marker's position (the icon is not kept).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() { return position; }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
