/*
 * Shows and edits three circular geofence zones for the current device, each with an optional
 * name, a centre and a radius of 100 to 3000, over a Google map, an AMap map or a static
 * background, chosen by Config.mapType. onCreate builds the views, then getRangeData fetches the
 * stored zone string from api_range.php, and setdata parses it into the text fields, seek bars,
 * on/off flags and the hLat/hLon, sLat/sLon and cLat/cLon centres. Whichever zone's name or radius
 * field has focus is the one being edited: camera moves write that zone's centre from the map
 * target. Focus changes, seek bar releases and radius edits redraw the Google circle or resize the
 * ivRangeBg overlay. sendRange checks names and radii, rebuilds the zone string and sends it back
 * in a GET request.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.melvidor.gps365.widget.SeekBarHint;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子围栏
 */
public class RangeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener,
        GoogleMap.OnCameraChangeListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener,
        AMap.OnMapClickListener, OnMapReadyCallback {

    private EditText eHome, eSchool, eCompany;   //区域地址
    private EditText etHome, etSchool, etCompany;//区域大小
    private SeekBarHint sbHome, sbSchool, sbCompany;//进度条
    private ToggleButton tb_home, tb_school, tb_company;//开关
    /**
     * Latest Google camera target, updated in onCameraChange; refreshGoogleMaker always centres
     * the circle here rather than on a stored zone centre.
     */
    private LatLng gmCenter;
    /**
     * Screen width in dp; getDisplayMetrics sets it, and getPxWidth multiplies it by density to
     * get back the width in pixels.
     */
    private float dpWidth;
    private float density;
    private double hLat, hLon, sLat, sLon, cLat, cLon;//经纬度 gps
    static final double semiMajorAxis = 6378245.0;
    static final double eccentricitySquared = 0.006693421622965943;
    static final double piConstant = 3.14159265358979324;
    ImageView ivRangeBg;
    TextView tvMarker;
    LinearLayout llRange;
    private GoogleMap googleMap;
    MapView amapView;
    private Marker mGoogleMarker = null;
    RelativeLayout layoutGoogleMap;
    private Fragment googleMapFragment;
    /**
     * One radius value shared by all three seek bars and radius fields, holding whichever was
     * changed last. It is not kept per zone.
     */
    private int changePB = 100;
    /**
     * lat and lng hold the camera target rounded to five decimals before it is copied into the
     * focused zone's centre.
     */
    private double alat = 0, alng = 0, lat = 0d, lng = 0d;
    private AMap amapMap;
    private int scale_M = 200;
    /**
     * The ishome, isschool and iscompany flags say whether each zone is switched on; sendRange
     * sends real coordinates only for zones whose flag is true and sends "null" for the others.
     */
    private boolean ontouch = false, ishome = false,
            iscompany = false, isschool = false;
    private String progress1, progress2, progress3;
    /**
     * Becomes true after the first successful zone fetch; until then, focus changes do not move
     * the camera.
     */
    private boolean isInit;
    /**
     * Google circle now on screen; refreshGoogleMaker removes it before adding a new one, so at
     * most one circle is shown.
     */
    private Circle mGoogleCircle = null;
    private DeviceInfo device;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar request comes before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.range);
        // Views must be looked up before initListener and initData use them.
        initViews();
        initListener();
        mProgressDilog = new MProgressDilog(RangeActivity.this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        try {
            // Reads the device selected elsewhere in the app; setdata and the expiry check both
            // rely on it.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            finish();
            return;
        }
        //过期提醒
        try {
            // When the expiry check reports an expired device, the screen closes before any map or
            // network work starts.
            if (ExpireRemindUtils.checkAndRemindExpire(RangeActivity.this, device)) {
                finish();
                return;
            }
        } catch (Exception e) {
        }
        // Makes the zone overlay image partly see-through (alpha 160 of 255) so the map shows
        // beneath it.
        ivRangeBg.getBackground().setAlpha(160);//透明度
        if (Config.mapType == 4) {
            // The AMap view receives the saved state before initData calls amapView.getMap().
            amapView.onCreate(savedInstanceState);
        }
        initData();
        //地图可视化区域展示
        setMapOverLay();
        getDisplayMetrics();
        // In demo mode nothing is fetched, so the fields keep their layout defaults and isInit
        // stays false.
        if (!MelviDorApplication.demo) {
            if (isNetworkConnected(this)) {
                getRangeData();
            } else {
                Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        }
        etHome.setFocusable(true);
        etHome.requestFocus();
        // Focus goes to the home radius field while the keyboard stays hidden, so camera moves
        // edit the home zone first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sets up zoom buttons, the map for the active map type and the focus, seek bar and text
     * listeners. setdata calls it again after each fetch.
     */
    public void initData() {
        tb_home.setEnabled(true);
        tb_school.setEnabled(true);
        tb_company.setEnabled(true);
        tvin = (ImageView) findViewById(R.id.in);
        tvin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The zoom counter changes at once, but onCameraChange and onCameraChangeFinish
                // later overwrite it with the camera's real zoom level.
                zoom++;
                if (Config.mapType == 2) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                } else {
                    amapMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.zoomIn());
                }
            }
        });
        tvout = (ImageView) findViewById(R.id.out);
        tvout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                zoom--;
                if (Config.mapType == 2) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                } else {
                    amapMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.zoomOut());
                }
            }
        });
        // 2: 谷歌地图, 4: 高德地图
        if (Config.mapType == 2) {
            try {
                // If the Google map fragment cannot be found or cast, the catch falls back to
                // AMap, stores type 4 in preferences so later screens use it too, and calls
                // initData again under the new type.
                googleMapFragment = getFragmentManager().findFragmentById(R.id.googleMapFragment);
                ((MapFragment) googleMapFragment).getMapAsync(this);
            } catch (Exception e) {
                Toast.makeText(this, UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT).show();
                Config.mapType = 4;
                preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                initData();
                return;
            }
            layoutGoogleMap.setVisibility(View.VISIBLE);
            ivRangeBg.setVisibility(View.GONE);
        } else if (Config.mapType == 1) {
            layoutGoogleMap.setVisibility(View.GONE);
            ivRangeBg.setVisibility(View.VISIBLE);
        } else if (Config.mapType == 4) {
            MapUtil.getzone(this);
            amapMap = amapView.getMap();
            amapView.setVisibility(View.VISIBLE);
            layoutGoogleMap.setVisibility(View.GONE);
            AMapHelper.setAMapLang(amapMap);
            UiSettings uiSettings = amapMap.getUiSettings();
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            // Only the AMap camera listener is set here; the Google listener is set in onMapReady
            // once the map is ready.
            amapMap.setOnCameraChangeListener(this);
        }
        eHome.setOnFocusChangeListener(this);
        eSchool.setOnFocusChangeListener(this);
        eCompany.setOnFocusChangeListener(this);
        etHome.setOnFocusChangeListener(this);
        etSchool.setOnFocusChangeListener(this);
        etCompany.setOnFocusChangeListener(this);
        sbHome.setOnSeekBarChangeListener(this);
        sbSchool.setOnSeekBarChangeListener(this);
        sbCompany.setOnSeekBarChangeListener(this);
        // Each watcher carries a zone index: 1 for home, 2 for school, 3 for company.
        etHome.addTextChangedListener(new EditChangeWatch(1));
        etSchool.addTextChangedListener(new EditChangeWatch(2));
        etCompany.addTextChangedListener(new EditChangeWatch(3));
    }

    private int zoom = 16;

    /**
     * Keeps a zone's seek bar and the shared changePB in step with typed radius text, and redraws
     * the circle or overlay after each edit.
     */
    public class EditChangeWatch implements TextWatcher {
        private int curIndex;

        public EditChangeWatch(int curIndex) {
            this.curIndex = curIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text counts as radius 0. A typed value only reaches the seek bar and changePB
            // when it is between 100 and 3000, yet the redraw below still uses the raw value, so
            // typing 50 draws a 50 radius while the seek bar stays put.
            int rang = TextUtils.isEmpty(editable.toString().trim()) ? 0 : Integer.parseInt(editable.toString().trim());
            switch (curIndex) {
                case 1:
                    if (rang >= 100 && rang <= 3000) {
                        tb_home.setEnabled(true);
                        sbHome.setProgress(rang);
                        changePB = rang;
                    }
                    break;
                case 2:
                    if (rang >= 100 && rang <= 3000) {
                        tb_school.setEnabled(true);
                        sbSchool.setProgress(rang);
                        changePB = rang;
                    }
                    break;
                case 3:
                    if (rang >= 100 && rang <= 3000) {
                        tb_company.setEnabled(true);
                        sbCompany.setProgress(rang);
                        changePB = rang;
                    }
                    break;
            }

            if (Config.mapType == 2) {
                refreshGoogleMaker(zoom, gmCenter, rang);
            } else {
                ViewGroup.LayoutParams lp = ivRangeBg.getLayoutParams();
                // In the AMap and static modes the square overlay is resized instead of drawing a
                // circle; height and width are the same so the round image keeps its shape.
                lp.height = (int) Math.round(getPxWidth(zoom, rang));
                lp.width = (int) Math.round(getPxWidth(zoom, rang));
                ivRangeBg.setLayoutParams(lp);
            }
        }
    }

    private void getRangeData() {
        // A GET with only imei and tm reads the stored zones; sendRange uses the same endpoint
        // with extra parameters to write them.
        String url = Config.SERVER_URL + "api_range.php?" + "imei=" + MelviDorApplication.currentImei + "&tm=" + MapUtil.getzone(this);
        Log.i(tag, "getRangeData:" + url);
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        // Network failure calls IOUtils.ChangeIP with code 41; sendRange uses 42.
                        IOUtils.ChangeIP(41);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        if (response != null) {
                            try {
                                // Any response containing "error" returns at once, so the progress
                                // dialog is not dismissed here and isInit stays false.
                                if (response.indexOf("error") > -1) {
                                    return;
                                }
                                // The reply is a JSON array whose first object holds the zone
                                // string in "srange". It is stored on the device, and setdata then
                                // reads it from there.
                                if (response.indexOf("srange") > -1) {
                                    JSONArray jsonArray = new JSONArray(response);
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String srange = jsonObject.getString("srange");
                                    device.range = srange;
                                    LogUtils.writeLog("getRange:" + srange);
                                }

                                // setdata runs even when the reply has no "srange", and it then
                                // parses whatever range the device already held.
                                setdata();

                            } catch (Exception e) {
                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                            // isInit becomes true even if parsing threw, because the catch above
                            // swallows the exception.
                            isInit = true;
                        }
                    }
                });
    }

    /**
     * Turns device.range into field values, flags and zone centres. The string is split on ";"
     * into home, school and company entries of the form tag+lat,lon,radius, optionally followed by
     * the three zone names. For example, "b22.5,113.9,800;null;null" turns home on at 22.5, 113.9
     * with radius 800, and the other two off.
     */
    private void setdata() {
        String str = device.range;
        // With no stored zones, all three get radius 500, all are off, and all centres start at
        // the device's own position in the coordinate form of the active map.
        if (str.equals(null) || str.equals("null") || str.equals("NULL") || str.equals("")) {
            etHome.setText("500");
            sbHome.setProgress(500);
            etSchool.setText("500");
            sbSchool.setProgress(500);
            etCompany.setText("500");
            sbCompany.setProgress(500);
            ishome = false;
            tb_home.setBackgroundResource(R.drawable.login_bg_off);
            isschool = false;
            tb_school.setBackgroundResource(R.drawable.login_bg_off);
            iscompany = false;
            tb_company.setBackgroundResource(R.drawable.login_bg_off);

            if (Config.mapType == 2) {
                double[] latLng = defaultCenterFromDevice(true);
                hLat = latLng[0];
                hLon = latLng[1];
                sLat = hLat;
                sLon = hLon;
                cLat = hLat;
                cLon = hLon;
            } else {
                double[] latLng = defaultCenterFromDevice(false);
                hLat = latLng[0];
                hLon = latLng[1];
                sLat = hLat;
                sLon = hLon;
                cLat = hLat;
                cLon = hLon;
            }
            if (Config.mapType == 2) {
                if (googleMap != null) {
                    move2GLocation(hLat, hLon);
                }
            } else if (Config.mapType == 4) {
                move2ALocation(hLat, hLon);
            }
        } else {
            device.range = str;
            String[] xxx = str.split(";");
            // Three or more entries give one entry per zone; a two-entry string matches neither
            // branch and leaves every field as it was.
            if (xxx.length >= 3) {
                String strH = xxx[0];
                String strS = xxx[1];
                String strC = xxx[2];
                try {
                    if (xxx.length >= 5) {
                        String strHome = xxx[3];
                        String strSchool = xxx[4];
                        // With exactly five entries there is no company name, and the empty string
                        // keeps the company field unchanged.
                        String strCompany = xxx.length > 5 ? xxx[5] : "";

                        if (!strHome.equals("null") && !strHome.equals("") && !strHome.equals("NULL") && !strHome.equals(null)) {
                            eHome.setText(strHome);
                        }

                        if (!strSchool.equals("null") && !strSchool.equals("") && !strSchool.equals("NULL") && !strSchool.equals(null)) {
                            eSchool.setText(strSchool);
                        }

                        if (!strCompany.equals("null") && !strCompany.equals("") && !strCompany.equals("NULL") && !strCompany.equals(null)) {
                            eCompany.setText(strCompany);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty or "null" home entry turns the zone off with radius 500 and centres it
                // on the device.
                if (strH.equals("null") || strH.equals(null) || strH.equals("")) {
                    ishome = false;
                    tb_home.setBackgroundResource(R.drawable.login_bg_off);
                    etHome.setText("500");
                    sbHome.setProgress(500);
                    if (Config.mapType == 2) {
                        double[] latLng = defaultCenterFromDevice(true);
                        hLat = latLng[0];
                        hLon = latLng[1];
                    } else {
                        double[] latLng = defaultCenterFromDevice(false);
                        hLat = latLng[0];
                        hLon = latLng[1];
                    }

                } else {
                    ishome = true;
                    tb_home.setBackgroundResource(R.drawable.login_bg_on);
                    // Entry layout is tag+lat, lon, radius; for example "b22.5,113.9,800" gives ss
                    // = ["b22.5", "113.9", "800"].
                    String[] ss = strH.split(",");
                    if (ss[2].equals(null) || ss[2].equals("null") || ss[2].equals("")) {
                        etHome.setText("500");
                        sbHome.setProgress(500);

                    } else {
                        etHome.setText(ss[2]);
                        sbHome.setProgress(Integer.parseInt(ss[2]));

                    }
                    String lat = ss[0];
                    // substring(1) drops the one-letter map tag that sendRange puts in front of
                    // the latitude ("b" or "g"), so "b22.5" becomes 22.5.
                    hLat = Double.parseDouble(lat.substring(1, lat.length()));
                    hLon = Double.parseDouble(ss[1]);
                }
                // The camera centres on home after parsing, whether home was on or fell back to
                // the device position.
                if (Config.mapType == 2) {
                    if (googleMap != null) {
                        move2GLocation(hLat, hLon);
                    }
                } else if (Config.mapType == 4) {
                    move2ALocation(hLat, hLon);
                }
                if (strS.equals("null") || strS.equals("") || strS.equals(null) || strS == null) {
                    isschool = false;
                    tb_school.setBackgroundResource(R.drawable.login_bg_off);
                    etSchool.setText("500");
                    sbSchool.setProgress(500);
                    if (Config.mapType == 2) {
                        double[] latLng = defaultCenterFromDevice(true);
                        sLat = latLng[0];
                        sLon = latLng[1];
                    } else {
                        double[] latLng = defaultCenterFromDevice(false);
                        sLat = latLng[0];
                        sLon = latLng[1];
                    }
                } else {
                    isschool = true;
                    tb_school.setBackgroundResource(R.drawable.login_bg_on);
                    String[] ss = strS.split(",");
                    if (ss[2].equals(null) || ss[2].equals("null") || ss[2].equals("")) {
                        etSchool.setText("500");
                        sbSchool.setProgress(500);
                    } else {
                        String radius = ss[2];
                        if (radius != null) {
                            etSchool.setText(radius);
                            sbSchool.setProgress(Integer.parseInt(ss[2]));
                        }
                    }

                    String lat = ss[0];
                    sLat = Double.parseDouble(lat.substring(1, lat.length()));
                    sLon = Double.parseDouble(ss[1]);
                }
                if (strC.equals("null") || strC.equals("") || strC.equals(null) || strC == null) {
                    iscompany = false;
                    tb_company.setBackgroundResource(R.drawable.login_bg_off);
                    etCompany.setText("500");
                    sbCompany.setProgress(500);
                    if (Config.mapType == 2) {
                        double[] latLng = defaultCenterFromDevice(true);
                        cLat = latLng[0];
                        cLon = latLng[1];
                    } else {
                        double[] latLng = defaultCenterFromDevice(false);
                        cLat = latLng[0];
                        cLon = latLng[1];
                    }
                } else {
                    iscompany = true;
                    tb_company.setBackgroundResource(R.drawable.login_bg_on);
                    String[] ss = strC.split(",");
                    if (ss[2].equals(null) || ss[2].equals("") || ss[2].equals("null")) {
                        etCompany.setText("500");
                        sbCompany.setProgress(500);
                    } else {
                        String radius = ss[2];
                        if (radius != null) {
                            etCompany.setText(radius);
                            sbCompany.setProgress(Integer.parseInt(ss[2]));
                        }
                    }

                    String lat = ss[0];
                    cLat = Double.parseDouble(lat.substring(1, lat.length()));
                    cLon = Double.parseDouble(ss[1]);
                }

            } else if (xxx.length == 1) {
                ishome = true;
                tb_home.setBackgroundResource(R.drawable.login_bg_on);
                String home = xxx[0];
                String[] ss = home.split(",");
                if (ss[2].equals(null) || ss[2].equals("null") || ss[2].equals("")) {
                    etHome.setText("500");
                    sbHome.setProgress(500);
                } else {
                    etHome.setText(ss[2]);
                    sbHome.setProgress(Integer.parseInt(ss[2]));
                }
                String lat = ss[0];
                hLat = Double.parseDouble(lat.substring(1, lat.length()));
                hLon = Double.parseDouble(ss[1]);
                if (Config.mapType == 2) {
                    if (googleMap != null) {
                        move2GLocation(hLat, hLon);
                    }
                } else if (Config.mapType == 4) {
                    move2ALocation(hLat, hLon);
                }
                if (Config.mapType == 2) {
                    double[] latLng = defaultCenterFromDevice(true);
                    sLat = latLng[0];
                    sLon = latLng[1];
                    cLat = sLat;
                    cLon = sLon;
                } else {
                    double[] latLng = defaultCenterFromDevice(false);
                    sLat = latLng[0];
                    sLon = latLng[1];
                    cLat = sLat;
                    cLon = sLon;
                }
            }
        }
        // After parsing, the circle or overlay is drawn for the home radius; text that does not
        // parse gives radius 0.
        int rang = 0;
        try {
            rang = Integer.parseInt(etHome.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (Config.mapType == 2) {
            refreshGoogleMaker(zoom, gmCenter, rang);
        } else {
            ViewGroup.LayoutParams lp = ivRangeBg.getLayoutParams();
            lp.height = (int) Math.round(getPxWidth(zoom, rang));
            lp.width = (int) Math.round(getPxWidth(zoom, rang));

            ivRangeBg.setLayoutParams(lp);

        }
        initData();
    }

    private double transformlat(Double lat, Double lng) {
        double ret = -100.0 + 2.0 * lat + 3.0 * lng + 0.2 * lng * lng + 0.1 * lat * lng
                + 0.2 * Math.sqrt(Math.abs(lat)) + (20.0 * Math.sin(6.0 * lat * piConstant) + 20.0 * Math.sin(2.0 * lat * piConstant)) * 2.0 / 3.0
                + (20.0 * Math.sin(lng * piConstant) + 40.0 * Math.sin(lng / 3.0 * piConstant)) * 2.0 / 3.0
                + (160.0 * Math.sin(lng / 12.0 * piConstant) + 320 * Math.sin(lng * piConstant / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private double transformlng(Double lat, Double lng) {
        double ret = 300.0 + lat + 2.0 * lng + 0.1 * lat * lat + 0.1 * lat * lng
                + 0.1 * Math.sqrt(Math.abs(lat)) + (20.0 * Math.sin(6.0 * lat * piConstant) + 20.0 * Math.sin(2.0 * lat * piConstant)) * 2.0 / 3.0
                + (20.0 * Math.sin(lat * piConstant) + 40.0 * Math.sin(lat / 3.0 * piConstant)) * 2.0 / 3.0
                + (150.0 * Math.sin(lat / 12.0 * piConstant) + 300.0 * Math.sin(lat / 30.0 * piConstant)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Handles the three zone switches, submit and back. Each switch click snapshots all three
     * radius texts and flips only its own zone's flag and background.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tb_home:
                progress1 = etHome.getText().toString().trim();
                progress2 = etSchool.getText().toString().trim();
                progress3 = etCompany.getText().toString().trim();
                if (ishome) {
                    ishome = false;
                    tb_home.setBackgroundResource(R.drawable.login_bg_off);
                } else {
                    ishome = true;
                    tb_home.setBackgroundResource(R.drawable.login_bg_on);
                }
                break;
            case R.id.tb_school:
                progress1 = etHome.getText().toString().trim();
                progress2 = etSchool.getText().toString().trim();
                progress3 = etCompany.getText().toString().trim();
                if (isschool) {
                    isschool = false;
                    tb_school.setBackgroundResource(R.drawable.login_bg_off);
                } else {
                    isschool = true;
                    tb_school.setBackgroundResource(R.drawable.login_bg_on);
                }
                break;
            case R.id.tb_company:
                progress1 = etHome.getText().toString().trim();
                progress2 = etSchool.getText().toString().trim();
                progress3 = etCompany.getText().toString().trim();
                if (iscompany) {
                    iscompany = false;
                    tb_company.setBackgroundResource(R.drawable.login_bg_off);
                } else {
                    iscompany = true;
                    tb_company.setBackgroundResource(R.drawable.login_bg_on);
                }
                break;
            case R.id.tvSumbit:
                // Submit needs a network connection and non-demo mode. Login mode 0 asks first
                // whether to submit for this device or as a batch; any other mode submits for this
                // device only.
                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        if (preferenceUtil.getInt(Config.ZX_LOGIN_MODE) == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RangeActivity.this);
                            builder.setTitle(UIUtils.getString(R.string.ic_menu_range));
                            builder.setCancelable(false);
                            //提交
                            builder.setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendRange(1);
                                }
                            });
                            //取消
                            builder.setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                }
                            });
                            //批量设置
                            builder.setNeutralButton(UIUtils.getString(R.string.batch), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Flag 2 makes sendRange add the stored login name to the
                                    // request.
                                    sendRange(2);
                                }
                            });
                            builder.create().show();
                            return;
                        }
                        sendRange(1);
                    } else {
                        Toast.makeText(this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Every seek bar writes to the same changePB, so onStopTrackingTouch uses whatever value
        // the last moved bar left.
        changePB = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    /**
     * When a seek bar is released, the camera moves to that bar's zone centre, the value is raised
     * to at least 100 and written into the zone's radius field. That setText also fires the
     * field's watcher. Then the shape is redrawn at the new size.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {

            case R.id.sb_home:
                if (Config.mapType == 2) {
                    if (googleMap != null) {
                        move2GLocation(hLat, hLon);
                    }
                } else if (Config.mapType == 4) {
                    move2ALocation(hLat, hLon);
                }
                if (changePB < 100) {
                    changePB = 100;
                }
                etHome.setText("" + changePB);

                break;
            case R.id.sb_school:
                if (Config.mapType == 2) {
                    if (googleMap != null) {
                        move2GLocation(sLat, sLon);
                    }
                } else if (Config.mapType == 4) {
                    move2ALocation(sLat, sLon);
                }
                if (changePB < 100) {
                    changePB = 100;
                }
                etSchool.setText("" + changePB);
                break;
            case R.id.sb_company:
                if (Config.mapType == 2) {
                    if (googleMap != null) {
                        move2GLocation(cLat, cLon);
                    }
                } else if (Config.mapType == 4) {
                    move2ALocation(cLat, cLon);
                }
                if (changePB < 100) {
                    changePB = 100;
                }
                etCompany.setText("" + changePB);

                break;
            default:
                break;
        }

        if (Config.mapType == 2) {
            refreshGoogleMaker(zoom, gmCenter, changePB);
        } else {
            ViewGroup.LayoutParams lp = ivRangeBg.getLayoutParams();
            lp.height = (int) Math.round(getPxWidth(zoom, changePB));
            lp.width = (int) Math.round(getPxWidth(zoom, changePB));
            ivRangeBg.setLayoutParams(lp);
        }
    }

    /**
     * Builds the write request from the current names, radii, flags and centres. Any name with a
     * listed special character, an enabled zone with a radius outside 100–3000, or a zero-looking
     * coordinate stops it with a toast and sends nothing.
     */
    public void sendRange(int flag) {
        progress1 = etHome.getText().toString().trim();
        progress2 = etSchool.getText().toString().trim();
        progress3 = etCompany.getText().toString().trim();

        String home = eHome.getText().toString().trim();
        String school = eSchool.getText().toString().trim();
        String company = eCompany.getText().toString().trim();

        // The class covers ASCII and full-width punctuation and the space; a single match in any
        // of the three names rejects the submit.
        String regex = "[`~*#!@$%^&()=|{}'';\\[\\].<>/~！@#￥%……&*（）——|{}【】‘；：”“’。、？ ]";
        Pattern p = Pattern.compile(regex);
        Matcher m1 = p.matcher(home);
        Matcher m2 = p.matcher(school);
        Matcher m3 = p.matcher(company);

        if (m1.find() || m2.find() || m3.find()) {
            Toast.makeText(this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // One-letter tag put in front of each latitude: "g" when the Google map is active, "b"
        // otherwise. setdata strips it back off when reading.
        String ext = "b";

        if (Config.mapType == 2) {
            ext = "g";
        }
        String type1 = "&r1=null";
        String type2 = "&r2=null";
        String type3 = "&r3=null";
        if (ishome) {
            if (!isRangeValid(progress1)) {
                Toast.makeText(this, UIUtils.getString(R.string.range_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // An enabled zone is sent as tag+lat,lon,radius; for example home at 22.54322, 113.94
            // with radius 800 gives "&r1=b22.54322,113.94,800".
            type1 = "&r1=" + ext + hLat + "," + hLon + "," + progress1;
            // Empty names of enabled zones become "null". Names of disabled zones keep their text,
            // even if it is empty.
            if (home.equals("") || home.equals(null)) {
                home = "null";
            }
        }

        if (isschool) {
            if (!isRangeValid(progress2)) {
                Toast.makeText(this, UIUtils.getString(R.string.range_error), Toast.LENGTH_SHORT).show();
                return;
            }
            type2 = "&r2=" + ext + sLat + "," + sLon + "," + progress2;
            if (school.equals("") || school.equals(null)) {
                school = "null";
            }
        }
        if (iscompany) {
            if (!isRangeValid(progress3)) {
                Toast.makeText(this, UIUtils.getString(R.string.range_error), Toast.LENGTH_SHORT).show();
                return;
            }
            type3 = "&r3=" + ext + cLat + "," + cLon + "," + progress3;

            if (company.equals("") || company.equals(null)) {
                company = "null";
            }
        }
        String geoCoordinate = type1 + type2 + type3;
        final String url_comma;
        if (flag == 1) {
            // The name list is sent empty only when all three names are "null", which needs all
            // three zones on with blank names. Otherwise the names go joined by ";", followed by
            // ";" and Config.LANG.
            if (home.equals("null") && school.equals("null") && company.equals("null")) {
                url_comma = Config.SERVER_URL + "api_range.php?" + "imei=" + MelviDorApplication.currentImei
                        + geoCoordinate + "&name=;" + Config.LANG + "&tm=" + MapUtil.getzone(RangeActivity.this);
            } else {
                String name = home + ";" + school + ";" + company;
                url_comma = Config.SERVER_URL + "api_range.php?" + "imei=" + MelviDorApplication.currentImei
                        + geoCoordinate + "&name=" + name + ";" + Config.LANG + "&tm=" + MapUtil.getzone(RangeActivity.this);
            }

        } else {
            String uname = preferenceUtil.getString("userName");
            String login = "login=" + uname;
            if (home.equals("null") && school.equals("null") && company.equals("null")) {
                url_comma = Config.SERVER_URL + "api_range.php?"
                        + login + "&imei=" + MelviDorApplication.currentImei
                        + geoCoordinate + "&name=;" + Config.LANG + "&tm=" + MapUtil.getzone(RangeActivity.this);
            } else {
                String name = home + ";" + school + ";" + company;
                url_comma = Config.SERVER_URL + "api_range.php?"
                        + login + "&imei=" + MelviDorApplication.currentImei
                        + geoCoordinate + "&name=" + name + ";" + Config.LANG + "&tm=" + MapUtil.getzone(RangeActivity.this);
            }
        }
        //坐标无效时提示数据错误
        if (geoCoordinate.indexOf("0.0,0.") > -1 || geoCoordinate.indexOf("0E-") > -1 || geoCoordinate.indexOf("0.000000,0.") > -1) {
            Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtils.writeLog("send data:" + url_comma);
        IOUtils.log(getApplicationContext(), url_comma);
        OkHttpUtils
                .get()
                .url(url_comma)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {


                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        try {
                            JSONObject json = new JSONObject(response);

                            // Only a JSON reply with result "Y" counts as success; a reply that is
                            // not JSON shows the network-error toast instead.
                            if ("Y".equals(json.getString("result"))) {
                                Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(42);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(RangeActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 半径需为100到3000之间的整数
     */
    private boolean isRangeValid(String value) {
        try {
            int range = Integer.parseInt(value);
            return range >= 100 && range <= 3000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Before the first fetch, focusing a home or school field only redraws the shape; after it,
     * the camera also jumps to that zone's centre. When a field loses focus, rang stays 0, so the
     * shape is redrawn at size 0.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        int rang = 0;
        switch (view.getId()) {
            case R.id.ehome:
            case R.id.et_home:
                if (hasFocus) {
                    try {
                        rang = Integer.parseInt(etHome.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (isInit) {
                        if (Config.mapType == 2) {
                            if (googleMap != null) {
                                move2GLocation(hLat, hLon);
                            }
                        } else if (Config.mapType == 4) {
                            move2ALocation(hLat, hLon);
                        }
                    }
                }
                break;
            case R.id.eschool:
            case R.id.et_school:
                if (hasFocus) {
                    try {
                        rang = Integer.parseInt(etSchool.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (isInit) {
                        if (Config.mapType == 2) {
                            if (googleMap != null) {
                                move2GLocation(sLat, sLon);
                            }
                        } else if (Config.mapType == 4) {
                            move2ALocation(sLat, sLon);
                        }
                    }
                }
                break;
            case R.id.ecompany:
            case R.id.et_company:
                // Here both the radius read and the camera move need isInit, so before the first
                // fetch the company shape is drawn with radius 0.
                if (hasFocus && isInit) {
                    try {
                        rang = Integer.parseInt(etCompany.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (Config.mapType == 2) {
                        if (googleMap != null) {
                            move2GLocation(cLat, cLon);
                        }
                    } else if (Config.mapType == 4) {
                        move2ALocation(cLat, cLon);
                    }
                }
                break;


            default:
                break;
        }
        if (Config.mapType == 2) {
            refreshGoogleMaker(zoom, gmCenter, rang);
        } else {
            ViewGroup.LayoutParams lp = ivRangeBg.getLayoutParams();
            lp.height = (int) Math.round(getPxWidth(zoom, rang));
            lp.width = (int) Math.round(getPxWidth(zoom, rang));
            ivRangeBg.setLayoutParams(lp);
        }
    }

    /**
     * 默认使用设备位置作为中心点
     */
    private double[] defaultCenterFromDevice(boolean isGoogle) {
        DeviceInfo device = MelviDorApplication.currentDevice;
        if (device == null) {
            return new double[]{0.0d, 0.0d};
        }
        if (isGoogle) {
            LatLng gLatLng = MapConvert.googleMapLatLngFromDevice(device, device.latitude_google, device.longitude_google);
            return new double[]{gLatLng.latitude, gLatLng.longitude};
        }
        return new double[]{device.latitude, device.longitude};
    }

    /**
     * 高德地图移动到指定位置
     */
    private void move2ALocation(Double d1, Double d2) {
        com.amap.api.maps.model.LatLng latlng = new com.amap.api.maps.model.LatLng(d1, d2);
        com.amap.api.maps.model.LatLng tempLatLng = CommonUtils.convertLatLng(latlng, MelviDorApplication.currentDevice);
        amapMap.moveCamera(com.amap.api.maps.CameraUpdateFactory
                .newLatLngZoom(tempLatLng, zoom));
    }

    /**
     * 谷歌地图移动到指定位置
     */
    private void move2GLocation(Double d1, Double d2) {
        LatLng latLng = new LatLng(d1, d2);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Google camera listener: the new target becomes gmCenter, and its rounded value becomes the
     * centre of whichever zone field has focus. For example, a latitude of 22.5432178 becomes
     * round(2254321.78) / 100000 = 22.54322.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        gmCenter = position.target;
        lat = (double) Math.round(gmCenter.latitude * 100000) / 100000;
        lng = (double) Math.round(gmCenter.longitude * 100000) / 100000;
        // With no zone field focused, no centre changes and the circle keeps the shared changePB
        // radius.
        int rang = changePB;
        if (etHome.hasFocus() || eHome.hasFocus()) {
            hLat = lat;
            hLon = lng;
            rang = radiusOf(etHome);
        } else if (etSchool.hasFocus() || eSchool.hasFocus()) {
            sLat = lat;
            sLon = lng;
            rang = radiusOf(etSchool);
        } else if (etCompany.hasFocus() || eCompany.hasFocus()) {
            cLat = lat;
            cLon = lng;
            rang = radiusOf(etCompany);
        }
        // The zoom counter follows the real camera zoom, truncated to an integer.
        zoom = (int) googleMap.getCameraPosition().zoom;
        refreshGoogleMaker(zoom, gmCenter, rang);

    }

    /**
     * Empty or non-numeric radius text gives 0.
     */
    private int radiusOf(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Removes the previous circle and draws a filled circle with no outline at the given centre;
     * rang is used directly as the Google circle radius in metres. The zoom argument is not used
     * in the drawing. Errors while adding, such as a map that is not ready yet, are printed and
     * leave no circle.
     */
    private void refreshGoogleMaker(int zoom, LatLng gmCenter, int rang) {

        if (mGoogleCircle != null) {
            mGoogleCircle.remove();
            mGoogleCircle = null;
        }

        try {
            double circleRadius = rang;
            mGoogleCircle = googleMap.addCircle(new CircleOptions().center(gmCenter).radius(circleRadius).fillColor(0x55FFB81E).strokeWidth(0));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraChange(com.amap.api.maps.model.CameraPosition position) {

    }

    /**
     * AMap keeps the overlay image in a fixed place, so only the focused zone's centre and the
     * image size change here. With no zone field focused the size is 0.
     */
    @Override
    public void onCameraChangeFinish(com.amap.api.maps.model.CameraPosition position) {

        com.amap.api.maps.model.LatLng latlng = position.target;
        lat = (double) Math.round(latlng.latitude * 100000) / 100000;
        lng = (double) Math.round(latlng.longitude * 100000) / 100000;
        int rangSize = 0;
        if (etHome.hasFocus() || eHome.hasFocus()) {
            hLat = lat;
            hLon = lng;
            try {
                rangSize = Integer.parseInt(etHome.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (etSchool.hasFocus() || eSchool.hasFocus()) {
            sLat = lat;
            sLon = lng;
            try {
                rangSize = Integer.parseInt(etSchool.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (etCompany.hasFocus() || eCompany.hasFocus()) {
            cLat = lat;
            cLon = lng;
            try {
                rangSize = Integer.parseInt(etCompany.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        zoom = (int) amapMap.getCameraPosition().zoom;
        ViewGroup.LayoutParams lp = ivRangeBg.getLayoutParams();
        lp.height = (int) Math.round(getPxWidth(zoom, rangSize));
        lp.width = (int) Math.round(getPxWidth(zoom, rangSize));
        ivRangeBg.setLayoutParams(lp);

    }

    /**
     * Each of these clicks goes to onClick, which tells the sources apart by view id.
     */
    private void initListener() {
        findViewById(R.id.btnBack).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tb_home).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tb_school).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tb_company).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvSumbit).setOnClickListener(view -> onClick(view));
    }

    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {

        ontouch = true;
    }

    @Override
    public void onTouch(MotionEvent event) {

        ontouch = true;
    }

    ImageView tvin, tvout;

    /**
     * Runs once the Google map is ready. It hooks the camera listener and starts at the home
     * centre, which is still 0,0 if the zone fetch has not finished; setdata moves the camera
     * again after the fetch.
     */
    @Override
    public void onMapReady(final GoogleMap map) {

        try {
            googleMap = map;
            if (googleMap == null) {
                tvMarker.setVisibility(View.INVISIBLE);
                return;
            }
            tvMarker.setVisibility(View.VISIBLE);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setOnCameraChangeListener(this);
            if (mGoogleMarker != null) {
                mGoogleMarker.remove();
                mGoogleMarker = null;
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(hLat, hLon), zoom));
        } catch (Exception e) {
            Toast.makeText(this, UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a radius into an overlay width in pixels: scale is looked up from the zoom level,
     * range = rang * 2 / scale, and the result is widthPixels / 18 * range * 2. For example, at
     * zoom 16 with radius 500 on a 1080-pixel screen: 1000 / 200 = 5, then 1080 / 18 * 5 * 2 = 600
     * px.
     */
    private double getPxWidth(int level, int rang) {
        int scale = 0;
        double range = 0;
        switch (level) {
            case 16:
                scale = 200;
                break;
            case 15:
                scale = 500;
                break;
            case 14:
                scale = 1000;
                break;
            case 17:
                scale = 100;
                break;
            case 18:
                scale = 50;
                break;
            case 19:
                scale = 20;
                break;
            case 20:
                scale = 10;
                break;
            case 21:
                scale = 5;
                break;
            case 13:
                scale = 2000;
                break;
            case 12:
                scale = 5000;
                break;
            case 11:
                scale = 10000;
                break;
            case 10:
                scale = 20000;
                break;
            case 9:
                scale = 25000;
                break;
            case 8:
                scale = 50000;
                break;
            case 7:
                scale = 100000;
                break;
            case 6:
                scale = 200000;
                break;
            case 5:
                scale = 500000;
                break;
            case 4:
                scale = 1000000;
                break;
            case 3:
                scale = 2000000;
                break;
            default:
                break;

        }
        // rang * 2 / scale is worked out in int arithmetic, so the quotient is truncated before
        // the multiply by 1.0. A zoom outside 3–21 leaves scale at 0, and the ArithmeticException
        // from dividing by zero is caught, returning 0.
        try {
            range = rang * 2 / scale * 1.0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return this.dpWidth * this.density / 18.0 * range * 2.0;
    }

    private void getDisplayMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Stores width in dp and the density separately; their product in getPxWidth gives back
        // widthPixels.
        this.dpWidth = dm.widthPixels / dm.density;
        this.density = dm.density;
    }

    /**
     * Sets the starting zoom to 15 and, for AMap, moves the camera to the home centre, which is
     * still 0,0 when onCreate calls this before the fetch returns.
     */
    private void setMapOverLay() {
        zoom = 15;
        if (Config.mapType == 4) {
            com.amap.api.maps.model.LatLng temlatLng = new com.amap.api.maps.model.LatLng(hLat, hLon);
            com.amap.api.maps.model.LatLng latLng = CommonUtils.convertLatLng(temlatLng, MelviDorApplication.currentDevice);
            amapMap.moveCamera(com.amap.api.maps.CameraUpdateFactory
                    .newLatLngZoom(latLng, zoom));
        }

    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The AMap MapView needs the activity's resume, pause and destroy forwarded to it; onCreate
     * forwards its creation only when AMap is the active map type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (amapView != null) {
            amapView.onResume();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (amapView != null) {
            amapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amapView != null) {
            amapView.onDestroy();

        }
    }

    protected void initViews() {
        amapView = findViewById(R.id.amapView);
        eHome = findViewById(R.id.ehome);
        etHome = findViewById(R.id.et_home);
        sbHome = findViewById(R.id.sb_home);
        tb_home = findViewById(R.id.tb_home);
        eSchool = findViewById(R.id.eschool);
        etSchool = findViewById(R.id.et_school);
        sbSchool = findViewById(R.id.sb_school);
        tb_school = findViewById(R.id.tb_school);
        eCompany = findViewById(R.id.ecompany);
        etCompany = findViewById(R.id.et_company);
        sbCompany = findViewById(R.id.sb_company);
        tb_company = findViewById(R.id.tb_company);
        layoutGoogleMap = findViewById(R.id.layoutGoogleMap);
        ivRangeBg = findViewById(R.id.iv_range_bg);
        tvMarker = findViewById(R.id.tvMarker);
        llRange = findViewById(R.id.ll_range);
    }
}
