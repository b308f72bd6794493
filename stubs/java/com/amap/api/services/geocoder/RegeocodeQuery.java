// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery (AMap search SDK; an outside service, not on the class path).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** A reverse look-up of a point; radius in metres, latLonType the point's coordinate system. */
public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
