// Stand-in for com.amap.api.maps.UiSettings (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

/** The stand-in map draws no controls and handles no gestures but taps, so these change nothing. */
public class UiSettings {
    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) {}

    public void setScaleControlsEnabled(boolean enabled) {}

    public void setMyLocationButtonEnabled(boolean enabled) {}

    public void setCompassEnabled(boolean enabled) {}

    public void setRotateGesturesEnabled(boolean enabled) {}

    public void setScrollGesturesEnabled(boolean enabled) {}

    public void setZoomGesturesEnabled(boolean enabled) {}
}
