// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps;

/** The stand-in map draws no controls and handles no gestures but taps, so these change nothing. */
public final class UiSettings {
    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) {}

    public void setMyLocationButtonEnabled(boolean enabled) {}

    public void setRotateGesturesEnabled(boolean enabled) {}

    public void setScrollGesturesEnabled(boolean enabled) {}

    public void setZoomGesturesEnabled(boolean enabled) {}
}
