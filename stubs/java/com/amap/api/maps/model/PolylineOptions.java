// Stand-in for com.amap.api.maps.model.PolylineOptions (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10, zIndex;
    int color;
    List<BitmapDescriptor> textures;
    List<Integer> textureIndex;

    public PolylineOptions add(LatLng... points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions color(int color) { this.color = color; return this; }

    public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public PolylineOptions setCustomTextureList(List<BitmapDescriptor> textures) { this.textures = textures; return this; }

    public PolylineOptions setCustomTextureIndex(List<Integer> index) { this.textureIndex = index; return this; }
}
