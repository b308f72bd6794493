// Stand-in for com.amap.api.maps.model.PolygonOptions (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    float strokeWidth = 10;
    int strokeColor, fillColor;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolygonOptions strokeWidth(float width) { this.strokeWidth = width; return this; }

    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }

    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }
}
