// Stand-in for com.amap.api.maps.model.MyLocationStyle (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

/** Keeps the style; the stand-in map has no location source, so the blue dot is never drawn. */
public final class MyLocationStyle {
    BitmapDescriptor icon;
    int type, strokeColor, radiusFillColor;
    float strokeWidth;
    long interval;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MyLocationStyle myLocationType(int type) { this.type = type; return this; }

    public MyLocationStyle interval(long interval) { this.interval = interval; return this; }

    public MyLocationStyle strokeColor(int color) { this.strokeColor = color; return this; }

    public MyLocationStyle radiusFillColor(int color) { this.radiusFillColor = color; return this; }

    public MyLocationStyle strokeWidth(float width) { this.strokeWidth = width; return this; }
}
