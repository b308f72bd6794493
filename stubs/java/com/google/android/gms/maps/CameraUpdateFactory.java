// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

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

    /** @throws IllegalStateException (on moveCamera) while the map view has no size, as the SDK does */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return new CameraUpdate((c, w, h) -> {
            if (w == 0 || h == 0) throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            return fit(c, b, w, h, padding);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int width, int height, int padding) {
        return new CameraUpdate((c, w, h) -> fit(c, b, width, height, padding));
    }

    /** Centre of the box, at the largest zoom that shows all of it (zoom kept while the view has no size). */
    static CameraPosition fit(CameraPosition c, LatLngBounds b, int w, int h, int pad) {
        double s = b.southwest.latitude, n = b.northeast.latitude, west = b.southwest.longitude, e = b.northeast.longitude;
        LatLng centre = new LatLng(MapMath.lat((MapMath.y(s, 0) + MapMath.y(n, 0)) / 2, 0), (west + e) / 2);
        float zoom = w > 0 && h > 0 ? MapMath.fitZoom(s, west, n, e, w, h, pad, GoogleMap.MIN_ZOOM, GoogleMap.MAX_ZOOM) : c.zoom;
        return new CameraPosition(centre, zoom, c.tilt, c.bearing);
    }
}
