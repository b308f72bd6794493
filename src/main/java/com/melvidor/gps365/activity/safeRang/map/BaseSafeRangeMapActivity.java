/*
 * Base screen for editing one safe range (a geofence) on a map, shared by map-specific subclasses.
 * onCreate reads a SafeRangeListBean from the launch intent. Its shape name picks the mode:
 * hand-drawn, polygon, or circle for any other name. The mode decides which controls show and how
 * the buttons behave. Subclasses draw through the abstract hooks, and getSafeRangePoints supplies
 * the edited points. returnSave checks and thins those points, writes them into the same bean, and
 * hands it back to the caller with setResult before finishing.
 */
package com.melvidor.gps365.activity.safeRang.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.enu.SafeRangeShape;
import com.melvidor.gps365.model.SafeRangePointInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.NumberUtils;
import com.melvidor.gps365.util.SaveLog2LocalUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseSafeRangeMapActivity extends BaseActivity {

    /**
     * Name of the local log file that logSafeRange appends to.
     */
    public static final String SAFE_RANGE_LOG_NAME = "safe_range_log";
    public static final String EXTRA_DATA = "data";
    public static final int REQUEST_CODE = 5;


    /**
     * Each message goes to logcat under the activity's tag and also to the local log file, with
     * the same prefix in both.
     */
    public void logSafeRange(String message) {
        String fullMessage = "[SafeRangeMap] " + message;
        Log.i(tag, fullMessage);
        SaveLog2LocalUtils.saveLog(SAFE_RANGE_LOG_NAME, fullMessage);
    }

    /**
     * Uses startActivityForResult with REQUEST_CODE, so the caller's onActivityResult gets the
     * edited bean back under EXTRA_DATA.
     */
    public static void startMapActivity(Activity activity, Class<? extends BaseSafeRangeMapActivity> classz, SafeRangeListBean bean) {
        Intent intent = new Intent(activity, classz);
        intent.putExtra(EXTRA_DATA, bean);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private View llRange;
    private TextView tvRange;
    private SeekBar seekBarRange;

    private SafeRangeListBean data;
    private Button btnBack, btnStart, btnSave, btnRedraw;
    /**
     * Starting distance in metres for thinning dense outlines in returnSave;
     * removeCloseSafeRangePointInfos raises it by 10 until the outline fits.
     */
    private final float CLOSEST_DISTANCE = 10f;

    private FrameLayout frmMapView;
    private View llBottomMenu;
    private View llHandFenceHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean must be read before initView, because initView and every shape check
        // dereference it. A missing extra leaves it null, and onCreate then fails with a
        // NullPointerException.
        data = (SafeRangeListBean) getIntent().getSerializableExtra(EXTRA_DATA);
        logSafeRange("onCreate data=" + GsonUtils.toJson(data));
        setContentView(R.layout.activity_safe_range_map);
        setTitle(getString(R.string.set_safe_range));
        initView();
        initListener();
        // Views must exist before listeners attach to them. showUI runs last because it only sets
        // visibility on those views.
        showUI();
    }

    private void initView() {
        frmMapView = findViewById(R.id.frm_map_view);
        llRange = findViewById(R.id.ll_range);
        // The range slider and its label only apply to circles.
        llRange.setVisibility(isCircleRange() ? View.VISIBLE : View.GONE);
        tvRange = findViewById(R.id.tv_range);
        seekBarRange = findViewById(R.id.seekbar_range);
        tvRange.setText(data.getRange() + "");
        btnStart = findViewById(R.id.btn_start);
        btnBack = findViewById(R.id.btn_back);
        btnRedraw = findViewById(R.id.btn_redraw);
        btnSave = findViewById(R.id.btn_save);
        llBottomMenu = findViewById(R.id.ll_bottom_menu);
        llHandFenceHint = findViewById(R.id.ll_hand_fence_hint);
    }

    private void initListener() {
        // Circles save from the title-bar action; polygon and hand modes use the bottom buttons
        // instead.
        if (isCircleRange()) {
            setRightFinish(R.string.save, v -> returnSave());
            // The progress is set before the listener is attached, so the initial value does not
            // fire onRangeChange or rewrite the bean.
            seekBarRange.setProgress(data.getRange());
            seekBarRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tvRange.setText(progress + "");
                    onRangeChange(progress);
                    // The bean is updated on every slider move, so returnSave always sends the
                    // latest radius.
                    data.setRange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            // returnSave runs first. If it rejects the points (fewer than 3), it only shows a
            // toast and does not finish, and onClickSave still runs afterwards.
            btnSave.setOnClickListener(v -> {
                logSafeRange("onClickSave clicked");
                returnSave();
                onClickSave();
            });
            // In hand mode, Back returns to the idle state (only Start visible) and unlocks map
            // gestures before the subclass hook runs.
            btnBack.setOnClickListener(v -> {
                logSafeRange("onClickBack clicked, isHand=" + isHandShapeRange());
                if (isHandShapeRange()) {
                    showBtnStart();
                    hideBtnBack();
                    hideBtnSave();
                    hideBtnRedraw();
                }
                if (isHandShapeRange()) {
                    onOperateMap(true); // 显示手绘线 可以操作地图
                }
                onClickBack();
            });
            // In hand mode, Start leaves only Back visible and locks the map, so finger drags
            // trace the outline instead of panning.
            btnStart.setOnClickListener(v -> {
                logSafeRange("onClickStart clicked, isHand=" + isHandShapeRange());
                if (isHandShapeRange()) {
                    showBtnBack();
                    hideBtnStart();
                    hideBtnRedraw();
                    hideBtnSave();
                }
                if (isHandShapeRange()) {
                    onOperateMap(false); // 跟踪手绘线 不能操作地图
                }
                onClickStart();
            });
            // Redraw moves straight into the same drawing state as Start, without the extra tap.
            btnRedraw.setOnClickListener(v -> {
                logSafeRange("onClickRedraw clicked, isHand=" + isHandShapeRange());
                if (isHandShapeRange()) {
                    showBtnBack();
                    hideBtnStart();
                    hideBtnRedraw();
                    hideBtnSave();
                    onOperateMap(false); // 直接进入绘制模式, 锁定地图手势
                    logSafeRange("onClickRedraw: entered drawing mode directly, map gestures locked");
                }
                onClickRedraw();
            });
        }
    }

    /**
     * 直接触发手绘围栏模式（跳过点击 Start 按钮）
     */
    public void startDrawingByHand() {
        if (!isHandShapeRange()) {
            return; // 只在手绘模式下生效
        }
        // Non-hand shapes return early above and never reach this point.
        logSafeRange("startDrawingByHand called, entering hand drawing mode");

        // 隐藏 Start、Redraw 和 Save 按钮，显示 Back 按钮
        showBtnBack();
        hideBtnStart();
        hideBtnRedraw();
        hideBtnSave();

        // 锁定地图手势
        onOperateMap(false);

        // The Redraw hook runs before the Start hook, the same order a user gets by tapping Redraw
        // and then Start.
        onClickRedraw();
        // 自动触发 Start 开始绘制
        onClickStart();
    }

    private void showUI() {
        // The hint view is null-checked because findViewById returns null when the layout lacks
        // that id.
        if (llHandFenceHint != null) {
            llHandFenceHint.setVisibility(isHandShapeRange() ? View.VISIBLE : View.GONE);
        }
        // Polygons always start with Redraw and Save visible. A hand shape shows only Start when
        // it has no points yet, otherwise Redraw and Save. Circles get none of these buttons.
        if (isPolygonRange()) {
            showBtnRedraw();
            showBtnSave();
        } else if (isHandShapeRange()) {
            if (CollectionUtils.isEmpty(data.getPoints())) {
                showBtnStart();
            } else {
                showBtnRedraw();
                showBtnSave();
            }
        }
    }


    /**
     * Collects the subclass's current points and finishes with RESULT_OK. Polygon and hand shapes
     * need at least 3 points. For example, 2 points gives a toast and the screen stays open, while
     * 80 points are thinned before returning. Circles skip both checks.
     */
    private void returnSave() {
        Intent intent = new Intent();
        List<SafeRangePointInfo> points = getSafeRangePoints();
        if (!isCircleRange()) {
            int size = CollectionUtils.size(points);
            if (size < 3) {
                ToastUtils.showShort(R.string.irregular_fence_at_least_3_points);
                return;
            } else if (size > 60) {
                points = removeCloseSafeRangePointInfos(points, CLOSEST_DISTANCE);
            }
            Log.i(tag, "point size: " + points.size());
        }
        // The points replace the bean's stored points for every shape, including a circle's
        // centre.
        data.setPoints(points);
        intent.putExtra(EXTRA_DATA, data);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void setMapview(View v) {
        frmMapView.addView(v);
    }

    protected abstract void moveMap(SafeRangePointInfo p);

    protected abstract void addMarker(SafeRangePointInfo p);

    protected abstract void addPolygon(SafeRangePointInfo p);

    protected abstract void moveBounds();

    protected abstract void addLinePoly(SafeRangePointInfo p);

    protected abstract void onRangeChange(int range);

    protected abstract void onClickBack();

    protected abstract void onClickSave();

    protected abstract void onClickStart();

    protected abstract void onClickRedraw();

    protected abstract void onOperateMap(boolean canOperate);

    protected abstract void setCircleCenter(SafeRangePointInfo point);

    protected abstract void setCircleRange(int range);

    protected abstract boolean isGoogleMap();

    /**
     * Optional hook, empty by default, that showSafeRangeInfo calls after centring a circle.
     */
    protected void handleCircleRange() {
    }

    /**
     * Optional hook, empty by default, that showSafeRangeInfo calls after placing polygon markers.
     */
    protected void handlePolygonRange(List<SafeRangePointInfo> points) {
    }

    /**
     * Takes the device's latitude_google and longitude_google fields and converts them for
     * whichever map SDK the subclass reports. Returns the pair as [lat, lon].
     */
    protected double[] getMyPosition() {
        double lat = getCurrentDevice().latitude_google;
        double lon = getCurrentDevice().longitude_google;
        if (isGoogleMap()) {
            LatLng latLng = MapConvert.googleMapLatLngFromDevice(getCurrentDevice(), lat, lon);
            logSafeRange("getMyPosition (GoogleMap): raw=[" + lat + "," + lon + "] -> converted=[" + latLng.latitude + "," + latLng.longitude + "]");
            return new double[]{latLng.latitude, latLng.longitude};
        } else {
            com.amap.api.maps.model.LatLng latLng = CommonUtils.convertLatLng(new com.amap.api.maps.model.LatLng(lat, lon), getCurrentDevice());
            logSafeRange("getMyPosition (AMap): raw=[" + lat + "," + lon + "] -> converted=[" + latLng.latitude + "," + latLng.longitude + "]");
            return new double[]{latLng.latitude, latLng.longitude};
        }
    }

    /**
     * Marker values 0 to 10 map straight to bundled drawables. Value 11 uses a per-device custom
     * icon. Any other value falls through to the default m11 drawable at the end.
     */
    protected Bitmap getMapMarkerBitmap() {
        final Bitmap[] bitmap = new Bitmap[1];
        DeviceInfo info = getCurrentDevice();
        switch (getCurrentDevice().marker) {
            case 0:
                return ImageUtils.getBitmap(R.drawable.m0_amap);
            case 1:
                return ImageUtils.getBitmap(R.drawable.m1_amap);
            case 2:
                return ImageUtils.getBitmap(R.drawable.m2_amap);
            case 3:
                return ImageUtils.getBitmap(R.drawable.m3_amap);
            case 4:
                return ImageUtils.getBitmap(R.drawable.m4_amap);
            case 5:
                return ImageUtils.getBitmap(R.drawable.m5_amap);
            case 6:
                return ImageUtils.getBitmap(R.drawable.m6_amap);
            case 7:
                return ImageUtils.getBitmap(R.drawable.m7_amap);
            case 8:
                return ImageUtils.getBitmap(R.drawable.m8_amap);
            case 9:
                return ImageUtils.getBitmap(R.drawable.m9_amap);
            case 10:
                return ImageUtils.getBitmap(R.drawable.m10_amap);
            case 11: {
                // The custom icon is cached per IMEI in the app's "chat" data directory, so an
                // existing file skips the download.
                String path = IOUtils.DataLoc(mContext, "chat") + "/" + info.imei + ".ads";
                try {
                    File f = new File(path);
                    if (f.exists()) {
                        return ImageUtils.getBitmap(f);
                    }
                    BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromResource(R.drawable.m11_amap);
                    if (NetUtil.isNetworkConnected(mContext)) {
                        String url = "http://www.device-icons.example/icon/" + info.imei + ".png";
                        // The download callback stores any received image at the cache path, so
                        // the file branch above can serve it on later calls.
                        ImageUtil.getWebPicture(mContext, url, info.imei, 1, response -> {
                            bitmap[0] = response;
                            if (response != null) {
                                ImageUtil.saveBitmap(response, path);
                            }
                        });
                        if (bitmap[0] != null) {
                            bitmapDes = BitmapDescriptorFactory.fromBitmap(bitmap[0]);
                        } else {
                            bitmapDes = BitmapDescriptorFactory.fromResource(R.drawable.m11_amap);
                            ImageUtil.saveBitmap(bitmapDes.getBitmap(), path);
                        }
                    }
                    return bitmapDes.getBitmap();
                } catch (Exception e) {
                    return ImageUtils.getBitmap(R.drawable.m11_amap);
                }
            }
        }
        return ImageUtils.getBitmap(R.drawable.m11_amap);
    }

    /**
     * The shape name is matched without regard to case. Anything that is neither the hand label
     * nor the polygon label is treated as a circle.
     */
    protected SafeRangeShape getShape() {
        String shape = data.getShapeName();
        if (StringUtils.equalsIgnoreCase(SafeRangeShape.ShapeHand.getLabel(), shape)) {
            return SafeRangeShape.ShapeHand;
        } else if (StringUtils.equalsIgnoreCase(SafeRangeShape.ShapePolygon.getLabel(), shape)) {
            return SafeRangeShape.ShapePolygon;
        } else {
            return SafeRangeShape.ShapeCircle;
        }
    }


    protected SafeRangeListBean getData() {
        return data;
    }

    /**
     * Rounds both coordinates to 5 decimal places, roughly 1 m of latitude, before building the
     * point.
     */
    protected SafeRangePointInfo convertSafeRangeInfo(double lat, double lon) {
        double latitude = NumberUtils.keepPrecision(lat, 5);
        double longitude = NumberUtils.keepPrecision(lon, 5);
        return new SafeRangePointInfo(latitude, longitude);
    }

    protected void showBtnSave() {
        btnSave.setVisibility(View.VISIBLE);
    }

    protected void hideBtnSave() {
        btnSave.setVisibility(View.GONE);
    }

    protected void showBtnStart() {
        btnStart.setVisibility(View.VISIBLE);
    }

    protected void hideBtnStart() {
        btnStart.setVisibility(View.GONE);
    }

    protected void showBtnBack() {
        btnBack.setVisibility(View.VISIBLE);
    }

    protected void hideBtnBack() {
        btnBack.setVisibility(View.GONE);
    }

    protected void showBtnRedraw() {
        btnRedraw.setVisibility(View.VISIBLE);
    }

    protected void hideBtnRedraw() {
        btnRedraw.setVisibility(View.GONE);
    }

    protected boolean isHandShapeRange() {
        return getShape() == SafeRangeShape.ShapeHand;
    }

    protected boolean isPolygonRange() {
        return getShape() == SafeRangeShape.ShapePolygon;
    }

    protected boolean isCircleRange() {
        return getShape() == SafeRangeShape.ShapeCircle;
    }

    /**
     * Drawing is allowed only in hand mode while Start and Save are both hidden. That is the state
     * after Start or Redraw and before completeHandShapeRange.
     */
    protected boolean canDrawHandShapeRange() {
        return isHandShapeRange() && btnStart.getVisibility() == View.GONE && btnSave.getVisibility() == View.GONE;
    }

    /**
     * The null check lets callers ask before initView has found the button.
     */
    public boolean isSafeRangeBtnSaveVisible() {
        return btnSave != null && btnSave.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns metres from Location.distanceBetween. results[0] holds the distance, and the other
     * slots are bearings this method ignores.
     */
    public float calculateDistance(SafeRangePointInfo p1, SafeRangePointInfo p2) {
        float[] results = new float[3];
        Location.distanceBetween(p1.getLat(), p1.getLon(), p2.getLat(), p2.getLon(), results);
        return results[0];
    }

    protected boolean isCanCloseLoop(List<SafeRangePointInfo> points) {
        return isCanCloseLoop(points, false);
    }

    /**
     * Only hand shapes can close. On finger lift, 5 or more points is enough. While dragging, at
     * least 20 points are needed. The loop finds the first point between index 5 and size-6 that
     * lies more than 15 m from the start, then closes only if the last point is within 20 m of the
     * start. For example, with 25 points where point 7 is 18 m out and the end is 12 m from the
     * start, the result is true. A path that never leaves 15 m never closes.
     */
    protected boolean isCanCloseLoop(List<SafeRangePointInfo> points, boolean isActionUp) {
        int size = CollectionUtils.size(points);
        if (isHandShapeRange()) {
            if (isActionUp) {
                // ACTION_UP 时，只要有足够的点数就认为可以闭合
                if (size >= 5) {
                    logSafeRange("isCanCloseLoop: ACTION_UP true, points=" + size
                            + ", dist=" + calculateDistance(points.get(0), points.get(size - 1)));
                    return true;
                }
                logSafeRange("isCanCloseLoop: ACTION_UP rejected, points too few (" + size + ")");
                return false;
            }
            // 拖拽中的检测
            if (size >= 20) {
                SafeRangePointInfo first = points.get(0);
                float distance = calculateDistance(first, points.get(size - 1));
                for (int i = 5; i < size - 5; i++) {
                    SafeRangePointInfo item = points.get(i);
                    if (calculateDistance(first, item) > 15) {
                        if (distance < 20) {
                            logSafeRange("isCanCloseLoop: natural close loop, points="
                                    + size + ", dist=" + distance);
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Marks hand drawing as finished: Redraw and Save appear, Start and Back are hidden, and map
     * gestures are unlocked.
     */
    protected void completeHandShapeRange() {
        logSafeRange("completeHandShapeRange called, switching UI to Redraw + Save");
        hideBtnStart();
        hideBtnBack();
        showBtnRedraw();
        showBtnSave();
        onOperateMap(true);
    }

    protected abstract List<SafeRangePointInfo> getSafeRangePoints();

    /**
     * Keeps the first point, then keeps each interior point only if it lies at least threshold
     * metres from the last kept one. It ignores the input's final point and appends the first
     * point again to close the ring. If the result still has more than 60 points, it restarts from
     * the full input with threshold + 10, so the sequence is 10, 20, 30 m and so on. The input
     * must be non-empty because get(0) is read unconditionally.
     */
    public List<SafeRangePointInfo> removeCloseSafeRangePointInfos(List<SafeRangePointInfo> points, double threshold) {
        Log.i(tag, "threshold: " + threshold);
        List<SafeRangePointInfo> arr = new ArrayList<>();
        arr.add(points.get(0));
        for (int i = 1; i < points.size() - 1; i++) {
            SafeRangePointInfo last = arr.get(arr.size() - 1);
            SafeRangePointInfo p = points.get(i);
            if (!(calculateDistance(last, p) < threshold)) {
                arr.add(p);
            }
        }
        arr.add(points.get(0));
        // Each retry starts over from the original points rather than the already-thinned list, so
        // only the larger threshold changes the result.
        if (CollectionUtils.size(arr) > 60) {
            return removeCloseSafeRangePointInfos(points, threshold + 10.0);
        }
        return arr;
    }

    protected boolean isGMapCoordType() {
        // Compares the bean's map type with "ng", ignoring case.
        return StringUtils.equalsIgnoreCase(getData().getMapType(), "ng");
    }

    protected List<SafeRangePointInfo> getSafeRangePointList() {
        return getData().getPoints();
    }

    /**
     * Circles use the pin drawable and other shapes use the device's marker. Either way the bitmap
     * is scaled to 120×120 pixels.
     */
    protected Bitmap getMarkerBitmap() {
        Bitmap bitmap;
        if (isCircleRange()) {
            bitmap = ImageUtils.getBitmap(R.drawable.pin);
        } else {
            bitmap = getMapMarkerBitmap();
        }
        bitmap = ImageUtils.scale(bitmap, 120, 120);
        return bitmap;
    }

    /**
     * Circles get their radius first. If the circle has no stored centre, the device position
     * becomes the centre and is saved into the bean, so returnSave sends it back.
     */
    protected void showSafeRangeInfo() {
        if (isCircleRange()) {
            setCircleRange(getData().getRange());
            if (CollectionUtils.isEmpty(getData().getPoints())) {
                List<SafeRangePointInfo> points = new ArrayList<>();
                double[] doubles = getMyPosition();
                points.add(new SafeRangePointInfo(doubles[0], doubles[1]));
                getData().setPoints(points);
            }
            SafeRangePointInfo p = getData().getPoints().get(0);
            moveMap(p);
            setCircleCenter(p);
            handleCircleRange();
            return;
        } else if (isPolygonRange()) {
            List<SafeRangePointInfo> points = getSafeRangePointList();
            if (CollectionUtils.isNotEmpty(points)) {
                for (SafeRangePointInfo item : points) {
                    addMarker(item);
                }
                handlePolygonRange(points);
                return;
            }
        } else if (isHandShapeRange()) {
            List<SafeRangePointInfo> points = getSafeRangePointList();
            if (CollectionUtils.isNotEmpty(points)) {
                for (SafeRangePointInfo item : points) {
                    // Each stored point is passed to addLinePoly in order, rebuilding the
                    // hand-drawn line before moveBounds fits the camera to it.
                    addLinePoly(item);
                }
                moveBounds();
                return;
            }
        }
        double[] doubles = getMyPosition();
        moveMap(new SafeRangePointInfo(doubles[0], doubles[1]));
    }
}
