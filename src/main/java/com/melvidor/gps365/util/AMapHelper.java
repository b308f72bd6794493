/*
 * Looks up the street address for a latitude/longitude pair with the AMap search SDK and passes
 * the outcome to an OkHttp-style StringCallback. The query is sent asynchronously, so the address
 * arrives later through the listener's onRegeocodeSearched. That listener routes success to
 * onResponse and every failure to onError. The method itself returns null on every path.
 */
package com.melvidor.gps365.util;

import android.util.Log;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

public class AMapHelper {
    private static final String TAG = "AMapHelper";


    /**
     * Callers must read the address from stringCallback, not from the return value. With a null
     * callback the lookup still runs, but its result shows only in the log, and only on success.
     */
    public static String geocodeAddress(double latitude, double longitude, StringCallback stringCallback) {
        Log.i(TAG, "geocodeAddress lat: " + latitude + " lon: " + longitude);
        try {

            // A new search object is built on each call, on the application context from
            // Utils.getApp(), so no Activity is needed.
            GeocodeSearch geocodeSearch = new GeocodeSearch(Utils.getApp());

            // The search radius is 200 metres around the point. "autonavi" tells the SDK that the
            // coordinates are already in AMap's own system rather than raw GPS.
            RegeocodeQuery query = new RegeocodeQuery(
                    new LatLonPoint(latitude, longitude),
                    200.0f, 
                    "autonavi"
            );

            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // Any result code other than success goes unchanged to onError, together with
                    // a generic exception.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            String fullAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            Log.i(TAG, "address: " + fullAddress);
                            if (stringCallback != null) {
                                stringCallback.onResponse(fullAddress, rCode);
                            }
                        } else {
                            if (stringCallback != null) {
                                stringCallback.onError(null, new AMapException("address is null"), rCode);
                            }
                        }
                    } else {
                        if (stringCallback != null) {
                            stringCallback.onError(null, new AMapException("false"), rCode);
                        }
                    }
                }

                // This class never requests forward geocoding, so this callback stays empty.
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });

            geocodeSearch.getFromLocationAsyn(query);


            return null;

        } catch (Exception e) {
            // Exceptions thrown while building or sending the query go to onError with code -1.
            Log.e(TAG, "geocodeAddress error: " + e.getMessage());
            if (stringCallback != null) {
                stringCallback.onError(null, e, -1);
            }
            return null;
        }
    }

    public static void setAMapLang(Object object) {
    }
}
