// Stand-in for com.amap.api.maps.model.LatLng (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90] and longitude wrapped to [-180, 180), as the SDK does. */
    public LatLng(double latitude, double longitude) { this(latitude, longitude, true); }

    /** With check false the values are kept as given. */
    public LatLng(double latitude, double longitude, boolean check) {
        this.latitude = check ? Math.max(-90, Math.min(90, latitude)) : latitude;
        this.longitude = !check || longitude >= -180 && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() { return Double.hashCode(latitude) * 31 + Double.hashCode(longitude); }

    @Override
    public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
