/*
 * Implements the safe-range editing screen on Google Maps for three range kinds: a circle, a
 * polygon, or a hand-drawn loop, chosen through the base class's isCircleRange, isPolygonRange and
 * isHandShapeRange checks. The map loads asynchronously; when onMapReady runs, setUpMap places the
 * circle or the device marker, initMapListener installs the input handling for the current kind,
 * and showSafeRangeInfo is then called. Polygon vertices are kept as draggable markers in the
 * markers list, and the outline is rebuilt or reshaped from them. Hand drawing grows a single
 * polyline from touch events and closes it back to its first point once the base class reports the
 * loop can close. getSafeRangePoints reads whichever shape is active back out as
 * SafeRangePointInfo lists, and the activity forwards its lifecycle calls to the map view.
 */
package com.melvidor.gps365.activity.safeRang.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvidor.gps365.R;
import com.melvidor.gps365.model.SafeRangePointInfo;

import java.util.ArrayList;
import java.util.List;

public class SafeRangeGMapActivity extends BaseSafeRangeMapActivity implements OnMapReadyCallback {


    /**
     * Null until onMapReady runs; onOperateMap and moveMap check for this, while most other
     * methods assume the map is already set.
     */
    private GoogleMap mMap;
    /**
     * Hosts the map; onOperateMap toggles its touch interception, and in circle mode its first
     * child receives the centre pin overlay.
     */
    GoogleMapSafeRange mMapView;
    /**
     * Device marker, added only when the range is not a circle; setMarkerPos does nothing while
     * this is null.
     */
    private Marker mMarker;


    /**
     * Created only in circle mode by setUpMap; it stays null for the other kinds.
     */
    private Circle mCircle;

    /**
     * Current hand-drawn stroke; addLinePoly replaces the polyline object each time it adds a
     * point, so this field always holds the newest one.
     */
    private Polyline mPolyline;

    /**
     * Outline drawn through the positions of the markers list.
     */
    private Polygon mPolygon;

    /**
     * Polygon vertices in the order they were added; this order sets both the edge order and the
     * order of the saved points.
     */
    List<Marker> markers = new ArrayList<>();

    /**
     * Fixed pin at the centre of the view in circle mode; on each camera move, its screen centre
     * becomes the circle centre.
     */
    private OverlayView overlayView;

    // 长按相关变量
    private float mDownX, mDownY;
    /**
     * Set once the long-press timer fires, so that ACTION_MOVE stops cancelling the timer; cleared
     * again on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mIsLongPressTriggered;
    /**
     * Runs the 2-second long-press timer on the main thread; onDestroy clears it so a pending
     * press cannot start drawing after the activity is gone.
     */
    private final Handler mLongPressHandler = new Handler(Looper.getMainLooper());

