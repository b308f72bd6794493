// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Keeps the bitmap or the drawable id it was made from (nothing is drawn). */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }
}
