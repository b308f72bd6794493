// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(null, resId); }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(bitmap, 0); }
}
