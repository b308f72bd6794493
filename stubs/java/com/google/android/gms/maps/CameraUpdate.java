// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change: from the current position and the view size in pixels to the new position. */
public final class CameraUpdate {
    interface Step {
        CameraPosition apply(CameraPosition now, int width, int height);
    }

    final Step step;

    CameraUpdate(Step step) { this.step = step; }
}
