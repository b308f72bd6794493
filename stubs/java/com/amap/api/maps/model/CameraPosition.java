// Stand-in for com.amap.api.maps.model.CameraPosition (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() { return "target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing; }

    public static final class Builder {
        private LatLng target;
        private float zoom, tilt, bearing;

        public Builder target(LatLng target) { this.target = target; return this; }

        public Builder zoom(float zoom) { this.zoom = zoom; return this; }

        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}
