/*
 * Track-playback screen base: pbInfoList holds the route points, the sbh_progress seek bar selects
 * one, and showPopup builds an info popup for that point (time, location type, speed, stay
 * duration and an on-demand address lookup). Subclasses supply the map flavour and the map work
 * through the abstract hooks isGMap, moveMarkerCamera, clearMapOverlays and resetOrbitLocalState.
 * filterOrbitRoutePoints fills pbInfoList from a raw point list, updateOrbitTitle shows its count,
 * and resetTrackDisplay clears list, seek bar, title and overlays together. Car-mode detection,
 * great-circle distance and edge-to-edge inset handling are shared here too.
 */
package com.melvidor.gps365.menuact.track;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.R;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.SeekBarHint;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public abstract class BaseTackActivity extends BaseActivity {
    protected static final String tag = "BaseTackActivity";
    /**
     * Result of filterOrbitRoutePoints: filteredCount is the size of the destination list after
     * filtering, gpsPointCount the number of kept points whose source GpsFieldParser treats as
     * WGS84.
     */
    public static final class OrbitFilterResult {
        public final int filteredCount;
        public final int gpsPointCount;
        public OrbitFilterResult(int filteredCount, int gpsPointCount) {
            this.filteredCount = filteredCount;
            this.gpsPointCount = gpsPointCount;
        }
    }

    /**
     * GPS 轨迹点过滤的配置值（非车载模式下使用）。
     */
    protected static final boolean GPS_FILTER_ENABLED = false;
    protected static final int FRAME_RATE = 60;
    /**
     * 地球半径 km  赤道
     */
    private static final double EARTH_RADIUS = 6378.137;

    static final double pi = 3.14159265358979324;
    static final double a = 6378245.0;
    static final double ee = 0.00669342162296594323;
    /**
     * Stay-duration text built by showPopup from the previous and current points; empty means the
     * tVcomm line is hidden.
     */
    protected String sttime = "";              //停留时间
    protected DeviceInfo device;
    protected PopupWindow popup = null;
    protected LinearLayout layoutCarInfo;
    /**
     * In showPopup, bPlaybackDeviceInfo is the point at the seek bar's progress and
     * aPlaybackDeviceInfo the one just before it.
     */
    protected PlaybackDeviceInfo aPlaybackDeviceInfo, bPlaybackDeviceInfo;
    protected SeekBarHint spp_progress, sbh_progress;
    protected TextView tViewStartDate, tViewEndDate, tViewSpeedType, tViewStopTime, tViewBaise, tViewLine1, tViewLine2, tvvTitle;
    /**
     * Indexes line up with sbh_progress values, so the seek bar's max and this list's size must be
     * kept in step.
     */
    protected List<PlaybackDeviceInfo> pbInfoList = new ArrayList<>(); // 轨迹列表
    protected int refreshTime = 10;   //跟车时间
    /**
     * 99999 works as an "off" value: showPopup only computes a stay duration when stopTime is
     * below it.
     */
    protected int stopTime = 99999;   //程序停留时间单位分钟
    protected Handler animationHandler = new Handler();
    protected boolean isAnimating = false;
    protected Runnable playRunnable;
    protected Runnable animationRunnable;

    /**
     * Degrees to radians, e.g. 180 gives Math.PI.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }


    protected void showPopup() {
        showPopup(false);
    }

    /**
     * Dismisses any previous popup, moves the marker to the selected point, converts its
     * coordinates for the active map, fills the text lines and shows the popup centered with a
     * height-dependent upward offset. Any exception in the body is swallowed, so a failure simply
     * means no popup.
     */
    protected void showPopup(boolean initMoveMapCamera) {
        // 默认都不显示
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);

        // carInfo 背景设置为透明
        layoutCarInfo.getBackground().setAlpha(0);

        try {
            // 获取屏幕尺寸
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Screen size drives both the popup width and its vertical offset further down.
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int mScreenWidth = outMetrics.widthPixels;
            int mScreenHeight = outMetrics.heightPixels;

            try {
                // Closing the previous popup first keeps a single info window on screen; errors
                // from it are ignored.
                hideInfoPop();
            } catch (Exception e) {
            }
            LinearLayout parent = (LinearLayout) this.findViewById(R.id.popup);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view_pop_car = layoutInflater.inflate(R.layout.view_orbit_map, parent);
            LinearLayout layout = (LinearLayout) view_pop_car.findViewById(R.id.popup);
            /* 定位时间 */
            TextView tViewTime = (TextView) view_pop_car.findViewById(R.id.tViewTime);
            /* 停留时间 */
            TextView tVcomm = (TextView) view_pop_car.findViewById(R.id.tVcomm);
            TextView btnGetAddress = (TextView) view_pop_car.findViewById(R.id.btnGetAddress);
            final TextView tViewAddr = (TextView) view_pop_car.findViewById(R.id.tViewAddr);
            // Address lines stay hidden until the user requests a lookup.
            tViewAddr.setVisibility(View.GONE);
            final View tVddr = view_pop_car.findViewById(R.id.tVddr);
            tVddr.setVisibility(View.GONE);

            // Not focusable; the width is overridden later from the screen width.
            popup = new PopupWindow(view_pop_car, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            sttime = "";
            int progress = sbh_progress.getProgress();
            // The list is read before the range check below, so an out-of-range progress throws
            // here and the outer catch drops the popup.
            bPlaybackDeviceInfo = pbInfoList.get(progress);



            // 移动标记和地图镜头
            if (progress > -1 && progress < pbInfoList.size()) {
                // Subclass hook that places the marker and, when initMoveMapCamera is true, moves
                // the camera.
                moveMarkerCamera(progress, initMoveMapCamera);
            }
            //填充信息
            double lat_google = bPlaybackDeviceInfo.lat_google;
            double lng_google = bPlaybackDeviceInfo.lng_google;
            // 以 Google 数据为基础，转化成当前地图的经纬度值
            final double lat;
            final double lng;

            // Points are stored in Google coordinates; the Google map converts via MapConvert
            // using device and point data, the other map via CommonUtils into an AMap LatLng.
            boolean bGMap = isGMap();
            if (bGMap) {
                LatLng latLng = MapConvert.convertLatLng(new LatLng(lat_google, lng_google)
                        , device, bPlaybackDeviceInfo);
                lat = latLng.latitude;
                lng = latLng.longitude;
            } else {
                com.amap.api.maps.model.LatLng latLng = CommonUtils.convertLatLng(
                        new com.amap.api.maps.model.LatLng(lat_google, lng_google)
                        , bPlaybackDeviceInfo
                );
                lat = latLng.latitude;
                lng = latLng.longitude;
            }


            // Single-element array so the click and callback lambdas can write the address text.
            final String[] addStr = {""};
            btnGetAddress.setOnClickListener((v) -> {
                // Disabled so repeated taps don't fire overlapping requests; both callbacks
                // re-enable it.
                btnGetAddress.setClickable(false);
                // The third argument is true when the AMap flavour is active.
                HttpHelper.getAddress(lat, lng, !isGMap(),new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {

                        // On failure ".." is shown and the button stays visible so the user can
                        // retry.
                        addStr[0] = "..";
                        btnGetAddress.setClickable(true);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }


                        tViewAddr.setVisibility(View.VISIBLE);
                        tVddr.setVisibility(View.VISIBLE);
                        tViewAddr.setText(addStr[0]);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        IOUtils.log(getApplicationContext(),arg0);
                        String addressBack = arg0;
                        // An empty reply is shown as "...".
                        if (StringUtils.isEmpty(addressBack)) {
                            addressBack = "...";
                        }


                        String finalAddressBack = addressBack;
                        // UI updates go to the main thread and are skipped once the activity is no
                        // longer alive.
                        ViewUtils.runOnUiThread(()->{
                            if (ActivityUtils.isActivityAlive(BaseTackActivity.this)) {
                                addStr[0] = finalAddressBack.trim();
                                tViewAddr.setText(addStr[0]);
                                tViewAddr.setVisibility(View.VISIBLE);
                                tVddr.setVisibility(View.VISIBLE);
                                btnGetAddress.setClickable(true);
                                // After a successful lookup the button is hidden, so each popup
                                // fetches its address at most once.
                                btnGetAddress.setVisibility(View.GONE);
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }
                        });


                    }
                });

            });


            // Only positions after the first have a previous point to measure a stay against.
            if (sbh_progress.getProgress() > 0) {
                try {

                    aPlaybackDeviceInfo = pbInfoList.get(sbh_progress.getProgress() - 1);
                    //判断是否大于设定时间，大于设定时间显示停留时间
                    if (stopTime < 99999) {
                        // Whole minutes between the two timestamps. Example: stopTime 5, previous
                        // 10:00:00, current 10:07:30 gives 7, which is at least 5, so sttime
                        // becomes the stay prefix plus 7 minutes and 30 seconds.
                        long dtime = getDateMin(aPlaybackDeviceInfo.UpDateTime, bPlaybackDeviceInfo.UpDateTime);

                        if (Math.abs(dtime) >= stopTime) {
                            sttime = getDateHSM(aPlaybackDeviceInfo.UpDateTime, bPlaybackDeviceInfo.UpDateTime);
                        }

                    }

                } catch (ParseException e) {
                    // A timestamp not matching "yyyy-MM-dd HH:mm:ss" leaves sttime empty.
                    e.printStackTrace();
                }

            }

            String speed = "" + bPlaybackDeviceInfo.spd;
            // Points with source 5 show only the time, without location type or speed.
            if (bPlaybackDeviceInfo.source == 5) { // source 为 5 时只显示时间
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                        + bPlaybackDeviceInfo.UpDateTime);
            } else {
                // Speed is appended when the model contains "C" or "L", equals "615", or
                // device.speed parses to 5 or more; the string tests run first, and a non-numeric
                // speed throws into the outer catch.
                if (
                        device.device.contains("C") || device.device.equals("615") ||
                                Integer.valueOf(device.speed) >= 5 || device.device.contains("L")) {
                    tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                            + bPlaybackDeviceInfo.UpDateTime
                            + " " + localType(String.valueOf(bPlaybackDeviceInfo.source)) + " "
                            + speed + UIUtils.getString(R.string.km));
                } else {
                    tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                            + bPlaybackDeviceInfo.UpDateTime
                            + " " + localType(String.valueOf(bPlaybackDeviceInfo.source)));
                }
            }

            // The stay line shows only when a duration was computed above.
            if (!sttime.equals("")) {
                tVcomm.setVisibility(View.VISIBLE);
                tVcomm.setText(sttime);
            } else {
                tVcomm.setVisibility(View.GONE);
            }

            // Vertical offset from center: under 1920 px tall gives -100, exactly 1920 gives -150,
            // taller gives -250; negative values move the popup upward.
            int y = -250;
            if (mScreenHeight < 1920) {
                y = -100;
            } else if (mScreenHeight == 1920) {
                y = -150;
            }


            // Three quarters of the screen width with integer division first, e.g. 1080 / 8 = 135,
            // times 6 = 810.
            popup.setWidth(mScreenWidth / 8 * 6);
            popup.setBackgroundDrawable(new BitmapDrawable());
            // PopupWindow only reacts to outside touches when it has a background, hence the empty
            // BitmapDrawable above.
            popup.setOutsideTouchable(true);
            int finalY = y;
            View rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                // Posting to the content view delays showing until the view can supply a window
                // token; the popup and activity are rechecked because either may have changed by
                // then.
                rootView.post(() -> {
                    if(ActivityUtils.isActivityAlive(this)){
                        if(popup != null){
                            try{
                                popup.showAtLocation(rootView, Gravity.CENTER, 0, finalY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * 停留时间格式化
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     * @throws ParseException
     */
    protected String getDateHSM(String startTime, String endTime)
            throws ParseException {
        String strStartTime = startTime;
        String StrEndTime = endTime;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date StartTime = dfs.parse(strStartTime);
        Date EndTime = dfs.parse(StrEndTime);
        // Milliseconds between the times, split into hours, leftover minutes and leftover seconds.
        // Example: 4,530,000 ms gives hour 1, min 75 - 60 = 15, s 4530 - 3600 - 900 = 30.
        long between = EndTime.getTime() - StartTime.getTime();
        long hour = between / (60 * 60 * 1000);
        long min = ((between / (60 * 1000)) - hour * 60);
        long s = (between / 1000 - hour * 60 * 60 - min * 60);

        // Equal timestamps produce an empty string, which callers treat as "no stay".
        if (min + hour + s == 0)
            return "";
        // Starts with the stay label and appends only non-zero units, so 2 h 0 min 5 s prints
        // hours and seconds only.
        StringBuffer sb = new StringBuffer(UIUtils.getString(R.string.stay));
        //小时
        if (hour != 0) {
            sb.append(hour + UIUtils.getString(R.string.hrs));
        }
        //分钟
        if (min != 0) {
            sb.append(min + UIUtils.getString(R.string.mins));
        }
        //秒
        if (s != 0) {
            sb.append(s + UIUtils.getString(R.string.second));
        }
        return sb.toString();
    }

    /**
     * 获取时间差，分钟数
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     * @throws ParseException
     */
    protected long getDateMin(String startTime, String endTime)
            throws ParseException {
        String strStartTime = startTime;
        String StrEndTime = endTime;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date StartTime = dfs.parse(strStartTime);
        Date EndTime = dfs.parse(StrEndTime);
        long between = EndTime.getTime() - StartTime.getTime();
        // Integer division truncates toward zero: 90 seconds gives 1, -90 seconds gives -1, which
        // is why callers compare Math.abs.
        long min = between / (60 * 1000);
        return min;
    }


    /**
     * 定位类型
     *
     * @param type
     * @return
     */
    protected String localType(String type) {
        int ntype = 0;
        if (type == null)
            return "GPS";
        else ntype = Integer.parseInt(type);
        // Codes 0 and 2 map to LBS, 1 to GPS, 3 to WIFI; anything else falls back to GPS.
        switch (ntype) {
            case 0: //lbs
                return "LBS";
            case 1: //gps
                return "GPS";
            case 2: //lbs
                return "LBS";
            case 3: //wifi
                return "WIFI";


        }
        return "GPS";
    }

    /**
     * 轨迹回放时，关闭定位信息窗体
     */
    protected void hideInfoPop() {
        // Only dismisses; the popup reference stays set.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere with the equatorial radius.
     * Example: two points one degree of latitude apart give 0.0174533 rad × 6378.137 ≈ 111.3 km.
     */
    public double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // 纬度
        double lat1 = rad(latitude1);
        double lat2 = rad(latitude2);
        // 经度
        double lon1 = rad(longitude1);
        double lon2 = rad(longitude2);

        // 纬度之差
        double a = lat1 - lat2;
        // 经度之差
        double b = lon1 - lon2;
        // 计算两点距离的公式
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        // 弧长乘地球半径, 返回单位: 千米
        s =  s * EARTH_RADIUS;
        return s;
    }
    

    /**
     * 判断是否是车载模式
     *
     * @return true if is car mode
     */
    protected boolean isCarMode() {
        // Car mode means a 10-second update interval or a model containing "C"; a null device or
        // any exception yields false.
        try {
            if (device != null) {
                // 车载模式判断：
                // 1. sec字段为10（10秒更新一次）
                // 2. 设备类型包含"C"
                boolean is10SecondUpdate = (device.sec == 10);
                boolean isCTypeDevice = (device.device != null && device.device.contains("C"));

                boolean isCarMode = is10SecondUpdate || isCTypeDevice;

                // Logs the decision inputs on every call.
                Log.d(tag, "车载模式检测 - device.sec: " + device.sec + ", device.device: " + device.device +
                      ", is10SecondUpdate: " + is10SecondUpdate + ", isCTypeDevice: " + isCTypeDevice +
                      ", isCarMode: " + isCarMode);

                return isCarMode;
            }
        } catch (Exception e) {
            Log.e(tag, "检测车载模式时发生异常: " + e.getMessage());
        }
        return false;
    }

    /**
     * 获取GPS过滤状态（根据车载模式自动判断）
     * @return 车载模式返回false（禁用过滤），非车载模式返回配置值 GPS_FILTER_ENABLED
     */
    protected boolean isGPSFilterEnabled() {
        // 如果是车载模式，自动禁用GPS过滤
        if (isCarMode()) {
            // Car mode forces filtering off; otherwise the constant decides, and as
            // GPS_FILTER_ENABLED is false both paths return false.
            Log.d(tag, "GPS过滤状态: 车载模式，自动禁用过滤");
            return false;
        }

        // 非车载模式，使用配置值
        Log.d(tag, "GPS过滤状态: 非车载模式，使用配置值: " + GPS_FILTER_ENABLED);
        return GPS_FILTER_ENABLED;
    }

    /**
     * 是否使用 Google 地图。true 时按 Google 坐标转换，false 时按高德坐标转换。
     */
    protected abstract boolean isGMap();

    /**
     * 清除地图上的所有覆盖层（由子类实现）
     */
    protected abstract void clearMapOverlays();

    /**
     * 重置各 Activity 局部轨迹状态（由子类实现）
     */
    protected abstract void resetOrbitLocalState();

    /**
     * Called from showPopup only with a progress inside pbInfoList's range.
     */
    protected abstract void moveMarkerCamera(int progress, boolean initMoveMapCamera);

    /**
     * 轨迹点过滤。
     * @param srcPbInfoList  原始点
     * @param destPbInfoList 过滤后结果写入的目标列表（会被 clear + add）
     * @param numberOfFrequencyDivisionTrack  要处理的原始点数
     * @param isCarGpsFilter 为 true 时保留全部点，否则只保留 WGS84 定位点
     */
    public static OrbitFilterResult filterOrbitRoutePoints(
            List<PlaybackDeviceInfo> srcPbInfoList,
            List<PlaybackDeviceInfo> destPbInfoList,
            int numberOfFrequencyDivisionTrack,
            boolean isCarGpsFilter) {
        // The destination is cleared first, so with a count of zero or less or a null or empty
        // source the result is an empty list and (0, 0). Passing the same list as source and
        // destination would empty the source before reading it. Count 1 keeps the first point
        // whatever its source; otherwise the first N points are kept all (car filter) or only
        // WGS84 ones. Indexes run from 0 to N-1, so N must not exceed the source size. Example:
        // sources WGS84, LBS, WGS84 with N = 3 give (2, 2) without the car filter and (3, 2) with
        // it.
        destPbInfoList.clear();
        int filteredCount = 0;
        int gpsPointCount = 0;
        if (numberOfFrequencyDivisionTrack > 0 && srcPbInfoList != null && !srcPbInfoList.isEmpty()) {
            if (numberOfFrequencyDivisionTrack == 1) {
                destPbInfoList.add(srcPbInfoList.get(0));
                filteredCount = 1;
                gpsPointCount = GpsFieldParser.isWgs84LocateTyp(srcPbInfoList.get(0).source) ? 1 : 0;
            } else if (isCarGpsFilter) {
                for (int i = 0; i < numberOfFrequencyDivisionTrack; i++) {
                    PlaybackDeviceInfo info = srcPbInfoList.get(i);
                    destPbInfoList.add(info);
                    if (GpsFieldParser.isWgs84LocateTyp(info.source)) {
                        gpsPointCount++;
                    }
                }
                filteredCount = destPbInfoList.size();
            } else {
                for (int i = 0; i < numberOfFrequencyDivisionTrack; i++) {
                    PlaybackDeviceInfo info = srcPbInfoList.get(i);
                    if (GpsFieldParser.isWgs84LocateTyp(info.source)) {
                        destPbInfoList.add(info);
                        gpsPointCount++;
                    }
                }
                filteredCount = destPbInfoList.size();
            }
        }
        return new OrbitFilterResult(filteredCount, gpsPointCount);
    }

    /**
     * {@link #filterOrbitRoutePoints(List, List, int, boolean)} 的便捷包装：
     * 源 = lsTemp，目标 = {@link #pbInfoList}。
     */
    protected OrbitFilterResult filterOrbitRoutePoints(List<PlaybackDeviceInfo> lsTemp, int numberOfFrequencyDivisionTrack, boolean isCarGpsFilter) {
        // Writes into pbInfoList, so lsTemp must be a different list.
        return filterOrbitRoutePoints(lsTemp, pbInfoList, numberOfFrequencyDivisionTrack, isCarGpsFilter);
    }

    /**
     * 更新轨迹标题栏显示（tvvTitle）。
     * - filteredCount > 0 → "{device.name}  (filteredCount)"；
     * - filteredCount = 0 → 仅 "{device.name}"。
     */
    protected void updateOrbitTitle(int filteredCount) {
        // Example: name "Car1" and count 25 give "Car1  (25)"; a count of 0 shows just the name.
        if (tvvTitle == null || device == null) return;
        if (filteredCount > 0) {
            tvvTitle.setText(device.name + "  (" + filteredCount + ")");
        } else {
            tvvTitle.setText(device.name);
        }
    }

    /**
     * 清空轨迹点列表，重置进度条、标题和地图覆盖层
     */
    protected void resetTrackDisplay() {
        // The popup is closed before the list it reads from is emptied; the seek bar max goes to 0
        // so no stale index remains, then the subclass clears its overlays and own state.
        hideInfoPop();
        pbInfoList.clear();
        if (sbh_progress != null) {
            sbh_progress.setMax(0);
            sbh_progress.setProgress(0);
        }
        updateOrbitTitle(0);
        clearMapOverlays();
        resetOrbitLocalState();
    }

    /**
     * 所选日期在 ALLROUTER 中没有轨迹时，跳过本次查询轨迹。
     */
    protected boolean shouldSkipRouteFetchForSelectedDate(String playDay) {
        // An ALLROUTER value of 10 characters or fewer counts as no route information, so the
        // fetch goes ahead.
        return Config.ALLROUTER.length() > 10
                && !GpsFieldParser.hasRouteOnDate(Config.ALLROUTER, playDay);
    }

    @Override
    protected boolean isApplyStatusBarInsets() {
        // The base activity's status-bar padding is turned off because setupEdgeToEdgeInsets
        // handles the top space and bottom margins itself.
        return false;
    }

    /**
     * Applies system bar insets: sizes the status-bar space and adds the bottom inset to the control panels' margins.
     */
    protected void setupEdgeToEdgeInsets() {
        View contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }

        // Runs on every inset dispatch; views are only changed when a value differs, which avoids
        // needless relayouts, and the insets are returned unconsumed so children still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            View topStatusSpace = findViewById(R.id.top_status_space);
            if (topStatusSpace != null && topStatusSpace.getLayoutParams().height != bars.top) {
                topStatusSpace.getLayoutParams().height = bars.top;
                topStatusSpace.requestLayout();
            }

            // Each panel keeps its own base margin in dp, with the navigation-bar inset added on
            // top.
            applyBottomMargin(findViewById(R.id.control), bars.bottom, 30);
            applyBottomMargin(findViewById(R.id.control2), bars.bottom, 0);
            applyBottomMargin(findViewById(R.id.control0), bars.bottom, 0);
            applyBottomMargin(findViewById(R.id.inlay), bars.bottom, 85);
            applyBottomMargin(findViewById(R.id.outlay), bars.bottom, 49);
            return windowInsets;
        });
    }

    private void applyBottomMargin(View view, int bottomInset, int marginDp) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // dp converted with rounding and then the inset added, e.g. 30 dp at density 3.0 gives
        // (int) 90.5 = 90, plus a 63 px inset is 153.
        int desiredBottomMargin = (int) (marginDp * getResources().getDisplayMetrics().density + 0.5f) + bottomInset;
        if (params.bottomMargin != desiredBottomMargin) {
            params.bottomMargin = desiredBottomMargin;
            view.setLayoutParams(params);
        }
    }

}
