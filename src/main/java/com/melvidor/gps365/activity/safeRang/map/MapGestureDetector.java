/*
 * Turns raw touches on a view into single-tap and long-press callbacks. Installed as the view's
 * OnTouchListener, it passes every event to a GestureDetector that reports back to this class,
 * which relays each gesture to the optional listener.
 */
package com.melvidor.gps365.activity.safeRang.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MapGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    private OnMapGestureListener mapGestureListener;

    public MapGestureDetector(Context context, OnMapGestureListener mapGestureListener) {
        gestureDetector = new GestureDetector(context, this);
        this.mapGestureListener = mapGestureListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result decides whether the view treats the event as consumed.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (mapGestureListener != null) {
            mapGestureListener.onSingleTap(event);
        }
        // Returns true even when no listener is set, so a confirmed tap always counts as handled.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (mapGestureListener != null) {
            mapGestureListener.onLongPress(event);
        }
    }

    public interface OnMapGestureListener {
        public void onSingleTap(MotionEvent event);

        public void onLongPress(MotionEvent event);
    }
}
