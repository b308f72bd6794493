// Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A view holding the stand-in GoogleMap; like the real one it has a child view, the (empty) map surface, to which
 * callers add views over the map. The lifecycle calls have nothing to start or free.
 */
public class MapView extends FrameLayout {
    final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        addView(new FrameLayout(context));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new FrameLayout(context));
    }

    /** Answers on the main thread, after this call returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return map.onTouch(event); }

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {}
}
