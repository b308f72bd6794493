// Stand-in for com.google.android.gms.maps.model.PolygonOptions (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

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
