// Stand-in for com.amap.api.maps.AMap (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapstub.MapMath;

/**
 * No tiles are drawn: the map keeps its camera and the overlays it was given, tells the camera
 * listeners (on the main thread, after the call) about each move, reports "loaded" once its view is
 * laid out, and turns a tap on the view into a marker click (within 40 px of a marker) or a map click.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Listeners given with set* (one, replaced) and with add* (kept). */
    static final class Listeners<T> {
        T set;
        final List<T> added = new ArrayList<>();

        List<T> all() {
            List<T> l = new ArrayList<>(added);
            if (set != null) l.add(set);
            return l;
        }
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Markers, lines, polygons and circles on the map, in the order they were added. */
    final List<Object> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private float downX, downY;
    private final UiSettings uiSettings = new UiSettings();
    private final Listeners<OnCameraChangeListener> cameraListeners = new Listeners<>();
    private final Listeners<OnMapLoadedListener> loadedListeners = new Listeners<>();
    private final Listeners<OnMapTouchListener> touchListeners = new Listeners<>();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    AMap(View view) {
        this.view = view;
        view.post(() -> {
            for (OnMapLoadedListener l : loadedListeners.all()) l.onMapLoaded();
        });
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.step.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
        CameraPosition now = camera;
        main.post(() -> {
            for (OnCameraChangeListener l : cameraListeners.all()) {
                l.onCameraChange(now);
                l.onCameraChangeFinish(now);
            }
        });
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    /** Metres per pixel at the camera's latitude and zoom. */
    public float getScalePerPixel() {
        return (float) MapMath.metresPerPixel(camera.target.latitude, camera.zoom);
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

    public void setMapTextZIndex(int zIndex) {}

    public void setTouchPoiEnable(boolean enable) {}

    /** No location source here: the my-location layer shows nothing and never reports a change. */
    public void setMyLocationEnabled(boolean enabled) {}

    public void setMyLocationStyle(MyLocationStyle style) {}

    public void setMyLocationRotateAngle(float angle) {}

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) {}

    /** Drags are not simulated. */
    public void setOnMarkerDragListener(OnMarkerDragListener l) {}

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListeners.set = l; }

    public void addOnCameraChangeListener(OnCameraChangeListener l) { cameraListeners.added.add(l); }

    /** Called once the view is laid out; a listener given after that is not called. */
    public void setOnMapLoadedListener(OnMapLoadedListener l) { loadedListeners.set = l; }

    public void addOnMapLoadedListener(OnMapLoadedListener l) { loadedListeners.added.add(l); }

    public void setOnMapTouchListener(OnMapTouchListener l) { touchListeners.set = l; }

    public void addOnMapTouchListener(OnMapTouchListener l) { touchListeners.added.add(l); }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    /** From the MapView: every touch goes to the touch listeners; a tap is a click on the top marker near it, else a map click. */
    boolean onTouch(MotionEvent e) {
        for (OnMapTouchListener l : touchListeners.all()) l.onTouch(e);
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
