// Stand-in for com.amap.api.maps.model.BitmapDescriptor (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Keeps the bitmap or the drawable id it was made from; a drawable is decoded when first asked for. */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(ActivityThread.currentApplication().getResources(), resId);
        }
        return bitmap;
    }

    public int getHeight() { return getBitmap() == null ? 0 : bitmap.getHeight(); }
}
