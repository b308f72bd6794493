// Stand-in for com.amap.api.maps.MapView (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** An empty view holding the stand-in AMap; the lifecycle calls have nothing to start or free. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AMap getMap() { return map; }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return map.onTouch(event); }

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {}
}
