// Stand-in for com.amap.api.maps.CameraUpdate (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A camera change: from the current position and the view size in pixels to the new position. */
public final class CameraUpdate {
    interface Step {
        CameraPosition apply(CameraPosition now, int width, int height);
    }

    final Step step;

    CameraUpdate(Step step) { this.step = step; }
}
