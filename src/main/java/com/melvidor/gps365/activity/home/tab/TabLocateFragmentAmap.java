/*
 * Shows the tracked device's last known position on an AMap map tab and keeps it current.
 * GetNewData fetches the device record over HTTP and stores it as the current device. Disp then
 * parses the comma-separated gps field and the log status into shared status strings, and redraws
 * the single device marker with an info view above it. Three Handler runnables drive refreshing: a
 * one-second countdown that re-polls during a locate request, a periodic refresh every refreshTime
 * seconds, and a delayed re-query after resume when the device is offline. The fragment also
 * handles the header and bottom-bar clicks (chat, track, more, share, navigation) and the phone's
 * own location layer with a heading arrow. It forwards its lifecycle calls to the MapView.
 */
package com.melvidor.gps365.activity.home.tab;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.TDMapActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.listener.MyOrientationListener;
import com.melvidor.gps365.menuact.ChatActivity;
import com.melvidor.gps365.menuact.MineActivity;
import com.melvidor.gps365.menuact.MoreActivity;
import com.melvidor.gps365.menuact.track.OrbitActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.titleact.CustomNameActivity;
import com.melvidor.gps365.titleact.DeviceDetail;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.ShareUtils;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabLocateFragmentAmap extends TabMapBaseFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.OnMyLocationChangeListener {
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private final static int FILL_COLOR = Color.argb(0, 0, 0, 0);
    /**
     * Fine and coarse location permissions, requested together under request code 12 when the
     * locate button is pressed without permission. onRequestPermissionsResult decides from the
     * first grant result only.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so it is visible outside any one instance. It is set true in onResume and cleared in
     * onPause and onDestroy, which lets other code tell whether this map tab is on screen.
     */
    public static boolean isForeground = false;
    public static boolean uploc = false;
    MapView amapView;
    ImageButton EARTH;
    private AMap amapMap;
    private TextView tvvTitle;
    TextView tvSec;
    ImageView td;
    private ImageView street;
    private AlertDialog dialog;
    private EditText etTime;
    private Animation animation;
    private String lasturl;
    private String log;
    private int mXDirection;
    private MyOrientationListener myOrientationListener;
    /**
     * locfrist stays true until the first successful phone fix fits the camera around both the
     * phone and the device, and toggling the location layer off resets it. isBaiseOn true means
     * the normal map type and false means satellite; sodisplay reuses it to pick the map flag of
     * the web link.
     */
    private boolean locfrist = true, isBaiseOn = true;
    /**
     * Countdown value shown in tvSec during a locate request. 6 is both its start and its reset
     * value, and reqloc only starts a new request while it equals 6.
     */
    private int second = 6;
    private String userName, passWord;
    private int login_mode;
    /**
     * Default zoom used by the load-time and delayed zooms, and as the fallback when the camera
     * position is unavailable while redrawing the marker.
     */
    private final int zoom = 17;
    private int ilevel = 0;
    /**
     * Battery percent parsed from device.bat in Disp; a non-numeric value becomes 0. Status
     * strings include the percentage only when it is zero or more.
     */
    private int IBat = 100;
    /**
     * Set in onResume and cleared by upTimer or after a successful marker draw. While it is true,
     * an offline or no-data result in Disp schedules upTimer, so a resumed screen retries once
     * after Config.uptimer seconds.
     */
    private boolean onresumestart = false;
    private int iIcon;
    /**
     * Counts the 6-second rounds of the current locate request. reqloc sets it to 1 and
     * updateTimer1 increments it; the countdown stops once it reaches 15, and GetNewData can jump
     * it to 15 to end early.
     */
    private int times = 0;
    /**
     * Raw values from the device's gps field, filled by Disp: the fix time (converted for display
     * and raw), the satellite count (kept as a string, default "0"), speed and course degrees.
     */
    private String time = "", gpstime = "", speed = "", sate = "0", degree = "";
    private int alt = 0;
    private String deviceData = "";
    String gpstatus, commtimetatus, gpstimetatus, addresstatus, timestatus;
    private String kmStatus = "", altStatus = "", locStatus = "", tempStatus = "", batStatus = "", timeStatus = "",
            commStatus = "";
    /**
     * Connection state derived by Disp from the log prefix: 1 when the log starts with IN and
     * speed is not "0", 0 for IN with zero speed, 2 for Out/OUT, 3 for anything else.
     */
    private int online = 0;
    File nfile;
    ImageView BtnLoc, ivRefresh;
    private boolean isRefresh;

    /**
     * Map coordinates of the device after CommonUtils.convertLatLng, written by Disp. They stay
     * null until the first draw, and getAddress, sharing and navigation all read them.
     */
    private Double alat, alon;
    /**
     * Converted coordinates used only by sodisplay to build the web map link; 0.0 makes it give
     * up.
     */
    Double glat = 0.0, glon = 0.0;

    /**
     * The single device marker. Disp removes it and adds a new one on every redraw, and showPopup
     * and hidePopup do nothing while it is null.
     */
    private Marker mMarkerLoc = null;

    private ScreenStatusReceiver receiver;

    /**
     * True while the phone's location layer is off. getAddress and Disp only re-show the info view
     * while this is true.
     */
    private Boolean NotOpenLoc = true;

    PopupWindow popup = null;

    /**
     * Marker style copied from device.marker. Values 0 to 10 pick bundled icons, 11 uses the
     * per-device logo, and anything else uses the fallback icon.
     */
    private int iMarker;
    View markerPop;
    /**
     * Whether the info view should be visible. Marker and map clicks flip it, and automatic
     * re-shows happen only while it is true.
     */
    Boolean pop = true;

    /**
     * handler2 runs only the periodic rupdateTimer, so that chain can be cancelled without
     * touching upTimer, updateTimer or the delayed zoom queued on handler.
     */
    private Handler handler2 = new Handler();
    private Boolean create = true;
    private int iSec = 600;
    private int iSpd = 0;
    private Handler handler = new Handler();

    /**
     * Does nothing but remove its own pending posts; initData posts it once, one second after
     * setup.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(updateTimer);
        }
    };

    private LatLng sourceLatLng = new LatLng(39.989646, 116.480864);

    // re-query the device position after the configured delay
    private Runnable upTimer = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(upTimer);
            // Cleared before fetching so that the Disp run triggered by this fetch does not
            // schedule upTimer again; otherwise an offline device would be re-queried in an
            // endless loop.
            onresumestart = false;
            IOUtils.log(mContext, "uptimer initDiveceInfo");
            // 88 only tags the caller; GetNewData compares Loc with 2 and 3 alone, so this request
            // never shows the network-error toast.
            GetNewData(88);
        }
    };

    /**
     * Wall-clock milliseconds of the last rupdateTimer run that passed its gate; 0 lets the first
     * run through.
     */
    long ruplog = 0;

    // periodic refresh while no countdown is running
    private Runnable rupdateTimer = new Runnable() {
        @Override
        public void run() {
            // Several paths post this runnable, so copies can pile up. Only a run at least
            // refreshTime - 5 seconds after the last accepted one continues. Example: with
            // refreshTime 30 and two copies due at once, the first passes, reposts and stamps
            // ruplog; the second sees 0 elapsed seconds and ends without reposting.
            if ((System.currentTimeMillis() - ruplog) / 1000 >= refreshTime - 5) {
                // Reposted before the refresh work, so an exception below cannot break the
                // periodic cycle.
                handler2.postDelayed(rupdateTimer, refreshTime * 1000);
                ruplog = System.currentTimeMillis();
                try {
                    // Refreshes only when no locate countdown is on screen (hidden or empty text).
                    // Resetting second and removing updateTimer1 keeps a stale countdown from
                    // ticking alongside this fetch.
                    if (tvSec.getVisibility() == View.INVISIBLE || TextUtils.isEmpty(tvSec.getText())) {
                        second = 6;
                        handler1.removeCallbacks(updateTimer1);
                        if (isNetworkConnected(mContext)) {
                            GetNewData(33);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };

    // one-second countdown after a position request
    private Runnable updateTimer1 = new Runnable() {
        @Override
        public void run() {
            // Reposted first so it ticks every second for as long as the countdown stays visible;
            // only the hidden branch below stops it.
            handler1.postDelayed(updateTimer1, 1000);
            if (tvSec.getVisibility() == View.VISIBLE) {
                second--;
                tvSec.setText("" + second);
                // End of a 6-second round. Example: reqloc sets times to 1; six ticks later second
                // reaches 0, times becomes 2 and GetNewData(12) runs. Without network it redraws
                // cached data with Disp(97) instead.
                if (second <= 0) {
                    times++;
                    second = 6;
                    tvSec.setText("" + second);
                    try {
                        if (isNetworkConnected(mContext)) {
                            GetNewData(times + 10);
                        } else {
                            Disp(97);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Checked on every tick rather than only at round end, so a response that sets
                // times to 15 ends the countdown within a second. Counting from 1, reaching 15
                // takes 14 rounds, about 84 seconds.
                if (times >= 15) {
                    stopRequestPos();
                }
                return;
            }
            // Reached when something else hid tvSec, such as Disp for an offline device. Ticking
            // stops, the refresh button comes back, and the periodic refresh takes over.
            second = 6;
            ivRefresh.setVisibility(View.VISIBLE);
            tvSec.setVisibility(View.INVISIBLE);
            handler1.removeCallbacks(updateTimer1);
            handler2.postDelayed(rupdateTimer, refreshTime * 1000);
            tvSec.setText("");
        }
    };

    /**
     * Opens the system location settings only when the GPS provider is disabled; otherwise it does
     * nothing.
     */
    private void openGPSSettings() {
        LocationManager alm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case (12): {
                // Code 12 comes from the locate button. On grant it repeats that button's
                // off-to-on path: hide the info view, offer the GPS settings, and turn on the
                // location layer only if it is still off.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hidePopup();
                    openGPSSettings();
                    flag = true;
                    if (NotOpenLoc) {
                        init();
                        NotOpenLoc = false;
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(mContext,
                            UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Boolean flag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finishes every activity ActivityCollector tracks and starts again from WelcomeActivity.
     * initData uses this after switching to map type 4 when this map cannot be created.
     */
    private void restartApplication() {
        ActivityCollector.finishAll();
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        startActivityWithAnim(intent);
        finish();
    }

    @Override
    protected void reqloc(String res) {
        super.reqloc(res);
        // Starts a locate request: send the locate command, fetch once immediately, spin the
        // refresh icon and start the 6-second countdown. Nothing happens while the refresh button
        // is disabled or a countdown is running (second not 6).
        if (isNetworkConnected(mContext)) {
            try {
                if (ivRefresh.isEnabled()) {
                    if (second == 6) {
                        times = 1;
                        requestNetData(res);

                        try {
                            GetNewData(8);
                        } catch (Exception ignored) {

                        }

                        animation = AnimationUtils.loadAnimation(mContext, R.anim.img_animation);
                        LinearInterpolator lin = new LinearInterpolator();
                        animation.setInterpolator(lin);
                        ivRefresh.startAnimation(animation);
                        second = 6;
                        tvSec.setText(second + "");
                        tvSec.setVisibility(View.VISIBLE);
                        // Removing before posting keeps two copies of updateTimer1 from running at
                        // once, which would count down twice per second.
                        handler1.removeCallbacks(updateTimer1);
                        handler1.postDelayed(updateTimer1, 1000);
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(mContext,
                    UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }
    }

    private void initMap() {
        MapUtil.getzone(mContext);
        amapView.setVisibility(View.VISIBLE);
        // getMap only works after amapView.onCreate has been called, which initData does before
        // calling this method.
        amapMap = amapView.getMap();
        AMapHelper.setAMapLang(amapMap);

        // Only the first setup (flag starts true) queues the 3-second zoom; the load listener
        // below zooms again once tiles are ready, and clears flag too.
        if (flag) {
            flag = false;
            delayZoomMap();
        }

        amapMap.addOnMapLoadedListener(() -> {
            if (amapMap != null) {
                flag = false;
                amapMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                amapMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            }
        });

        // The first redraw and fetch run one second after setup, once the listeners and map type
        // below are in place.
        mHandler.postDelayed(this::httpWatchPosition, 1000);

        UiSettings mUiSettings = amapMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        amapMap.setOnMarkerClickListener(this);
        amapMap.setOnMapClickListener(this);
        if (isBaiseOn) {
            amapMap.setMapType(AMap.MAP_TYPE_NORMAL);
            EARTH.setBackgroundResource(R.drawable.loc_map);
        } else {
            amapMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            EARTH.setBackgroundResource(R.drawable.loc_map_p);
        }
        // The info view is a plain View placed at screen coordinates, so it is re-placed on every
        // camera change to stay above the marker while the user pans or zooms.
        amapMap.addOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition arg0) {
            }

            @Override
            public void onCameraChange(CameraPosition arg0) {
                showPopup();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker tap toggles the info view the same way a map tap does. Returning true consumes
        // the event so the SDK's default marker handling does not run.
        if (pop) {
            pop = false;
            hidePopup();
        } else {
            pop = true;
            try {
                showPopup();
            } catch (Exception ignored) {

            }
        }
        return true;
    }


    // TODO:show or hidden popup
    @Override
    public void onMapClick(LatLng arg0) {
        // Any tap on the map toggles pop, so taps alternate between hiding and showing the info
        // view.
        if (pop) {
            pop = false;
            hidePopup();
        } else {
            pop = true;
            showPopup();
        }
    }

    @Override
    protected void onChangeOfDevice() {
        super.onChangeOfDevice();

        Log.i(tag, "onChangeOfDevice");
        // The cached address belongs to the previous device, so it is cleared before the popup can
        // show it for the new one. The zoom runs after the same 3-second delay as at startup.
        addrStatus = "";
        delayZoomMap();
    }

    private void delayZoomMap() {
        // Runs 3 seconds later and is skipped if the view has been destroyed by then; it changes
        // only the zoom and keeps the current centre.
        handler.postDelayed(() -> {
            if (isDestroyView()) return;
            if (null != amapMap) {
                amapMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            }
        }, 3000);
    }

    @Override
    protected void refreshData(int refreshId) {
        super.refreshData(refreshId);
        try {
            // Remove then post restarts the periodic timer from now, so a manual refresh pushes
            // the next automatic one a full interval away.
            handler2.removeCallbacks(rupdateTimer);
            handler2.postDelayed(rupdateTimer, refreshTime * 1000);
            second = 6;
            if (isNetworkConnected(mContext)) {
                GetNewData(1);
            } else {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets the base class read whether the refresh button is showing, which is hidden during a
     * locate countdown.
     */
    @Override
    protected int getRefreshVisible() {
        return ivRefresh.getVisibility();
    }

    /**
     * Converts a point from the given source coordinate type into the SDK's coordinate system with
     * CoordinateConverter.
     */
    private LatLng convert(LatLng sourceLatLng, CoordinateConverter.CoordType coord) {
        CoordinateConverter converter = new CoordinateConverter(mContext);
        converter.from(coord);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    @Override
    protected void getAddress() {
        super.getAddress();
        // Unboxing alat/alon is safe because the null checks short-circuit first. With no usable
        // coordinates the address becomes the "..." placeholder.
        if (alat != null && alon != null && alat != 0 && alon != 0) {
            String url1 = ("https://restapi.amap.com/v3/geocode/regeo?" + "output=" + "xml"
                    + "&location=" + alon + "," + alat + "&key=");
            // url1 is only a cache key built from the coordinates; lasturl is set only after a
            // successful lookup. Unchanged coordinates skip the network call and append "..." to
            // the current address instead.
            if (!url1.equals(lasturl)) {
                AMapHelper.geocodeAddress(alat, alon, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.log(mContext, "onError");
                        addrStatus = "...";
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        if (NotOpenLoc) {
                            if (pop) {
                                showPopup();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(mContext, response);
                        Log.i(tag, "amap address:" + response);
                        // The key is recorded before parsing, so the same coordinates are not
                        // looked up again even if the cleaned text turns out empty.
                        lasturl = url1;
                        addrStatus = response.trim();
                        addrStatus = sanitizeMapAddressResponse(addrStatus, alat, alon);
                        if (NotOpenLoc) {
                            if (pop) {
                                showPopup();
                            }
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
            } else {
                addrStatus = addrStatus + "...";
                if (NotOpenLoc) {
                    if (pop) {
                        showPopup();
                    }
                }
            }
        } else {
            addrStatus = "...";
            if (NotOpenLoc) {
                if (pop) {
                    showPopup();
                }
            }
        }
    }

    // TODO:点击事件
    @Override
    public void initListener() {
        // TODO:点击事件
        findViewById(R.id.tvvTitle).setOnClickListener(this::onClick);
        findViewById(R.id.ivDeviceList).setOnClickListener(this::onClick);
        findViewById(R.id.tvAdd).setOnClickListener(this::onClick);
        findViewById(R.id.ivRefresh).setOnClickListener(this::onClick);
        findViewById(R.id.earth).setOnClickListener(this::onClick);

        // TODO:底部按钮点击事件
        findViewById(R.id.BtnLoc).setOnClickListener(this::onClick);
        findViewById(R.id.btnROUTE).setOnClickListener(this::onClick);
        findViewById(R.id.tvROUTE).setOnClickListener(this::onClick);
        findViewById(R.id.btnMSG).setOnClickListener(this::onClick);
        findViewById(R.id.tvMSG).setOnClickListener(this::onClick);
        findViewById(R.id.street).setOnClickListener(this::onClick);
        findViewById(R.id.btnMORE).setOnClickListener(this::onClick);
        findViewById(R.id.tvMORE).setOnClickListener(this::onClick);
        findViewById(R.id.btnSET).setOnClickListener(this::onClick);
        findViewById(R.id.tvSET).setOnClickListener(this::onClick);
        findViewById(R.id.BtnSWX).setOnClickListener(this::onClick);
        findViewById(R.id.btnNAVI).setOnClickListener(this::onClick);
        // The map-light button may be absent from this layout, so it is wired only when
        // findViewById returns a view.
        View btnMapLightView = findViewById(R.id.btnMapLight);
        if (btnMapLightView != null) {
            btnMapLightView.setOnClickListener(v -> handleMapLightClick());
        }
    }

    // TODO:获取view
    @Override
    public void initViews() {
        // Binds the views that the timers, the refresh logic and the info-view positioning use;
        // BtnLoc, tvvTitle, td and street are looked up later in initData and onResume.
        amapView = (MapView) findViewById(R.id.amapView);
        // TODO:倒数时间
        tvSec = (TextView) findViewById(R.id.tvSec);
        // TODO:点击刷新按钮
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        // TODO: change map
        EARTH = (ImageButton) findViewById(R.id.earth);
        // todo marker info PopupWindow
        markerPop = findViewById(R.id.popup);

        // TODO:倒数时间
        tvSec = (TextView) findViewById(R.id.tvSec);
        // TODO:点击刷新按钮
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        // TODO: change map
        EARTH = (ImageButton) findViewById(R.id.earth);
        // todo marker info PopupWindow
        markerPop = findViewById(R.id.popup);
    }

    /**
     * Reports a location and address to the server for the device's IMEI, with the time zone
     * added. The response is only logged, and the progress dialog is dismissed on both outcomes.
     */
    private void UpdateLoc(String loc, String addr) {
        String url1 = Config.SERVER_URL + "api_updateloc.php?imei=" + device.imei
                + "&loc=" + loc + "&addr=" + addr + "&tm=" + MapUtil.getzone(mContext);
        IOUtils.log(mContext, url1);
        OkHttpUtils.get().url(url1).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000)
                .readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(mContext, response);
                        // TODO:progress dialog
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    private void getNet(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnMSG:
            case R.id.tvMSG:
                // Message, More and Share first reload the current device. If it has expired,
                // checkAndRemindExpire shows its reminder and the action stops; any exception here
                // stops it as well.
                try {
                    getCurrentDevice();
                    if (ExpireRemindUtils.checkAndRemindExpire(mContext, device)) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                startChatActivity();
                break;
            case R.id.ivDeviceList:
                // 默认显示设备
                if (Config.agent) {
                    if (userName.startsWith("@*")) {
                        startDeviceListActivity();
                    } else {
                        Intent intent = new Intent(mContext, DeviceListActivity.class);
                        startForResultActivityWithAnim(intent, 1001);
                    }
                } else {
                    startDeviceListActivity();
                }
                break;
            case R.id.ivRefresh:
                refresh();
                break;
            case R.id.tvAdd:
                startAddDeviceActivity();
                break;
            case R.id.btnROUTE:
            case R.id.tvROUTE:
                startOrbitActivity();
                break;

            case R.id.earth:
                // Switches between normal and satellite maps and swaps the button image to match;
                // initMap applies the same flag on setup.
                if (isBaiseOn) {
                    EARTH.setBackgroundResource(R.drawable.loc_map_p);
                    amapMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    isBaiseOn = false;
                } else {
                    EARTH.setBackgroundResource(R.drawable.loc_map);
                    amapMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    isBaiseOn = true;
                }
                break;
            case R.id.BtnLoc:
                // The locate button toggles the phone's location layer. Without permission it only
                // requests it, and the result continues in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, 12);
                } else {
                    hidePopup();
                    flag = true;
                    if (NotOpenLoc) {
                        init();
                        NotOpenLoc = false;
                    } else {
                        // Turning the layer off clears the whole map, including the device marker.
                        // Disp(3) then redraws the marker from cached data before a fresh fetch
                        // runs and the refresh timer restarts.
                        locfrist = true;
                        amapMap.clear();
                        amapMap.setMyLocationEnabled(false);
                        myOrientationListener.stop();
                        NotOpenLoc = true;
                        Disp(3);
                        try {
                            if (isNetworkConnected(mContext)) {
                                GetNewData(3);
                                refreshData(4);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;

            case R.id.btnSET:
            case R.id.tvSET:
                startMineActivity();
                break;
            case R.id.tvvTitle:
                Intent intent = new Intent(mContext, DeviceDetail.class);
                intent.putExtra("bannerurl", "1");
                startActivityWithAnim(intent);
                break;

            case R.id.btnMORE:
            case R.id.tvMORE:
                try {
                    getCurrentDevice();
                    if (ExpireRemindUtils.checkAndRemindExpire(mContext, device)) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                startMoreActivity();
                break;


            case R.id.BtnSWX:// 分享
                try {
                    getCurrentDevice();
                    if (ExpireRemindUtils.checkAndRemindExpire(mContext, device)) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                try {
                    // Map types other than 1 and 4 share a Google Maps query link with the
                    // device's raw coordinates through ShareUtils. The other two build their own
                    // link from the converted coordinates below.
                    if (Config.mapType != 1
                            && Config.mapType != 4) {
                        String loc = device.latitude_google + "," + device.longitude_google + "," + addrStatus;
                        String googleShareUrl = "http://maps.google.com/maps?q="
                                + device.latitude_google + "," + device.longitude_google;
                        ShareUtils.sharePosition(googleShareUrl, device, timeStatus, kmStatus, addrStatus);
                        return;
                    }
                    Base64.Encoder encoder = Base64.getEncoder();
                    byte[] bytes = (alat + "," + alon + "," + addrStatus).getBytes("UTF-8");
                    String url;
                    // The link carries Base64 of "lat,lon,address" in UTF-8. The address is added
                    // as its own parameter only when it is longer than 5 characters, so the
                    // 3-character "..." placeholder is never sent.
                    if (addrStatus.length() > 5) {
                        url = "http://www.tracking-portal.example/sloc_amap.php?m=" + encoder.encodeToString(bytes)
                                + "&add=" + URLEncoder.encode(addrStatus) + "&tm=" + MapUtil.getzone(mContext);
                    } else {
                        url = "http://www.tracking-portal.example/sloc_amap.php?m=" + encoder.encodeToString(bytes)
                                + "&tm=" + MapUtil.getzone(mContext);
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, UIUtils.getString(R.string.loc_share));
                    shareIntent.putExtra(Intent.EXTRA_TITLE, UIUtils.getString(R.string.loc_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "IMEI " + device.imei + "\n"
                            + UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + " "
                            + timeStatus + "\n" + UIUtils.getString(R.string.ic_menu_gps) + " " + kmStatus.trim()
                            + "\n" + addrStatus.trim() + "\n" + url);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, UIUtils.getString(R.string.loc_share)));
                } catch (Exception ex) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.openfailed),
                            Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.btnNAVI://AutoNavi 导航
                try {
                    // Targets one navigation app package with a route URI ending at the device
                    // (alat/alon). If that app is missing, startActivity throws and the catch
                    // below handles it.
                    Intent intent1 = new Intent("android.intent.action.VIEW");
                    intent1.setPackage("com.autonavi.minimap");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    Uri uri = Uri.parse("androidamap://route?sourceApplication=2131820726&sname=我的位置&dlat="
                            + alat + "&dlon=" + alon + "&dev=0" + "&m=0&t=1");
                    intent1.setData(uri);
                    startActivity(intent1);
                } catch (Exception ex) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.openfailed),
                            Toast.LENGTH_SHORT).show();// 没安装AutoNavi
                    // The app-store link is tried directly when Play services are available.
                    // Otherwise it is tried inside a try, with a web download page as the last
                    // fallback.
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
                        Uri geo2 = Uri.parse("market://details?id=com.autonavi.minimap");
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, geo2);
                        startActivity(intent2);
                    } else {
                        try {
                            Intent intent3 = new Intent(Intent.ACTION_VIEW);
                            intent3.setData(Uri
                                    .parse("market://details?id=com.autonavi.minimap"));
                            startActivity(intent3);
                        } catch (Exception ex1) {
                            Intent intent3 = new Intent(Intent.ACTION_VIEW);
                            intent3.setData(Uri
                                    .parse("https://shouji.baidu.com/software/31989277.html"));
                            startActivity(intent3);
                        }
                    }
                }

                break;
        }

    }

    /**
     * Returns whether the package is installed. A null or empty name gives false;
     * GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept.
     */
    private boolean isAvilible(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void requestNetData(String res) {
        super.requestNetData(res);
        // The locate command is sent only for a device whose stop value is not negative and when
        // the current IMEI is exactly 15 characters; otherwise nothing is requested.
        if (device.stop >= 0) {
            if (MelviDorApplication.currentImei.length() == 15) {
                String url1 = Config.SERVER_URL + "api_loc.php?imei=" + MelviDorApplication.currentImei
                        + "&t=" + res + "&tm=" + MapUtil.getzone(mContext);
                IOUtils.log(mContext, url1);
                OkHttpUtils.get().url(url1).addHeader("User-Agent", Config.AGENT).build()
                        .connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                if (isLive()) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                    ivRefresh.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(mContext, response);
                                if (isLive()) {
                                    try {
                                        JSONObject person = new JSONObject(response);
                                        String result = person.getString("result");
                                        // A result other than "Y", or an unparsable reply, brings
                                        // the refresh button back so the user can retry. isLive
                                        // guards both callbacks against a fragment that has gone
                                        // away.
                                        if (!("Y".equals(result))) {
                                            ivRefresh.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        ivRefresh.setVisibility(View.VISIBLE);
                                        e.printStackTrace();
                                    }
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A pending upTimer would call GetNewData and touch views after they are gone, so it is
        // removed before the view is torn down.
        handler.removeCallbacks(upTimer);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops both refresh runnables, destroys the MapView and drops it, unregisters the screen
        // receiver, and switches off the location layer and the orientation sensor.
        isForeground = false;
        try {
            handler1.removeCallbacks(updateTimer1);
            handler2.removeCallbacks(rupdateTimer);
        } catch (Exception ignored) {

        }
        try {
            amapView.onDestroy();
            amapView = null;
        } catch (Exception ignored) {
        }
        try {
            if (receiver != null) {
                RegisterReceiverHelper.unregisterReceiver(mContext, receiver);
            }
        } catch (Exception ignored) {

        }
        if (!NotOpenLoc) {
            amapMap.setMyLocationEnabled(false);
            NotOpenLoc = true;
        }
        // TODO:STOP Northern Arrow
        try {
            if (myOrientationListener != null)
                myOrientationListener.stop();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Without a device there is nothing to show, and the later steps all read device.
        if (device == null) {
            return;
        }
        // MapView must get onCreate with the saved state before initMap calls getMap.
        amapView.onCreate(savedInstanceState);
        // demo device
        try {
            // One fixed IMEI switches the app into demo mode, and onResume skips the token upload
            // in that mode.
            if ("200000000000001".equals(device.imei)) {
                MelviDorApplication.demo = true;
            } else {
                MelviDorApplication.demo = false;
            }
            ExpireRemindUtils.checkAndRemindExpire(mContext, device);
        } catch (Exception e) {
            return;
        }
        // TODO:progress dialog
        mProgressDilog = new MProgressDilog(this.mContext);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        BtnLoc = (ImageView) findViewById(R.id.BtnLoc);

        td = (ImageView) findViewById(R.id.td);
        if (td != null) {
            // The td button stays visible only for zone 8 with a map type other than 2 and a
            // device whose loc is "CN". A resource flag decides whether it opens TDMapActivity or
            // the web map.
            if (Config.ZONE != 8
                    || Config.mapType == 2
                    || !"CN".equals(device.loc)) {
                td.setVisibility(View.INVISIBLE);
            }
            td.setOnClickListener(view -> {
                if (getResources().getBoolean(R.bool.isGoTDMap)) {
                    startActivityWithAnim(new Intent(mContext, TDMapActivity.class));
                } else {
                    sodisplay();
                }
            });
        }
        try {
            userName = preferenceUtil.getString("userName");
            passWord = preferenceUtil.getString("passWord");
            login_mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
            tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        } catch (Exception ignored) {

        }

        try {
            tvvTitle.setText(device.name);
        } catch (Exception ignored) {

        }

        try {
            // A gps string shorter than 10 characters, or a missing one, sends the user to the
            // device list.
            if (device.gps.length() < 10) {
                startDeviceListActivity();
            }
        } catch (Exception e) {
            startDeviceListActivity();
        }
        try {
            initMap();
        } catch (Exception e) {
            Toast.makeText(mContext, UIUtils.getString(R.string.map_cannot_use),
                    Toast.LENGTH_SHORT).show();
            // If this map cannot be created, map type 4 is saved and the app restarts so that the
            // other map implementation is used.
            Config.mapType = 4;
            preferenceUtil.putInt(com.melvidor.gps365.util.Config.ZX_MAP_TYPE, Config.mapType);
            Toast.makeText(mContext, UIUtils.getString(R.string.success_submit),
                    Toast.LENGTH_SHORT).show();
            restartApplication();
        }
        if (isNetworkConnected(mContext)) {
            GetNewData(1);
        }
        // Devices in group type 3 keep the screen on while this tab is shown.
        if (Device365GPSUtils.isDeviceGroupType3()) {
            try {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception ignored) {
            }
        }
        handler.postDelayed(updateTimer, 1000);
        // A blank device name opens the rename screen with an input-error toast.
        if (device.name != null) {
            if (device.name.trim().length() == 0) {
                startActivityWithAnim(new Intent(mContext, CustomNameActivity.class));
                Toast.makeText(mContext, UIUtils.getString(R.string.input_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Visible but empty: no countdown is running, and the isEmpty test in rupdateTimer still
        // lets the periodic refresh proceed.
        tvSec.setText("");
        tvSec.setVisibility(View.VISIBLE);
        initOritationListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the MapView first. The rest re-registers the screen receiver, reloads
        // the device, handles a pending chat notice, and then redraws and refreshes.
        try {
            if (amapView != null)
                amapView.onResume();
        } catch (Exception ignored) {
        }
        isForeground = true;
        onresumestart = true;
        // A new receiver is registered on each resume and unregistered in onPause, and it listens
        // only for screen-off.
        receiver = new ScreenStatusReceiver();
        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        RegisterReceiverHelper.registerReceiver(mContext, receiver, mScreenOnFilter);
        try {
            getCurrentDevice();
        } catch (Exception e) {
            return;
        }
        if (device != null) {
            try {
                if (device.gps.length() < 10) {
                    startDeviceListActivity();
                }
            } catch (Exception e) {
                startDeviceListActivity();
                return;
            }
            try {
                // A stored notice "500,<imei>" or "501,<imei>" selects that device and opens chat,
                // with the chat preference "1" or "2"; anything of 4 characters or fewer is
                // ignored.
                String mcharset = IOUtils.readFileString(mContext);
                if (mcharset.length() > 4) {
                    if (mcharset.startsWith("500,")) {
                        preferenceUtil.putString("notimei", mcharset.replace("500,",
                                ""));
                        MelviDorApplication.getSharedPreferenceUtil()
                                .putString("chat", "1");
                        String notimei = preferenceUtil.getString("notimei");
                        MelviDorApplication.getSelDevice(notimei, true);
                        preferenceUtil.putString("preimei", notimei);
                        MelviDorApplication.initData(notimei);
                        startChatActivity();
                    } else if (mcharset.startsWith("501,")) {
                        preferenceUtil.putString("notimei", mcharset.replace("501,",
                                ""));
                        MelviDorApplication.getSharedPreferenceUtil()
                                .putString("chat", "2");
                        String notimei = preferenceUtil.getString("notimei");
                        MelviDorApplication.getSelDevice(notimei, true);
                        preferenceUtil.putString("preimei", notimei);
                        MelviDorApplication.initData(notimei);
                        startChatActivity();
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                userName = preferenceUtil.getString("userName");
                passWord = preferenceUtil.getString("passWord");
                login_mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
                street = (ImageView) findViewById(R.id.street);
            } catch (Exception ignored) {

            }
            // TODO:地图类型
            if (Config.mapType == 2) {
                // Map type 2 hides the locate button.
                BtnLoc.setVisibility(View.INVISIBLE);
            } else {
                BtnLoc.setVisibility(View.VISIBLE);
            }
            // TODO:If DEVICE EXPIRED
            if (ExpireRemindUtils.checkAndRemindExpire(mContext, device)) {
                // An expired device stops here, so the title, the token upload, the file cleanup
                // and the redraw are all skipped.
                return;
            }
            try {
                tvvTitle.setText(device.name);
                Config.NAME = device.name;
            } catch (Exception ignored) {
            }
            if (Device365GPSUtils.isDeviceGroupType3()) {
                try {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception ignored) {
                }
            }
            if (isNetworkConnected(mContext)) {
                try {
                    // The registration name has dashes and spaces removed before it is passed on.
                    String accn = preferenceUtil.getString(com.melvidor.gps365.util.Config.ZX_REGU_NAME)
                            .trim().replace("-", "").replace(" ", "");
                    if (!MelviDorApplication.demo) {
                        // The token is resent at most once a day: more than 60*60*24 = 86400
                        // seconds since Config.tokentime. It is skipped in demo mode or when
                        // channelId is 10 characters or shorter.
                        if ((System.currentTimeMillis() - Config.tokentime) / 1000 > 60 * 60 * 24) {
                            if (MelviDorApplication.channelId.length() > 10) {
                                sendtoken(accn);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            chkfile();// 检测logs目录下超过5天的log文件并删除

            // Redraws from cached data and starts a fresh fetch, which also restarts the periodic
            // timer.
            httpWatchPosition();

            if (pop) {
                showPopup();
            }
        }
    }

    /**
     * Sends the login name and a fixed mob value with the time zone. A response of any content
     * stamps Config.tokentime and sets a Config flag; errors are only logged.
     */
    private void sendMob() {
        String url = Config.SERVER_URL + "api_mob.php?" + "login="
                + userName + "&mob=hw&tm="
                + MapUtil.getzone(mContext);
        IOUtils.log(mContext, "sendmob : " + url);
        if (!url.equals("")) {
            //TODO:progress dialog
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            mProgressDilog.showProgressDilog(null);

            OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                    .connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                            IOUtils.log(mContext, "send mob Token onError");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            IOUtils.log(mContext, "Mob:" + response);
                            // Stamping tokentime on success is what spaces the once-a-day check in
                            // onResume.
                            Config.tokentime = System.currentTimeMillis();
                            Config.HUAWEI = true;
                            // TODO:progress dialog
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        // Pausing switches off the location layer, stops both refresh runnables and resets the
        // countdown UI, so onResume starts from a clean idle state.
        super.onPause();
        if (amapView != null)
            amapView.onPause();
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception ignored) {

        }
        isForeground = false;
        try {
            // Turning the layer off here means the next locate-button press goes through init()
            // again.
            if (!NotOpenLoc) {
                amapMap.setMyLocationEnabled(false);
                NotOpenLoc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handler1.removeCallbacks(updateTimer1);
            handler2.removeCallbacks(rupdateTimer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        second = 6;
        ivRefresh.setVisibility(View.VISIBLE);
        tvSec.setVisibility(View.INVISIBLE);
        tvSec.setText("");
    }

    /**
     * Uses the raw offset, which leaves out daylight saving. Example: a raw offset of 19800000 ms
     * gives "GMT+05:30".
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Example: -12600000 ms gives -210 minutes, so the sign is '-' and 210 gives hours 3 and
        // minutes 30, producing "GMT-03:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // 9 characters is exactly "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        // Left-pads with zeros to count digits and never truncates. Example: count 2 with value 5
        // gives "05"; value 123 stays "123".
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    public static String NDIG(String iSour, int iLen, int iType) {
        // iType 1 left-pads with zeros; iType 2 right-pads, keeping a leading minus aside. The
        // result is then cut to iLen characters. Examples: ("7",2,1) gives "07"; ("-1.5",5,2)
        // gives "-1.500"; ("12345",3,1) gives "123". Exceptions are swallowed and the string is
        // returned as far as it got.
        try {
            boolean bitm = false;
            // The minus sign is set aside so the length limit counts digits only, and it is put
            // back after truncation.
            if (iSour.startsWith("-") && iType == 2) {
                iSour = iSour.substring(1, iSour.length());
                bitm = true;
            }
            for (int i = iSour.length(); i < iLen; i++) {
                if (iType == 1) {
                    iSour = "0" + iSour;
                } else if (iType == 2) {
                    iSour = iSour + "0";
                }
            }
            if (iSour.length() > iLen)
                iSour = iSour.substring(0, iLen);
            if (iType == 2) {
                if (bitm) {
                    iSour = "-" + iSour;
                }
            }
        } catch (Exception ex) {

        }
        return iSour;
    }

    /**
     * 返回格林威治时间,如果出错返回null
     */
    public static String gtime() {
        Calendar mCal = new GregorianCalendar();
        try {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so the calendar
            // reads GMT time.
            TimeZone TIME_ZONE_GREENWICH = TimeZone.getTimeZone("TIME_ZONE_GREENWICH");
            mCal.setTimeZone(TIME_ZONE_GREENWICH);
            String Ylt, Mlt, Dlt, Hlt, Mit, Sct, lt;
            Ylt = NDIG(String.valueOf(mCal.get(Calendar.YEAR)), 4, 1);
            // Calendar.MONTH is zero-based, hence the +1 before padding to two digits.
            int mil = Integer.valueOf(mCal.get(Calendar.MONTH)) + 1;
            Mlt = NDIG(String.valueOf(mil), 2, 1);
            Dlt = NDIG(String.valueOf(mCal.get(Calendar.DAY_OF_MONTH)), 2, 1);
            Hlt = NDIG(String.valueOf(mCal.get(Calendar.HOUR_OF_DAY)), 2, 1);
            Mit = NDIG(String.valueOf(mCal.get(Calendar.MINUTE)), 2, 1);
            Sct = NDIG(String.valueOf(mCal.get(Calendar.SECOND)), 2, 1);
            lt = Ylt + "-" + Mlt + "-" + Dlt + " " + Hlt + ":" + Mit + ":" + Sct;
            return lt;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 返回当地时间,如果出错返回null
     */
    public static String gctime() {
        // Same "yyyy-MM-dd HH:mm:ss" layout as gtime, but in the default time zone; null on any
        // exception.
        Calendar mCal = new GregorianCalendar();
        try {
            String Ylt, Mlt, Dlt, Hlt, Mit, Sct, lt;
            Ylt = NDIG(String.valueOf(mCal.get(Calendar.YEAR)), 4, 1);
            int mil = Integer.valueOf(mCal.get(Calendar.MONTH)) + 1;
            Mlt = NDIG(String.valueOf(mil), 2, 1);
            Dlt = NDIG(String.valueOf(mCal.get(Calendar.DAY_OF_MONTH)), 2, 1);
            Hlt = NDIG(String.valueOf(mCal.get(Calendar.HOUR_OF_DAY)), 2, 1);
            Mit = NDIG(String.valueOf(mCal.get(Calendar.MINUTE)), 2, 1);
            Sct = NDIG(String.valueOf(mCal.get(Calendar.SECOND)), 2, 1);
            lt = Ylt + "-" + Mlt + "-" + Dlt + " " + Hlt + ":" + Mit + ":" + Sct;
            return lt;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Turns on the phone-location layer. The SDK's own button is hidden because BtnLoc toggles the
     * layer, and ppcs starts counting fixes again.
     */
    private void init() {
        hidePopup();
        ppcs = 0;
        // TODO:SET MyLocation Default Icon Hidden
        amapMap.getUiSettings().setMyLocationButtonEnabled(false);
        amapMap.getUiSettings().setRotateGesturesEnabled(true);
        amapMap.setMyLocationEnabled(true);

        // 设置定位监听
        amapMap.setOnMyLocationChangeListener(this);
        setupLocationStyle();
        // myOrientationListener is created at the end of initData, so this must not run before
        // that.
        myOrientationListener.start();
    }


    /**
     * Sets a custom icon, a 1000 ms fix interval and location type 6, then keeps the screen on
     * while the layer is active.
     */
    private void setupLocationStyle() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.navi_map_gps));
        // 设置定位的时间间隔，单位毫秒
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationType(6);
        amapMap.setMyLocationStyle(myLocationStyle);
        try {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
    }

    /**
     * Number of error-free fixes since init(); it is only ever incremented.
     */
    int ppcs = 0;

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onMyLocationChange(Location location) {
        // A null location, missing extras or a non-zero errorCode are ignored. Each good fix
        // rotates the arrow to the latest heading in mXDirection.
        Log.i(tag, "onMyLocationChange:" + location);
        if (null != location) {
            Bundle localBundle = location.getExtras();
            if (null != localBundle) {
                int i = localBundle.getInt("errorCode", 0);
                if (i == 0) {
                    ppcs = ppcs + 1;
                    amapMap
                            .setMyLocationRotateAngle(mXDirection);// 设置以箭头表示的定位信息所沿方向顺时针旋转的角度

                    // Only the first good fix moves the camera: it fits both the phone and the
                    // converted device position, with 300 px padding. This is skipped when the
                    // device coordinates are 0.
                    if (locfrist) {
                        locfrist = false;
                        double lat = device.latitude_google;
                        double lon = device.longitude_google;
                        if (lat != 0 && lon != 0) {
                            LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();
                            mapBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                            mapBuilder.include(CommonUtils.convertLatLng(new LatLng(lat, lon), device));
                            amapMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBuilder.build(), 300));
                        }
                    }

                }
            }
        }
    }

    /**
     * 坐标转换加密法
     */
    public static String transformLL(double lat, double lon) {

        // Points that MapUtil.outOfChina reports as outside are returned unchanged. x and y are
        // the offsets of longitude and latitude from 105 and 35.
        if (!MapUtil.outOfChina(lat, lon)) {
            double dLat = transformLat((lon - 105.0), (lat - 35.0));
            double dLon = transformLon((lon - 105.0), (lat - 35.0));
            double radLat = lat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - eccentricitySquared * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Turns the raw offsets into degrees: latitude divides by the meridian radius
            // a(1-e²)/(1-e²sin²φ)^1.5, longitude by (a/√(1-e²sin²φ))·cosφ, each times π/180.
            dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
            lat = lat + dLat;
            lon = lon + dLon;
        }
        return lat + "," + lon;
    }

    /**
     * The literal rounds to the same double as Math.PI.
     */
    static final double pi = 3.14159265358979324;

    // ellipsoid semi-major axis and eccentricity squared
    static final double semiMajorAxis = 6378245.0;
    static final double eccentricitySquared = 0.00669342162296594323;

    /**
     * Latitude offset as a polynomial in x and y plus sine terms; it is scaled into degrees by
     * transformLL.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat, with its own coefficients and sine terms.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public double getDistance(com.google.android.gms.maps.model.LatLng start, com.google.android.gms.maps.model.LatLng end) {
        // Takes the Google Maps LatLng type, not the AMap one. It uses the spherical law of
        // cosines with radius 6371 km, and the trailing *1000 makes the result meters.
        double lat1 = Math.PI / 180 * start.latitude;
        double lat2 = Math.PI / 180 * end.latitude;
        double lon1 = Math.PI / 180 * start.longitude;
        double lon2 = Math.PI / 180 * end.longitude;
//地球半径
        double R = 6371;
//两点间距离 km,如果想要米的话，结果*1000就可以了
        double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R * 1000;
        return d;
    }


    @Override
    protected void showPopup() {
        // Shows the info view only when this tab is selected, the map exists, the device's stop
        // value is not negative and a marker has been drawn.
        if (isCurSelectFragment()) {
            if (amapMap != null && device.stop >= 0) {
                if (mMarkerLoc != null) {
                    markerPop.setVisibility(View.VISIBLE);
                    final List<BitmapDescriptor> myBitmapList = mMarkerLoc.getIcons();
                    BitmapDescriptor iconMarker = myBitmapList.get(0);
                    if (iconMarker != null) {
                        Projection proj = amapMap.getProjection();
                        LatLng markerLocation = mMarkerLoc.getPosition();
                        Point p = proj.toScreenLocation(markerLocation);
                        // Centres the view above the icon. Example: marker at (500,800), view
                        // 300x120, icon 60 tall gives x = 500-150 = 350 and y = 800-60-120-dp(10).
                        markerPop.setX(p.x - markerPop.getWidth() / 2);
                        markerPop.setY(p.y - iconMarker.getHeight() - markerPop.getHeight() - (int) ConvertUtils.dp2px(10));
                        showMapInfoPopup();
                    }
                }
            }
        }
    }

    @Override
    protected void hidePopup() {
        // Hides only when a marker exists; before the first draw the view is left as it is.
        if (mMarkerLoc != null)
            markerPop.setVisibility(View.GONE);
    }

    //TODO:check network status
    private boolean isNetworkConnected(Context context) {
        // False for a null context, no active network or any exception; otherwise it reports
        // whether the active network is available.
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void stopRequestPos() {
        // Ends the locate countdown and hands control back to the periodic refresh; it is called
        // when times reaches 15.
        super.stopRequestPos();
        second = 6;
        ivRefresh.setVisibility(View.VISIBLE);
        tvSec.setVisibility(View.INVISIBLE);
        handler1.removeCallbacks(updateTimer1);
        handler2.postDelayed(rupdateTimer, refreshTime * 1000);
        tvSec.setText("");
    }

    @Override
    protected void SubmitAddr() {
        // Looks up the address only when online and when the device's stop value is not negative;
        // offline shows a toast.
        if (isNetworkConnected(mContext)) {
            if (device.stop >= 0) {
                getAddress();
            }
        } else {
            Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These getters expose the values Disp last parsed to the base class, which uses them for the
     * info view.
     */
    @Override
    public String getTempStatus() {
        return tempStatus;
    }

    @Override
    protected String getState() {
        return sate;
    }

    @Override
    protected String getTimeStatus() {
        return timeStatus;
    }

    @Override
    protected int getIBat() {
        return IBat;
    }

    @Override
    protected int getIlevel() {
        return ilevel;
    }

    @Override
    protected int getOnline() {
        return online;
    }

    @Override
    protected String getKmStatus() {
        return kmStatus;
    }

    @Override
    protected String getAltStatus() {
        return altStatus;
    }

    @Override
    protected String getCommStatus() {
        return commStatus;
    }

    public void sendtoken(String eml) {
        // The alert-mode read discards its result, and eml is not used. Login mode 1 picks the
        // IMEI-based token URL, any other mode the token-based one.
        preferenceUtil.getInt(
                Config.ZX_ALERT_MODE);
        String url = "";
        int login_mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        if (login_mode == 1) {
            url = HttpHelper.getTokenUrlWithImei();
        } else {
            url = HttpHelper.getTokenUrlWithToken();
        }
        IOUtils.log(mContext, "amap Token : " + url);
        if (!url.equals("")) {
            //TODO:progress dialog
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            mProgressDilog.showProgressDilog(null);
            IOUtils.log(mContext, url);
            HttpHelper.sendToken(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (ActivityUtils.isActivityAlive(mContext)) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                    IOUtils.log(mContext, "amap Token onError");
                }

                @Override
                public void onResponse(String response, int id) {
                    IOUtils.log(mContext, response);
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // A reply of exactly 18 characters or one containing "Err" counts as failure.
                    // Otherwise an update dialog may be shown, but only when Config.updateapp is
                    // set.
                    if (!(response.length() == 18) && !response.contains("Err")) {
                        try {
                            // "UPDATEAPP" with TOKENAPP "365g" shows the first dialog; otherwise a
                            // numerically newer NVER shows the second. Example: NVER "2.5" against
                            // VER "2.4". Non-numeric values land in the catch.
                            if (response.contains("UPDATEAPP")
                                    && Config.TOKENAPP.equals("365g")) {
                                if (Config.updateapp) {
                                    showAppUpdate1Dialog();
                                }
                            } else if (!(Config.NVER.equals(""))
                                    && !(Config.NVER.equals("null")) && Config.NVER != (null)
                                    && (Double.valueOf(Config.NVER) > Double
                                    .valueOf(Config.VER))) {// newer version available
                                if (Config.updateapp) {
                                    showAppUpdate2Dialog();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // TODO:progress dialog
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    } else {
                        // TODO:progress dialog
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }

                    }
                }
            });
        }
    }

    // 检测logs目录下超过5天的log文件并删除
    private void chkfile() {
        // Every .png still in the "sent" folder is uploaded in the background when online.
        // Afterwards the log folder is pruned and three banner marker files are checked.
        try {
            String path = IOUtils.DataLoc(mContext, "sent");
            File f = new File(path);
            File[] files = f.listFiles();// 声明目录下所有的文件 files[];
            for (File file : files) {
                if (file.getName().indexOf(".png") > -1) {
                    nfile = new File(file.getAbsolutePath());
                    if (isNetworkConnected(mContext)) {
                        new SubmitPicTask().execute(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            String logpath = IOUtils.DataLoc(mContext, "log");

            File logs = new File(logpath);
            for (File log : logs.listFiles()) {
                // Whole days by integer division. Example: a file 5 days 23 hours old gives 5,
                // which is not above advdate 5, so it is kept; at 6 days it is deleted.
                long diff = new Date().getTime() - log.lastModified();//计算文件最后一次修改至今的时间
                long days = diff / (1000 * 60 * 60 * 24);//文件时间转换成天数
                if (days > advdate) {
                    log.delete();//删除文件
                }
            }
            String cURL = "";
            String file = "";
            File notef = null;
            if (isNetworkConnected(mContext)) {
                // Chinese language settings use the banner name as is, others the variant with "e"
                // before ".jpg". The age is read from a sibling file with the ".adv" extension.
                if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
                    cURL = IOUtils.DataLoc(mContext, "chat") + "/" + Config.ADV1;
                    file = Config.ADV1;
                } else {
                    cURL = IOUtils.DataLoc(mContext, "chat") + "/"
                            + Config.ADV1.replace(".jpg", "e.jpg");
                    file = Config.ADV1.replace(".jpg", "e.jpg");
                }
                notef = new File(cURL.replace(".jpg", ".adv"));
                if (notef.exists()) {
                    long diff = new Date().getTime() - notef.lastModified();//计算文件最后一次修改至今的时间
                    long days = diff / (1000 * 60 * 60 * 24);//文件时间转换成天数
                    if (days > advdate) {
                        String url = "http://www.media-host.example/adv/" + file;
                    }
                } else if (!notef.exists()) {
                    String url = "http://www.media-host.example/adv/" + file;
                }

                if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
                    cURL = IOUtils.DataLoc(mContext, "chat") + "/" + Config.ADV2;
                    file = Config.ADV2;
                } else {
                    cURL = IOUtils.DataLoc(mContext, "chat") + "/"
                            + Config.ADV2.replace(".jpg", "e.jpg");
                    file = Config.ADV2.replace(".jpg", "e.jpg");
                }
                notef = new File(cURL.replace(".jpg", ".adv"));
                if (notef.exists()) {
                    long diff = new Date().getTime() - notef.lastModified();//计算文件最后一次修改至今的时间
                    long days = diff / (1000 * 60 * 60 * 24);//文件时间转换成天数
                    if (days > advdate) {
                        String url = "http://www.media-host.example/adv/" + file;
                    }
                } else if (!notef.exists()) {
                    String url = "http://www.media-host.example/adv/" + file;
                }

                if (Config.LANG.equals("chs") || Config.LANG.equals("chi")) {
                    cURL = IOUtils.DataLoc(mContext, "chat") + "/" + Config.ADV3;
                    file = Config.ADV3;
                } else {
                    cURL = IOUtils.DataLoc(mContext, "chat") + "/"
                            + Config.ADV3.replace(".jpg", "e.jpg");
                    file = Config.ADV3.replace(".jpg", "e.jpg");
                }
                notef = new File(cURL.replace(".jpg", ".adv"));
                if (notef.exists()) {
                    long diff = new Date().getTime() - notef.lastModified();//计算文件最后一次修改至今的时间
                    long days = diff / (1000 * 60 * 60 * 24);//文件时间转换成天数
                    if (days > advdate) {
                        String url = "http://www.media-host.example/adv/" + file;
                    }
                } else if (!notef.exists()) {
                    String url = "http://www.media-host.example/adv/" + file;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Age limit in whole days for the log and banner checks in chkfile.
     */
    private int advdate = 5;

    /**
     * 异步上传图片任务
     */
    private class SubmitPicTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... yy) {
            String str = "{\"result\":\"Y\"}";
            File nfile = new File(yy[0]);
            // The remote name is the path after "/sent/" (6 characters). Example:
            // ".../sent/a/b.png" becomes "a/b.png". The same fixed JSON is returned whatever the
            // upload outcome.
            String file = nfile.toString().substring(nfile.toString().indexOf("/sent/") + 6);
            try {
                FtpUtil.upload(device.imei, file, nfile);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return str;
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

    // 广播接收者
    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On screen-off both the countdown and the periodic refresh stop. They restart through
            // refreshData or stopRequestPos, for example from the onResume redraw.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handler1.removeCallbacks(updateTimer1);
                handler2.removeCallbacks(rupdateTimer);
            }
        }
    }


    // TODO:Northern Arrow
    private void initOritationListener() {
        // Keeps the latest heading as whole degrees in mXDirection, which onMyLocationChange
        // applies to the location arrow.
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mXDirection = (int) x;
                    }
                });
    }

    // TODO:Google Map
    private void sodisplay() {
        try {
            if (isNetworkConnected(mContext)) {
                double _intLLat = device.latitude_google;
                double _intLLon = device.longitude_google;

                // Uses the same conversion as the marker, so the web map shows the point the
                // marker is drawn at.
                LatLng ll = CommonUtils.convertLatLng(new LatLng(_intLLat, _intLLon), device);
                glat = ll.latitude;
                glon = ll.longitude;

                // A zero coordinate means no position, and nothing is opened.
                if (glat == 0 || glon == 0 || glon.equals("") || glon.equals("null") || glon.equals(null)) {
                    return;
                }

                String url = "";

                // isBaiseOn sends map=false for the normal map and map=true for satellite. The
                // status strings come from the last Disp run.
                if (isBaiseOn) {
                    try {
                        url = "http://www.tracking-portal.example/ggweb.php?imei=" + device.imei
                                + "&map=false" + "&ts=" + URLEncoder.encode(timestatus) + "&gs="
                                + URLEncoder.encode(gpstatus) + "&ct=" + URLEncoder.encode(commtimetatus)
                                + "&gt=" + URLEncoder.encode(gpstimetatus) + "&ad="
                                + URLEncoder.encode(addresstatus) + "&lat=" + glat + "&lon=" + glon + "&mk="
                                + device.marker
                                + "&tm=" + MapUtil.getzone(mContext);

                    } catch (Exception e1) {

                        // If the first build threw, for example because a status string was null,
                        // it is retried with an empty address; a second failure returns without
                        // opening anything.
                        try {
                            url = "http://www.tracking-portal.example/ggweb.php?imei=" + device.imei
                                    + "&map=false" + "&ts=" + URLEncoder.encode(timestatus) + "&gs="
                                    + URLEncoder.encode(gpstatus) + "&ct=" + URLEncoder.encode(commtimetatus)
                                    + "&gt=" + URLEncoder.encode(gpstimetatus) + "&ad="
                                    + "" + "&lat=" + glat + "&lon=" + glon + "&mk="
                                    + device.marker
                                    + "&tm=" + MapUtil.getzone(mContext);
                        } catch (Exception e2) {
                            return;
                        }

                    }
                } else {
                    try {
                        url = "http://www.tracking-portal.example/ggweb.php?imei="
                                + device.imei + "&map=true" + "&ts="
                                + URLEncoder.encode(timestatus) + "&gs="
                                + URLEncoder.encode(gpstatus) + "&ct="
                                + URLEncoder.encode(commtimetatus) + "&gt="
                                + URLEncoder.encode(gpstimetatus) + "&ad="
                                + URLEncoder.encode(addresstatus) + "&lat=" + glat + "&lon=" + glon + "&mk="
                                + device.marker
                                + "&tm=" + MapUtil.getzone(mContext);
                    } catch (Exception e1) {

                        try {
                            url = "http://www.tracking-portal.example/ggweb.php?imei="
                                    + device.imei + "&map=true" + "&ts="
                                    + URLEncoder.encode(timestatus) + "&gs="
                                    + URLEncoder.encode(gpstatus) + "&ct="
                                    + URLEncoder.encode(commtimetatus) + "&gt="
                                    + URLEncoder.encode(gpstimetatus) + "&ad="
                                    + "" + "&lat=" + glat + "&lon=" + glon + "&mk="
                                    + device.marker
                                    + "&tm=" + MapUtil.getzone(mContext);
                        } catch (Exception e2) {

                            return;
                        }

                    }

                }
                // Opens the built link in whatever app handles ACTION_VIEW.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        } catch (Exception ignored) {
        }
    }

    // 设备数据分析
    private void Disp(int threadNo) {
        // Rebuilds every status field from the current device record and redraws the marker.
        // threadNo only names the caller and is not read here. The info view is refreshed at the
        // end unless the coordinates are missing.
        try {

            isRefresh = true;
            ilevel = device.level;
            alt = 0;
            iMarker = device.marker;
            // Style 11 uses a per-device logo cached as "<imei>.ads" in the chat data folder; if
            // the file is missing and the network is up, it is downloaded first.
            if (iMarker == 11) {// logo marker
                try {
                    // TODO:Logo Path
                    String adv1 = IOUtils.DataLoc(mContext, "chat") + "/"
                            + device.imei + ".ads";
                    File adv1f = new File(adv1);
                    if (isNetworkConnected(mContext)) {
                        if (!adv1f.exists()) {
                            try {
                                String pURL = "http://www.media-host.example/icon/"
                                        + device.imei + ".png";
                                ImageUtil.getWebPicture(mContext, pURL,
                                        device.imei, 1);
                            } catch (Exception e1) {

                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            String gpsData = device.gps;
            // Field layout: [0] fix time, [1] satellite count, [2] source type, [3] speed, [4]
            // course degrees, [7] altitude when there are exactly 8 fields. Each field is read in
            // its own try, so a missing one keeps its previous value.
            String[] gps = gpsData.split(",");
            if (gpsData == null || gpsData.equals("null")
                    || gpsData.equals(null) || gpsData.equals("NULL")) {
                Toast.makeText(mContext, UIUtils.getString(R.string.nodata),
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    time = DateUtil.transform(gps[0]);
                    gpstime = gps[0];
                } catch (Exception ex) {
                }

                try {
                    sate = gps[1];
                } catch (Exception ignored) {
                }
                try {
                    // Altitude shows only with at least 3 satellites. Example: sate "2" clears
                    // altStatus even when field 7 holds a value.
                    if (gps.length == 8)
                        alt = Integer.valueOf(gps[7]);
                    if (Integer.valueOf(sate) >= 3) {
                        altStatus = alt + UIUtils.getString(R.string.meter);
                    } else {
                        altStatus = "";
                    }
                } catch (Exception ignored) {
                }
                String lbstr = null;
                try {
                    // Source 1 GPS, 2 LBS, 3 WIFI, 4 Bluetooth; any other value leaves lbstr null.
                    iIcon = Integer.valueOf(gps[2]);
                    switch (iIcon) {
                        case 1:
                            lbstr = "GPS";
                            break;
                        case 2:
                            lbstr = "LBS";
                            break;
                        case 3:
                            lbstr = "WIFI";
                            break;
                        case 4:
                            lbstr = UIUtils.getString(R.string.bluetooth);
                            break;
                    }
                } catch (Exception ignored) {
                }

                try {
                    speed = gps[3];
                } catch (Exception ignored) {
                }
                try {
                    degree = gps[4];
                } catch (Exception ignored) {

                }
                try {
                    try {
                        // A non-numeric battery value becomes 0, so "0%" is shown instead of
                        // nothing.
                        IBat = Integer.parseInt(device.bat);
                    } catch (NumberFormatException e) {
                        IBat = 0;
                    }
                    try {
                        log = device.log;
                        String upt;
                        // The log starts with "IN" or "Out"/"OUT" plus a separator before the
                        // communication time, or is a bare time starting with "20". Example: "IN"
                        // plus a separator keeps the text after the first 3 characters. Anything
                        // else gives an empty time.
                        if (log.startsWith("IN")) {
                            upt = log.substring(3);
                        } else if (log.startsWith("Out") || log.startsWith("OUT")) {
                            upt = log.substring(4);
                        } else {
                            if (log.startsWith("20")) {
                                upt = log;
                            } else {
                                upt = "";
                            }
                        }
                        String uptime = DateUtil.transform(upt);

                        if (IBat >= 0) {
                            batStatus = IBat + "%";
                        } else {
                            batStatus = "";
                        }
                        timeStatus = time;//定位时间
                        commStatus = uptime;//通讯时间
                        kmStatus = "";
                        online = 0;
                        tempStatus = device.temp;
                        // The upper-cased test also accepts a lower-case "in", while the branch
                        // below matches "IN" exactly.
                        if (device.log.toUpperCase().startsWith("IN")) {
                            Config.state = true;
                            device.state = 1;
                        } else {
                            Config.state = false;
                            device.state = 0;

                        }
                        //末次通讯时间状况
                        if (log.startsWith("IN")) {

                            try {

                                // Online branch: the refresh button is enabled and the status says
                                // whether the fix is current (driving or moving) or how long the
                                // device has been holding.
                                ivRefresh.setEnabled(true);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                Date curDate = new Date();
                                Date comDate = new Date();
                                try {
                                    // The format-then-parse round trip drops milliseconds so that
                                    // now compares on whole seconds with the parsed fix time. If
                                    // parsing fails, both dates stay at now.
                                    curDate = sdf.parse(sdf.format(curDate));
                                    comDate = sdf.parse(time);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // An empty difference from MapUtil.getDatePoor is treated as a
                                // current fix; otherwise the hold label is followed by the elapsed
                                // text.
                                String datepoor = MapUtil.getDatePoor(curDate, comDate);//定位时间与系统时间差
                                if (datepoor == "" || datepoor.equals("")) {
                                    if (Device365GPSUtils.isDeviceGroupType1()) {
                                        onStatus = UIUtils.getString(R.string.driving);
                                    } else {
                                        onStatus = DeviceStatusStringUtils.getMoving();
                                    }
                                } else {
                                    onStatus = DeviceStatusStringUtils.getHold() + " " + datepoor;
                                }
                                onStatus = onStatus + " " + device.temp;
                                ivRefresh.setImageResource(R.drawable.loc_refresh);

                                String accStatus = "";
                                try {
                                    // Speed "0" gives a plain online line. A speed of at least 5
                                    // for group type 1 with a fix under 3 minutes old gives the
                                    // driving line with speed and direction; every other case
                                    // falls back to online plus the fix time.
                                    if (!("0".equals(speed))) {
                                        online = 1;//在线
                                        if (!(speed == null
                                                || speed.equals("null")
                                                || speed.equals(null) || speed
                                                .equals("NULL"))) {
                                            if ((Integer.valueOf(speed)) >= 5) {
                                                if (Device365GPSUtils.isDeviceGroupType1()) {
                                                    if (MapUtil.getminPoor(curDate, comDate) < 3) {
                                                        if (IBat >= 0) {
                                                            accStatus = IBat
                                                                    + "%  "
                                                                    + UIUtils.getString(R.string.driving)
                                                                    + "  "
                                                                    + UIUtils.getString(R.string.speed)
                                                                    + ":"
                                                                    + speed
                                                                    + UIUtils.getString(R.string.km)
                                                                    + getDirection(Integer.parseInt(degree));
                                                        } else {
                                                            accStatus = UIUtils.getString(R.string.driving)
                                                                    + "  "
                                                                    + UIUtils.getString(R.string.speed)
                                                                    + ":"
                                                                    + speed
                                                                    + UIUtils.getString(R.string.km)
                                                                    + getDirection(Integer.parseInt(degree));
                                                        }
                                                    } else {
                                                        if (IBat >= 0) {
                                                            accStatus = IBat
                                                                    + "%  "
                                                                    + UIUtils.getString(R.string.online)
                                                                    + "  " + time;
                                                        } else {
                                                            accStatus = UIUtils.getString(R.string.online)
                                                                    + "  " + time;
                                                        }
                                                    }
                                                } else {
                                                    if (IBat >= 0) {
                                                        accStatus = IBat
                                                                + "%  "
                                                                + UIUtils.getString(R.string.online)
                                                                + "  " + time;
                                                    } else {
                                                        accStatus = UIUtils.getString(R.string.online)
                                                                + "  " + time;
                                                    }
                                                }
                                            } else {
                                                if (IBat >= 0) {
                                                    accStatus = IBat + "%  "
                                                            + UIUtils.getString(R.string.online)
                                                            + "  " + time;
                                                } else {
                                                    accStatus = UIUtils.getString(R.string.online)
                                                            + "  " + time;
                                                }
                                            }
                                        } else {
                                            if (IBat >= 0) {
                                                accStatus = IBat
                                                        + "%  "
                                                        + UIUtils.getString(R.string.online)
                                                        + "  "
                                                        + UIUtils.getString(R.string.nodata);
                                            } else {
                                                accStatus = UIUtils.getString(R.string.online)
                                                        + "  "
                                                        + UIUtils.getString(R.string.nodata);
                                            }
                                        }
                                    } else {
                                        if (IBat >= 0) {
                                            accStatus = IBat + "%  "
                                                    + UIUtils.getString(R.string.online) + "  " + time;
                                        } else {
                                            accStatus = UIUtils.getString(R.string.online) + "  " + time;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Any parse failure above leaves only the battery and online
                                    // label.
                                    if (IBat >= 0) {
                                        accStatus = IBat + "%  "
                                                + UIUtils.getString(R.string.online);
                                    } else {
                                        accStatus = UIUtils.getString(R.string.online);
                                    }
                                }
                                // Adds the source suffix. Source 0 is treated like LBS, and the
                                // GSM level is appended only when above 0. GPS also rebuilds
                                // kmStatus and onStatus, and source 5 clears kmStatus.
                                switch (iIcon) {
                                    case 0:
                                    case 2:
                                        accStatus = accStatus + " LBS";
                                        kmStatus   = kmStatus + " LBS";
                                        if (ilevel > 0)
                                            accStatus = accStatus  + " GSM:"
                                                    + ilevel;
                                        break;
                                    case 1:
                                        accStatus = accStatus + " GPS";
                                        if (Integer.valueOf(sate) > 0)
                                            accStatus = accStatus + ":"
                                                    + sate;
                                        if (Integer.valueOf(speed) >= 5 && Device365GPSUtils.isDeviceGroupType1()) {
                                            if (MapUtil.getminPoor(curDate, comDate) < 3) {
                                                onStatus = UIUtils.getString(R.string.driving);
                                            } else {
                                                onStatus = DeviceStatusStringUtils.getHold() + " " + datepoor;
                                            }
                                        } else {
                                            if (datepoor != "" && !datepoor.equals("")) {
                                                onStatus = DeviceStatusStringUtils.getHold() + " " + datepoor;
                                                onStatus = onStatus + " " + device.temp;
                                            } else if (Device365GPSUtils.isDeviceGroupType1()) {
                                                onStatus = UIUtils.getString(R.string.driving);
                                            } else {
                                                onStatus = DeviceStatusStringUtils.getMoving();
                                            }
                                        }
                                        // Example: speed "42", sate "6", degree "90" gives "42"
                                        // plus the km label, " GPS:6 " and the direction text from
                                        // getDirection(90).
                                        kmStatus = speed
                                                + UIUtils.getString(R.string.km)
                                                + " GPS:" + sate
                                                + " " + getDirection(Integer.parseInt(degree));
                                        onStatus = onStatus + "  " + device.temp;
                                        break;
                                    case 3:
                                        accStatus = accStatus + " WIFI";
                                        kmStatus = kmStatus + " WIFI";
                                        if (ilevel > 0)
                                            accStatus = accStatus + " GSM:"
                                                    + ilevel;
                                        break;
                                    case 4:
                                        accStatus = accStatus + " " + UIUtils.getString(R.string.bluetooth);
                                        kmStatus = kmStatus + " " + UIUtils.getString(R.string.bluetooth);
                                        if (ilevel > 0)
                                            accStatus = accStatus + " GSM:"
                                                    + ilevel;
                                        break;
                                    case 5:
                                        kmStatus = "";
                                        if (datepoor == ""
                                                || datepoor.equals("")) {
                                            if (Device365GPSUtils.isDeviceGroupType1()) {
                                                onStatus = UIUtils.getString(R.string.driving);
                                            } else {
                                                onStatus = DeviceStatusStringUtils.getMoving();
                                            }
                                        } else {
                                            onStatus = DeviceStatusStringUtils.getHold() + " " + datepoor;
                                        }
                                        onStatus = onStatus + "  "
                                                + device.temp;
                                        break;
                                }
                                // Web-map status line: hold with elapsed time, or driving/moving,
                                // followed by a hard-coded battery label.
                                if (!(datepoor.equals("")) && datepoor != "") {
                                    timestatus = DeviceStatusStringUtils.getHold() + " " + datepoor + "  电量:" + device.bat + "%";
                                } else {
                                    if (Device365GPSUtils.isDeviceGroupType1()) {
                                        timestatus = UIUtils.getString(R.string.driving) + "  电量:" + device.bat + "%";
                                    } else {
                                        timestatus = DeviceStatusStringUtils.getMoving() + "  电量:" + device.bat + "%";
                                    }

                                }

                                gpstatus = lbstr;

                                // Detailed text: speed of at least 5 for group type 1 includes
                                // speed, direction and altitude; otherwise at least 5 satellites
                                // adds the satellite count too; any other case keeps just the
                                // source name.
                                if (!(speed == null
                                        || speed.equals("null")
                                        || speed.equals(null)
                                        || speed.equals("NULL"))) {
                                    if (Integer.valueOf(speed) >= 5 && Device365GPSUtils.isDeviceGroupType1()) {
                                        if (MapUtil.getminPoor(curDate, comDate) < 3) {
                                            timestatus = UIUtils.getString(R.string.driving) + "  电量:" + device.bat + "%";
                                            gpstatus = lbstr
                                                    + " "
                                                    + UIUtils.getString(R.string.speed)
                                                    + ":"
                                                    + speed
                                                    + UIUtils.getString(R.string.km)
                                                    + getDirection(Integer.parseInt(degree))
                                                    + " "
                                                    + UIUtils.getString(R.string.alt)
                                                    + ":"
                                                    + alt
                                                    + UIUtils.getString(R.string.meter);
                                        } else {
                                            if (!(datepoor.equals("")) && datepoor != "") {
                                                timestatus = DeviceStatusStringUtils.getHold() + " " + datepoor + "  电量:" + device.bat + "%";
                                            } else {
                                                timestatus = DeviceStatusStringUtils.getHold() + " " + datepoor + "  电量:" + device.bat + "%";
                                            }
                                            gpstatus = lbstr
                                                    + " "
                                                    + UIUtils.getString(R.string.speed)
                                                    + ":"
                                                    + speed
                                                    + UIUtils.getString(R.string.km)
                                                    + getDirection(Integer.parseInt(degree))
                                                    + " "
                                                    + UIUtils.getString(R.string.alt)
                                                    + ":"
                                                    + alt
                                                    + UIUtils.getString(R.string.meter);
                                        }
                                    } else if (Integer.valueOf(sate) >= 5) {
                                        if (!(datepoor.equals("")) && datepoor != "") {
                                            timestatus = DeviceStatusStringUtils.getHold() + " " + datepoor + "  电量:" + device.bat + "%";
                                        } else {
                                            if (Device365GPSUtils.isDeviceGroupType1()) {
                                                timestatus = UIUtils.getString(R.string.driving) + "  电量:" + device.bat + "%";
                                            } else {
                                                timestatus = DeviceStatusStringUtils.getMoving() + "  电量:" + device.bat + "%";
                                            }
                                        }
                                        gpstatus = lbstr
                                                + ":"
                                                + sate
                                                + " "
                                                + UIUtils.getString(R.string.speed)
                                                + ":"
                                                + speed
                                                + UIUtils.getString(R.string.km) + " "
                                                + getDirection(Integer.parseInt(degree))
                                                + " "
                                                + UIUtils.getString(R.string.alt)
                                                + ":"
                                                + alt
                                                + UIUtils.getString(R.string.meter);
                                    }
                                }
                                gpstimetatus = time;
                                commtimetatus = uptime;

                            } catch (Exception ignored) {
                            }
                        } else if (log.startsWith("Out") || log.startsWith("OUT")) {
                            // Offline branch: the elapsed time is measured from the communication
                            // time (uptime), not the fix time. device.typ 2 to 5 pick specific
                            // offline labels, and any other value uses the generic one.
                            online = 2;
                            String accStatus;
                            if (IBat >= 0) {
                                accStatus = IBat
                                        + "%  "
                                        + DeviceStatusStringUtils.getOffline()
                                        + "  " + time;
                            } else {
                                accStatus = DeviceStatusStringUtils.getOffline() + "  " + time;
                            }

                            Date curDate = new Date();
                            Date comDate = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            String str = sdf.format(curDate);
                            try {
                                curDate = sdf.parse(str);
                                comDate = sdf.parse(uptime);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String datepoor = MapUtil.getDatePoor(curDate, comDate);
                            if (device.typ == 2) {
                                onStatus = UIUtils.getString(R.string.shutdown)
                                        + " " + datepoor + "  " + device.temp;
                            } else if (device.typ == 3) {
                                onStatus = UIUtils.getString(R.string.alert_type_69)
                                        + " " + datepoor + "  " + device.temp;
                            } else if (device.typ == 4) {
                                onStatus = UIUtils.getString(R.string.alert_type_70)
                                        + " " + datepoor + "  " + device.temp;
                            } else if (device.typ == 5) {
                                onStatus = UIUtils.getString(R.string.alert_type_71)
                                        + " " + datepoor + "  " + device.temp;
                            } else {
                                onStatus = DeviceStatusStringUtils.getOffline()
                                        + " " + datepoor + "  " + device.temp;
                            }
                            // Hiding tvSec here makes the next updateTimer1 tick stop the
                            // countdown and restart the periodic refresh.
                            ivRefresh.setEnabled(true);
                            tvSec.setVisibility(View.INVISIBLE);
                            ivRefresh.setImageResource(R.drawable.loc_refresh);
                            switch (iIcon) {
                                case 4:
                                    accStatus = accStatus + " " + UIUtils.getString(R.string.bluetooth);
                                    kmStatus = kmStatus + " " + UIUtils.getString(R.string.bluetooth);
                                    break;
                                case 3:
                                    accStatus = accStatus + " WIFI";
                                    kmStatus = kmStatus + " WIFI";
                                    break;
                                case 2:
                                case 0:
                                    accStatus = accStatus + " LBS";
                                    kmStatus = kmStatus + " LBS";
                                    break;
                                case 1:
                                    accStatus = accStatus + " GPS";
                                    // For a GPS fix the speed and satellites are kept and the
                                    // altitude follows the 3-satellite rule, even while offline.
                                    kmStatus = speed
                                            + UIUtils.getString(R.string.km)
                                            + " GPS:" + sate
                                            + "  ";
                                    if (Integer.valueOf(sate) >= 3) {
                                        altStatus = alt + UIUtils.getString(R.string.meter);
                                    } else {
                                        altStatus = "";
                                    }
                                    break;
                            }
                            timestatus = DeviceStatusStringUtils.getOffline() + " " + datepoor + "  电量:" + device.bat + "%";
                            // Speed and course are added only with at least 5 satellites;
                            // otherwise just the source name shows.
                            if (speed == null
                                    || speed.equals("null")
                                    || speed.equals(null)
                                    || speed.equals("NULL")) {
                                gpstatus = lbstr;
                            } else {
                                if (Integer.valueOf(sate) >= 5) {
                                    gpstatus = lbstr
                                            + " "
                                            + UIUtils.getString(R.string.speed)
                                            + ":"
                                            + speed
                                            + UIUtils.getString(R.string.km)
                                            + getDirection(Integer.parseInt(degree))
                                            + " "
                                            + UIUtils.getString(R.string.alt)
                                            + ":" + alt
                                            + UIUtils.getString(R.string.meter);
                                } else {
                                    gpstatus = lbstr;
                                }
                            }
                            gpstimetatus = time;
                            commtimetatus = uptime;
                            gpstatus = gpstatus == null ? "" : gpstatus;
                            // After a resume, an offline device is re-queried once after
                            // Config.uptimer seconds through upTimer.
                            if (onresumestart) {
                                handler.postDelayed(upTimer,
                                        Config.uptimer * 1000);
                            }
                        } else {
                            // Neither IN nor OUT: no data. A log starting with "20" still supplies
                            // a communication time; otherwise that field is blanked.
                            online = 3;
                            onStatus = UIUtils.getString(R.string.nodata);
                            ivRefresh.setEnabled(true);
                            onStatus = UIUtils.getString(R.string.nodata);
                            ivRefresh.setImageResource(R.drawable.loc_refresh);
                            kmStatus = "";
                            if (device.log.startsWith("20")) {
                                String commTime = DateUtil
                                        .transform(uptime);
                                timestatus = UIUtils.getString(R.string.nodata);
                                commtimetatus = commTime;
                            } else {
                                timestatus = "";
                                gpstatus = "";
                                timestatus = UIUtils.getString(R.string.nodata);
                                commtimetatus = "";
                            }
                            if (onresumestart) {
                                handler.postDelayed(upTimer,
                                        Config.uptimer * 1000);
                            }
                            handleNoData();
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }

                try {
                    // The old marker is removed before a new one is added, so the map never shows
                    // two device markers.
                    if (mMarkerLoc != null) {
                        mMarkerLoc.remove();
                        mMarkerLoc = null;
                    }
                    double _intLLat = device.latitude_google;
                    double _intLLon = device.longitude_google;
                    LatLng ll = CommonUtils.convertLatLng(new LatLng(_intLLat, _intLLon), device);
                    alat = ll.latitude;
                    alon = ll.longitude;

                    IOUtils.log(mContext, "bd:"
                            + device.latitude_baidu + ","
                            + device.longitude_baidu + " am:" + alat + "," + alon);
                    // Zero coordinates mean no position. The method returns here, so the info-view
                    // refresh at its end is skipped as well.
                    if (alat == 0 || alon == 0) {
                        handleNoData();
                        return;
                    }

                    // One-element arrays so the download callback can assign them, because a
                    // lambda may only capture effectively final locals.
                    BitmapDescriptor[] iconMaker = {null};
                    Bitmap[] b = {null};
                    Resources resources = mContext.getResources();
                    InputStream imgin = null;
                    switch (iMarker) {
                        case 0:
                            imgin = resources.openRawResource(R.drawable.m0_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 1:
                            imgin = resources.openRawResource(R.drawable.m1_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 2:
                            imgin = resources.openRawResource(R.drawable.m2_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 3:
                            imgin = resources.openRawResource(R.drawable.m3_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 4:
                            imgin = resources.openRawResource(R.drawable.m4_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 5:
                            imgin = resources.openRawResource(R.drawable.m5_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 6:
                            imgin = resources.openRawResource(R.drawable.m6_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 7:
                            imgin = resources.openRawResource(R.drawable.m7_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 8:
                            imgin = resources.openRawResource(R.drawable.m8_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 9:
                            imgin = resources.openRawResource(R.drawable.m9_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 10:
                            imgin = resources.openRawResource(R.drawable.m10_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;
                        case 11:
                            // Logo(Circle Image)
                            String adv1 = IOUtils.DataLoc(mContext, "chat") + "/"
                                    + device.imei + ".ads";
                            // A cached logo file becomes the icon directly. Otherwise the default
                            // logo is shown and the download callback fills the arrays; on a null
                            // bitmap it saves the default icon to the .ads path for later draws.
                            try {
                                File adv1f = new File(adv1);
                                if (adv1f.exists()) {
                                    b[0] = DrawableUtil
                                            .getLoacalBitmap(adv1);
                                    iconMaker[0] = BitmapDescriptorFactory
                                            .fromBitmap(b[0]);
                                } else {
                                    iconMaker[0] = BitmapDescriptorFactory
                                            .fromResource(R.drawable.m11_amap);
                                    if (isNetworkConnected(mContext)) {
                                        String pURL = "http://www.media-host.example/icon/"
                                                + device.imei + ".png";
                                        ImageUtil
                                                .getWebPicture(mContext, pURL,
                                                        device.imei, 1, bitmap -> {
                                                            b[0] = bitmap;
                                                            if (bitmap != null) {
                                                                // Display Logo
                                                                iconMaker[0] = BitmapDescriptorFactory
                                                                        .fromBitmap(bitmap);
                                                            } else {
                                                                iconMaker[0] = BitmapDescriptorFactory
                                                                        .fromResource(R.drawable.m11_amap);
                                                                ImageUtil.saveBitmap((iconMaker[0].getBitmap()), adv1);
                                                            }
                                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                imgin = resources.openRawResource(R.drawable.m11_amap);
                                b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            }

                            break;
                        default:
                            imgin = resources.openRawResource(R.drawable.m11_amap);
                            b[0] = (new BitmapDrawable(imgin)).getBitmap();
                            break;

                    }
                    // The raw resource stream is closed after decoding; the logo paths leave imgin
                    // null.
                    if (imgin != null) {
                        imgin.close();
                    }
                    // Whenever a bitmap was obtained it replaces the descriptor chosen above.
                    if (b[0] != null) {
                        iconMaker[0] = BitmapDescriptorFactory.fromBitmap(b[0]);
                    }
                    // The marker ends up not draggable, because the second draggable call
                    // overrides the first.
                    MarkerOptions option = new MarkerOptions()
                            .icon(iconMaker[0]).position(ll).draggable(true);
                    option.draggable(false);// 设置是否可拖拽
                    mMarkerLoc = (Marker) (amapMap.addMarker(option));
                    //更新当前地图设置
                    CameraPosition mCameraPosition = amapMap.getCameraPosition();
                    // Keeps the user's current zoom and only recentres; 17 is the fallback when
                    // the camera position is null.
                    float mCurrentZoom;
                    if (mCameraPosition != null) {
                        mCurrentZoom = mCameraPosition.zoom;
                    } else {
                        mCurrentZoom = zoom;
                    }
                    amapMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, mCurrentZoom));
                    Log.i(tag, "update map position");
                    if (b[0] != null) {
                        b[0].recycle();
                        b[0] = null;
                    }
                    // A successful draw ends the after-resume state, so later offline results do
                    // not schedule upTimer.
                    onresumestart = false;
                } catch (Exception ex) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.nodata),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(mContext, UIUtils.getString(R.string.nodata),
                    Toast.LENGTH_SHORT).show();
        }

        // While the phone-location layer is on, the info view is not re-shown automatically.
        if (NotOpenLoc) {
            if (pop) {
                showPopup();
            }
        }
    }

    @Override
    protected void GetNewData(int Loc) {
        // Starts the refresh-icon spin, which every exit path clears after the redraw.
        super.GetNewData(Loc);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.img_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        ivRefresh.startAnimation(animation);

        // Config.logTime throttles requests: a call within 300 ms of the last request only redraws
        // cached data. Example: two calls 100 ms apart send one request.
        if (System.currentTimeMillis() - Config.logTime < 300) {
            ivRefresh.clearAnimation();
            Disp(Loc);
        } else {
            Config.logTime = System.currentTimeMillis();
            String url1 = "";
            // Agent logins send the user name without its first character and the password, each
            // URL-encoded and joined by "@". Other logins use MapUtil.buildIlistUrl.
            if (Config.agent) {
                url1 = Config.SERVER_URL
                        + "api_aglist.php?imei="
                        + device.imei
                        + "&agent="
                        + Uri.encode(userName.substring(1)) + "@" + Uri.encode(passWord)
                        + "&tm=" + MapUtil.getzone(mContext);

            } else {
                url1 = MapUtil.buildIlistUrl(device.imei, passWord, mContext);
            }
            IOUtils.log(mContext, "amap GetNewData( Loc " + Loc);
            OkHttpUtils.get().url(url1).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000)
                    .readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    IOUtils.log(mContext, "onError");
                    // Only callers tagged 2 or 3 get the network-error toast; every failure still
                    // redraws from cached data.
                    if (Loc == 2 || Loc == 3) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.net_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    ivRefresh.clearAnimation();
                    Disp(4);
                }

                @Override
                public void onResponse(String response, int id) {
                    String loc1 = "";
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    IOUtils.log(mContext, response);
                    long rst = (System.currentTimeMillis() - Config.logTime) / 1000;
                    // An 18-character reply or one containing "Error" goes to httpGetNewDataError,
                    // and the device is left unchanged.
                    if (response.length() == 18 || response.contains("Error")) {

                        httpGetNewDataError();

                    } else {
                        httpGetNewDataSuccess();
                        try {
                            JSONArray personArray = new JSONArray(response);
                            JSONObject currentObject = personArray.getJSONObject(0);
                            DeviceInfo newDevice = new DeviceInfo(currentObject);
                            int icon = newDevice.icon;
                            // The fix string comes from "gps", or from "gd" when that is empty or
                            // "null"; its first 18 characters are parsed as the fix time.
                            String loc3 = currentObject.optString("gps", "");
                            if (TextUtils.isEmpty(loc3) || "null".equalsIgnoreCase(loc3)) {
                                loc3 = currentObject.optString("gd", "");
                            }
                            if (loc3.length() >= 18) {
                                loc1 = loc3.substring(0, 18);
                            }
                            Date curDate = new Date();
                            Date comDate = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            String str = sdf.format(curDate);
                            try {
                                curDate = sdf.parse(str);
                                comDate = sdf.parse(loc1);
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                            long datepoor = MapUtil.getDatediff(curDate, comDate);
                            // During a locate request (times between 2 and 9), a fresh fix from a
                            // source that GpsFieldParser.isWgs84LocateTyp accepts sets times to
                            // 15, so the countdown ends at its next tick.
                            if (GpsFieldParser.isWgs84LocateTyp(icon) && (times > 1) && (times < 10) && datepoor <= 0) {
                                times = 15;
                            }
                            int sec = newDevice.sec;
                            // A changed sec value from the server triggers refreshData, which
                            // restarts the periodic timer and fetches again.
                            if (device.sec != sec) {
                                refreshData(99);
                            }
                            // only replace the current device when it is the same device
                            if (MelviDorApplication.currentDevice == null
                                    || MelviDorApplication.currentDevice.device.equals(newDevice.device)) {
                                // The stored device is replaced only when none is set or the reply
                                // belongs to the same device, so a late reply for another device
                                // cannot overwrite the selection.
                                MelviDorApplication.currentDevice = newDevice;
                            }
                            getCurrentDevice();
                            IOUtils.SaveIP();
                            // getCurrentDevice reloads device from the stored record before the
                            // redraw; Disp runs again after upDateSuccessRefresh.
                            Disp(4);
                            upDateSuccessRefresh();
                            Disp(97);
                        } catch (Exception e) {

                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        ivRefresh.clearAnimation();
                    }
                }
            });
        }
    }

    /**
     * Activity跳转 聊天页面
     */
    private void startChatActivity() {
        // Opens the chat screen for the current device.
        Intent intent = new Intent(mContext, ChatActivity.class);
        startActivityWithAnim(intent);
    }

    /**
     * Activity跳转 更多页面
     */
    private void startMoreActivity() {
        Intent intent = new Intent(mContext, MoreActivity.class);
        startActivityWithAnim(intent);
    }

    /**
     * Activity跳转 我的页面
     */
    private void startMineActivity() {
        // Started for a result with request code 1002.
        Intent intent = new Intent(mContext, MineActivity.class);
        startForResultActivityWithAnim(intent, 1002);
    }

    /**
     * Activity跳转 轨迹页面
     */
    private void startOrbitActivity() {
        // Opens the track screen.
        Intent intent = new Intent(mContext, OrbitActivity.class);
        startActivityWithAnim(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView needs its own state saved alongside the fragment's.
        super.onSaveInstanceState(outState);
        if (amapView != null)
            amapView.onSaveInstanceState(outState);
    }

    @Override
    protected void httpWatchPosition() {
        // Redraws from cached data first, then fetches. Both are skipped for a device whose stop
        // value is negative, or when offline.
        super.httpWatchPosition();
        try {
            if (device.stop >= 0) {
                if (isNetworkConnected(mContext)) {
                    Disp(1);
                    refreshData(1);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void ErrorLog(String err) {
        // Sends the message, prefixed "AM ", to the error-log endpoint with the IMEI and time
        // zone; the reply is only logged.
        String url = com.melvidor.gps365.util.Config.SERVER_URL
                + "api_errlog.php?" + "imei="
                + device.imei + "&msg=AM " + err
                + "&tm=" + MapUtil.getzone(mContext);
        IOUtils.log(mContext, url);
        if (!url.equals("")) {
            OkHttpUtils.get().url(url).addHeader("User-Agent", com.melvidor.gps365.util.Config.AGENT)
                    .build().connTimeOut(12000).readTimeOut(12000)
                    .writeTimeOut(12000).execute(new com.zhy.http.okhttp.callback.StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            IOUtils.log(mContext, response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                    });
        }
    }

    @Override
    protected void moveMap(double latitude, double longitude) {
        super.moveMap(latitude, longitude);
        // Recentres at a fixed zoom of 15 rather than the default 17.
        amapMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this fragment; initViews and initData look up their views in it.
        return R.layout.fragment_tab_locate_amap;
    }
}
