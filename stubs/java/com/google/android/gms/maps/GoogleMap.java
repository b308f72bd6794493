// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK; needs Google Play services, absent here).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No tiles are drawn: the map keeps its camera and the overlays it was given, tells the camera
 * listeners (on the main thread, after the call) about each move, reports "loaded" once its view is
 * laid out, and turns a tap on the view into a click on the top marker near it (40 px) or a map click.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Markers, lines, polygons and circles on the map, in the order they were added. */
    final List<Object> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;
    private float downX, downY;
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
        view.post(() -> {
            loaded = true;
            setOnMapLoadedCallback(loadedCallback);
        });
    }

    public CameraPosition getCameraPosition() { return camera; }

    public float getMinZoomLevel() { return MIN_ZOOM; }

    public float getMaxZoomLevel() { return MAX_ZOOM; }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.step.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
        CameraPosition now = camera;
        main.post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(now);
        });
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(options, overlays)); }

    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(options, overlays)); }

    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(options, overlays)); }

    public Circle addCircle(CircleOptions options) { return add(new Circle(options, overlays)); }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        return overlay;
    }

    public void clear() { overlays.clear(); }

    public void setMapType(int type) { mapType = type; }

    public UiSettings getUiSettings() { return uiSettings; }

    /** No location source here: the my-location layer shows nothing. */
    public void setMyLocationEnabled(boolean enabled) {}

    /** Drags are not simulated. */
    public void setOnMarkerDragListener(OnMarkerDragListener l) {}

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }

    public void setOnCameraMoveListener(OnCameraMoveListener l) { cameraMoveListener = l; }

    /** Called once, when the view is laid out, or at once (posted) if it already is. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            loadedCallback = null;
            main.post(callback::onMapLoaded);
        }
    }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    /** From the MapView: a tap is a click on the top marker near it, else a map click. */
    boolean onTouch(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(e.getX() - downX, e.getY() - downY) < 20) {
            Point p = new Point((int) e.getX(), (int) e.getY());
            Projection proj = getProjection();
            Marker hit = null;
            for (Object o : overlays) {
                if (o instanceof Marker) {
                    Marker m = (Marker) o;
                    Point q = proj.toScreenLocation(m.getPosition());
                    if (Math.hypot(q.x - p.x, q.y - p.y) < 40 && (hit == null || m.getZIndex() >= hit.getZIndex())) hit = m;
                }
            }
            if (hit != null) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
            } else if (mapClickListener != null) {
                mapClickListener.onMapClick(proj.fromScreenLocation(p));
            }
        }
        return true;
    }
}
