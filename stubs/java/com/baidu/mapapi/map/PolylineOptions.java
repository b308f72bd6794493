// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// a line's points and colour (the width is not kept).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color;

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public List<LatLng> getPoints() { return points; }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public int getColor() { return color; }
}