    // 上次绘制点，用于距离防抖
    private float mLastDrawX = -1, mLastDrawY = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new GoogleMapSafeRange(mContext);
        setMapview(mMapView);
        // The map view must receive onCreate before getMapAsync; the later lifecycle callbacks are
        // forwarded the same way below.
        mMapView.onCreate(savedInstanceState);
        if (mMap == null) {
            mMapView.getMapAsync(this);
        }
    }

    @Override
    protected void onClickRedraw() {
        // For a polygon, removes the outline and every vertex marker, then empties the list so the
        // next map click starts a new polygon.
        if (isPolygonRange()) {
            if (mPolygon != null)
                mPolygon.remove();

            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        } else if (isHandShapeRange()) {
            // Resetting to -1 makes the next ACTION_MOVE add a point without the distance check;
            // nulling mPolyline makes addLinePoly start a fresh point list.
            mLastDrawX = -1;
            mLastDrawY = -1;
            if (mPolyline != null) {
                logSafeRange("GMap onClickRedraw: removed old polyline, old points=" + CollectionUtils.size(mPolyline.getPoints()));
                mPolyline.remove();
                mPolyline = null;
            } else {
                logSafeRange("GMap onClickRedraw: mPolyline was null");
            }
        }
    }

    @Override
    protected void onClickBack() {
        // Back discards only a hand-drawn stroke; polygon markers and the circle stay on the map.
        if (isHandShapeRange()){
            if (mPolyline!=null){
                mPolyline.remove();
                mPolyline = null;
            }
        }
    }

    @Override
    protected void onOperateMap(boolean isAllow) {
        logSafeRange("GMap onOperateMap isAllow=" + isAllow);

        if (mMap == null) return;
        UiSettings mapSetting = mMap.getUiSettings();
        // When allowed, interception is turned off before the gestures are re-enabled; when
        // blocked, the gestures are disabled first and the view is then told to intercept touches.
        if (isAllow) {
            mMapView.setInterceptTouchEvent(false);
            mapSetting.setScrollGesturesEnabled(true);
            mapSetting.setZoomGesturesEnabled(true);
            mapSetting.setRotateGesturesEnabled(true);
        } else {
            mapSetting.setScrollGesturesEnabled(false);
            mapSetting.setZoomGesturesEnabled(false);
            mapSetting.setRotateGesturesEnabled(false);
            mMapView.setInterceptTouchEvent(true);
        }
    }


    //设置圆圈的位置
    private void setCircleCenter(LatLng latLng) {
        if (mCircle != null) {
            mCircle.setCenter(latLng);
        }
    }

    @Override
    protected List<SafeRangePointInfo> getSafeRangePoints() {
        // Polygon points come from the current marker positions, so drags are included; a circle
        // yields a one-element list holding its centre; a hand range yields the polyline points,
        // which requires mCircle or mPolyline to exist for those kinds.
        if (isPolygonRange()) {
            return getSafeRangPointsFromMarkers(markers);
        } else if (isCircleRange()) {
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(mCircle.getCenter());
            return convertSafeRangeInfos(latLngs);
        } else {
            return convertSafeRangeInfos(mPolyline.getPoints());
        }
    }

    @Override
    protected void onRangeChange(int range) {
        // The value is passed straight to setCircleRange as the radius in metres, whereas setUpMap
        // starts with half of getData().getRange().
        setCircleRange(range);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending long-press callbacks are removed before the base class and the map view are
        // destroyed.
        mLongPressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mMapView.onDestroy();
    }


    private void initMapListener() {
        // Installed once, from onMapReady, and only for the range kind active at that time.
        if (isPolygonRange()) {
            mMap.setOnMapClickListener(latLng -> {
                // The kind is checked again at click time before a vertex is added and the outline
                // is rebuilt.
                if (isPolygonRange()) {
                    addPolygon(convertSafeRangeInfo(latLng.latitude, latLng.longitude));
                }
            });
            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    LogUtils.i(tag, "onMarkerDragStart");
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                    // Reshapes the outline on every drag event, so it follows the marker live.
                    updatePolygon();
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    LogUtils.i(tag, "onMarkerDragEnd");
                }
            });
        }else if (isHandShapeRange()){
            // Every event is converted to a map coordinate before its action is examined, and the
            // listener returns true, so it consumes all touches on the view.
            mMapView.setOnTouchListener((v, event) -> {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Point point = new Point(x, y);
                LatLng touchLatLng = mMap.getProjection().fromScreenLocation(point);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // If drawing is already enabled, the down position becomes the last drawn
                    // point, and the stroke then grows only after moving 15 px from it; otherwise
                    // a long-press timer starts.
                    boolean canDraw = canDrawHandShapeRange();
                    int pts = (mPolyline != null) ? CollectionUtils.size(mPolyline.getPoints()) : 0;
                    logSafeRange("GMap onTouch DOWN: x=" + x + ", y=" + y + ", canDraw=" + canDraw + ", currentPts=" + pts);
                    // 长按计时
                    mDownX = x;
                    mDownY = y;
                    mIsLongPressTriggered = false;
                    if(canDraw){
                        mLastDrawX = mDownX;
                        mLastDrawY = mDownY;
                    }

                    if (!canDraw) {
                        mLongPressHandler.removeCallbacksAndMessages(null);
                        // After 2000 ms without cancellation, it vibrates for 50 ms, enables hand
                        // drawing and adds the ACTION_DOWN location as the first point; x, y and
                        // touchLatLng are the values captured from that down event.
                        mLongPressHandler.postDelayed(() -> {
                            mIsLongPressTriggered = true;
                            logSafeRange("GMap onTouch: Long press 2s triggered, entering hand drawing mode");
                            try {
                                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (vib != null) vib.vibrate(50);
                            } catch (Exception ignored) {}
                            startDrawingByHand();
                            mLastDrawX = x; mLastDrawY = y; // 初始化防抖
                            addLinePoly(convertSafeRangeInfo(touchLatLng.latitude, touchLatLng.longitude));
                        }, 2000); // 2秒长按触发
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // While waiting for the long press, moving more than 20 px on either axis
                    // cancels it; for example, down at (100,100) then a move to (115,125) gives
                    // dy=25 and cancels.
                    if (!canDrawHandShapeRange() && !mIsLongPressTriggered) {
                        float deltaX = Math.abs(x - mDownX);
                        float deltaY = Math.abs(y - mDownY);
                        if (deltaX > 20 || deltaY > 20) {
                            mLongPressHandler.removeCallbacksAndMessages(null);
                        }
                    }

                    // A point is added only when no last point is set or the finger is at least 15
                    // px from it; from (100,100), a move to (109,112) gives exactly 15 and is
                    // added, while (108,111) gives about 13.6 and is skipped.
                    if (canDrawHandShapeRange()) {
                        // 距离防抖
                        if (mLastDrawX < 0 || mLastDrawY < 0 || Math.hypot(x - mLastDrawX, y - mLastDrawY) >= 15) {
                            mLastDrawX = x; mLastDrawY = y;
                            addLinePoly(convertSafeRangeInfo(touchLatLng.latitude, touchLatLng.longitude));

                            // Logs only when the point count is a multiple of 10, for example at
                            // 10, 20 and 30 points.
                            int currentPts = (mPolyline != null) ? CollectionUtils.size(mPolyline.getPoints()) : 0;
                            if (currentPts % 10 == 0) { // 每10个点打印一次防止刷屏
                                logSafeRange("GMap onTouch MOVE: added point count=" + currentPts + ", lat=" + touchLatLng.latitude + ", lon=" + touchLatLng.longitude);
                            }

                            // After each added point, the base class checks whether the stroke can
                            // close; if it can, the loop is finished immediately during the move.
                            if (isCanCloseLoop(convertSafeRangeInfos(mPolyline.getPoints()))){
                                completeSafeRange();
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Cancels the timer and clears the last drawn point, so the next stroke starts
                    // without being debounced against the previous one.
                    mLongPressHandler.removeCallbacksAndMessages(null);
                    mLastDrawX = -1;
                    mLastDrawY = -1;

                    int currentPts = (mPolyline != null) ? CollectionUtils.size(mPolyline.getPoints()) : 0;
                    logSafeRange("GMap onTouch UP/CANCEL: pointCount=" + currentPts + ", canDraw=" + canDrawHandShapeRange() + ", longPress=" + mIsLongPressTriggered);

                    if (canDrawHandShapeRange()) {
                        // On release, the close check is called with the extra true argument; if
                        // it still fails, the polyline is kept and the next stroke appends to it.
                        if (isCanCloseLoop(convertSafeRangeInfos(mPolyline.getPoints()), true)){ //松手时强制闭合尝试
                            completeSafeRange();
                        } else {
                            logSafeRange("GMap onTouch UP: not enough points to close loop, waiting for next stroke");
                        }
                    }
                    mIsLongPressTriggered = false;
                }
                return true;
            });
        } else if (isCircleRange()) {
            // In circle mode, each camera move converts the pin's centre pixel to a coordinate and
            // moves the circle there; for example, a pin at x=165, y=300 with size 90x111 gives
            // the point (210,355), with integer halves.
            mMap.setOnCameraMoveListener(() -> {
                Log.i(tag, "google map camera move");
                if (overlayView != null) {
                    float a = overlayView.getX();    //位置左
                    float b = overlayView.getY();    //位置上
                    Log.i(tag, "google map camera move " + " a: " + a + " b: " + b);
                    int pX = (int) (overlayView.getX() + overlayView.getWidth() / 2);
                    int pY = (int) (overlayView.getY() + overlayView.getHeight() / 2);
                    Point point = new Point(pX, pY);
                    LatLng latlon = mMap.getProjection().fromScreenLocation(point);
                    setCircleCenter(latlon);
                }

            });
        }
    }

    /**
     * Closes the loop by appending a copy of the first point to the end of the polyline, then
     * hands over to completeHandShapeRange; if there are no points, it only logs.
     */
    private void completeSafeRange() {
        if (mPolyline != null && !CollectionUtils.isEmpty(mPolyline.getPoints())){
            LatLng latLng = mPolyline.getPoints().get(0);
            addLinePoly(convertSafeRangeInfo(latLng.latitude, latLng.longitude));
            logSafeRange("GMap completeSafeRange success: closed to firstPoint lat=" + latLng.latitude + ", lon=" + latLng.longitude);
            completeHandShapeRange();
        } else {
            logSafeRange("GMap completeSafeRange failed: mPolyline is null or empty");
        }

    }

    /**
     * 设置谷歌地图。
     */
    private void setUpMap() {
        // The device marker options are built in every case but used only outside circle mode; the
        // circle starts at the device position with half the configured range as its radius.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);

        Bitmap bitmap = getMarkerBitmap();

        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(getDevicePosition());

        if (isCircleRange()) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(getDevicePosition())
                    .radius(getData().getRange() / 2) // 半径（米）
                    .fillColor(ColorUtils.getColor(R.color.range_circle_fill_color))    //填充颜色
                    .strokeColor(ColorUtils.getColor(R.color.range_circle_stroke_color)) // 线条颜色
                    .strokeWidth(5);           // 线条宽度（像素）

            mCircle = mMap.addCircle(circleOptions);
        } else {
            mMarker = mMap.addMarker(markerOptions);
            mMarker.setDraggable(false);
        }
    }

    /**
     * Treats index 0 of getMyPosition as latitude and index 1 as longitude.
     */
    private LatLng getDevicePosition() {
        double[] position = getMyPosition();
        return new LatLng(position[0], position[1]);
    }

    @Override
    protected void addPolygon(SafeRangePointInfo safeRangePointInfo) {
        addMarker(safeRangePointInfo);
        if (mPolygon != null) {
            mPolygon.remove();
        }
        mPolygon = mMap.addPolygon(new PolygonOptions()
                .addAll(getLatLngFromMarkers(markers))
                .strokeColor(ColorUtils.getColor(R.color.colorPrimary))
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(10));

    }

    @Override
    protected void setCircleCenter(SafeRangePointInfo safeRangePointInfo) {
        setCircleCenter(new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon()));
    }

    @Override
    protected void moveMap(SafeRangePointInfo safeRangePointInfo) {

        // Does nothing before the map is ready; otherwise it animates to zoom 15 on the point and
        // moves the device marker there when one exists.
        if (mMap != null) {

            LatLng latLng = new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon());
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder().target(latLng).zoom(15)
                                    .build()
                    )
            );

            setMarkerPos(new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon()));
        }
    }

    @Override
    protected void addLinePoly(SafeRangePointInfo safeRangePointInfo) {
        // Copies the existing points, removes the old polyline and adds a new one with the extra
        // point, so each added point costs time proportional to the stroke length.
        List<LatLng> points = new ArrayList<>();
        if (mPolyline != null) {
            points = mPolyline.getPoints();
            mPolyline.remove();
        }
        points.add(safeRangeInfo2MapLatLong(safeRangePointInfo));
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(points)
                .width(10) // 设置折线的宽度（像素）
                .color(ColorUtils.getColor(R.color.colorPrimary)) // 设置折线的颜色
                .zIndex(100); // 设置 Z 轴顺序
        mPolyline = mMap.addPolyline(polylineOptions);

    }

    @Override
    protected void moveBounds() {
        // Uses the polygon's points for polygon ranges and the polyline's points otherwise;
        // LatLngBounds.Builder.build throws if no point was included.
        List<LatLng> latLngs = isPolygonRange() ? mPolygon.getPoints() : mPolyline.getPoints();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();


        // Posted so that the view's width and height are measured before fitting the bounds with
        // 50 px padding.
        mMapView.post(() -> {
            int width = mMapView.getWidth();
            int height = mMapView.getHeight();
            // 缩放地图以适应绘制的区域
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 50));
        });

        // After the camera is fitted to the range, the device marker is put back at the device
        // position.
        setMarkerPos(getDevicePosition());

    }


    //设置点落点的位置
    private void setMarkerPos(LatLng latLng) {
        if (mMarker != null) {
            mMarker.setPosition(latLng);
        }
    }

    @Override
    protected void addMarker(SafeRangePointInfo safeRangePointInfo) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(safeRangeInfo2MapLatLong(safeRangePointInfo));
        markerOptions.draggable(true);// 设置标记为可拖动

        Marker marker = mMap.addMarker(markerOptions);
        // 将新标记添加到列表中
        markers.add(marker);

    }

    private LatLng safeRangeInfo2MapLatLong(SafeRangePointInfo safeRangePointInfo) {
        return new LatLng(safeRangePointInfo.getLat(), safeRangePointInfo.getLon());
    }

    private List<LatLng> getLatLngFromMarkers(List<Marker> markers) {
        List<LatLng> latLngs = new ArrayList<>();
        for (Marker marker : markers) {
            latLngs.add(marker.getPosition());
        }
        return latLngs;
    }

    private List<SafeRangePointInfo> getSafeRangPointsFromMarkers(List<Marker> markers) {
        List<SafeRangePointInfo> safeRangePointInfos = new ArrayList<>();
        for (Marker marker : markers) {
            LatLng latLng = marker.getPosition();
            safeRangePointInfos.add(new SafeRangePointInfo(latLng.latitude, latLng.longitude));
        }
        return safeRangePointInfos;
    }

    private List<SafeRangePointInfo> convertSafeRangeInfos(List<LatLng> points) {
        List<SafeRangePointInfo> safeRangePointInfos = new ArrayList<>();
        for (LatLng point : points) {
            safeRangePointInfos.add(new SafeRangePointInfo(point.latitude, point.longitude));
        }
        return safeRangePointInfos;
    }

    /**
     * 在拖动相关的地图中的标记之后向新位置更新多边形。
     */
    private void updatePolygon() {
        // Rebuilds the point list from every marker in order and sets it on the existing polygon,
        // which must therefore already exist.
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : markers) {
            points.add(marker.getPosition());
        }
        mPolygon.setPoints(points);
    }

    @Override
    protected void setCircleRange(int range) {
        if (mCircle != null) {
            // The value is used directly as the radius in metres; it is ignored when there is no
            // circle.
            mCircle.setRadius(range); //设置半径
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap must be assigned before setUpMap, and the listeners are installed before any saved
        // range is shown.
        mMap = googleMap;
        setUpMap();
        initMapListener();//地图监听
        showSafeRangeInfo();//显示安全区域

    }

    @Override
    protected void handleCircleRange() {
        super.handleCircleRange();
        // After the base handling, adds the fixed centre pin that the camera-move listener reads.
        addStaticMarkerOverlay();
    }

    @Override
    protected void handlePolygonRange(List<SafeRangePointInfo> safeRangePointInfos) {
        super.handlePolygonRange(safeRangePointInfos);
        // Draws an outline through whatever markers are in the list after the base handling, then
        // fits the camera to it.
        mPolygon = mMap.addPolygon(new PolygonOptions()
                .addAll(getLatLngFromMarkers(markers))
                .strokeColor(ColorUtils.getColor(R.color.colorPrimary))
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(10));

        moveBounds();
    }

    /**
     * Plain view whose pin drawable background is its whole appearance; onDraw adds nothing to it.
     */
    class OverlayView extends View {
        public OverlayView(Context context) {
            super(context);

            setBackgroundResource(R.drawable.pin);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
        }
    }


    private void addStaticMarkerOverlay() {
        //添加到中间
        overlayView = new OverlayView(mContext);
        // Sized 30x37 dp and centred in the map view's first child, which is cast to FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ConvertUtils.dp2px(30),
                ConvertUtils.dp2px(37),
                Gravity.CENTER);
        ((FrameLayout) mMapView.getChildAt(0)).addView(overlayView, layoutParams);
    }


    @Override
    protected boolean isGoogleMap() {
        return true;
    }

    @Override
    protected void onClickSave() {

    }

    @Override
    protected void onClickStart() {

    }
}
