/*
 * Hosts the safe-range editor on an AMap MapView. Touches become one of three shapes, picked by
 * the base class's mode checks: polygon vertices tapped in as draggable markers, a circle that
 * stays centred on the camera target, or a freehand polyline drawn with the finger. onCreate
 * builds the view, then setUpMap creates the shared circle and marker before initMapListener
 * installs the one listener that fits the mode. The fields mPolygon, mPolyline, markers, mCircle
 * and mMarker are the shared state: onClickRedraw clears the polygon or freehand parts,
 * getSafeRangePoints reads them back as SafeRangePointInfo lists, and lifecycle callbacks are
 * passed on to the MapView.
 */
package com.melvidor.gps365.activity.safeRang.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.model.SafeRangePointInfo;

import java.util.ArrayList;
import java.util.List;

public class SafeRangeAMapActivity extends BaseSafeRangeMapActivity {

    /**
     * Polygon-mode vertices in tap order. Their positions build both the outline and the saved
     * points, and dragging a marker changes the vertex in place.
     */
    List<Marker> markers = new ArrayList<>();

    private Polygon mPolygon;
    private Circle mCircle;
    private Marker mMarker;
    private AMap mMap;

    /**
     * In polygon mode this is the two-point line shown only while exactly two markers exist. In
     * freehand mode it is the whole stroke, and addLinePoly replaces the object on every appended
     * point, so never hold an old reference after adding.
     */
    private Polyline mPolyline;
    MapView mMapView;

    // 长按检测相关变量
    private float mDownX;
    private float mDownY;
    /**
     * Set by the delayed long-press callback so that later MOVE events no longer cancel detection.
     * It is reset on UP/CANCEL.
     */
    private boolean mIsLongPressTriggered;
    /**
     * Runs on the main looper, so the long-press callback touches map overlays on the UI thread.
     * Pending callbacks are cleared on a new DOWN, on a large move, on UP/CANCEL and in onDestroy.
     */
    private final Handler mLongPressHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private static final int LONG_PRESS_TIMEOUT = 2000;

    /**
     * True between drag start and drag end. While true, touch events are not fed to the gesture
     * detector, so dragging a marker cannot also add a vertex by tap.
     */
    private boolean isDragMarker;

    // 绘制采样距离（像素），避免过于密集的点
    private static final float DRAW_SAMPLING_DISTANCE = 15f;
    /**
     * A value of -1 means there is no sampling origin, and the next MOVE then adds its point
     * without the distance check. Touch coordinates inside the view are normally non-negative, so
     * -1 marks that no origin is set.
     */
    private float mLastDrawX = -1f;
    private float mLastDrawY = -1f;

    @Override
    protected void onClickSave() {

    }

    @Override
    protected void onClickBack() {

    }

    @Override
    protected void onClickStart() {
        
    }

    /**
     * Polygon mode removes the outline, every marker and the two-point line. Freehand mode resets
     * the sampling origin and drops the stroke, so the next addLinePoly starts a new polyline.
     */
    @Override
    protected void onClickRedraw() {
        // 多边形模式：清除所有标记点和多边形
        if (isPolygonRange()) {
            if (mPolygon != null) {
                mPolygon.remove();
            }
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
            if (mPolyline != null) {
                mPolyline.remove();
                mPolyline = null;
            }
        } 
        // 手绘区域模式：清除手绘线和绘制状态
        else if (isHandShapeRange()) {
            mLastDrawX = -1f;
            mLastDrawY = -1f;
            if (mPolyline != null) {
                logSafeRange("onClickRedraw: removed old polyline, old points=" + CollectionUtils.size(mPolyline.getPoints()));
                mPolyline.remove();
                mPolyline = null;
            } else {
                logSafeRange("onClickRedraw: mPolyline was null");
            }
        }
    }

    @Override
    protected void onOperateMap(boolean isAllow) {
        logSafeRange("onOperateMap isAllow=" + isAllow);
        // Returns without change when the map has not been obtained yet.
        if (mMap == null) {
            return;
        }
        UiSettings uiSettings = mMap.getUiSettings();
        // Scroll, scale controls, zoom and rotate are switched together, so the map either fully
        // responds to gestures or is frozen for drawing.
        if (isAllow) {
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
        } else {
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
        }
    }

