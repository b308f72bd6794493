// Stand-in for com.amap.api.maps.model.CircleOptions (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10;
    int strokeColor, fillColor;

    public CircleOptions center(LatLng center) { this.center = center; return this; }

    public CircleOptions radius(double radius) { this.radius = radius; return this; }

    public CircleOptions strokeWidth(float width) { this.strokeWidth = width; return this; }

    public CircleOptions strokeColor(int color) { this.strokeColor = color; return this; }

    public CircleOptions fillColor(int color) { this.fillColor = color; return this; }
}
