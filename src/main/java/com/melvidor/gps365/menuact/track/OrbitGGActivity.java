/*
 * Plays back one tracker's recorded route for a single day on a Google map. On start it picks the
 * day of the device's last GPS report, fetches that day's points from the server, thins them in
 * DelData (optionally sending the dropped record numbers back), then narrows them again in
 * orbitdata and draws them with DrawGoogle. Playback runs on a java.util.Timer whose ticks advance
 * index under a lock on the activity and pass marker, polyline, camera and text changes to handler
 * as messages. The date buttons, calendar, stop-time dialog, point-type and line toggles all lead
 * back to getData or orbitdata. The last accepted request is remembered in lastst/lastet/lastimei
 * so that asking again for the same day reuses the parsed points instead of fetching.
 */
package com.melvidor.gps365.menuact.track;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.LvAdapter;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;
import com.melvidor.gps365.menuact.CalActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.melvidor.gps365.widget.SeekBarHint;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google-map half of the track playback screen: it implements the map-ready and map-loaded
 * callbacks and the listener for both seek bars, and fills in the hooks clearMapOverlays,
 * resetOrbitLocalState, moveMarkerCamera and isGMap. Playback position, state, speed and timer are
 * all kept in this class.
 */
public class OrbitGGActivity extends BaseTackActivity  implements
        GoogleMap.OnMapLoadedCallback,SeekBar.OnSeekBarChangeListener, OnMapReadyCallback {

    /**
     * Incremented by the previous-day button and set back to 0 each time GetDate runs.
     */
    int level = 0;
    /**
     * Count of GPS fixes reported by the last filter run in orbitdata; the point-type toggle only
     * flips lbs when this is above 1, and fetch and cleanup paths reset it to 0 before new data
     * arrives.
     */
    int gpspt = 0;
    /**
     * Counts exceptions raised while handling a route response; it is set back to 0 whenever a
     * response is accepted as a route.
     */
    int err = 0;
    private TextView tv_in;
    private TextView tv_out;
    private TextView tv_play;
    private TextView tv_stop;
    CheckBox item_cb;
    TextView item_tv;
    private int w;
    private int h;
    private String uptime = "null";
    /**
     * Number of points in the current track. DelData and the cache paths set it to the raw kept
     * count, and orbitdata then replaces it with the filtered count. Drawing and playback walk
     * pbInfoList over indices 0 to ntt-1, and most buttons act only when it is above 1.
     */
    private int ntt = 0;
    /**
     * Set to 1 by orbitdata and incremented each time playback reaches the last point.
     */
    private int playtime = 1;
    /**
     * When true, DrawGoogle pins every point by its location type, and playback ticks skip drawing
     * their own segments and pins because the full route is already on the map.
     */
    private boolean isShowAllMarker = false;
    private boolean frist = true;
    /**
     * Becomes true once the route-date request succeeds, so later calendar opens go straight to
     * CalActivity; a failed request sets it back to false so the next open asks again.
     */
    private boolean mdata = false;
    private Marker mCurMarker;       // 当前选中点
    private Polyline mLinePoly;             // 当前路径
    /**
     * Switched between 2 and 3 by the tVLINE button. Both values draw the route segments; during
     * playback only 3 also drops a pin at each intermediate point.
     */
    private int showType = 2;
    /**
     * Multiplied by speedTypetime to give the playback timer period in milliseconds. The speed
     * seek bar sets it to 100 minus its progress, held within 1..100, so sliding right shortens
     * the period.
     */
    private int speedType = 50;
    /**
     * Chosen by GooglePlay from ntt, smaller for longer tracks. Example: 1200 points give 5, so at
     * speedType 50 each tick is 250 ms; 80 points give 15, or 750 ms.
     */
    private int speedTypetime = 3;
    View view = null;
    private String starttime = null;
    private String endtime = null;
    /**
     * Ids used with the showDialog/onCreateDialog mechanism; SHOW_DATAPICK is instead the message
     * code that saleHandler answers by opening the date dialog.
     */
    private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
    private static final int TIME_SHOW_DATAPICK = 3;
    private static final int S_TIME_DIALOG_ID = 4;
    private static final int E_TIME_DIALOG_ID = 6;
    private static final int STOP_TIME_DIALOG_ID = 7;
    private static final int SPEED_TYPE_DIALOG_ID = 8;
    private int sel = 1;
    private List<DeviceInfo> carlist;
    private Context mContext = null;
    private RelativeLayout layoutGoogleMap = null;
    private GoogleMap mGoogleMap = null;
    private Marker locGmarker = null;
    private List<Marker> mGoogleMarkerList = new ArrayList<Marker>();
    /**
     * Last normalized route body accepted from the server; cleared when a response is rejected and
     * when local state is reset.
     */
    private String OrbitData = "";
    private int STATE = 0; // 0 没有播放 1 正在播放 2 暂停
    /**
     * Over-speed threshold copied from device.overspeed in onCreate; a segment takes the
     * over-speed branch only when this is positive and the point's speed reaches it.
     */
    int speed_limit = 999;
    /**
     * True while the normal map type is shown; the tViewBaise button flips it and switches the map
     * to satellite and back.
     */
    private boolean isBaiseOn = true;
    /**
     * Zoom level checked by the zoom buttons against the map's bounds and used by setMapOverLay;
     * each button press resyncs it from the camera before animating.
     */
    private int zoom = 16;
    /**
     * Playback cursor into pbInfoList. Each tick uses it and then advances it, seeking and marker
     * taps set it directly, and after the last point plays it equals ntt.
     */
    private int index = 0;
    /**
     * Running playback timer, or null when stopped or paused. Each tick compares it with the timer
     * that scheduled it and returns when they differ, so clearing or replacing it under the
     * activity lock makes any later tick of the old timer do nothing.
     */
    Timer timer = null;
    private double totalDistance = 0; // 单位：公里
    private int mins = 0;
    /**
     * Times of the first and last points played in the current run, shown in the finish dialog;
     * getData sets both back to null before loading.
     */
    private String recordStartTime = null;
    private String recordEndTime = null;
    private TextView tViewLineB = null;
    /**
     * Points kept by DelData, in the order the server sent them; orbitdata hands them to
     * filterOrbitRoutePoints, and the cache path in getData reuses them instead of fetching again.
     */
    List<PlaybackDeviceInfo> points = null;
    /**
     * Start, end and IMEI of the last request whose response was accepted as a route. getData
     * compares a new request with them to skip the network; updateTimer5 empties the two times, so
     * any path through it forces the next getData to fetch.
     */
    String lastst = "";
    String lastet = "";
    String lastimei = "";
    /**
     * Whether points that are not GPS fixes are shown; passed to the filter in orbitdata and used
     * by DrawGoogle to hide the LBS and Wi-Fi pins when false.
     */
    Boolean lbs = true;
    /**
     * Message codes for handler. The playback timer thread sends these with a String array,
     * MarkerOptions, PolylineOptions or LatLng as obj so that map and view changes run on the
     * handler's thread.
     */
    private static final int MSG_TOP_BAR = 1;
    private static final int MSG_MAP_POLYGON_OPTION = 2;
    private static final int MSG_MAP_MARKER_OPTION = 3;
    private static final int MSG_MAP_MOVE_CARMERA = 4;
    private static final int MSG_MAP_STOP_MARKER_OPTION = 5;
    private static final int MSG_MAP_FINISH = 6;
    private static final int MSG_MAP_SOURCE_ICON = 7;
    private static final int MSG_MAP_MARKER_PIN_OPTION = 8;
    private static final int MSG_MAP_MARKER_REMOVE = 9;

    /**
     * Created while the activity is constructed, so it runs on that thread; each case casts
     * msg.obj to the type its sender put in, and a wrong type would throw here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Info bar update from a playback tick: vs[1] holds the speed or status line and
                // vs[2] the time line; alpha 180 makes the panel background visible, while the
                // paths that hide the bar set it back to 0.
                case MSG_TOP_BAR:
                    String[] vs = (String[]) msg.obj;
                    tViewLine1.setText(vs[1]);
                    tViewLine2.setText(vs[2]);
                    tViewLine1.setVisibility(View.VISIBLE);
                    tViewLine2.setVisibility(View.VISIBLE);
                    layoutCarInfo.getBackground().setAlpha(180);
                    break;
                case MSG_MAP_POLYGON_OPTION:
                    if (mGoogleMap == null) {
                        break;
                    }
                    // Every segment is its own polyline added by a separate message; mLinePoly
                    // only keeps the most recent one.
                    mLinePoly = mGoogleMap.addPolyline((PolylineOptions) msg.obj);
                    break;
                case MSG_MAP_MARKER_OPTION:
                    // The moving device marker is removed before the new one is added, so at most
                    // one exists during playback.
                    if (locGmarker != null) {
                        locGmarker.remove();
                        locGmarker = null;
                    }
                    locGmarker = addMarker((MarkerOptions) msg.obj);
                    break;
                case MSG_MAP_MARKER_PIN_OPTION:
                    // Pins are collected in mGoogleMarkerList, which GooglePlay empties at each
                    // start; addMarker returns null once the map or activity is gone, hence the
                    // check.
                    mCurMarker = addMarker((MarkerOptions) msg.obj);
                    if (mCurMarker != null) {
                        mGoogleMarkerList.add(mCurMarker);
                    }
                    break;
                case MSG_MAP_STOP_MARKER_OPTION:
                    // Stop markers are added without keeping a reference to them.
                    addMarker((MarkerOptions) msg.obj);
                    break;
                case MSG_MAP_MOVE_CARMERA:
                    if (mGoogleMap == null) {
                        break;
                    }
                    // Recenters on the point while keeping the current zoom, so a zoom chosen by
                    // the user survives playback.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng) msg.obj, mGoogleMap.getCameraPosition().zoom));
                    break;
                // End of playback: removes the moving marker, restores the play icon, shows start
                // time, end time and distance in a dialog that must be confirmed, and cancels the
                // timer if the last tick has not already done so.
                case MSG_MAP_FINISH:
                    if (locGmarker != null) {
                        locGmarker.remove();
                        locGmarker = null;
                    }
                    tv_play.setVisibility(View.VISIBLE);
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    String info = "";
                    info += UIUtils.getString(R.string.start_time) + ":" + recordStartTime;
                    info += "\n" + UIUtils.getString(R.string.end_time) + ":" + recordEndTime;
                    // Distance is rounded to three decimals: 12.34567 gives round(12345.67) =
                    // 12346, shown as 12.346.
                    double temp = Math.round(totalDistance * 1000) / 1000.0;
                    info += "\n" + UIUtils.getString(R.string.distance) + ":" + temp + "km";
                    new AlertDialog.Builder(OrbitGGActivity.this)
                            .setTitle(UIUtils.getString(R.string.playback_finish))
                            .setMessage(info)
                            .setCancelable(false)
                            .setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show().show();
                    if(timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                case MSG_MAP_MARKER_REMOVE:
                    if (locGmarker != null) {
                        locGmarker.remove();
                        locGmarker = null;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Second drawing pass scheduled 100 ms after DrawGoogle(2); it draws with dp 5, which
     * schedules nothing further, and removing pending copies first stops repeated posts from
     * piling up.
     */
    private Runnable updateTimer2 = new Runnable() { /* 延时绘图 */
        public void run() {
            handler.removeCallbacks(updateTimer2);
            DrawGoogle(5);
        }
    };

    /**
     * Zooms out from the current camera level l: at 16 it goes to 14, at 18 to 16, and from 19
     * upward, where l-1 exceeds 17, straight to 17.
     */
    private Runnable updateTimer6 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer6);
            if (mGoogleMap == null)
                return;
            int l = (int) mGoogleMap.getCameraPosition().zoom;
            if ((l - 1) > 17) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(17));
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(l - 2));
            }
        }
    };

    /**
     * Posted 300 ms after the route-marker toggle; redraws the whole track with dp 1, which
     * schedules no second pass.
     */
    private Runnable routeTimer = new Runnable() { /* 延时绘图 */
        public void run() {
            handler.removeCallbacks(routeTimer);
            DrawGoogle(1);
        }
    };

    /**
     * Reason code read by updateTimer5, set just before posting it. Only 8 and 10 cause a visible
     * reaction; every other value only goes through the common cleanup.
     */
    int mode = 0;
    /**
     * Mode 8 resets the track display and shows the no-data toast; mode 10 does the same and also
     * restores the play icon, STATE 0, index 0 and the seek bar. Every mode then zeroes gpspt,
     * posts updateTimer10 and empties lastst/lastet so the next getData fetches again.
     */
    private Runnable updateTimer5 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer5);

            if (mode != 2 && mode != 12) {
                if (mode == 8) {
                    resetTrackDisplay();
                    Toast.makeText(OrbitGGActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_LONG).show();
                } else if (mode == 10) {
                    resetTrackDisplay();
                    Toast.makeText(OrbitGGActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_LONG).show();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    STATE = 0;
                    index = 0;
                    sbh_progress.setProgress(0);
                }
            }

            gpspt = 0;
            handler.postDelayed(updateTimer10, 100);
            lastst = "";
            lastet = "";
        }
    };

    /**
     * Reads the visibility of the type and line buttons, branching on gpspt, ntt and the device
     * model; any exception here, such as a device without a model string, is swallowed.
     */
    private Runnable updateTimer10 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer10);
            try {

                if (gpspt > 1) {
                    tVLBS.getVisibility();
                } else {
                    tVLBS.getVisibility();
                }

                if (ntt > 1) {
                    if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C") || device.device.contains("L")) {
                        tVLINE.getVisibility();
                    } else {
                        tVLINE.getVisibility();
                    }

                } else {
                    tVLINE.getVisibility();
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Restart after a speed change: posted 600 ms after the speed bar is released during playback,
     * it starts a new timer from the current index with the new period unless mapType is 1.
     */
    private Runnable updateTimer3 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer3);
            if (Config.mapType == 1)
                return;
            GooglePlay();
        }
    };

    private int checkNum;
    private View layout;
    private LvAdapter lvAdapter;
    ListView lvTest;
    private ProgressBar progress;
    private String selimei;
    private TextView tVLBS;
    private TextView tVLINE;
    private TextView tVal;
    private TextView tVar;
    private TextView tVsdate;
    private TextView tVstop;
    private TextView tVtxt;
    private TextView tVtxt2;
    private ArrayList<String> tlist;
    private TextView tv_Route;
    TextView tv_show;
    private TextView tvcalendar;
    private TextView tViewBack;
    private TextView tvback;

    /**
     * The order here matters: mapType 4 leaves for the Amap screen before any view lookup, the
     * current device must load (an exception returns early), an expired device leaves for the main
     * content screen, and only then are the views wired, init() requests the map and GetDate
     * starts the first fetch.
     */
    @Override
    public void onCreate(final Bundle Icicle) {
        super.onCreate(Icicle);
        // No title bar, and the screen stays on so a long playback is not cut by sleep.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.orbit);
        mContext = this;
        if (Config.mapType == 4) {
            startActivityWithAnim(new Intent(mContext, OrbitAmapActivity.class));
            finish();
            return;
        }
        setupEdgeToEdgeInsets();

        sbh_progress = (SeekBarHint) findViewById(R.id.sbh_progress);
        sbh_progress.setOnSeekBarChangeListener(this);

        spp_progress = (SeekBarHint) findViewById(R.id.spp_progress);
        spp_progress.setOnSeekBarChangeListener(this);

        device = MelviDorApplication.currentDevice;
        try {
            device = MelviDorApplication.currentDevice;

            // A missing device makes this read throw, and the catch returns from onCreate before
            // any view is wired.
            speed_limit = device.overspeed;
            if (device != null) {
                Log.d("BaseTackActivity", "设备信息初始化 - device.sec: " + device.sec + ", device.device: " + device.device);
                Log.d("BaseTackActivity", "车载模式检测结果: " + isCarMode() + ", GPS过滤状态: " + isGPSFilterEnabled());
            }
        } catch (Exception e) {
            return;
        }
        Config.SELDATE = "";

        // A match with the fixed demo IMEI sets the app-wide MelviDorApplication.demo flag; any
        // other IMEI clears it.
        if (device.imei == "200000000000001" || device.imei.equals("200000000000001")) {
            MelviDorApplication.demo = true;
        } else {
            MelviDorApplication.demo = false;
        }


        tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        tvvTitle.setText(device.name);

        // A negative stop value means the service has expired: the user sees the expiry date and a
        // renewal hint, then this screen closes.
        if (device.stop < 0) {
            Toast.makeText(OrbitGGActivity.this, device.name + " " + UIUtils.getString(R.string.expire_time) + ":" + device.exp + "\n" + UIUtils.getString(R.string.renew), Toast.LENGTH_SHORT).show();
            startActivityWithAnim(new Intent(OrbitGGActivity.this, BaseContentActivity.class));
            finish();
            return;
        }
        mProgressDilog = new MProgressDilog(OrbitGGActivity.this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        String nnn = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        String uptime = "";
        // The default day is the first 10 characters (yyyy-MM-dd) of the device's transformed
        // report time, or today when that fails; GetDate later replaces it with the date of the
        // last GPS report.
        try {
            uptime = DateUtil.transform(device.time).substring(0, 10);
        } catch (Exception e11) {
            uptime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        }
        // The requested window covers the whole day from 00:00 to 23:59, and Config.SELDATE keeps
        // the same date.
        starttime = uptime + " 00:00";
        endtime = uptime + " 23:59";
        Config.SELDATE = uptime;
        tVal = (TextView) findViewById(R.id.tVal);
        tVal.setOnClickListener(onClickListener);

        tVar = (TextView) findViewById(R.id.tVar);
        tVar.setOnClickListener(onClickListener);

        tvcalendar = (TextView) findViewById(R.id.tvcalendar);
        tvcalendar.setOnClickListener(onClickListener);

        tVtxt = (TextView) findViewById(R.id.tVtxt);
        tVtxt2 = (TextView) findViewById(R.id.tVtxt2);

        // Point-type toggle: only when more than one GPS fix was found does it flip lbs and its
        // icon and re-filter; with too few fixes it just runs the mode-2 cleanup.
        tVLBS = (TextView) findViewById(R.id.tVLBS);
        tVLBS.setBackgroundResource(R.drawable.loc_on);
        tVLBS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpspt > 1) {
                    if (lbs) {
                        lbs = false;
                        tVLBS.setBackgroundResource(R.drawable.loc_off);
                    } else {
                        lbs = true;
                        tVLBS.setBackgroundResource(R.drawable.loc_on);
                    }
                    // orbitdata passes ntt to the filter along with points, so ntt is first reset
                    // to the full raw count; this re-filters the points already loaded without
                    // another fetch.
                    if (ntt > 1 && pbInfoList.size() > 1) {
                        ntt = points.size();
                        orbitdata();
                    } else {
                        mode = 2;
                        handler.postDelayed(updateTimer5, 100);
                    }
                } else {
                    mode = 2;
                    handler.postDelayed(updateTimer5, 100);
                }
            }
        });


        // Line toggle: switches showType between 2 and 3 and then re-filters and redraws like the
        // point-type toggle; with one point or none it only runs the mode-2 cleanup.
        tVLINE = (TextView) findViewById(R.id.tVLINE);
        tVLINE.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ntt > 1) {
                    if (showType == 3) {
                        showType = 2;
                        tVLINE.setBackgroundResource(R.drawable.loc_on);
                    } else {
                        showType = 3;
                        tVLINE.setBackgroundResource(R.drawable.loc_on);
                    }
                    if (ntt > 1 && pbInfoList.size() > 1) {
                        ntt = points.size();
                        orbitdata();
                    } else {
                        mode = 2;
                        handler.postDelayed(updateTimer5, 100);
                    }
                } else {
                    mode = 2;
                    handler.postDelayed(updateTimer5, 100);
                }
            }
        });
        tVLINE.setBackgroundResource(R.drawable.loc_on);

        tVstop = (TextView) findViewById(R.id.tVstop);
        tVstop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the dialog row for the current stopTime: 10 is row 1, 30 row 2, 60 row 3,
                // and anything else, including 99999 for none, row 0.
                int checkNum = 0;
                switch (stopTime) {
                    case 10:
                        checkNum = 1;
                        break;
                    case 30:
                        checkNum = 2;
                        break;
                    case 60:
                        checkNum = 3;
                        break;
                    default:
                        checkNum = 0;
                        break;
                }


                new AlertDialog.Builder(OrbitGGActivity.this).setTitle(UIUtils.getString(R.string.stop_remark)).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[]{"" + UIUtils.getString(R.string.none), "10" + UIUtils.getString(R.string.mins), "30" + UIUtils.getString(R.string.mins), "60" + UIUtils.getString(R.string.mins)}, checkNum, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        stopTime = 99999;
                                        break;
                                    case 1:
                                        stopTime = 10;
                                        break;
                                    case 2:
                                        stopTime = 30;
                                        break;
                                    case 3:
                                        stopTime = 60;
                                        break;
                                    default:
                                        break;
                                }
                                // The new stop threshold takes effect at once by re-filtering and
                                // redrawing the raw points.
                                ntt = points.size();
                                orbitdata();
                                dialog.cancel();
                            }
                        }).show();
            }
        });


        // Tapping the date hides the info bar, stops playback, rewinds the seek bar and opens the
        // calendar.
        tVsdate = (TextView) findViewById(R.id.tVsdate);
        tVsdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                tViewLine1.setVisibility(View.GONE);
                tViewLine2.setVisibility(View.GONE);
                layoutCarInfo.getBackground().setAlpha(0);
                stop();
                tv_play.setBackgroundResource(R.drawable.loc_play);
                index = 0;
                sbh_progress.setProgress(0);
                initCal();
            }
        });


        // Route-marker toggle. It acts only with more than one point; turning it on shows the
        // progress dialog, which DrawGoogle dismisses once the route is drawn.
        tv_Route = (TextView) findViewById(R.id.tv_Route);
        tv_Route.setBackgroundResource(R.drawable.loc_route_off);
        tv_Route.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tViewLine1.setVisibility(View.GONE);
                tViewLine2.setVisibility(View.GONE);
                layoutCarInfo.getBackground().setAlpha(0);
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                if (ntt > 1) {
                    if (isShowAllMarker) {
                        tv_Route.setBackgroundResource(R.drawable.loc_route_off);
                        isShowAllMarker = false;
                    } else {
                        mProgressDilog.showProgressDilog(" ");
                        tv_Route.setBackgroundResource(R.drawable.loc_route_on);
                        isShowAllMarker = true;
                    }
                    // 延时绘图
                    handler.postDelayed(routeTimer, 300);
                }
            }
        });

        tv_in = (TextView) findViewById(R.id.tv_in);
        tv_in.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Config.mapType == 2) {
                    // Zoom in only within the map's maximum; zoom is resynced from the camera plus
                    // one before animating, while other map types only count the level.
                    if (mGoogleMap.getMaxZoomLevel() > zoom) {
                        zoom = (int) mGoogleMap.getCameraPosition().zoom + 1;
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    }
                } else {
                    zoom++;
                }
            }
        });
        // Play button driving STATE; with one point or none it only runs the cleanup path with
        // mode 4.
        tv_play = (TextView) findViewById(R.id.tv_play);
        tv_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popup!=null&&popup.isShowing()){
                    popup.dismiss();
                }
                if (ntt > 1) {
                    if (Config.mapType != 1 && popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    // Pause: the timer is cancelled under the activity lock, so a tick already
                    // running finishes before STATE becomes 2; index is kept so play resumes from
                    // the same point.
                    if (STATE == 1) {
                        synchronized (OrbitGGActivity.this) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        tv_play.setBackgroundResource(R.drawable.loc_play);
                        tv_Route.setVisibility(View.VISIBLE);
                        STATE = 2;
                    } else if (STATE == 0 || STATE == 2) {
                        tv_play.setBackgroundResource(R.drawable.btn_pause);
                        // Starting over, either from the stopped state or when the bar is at its
                        // end: rewind to 0 and redraw the full route with dp 6, which schedules no
                        // second pass, before the timer starts.
                        if (sbh_progress.getProgress() == sbh_progress.getMax() || STATE == 0) {
                            index = 0;
                            sbh_progress.setProgress(0);
                            if (Config.mapType != 1) {
                                DrawGoogle(6);
                            }
                        }
                        // The title shows the point count that will be played, for example the
                        // device name followed by (120).
                        if (ntt > 0) {
                            tvvTitle.setText(device.name + "  (" + ntt + ")");
                        } else {
                            tvvTitle.setText(device.name);
                        }
                        if (ntt <= 1) {
                            mode = 3;
                            handler.postDelayed(updateTimer5, 100);
                        } else {
                            if (Config.mapType != 1) {
                                GooglePlay();
                            }
                        }
                    }
                } else {
                    mode = 4;
                    handler.postDelayed(updateTimer5, 100);
                }
            }
        });

        // stop() rewinds index but leaves the drawn route and the seek bar position as they are.
        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });

        tv_out = (TextView) findViewById(R.id.tv_out);
        tv_out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.mapType == 2) { // google地图
                    // Mirror of zoom in, bounded by the map's minimum zoom level.
                    if (mGoogleMap.getMinZoomLevel() < zoom) {
                        zoom = (int) mGoogleMap.getCameraPosition().zoom - 1;
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                } else {
                    zoom--;
                }
            }
        });

        String IsCurrentData = preferenceUtil.getString("userName");

        if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C") || device.device.contains("L")) {

        } else if (device.device.startsWith("818")) {

        } else {

        }


        // init() runs first so the progress dialog, the info bar views and the map request are in
        // place before GetDate starts loading.
        init();
        GetDate();
    }

    /**
     * Ends playback: closes the popup, cancels and clears the timer under the activity lock so a
     * queued tick of the old timer returns, restores the play icon and route button, and sets
     * STATE and index to 0.
     */
    private void stop() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        tv_play.setBackgroundResource(R.drawable.loc_play);
        tv_Route.setVisibility(View.VISIBLE);
        STATE = 0;
        index = 0;
    }

    /**
     * Picks the day from the device's last GPS report: the first comma-separated field of
     * device.gps, transformed, gives yyyy-MM-dd. A null gps throws at split and posts mode 7; the
     * strings "null" and "NULL" post mode 6; neither fetches anything.
     */
    private void GetDate() {
        String gps = device.gps;
        level = 0;
        String glo = "";
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            String[] gpsinfo = gps.split(",");
            if (gps == null || gps.equals("null") || gps.equals(null) || gps.equals("NULL")) {
                mode = 6;
                handler.postDelayed(updateTimer5, 100);
                return;
            }
        } catch (Exception e3) {
            mode = 7;
            handler.postDelayed(updateTimer5, 100);
            return;
        }
        try {
            // When the transformed time is the text "null", mode 5 is posted but getData still
            // runs with whatever date tVsdate already shows; any exception here skips the load
            // silently.
            glo = DateUtil.transform(gps.split(",")[0]);

            if (!glo.equals("null")) {
                String nnn = glo;

                // The first 10 characters of the transformed time are the date, and the day window
                // runs from its 00:00 to 23:59.
                nnn = nnn.substring(0, 10);
                starttime = nnn + " 00:00";
                endtime = nnn + " 23:59";

                tVsdate.setText(nnn);
            } else {
                mode = 5;
                handler.postDelayed(updateTimer5, 100);
            }
            getData();
        } catch (Exception e) {
        }
    }


    /**
     * A 10-character value in Config.ROUTERDATE is taken as a pending date in yyyy-MM-dd form:
     * that day is loaded and the value emptied so the next resume does not load it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Config.ROUTERDATE.length() == 10) {
            String nnn = Config.ROUTERDATE;
            starttime = nnn + " 00:00";
            endtime = nnn + " 23:59";
            tVsdate.setText(nnn);
            Config.SELDATE = nnn;
            Config.ROUTERDATE = "";
            getData();
        }
    }


    /**
     * Every map overlay is cleared on pause; the loaded points and playback fields are kept.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Cancels playback and drops every pending runnable and message so no callback touches the map
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Starts a fresh fetch: with no network it shows a toast and stops; otherwise it clears the
     * map and moving marker, empties or creates points, zeroes the counters and calls read_data
     * with the local start and end stamps.
     */
    private void update(String sTimeStamp, String sEndTimeStamp) {
        ntt = 0;
        String isCon = isConnected();
        if (isCon.equals("NULL")) {
            Toast.makeText(OrbitGGActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
            return;
        }

        if (Config.mapType != 1) {
            try {
                if (mGoogleMap != null) {
                    mGoogleMap.clear();
                }
                if (locGmarker != null) {
                    locGmarker.remove();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (points != null) {
            points.clear();
        } else {
            points = new ArrayList<>();
        }

        ntt = 0;
        gpspt = 0;
        read_data(sTimeStamp, sEndTimeStamp);
    }

    /**
     * Returns "Wifi" for a connected Wi-Fi network, "GSM" for any other connected type, and "NULL"
     * when not connected; any exception on the way also gives "NULL".
     */
    private String isConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                if (netWorkInfo.isConnected()) {
                    if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "Wifi";
                    } else {
                        return "GSM";
                    }
                }
            }
        } catch (Exception e) {
        }
        return "NULL";
    }

    /**
     * Shows progress, resets distance and counters, builds the route URL from the IMEI and the
     * UTC-converted, URL-encoded bounds, then issues a GET with 12-second connect, read and write
     * timeouts. The progress dialog is dismissed on error and after either response branch.
     */
    private void read_data(String sTimeStamp, String sEndTimeStamp) {
        String url = null;
        mProgressDilog.showProgressDilog(null);
        totalDistance = 0;
        mins = 0;
        ntt = 0;
        tvvTitle.setText(device.name);
        try {
            url = MapUtil.buildRouteUrl(device.imei, URLEncoder.encode(DateUtil.zone2UTC(sTimeStamp), "UTF-8"), URLEncoder.encode(DateUtil.zone2UTC(sEndTimeStamp), "UTF-8"), this);
        } catch (Exception e) {
        }
        // The first 10 characters of the start stamp are the selected date.
        Config.SELDATE = sTimeStamp.substring(0, 10);
        IOUtils.log(this, sTimeStamp + " " + sEndTimeStamp + "\n" + url);
        Config.logTime = System.currentTimeMillis();
        IOUtils.log(getApplicationContext(), url);

        OkHttpUtils.get().url(url).addHeader("User-Agent",Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {

                        IOUtils.log(OrbitGGActivity.this, " onError ");
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        resetTrackDisplay();
                        Toast.makeText(OrbitGGActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        IOUtils.log(getApplicationContext(), arg0);
                        IOUtils.log(OrbitGGActivity.this, arg0);
                        // The normalized body is the one that is validated, kept in OrbitData and
                        // parsed; the raw body is only logged.
                        String routeBody = GpsFieldParser.normalizeRouteBody(arg0);
                        IOUtils.log(OrbitGGActivity.this, "route normalized: " + routeBody);
                        try {
                            if (GpsFieldParser.isRouteResponse(routeBody)) {
                                err = 0;
                                gpspt = 0;
                                // The cache key is recorded only for responses accepted as routes,
                                // so a failed or rejected fetch is tried again on the next
                                // getData.
                                lastst = sTimeStamp;
                                lastet = sEndTimeStamp;
                                lastimei = device.imei;
                                OrbitData = routeBody;
                                DelData(routeBody);
                            } else {
                                // A body that is not a route clears the display and OrbitData and
                                // shows the no-data toast through mode 8.
                                resetTrackDisplay();
                                OrbitData = "";
                                mode = 8;
                                handler.postDelayed(updateTimer5, 100);
                                gpspt = 0;
                                handler.postDelayed(updateTimer10, 100);

                            }
                        } catch (Exception e) {
                            // An exception here counts in err and shows the no-connection toast.
                            gpspt = 0;
                            handler.postDelayed(updateTimer10, 100);
                            err++;
                            Toast.makeText(OrbitGGActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                        }

                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });

    }

    /**
     * Parses the server's JSON array into points, thinning close or repeated fixes when GPS
     * filtering is on, then hands over to orbitdata. Zero or one element gives the no-data path;
     * any exception, such as bad JSON or a malformed coordinate, ends with ntt 0, seek bar max 0
     * and the mode 11 cleanup.
     */
    private void DelData(String sjson) {
        // With GPS filtering on, dropped points are collected in delstr and reported to the server
        try {
            // Parsing happens before points is touched, so a body that is not a JSON array leaves
            // the previous points in place.
            JSONArray array = new JSONArray(sjson);
            String delstr = "";
            if (points != null) {
                points.clear();
            } else {
                points = new ArrayList<>();
            }
            Double latitude = 0.0;
            Double longitude = 0.0;
            Double tempLatitude = 0.0;
            Double tempLongitude = 0.0;
            int pointSize = array.length();
            if (pointSize <= 1) {
                resetTrackDisplay();
                mode = 8;
                handler.postDelayed(updateTimer5, 100);
                return;
            }
            int flag = 0;
            int validSize = 0;
            // First pass counts points with valid coordinates so the main loop can recognise the
            // last valid one when flag reaches validSize.
            for (int j = 0; j < pointSize; j++) {
                if (MapUtil.isValidLatLng(GpsFieldParser.parseTrackPoint(array.getJSONObject(j)).latLngCsv())) {
                    validSize++;
                }
            }
            String flags = "";
            int ic = 1;
            String dateTime = "";
            int locationType;
            String num = "";
            String lastNum = "0";
            String locationTypes = "";
            // Rules kept by this loop: the first and the last valid point are always kept, and
            // with three or fewer raw points or filtering off every valid point is kept. Otherwise
            // each point is compared with the last kept one, whose coordinates, time, record
            // number and type are in tempLatitude/tempLongitude, flags, lastNum and locationTypes.
            for (int i = 0; i < pointSize; i++) {

                JSONObject aObjectData = array.getJSONObject(i);
                GpsFieldParser.ParsedTrackPoint parsed = GpsFieldParser.parseTrackPoint(aObjectData);
                locationType = parsed.source;
                int speed = parsed.spd;
                num = parsed.num != null ? parsed.num : "";
                String gVal = parsed.latLngCsv();

                // Points with invalid coordinates are skipped entirely and do not advance flag.
                if (!MapUtil.isValidLatLng(gVal)) {
                    continue;
                }
                dateTime = parsed.updatetimeGmt0 != null ? parsed.updatetimeGmt0 : "";
                boolean pass = false;
                flag++;
                // First valid point; ic becomes 0 when there are more than three raw points, and
                // every later branch also sets it to 0, so the ic tests below hold from the second
                // point on.
                if (flag == 1) {  //首次进入
                    tempLatitude = Double.parseDouble(gVal.split(",")[0]);
                    tempLongitude = Double.parseDouble(gVal.split(",")[1]);
                    pass = true;
                    flags = dateTime;
                    if (pointSize > 3) {
                        ic = 0;
                    }
                } else if (flag == validSize || pointSize <= 3 || !isGPSFilterEnabled()) {
                    if (flag != validSize && pointSize > 3 && !isGPSFilterEnabled()) {
                        latitude = Double.parseDouble(gVal.split(",")[0]);
                        longitude = Double.parseDouble(gVal.split(",")[1]);
                    }
                    locationTypes = String.valueOf(locationType);
                    pass = true;
                    tempLatitude = latitude;
                    tempLongitude = longitude;
                    flags = dateTime;
                    lastNum = num;
                    ic = 0;
                } else {
                    // GPS filtering: compare with the last kept point
                    latitude = Double.parseDouble(gVal.split(",")[0]);
                    longitude = Double.parseDouble(gVal.split(",")[1]);
                    Double distance = getDistance(tempLatitude, tempLongitude, latitude, longitude);
                    long dt_min = getDateMin(flags, dateTime);
                    boolean sameTime = flags.equals(dateTime);
                    boolean dropped = false;

                    // Same time stamp as the last kept point: dropped and its num queued in
                    // delstr, unless delstr has reached 10000 characters or num is "0", in which
                    // case it is kept. The same cap rule applies at every drop below.
                    if (sameTime) {
                        if (delstr.length() < 10000 && !num.equals("0")) {
                            delstr += (num + ";");
                            dropped = true;
                        } else {
                            pass = true;
                            locationTypes = String.valueOf(locationType);
                        }
                    } else {
                        // Within a gap of 28800 as returned by getDateMin and closer than 1 to the
                        // last kept point: dropped under the same cap rule.
                        if (dt_min <= 28800 && distance < 1 && ic == 0) {
                            if (delstr.length() < 10000 && !num.equals("0")) {
                                delstr += (num + ";");
                                dropped = true;
                            } else {
                                pass = true;
                                locationTypes = String.valueOf(locationType);
                            }
                        } else {
                            // Between 1 and 20 away within the gap. Example: the last kept point
                            // has type 2 and this one has another type, so the last kept record's
                            // number is queued and this point is kept; otherwise a speed of 10 or
                            // more keeps it.
                            if (dt_min <= 28800 && distance <= 20 && ic == 0) {
                                if (locationTypes.equals("2") && locationType != 2) {
                                    delstr += (lastNum + ";");
                                    pass = true;
                                    locationTypes = String.valueOf(locationType);
                                } else if (speed >= 10) {
                                    pass = true;
                                    locationTypes = String.valueOf(locationType);
                                } else {
                                    // Slow and near: after a kept WGS84-type point the new one is
                                    // dropped; otherwise a WGS84-type point replaces the last kept
                                    // record, whose number is queued, and any other point is
                                    // dropped.
                                    if (GpsFieldParser.isWgs84LocateTyp(locationTypes)) {
                                        if (delstr.length() < 10000 && !num.equals("0")) {
                                            delstr += (num + ";");
                                            dropped = true;
                                        } else {
                                            pass = true;
                                            locationTypes = String.valueOf(locationType);
                                        }
                                    } else {
                                        if (GpsFieldParser.isWgs84LocateTyp(locationType)) {
                                            delstr += (lastNum + ";");
                                            pass = true;
                                            locationTypes = String.valueOf(locationType);
                                        } else {
                                            if (delstr.length() < 10000 && !num.equals("0")) {
                                                delstr += (num + ";");
                                                dropped = true;
                                            } else {
                                                pass = true;
                                                locationTypes = String.valueOf(locationType);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Farther than 20 away, or past the time gap: both branches keep
                                // the point.
                                if (dt_min <= 28800 && distance <= 100 && !GpsFieldParser.isWgs84LocateTyp(locationType)) {
                                    pass = true;
                                    locationTypes = String.valueOf(locationType);
                                } else {
                                    pass = true;
                                    locationTypes = String.valueOf(locationType);
                                }
                            }
                        }
                    }

                    // A kept point becomes the new reference with its time, number and
                    // coordinates; a dropped point leaves the reference alone, so the next point
                    // is still compared with the last kept one.
                    if (!dropped) {
                        flags = dateTime;
                        lastNum = num;
                        ic = 0;
                        tempLatitude = latitude;
                        tempLongitude = longitude;
                    }
                }

                // Each kept point is stored as a PlaybackDeviceInfo built from its raw JSON
                // object.
                if (pass) {
                    points.add(new PlaybackDeviceInfo(aObjectData));
                }
            }

            // Sent only with filtering on and at least one entry; a leading "0;", which comes from
            // lastNum still at its initial "0", is cut off, so "0;57;" is sent as "57;".
            if (isGPSFilterEnabled() && delstr.length() > 2) {
                DelDate(delstr.startsWith("0;") ? delstr.substring(2) : delstr);
            }
            // ntt holds the raw kept count here; orbitdata narrows it further.
            ntt = points.size();
            Log.d("BaseTackActivity", "GPS365 ntt: " + ntt);
            orbitdata();
            return;
        } catch (Exception e) {
        }
        // Reached only when parsing threw.
        ntt = 0;
        sbh_progress.setMax(ntt);

        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }

        mode = 11;
        handler.postDelayed(updateTimer5, 100);
    }

    /**
     * Runs filterOrbitRoutePoints over points with the current lbs flag, stores the filtered count
     * in ntt and the GPS fix count in gpspt, updates the title first with the raw and then with
     * the filtered count, and sets the seek bar range before drawing. A filter exception gives ntt
     * 0 and the no-data path.
     */
    private void orbitdata() {
        int originalNtt = ntt;
        updateOrbitTitle(originalNtt);  // 使用原始点数显示总点数
        playtime = 1;

        try {
            OrbitFilterResult filterResult = filterOrbitRoutePoints(points, ntt, lbs);
            ntt = filterResult.filteredCount;
            gpspt = filterResult.gpsPointCount;
        } catch (Exception e) {
            ntt = 0;
        }
        // The button check runs 100 ms later, after gpspt and ntt hold the filtered values.
        handler.postDelayed(updateTimer10, 100);

        updateOrbitTitle(ntt);

        try {
            if (ntt == 0) {
                resetTrackDisplay();
                mode = 8;
                handler.postDelayed(updateTimer5, 100);
                return;
            }
            // A single point gets a seek bar range of 0 and is drawn without a playable range.
            if (ntt == 1) {
                sbh_progress.setMax(0);
                sbh_progress.setProgress(0);
                if (Config.mapType != 1) {
                    DrawGoogle(2);
                }
                return;
            }
            sbh_progress.setEnabled(true);
            // The bar runs from 0 to ntt-1 so its progress is a direct index into pbInfoList: 50
            // points give a maximum of 49.
            sbh_progress.setMax((int) (ntt - 1));
            if (Config.mapType != 1) {
                DrawGoogle(2);
            }
        } catch (Exception e) {

        }
    }
/**
 * Redraws the whole track from pbInfoList[0..ntt-1]: clears the map, puts the count in the title,
 * sends a pin message for each shown point titled with its index, which the marker tap parses
 * back, and a segment for each consecutive pair, then fits the camera to all points. dp changes
 * behaviour only when it is 2, which schedules a second pass.
 */
private void DrawGoogle(int dp) {
    try {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        if (locGmarker != null){
            locGmarker.remove();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    if (popup != null&&popup.isShowing()) {
        popup.dismiss();
    }
    if (ntt <= 0) {
        if(device!=null){
            tvvTitle.setText(device.name);
        }
        return;
    }

    // bPlaybackDeviceInfo starts as the last point; the segment step below reassigns it on each
    // pass of the loop.
    bPlaybackDeviceInfo = pbInfoList.get(ntt - 1);
    if (ntt > 0) {
        tvvTitle.setText(device.name + "  (" + ntt + ")");
    } else {
        tvvTitle.setText(device.name);
    }
    LatLngBounds.Builder boundsBuilder;
    try {
        boundsBuilder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        for (int i = 0; i < ntt; i++) {
            aPlaybackDeviceInfo = pbInfoList.get(i);
            Double cLat = aPlaybackDeviceInfo.lat_google;
            Double cLng = aPlaybackDeviceInfo.lng_google;

            // Each point's lat_google/lng_google is converted by MapConvert for this device and
            // point before it is used for bounds, pins or segments.
            LatLng cMapLatLng = MapConvert.convertLatLng(new LatLng(cLat, cLng), device, aPlaybackDeviceInfo);
            boundsBuilder.include(cMapLatLng);

            long diff = 0;
            // diff is the absolute getDateMin between whatever bPlaybackDeviceInfo holds at this
            // moment and the current point; a parse failure leaves it 0.
            if (i > 0) {
                try {
                    diff = Math.abs(getDateMin(bPlaybackDeviceInfo.UpDateTime, aPlaybackDeviceInfo.UpDateTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            MarkerOptions markerOpt = null;
            BitmapDescriptor mapIndicator = null;
            PolylineOptions polylineOpt = null;
            Boolean show = true;
            // All-markers mode: start icon at index 0, end icon at ntt-1, stop icon when diff
            // reaches stopTime, GPS pin for WGS84 types, LBS pin for type 2 and Wi-Fi pin
            // otherwise, the last two hidden when lbs is false.
            if (isShowAllMarker) {
                if (i == 0) {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                } else if (i == ntt - 1) {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
                } else if (diff >= stopTime) {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.icon_stop);
                } else if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_gps);
                } else if (aPlaybackDeviceInfo.source == 2) {
                    if (lbs) {
                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_lbs);
                    } else {
                        show = false;
                    }
                } else {
                    if (lbs) {
                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_wifi);
                    } else {
                        show = false;
                    }
                }
            } else {
                // Without all-markers only the start and end pins are shown.
                if (i == 0) {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                } else if (i == ntt - 1) {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
                } else {
                    mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_wifi);
                    show = false;
                }
            }

            if (show) {
                markerOpt = new MarkerOptions().position(cMapLatLng).icon(mapIndicator).title(i + "");
                Message mTopMsg = new Message();
                mTopMsg.what = MSG_MAP_MARKER_PIN_OPTION;
                mTopMsg.obj = markerOpt;
                handler.sendMessage(mTopMsg);
            }
            if (i > 0) {
                // showType is only ever 2 or 3, so every consecutive pair gets a segment from the
                // previous point to this one.
                if (showType == 2||showType==3) {
                    bPlaybackDeviceInfo = pbInfoList.get((i - 1));
                    Double cLat2 = bPlaybackDeviceInfo.lat_google;
                    Double cLng2 = bPlaybackDeviceInfo.lng_google;
                    LatLng cMapLatLng2 = MapConvert.convertLatLng(new LatLng(cLat2, cLng2), device, bPlaybackDeviceInfo);
                    List<LatLng> ll = new ArrayList<>();
                    ll.add(cMapLatLng2);
                    ll.add(cMapLatLng);

                    if (aPlaybackDeviceInfo.spd >= speed_limit&&speed_limit>0) {
                        polylineOpt = new PolylineOptions().width(10).addAll(ll)
                                .color(0xFF00ff00).zIndex(-100);
                    } else {
                        if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                            polylineOpt = new PolylineOptions().width(10).addAll(ll)
                                    .color(0xFF00ff00).zIndex(-100);
                        }else if(aPlaybackDeviceInfo.source==0||aPlaybackDeviceInfo.source==2) {
                            polylineOpt = new PolylineOptions().width(10).addAll(ll)
                                    .color(0xFF00ff00).zIndex(-100);

                        }else if(aPlaybackDeviceInfo.source==3) {
                            polylineOpt = new PolylineOptions().width(10).addAll(ll)
                                    .color(0xFF00ff00).zIndex(-100);
                        }
                    }
                    // Setting 100 here replaces the -100 given in the branches, so every segment
                    // ends up at z-index 100 whichever branch built it.
                    polylineOpt.zIndex(100);
                    Message mTopMsg = new Message();
                    mTopMsg.what = MSG_MAP_POLYGON_OPTION;
                    mTopMsg.obj = polylineOpt;
                    handler.sendMessage(mTopMsg);
                    ll.clear();
                }
            }
        }
        // The camera fits every point with 100 px padding; a failure, such as the map view not yet
        // laid out, is ignored.
        try {
            if (mGoogleMap != null) {
                LatLngBounds bounds = boundsBuilder.build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        } catch (Exception e2) {
        }
        if(mProgressDilog!=null){
            mProgressDilog.dissmissProgressDilog();
        }
    } catch (Exception e2) {
    }
    // dp 2 schedules the updateTimer2 pass, which draws everything again 100 ms later.
    if (dp == 2) {
        try {
            handler.postDelayed(updateTimer2, 100);
            if(mProgressDilog!=null){
                mProgressDilog.dissmissProgressDilog();
            }
        } catch (Exception e2) {
        }
    }
}
    /**
     * Sends the semicolon-separated record numbers to api_delroute.php with the IMEI and time
     * zone; the list is appended without URL encoding, and the response is only logged before the
     * progress dialog is dismissed.
     */
    private void DelDate(String del) {
        String url = Config.SERVER_URL + "api_delroute.php?imei=" + device.imei + "&del=" + del + "&tm="+MapUtil.getzone(this);

        IOUtils.log(OrbitGGActivity.this, url);
        IOUtils.log(getApplicationContext(), url);

        OkHttpUtils.get().url(url).addHeader("User-Agent",Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        IOUtils.log(OrbitGGActivity.this, "onError");
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        IOUtils.log(getApplicationContext(), arg0);
                        IOUtils.log(OrbitGGActivity.this, arg0);
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * Starts playback from the current index: the tick period is speedType times a factor chosen
     * from ntt, for example 300 points give 11 and at speedType 50 a 550 ms tick. Each tick runs
     * under the activity lock, plays the point at index and then advances it.
     */
    private void GooglePlay() {
        try {
            mGoogleMarkerList.clear();
            if(ntt>2000){
                speedTypetime = 2;
            }else if(ntt>1000){
                speedTypetime = 5;
            }else if(ntt>500){
                speedTypetime = 8;
            }else if(ntt>100){
                speedTypetime = 11;
            }else{
                speedTypetime = 15;
            }
            // START marks the first tick of this run; it resets the distance and start time even
            // when resuming at a non-zero index, so after a resume the distance counts from the
            // resume point.
            final Boolean[] START = {true};
            final Timer playTimer = new Timer();
            timer = playTimer;
            timer.schedule(new TimerTask() {
                public synchronized void run() {
                    synchronized (OrbitGGActivity.this) {
                    // A tick from a timer that stop, pause, seek or a restart has already replaced
                    // does nothing.
                    if (timer != playTimer) {
                        return;
                    }
                    try {
                        com.google.android.gms.maps.model.LatLngBounds.Builder b;
                        b = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                        List<LatLng> lineLatLng = new ArrayList<LatLng>();
                        sbh_progress.setProgress(index);
                        // index can pass the end of a list shortened by a re-filter during
                        // playback; the else branch below ends playback then.
                        if (index < ntt) {
                            aPlaybackDeviceInfo = pbInfoList.get(index);
                            Double cLat = aPlaybackDeviceInfo.lat_google;
                            Double cLng = aPlaybackDeviceInfo.lng_google;
                            LatLng cMapLatLng = MapConvert.convertLatLng(new LatLng(cLat, cLng), device, aPlaybackDeviceInfo);
                            Double olat = 0.0;
                            Double olng = 0.0;
                            if (index == 0 || START[0]==true) {
                                recordStartTime = aPlaybackDeviceInfo.UpDateTime;
                                totalDistance = 0;
                                START[0] = false;
                            } else {
                                bPlaybackDeviceInfo = pbInfoList.get((index - 1));
                                olat = bPlaybackDeviceInfo.lat_google;
                                olng = bPlaybackDeviceInfo.lng_google;
                                // Distance adds getDistance between the raw coordinates of the
                                // previous and current points, not the converted ones.
                                totalDistance = (totalDistance + getDistance(
                                        bPlaybackDeviceInfo.lat_google,
                                        bPlaybackDeviceInfo.lng_google,
                                        aPlaybackDeviceInfo.lat_google,
                                        aPlaybackDeviceInfo.lng_google));
                                recordEndTime = aPlaybackDeviceInfo.UpDateTime;
                            }
                            b.include(cMapLatLng);
                            

                            // Source 1 shows speed, direction, altitude, satellites and distance;
                            // other sources show direction and distance. Distance is rounded to
                            // two decimals: 3.14159 becomes round(314.159) = 314, shown as 3.14.
                            String point = "";
                            if (aPlaybackDeviceInfo.source == 1) {
                                point = UIUtils.getString(R.string.speed)
                                        + "："
                                        + aPlaybackDeviceInfo.spd
                                        + UIUtils.getString(R.string.km)
                                        + " "
                                        + getDirection(aPlaybackDeviceInfo.deg)
                                        + " "
                                        + UIUtils.getString(R.string.alt)
                                        + ":"
                                        + aPlaybackDeviceInfo.alt
                                        + " "
                                        + UIUtils.getString(R.string.sate)
                                        + ":"
                                        + aPlaybackDeviceInfo.sate
                                        + " "
                                        + UIUtils.getString(R.string.distance)
                                        + ":"
                                        + Math.round(
                                        totalDistance * 100)
                                        / 100.0 + UIUtils.getString(R.string.km);
                            } else {
                                point = UIUtils.getString(R.string.status)
                                        + "："
                                        + getDirection(aPlaybackDeviceInfo.deg)
                                        + " "
                                        + UIUtils.getString(R.string.distance)
                                        + ": "
                                        + Math.round(totalDistance * 100) / 100.0 + UIUtils.getString(R.string.km);

                            }
                            String ts = UIUtils.getString(R.string.time)+"："
                                    + aPlaybackDeviceInfo.UpDateTime;
                            String[] vs = new String[]{"", point, ts};

                            Message mTopMsg = new Message();
                            mTopMsg.what = MSG_TOP_BAR;
                            mTopMsg.obj = vs;
                            handler.sendMessage(mTopMsg);

                            // 画线路
                            if (!isShowAllMarker) {
                                // olat stays 0.0 on the first tick of a run, so no segment is
                                // drawn back to the previous point when playback resumes
                                // mid-track.
                                if (index > 0) {
                                    if (olat > 0 || olat < 0) {
                                        LatLng omapoLatLng = MapConvert.convertLatLng(
                                                new LatLng(olat, olng), device, bPlaybackDeviceInfo);
                                        lineLatLng.add(omapoLatLng);
                                        lineLatLng.add(cMapLatLng);
                                        PolylineOptions polylineOpt = null;
                                        if (showType >= 2) {
                                            if (aPlaybackDeviceInfo.spd >= speed_limit
                                                    && speed_limit > 0) { // 大于限制速度
                                                polylineOpt = new PolylineOptions()
                                                        .width(10).addAll(lineLatLng)
                                                        .color(0xFF00FF00)
                                                        .zIndex(-100);

                                            } else {
                                                if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                                                    polylineOpt = new PolylineOptions()
                                                            .width(10).addAll(lineLatLng)
                                                            .color(0xFF00FF00)
                                                            .zIndex(-100);

                                                } else if(aPlaybackDeviceInfo.source==0||aPlaybackDeviceInfo.source==2) {
                                                    polylineOpt = new PolylineOptions()
                                                            .width(10).addAll(lineLatLng)
                                                            .color(0xFF00FF00)
                                                            .zIndex(-100);
                                                }else if(aPlaybackDeviceInfo.source==3||aPlaybackDeviceInfo.source==0) {
                                                    polylineOpt = new PolylineOptions()
                                                            .width(10).addAll(lineLatLng)
                                                            .color(0xFF00FF00)
                                                            .zIndex(-100);
                                                }
                                            }
                                            Message mTopMsg2 = new Message();
                                            mTopMsg2.what = MSG_MAP_POLYGON_OPTION;
                                            mTopMsg2.obj = polylineOpt;
                                            handler.sendMessage(mTopMsg2);


                                            lineLatLng.clear();
                                        }



                                        if (showType != 2) {    //显示停车点
                                            // Pins go on intermediate points only, never on the
                                            // last one; the stop icon is used when the gap to the
                                            // previous point reaches stopTime, and a stopTime of
                                            // 99999 turns that test off.
                                            if (ntt > (index + 1)) {
                                                MarkerOptions markerOpt = null;
                                                BitmapDescriptor mapIndicator = null;
                                                if(stopTime<99999) {
                                                    if (stopTime < 99999 && Math.abs(getDateMin(bPlaybackDeviceInfo.UpDateTime, aPlaybackDeviceInfo.UpDateTime)) >= stopTime) {
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.icon_stop);
                                                    } else if(GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)){
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_gps);
                                                    } else if (aPlaybackDeviceInfo.source == 2) {
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_lbs);
                                                    } else {
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_wifi);
                                                    }
                                                }else{
                                                    if(GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)){
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_gps);
                                                    } else if (aPlaybackDeviceInfo.source == 2) {
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_lbs);
                                                    } else {
                                                        mapIndicator = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_wifi);
                                                    }
                                                }

                                                markerOpt = new MarkerOptions().position(cMapLatLng).icon(mapIndicator).title(index + "");
                                                Message mTopMsg3 = new Message();
                                                mTopMsg3.what = MSG_MAP_MARKER_PIN_OPTION;
                                                mTopMsg3.obj = markerOpt;
                                                handler.sendMessage(mTopMsg3);
                                            }
                                        }
                                    }
                                }
                            }




                            MarkerOptions markerOptions2;
                            BitmapDescriptor mapIndicator2 = null;
                            // Moving-marker icon from device.marker: values 0 to 10 use m0 to m10,
                            // 11 tries a custom image, and anything else uses m11.
                            if (device.marker == 0) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m0);
                            } else if (device.marker == 1) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m1);
                            } else if (device.marker == 2) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m2);
                            } else if (device.marker == 3) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m3);
                            } else if (device.marker == 4) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m4);
                            } else if (device.marker == 5) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m5);
                            } else if (device.marker == 6) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m6);
                            } else if (device.marker == 7) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m7);
                            } else if (device.marker == 8) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m8);
                            } else if (device.marker == 9) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m9);
                            } else if (device.marker == 10) {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m10);
                            } else if (device.marker == 11) {
                                // The custom image is the file named after the IMEI with .ads
                                // under the "chat" data folder; if it is missing or fails to load,
                                // m11 is used.
                                String strLogo = IOUtils.DataLoc(mContext,"chat")
                                        + "/"
                                        + device.imei + ".ads";
                                File aFileMapIndicator = new File(strLogo);

                                try {
                                    if (aFileMapIndicator.exists()) {
                                        Bitmap aBitmapIndicator = DrawableUtil
                                                .getLoacalBitmap(strLogo);
                                        mapIndicator2 = BitmapDescriptorFactory
                                                .fromBitmap(aBitmapIndicator);
                                    } else {
                                        mapIndicator2 = BitmapDescriptorFactory
                                                .fromResource(R.drawable.m11);
                                    }
                                } catch (Exception e1) {
                                    mapIndicator2 = BitmapDescriptorFactory
                                            .fromResource(R.drawable.m11);
                                }
                            } else {
                                mapIndicator2 = BitmapDescriptorFactory
                                        .fromResource(R.drawable.m11);
                            }

                            markerOptions2 = new MarkerOptions().position(cMapLatLng).icon(mapIndicator2).title(index + "");
                            Message mTopMsg4 = new Message();
                            mTopMsg4.what = MSG_MAP_MARKER_OPTION;
                            mTopMsg4.obj = markerOptions2;
                            handler.sendMessage(mTopMsg4);

                            // The bounds hold a single point, so their center is that point.
                            LatLngBounds bounds = b.build();
                            Message mTopMsg5 = new Message();
                            mTopMsg5.what = MSG_MAP_MOVE_CARMERA;
                            mTopMsg5.obj = bounds.getCenter();
                            handler.sendMessage(mTopMsg5);

                            STATE = 1;
                            // After the last point: cancel, send the finish message and set STATE
                            // 0; index still advances below to ntt, and the next play press
                            // rewinds to 0 because STATE is 0.
                            if (ntt == (index + 1)) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                Message mTopMsg6 = new Message();
                                mTopMsg6.what = MSG_MAP_FINISH;
                                handler.sendMessage(mTopMsg6);
                                STATE = 0;
                                playtime++;
                                try {
                                    tv_play.setBackgroundResource(R.drawable.loc_play);

                                } catch (Exception e1) {
                                }
                            }
                        } else {
                            // A filter change during playback can leave index past the shortened
                            // track; playback ends there.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            Message mTopMsg7 = new Message();
                            mTopMsg7.what = MSG_MAP_FINISH;
                            handler.sendMessage(mTopMsg7);
                            STATE = 0;
                        }
                        index ++;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    }
                }
            }, new Date(), speedType * speedTypetime);
        } catch (Exception e) {
        }
    }

    /**
     * Writes hours and minutes as HH:mm with zero padding, e.g. 7 and 5 become "07:05"; id 0
     * updates the start field and tVsdate, id 1 the end field.
     */
    private void updateTimeDisplay(final int id) {
        if (id == 0) {
            tViewStartDate.setText(new StringBuilder().append(
                    (mHour < 10 ? "0" + mHour : mHour)).append(":").append(
                    (mMinute < 10 ? "0" + mMinute : mMinute)));
            tVsdate.setText(new StringBuilder().append(
                    (mHour < 10 ? "0" + mHour : mHour)).append(":").append(
                    (mMinute < 10 ? "0" + mMinute : mMinute)));
        } else if (1 == id) {
            tViewEndDate.setText(new StringBuilder().append(
                    (mEHour < 10 ? "0" + mEHour : mEHour)).append(":").append(
                    (mEMinute < 10 ? "0" + mEMinute : mEMinute)));
        }
    }

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mEHour;
    private int mEMinute;
    private AlertDialog dialog;

    /**
     * Only stores the chosen date; nothing is loaded from here.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };

    /**
     * Store the chosen start or end time and refresh its label.
     */
    private TimePickerDialog.OnTimeSetListener mSTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(final TimePicker tp, final int hourOfDay,
                              final int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay(0);
        }
    };

    private TimePickerDialog.OnTimeSetListener mETimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(final TimePicker tp, final int hourOfDay,
                              final int minute) {
            mEHour = hourOfDay;
            mEMinute = minute;
            updateTimeDisplay(1);
        }
    };

    /**
     * Opens the date dialog when asked with SHOW_DATAPICK; other codes are ignored.
     */
    Handler saleHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
                default:
                    break;
            }
        }
    };

    int max = 3;
    private int totalsel = 1;

    /**
     * The previous-day, next-day and calendar buttons all stop playback, rewind the seek bar and
     * hide the info bar before changing the day.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tVal:
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    stop();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);
                    level++;
                    try {
                        // Day arithmetic goes through Calendar so month and year boundaries roll
                        // over; a date that fails to parse leaves the day unchanged and loads
                        // nothing.
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(tVsdate.getText().toString().substring(0, 10));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        date = cal.getTime();
                        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
                        tVsdate.setText(day);
                        getData();
                    } catch (Exception e) {
                    }
                    break;
                case R.id.tVar:
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    layoutCarInfo.getBackground().setAlpha(0);
                    stop();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(tVsdate.getText().toString().substring(0, 10));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        date = cal.getTime();
                        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
                        tVsdate.setText(day);
                        starttime = tVsdate.getText().toString() + " 00:00";
                        getData();
                    } catch (Exception e) {
                    }
                    break;
                case R.id.tvcalendar:
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    layoutCarInfo.getBackground().setAlpha(0);
                    stop();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);
                    initCal();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds each dialog once for the showDialog mechanism; the stop-time and speed dialogs are
     * shown right away and also returned.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
            case S_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mSTimeSetListener, mHour,
                        mMinute, true);
            case E_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mETimeSetListener, mEHour,
                        mEMinute, true);

            case STOP_TIME_DIALOG_ID:
                int stopIndex;
                switch (stopTime) {
                    case 10:
                        stopIndex = 1;
                        break;
                    case 30:
                        stopIndex = 2;
                        break;
                    case 60:
                        stopIndex = 3;
                        break;
                    default:
                        stopIndex = 0;
                        break;
                }
                // Choosing a row sets stopTime to 99999, 10, 30 or 60 and updates its label;
                // unlike the tVstop dialog it does not redraw.
                return new AlertDialog.Builder(OrbitGGActivity.this).setTitle(UIUtils.getString(R.string.stop_remark)).setIcon(android.R.drawable.ic_dialog_info)
                                .setSingleChoiceItems(new String[]{""+UIUtils.getString(R.string.none), "10"+UIUtils.getString(R.string.mins), "30"+UIUtils.getString(R.string.mins), "60"+UIUtils.getString(R.string.mins)}, stopIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                stopTime = 99999;
                                                tViewStopTime.setText(UIUtils.getString(R.string.none));
                                                break;
                                            case 1:
                                                stopTime = 10;
                                                tViewStopTime.setText(stopTime + " "+UIUtils.getString(R.string.mins));
                                                break;
                                            case 2:
                                                stopTime = 30;
                                                tViewStopTime.setText(stopTime + " "+UIUtils.getString(R.string.mins));
                                                break;
                                            case 3:
                                                stopTime = 60;
                                                tViewStopTime.setText(stopTime + " "+UIUtils.getString(R.string.mins));
                                                break;
                                            default:
                                                break;
                                        }
                                        dialog.cancel();
                                    }
                                }).show();


            case SPEED_TYPE_DIALOG_ID:
                // Rows map fast, normal and slow to speedType 1, 50 and 100, with speedType itself
                // passed as the checked row.
                return new AlertDialog.Builder(OrbitGGActivity.this).setTitle(UIUtils.getString(R.string.playback_speed)).setIcon(android.R.drawable.ic_dialog_info)
                                .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.speed_type_fast), UIUtils.getString(R.string.speed_type_normal), UIUtils.getString(R.string.speed_type_slow)}, speedType, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                speedType = 1;
                                                tViewSpeedType.setText(UIUtils.getString(R.string.speed_type_fast));
                                                break;
                                            case 1:
                                                speedType = 50;
                                                tViewSpeedType.setText(UIUtils.getString(R.string.speed_type_normal));
                                                break;
                                            case 2:
                                                speedType = 100;
                                                tViewSpeedType.setText(UIUtils.getString(R.string.speed_type_slow));
                                                break;
                                            default:
                                                break;
                                        }
                                        dialog.cancel();
                                    }
                                }).show();
            default:
                return null;
        }
    }

    /**
     * Refreshes the date picker every time it is shown, since onCreateDialog builds it only once.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * Looks up the info bar and map-type button, loads refreshTime (defaulting to 10), and for
     * mapType 2 asks the map fragment for the map asynchronously.
     */
    private void init() {
        mProgressDilog = new MProgressDilog(mContext);

        tViewLine1 = (TextView) findViewById(R.id.tViewLine1);
        tViewLine2 = (TextView) findViewById(R.id.tViewLine2);
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);
        layoutCarInfo = (LinearLayout) findViewById(R.id.layoutCarInfo);
        layoutCarInfo.getBackground().setAlpha(0);
        tViewBaise = (TextView) findViewById(R.id.tViewBaise);

        tViewBaise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isBaiseOn) {
                    isBaiseOn = true;
                    if (Config.mapType == 2) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    tViewBaise.setBackgroundResource(R.drawable.loc_map);
                }else{
                    isBaiseOn = false;
                    if (Config.mapType == 2) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                    tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
                }

            }
        });

        carlist = MelviDorApplication.currentDeviceList;
        refreshTime = preferenceUtil.getInt("refresh_time");
        if (refreshTime == 0) {
            refreshTime = 10;
        }

        layoutGoogleMap = (RelativeLayout) findViewById(R.id.layoutGoogleMap);
        Fragment mapFragment = getFragmentManager().findFragmentById(R.id.googleMapFragment);

            if(Config.mapType==2) {
                layoutGoogleMap.setVisibility(View.VISIBLE);
                try {
                    ((MapFragment)mapFragment).getMapAsync(this);
                } catch (Exception e) {
                    Toast.makeText(this, UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT).show();
                    Config.mapType=4;
                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                    // On failure mapType 4 is saved to preferences and init runs again; that
                    // second run skips the map block because mapType is no longer 2.
                    init();
                }
            }
    }


    /**
     * Loads the day shown in tVsdate: starttime is that day at 00:00 and endtime is found by
     * adding one day and subtracting one minute, giving 23:59 of the same day. A matching cache
     * key reuses the points; otherwise, when a network is available, the day is fetched.
     */
    private void getData() {
        sel = 1;
        selimei = device.imei;
        starttime = tVsdate.getText().toString() + " 00:00";
        String nnn = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        try {
            Date dt_start = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(nnn.toString().substring(0, 10));
            Date dt_end = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(tVsdate.getText().toString().substring(0, 10));
            Calendar calst = Calendar.getInstance();
            calst.setTime(dt_end);
            Calendar calend = Calendar.getInstance();
            calend.setTime(dt_start);
            int days = (int) ((calst.getTimeInMillis() - calend.getTimeInMillis()) / 1000 / 60 / 60 / 24);

        } catch (Exception e1) {

        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(tVsdate.getText().toString() + " 00:00");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MINUTE, -1);
            date = cal.getTime();
            endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        recordStartTime = null;
        recordEndTime = null;
        // A cache hit needs the same start, end and IMEI as the last accepted response, with ":00"
        // seconds appended as update() receives them.
        if (lastst.equals(starttime + ":00") && lastet.equals(endtime + ":00") && lastimei.equals(device.imei)) {
            // Cache hit with usable points: re-filter and redraw without the network; otherwise
            // only the mode-1 cleanup runs.
            if (ntt > 1 && pbInfoList.size() > 1) {
                ntt = points.size();
                orbitdata();
            } else {
                mode = 1;
                handler.postDelayed(updateTimer5, 100);
            }
        } else {// 服务器取数据
            boolean ok = isNetworkConnected(this);
            if (ok) {
                // Some dates are skipped without a request and go straight to the no-data path.
                if (shouldSkipRouteFetchForSelectedDate(tVsdate.getText().toString().substring(0, 10))) {
                    resetTrackDisplay();
                    mode = 8;
                    handler.postDelayed(updateTimer5, 100);
                    return;
                }
                // Request data for the selected time range
                update(starttime + ":00", endtime + ":00");
            }
        }
    }

    /**
     * True when an active network reports itself available; false for a null context, no active
     * network, or any exception.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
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
     * Adds one "imei name" entry per device in the current device list to tlist.
     */
    private void initImei() {
        for (int i = 0; i < MelviDorApplication.currentDeviceList
                .size(); i++) {
            DeviceInfo deviceInfo = (DeviceInfo) MelviDorApplication.currentDeviceList
                    .get(i);
            String imei_name = deviceInfo.imei + " " + deviceInfo.name;
            tlist.add(imei_name);
        }
    }


    /**
     * The first calendar open fetches the route-date data; after that has succeeded, the calendar
     * opens directly.
     */
    private void initCal() {

        if (!mdata) {
            read_mdata();
        } else {
            startActivityWithAnim(new Intent(OrbitGGActivity.this, CalActivity.class));
        }
    }

    /**
     * Requests api_routedate.php with ds=31 and today's bounds; the calendar opens whether the
     * request succeeds or fails.
     */
    private void read_mdata() {
        String url = null;
        mProgressDilog.showProgressDilog(null);
        totalDistance = 0;
        mins = 0;
        String nnn = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        String a = DateUtil.zone2UTC(nnn + " 00:00:00");
        String b = DateUtil.zone2UTC(nnn + " 23:59:59");
        try {
            // Each bound is converted to UTC and URL-encoded, and only the part after its first 10
            // characters is sent.
            a = URLEncoder.encode(a, "UTF-8").substring(10).trim();
            b = URLEncoder.encode(b, "UTF-8").substring(10).trim();
        } catch (Exception e) {
        }
        try {
            url = Config.SERVER_URL + "api_routedate.php?imei=" + device.imei + "&ds=31&st=" + a + "&et=" + b + "&tm="+MapUtil.getzone(this);
        } catch (Exception e) {
        }
        Config.logTime = System.currentTimeMillis();
        IOUtils.log(getApplicationContext(), url);

        OkHttpUtils.get().url(url).addHeader("User-Agent",Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        IOUtils.log(OrbitGGActivity.this, "onError ");
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Intent intent = new Intent(OrbitGGActivity.this, CalActivity.class);
                        startActivityWithAnim(intent);
                        mdata = false;
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        IOUtils.log(getApplicationContext(), arg0);
                        IOUtils.log(OrbitGGActivity.this, "  " + arg0);
                        mdata = true;
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        // A response containing "d" and longer than 10 characters is kept in
                        // Config.ALLROUTER; anything else empties it.
                        if (arg0.indexOf("d") > -1 && arg0.length() > 10) {
                            Config.ALLROUTER = (arg0);
                        } else {
                            Config.ALLROUTER = "";
                        }

                        Intent intent = new Intent(OrbitGGActivity.this, CalActivity.class);
                        startActivityWithAnim(intent);
                    }
                });

    }

    /**
     * Clears the map and removes the moving marker, ignoring any error.
     */
    @Override
    protected void clearMapOverlays() {
        try {
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
            if (locGmarker != null) {
                locGmarker.remove();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Stops playback, drops pending runnables and messages, and empties the points, body,
     * counters, index and STATE.
     */
    @Override
    protected void resetOrbitLocalState() {
        stop();
        handler.removeCallbacksAndMessages(null);
        if (points != null) {
            points.clear();
        }
        OrbitData = "";
        ntt = 0;
        gpspt = 0;
        index = 0;
        STATE = 0;
        if (tv_play != null) {
            tv_play.setBackgroundResource(R.drawable.loc_play);
        }
    }

    /**
     * Google map only: clears the map, picks the device icon by the same rule as playback, places
     * a non-draggable marker at the device's current position and moves the camera there at the
     * zoom field's level.
     */
    private void setMapOverLay() {
        BitmapDescriptor mapIndicator = null;
        if(Config.mapType==2) { // google地图
            try {
                if (mGoogleMap != null) {
                    mGoogleMap.clear();
                }
                if (locGmarker != null)
                    locGmarker.remove();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (device.marker == 0) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m0);
            } else if (device.marker == 1) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m1);
            } else if (device.marker == 2) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m2);
            } else if (device.marker == 3) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m3);
            } else if (device.marker == 4) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m4);
            } else if (device.marker == 5) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m5);
            } else if (device.marker == 6) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m6);
            } else if (device.marker == 7) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m7);
            } else if (device.marker == 8) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m8);
            } else if (device.marker == 9) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m9);
            } else if (device.marker == 10) {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m10);
            } else if (device.marker == 11) {
                String strLogo = IOUtils.DataLoc(mContext,"chat")
                        + "/" + device.imei
                        + ".ads";
                File aFileMapIndicator = new File(strLogo);
                try {
                    if (aFileMapIndicator.exists()) {
                        Bitmap aBitmapIndicator = DrawableUtil
                                .getLoacalBitmap(strLogo);
                        mapIndicator = BitmapDescriptorFactory
                                .fromBitmap(aBitmapIndicator);
                    } else if (isNetworkConnected(mContext)) {
                        mapIndicator = BitmapDescriptorFactory
                                .fromResource(R.drawable.m11);
                    } else {
                        mapIndicator = BitmapDescriptorFactory
                                .fromResource(R.drawable.m11);
                    }
                } catch (Exception e) {
                    mapIndicator = BitmapDescriptorFactory
                            .fromResource(R.drawable.m11);
                }
            } else {
                mapIndicator = BitmapDescriptorFactory
                        .fromResource(R.drawable.m11);
            }
            Double cLat = device.latitude_google;
            Double cLng = device.longitude_google;
            LatLng cMapLatLng = MapConvert.convertLatLng(new LatLng(cLat,
                    cLng), device);
            locGmarker = addMarker(new MarkerOptions().position(cMapLatLng).icon(mapIndicator));
            if(locGmarker!=null){
                locGmarker.setDraggable(false);
            }
            if (mGoogleMap != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cMapLatLng, zoom));
            }

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Nothing happens while a bar is dragged; both bars act on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.sbh_progress:
                break;
            case R.id.spp_progress:

                break;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean isPlay = false;
        switch (seekBar.getId()){
            // Position bar released: the timer is cancelled under the activity lock, STATE becomes
            // paused at the chosen index, and the point's popup opens (spop for mapType 1,
            // showPopup otherwise); with one point or none the bar snaps back to 0.
            case R.id.sbh_progress:
                synchronized (OrbitGGActivity.this) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
                tv_play.setBackgroundResource(R.drawable.loc_play);
                if (ntt > 1) {
                    STATE = 2;
                    index = sbh_progress.getProgress();
                    if (Config.mapType == 1) {
                        spop();
                    } else {
                        showPopup();
                    }
                } else {
                    sbh_progress.setProgress(0);
                }
                break;
            // Speed bar released: progress 30 gives speedType 70, 100 or more gives 1, below 1
            // gives 100; if playing, the timer is cancelled and updateTimer3 restarts it 600 ms
            // later with the new period.
            case R.id.spp_progress:
                if(STATE==1){
                    isPlay = true;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
                speedType = 100 - spp_progress.getProgress();
                if(spp_progress.getProgress()>=100){
                    spp_progress.setProgress(100);
                    speedType = 1;
                }else if(spp_progress.getProgress()<1){
                    speedType = 100;
                }
                if(isPlay){
                    handler.postDelayed(updateTimer3, 600);
                }
                break;
        }
    }

    /**
     * Popup for the point at the seek bar position: time, optional stop duration and an empty
     * address line, centred on screen.
     */
    private void spop() {
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);
        layoutCarInfo.getBackground().setAlpha(0);
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels;
            // These locals shadow the w and h fields for the popup sizing below.
            int h = dm.heightPixels;

            try {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            } catch (Exception e) {
            }


            LinearLayout layout = (LinearLayout) findViewById(R.id.popup);
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.view_orbit_map, layout);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.popup);
            TextView tViewTime = (TextView) view.findViewById(R.id.tViewTime);
            TextView tVcomm = (TextView) view.findViewById(R.id.tVcomm);
            TextView tViewAddr = (TextView) view.findViewById(R.id.tViewAddr);
            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            sttime = "";
            bPlaybackDeviceInfo = pbInfoList.get(sbh_progress.getProgress());
            String[] vs = new String[]{""};
            final double lat_baidu = bPlaybackDeviceInfo.lat_baidu;
            final double lng_baidu = bPlaybackDeviceInfo.lng_baidu;

            // A stop duration is shown when stopTime is not 99999 and the gap to the previous
            // point reaches it.
            if (sbh_progress.getProgress() > 0) {
                try {
                    aPlaybackDeviceInfo = pbInfoList.get((sbh_progress.getProgress() - 1));
                    if (stopTime < 99999) {
                        if (Math.abs(getDateMin(aPlaybackDeviceInfo.UpDateTime, bPlaybackDeviceInfo.UpDateTime)) >= stopTime) {
                            sttime = getDateHSM(aPlaybackDeviceInfo.UpDateTime, bPlaybackDeviceInfo.UpDateTime);
                        }
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


            String mode = String
                    .valueOf(bPlaybackDeviceInfo.spd);

            // Source 5 shows only the time; models containing C or L, model 615, or a device speed
            // of 5 or more add type and speed; other devices add only the type.
            if (bPlaybackDeviceInfo.source == 5) {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps)+ UIUtils.getString(R.string.time)+": "
                        + bPlaybackDeviceInfo.UpDateTime);
            } else if (device.device.contains("C") || device.device.equals("615") || Integer.valueOf(device.speed) >= 5 || device.device.contains("L")) {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps)+ UIUtils.getString(R.string.time)+": "
                        + bPlaybackDeviceInfo.UpDateTime
                        + " "
                        + localType(String.valueOf(bPlaybackDeviceInfo.source))
                        + " " + mode
                        + UIUtils.getString(R.string.km));
            } else {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps)+ UIUtils.getString(R.string.time)+": "
                        + bPlaybackDeviceInfo.UpDateTime
                        + " "
                        + localType(String.valueOf(bPlaybackDeviceInfo.source)) );

            }
            if(!sttime.equals("")) {
                tVcomm.setVisibility(View.VISIBLE);
                tVcomm.setText(sttime);
            }else{
                tVcomm.setVisibility(View.GONE);
            }
            tViewAddr.setText("");
            // Vertical offset by screen height: below 1920 px it is -100, exactly 1920 it is -150,
            // taller -250.
            int scy = -150;
            if (h < 1920) {
                scy = -100;
            } else if (h == 1920) {
                scy = -150;
            } else {
                scy = -250;
            }

            try {
                // Popup width is three quarters of the screen by integer steps: 1080 px gives 1080
                // / 8 * 6 = 810.
                popup.setWidth(w / 8 * 6);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(view, Gravity.CENTER, 0, scy);
            } catch (Exception e) {
            }
            tViewAddr.setText(vs[0]);
        } catch (Exception e) {
        }
    }


    /**
     * Back closes this screen with finish() rather than the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stores the map and registers the load, marker-tap and map-tap callbacks; a null map falls
     * back to mapType 4 the same way as init.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mGoogleMap != null) {
            mGoogleMap.setOnMapLoadedCallback(this);
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    mCurMarker = marker;
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    layoutCarInfo.getBackground().setAlpha(0);
                    // Marker titles hold point indices. Tapping the marker at the current index
                    // while its popup is open just closes it. Untitled markers fail to parse and
                    // leave index unchanged. The index changes under the lock that each playback
                    // tick holds, so a running playback goes on from the tapped point.
                    final String title = marker.getTitle();
                    marker.hideInfoWindow();
                    synchronized (OrbitGGActivity.this) {
                        try {
                            if (Integer.parseInt(title) == index) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                    return true;
                                } else {
                                    index = Integer.parseInt(title);
                                }
                            } else {
                                index = Integer.parseInt(title);
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    sbh_progress.setProgress(index);
                    showPopup(true);
                    return true;
                }
            });

            // A tap on empty map closes any open popup.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(this, UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT).show();
            Config.mapType=4;
            preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
            init();
        }
    }

    /**
     * With moveMarker false the camera centers on bPlaybackDeviceInfo after conversion; with true
     * on mCurMarker, the last tapped or added pin. The zoom is kept in both cases.
     */
    @Override
    protected void moveMarkerCamera(int curProgress, boolean moveMarker) {
        Log.i("BaseTackActivity", "moveMarkerCamera curProgress1:" + curProgress);
        if (mGoogleMap != null) {
            if (!moveMarker) {
                LatLng cLng = MapConvert.convertLatLng(new LatLng(bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google), device, bPlaybackDeviceInfo);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(cLng));
            } else if (mCurMarker != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mCurMarker.getPosition()));
            }
        }
    }

    /**
     * Returns null when the activity is no longer alive or the map is not ready yet, so every
     * caller has to handle a null marker.
     */
    private Marker addMarker(MarkerOptions mkOpt) {
        if (!ActivityUtils.isActivityAlive(OrbitGGActivity.this))
            return null;
        if (mGoogleMap == null)
            return null;
        return mGoogleMap.addMarker(mkOpt);
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Reports true: this screen always uses the Google map.
     */
    @Override
    protected boolean isGMap() {
        return true;
    }

}
