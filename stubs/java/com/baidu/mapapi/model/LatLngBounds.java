// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// the box around the included points.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private LatLng sw, ne;

        public Builder include(LatLng p) {
            sw = sw == null ? p : new LatLng(Math.min(sw.latitude, p.latitude), Math.min(sw.longitude, p.longitude));
            ne = ne == null ? p : new LatLng(Math.max(ne.latitude, p.latitude), Math.max(ne.longitude, p.longitude));
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(sw, ne);
        }
    }
}