    /**
     * Polygon mode returns the marker positions in tap order. Circle mode returns the single
     * marker position, which the camera listener keeps on the map centre. Freehand mode returns
     * the stroke points, including the repeated first point once completeSafeRange has closed the
     * loop.
     */
    @Override
    protected List<SafeRangePointInfo> getSafeRangePoints() {
        if (isPolygonRange()) {
            return getSafeRangPointsFromMarkers(markers);
        } else if(isCircleRange()){
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(mMarker.getPosition());
            return convertSafeRangeInfos(latLngs);
        } else {
            return convertSafeRangeInfos(mPolyline.getPoints());
        }
    }

    @Override
    protected void onRangeChange(int newRadius) {
        // The radius goes straight to the circle overlay; AMap circle radii are in metres.
        setCircleRange(newRadius);
    }
    
    /**
     * 保存地图状态
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mMapView.onSaveInstanceState(bundle);
    }
    
    /**
     * 在activity执行onResume时执行mMapView.onResume ()，管理地图的生命周期
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 在activity执行onPause时执行mMapView.onPause ()，管理地图的生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
     */
    @Override
    protected void onDestroy(){
        // Drops any pending long-press callback before teardown, so drawing cannot start on a
        // destroyed map.
        mLongPressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected boolean isGoogleMap() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView is built in code and handed to the base layout. It must receive onCreate
        // with the saved state before getMap is called.
        mMapView = new MapView(mContext);
        setMapview(mMapView);
        mMapView.onCreate(savedInstanceState);
        // Makes sure setup and listeners are installed only once.
        if (mMap == null) {
            mMap = mMapView.getMap();
            // The order matters: setUpMap creates mCircle and mMarker, which the listeners and the
            // range display use.
            setUpMap();
            initMapListener();
            showSafeRangeInfo();
        }
    }

    private void initMapListener() {
        // The listener is chosen once, from the mode at creation; only one branch is installed.
        if (isPolygonRange()) {

            // The detector separates taps from other touches. A single tap projects the screen
            // pixel to a LatLng and adds it as a vertex, while long presses are ignored here.
            MapGestureDetector detector = new MapGestureDetector(this, new MapGestureDetector.OnMapGestureListener() {
                @Override
                public void onSingleTap(MotionEvent event) {
                    LatLng latLng = mMap.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY()));
                    SafeRangePointInfo safeRangePointInfo = convertSafeRangeInfo(latLng.latitude, latLng.longitude);
                    addPolygon(safeRangePointInfo);
                }

                @Override
                public void onLongPress(MotionEvent event) {

                }
            });

            // Touch events reach the detector only when no marker drag is in progress.
            mMap.setOnMapTouchListener(event -> {
                if (!isDragMarker) {
                    detector.onTouch(mMapView, event);
                }
            });

            mMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    isDragMarker = true;
                    LogUtils.i(tag, "onMarkerDragStart");
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                    // Called on every drag event, so the outline follows the marker live instead
                    // of jumping at drag end.
                    updatePolygon();
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    isDragMarker = false;
                    LogUtils.i(tag, "onMarkerDragEnd");
                }
            });
        } else if (isHandShapeRange()) {
            // 手绘区域：使用触摸事件监听器
            mMap.setOnMapTouchListener(event -> {
                // The touch pixel is projected to a LatLng for every event. The DOWN value is
                // captured by the long-press callback, and MOVE uses its own.
                int x = (int) event.getX();
                int y = (int) event.getY();
                Point point = new Point(x, y);
                LatLng latLng = mMap.getProjection().fromScreenLocation(point);

                // getAction is compared directly, so pointer-index bits from multi-touch events do
                // not match any of these branches.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // 记录按下位置
                    boolean canDraw = canDrawHandShapeRange();
                    int currentPointCount = (mPolyline != null) ? CollectionUtils.size(mPolyline.getPoints()) : 0;
                    logSafeRange("onTouch DOWN: x=" + x + ", y=" + y + ", canDraw=" + canDraw + ", currentPts=" + currentPointCount);
                    mDownX = x;
                    mDownY = y;
                    mIsLongPressTriggered = false;
                    if (canDraw) {
                        mLastDrawX = x;
                        mLastDrawY = y;
                        // 状态 B：已绘制中，记录下笔位置作为采样起点，用户在该图形上滑动时继续绘制
                    }
                    // 状态 A：未绘制时仅做长按检测，由状态 A 的长按回调负责绘制
                    if (!canDraw) {
                        // 启动长按检测（空白区域）
                        mLongPressHandler.removeCallbacksAndMessages(null);
                        // The lambda captures x, y and latLng from the DOWN event. The first point
                        // is therefore where the finger went down, even if it has since moved by
                        // up to 20 px.
                        mLongPressHandler.postDelayed(() -> {
                            mIsLongPressTriggered = true;
                            logSafeRange("onTouch: Long press 2s triggered, entering hand drawing mode");
                            // 总是震动作为反馈（如果可用）
                            try {
                                // Vibration lasts 50 ms. A missing service or a failure is
                                // swallowed so that drawing still starts.
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                if (vibrator != null) {
                                    vibrator.vibrate(50);
                                }
                            } catch (Exception e) {
                                // 如果震动失败，不影响功能
                            }
                            // 进入手绘模式并添加起始点
                            startDrawingByHand();
                            // The sampling origin is set to the press point, so the next MOVE
                            // measures its distance from where the stroke began.
                            mLastDrawX = x;
                            mLastDrawY = y;
                            addLinePoly(convertSafeRangeInfo(latLng.latitude, latLng.longitude));
                        }, LONG_PRESS_TIMEOUT);
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // 在空白区域移动时，如果移动距离超过阈值，取消长按检测
                    if (!canDrawHandShapeRange() && !mIsLongPressTriggered) {
                        // The slop is checked per axis, not by distance. For example, a DOWN at
                        // (100,100) followed by a MOVE to (115,121) gives deltaY = 21, which
                        // cancels; a MOVE to (119,119) does not.
                        float deltaX = Math.abs(x - mDownX);
                        float deltaY = Math.abs(y - mDownY);
                        if (deltaX > 20 || deltaY > 20) {
                            // 移动距离较大，取消长按检测
                            mLongPressHandler.removeCallbacksAndMessages(null);
                        }
                    }

                    // 状态 B：已有手绘区域，在区域内继续画，按距离采样添加
                    if (canDrawHandShapeRange()) {
                        // 没有上一采样点时直接添加
                        if (mLastDrawX < 0 || mLastDrawY < 0
                                || (float) Math.hypot(x - mLastDrawX, y - mLastDrawY) >= DRAW_SAMPLING_DISTANCE) {
                            // Points are sampled at 15 px or more from the last one. For example,
                            // from (100,100) a finger at (109,112) gives hypot = 15 and is added,
                            // while (108,110) gives about 12.8 and is skipped.
                            mLastDrawX = x;
                            mLastDrawY = y;
                            addLinePoly(convertSafeRangeInfo(latLng.latitude, latLng.longitude));
                            int count = (mPolyline != null) ? CollectionUtils.size(mPolyline.getPoints()) : 0;
                            // Logs only on every tenth point to keep the log small.
                            if (count % 10 == 0) {
                                logSafeRange("onTouch MOVE: added point count=" + count + ", lat=" + latLng.latitude + ", lon=" + latLng.longitude);
                            }
                            // 已回到起点附近则自动闭合，无需松手
                            List<SafeRangePointInfo> pts = convertSafeRangeInfos(mPolyline.getPoints());
                            // The one-argument check runs while the finger is still moving.
                            // Returning leaves the listener, so nothing more is done for that
                            // event once the loop has closed.
                            if (isCanCloseLoop(pts)) {
                                completeSafeRange();
                                return;
                            }
                        }
                    }
                    // 状态 A 未长按过：不在此处绘制，由状态 A 的长按回调绘制，避免重复且由回调驱动
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // 取消长按检测
                    mLongPressHandler.removeCallbacksAndMessages(null);
                    // Clears the origin so a stale point from this stroke is never used for the
                    // next one.
                    mLastDrawX = -1f;
                    mLastDrawY = -1f;

                    int pointCount = (mPolyline != null) ? CollectionUtils.size(mPolyline.getPoints()) : 0;
                    logSafeRange("onTouch UP/CANCEL: pointCount=" + pointCount + ", canDraw=" + canDrawHandShapeRange() + ", longPress=" + mIsLongPressTriggered);
                    // 处理自动闭合逻辑：仅当满足 isCanCloseLoop(pts, isComplete) 时换笔提交完成，否则继续画（multi-stroke）
                    if (canDrawHandShapeRange()) {
                        List<SafeRangePointInfo> pts = convertSafeRangeInfos(mPolyline.getPoints());
                        // On lift the check is called with true. If it fails, the polyline is kept
                        // and the next stroke appends to it, joining from the last point.
                        boolean canClose = isCanCloseLoop(pts, true);
                        if (canClose) {
                            completeSafeRange();
                        } else {
                            logSafeRange("onTouch UP: not enough points to close loop, waiting for next stroke");
                            // 未达闭合条件：保留当前线段，下一笔从当前点直接连，完成多笔闭合绘制
                        }
                    }

                    // Reset so the next gesture starts with fresh long-press state.
                    mIsLongPressTriggered = false;
                }
            });
        } else if (isCircleRange()) {
            // Circle mode keeps the marker and the circle centre on the camera target, so panning
            // the map moves the range. getSafeRangePoints later reads that marker position.
            mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Guards against the mode having changed after the listener was installed.
                    if (!isCircleRange()) {
                        return;
                    }
                    LatLng target = cameraPosition.target;
                    mMarker.setPosition(target);
                    mCircle.setCenter(target);
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {

                }
            });
        }
    }

    /**
     * 完成手绘安全区域（自动闭合或手动闭合）
     */
    private void completeSafeRange() {
        // Nothing to close without at least one point.
        if (mPolyline == null || CollectionUtils.isEmpty(mPolyline.getPoints())) {
            logSafeRange("completeSafeRange failed: mPolyline is null or empty");
            return;
        }
        // The first point is read before addLinePoly replaces mPolyline. Appending it makes the
        // last point equal the first, so [A,B,C] becomes [A,B,C,A].
        List<LatLng> points = mPolyline.getPoints();
        LatLng firstPoint = points.get(0);

        // 闭合多边形：添加第一个点到最后
        addLinePoly(convertSafeRangeInfo(firstPoint.latitude, firstPoint.longitude));
        logSafeRange("completeSafeRange success: closed to firstPoint lat=" + firstPoint.latitude + ", lon=" + firstPoint.longitude);

        // Called only after the closing point has been added, so the finished shape is already
        // closed.
        completeHandShapeRange();
    }

    private void setUpMap() {

        // The accuracy circle around the location dot is made invisible, and the my-location layer
        // itself is left disabled.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.myLocationType(4); // 设置定位蓝点的Style
        myLocationStyle.strokeWidth(1);
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);

        Bitmap markerBitmap = getMarkerBitmap();
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

        // The circle is created only in circle mode, so mCircle stays null otherwise;
        // setCircleRange checks for that. Its starting radius is half of getData().getRange(), so
        // 1000 gives 500.
        if (isCircleRange()) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(getDevicePosition())
                    .radius(getData().getRange() / 2)
                    .fillColor(ColorUtils.getColor(R.color.range_circle_fill_color))
                    .strokeColor(ColorUtils.getColor(R.color.range_circle_stroke_color))
                    .strokeWidth(5);
            mCircle = mMap.addCircle(circleOptions);
        }

        // A single non-draggable marker with the custom bitmap. Its position is set later by the
        // camera listener, moveMap and moveBounds.
        mMarker = mMap.addMarker(markerOptions);
        mMarker.setDraggable(false);

    }

    private LatLng getDevicePosition() {
        // Index 0 is read as latitude and index 1 as longitude.
        double[] myPosition = getMyPosition();
        return new LatLng(myPosition[0], myPosition[1]);
    }

    @Override
    protected void addPolygon(SafeRangePointInfo safeRangePointInfo) {
        // Each tap adds a marker and rebuilds the outline from all markers. After one tap there is
        // one marker; at two taps the two-point line is added; at three taps the line is removed
        // and a triangle is drawn.
        addMarker(safeRangePointInfo);

        if (mPolygon != null) {
            mPolygon.remove();
        }

        // Exactly two markers also get a separate polyline, so the first edge is shown as a line;
        // any other count removes that line.
        if (CollectionUtils.size(markers) == 2) {
            PolylineOptions polylineOption = new PolylineOptions().addAll(getLatLngFromMarkers(markers)).width(10).color(ColorUtils.getColor(R.color.colorPrimary));
            mPolyline = mMap.addPolyline(polylineOption);
        } else if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }

        PolygonOptions options = new PolygonOptions()
                .addAll(getLatLngFromMarkers(markers))
                .strokeColor(ColorUtils.getColor(R.color.colorPrimary))
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(10);

        // The polygon is recreated rather than updated, because the old one was removed above.
        mPolygon = mMap.addPolygon(options);
    }

    @Override
    protected void setCircleCenter(SafeRangePointInfo safeRangePointInfo) {
        mCircle.setCenter(new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon()));
    }

    @Override
    protected void moveMap(SafeRangePointInfo safeRangePointInfo) {
        if (mMap != null) {
            LatLng latLng = new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon());
            // The camera animates to zoom 16 while the marker jumps to the point at once.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(16f).build()));
            mMarker.setPosition(latLng);
        }
    }

    /**
     * Appends one point by reusing the current line's options with the extra point added, removing
     * the old overlay and adding a new one. Each append rebuilds the whole line, so the work grows
     * with the number of points.
     */
    @Override
    protected void addLinePoly(SafeRangePointInfo safeRangePointInfo) {
        LatLng latLng = safeRangeInfo2AMapLatLong(safeRangePointInfo);
        PolylineOptions polylineOption;

        if (mPolyline == null) {
            polylineOption = new PolylineOptions().add(latLng).width(10).color(ColorUtils.getColor(R.color.colorPrimary));
        } else {
            polylineOption = mPolyline.getOptions();
            polylineOption.add(latLng);
        }

        if (mPolyline != null) {
            mPolyline.remove();
        }
        mPolyline = mMap.addPolyline(polylineOption);
    }

    @Override
    protected void moveBounds() {
        // Polygon mode fits the outline; any other mode fits the stroke. The camera uses 50 px of
        // padding, and the marker then returns to the device position.
        List<LatLng> polygonPoints = isPolygonRange() ? mPolygon.getPoints() : mPolyline.getPoints();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng polygonPoint : polygonPoints) {
            builder.include(polygonPoint);
        }

        LatLngBounds latLngBounds = builder.build();
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
        mMarker.setPosition(getDevicePosition());
    }

    /**
     * Vertex markers use the default icon and can be dragged. They are appended to markers, so
     * list order is vertex order.
     */
    @Override
    protected void addMarker(SafeRangePointInfo safeRangePointInfo) {
        MarkerOptions markerOptions = new MarkerOptions().position(safeRangeInfo2AMapLatLong(safeRangePointInfo));
        markerOptions.draggable(true);
        Marker marker = mMap.addMarker(markerOptions);
        markers.add(marker);
    }

    private LatLng safeRangeInfo2AMapLatLong(SafeRangePointInfo safeRangePointInfo) {
        return new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon());
    }

    /**
     * Returns a new list of current marker positions in the same order.
     */
    private List<LatLng> getLatLngFromMarkers(List<Marker> markers) {
        List<LatLng> latLngs = new ArrayList<>();

        for (Marker marker : markers) {
            latLngs.add(marker.getPosition());
        }

        return latLngs;
    }

    /**
     * Same as getLatLngFromMarkers but builds SafeRangePointInfo values for saving.
     */
    private List<SafeRangePointInfo> getSafeRangPointsFromMarkers(List<Marker> markers) {
        List<SafeRangePointInfo> points = new ArrayList<>();

        for (Marker marker : markers) {
            LatLng latLng = marker.getPosition();
            points.add(new SafeRangePointInfo(latLng.latitude, latLng.longitude));
        }

        return points;
    }

    /**
     * Element-for-element conversion that keeps order, including any repeated closing point.
     */
    private List<SafeRangePointInfo> convertSafeRangeInfos(List<LatLng> latLngs) {
        List<SafeRangePointInfo> pointInfos = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            pointInfos.add(new SafeRangePointInfo(latLng.latitude, latLng.longitude));
        }
        return pointInfos;
    }

    /**
     * Updates the existing polygon with setPoints instead of rebuilding it, which suits the
     * frequent drag events.
     */
    private void updatePolygon() {
        List<LatLng> latLngs = new ArrayList<>();
        for (Marker marker : markers) {
            latLngs.add(marker.getPosition());
        }
        mPolygon.setPoints(latLngs);
    }

    @Override
    protected void setCircleRange(int radius) {
        // Ignored outside circle mode, where no circle exists.
        if (mCircle != null) {
            mCircle.setRadius(radius);
        }
    }

    @Override
    protected void handlePolygonRange(List<SafeRangePointInfo> points) {
        // The outline is built from markers after super.handlePolygonRange returns, so it covers
        // whatever markers exist at that point. Afterwards moveBounds fits the camera to the new
        // outline.
        super.handlePolygonRange(points);
        PolygonOptions options = new PolygonOptions()
                .addAll(getLatLngFromMarkers(markers))
                .strokeColor(ColorUtils.getColor(R.color.colorPrimary))
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(10);

        mPolygon = mMap.addPolygon(options);
        moveBounds();
    }
}
