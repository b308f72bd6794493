// Stand-in for com.amap.api.services.geocoder.GeocodeResult (AMap search SDK; an outside service, not on the class path).
package com.amap.api.services.geocoder;

/** The result of a forward look-up; the app makes none, so it is never created. */
public class GeocodeResult {
    private GeocodeResult() {}
}
