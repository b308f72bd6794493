// Stand-in for com.google.android.gms.maps.Projection (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mapstub.MapMath;

/** Web-Mercator at the camera's zoom, with the camera target at the centre of the view. */
public class Projection {
    private final CameraPosition c;
    private final int w, h;

    Projection(CameraPosition c, int w, int h) {
        this.c = c;
        this.w = w;
        this.h = h;
    }

    public Point toScreenLocation(LatLng l) {
        int[] p = MapMath.toScreen(l.latitude, l.longitude, c.target.latitude, c.target.longitude, c.zoom, w, h);
        return new Point(p[0], p[1]);
    }

    public LatLng fromScreenLocation(Point p) {
        double[] l = MapMath.fromScreen(p.x, p.y, c.target.latitude, c.target.longitude, c.zoom, w, h);
        return new LatLng(l[0], l[1]);
    }
}
