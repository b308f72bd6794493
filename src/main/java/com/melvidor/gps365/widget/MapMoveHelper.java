/*
 * Animates a marker along the points of a polyline on an AMap map, using a background thread.
 * startMove stores the map, polyline and marker in shared fields and starts a MoveTask. For each
 * segment, the task turns the marker toward the next point and steps it in small latitude
 * increments along the straight line joining the two points, sleeping between steps. The camera
 * recentres whenever the marker leaves the screen, and it returns to its starting target and zoom
 * when the walk ends. The isMoving flag rejects a second start while a walk runs and stops both
 * loops when cleared.
 */
package com.melvidor.gps365.widget;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ViewUtils;

public class MapMoveHelper {

    /**
     * Created lazily by getInstance with a double null check around a class lock, so a single
     * shared helper holds the move state.
     */
    private static MapMoveHelper instance;

    public static MapMoveHelper getInstance() {
        if (instance == null) {
            synchronized (MapMoveHelper.class) {
                if (instance == null) {
                    instance = new MapMoveHelper();
                }
            }
        }
        return instance;
    }

    private AMap mAap;
    private Polyline mVirtureRoad;
    private Marker mMoveMarker;
    /**
     * Volatile because the worker thread reads it on every step; it is cleared only at the end of
     * MoveTask.run.
     */
    private volatile boolean isMoving;
    private boolean isPlayingTrack;
    /**
     * Pause in milliseconds between two marker steps.
     */
    private static final int TIME_INTERVAL = 60;
    /**
     * Multiplied by the map's scale per pixel to size each step, so steps grow when zoomed out.
     */
    private final static double DISTANCE = 0.0001;

    public synchronized void startMove(AMap map, Polyline virtureRoad, Marker marker) {
        if (isMoving) {
            return;
        }
        mAap = map;
        mVirtureRoad = virtureRoad;
        mMoveMarker = marker;
        isMoving = true;
        // The int cast truncates the zoom, so a camera at zoom 15.7 is put back at 15 when the
        // walk ends.
        new Thread(new MoveTask((int) map.getCameraPosition().zoom)).start();
    }

    private class MoveTask implements Runnable {

        private int zoom;

        MoveTask(int zoom) {
            this.zoom = zoom;
        }

        LatLng latLng = null;

        @Override
        public void run() {
            isMoving = true;
            int size = mVirtureRoad.getPoints().size();
            float scalePerPixel = mAap.getScalePerPixel();
            // Captured before any camera moves so the view can be restored after the walk.
            final LatLng target = mAap.getCameraPosition().target;
            for (int i = 0; i < size && isMoving; i++) {
                LatLng a = mVirtureRoad.getPoints().get(i);
                // The last point pairs with itself. getSlope then returns the sentinel, and the
                // inner loop runs exactly once: x starts at a.latitude, which is not above
                // b.latitude, matching isDown false; after x grows by one step it fails the check.
                LatLng b = i < size - 1 ? mVirtureRoad.getPoints().get(i + 1) : a;
                mMoveMarker.setPosition(a);
                // The last point has no following point, so its heading from the previous segment
                // is kept.
                if (i != size - 1) {
                    mMoveMarker.setRotateAngle((float) getAngle(a, b));
                }
                double slope = getSlope(a, b);
                // Records which way latitude must move so the loop knows when it has passed b.
                boolean isDown = a.latitude > b.latitude;
                double intercept = getInterception(slope, a);
                double xMoveDistance = getXMoveDistance(slope, scalePerPixel);
                // The loop subtracts xMoveDistance, so the step is negated to make latitude rise
                // on northward segments.
                if (!isDown) {
                    xMoveDistance *= -1;
                }
                double x;
                // Keeps stepping while x is still on a's side of b.latitude; the step overshooting
                // b ends the segment, and the next segment starts exactly at its own point.
                for (x = a.latitude; (x > b.latitude) == isDown && isMoving; x -= xMoveDistance) {
                    if (slope != Double.MAX_VALUE) {
                        // Solves lat = slope * lng + intercept for the longitude at latitude x.
                        latLng = new LatLng(x, (x - intercept) / slope, false);
                    } else {
                        latLng = new LatLng(x, a.longitude, false);
                    }
                    mMoveMarker.setPosition(latLng);
                    final Point point = mAap.getProjection().toScreenLocation(latLng);
                    // The projection is in screen pixels, so any point outside 0..screen width or
                    // height means the marker has left the view.
                    if (point.x < 0 || point.y < 0 || point.x > ScreenUtils.getScreenWidth() || point.y > ScreenUtils.getScreenHeight()) {
                        // Camera changes are posted to the UI thread. The runnable reads the
                        // latLng field when it runs, so it centres on the marker's latest step
                        // rather than the one that triggered it.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(MoveTask.this.latLng).zoom(mAap.getCameraPosition().zoom).build()));
                            }
                        });
                    }
                    try {
                        Thread.sleep(TIME_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtils.i("MoveTask " + "出错了 e = " + e);
                    }
                }
            }
            // Restores the camera target captured at the start and the zoom truncated in
            // startMove.
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).zoom(zoom).build()));
                }
            });
            isPlayingTrack = false;
            // Cleared last, so startMove accepts a new walk only after the restore has been
            // posted.
            isMoving = false;
        }
    }

    /**
     * Returns the marker rotation in degrees. For the slope sentinel, 0 means north and 180 south.
     * Otherwise atan gives -90..90, and 180 is added when the direction opposes the slope's sign;
     * for example, slope 1 heading north-east gives 45 - 90 = -45.
     */
    private double getAngle(LatLng start, LatLng end) {
        double slope = getSlope(start, end);
        if (slope == Double.MAX_VALUE) {
            if (end.latitude > start.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((end.latitude - start.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }


    /**
     * Slope is latitude change per longitude change. Double.MAX_VALUE is a sentinel returned for
     * equal longitudes, for equal latitudes and for identical points.
     */
    private double getSlope(LatLng a, LatLng b) {
        if (b.longitude == a.longitude) {
            return Double.MAX_VALUE;
        } else {
            if (b.latitude == a.latitude) {
                return Double.MAX_VALUE;
            }
            return (b.latitude - a.latitude) / (double) (b.longitude - a.longitude);
        }
    }


    /**
     * Latitude where the line crosses longitude zero; meaningless for the sentinel slope, but
     * MoveTask then ignores it.
     */
    private double getInterception(double slope, LatLng a) {
        double interception = a.latitude - slope * a.longitude;
        return interception;
    }


    /**
     * Scales the step by |slope| / sqrt(1 + slope²) so the move along the line stays scale *
     * DISTANCE long; slope 1 gives about 0.707 of it. The sentinel uses the full step.
     */
    private double getXMoveDistance(double slope, float scale) {
        if (slope == Double.MAX_VALUE) {
            return scale * DISTANCE;
        }
        return Math.abs((scale * DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }


}
