// Stand-in for com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK; an outside service, not on the class path).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reverse look-ups answer, on the main thread, with the nearest place of the table stubs/places.csv
 * (UTF-8, read from the working directory; lines "address,lat,lng", the address may hold commas). Without
 * the table the answer is no result and an error code.
 */
public class GeocodeSearch {
    /** Result code of a failed look-up here (any code but 1000 means failure). */
    static final int CODE_NO_TABLE = 1900;
    static final String TABLE = "stubs/places.csv";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {}

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        String address = nearest(query.point);
        OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            if (address == null) l.onRegeocodeSearched(null, CODE_NO_TABLE);
            else l.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    /** The address of the table row nearest to p, or null if there is no table. */
    static String nearest(LatLonPoint p) {
        String best = null;
        double bestD = Double.MAX_VALUE;
        try (BufferedReader r = Files.newBufferedReader(Paths.get(TABLE))) {
            for (String line; (line = r.readLine()) != null; ) {
                int b = line.lastIndexOf(','), a = b < 0 ? -1 : line.lastIndexOf(',', b - 1);
                if (a < 0) continue;
                double lat, lng;
                try {
                    lat = Double.parseDouble(line.substring(a + 1, b).trim());
                    lng = Double.parseDouble(line.substring(b + 1).trim());
                } catch (NumberFormatException header) {
                    continue;
                }
                double dLng = (lng - p.getLongitude()) * Math.cos(Math.toRadians(lat)), dLat = lat - p.getLatitude();
                double d = dLat * dLat + dLng * dLng;
                if (d < bestD) {
                    bestD = d;
                    best = line.substring(0, a).trim();
                }
            }
        } catch (IOException noTable) {
            return null;
        }
        return best;
    }
}
