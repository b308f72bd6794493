/*
 * Debug map screen for drawing an irregular safe-range outline, saving it, and loading saved
 * outlines back. Map gestures are turned off, so each finger move adds a point rounded to five
 * decimals and a red line from the previous point; points live in the view model and polylines
 * live here. Save closes the shape, thins the points, requires at least three, uploads them and
 * writes a timestamped copy to a cache file. A query result redraws the server's points, locks
 * drawing and writes a download file, and either file can be shared from the export buttons.
 */
package com.melvidor.gps365.activity.debug;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.base.BaseAmapViewActivity;
import com.melvidor.gps365.databinding.ActivityDebugSafeRangeBinding;
import com.melvidor.gps365.model.SafeRangePointInfo;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.NumberUtils;
import com.melvidor.gps365.util.ShareUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DebugSafeRangeActivity extends BaseAmapViewActivity<ActivityDebugSafeRangeBinding> implements DebugSafeRangeImp {
    SafeRangeViewModel mViewModel;

    //每个点之间的线
    private List<Polyline> mLinePolylines = new ArrayList<>();
    /**
     * Set once server points are drawn; while true, touch moves add nothing, and only
     * onClickDelete clears it.
     */
    private boolean isSafeRangeFromServer = false;//安全区域是否是从服务器获取的

    /**
     * Both track files sit in the app's external cache; each write replaces the file's content
     * with one timestamped line.
     */
    private final String rootCacheDir = PathUtils.getExternalAppCachePath();
    private final String uploadTrackPath = rootCacheDir + "/uploadTrack.txt";
    private final String downTrackPath = rootCacheDir + "/downTrack.txt";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is given this activity, which implements DebugSafeRangeImp and its
        // showSafeRange callback.
        mViewModel = new SafeRangeViewModel(this);
        initMapListener();
        // Gestures are disabled so a finger drag draws points instead of panning, zooming or
        // rotating the map.
        initAmapSettings();
        showPointCount();
        moveToLocationAndShowMarker(getMyPosition());
        binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private double[] getMyPosition() {
        // The device's stored coordinates are converted by CommonUtils for this map before the
        // camera and marker use them.
        double lat = getCurrentDevice().latitude_google;
        double lon = getCurrentDevice().longitude_google;
        LatLng convertLatLng = CommonUtils.convertLatLng(new LatLng(lat, lon), getCurrentDevice());
        return new double[]{convertLatLng.latitude, convertLatLng.longitude};
    }

    private void showPointCount() {
        binding.tvPoints.setText(String.format("当前围栏点个数:%d", mViewModel.getSelectedPoints().size()));
    }

    private void initMapListener() {
        //地图到容器的 触摸事件监听
        mAmap.addOnMapTouchListener(motionEvent -> {
            // Every ACTION_MOVE event becomes a point, so a fast drag can add many close points;
            // save thins them later.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Drawing stops once the shape has been closed or was loaded from the server.
                if (mViewModel.isNormalSafeRange() || isSafeRangeFromServer) {
                    Log.i(tag, "已经是完成围栏:");
                } else {
                    int xx = (int) motionEvent.getX();
                    int yy = (int) motionEvent.getY();
                    Point point = new Point(xx, yy);
                    //将屏幕坐标转化为 坐标
                    LatLng location = mAmap.getProjection().fromScreenLocation(point);
                    SafeRangePointInfo pointInfo = aMapLatLong2SafeRangeInfo(location);
                    addLinePoly(pointInfo);
                }
            }
        });
    }

    private void initAmapSettings() {
        UiSettings uiSettings = mAmap.getUiSettings();
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
    }

    @Nullable
    private Polyline getLastPolyline() {
        if (CollectionUtils.isNotEmpty(mLinePolylines)) {
            return mLinePolylines.get(mLinePolylines.size() - 1);
        }
        return null;
    }


    @Override
    protected MapView getAMapView() {
        return binding.mapView;
    }

    public void onClickDelete(View view) {
        // Clearing the map also removes the location marker, so it is added back at the end of
        // this method.
        mAmap.clear();
        mViewModel.clearPoints();
        binding.tvContent.setText("");
        isSafeRangeFromServer = false;
        showPointCount();
        moveToLocationAndShowMarker(getMyPosition());
    }

    public void onClickSave(View view) {
        // CollectionUtils.size treats a null list as size 0.
        final int pointSize = CollectionUtils.size(mViewModel.getSelectedPoints());
        Log.i(tag, "pointSize=" + pointSize);
        String name = binding.edtName.getText().toString();
        if (StringUtils.isTrimEmpty(name)) {
            ToastUtils.showShort("名称不能为空");
            return;
        }
        // An empty list stops here before get(0) below; the three-point rule is checked only after
        // thinning.
        if (pointSize == 0) {
            ToastUtils.showShort("围栏点少于3个");
            return;
        }
        SafeRangePointInfo first = mViewModel.getSelectedPoints().get(0);
        // If the outline is not yet closed, the first point is added again at the end, drawing the
        // closing line back to it. For example, points A, B, C become A, B, C, A.
        if (!mViewModel.isNormalSafeRange()) {
            //还未连接到第一个点时 添加连接
            addLinePoly(first);
        }

        //优化后的列表
        List<SafeRangePointInfo> selectedPoints = mViewModel.removeCloseSafeRangePointInfos(mViewModel.getSelectedPoints(), 20);
        // Thinning uses 20 as its distance argument; if fewer than three points are left
        // afterwards, the upload is aborted.
        final int selectedPointSize = CollectionUtils.size(selectedPoints);
        Log.i(tag, "优化后栏点个数:" + selectedPointSize);
        if (selectedPointSize < 3) {
            ToastUtils.showShort("围栏点少于3个");
            return;
        }
        // Only the thinned list is sent, together with the single typed name and the fixed first
        // argument.
        HttpHelper.saveIrregularSafeRange("na", new String[]{name}, selectedPoints, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommonResponse commonResponse) {
                Log.i(tag, "saveSafeRange:" + commonResponse);
                ToastUtils.showShort("saveSafeRange:" + commonResponse.getResult());
                String time = TimeUtils.getNowString() + ":";
                // The upload file is written only on a successful reply, using the thinned points
                // captured from the enclosing method.
                FileIOUtils.writeFileFromString(uploadTrackPath, time + GsonUtils.toJson(selectedPoints));
            }

            @Override
            public void onError(Throwable e) {
                Log.i(tag, "saveSafeRange onError:" + e);
                ToastUtils.showShort("saveSafeRange error:" + e.toString());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void onClickQuery(View view) {
        mViewModel.querySafeRanges();
    }


    @Override
    public void showSafeRange(List<SafeRangePointInfo> safeRangeInfos) {
        Log.i(tag, "getSafeRange:" + CollectionUtils.size(safeRangeInfos));
        // Called with a null View to wipe the map, points and flag before redrawing; it resets
        // isSafeRangeFromServer, which is set again below.
        onClickDelete(null);//先清除之前的 点
        // Each server point goes through addLinePoly, so the first only starts the list and each
        // later one draws a line from its predecessor.
        for (SafeRangePointInfo info : safeRangeInfos) {
            Log.i(tag, "getSafeRange:" + info);
            addLinePoly(info);
        }
        isSafeRangeFromServer = true;
        String json = GsonUtils.toJson(safeRangeInfos);
        binding.tvContent.setText(json);

        String time = TimeUtils.getNowString() + ":";
        // The downloaded JSON is both shown and saved with a timestamp so onClickExportDownload
        // can share it later.
        FileIOUtils.writeFileFromString(downTrackPath, time + json);
    }


    /**
     * 添加线
     */
    private void addLinePoly(SafeRangePointInfo info) {
        LatLng next = safeRangeInfo2AMapLatLong(info);
        // A line is drawn only when an earlier point exists. The first point only grows the list;
        // the third point draws a line from point two to point three.
        if (CollectionUtils.isNotEmpty(mViewModel.getSelectedPoints())) {
            //添加线
            Polyline polyline = mAmap.addPolyline(new PolylineOptions().
                    add(safeRangeInfo2AMapLatLong(mViewModel.getLastLatLng()), next)
                    .width(10)
                    .color(Color.RED));
            mLinePolylines.add(polyline);
        }
        // The view model's list itself is changed here, and the count label is refreshed to match.
        mViewModel.getSelectedPoints().add(info);
        showPointCount();
    }


    private LatLng safeRangeInfo2AMapLatLong(SafeRangePointInfo info) {
        return new LatLng(info.getLat(), info.getLon());
    }

    private SafeRangePointInfo aMapLatLong2SafeRangeInfo(LatLng latLng) {
        // Both coordinates are cut to five decimal places by NumberUtils before the point is
        // stored and later sent.
        double lat = NumberUtils.keepPrecision(latLng.latitude, 5);
        double lon = NumberUtils.keepPrecision(latLng.longitude, 5);
        return new SafeRangePointInfo(lat, lon);
    }


    protected void showMarker(double[] latlon) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getMapMarkerBitmap());
        LatLng latLng = new LatLng(latlon[0], latlon[1]);
        MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
        mAmap.addMarker(options);
    }

    public void moveToLocation(double[] latlon) {
        LatLng latLng = new LatLng(latlon[0], latlon[1]);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latLng).zoom(15).build());
        // The camera animates to the point at a fixed zoom level of 15.
        mAmap.animateCamera(cameraUpdate);
    }

    public void moveToLocationAndShowMarker(double[] latlon) {
        moveToLocation(latlon);
        showMarker(latlon);
    }

    public void onClickExportDownload(View view) {
        // This file exists only after a query result has been drawn; before that, a toast reports
        // it missing.
        if (FileUtils.isFileExists(downTrackPath)) {
            List<File> files = new ArrayList<>();
            files.add(FileUtils.getFileByPath(downTrackPath));
            ShareUtils.shareFile(files);
        } else {
            ToastUtils.showShort("文件不存在");
        }

    }

    public void onClickExportUpload(View view) {
        // This file exists only after a save received a reply through onNext.
        if (FileUtils.isFileExists(uploadTrackPath)) {
            List<File> files = new ArrayList<>();
            files.add(FileUtils.getFileByPath(uploadTrackPath));
            ShareUtils.shareFile(files);
        } else {
            ToastUtils.showShort("文件不存在");
        }
    }


}
