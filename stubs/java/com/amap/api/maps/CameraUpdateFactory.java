// Stand-in for com.amap.api.maps.CameraUpdateFactory (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import mapstub.MapMath;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition p) { return new CameraUpdate((c, w, h) -> p); }

    public static CameraUpdate newLatLng(LatLng l) { return newLatLngZoom(l, Float.NaN); }

    /** A null target keeps the current one, a NaN zoom too. */
    public static CameraUpdate newLatLngZoom(LatLng l, float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(l == null ? c.target : l, Float.isNaN(zoom) ? c.zoom : zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) { return newLatLngZoom(null, zoom); }

    public static CameraUpdate zoomIn() { return zoomBy(1); }

    public static CameraUpdate zoomOut() { return zoomBy(-1); }

    static CameraUpdate zoomBy(float by) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, c.zoom + by, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return new CameraUpdate((c, w, h) -> fit(c, b, w, h, padding));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int width, int height, int padding) {
        return new CameraUpdate((c, w, h) -> fit(c, b, width, height, padding));
    }

    /** Centre of the box, at the largest zoom that shows all of it (zoom kept while the view has no size). */
    static CameraPosition fit(CameraPosition c, LatLngBounds b, int w, int h, int pad) {
        double s = b.southwest.latitude, n = b.northeast.latitude, west = b.southwest.longitude, e = b.northeast.longitude;
        LatLng centre = new LatLng(MapMath.lat((MapMath.y(s, 0) + MapMath.y(n, 0)) / 2, 0), (west + e) / 2);
        float zoom = w > 0 && h > 0 ? MapMath.fitZoom(s, west, n, e, w, h, pad, AMap.MIN_ZOOM, AMap.MAX_ZOOM) : c.zoom;
        return new CameraPosition(centre, zoom, c.tilt, c.bearing);
    }
}
