/*
 * Loads one device's recorded positions for a chosen day, thins them, draws them on an AMap view
 * and replays them step by step. onCreate or onResume picks a date, and getData turns it into a
 * day range. getData either reuses the last fetched points or calls update and read_data, whose
 * HTTP callback passes the body to DelData, which keeps the distinct points and sends the ids of
 * dropped ones to the server through DelDate. orbitdata then runs filterOrbitRoutePoints, after
 * which DrawAmap and AmapPlay read the first ntt entries of pbInfoList. AmapPlay drives a
 * java.util.Timer that walks index through those entries, and stop(), the play button and the
 * progress seek bar cancel it under the activity's monitor. Whenever orbitdata is called, ntt must
 * equal points.size(), because orbitdata takes it as the raw count.
 */
package com.melvidor.gps365.menuact.track;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.LvAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;
import com.melvidor.gps365.menuact.CalActivity;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.melvidor.gps365.widget.SeekBarHint;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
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
 * Track playback screen for the current device. Everything runs on the main thread except the
 * playback TimerTask. That task takes the activity's monitor and bails out when timer no longer
 * points at its own Timer, so code that cancels and nulls timer under the same lock stops further
 * ticks.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class OrbitAmapActivity extends BaseTackActivity
        implements AMap.OnMarkerClickListener, SeekBar.OnSeekBarChangeListener, AMap.OnMapClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapTouchListener {
    /**
     * What codes for handler. MSG_TOP_BAR carries a String[3] whose entries 1 and 2 become the two
     * info lines (entry 0 is ignored). MSG_MAP_FINISH shows the summary dialog and cancels
     * playback.
     */
    private static final int MSG_TOP_BAR = 1;
    private static final int MSG_MAP_FINISH = 6;
    /**
     * Ids for showDialog and onCreateDialog. They belong to a different dispatch than the handler
     * what codes, so DATE_DIALOG_ID sharing the value 1 with MSG_TOP_BAR does not clash.
     */
    private static final int DATE_DIALOG_ID = 1;
    private static final int S_TIME_DIALOG_ID = 4;
    private static final int E_TIME_DIALOG_ID = 6;
    private static final int STOP_TIME_DIALOG_ID = 7;
    private static final int SPEED_TYPE_DIALOG_ID = 8;
    TextureMapView amapView;

    private AMap amapMap;

    private Marker curMarker;
    private Marker LocatBmarker = null,
            DeviceBMarker = null;
    int level = 0;
    /**
     * Number of GPS points reported by the route filter in orbitdata. The LBS toggle only
     * refilters when it is above 1. It is reset to 0 on every new fetch and in updateTimer5.
     */
    int gpspt = 0;
    /**
     * Counts route responses that threw while being handled. A recognised route response resets it
     * to 0.
     */
    int err = 0;
    /**
     * Four polyline textures. Each entry of a colorValues list picks one per segment: 0 for speed
     * at or over speed_limit, 1 for a WGS84 fix, 2 for source 2 and 3 for source 3. The list
     * therefore needs exactly four entries.
     */
    List<BitmapDescriptor> texTuresList = new ArrayList<BitmapDescriptor>();

    private int h, w;
    private String uptime = "null";
    /**
     * Point count in use. Before orbitdata runs it holds the raw points size; afterwards it holds
     * the filtered count. DrawAmap, AmapPlay, the seek bar max and every toggle read it, and
     * values of 1 or less mean there is nothing to play.
     */
    private int ntt = 0;
    private int playtime = 1;
    private List<BitmapDescriptor> runBitmap = new ArrayList<BitmapDescriptor>();
    private Polyline mLinePoly, dpolyline1 = null;
    /**
     * showline draws the polyline, showicon draws a marker at every point, and mdata records that
     * calendar route dates were already fetched, so initCal can skip the request. When
     * drawlinefrist is false, AmapPlay also draws as it steps.
     */
    private boolean drawlinefrist = true, frist = true, mdata = false, showline = true, showicon = false;
    /**
     * showType selects what AmapPlay draws per step: 1 adds a marker, and 2 or more adds a
     * segment. speedType times speedTypetime gives the timer period in milliseconds. speedTypetime
     * is recomputed from the track length at every play.
     */
    private int showType = 3, speedType = 50, speedTypetime = 3;
    private int mYear, mMonth, mDay;
    private int mHour, mMinute;
    private int mEHour, mEMinute;
    View view = null;
    private String starttime = null, endtime = null;
    private Context mContext = null;
    /**
     * Last normalized route body accepted by read_data; it is cleared when a response is rejected
     * or the local state is reset.
     */
    private String OrbitData = "";
    /**
     * Playback state: 0 means stopped or finished, 1 means a timer is stepping, and 2 means
     * paused, either by the play button or by dragging the progress bar. The play button branches
     * on it.
     */
    private int STATE = 0;
    CheckBox item_cb;
    TextView item_tv, tv_show;
    private int sel = 1;
    private AlertDialog dialog;
    private View layout;
    ListView lvTest;
    private LvAdapter lvAdapter;
    private ArrayList<String> tlist;
    private List<DeviceInfo> carlist;
    private String selimei;
    private ProgressBar progress;


    /**
     * Overspeed threshold copied from the device in onCreate. Segments whose speed reaches it use
     * texture 0, and a value of 0 or below switches the check off.
     */
    int speed_limit = 999;
    private boolean isBaiseOn = true;
    private int zoom = 16;

    /**
     * Next pbInfoList position the playback timer will show. The progress bar mirrors it, and
     * seeking writes it back.
     */
    private int index = 0;
    /**
     * Read by the timer thread and written on the main thread. It is volatile so each side sees
     * the latest Timer, and cancel-and-null sequences also hold the activity's monitor.
     */
    volatile Timer timer = null;
    /**
     * Sum of getDistance between consecutive shown points since playback last started. It is shown
     * with the km label, rounded to three decimals.
     */
    private double totalDistance = 0;
    private int mins = 0;
    private String recordStartTime = null, recordEndTime = null;

    @SuppressWarnings("unused")
    private TextView tViewLineB = null, tVLBS, tVLINE, tVstop, tVal, tVar, tVsdate, tVtxt, tVtxt2;

    private TextView tv_Route, tv_play, tViewBack;
    private TextView tv_stop, tvcalendar;

    private int checkNum;

    /**
     * Points kept by DelData; they are the raw input to filterOrbitRoutePoints. They are reused
     * without a refetch when getData sees the same day and device.
     */
    List<PlaybackDeviceInfo> points = null;
    /**
     * Key of the last accepted fetch: start and end strings with seconds, plus the IMEI. getData
     * compares against it to skip the network. updateTimer5 blanks the two times so the next
     * getData always refetches.
     */
    String lastst = "", lastet = "", lastimei = "";
    /**
     * Whether points from sources 2 and 3 are shown. It is passed to the filter and checked in
     * DrawAmap before those pins are drawn.
     */
    Boolean lbs = true;
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * The playback TimerTask sends its text updates and the finish signal here rather than
     * touching the text views itself.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_TOP_BAR:
                    String[] obj = (String[]) msg.obj;
                    // Fills the two info lines and makes the car-info panel background partly
                    // opaque (alpha 180 of 255). Changing the date sets the alpha back to 0.
                    tViewLine1.setText(obj[1]);
                    tViewLine2.setText(obj[2]);
                    tViewLine1.setVisibility(View.VISIBLE);
                    tViewLine2.setVisibility(View.VISIBLE);
                    layoutCarInfo.getBackground().setAlpha(180);
                    break;
                case MSG_MAP_FINISH:
                    // Summary of the finished run. The distance is rounded to three decimals by
                    // Math.round(d * 1000) / 1000.0, so 12.34567 becomes 12346 / 1000.0 = 12.346.
                    String sdf = UIUtils.getString(R.string.start_time) + ":" + recordStartTime;
                    sdf += "\n" + UIUtils.getString(R.string.end_time) + ":" + recordEndTime;
                    sdf += "\n" + UIUtils.getString(R.string.distance) + ":"
                            + Math.round(totalDistance * 1000) / 1000.0 + "km";
                    AlertDialog isExit = new AlertDialog.Builder(OrbitAmapActivity.this).setTitle(UIUtils.getString(R.string.playback_finish))
                            .setMessage(sdf).setCancelable(false)
                            .setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                    isExit.show();
                    // Drops any timer still set, so no further tick runs once the summary is on
                    // screen.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    try {
                        sbh_progress.setEnabled(true);
                        tv_play.setBackgroundResource(R.drawable.loc_play);
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Lets route responses of superseded requests be ignored
    private volatile int routeLoadGeneration = 0;

    /**
     * Deferred redraw posted by the route icon toggle. Removing pending copies before drawing
     * means several quick taps that queued copies collapse into one DrawAmap.
     */
    private Runnable routeTimer = new Runnable() {
        public void run() {
            handler.removeCallbacks(routeTimer);
            DrawAmap();
        }
    };
    int mode = 0;
    /**
     * Shared follow-up for load outcomes, selected by mode. Modes 2 and 12 do nothing extra. Mode
     * 8 clears the map and shows the no-data toast. Mode 10 does the same and also resets playback
     * to the start. Every mode then runs the common tail below.
     */
    private Runnable updateTimer5 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer5);
            if (mode == 2 || mode == 12) {

            } else if (mode == 8) {
                resetTrackDisplay();
                Toast.makeText(OrbitAmapActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_LONG).show();

            } else if (mode == 10) {
                resetTrackDisplay();
                Toast.makeText(OrbitAmapActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_LONG).show();
                tv_play.setBackgroundResource(R.drawable.loc_play);
                STATE = 0;
                index = 0;
                sbh_progress.setProgress(0);
            }
            // The tail clears gpspt, schedules updateTimer10 and blanks lastst and lastet. The
            // next getData therefore cannot match the cache and will fetch again.
            gpspt = 0;
            handler.postDelayed(updateTimer10, 100);
            lastst = "";
            lastet = "";
        }

    };

    /**
     * Posted after every load and filter pass. It checks gpspt, ntt and the device model against
     * the visibility of the LBS and line toggles, inside a catch-all.
     */
    private Runnable updateTimer10 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer10);
            try {
                if (gpspt > 1) {
                    if (tVLBS.getVisibility() == View.VISIBLE) {

                    }
                } else {
                    if (tVLBS.getVisibility() == View.VISIBLE) {

                    }
                }
                if (ntt > 1) {
                    if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
                            || device.device.contains("L")) {
                        if (tVLINE.getVisibility() == View.VISIBLE) {

                        }
                    } else {
                        if (tVLINE.getVisibility() == View.VISIBLE) {

                        }
                    }
                } else {
                    if (tVLINE.getVisibility() == View.VISIBLE) {

                    }
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Restarts playback after a speed change. AmapPlay continues from the current index with the
     * new period.
     */
    private Runnable updateTimer3 = new Runnable() {
        public void run() {
            handler.removeCallbacks(updateTimer3);
            AmapPlay();
        }
    };

    /**
     * what code for saleHandler; it opens the date picker dialog.
     */
    final static private int SHOW_DATAPICK = 0;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Setup order matters. The content view comes before any findViewById, and the map view
        // must get onCreate before initMap asks it for the AMap.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.orbitamap);
        setupEdgeToEdgeInsets();

        mContext = this;
        amapView = (TextureMapView) findViewById(R.id.amapView);
        // AMap's map view has to receive the lifecycle callbacks. This one forwards
        // savedInstanceState here, and onResume, onPause, onSaveInstanceState and onDestroy
        // forward the rest.
        amapView.onCreate(savedInstanceState);
        initMap();

        sbh_progress = (SeekBarHint) findViewById(R.id.sbh_progress);
        sbh_progress.setOnSeekBarChangeListener(this);

        spp_progress = (SeekBarHint) findViewById(R.id.spp_progress);
        spp_progress.setOnSeekBarChangeListener(this);

        device = MelviDorApplication.currentDevice;
        // If there is no current device, the dereference throws and onCreate returns, leaving
        // every button unwired and no data loaded.
        try {
            device = MelviDorApplication.currentDevice;
            speed_limit = device.overspeed;
        } catch (Exception e) {
            return;
        }
        Config.SELDATE = "";
        // Sets the application-wide demo flag when the IMEI equals this fixed value, and clears it
        // otherwise.
        if ((device.imei == "200000000000001") || (device.imei.equals("200000000000001"))) {
            MelviDorApplication.demo = true;
        } else {
            MelviDorApplication.demo = false;
        }

        tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        tvvTitle.setText(device.name);
        // A negative stop value makes the screen show the expiry time and close at once, before
        // any loading starts.
        if (device.stop < 0) {
            Toast.makeText(OrbitAmapActivity.this, device.name + " " + UIUtils.getString(R.string.expire_time) + ":" + device.exp
                    + "\n" + UIUtils.getString(R.string.renew), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The progress dialog is created and dismissed here so later loads can show it. init
        // creates another one, replacing this instance.
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
        // Today is the default date. When the device's time converts, its first ten characters
        // (the yyyy-MM-dd part) replace it. A conversion failure keeps today.
        String stadate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        try {
            stadate = DateUtil.transform(device.time).substring(0, 10);
        } catch (Exception e) {
        }
        starttime = stadate + " 00:00";
        endtime = stadate + " 23:59";

        Config.SELDATE = stadate;

        tVal = (TextView) findViewById(R.id.tVal);
        tVal.setOnClickListener(onClickListener);
        tVar = (TextView) findViewById(R.id.tVar);
        tVar.setOnClickListener(onClickListener);

        tvcalendar = (TextView) findViewById(R.id.tvcalendar);
        tvcalendar.setOnClickListener(onClickListener);
        tVtxt = (TextView) findViewById(R.id.tVtxt);
        tVtxt2 = (TextView) findViewById(R.id.tVtxt2);

        // Toggles whether LBS/WiFi points are kept. This only has an effect when the filter found
        // more than one GPS point; otherwise it just runs the mode 2 tail.
        tVLBS = (TextView) findViewById(R.id.tVLBS);
        tVLBS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (gpspt > 1) {
                    if (lbs) {
                        lbs = false;
                        tVLBS.setBackgroundResource(R.drawable.login_bg_off);
                    } else {
                        lbs = true;
                        tVLBS.setBackgroundResource(R.drawable.login_bg_on);
                    }
                    // orbitdata treats ntt as the raw count, so ntt is restored to points.size()
                    // before refiltering. Without this, the already filtered count would be fed
                    // back in and points would be dropped.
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

        tVLINE = (TextView) findViewById(R.id.tVLINE);
        // Toggles the polyline and redraws through orbitdata, restoring the raw count first just
        // as the LBS toggle does.
        tVLINE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (showline) {
                    showline = false;
                    tVLINE.setBackgroundResource(R.drawable.login_bg_off);
                } else {
                    showline = true;
                    tVLINE.setBackgroundResource(R.drawable.login_bg_on);
                }
                if (ntt > 1) {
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

        tVstop = (TextView) findViewById(R.id.tVstop);
        tVstop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int select = 0;
                // Maps the current stop threshold to its list row: 10, 30 and 60 minutes are rows
                // 1 to 3. Any other value, including the 99999 "none" value, selects row 0.
                switch (stopTime) {
                    case 60:
                        select = 3;
                        break;
                    case 30:
                        select = 2;
                        break;
                    case 10:
                        select = 1;
                        break;
                }
                AlertDialog isExit = new AlertDialog.Builder(OrbitAmapActivity.this).setTitle(UIUtils.getString(R.string.stop_remark))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[]{"" + UIUtils.getString(R.string.none), "10" + UIUtils.getString(R.string.mins), "30" + UIUtils.getString(R.string.mins),
                                "60" + UIUtils.getString(R.string.mins)}, select, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // 99999 acts as the "none" value. DrawAmap and AmapPlay
                                        // only compute the time gap between points when stopTime
                                        // is below it, so no stop icons appear.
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

                                }
                                // Picking a threshold immediately refilters and redraws with the
                                // raw count restored.
                                ntt = points.size();
                                orbitdata();
                                dialog.cancel();
                            }
                        }).show();

            }
        });

        tVsdate = (TextView) findViewById(R.id.tVsdate);
        tVsdate.setOnClickListener(new View.OnClickListener() {
            // Before the calendar opens, playback is stopped, the info lines are hidden, and the
            // progress bar and index go back to 0, so the new day starts clean.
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

        tv_Route = (TextView) findViewById(R.id.tv_Route);
        // Switches per-point markers on or off and redraws after 300 ms through routeTimer. With
        // one point or none there is nothing to redraw.
        tv_Route.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tViewLine1.setVisibility(View.GONE);
                tViewLine2.setVisibility(View.GONE);
                layoutCarInfo.getBackground().setAlpha(0);
                if (mProgressDilog != null)
                    mProgressDilog.dissmissProgressDilog();
                hideInfoPop();
                if (showicon) {
                    tv_Route.setBackgroundResource(R.drawable.loc_route_off);
                    showicon = false;
                } else {
                    tv_Route.setBackgroundResource(R.drawable.loc_route_on);
                    showicon = true;
                }
                if (ntt > 1)
                    handler.postDelayed(routeTimer, 300);
            }
        });

        tv_play = (TextView) findViewById(R.id.tv_play);
        // Play/pause state machine. STATE 1 pauses: the timer is cancelled under the lock and
        // STATE becomes 2. STATE 0 or 2 starts playback. With ntt of 1 or less, it only runs the
        // mode 4 tail.
        tv_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideInfoPop();
                if (ntt > 1) {

                    if (STATE == 1) {
                        synchronized (OrbitAmapActivity.this) {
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
                        // Resumes only when paused away from the end. For example, paused at
                        // progress 40 with max 119 resumes at index 40. A stopped run (STATE 0) or
                        // a finished one (progress equal to max) restarts from index 0.
                        if ((sbh_progress.getProgress() != sbh_progress.getMax()) && STATE != 0) {
                            AmapPlay();
                        } else {
                            index = 0;
                            sbh_progress.setProgress(0);
                            AmapPlay();
                        }
                    }
                } else {
                    mode = 4;
                    handler.postDelayed(updateTimer5, 100);
                }
            }
        });

        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops playback and resets STATE and index. The progress bar position is left
                // unchanged.
                stop();
            }
        });

        if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C")
                || device.device.contains("L") || device.device.startsWith("818")) {
        }
        // init looks up the info-line views, layoutCarInfo and the map-type toggle that the
        // handler, playback and date buttons use later.
        init();
        // The first day's route is fetched only with an active network. Otherwise the screen waits
        // for a date change or onResume.
        if (device.stop >= 0) {
            if (isNetworkConnected(OrbitAmapActivity.this)) {
                GetDate();
            }
        }

        // Four entries, so every colorValues index from 0 to 3 is in range.
        texTuresList.add(BitmapDescriptorFactory.fromResource(R.drawable.green_arrow_amap));
        texTuresList.add(BitmapDescriptorFactory.fromResource(R.drawable.green_arrow_amap));
        texTuresList.add(BitmapDescriptorFactory.fromResource(R.drawable.green_arrow_amap));
        texTuresList.add(BitmapDescriptorFactory.fromResource(R.drawable.green_arrow_amap));

        ViewUtils.runOnUiThreadDelayed(() -> ActivityUtils.isActivityAlive(OrbitAmapActivity.this), 1000);
    }


    /**
     * Sets up the map: compass off, scale on, zoom buttons off. It also registers this activity
     * for marker clicks, map clicks, camera changes and touches.
     */
    private void initMap() {
        MapUtil.getzone(this);
        amapMap = amapView.getMap();
        AMapHelper.setAMapLang(amapMap);

        UiSettings uiSettings = amapMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(Boolean.TRUE);
        uiSettings.setZoomControlsEnabled(Boolean.FALSE);

        amapMap.setOnMarkerClickListener(this);
        amapMap.setOnMapClickListener(this);

        amapMap.addOnCameraChangeListener(this);
        amapMap.setOnMapTouchListener(this);
    }
    /**
     * Cancels playback under the same monitor the timer task checks, so a tick already waiting on
     * the lock sees timer as null and returns. It resets STATE and index; callers reset the
     * progress bar themselves.
     */
    private void stop() {
        hideInfoPop();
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
     * Picks the day from the device's last report and then loads it. Any running playback timer is
     * cancelled first.
     */
    private void GetDate() {

        String myrouter = device.gps;
        String[] ss;
        String isrouter = myrouter;
        level = 0;
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // A null gps string throws on split and ends up in mode 7. The literal text null
            // (either case) is sent to mode 6 instead.
            ss = isrouter.split(",");
            if (isrouter == null || isrouter.equals("null") || isrouter.equals(null) || isrouter.equals("NULL")) {
                mode = 6;
                handler.postDelayed(updateTimer5, 100);
                return;
            }
        } catch (Exception e) {
            mode = 7;
            handler.postDelayed(updateTimer5, 100);
            return;
        }
        try {
            // The first comma-separated field of device.gps is a time. Its converted form's first
            // ten characters become the day shown in tVsdate. getData then reads the day back from
            // tVsdate.
            String startime = DateUtil.transform(ss[0]);
            if (!startime.equals("null")) {
                String datetime = startime.substring(0, 10);
                starttime = datetime + " 00:00";
                endtime = datetime + " 23:59";
                tVsdate.setText(datetime);
            } else {
                mode = 5;
                handler.postDelayed(updateTimer5, 100);
            }
            getData();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (amapView != null) {
            amapView.onResume();
        }

        if (Config.ROUTERDATE.length() == 10) {
            String datetime = Config.ROUTERDATE;
            starttime = datetime + " 00:00";
            endtime = datetime + " 23:59";
            tVsdate.setText(datetime);
            Config.SELDATE = datetime;
            Config.ROUTERDATE = "";
            getData();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (amapView != null) {
            amapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (amapView != null) {
            amapView.onDestroy();
        }
    }

    /**
     * Clears the kept points and the counters, then starts the fetch. Without a connection it only
     * shows a toast, and the previous points and drawing stay.
     */
    private void update(String start, String end) {
        ntt = 0;

        if (!(isConnected().equals("NULL"))) {
            if (points != null) {
                points.clear();
            } else {
                points = new ArrayList<PlaybackDeviceInfo>();
            }
            ntt = 0;
            gpspt = 0;
            read_data(start, end);
        } else {
            Toast.makeText(OrbitAmapActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns "NULL" when there is no connection, "Wifi" for a Wi-Fi connection and "GSM" for any
     * other connected type. An exception while querying also yields "NULL".
     */
    private String isConnected() {
        String net = "NULL";
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if (!info.isConnected()) {
                } else {
                    if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)
                        net = "GSM";
                    else
                        net = "Wifi";
                }
            }
        } catch (Exception e) {
        }
        return net;
    }

    private void read_data(String start, String end) {
        // Each call takes a new generation number, and both callbacks compare against the current
        // one. If the previous-day button is tapped twice quickly, requests 1 and 2 go out, and a
        // late reply to request 1 is dropped because the generation is already 2.
        final int loadGen = ++routeLoadGeneration;
        mProgressDilog.showProgressDilog(null);
        totalDistance = 0;
        mins = 0;
        ntt = 0;

        tvvTitle.setText(device.name);

        String web2 = null;
        try {
            // The day bounds are converted to UTC and URL-encoded before going into the route URL.
            // If building the URL throws, web2 stays null.
            web2 = MapUtil.buildRouteUrl(device.imei, URLEncoder.encode(DateUtil.zone2UTC(start), "UTF-8"),
                    URLEncoder.encode(DateUtil.zone2UTC(end), "UTF-8"), this);
        } catch (Exception e) {
        }

        // Records the requested day (the first ten characters of the start) globally and logs the
        // request URL.
        Config.SELDATE = start.substring(0, 10);
        Config.logTime = System.currentTimeMillis();
        IOUtils.log(getApplicationContext(), web2);

        OkHttpUtils.get().url(web2).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000)
                .writeTimeOut(12000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (loadGen != routeLoadGeneration)
                            return;
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        resetTrackDisplay();
                        Toast.makeText(OrbitAmapActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (loadGen != routeLoadGeneration)
                            return;
                        IOUtils.log(getApplicationContext(), response);
                        String web = GpsFieldParser.normalizeRouteBody(response);
                        IOUtils.log(OrbitAmapActivity.this, "route normalized: " + web);
                        try {
                            // A recognised body becomes the cache key (start, end, IMEI) and is
                            // thinned by DelData. Anything else clears OrbitData and goes through
                            // the mode 8 no-data path.
                            if (GpsFieldParser.isRouteResponse(web)) {
                                err = 0;
                                gpspt = 0;
                                lastst = start;
                                lastet = end;
                                lastimei = device.imei;
                                OrbitData = web;
                                DelData(web);
                            } else {
                                resetTrackDisplay();
                                OrbitData = "";
                                mode = 8;
                                handler.postDelayed(updateTimer5, 100);
                                gpspt = 0;
                                handler.postDelayed(updateTimer10, 100);
                            }
                        } catch (Exception e) {
                            // An exception while handling the body counts towards err, resets
                            // gpspt and shows the no-connection toast; the drawing is left
                            // untouched.
                            gpspt = 0;
                            handler.postDelayed(updateTimer10, 100);
                            err += 1;
                            Toast.makeText(OrbitAmapActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                        }
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                });

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Track markers from DrawAmap carry their point index as zIndex. Clicking one moves the
        // progress bar to that point, shows the info popup and centres the map on it. Clicking the
        // marker already at the current progress first hides the old popup.
        this.curMarker = marker;
        int index = (int) marker.getZIndex();
        if (index == sbh_progress.getProgress())
            try {
                hideInfoPop();
            } catch (Exception e) {
            }
        sbh_progress.setProgress(index);


        showPopup(true);
        amapMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return true;

    }

    // Keeps the distinct track points; ids of redundant points are collected in trun and deleted on the server
    private void DelData(String result) {
        // Works in two passes. The first pass counts entries with a valid position. The second
        // keeps the first and last valid point, and keeps or drops each point in between by
        // comparing it with the last kept point (the reference: its position, time, source and
        // id).
        try {
            JSONArray array = new JSONArray(result);
            if (points != null) {
                points.clear();
            } else {
                points = new ArrayList<PlaybackDeviceInfo>();
            }
            String numi = "0";
            String upi = "";
            String OldSource = "";

            Double l_google_la = 0.0;
            Double l_google_ln = 0.0;

            Double a_gd11_la = 0.0;
            Double l_gd11_ln = 0.0;

            int b = array.length();
            // A body with one entry or none is treated as no data: the map is cleared and mode 8
            // runs.
            if (b <= 1) {
                resetTrackDisplay();
                mode = 8;
                handler.postDelayed(updateTimer5, 100);
                return;
            }

            Boolean first = true;
            int bn = 0;
            int validCount = 0;
            for (int j = 0; j < b; j++) {
                if (MapUtil.isValidLatLng(GpsFieldParser.parseTrackPoint(array.getJSONObject(j)).latLngCsv())) {
                    validCount++;
                }
            }
            String trun = "";
            // bn counts only entries with a valid position, so bn == validCount is reached on the
            // last valid entry.
            for (int i = 0; i < b; i++) {
                JSONObject pointPos = array.getJSONObject(i);
                GpsFieldParser.ParsedTrackPoint trackPoint = GpsFieldParser.parseTrackPoint(pointPos);
                int source = trackPoint.source;
                int deg = trackPoint.deg;
                int spd = trackPoint.spd;
                String num = trackPoint.num != null ? trackPoint.num : "";
                String latLng = trackPoint.latLngCsv();
                String updatetime = trackPoint.updatetimeGmt0 != null ? trackPoint.updatetimeGmt0 : "";
                // Entries without a valid position are skipped entirely and do not advance bn.
                if (MapUtil.isValidLatLng(latLng)) {
                    Boolean sss = false;
                    bn++;

                    Double dis = Double.valueOf(0);
                    // The first valid point is always kept and becomes the reference position and
                    // time. numi and OldSource are not set here, so they stay "0" and "" until the
                    // next kept point.
                    if (bn == 1) {
                        l_google_la = Double.parseDouble(latLng.split(",")[0]);
                        l_google_ln = Double.parseDouble(latLng.split(",")[1]);
                        sss = true;
                        upi = updatetime;
                        if (b > 3) {
                            first = false;
                        }
                    } else if (bn == validCount || b <= 3) {
                        OldSource = String.valueOf(source);
                        sss = true;
                        numi = num;
                    } else {
                        // Middle points are measured against the reference using MapUtil.getDist
                        // for distance and getDateMin for the time gap. By this point first is
                        // already false, because bn == 1 with more than three entries cleared it.
                        a_gd11_la = Double.parseDouble(latLng.split(",")[0]);
                        l_gd11_ln = Double.parseDouble(latLng.split(",")[1]);
                        dis = MapUtil.getDist(l_google_la, l_google_ln, a_gd11_la, l_gd11_ln);

                        long minute = getDateMin(upi, updatetime);
                        Boolean gps = GpsFieldParser.isWgs84LocateTyp(source);
                        // A point with exactly the reference's timestamp is dropped and its id
                        // queued in trun. It is kept instead, and becomes the new reference, if
                        // its id is "0" or trun has reached 10000 characters.
                        if (upi.equals(updatetime)) {
                            if (trun.length() < 10000 && !num.equals("0")) {
                                trun += num + ";";
                            } else {
                                OldSource = String.valueOf(source);
                                sss = true;
                                numi = num;
                                l_google_la = a_gd11_la;
                                l_google_ln = l_gd11_ln;
                                upi = updatetime;
                                first = false;
                            }
                        } else {

                            // Within the time bound and under 1 distance unit from the reference,
                            // the point is dropped the same way, unless the id or length rule
                            // forces it to be kept.
                            if (minute <= 28800 && dis < 1 && !first) {
                                if (trun.length() < 10000 && !num.equals("0")) {
                                    trun += num + ";";
                                } else {
                                    OldSource = String.valueOf(source);
                                    sss = true;
                                    numi = num;
                                    l_google_la = a_gd11_la;
                                    l_google_ln = l_gd11_ln;
                                    upi = updatetime;
                                    first = false;
                                }
                            } else if (minute <= 28800 && dis <= 20 && !first) {


                                // Within 20 units, a source 2 reference followed by a point of
                                // another source swaps them: the reference's id goes into trun and
                                // this point is kept. The earlier point stays in points; only the
                                // server receives its id for deletion.
                                if (OldSource.equals("2") && source != 2) {
                                    trun += numi + ";";
                                    OldSource = String.valueOf(source);
                                    sss = true;
                                    numi = num;
                                    l_google_la = a_gd11_la;
                                    l_google_ln = l_gd11_ln;
                                    upi = updatetime;
                                    first = false;
                                } else {
                                    // A moving point (speed of 10 or more) within 20 units is kept
                                    // and becomes the reference.
                                    if (spd >= 10) {
                                        OldSource = String.valueOf(source);
                                        sss = true;
                                        numi = num;
                                        l_google_la = a_gd11_la;
                                        l_google_ln = l_gd11_ln;
                                        upi = updatetime;
                                        first = false;

                                    } else if (GpsFieldParser.isWgs84LocateTyp(OldSource)) {

                                        // A slow point near a WGS84 reference is dropped under the
                                        // usual id and length rule.
                                        if (trun.length() < 10000 && !num.equals("0")) {
                                            trun += num + ";";
                                        } else {
                                            OldSource = String.valueOf(source);
                                            sss = true;
                                            numi = num;
                                            l_google_la = a_gd11_la;
                                            l_google_ln = l_gd11_ln;
                                            upi = updatetime;
                                            first = false;
                                        }
                                    } else {
                                        // A slow WGS84 point near a non-WGS84 reference replaces
                                        // it: the reference's id is queued and this point is kept.
                                        if (GpsFieldParser.isWgs84LocateTyp(source)) {
                                            trun += numi + ";";
                                            OldSource = String.valueOf(source);
                                            sss = true;
                                            numi = num;
                                            l_google_la = a_gd11_la;
                                            l_google_ln = l_gd11_ln;
                                            upi = updatetime;
                                            first = false;
                                        } else {

                                            if (trun.length() < 10000 && !num.equals("0")) {
                                                trun += num + ";";
                                            } else {
                                                OldSource = String.valueOf(source);
                                                sss = true;
                                                numi = num;
                                                l_google_la = a_gd11_la;
                                                l_google_ln = l_gd11_ln;
                                                upi = updatetime;
                                                first = false;
                                            }
                                        }
                                    }
                                }
                            } else if (minute <= 28800 && dis <= 100 && (!GpsFieldParser.isWgs84LocateTyp(source))) {
                                // Up to 100 units away, a non-WGS84 point within the time bound is
                                // kept. This branch and the next keep the point either way, and
                                // both advance the reference.
                                l_google_la = a_gd11_la;
                                l_google_ln = l_gd11_ln;
                                upi = updatetime;
                                OldSource = String.valueOf(source);
                                sss = true;
                                numi = num;
                                first = false;
                            } else {
                                l_google_la = a_gd11_la;
                                l_google_ln = l_gd11_ln;
                                upi = updatetime;
                                OldSource = String.valueOf(source);
                                sss = true;
                                numi = num;
                                first = false;
                            }
                        }
                    }

                    // Only points marked kept are added, in response order. Their
                    // PlaybackDeviceInfo is built from the raw JSON object.
                    if (sss) {
                        PlaybackDeviceInfo info2 = new PlaybackDeviceInfo(pointPos);
                        points.add(info2);
                    }
                }
            }
            // numi starts as "0", so the first reference swap (for example after the source 2
            // rule) queues "0;". That prefix is stripped before the ids go to the server. The
            // request is sent only when more than two characters remain.
            if (trun.length() > 2) {
                if (trun.startsWith("0;")) {
                    trun = trun.substring(2);
                }
                DelDate(trun);
            }
            // Sets the raw count that orbitdata requires and hands the points on for filtering and
            // drawing.
            ntt = points.size();
            orbitdata();
        } catch (Exception e) {
            // Any parse failure empties the playback range (ntt 0, seek bar max 0), closes the
            // progress dialog and runs the mode 11 tail.
            ntt = 0;
            sbh_progress.setMax(0);
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            mode = 11;
            handler.postDelayed(updateTimer5, 100);
            return;
        }

    }

    private void orbitdata() {
        // Takes ntt as the count of raw points. The title is updated once with that count and
        // again with the filtered count.
        int arrdx = ntt;

        updateOrbitTitle(arrdx);

        int nn = ntt;
        playtime = 1;

        try {
            // The filter returns the filtered count, which becomes ntt, and the number of GPS
            // points, which becomes gpspt. The lbs flag controls whether non-GPS points survive.
            // If the filter throws, ntt becomes 0 and the no-data path runs.
            OrbitFilterResult filtered = filterOrbitRoutePoints(points, nn, lbs);
            ntt = filtered.filteredCount;
            gpspt = filtered.gpsPointCount;
        } catch (Exception e) {
            ntt = 0;
        }

        handler.postDelayed(updateTimer10, 100);

        updateOrbitTitle(ntt);
        try {
            // Zero points clears the map and runs mode 8. A single point gets a seek bar with max
            // 0 but is still drawn.
            if (ntt == 0) {
                resetTrackDisplay();

                mode = 8;
                handler.postDelayed(updateTimer5, 100);
            } else if (ntt == 1) {
                sbh_progress.setMax(0);
                sbh_progress.setProgress(0);

                DrawAmap();
            } else {
                // Progress runs over pbInfoList indexes: 120 points give a max of 119, so progress
                // p is point p.
                sbh_progress.setEnabled(true);
                sbh_progress.setMax(ntt - 1);

                DrawAmap();
            }
        } catch (Exception e) {
        }
    }

    private void DrawAmap() {
        // Every redraw stops playback and removes the device marker. It then clears the whole map,
        // so earlier markers and the polyline are gone before new ones are added.
        stop();
        if (DeviceBMarker != null) {
            try {
                DeviceBMarker.remove();
            } catch (Exception e) {
            }
            DeviceBMarker = null;
        }
        hideInfoPop();
        try {
            amapMap.clear();
        } catch (Exception e) {
        }
        if (ntt > 0) {
            tvvTitle.setText(device.name + "  (" + ntt + ")");
        } else {
            tvvTitle.setText(device.name);
        }
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        try {
            double lati = 0;
            double lngi = 0;

            List<Integer> colorValues = new ArrayList<>();
            PolylineOptions polylineOptions = new PolylineOptions();
            // One pass over the first ntt filtered points. It converts each point with
            // CommonUtils.convertLatLng, adds it to the camera bounds, picks its icon and appends
            // it to the polyline.
            for (int i = 0; i < ntt; i++) {
                aPlaybackDeviceInfo = pbInfoList.get(i);
                lati = aPlaybackDeviceInfo.lat_google;
                lngi = aPlaybackDeviceInfo.lng_google;
                LatLng point = new LatLng(lati, lngi);

                LatLng gmlatlng = CommonUtils.convertLatLng(point, aPlaybackDeviceInfo);

                builder.include(gmlatlng);
                Resources res = getResources();
                InputStream is = null;
                Boolean topz = true;
                boolean isStartEnd = false;
                // The first and last points always get start and end icons, whatever showicon
                // says.
                if (i == 0) {
                    is = res.openRawResource(R.drawable.icon_st_128);
                    isStartEnd = true;
                } else if (i == ntt - 1) {
                    is = res.openRawResource(R.drawable.icon_en_128);
                    isStartEnd = true;
                } else {
                    bPlaybackDeviceInfo = pbInfoList.get(i - 1);
                    long minute = 0;
                    // The time gap to the previous point is measured only when a stop threshold is
                    // set. With "none" the gap stays 0, and the icon falls through to the source
                    // pins.
                    if (stopTime < 99999) {
                        try {
                            minute = Math.abs(getDateMin(bPlaybackDeviceInfo.UpDateTime, aPlaybackDeviceInfo.UpDateTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Middle points get an icon only with showicon on. A gap of at least stopTime
                    // gets the stop icon; otherwise the pin depends on the source. Source 2 and 3
                    // pins are shown only while lbs is set.
                    if (showicon) {
                        if (minute >= stopTime) {
                            is = res.openRawResource(R.drawable.icon_stop_128);
                        } else if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                            is = res.openRawResource(R.drawable.ic_pin_gps_128);
                        } else if (aPlaybackDeviceInfo.source == 2) {
                            if (lbs)
                                is = res.openRawResource(R.drawable.ic_pin_lbs_128);
                        } else if (aPlaybackDeviceInfo.source == 3) {
                            if (lbs)
                                is = res.openRawResource(R.drawable.ic_pin_wifi_128);
                        }
                    }
                }

                // Each point after the first adds one segment, so colorValues ends up with one
                // entry per segment, chosen the same way as in AmapPlay.
                if (showline) {
                    polylineOptions.width(15);
                    if (i > 0) {
                        if (aPlaybackDeviceInfo.spd >= speed_limit && speed_limit > 0) {
                            colorValues.add(0);
                        } else {
                            if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source))
                                colorValues.add(1);
                            else if (aPlaybackDeviceInfo.source == 2)
                                colorValues.add(2);
                            else if (aPlaybackDeviceInfo.source == 3)
                                colorValues.add(3);
                        }

                        polylineOptions.add(gmlatlng);
                    } else {
                        polylineOptions.add(gmlatlng);
                    }
                }


                Bitmap locmap = null;
                // Markers are only created for points with an icon. zIndex is set to the point
                // index, which onMarkerClick reads back as the progress position.
                if (showicon || isStartEnd) {
                    try {
                        BitmapDrawable deta = new BitmapDrawable(is);
                        locmap = deta.getBitmap();
                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(locmap)).position(gmlatlng).draggable(true)
                                .zIndex(i);

                        if (topz)
                            markerOptions.draggable(false);
                        else
                            markerOptions.draggable(false);

                        amapMap.addMarker(markerOptions);
                    } catch (Exception e) {
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    locmap.recycle();
                } catch (Exception e) {
                }
            }
            // The textures and per-segment indexes are attached only when the line is shown.
            // mLinePoly keeps the polyline so moveMarkerCamera can look up points by index.
            if (showline) {
                polylineOptions.setCustomTextureList(texTuresList);
                polylineOptions.setCustomTextureIndex(colorValues);
                mLinePoly = amapMap.addPolyline(polylineOptions);
            }
            LatLngBounds bounds = builder.build();

            // Fitting bounds needs a laid-out view. Before layout, the fit is deferred to the
            // map-loaded callback. The padding is 100 pixels on each side.
            if(amapView.getWidth() > 0 && amapView.getHeight() > 0) {
                amapMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }else {
                amapMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        amapMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        if (mProgressDilog != null)
            mProgressDilog.dissmissProgressDilog();
    }

    private void DelDate(String delname) {
        // Sends the semicolon-joined ids of dropped points for this IMEI to the server. The reply
        // is only logged, and it closes the progress dialog either way.
        String web2 = Config.SERVER_URL + "api_delroute.php?imei=" + device.imei + "&del=" + delname + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), web2);

        OkHttpUtils.get().url(web2).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000)
                .writeTimeOut(12000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                });
    }

    private void AmapPlay() {
        // A one-element array so the TimerTask can clear the flag. It marks the first tick of this
        // play session, which restarts recordStartTime and the distance at the current index.
        Boolean[] START = {true};
        // Longer tracks step faster. For example, 300 points give speedTypetime 11, so a speedType
        // of 50 ticks every 550 ms; 2500 points on the fast setting (speedType 1) tick every 2 ms.
        if (ntt > 2000) {
            speedTypetime = 2;
        } else if (ntt > 1000) {
            speedTypetime = 5;
        } else if (ntt > 500) {
            speedTypetime = 8;
        } else if (ntt > 100) {
            speedTypetime = 11;
        } else {
            speedTypetime = 15;
        }
        aPlaybackDeviceInfo = null;
        bPlaybackDeviceInfo = null;

        tViewLine1.setVisibility(View.VISIBLE);
        tViewLine2.setVisibility(View.VISIBLE);
        layoutCarInfo.getBackground().setAlpha(180);

        IOUtils.log(this, " amap showType:" + showType + " index:" + index);
        // The timer is stored before it is scheduled so the task's identity check passes from the
        // first tick.
        final Timer playTimer = new Timer();
        timer = playTimer;
        // Timer.schedule with a start date and period runs immediately, then with a fixed delay of
        // speedType * speedTypetime ms. The period has to be positive, or the Timer rejects it.
        playTimer.schedule(new TimerTask() {
            public synchronized void run() {
                synchronized (OrbitAmapActivity.this) {
                // A stale task, whose timer was cancelled or replaced by stop, pause, seek or a
                // new play, returns without touching the map.
                if (timer != playTimer) {
                    return;
                }
                try {
                    if (DeviceBMarker != null) {
                        DeviceBMarker.remove();
                        DeviceBMarker = null;
                    }
                    IOUtils.log(OrbitAmapActivity.this, " " + index);
                    // A one-element array so the image callback for a custom icon can set the
                    // bitmap from inside the anonymous class.
                    Bitmap[] locmap = {null};

                    InputStream is = null;

                    Resources res = getResources();
                    // The device marker's image comes from the device's marker number: 0 to 10
                    // pick built-in icons, 11 uses a per-device image, and any other value falls
                    // back to the default icon.
                    switch (device.marker) {
                        case 0:
                            is = res.openRawResource(R.drawable.m0_amap);
                            break;
                        case 1:
                            is = res.openRawResource(R.drawable.m1_amap);
                            break;
                        case 2:
                            is = res.openRawResource(R.drawable.m2_amap);
                            break;
                        case 3:
                            is = res.openRawResource(R.drawable.m3_amap);
                            break;
                        case 4:
                            is = res.openRawResource(R.drawable.m4_amap);
                            break;
                        case 5:
                            is = res.openRawResource(R.drawable.m5_amap);
                            break;
                        case 6:
                            is = res.openRawResource(R.drawable.m6_amap);
                            break;
                        case 7:
                            is = res.openRawResource(R.drawable.m7_amap);
                            break;
                        case 8:
                            is = res.openRawResource(R.drawable.m8_amap);
                            break;
                        case 9:
                            is = res.openRawResource(R.drawable.m9_amap);
                            break;
                        case 10:
                            is = res.openRawResource(R.drawable.m10_amap);
                            break;
                        case 11:
                            // For marker 11, a cached file named after the IMEI is used if
                            // present. Otherwise, with a network, it is fetched through ImageUtil
                            // and delivered by callback. Failures switch to the default icon.
                            String headpath = IOUtils.DataLoc(OrbitAmapActivity.this, "chat") + "/" + device.imei
                                    + ".ads";
                            boolean useDefault = false;
                            try {
                                if (new File(headpath).exists()) {
                                    locmap[0] = DrawableUtil.getLoacalBitmap(headpath);
                                } else if (isNetworkConnected(OrbitAmapActivity.this)) {
                                    String smallurl = "http://www.icons.example/icon/" + device.imei
                                            + ".png";
                                    try {
                                        ImageUtil.getWebPicture(OrbitAmapActivity.this, smallurl, device.imei, 1,
                                                new ImageUtil.ImageCallback() {
                                                    @Override
                                                    public void onCallbackOfImage(Bitmap bMap) {
                                                        locmap[0] = bMap;
                                                    }
                                                });
                                    } catch (Exception e) {
                                        useDefault = true;
                                    }
                                }
                            } catch (Exception e) {
                                useDefault = true;
                            }
                            if (useDefault) {
                                is = res.openRawResource(R.drawable.m11_amap);
                            }
                            break;
                        default:
                            is = res.openRawResource(R.drawable.m11_amap);
                            break;
                    }
                    // Built-in marker icons are decoded here; a custom icon may already be set
                    if (is != null) {
                        try {
                            locmap[0] = new BitmapDrawable(is).getBitmap();
                        } finally {
                            is.close();
                        }
                    }
                    // Progress follows the point about to be shown.
                    sbh_progress.setProgress(index);

                    // Past the last point, this branch records the end time, adds the final leg
                    // and sends the closing text and the finish signal. It then marks playback
                    // stopped, cancels this timer and clears timer only if it still points here.
                    if (index >= ntt) {
                        IOUtils.log(OrbitAmapActivity.this, " amap else last " + ntt + " " + index);
                        aPlaybackDeviceInfo = pbInfoList.get(index);
                        double lati = aPlaybackDeviceInfo.lat_google;
                        double lngi = aPlaybackDeviceInfo.lng_google;
                        LatLng point = new LatLng(lati, lngi);

                        LatLng gmlatlng = CommonUtils.convertLatLng(point, aPlaybackDeviceInfo);

                        amapMap.moveCamera(CameraUpdateFactory.newLatLng(gmlatlng));

                        recordEndTime = aPlaybackDeviceInfo.UpDateTime;
                        bPlaybackDeviceInfo = pbInfoList.get(index - 1);
                        totalDistance += getDistance(bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google,
                                aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google);
                        IOUtils.log(OrbitAmapActivity.this, " amap else last totalDistance " + totalDistance);

                        String time = UIUtils.getString(R.string.speed)+"："+ aPlaybackDeviceInfo.spd + UIUtils.getString(R.string.km) + "  "
                                + getDirection(aPlaybackDeviceInfo.deg) + "  " + UIUtils.getString(R.string.distance) + ": "
                                + (Math.round(totalDistance * 1000) / 1000.0) + UIUtils.getString(R.string.km);

                        String line2 = UIUtils.getString(R.string.time)+"："+aPlaybackDeviceInfo.UpDateTime;
                        String[] ss = {"", time, line2};
                        Message message = new Message();
                        message.what = MSG_TOP_BAR;
                        message.obj = ss;
                        handler.sendMessage(message);

                        android.os.Message msg = new android.os.Message();
                        msg.what = MSG_MAP_FINISH;
                        handler.sendMessage(msg);
                        STATE = 0;
                        try {
                            sbh_progress.setEnabled(true);
                            tv_play.setBackgroundResource(R.drawable.loc_play);
                        } catch (Exception e) {
                        }
                        playTimer.cancel();
                        if (timer == playTimer) {
                            timer = null;
                        }
                        if (DeviceBMarker != null) {
                            DeviceBMarker.remove();
                            DeviceBMarker = null;
                        }
                        IOUtils.log(OrbitAmapActivity.this, " amap else last 88 " + ntt + " " + index);

                        return;
                    } else {
                        IOUtils.log(OrbitAmapActivity.this, "play " + gpspt + " " + ntt + " i:" + index);
                        // Normal step: the device marker is re-created at the current point with
                        // zIndex 1000 and the camera follows it.
                        aPlaybackDeviceInfo = pbInfoList.get(index);
                        double lati = aPlaybackDeviceInfo.lat_google;
                        double lngi = aPlaybackDeviceInfo.lng_google;
                        LatLng point = new LatLng(lati, lngi);
                        LatLng mline = null;

                        LatLng gmlatlng = CommonUtils.convertLatLng(point, aPlaybackDeviceInfo);
                        MarkerOptions options = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(locmap[0])).position(gmlatlng).draggable(true)
                                .zIndex(1000);
                        DeviceBMarker = amapMap.addMarker(options);
                        amapMap.moveCamera(CameraUpdateFactory.newLatLng(gmlatlng));
                        // The first tick of a session restarts the distance. Resuming at index 40
                        // therefore counts distance from point 40, and recordStartTime is that
                        // point's time. Later ticks add the leg from the previous point.
                        if ((index == 0) || (START[0])) {
                            recordStartTime = aPlaybackDeviceInfo.UpDateTime;
                            totalDistance = 0;
                            START[0] = false;
                        } else {
                            bPlaybackDeviceInfo = pbInfoList.get(index - 1);
                            double lati2 = bPlaybackDeviceInfo.lat_google;
                            double lngi2 = bPlaybackDeviceInfo.lng_google;
                            LatLng point2 = new LatLng(lati2, lngi2);
                            mline = CommonUtils.convertLatLng(point2, bPlaybackDeviceInfo);

                            totalDistance += getDistance(bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google,
                                    aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google);
                            recordEndTime = aPlaybackDeviceInfo.UpDateTime;
                        }
                        // Per-step drawing runs only when drawlinefrist is false and a previous
                        // point exists. showType 1 adds a marker chosen like DrawAmap's icons;
                        // showType 2 or more adds a one-segment polyline below other overlays.
                        if (!drawlinefrist && index > 0) {
                            IOUtils.log(OrbitAmapActivity.this,
                                    "Play polyline " + gpspt + " " + ntt + " i:" + index + " showType:" + showType);

                            if ((showType == 1)) {

                                IOUtils.log(OrbitAmapActivity.this,
                                        "Play loc icon " + gpspt + " " + ntt + " i:" + index + " showType:" + showType);

                                MarkerOptions markerOptions;
                                long minute = Math.abs(
                                        getDateMin(bPlaybackDeviceInfo.UpDateTime, aPlaybackDeviceInfo.UpDateTime));
                                if ((minute >= stopTime) && (stopTime < 99999)) {
                                    markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_stop_128)).position(gmlatlng)
                                            .draggable(true).zIndex(index);
                                } else if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                                    markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_gps_128)).position(gmlatlng)
                                            .draggable(true).zIndex(index);
                                } else if (aPlaybackDeviceInfo.source == 2) {
                                    markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_lbs_128)).position(gmlatlng)
                                            .draggable(true).zIndex(index);
                                } else {
                                    markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_wifi_128)).position(gmlatlng)
                                            .draggable(true).zIndex(index);
                                }
                                amapMap.addMarker(markerOptions);
                            } else {
                                IOUtils.log(OrbitAmapActivity.this, "Play loc no icon " + gpspt + " " + ntt + " i:" + index
                                        + " showType:" + showType);
                            }
                            if (showType >= 2) {
                                List<Integer> colorValues = new ArrayList<>();
                                PolylineOptions polylineOptions = new PolylineOptions();
                                polylineOptions.width(15);
                                polylineOptions.add(mline);
                                polylineOptions.add(gmlatlng);
                                // One texture index for the single segment: 0 when overspeed, then
                                // 1 for WGS84, 2 for source 0 or 2, and 3 for source 3.
                                if (aPlaybackDeviceInfo.spd >= speed_limit && speed_limit > 0) {
                                    colorValues.add(0);
                                } else {
                                    if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source))
                                        colorValues.add(1);
                                    else if (aPlaybackDeviceInfo.source == 0 || aPlaybackDeviceInfo.source == 2)
                                        colorValues.add(2);
                                    else if (aPlaybackDeviceInfo.source == 3)
                                        colorValues.add(3);
                                }

                                polylineOptions.setCustomTextureList(texTuresList).zIndex(-100);
                                polylineOptions.setCustomTextureIndex(colorValues).zIndex(-100);
                                amapMap.addPolyline(polylineOptions);
                            }
                        }
                        // Text for the two info lines: speed, direction and distance rounded to
                        // three decimals, then the point's time. It reaches the views through
                        // handler.
                        String time = UIUtils.getString(R.string.speed)+"："+ aPlaybackDeviceInfo.spd + UIUtils.getString(R.string.km) + "  "
                                + getDirection(aPlaybackDeviceInfo.deg) + "  " + UIUtils.getString(R.string.distance) + ": "
                                + (Math.round(totalDistance * 1000) / 1000.0) + UIUtils.getString(R.string.km);
                        String line2 = UIUtils.getString(R.string.time)+"："+ aPlaybackDeviceInfo.UpDateTime;
                        String[] ss = {"", time, line2};
                        Message message = new Message();
                        message.what = MSG_TOP_BAR;
                        message.obj = ss;
                        handler.sendMessage(message);
                        IOUtils.log(OrbitAmapActivity.this, " amap run2 " + ntt + " " + gpspt + " " + index);
                        // While more points remain, STATE stays 1. At the last point the run
                        // finishes: summary, play icon and timer cancellation, as in the end
                        // branch.
                        if ((ntt > index + 1)) {
                            IOUtils.log(OrbitAmapActivity.this, " amap run3 " + ntt + " " + gpspt + " " + index);
                            STATE = 1;
                        } else {
                            IOUtils.log(OrbitAmapActivity.this, " amap run4 " + ntt + " " + gpspt + " " + index);
                            android.os.Message msg = new android.os.Message();
                            msg.what = MSG_MAP_FINISH;
                            handler.sendMessage(msg);
                            STATE = 0;
                            try {
                                sbh_progress.setEnabled(true);
                                tv_play.setBackgroundResource(R.drawable.loc_play);
                            } catch (Exception e) {
                            }

                            playTimer.cancel();
                            if (timer == playTimer) {
                                timer = null;
                            }
                            if (DeviceBMarker != null) {
                                DeviceBMarker.remove();
                                DeviceBMarker = null;
                            }
                        }
                    }
                    IOUtils.log(OrbitAmapActivity.this, " amap run8 " + ntt + " " + gpspt + " " + index);
                    // The index advances after every step, including the last one, which leaves it
                    // equal to ntt. The marker bitmap is recycled once the marker has been created
                    // from it.
                    index++;
                    locmap[0].recycle();
                    locmap[0] = null;

                } catch (Exception e) {
                }
                }
            }
        }, new Date(), speedType * speedTypetime);
        // Clears the shared point references on the main thread right after scheduling. The task
        // sets them again on every tick.
        aPlaybackDeviceInfo = null;
        bPlaybackDeviceInfo = null;

    }

    private void updateTimeDisplay(int i) {
        // Writes a zero-padded HH:mm for the start (0) or end (1) time picker, so 7 and 5 become
        // "07:05". The start time also replaces the text of the date label.
        if (0 == i) {
            this.tViewStartDate
                    .setText(new StringBuilder()
                            .append(mHour < 10 ? "0" + mHour : mHour)
                            .append(":")
                            .append(mMinute < 10 ? "0" + mMinute : mMinute));
            this.tVsdate.setText(new StringBuilder()
                    .append(mHour < 10 ? "0" + mHour : mHour)
                    .append(":")
                    .append(mMinute < 10 ? "0" + mMinute : mMinute));
        } else if (1 == i) {
            this.tViewEndDate
                    .setText(new StringBuilder()
                            .append(mEHour < 10 ? "0" + mEHour : mEHour)
                            .append(":")
                            .append(mEMinute < 10 ? "0" + mEMinute : mEMinute));

        }
    }

    /**
     * Only stores the picked date. Nothing reloads until another path calls getData.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };

    private TimePickerDialog.OnTimeSetListener mSTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay(0);
        }
    };

    private TimePickerDialog.OnTimeSetListener mETimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mEHour = hourOfDay;
            mEMinute = minute;
            updateTimeDisplay(1);

        }
    };

    /**
     * Opens the date dialog when it receives SHOW_DATAPICK.
     */
    Handler saleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }
    };

    int max = 3;

    private int totalsel = 1;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // Previous day, next day and calendar buttons. Each first stops playback, hides the info
        // lines and resets the progress bar, so the new day starts at index 0.
        public void onClick(View v) {

            String datetime = null;
            switch (v.getId()) {
                case R.id.tVal:
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    layoutCarInfo.getBackground().setAlpha(0);
                    stop();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);

                    level += 1;
                    try {
                        // Parses the first ten characters of the date label and steps back one
                        // day; Calendar handles month and year rollover. A label that cannot be
                        // parsed makes the tap do nothing beyond the reset.
                        Date nowTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(tVsdate.getText().toString().substring(0, 10));
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTime(nowTime);
                        mCalendar.add(Calendar.DATE, -1);
                        nowTime = mCalendar.getTime();

                        datetime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(nowTime);
                        tVsdate.setText(datetime);

                        getData();
                    } catch (Exception e) {
                    }
                    break;
                case R.id.tVar:
                    stop();
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    layoutCarInfo.getBackground().setAlpha(0);

                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);
                    try {
                        // Same as the previous-day case, but one day forward. getData then
                        // recomputes both bounds from the new label.
                        Date nowTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(tVsdate.getText().toString().substring(0, 10));
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTime(nowTime);
                        mCalendar.add(Calendar.DATE, 1);
                        nowTime = mCalendar.getTime();

                        datetime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(nowTime);
                        tVsdate.setText(datetime);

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

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            case S_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mSTimeSetListener, mHour, mMinute, true);
            case E_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mETimeSetListener, mEHour, mEMinute, true);
            case STOP_TIME_DIALOG_ID:
                int select = 0;
                switch (stopTime) {
                    case 60:
                        select = 3;
                        break;
                    case 30:
                        select = 2;
                        break;
                    case 10:
                        select = 1;
                        break;
                }
                return new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.stop_remark)).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[]{"" + UIUtils.getString(R.string.none), "10" + UIUtils.getString(R.string.mins), "30" + UIUtils.getString(R.string.mins),
                                        "60" + UIUtils.getString(R.string.mins)}, select,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                stopTime = 99999;
                                                tViewStopTime.setText(UIUtils.getString(R.string.none));
                                                break;
                                            case 1:
                                                stopTime = 10;
                                                tViewStopTime.setText(stopTime + " " + UIUtils.getString(R.string.mins));
                                                break;
                                            case 2:
                                                stopTime = 30;
                                                tViewStopTime.setText(stopTime + " " + UIUtils.getString(R.string.mins));
                                                break;

                                            case 3:
                                                stopTime = 60;
                                                tViewStopTime.setText(stopTime + " " + UIUtils.getString(R.string.mins));
                                                break;

                                        }
                                        dialog.cancel();
                                    }
                                })
                        .show();
            case SPEED_TYPE_DIALOG_ID:
                return new AlertDialog.Builder(this)
                        .setTitle(UIUtils.getString(R.string.playback_speed)).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                new String[]{UIUtils.getString(R.string.speed_type_fast), UIUtils.getString(R.string.speed_type_normal), UIUtils.getString(R.string.speed_type_slow)}, speedType,
                                new DialogInterface.OnClickListener() {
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
                                        }
                                        dialog.cancel();
                                    }
                                })
                        .show();
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
        try {
            hideInfoPop();
        } catch (Exception e) {

        }

    }

    private void init() {
        // Looks up the shared info views, creates the progress dialog and wires the map-type
        // toggle, which switches between satellite and normal maps. A refresh time of 0 from the
        // preferences falls back to 10.
        tViewLine1 = (TextView) findViewById(R.id.tViewLine1);
        tViewLine2 = (TextView) findViewById(R.id.tViewLine2);

        mProgressDilog = new MProgressDilog(OrbitAmapActivity.this);

        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);
        layoutCarInfo = (LinearLayout) findViewById(R.id.layoutCarInfo);
        layoutCarInfo.getBackground().setAlpha(0);

        tViewBaise = (TextView) findViewById(R.id.tViewBaise);
        tViewBaise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isBaiseOn) {
                    tViewBaise.setBackgroundResource(R.drawable.loc_map_p);
                    amapMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    isBaiseOn = false;
                } else {
                    tViewBaise.setBackgroundResource(R.drawable.loc_map);
                    amapMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    isBaiseOn = true;
                }
            }
        });


        carlist = MelviDorApplication.currentDeviceList;
        refreshTime = preferenceUtil.getInt("refresh_time");
        if (refreshTime == 0) {
            refreshTime = 10;
        }
    }

    private void getData() {

        // Derives the day range from the date label. It then reuses the cached points when the day
        // and device match the last fetch, and otherwise fetches when the network is up.
        selimei = device.imei;
        sel = 1;

        starttime = tVsdate.getText().toString() + " 00:00";
        try {
            // The end bound is the next midnight minus one minute, so day D gives "D 00:00" to "D
            // 23:59". If parsing fails, the previous endtime is kept.
            Date nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(tVsdate.getText().toString() + " 00:00");
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(nowTime);
            mCalendar.add(Calendar.DATE, 1);
            mCalendar.add(Calendar.MINUTE, -1);
            nowTime = mCalendar.getTime();
            endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(nowTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        recordStartTime = null;
        recordEndTime = null;
        // The cache keys carry seconds, so ":00" is appended for the comparison. A match with more
        // than one point refilters locally; a match with too few points runs mode 1, which clears
        // the key so the next call fetches.
        if (lastst.equals(starttime + ":00") && (lastet.equals(endtime + ":00")) && lastimei.equals(device.imei)) {
            if (ntt > 1 && pbInfoList.size() > 1) {
                ntt = points.size();
                orbitdata();

            } else {
                mode = 1;
                handler.postDelayed(updateTimer5, 100);
            }
        } else {
            if (isNetworkConnected(OrbitAmapActivity.this)) {
                // Some days are declined without a request and shown as no data. Without a
                // network, nothing happens and the old drawing stays.
                if (shouldSkipRouteFetchForSelectedDate(tVsdate.getText().toString().substring(0, 10))) {
                    resetTrackDisplay();
                    mode = 8;
                    handler.postDelayed(updateTimer5, 100);
                    return;
                }
                update(starttime + ":00", endtime + ":00");
            }

        }

    }

    /**
     * Returns true when the active network reports itself available. No active network, a null
     * context or an exception returns false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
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

    private void initImei() {
        // Appends "imei name" for each listed device to tlist.
        for (int i = 0; i < MelviDorApplication.currentDeviceList.size(); i++) {
            DeviceInfo info = MelviDorApplication.currentDeviceList.get(i);

            String item = info.imei + " " + info.name;
            tlist.add(item);
        }
    }

    private void initCal() {

        if (mdata == false) {
            read_mdata();
        } else {
            Intent intent = new Intent(OrbitAmapActivity.this, CalActivity.class);
            startActivityWithAnim(intent);
        }
    }

    private void read_mdata() {
        // Requests route dates for this IMEI with ds=31, using today's bounds converted to UTC.
        mProgressDilog.showProgressDilog(null);
        totalDistance = 0;
        mins = 0;

        Date now = new Date();
        String starttime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now);

        String stt = DateUtil.zone2UTC(starttime + " 00:00:00");
        String endt = DateUtil.zone2UTC(starttime + " 23:59:59");

        try {
            // URL-encodes each bound and drops its first ten characters. For a value shaped
            // yyyy-MM-dd HH:mm:ss, those ten characters are the date.
            stt = URLEncoder.encode(stt, "UTF-8").substring(10).trim();
            endt = URLEncoder.encode(endt, "UTF-8").substring(10).trim();
        } catch (Exception e1) {

        }

        String web2 = null;
        try {
            web2 = Config.SERVER_URL + "api_routedate.php?imei=" + device.imei + "&ds=31&st=" + stt
                    + "&et=" + endt + "&tm=" + MapUtil.getzone(this);
        } catch (Exception e) {

        }

        Config.logTime = System.currentTimeMillis();
        IOUtils.log(getApplicationContext(), web2);

        OkHttpUtils.get().url(web2).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000)
                .writeTimeOut(12000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error the calendar still opens, and mdata stays false so the next
                        // open retries.
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        Intent intent = new Intent(OrbitAmapActivity.this, CalActivity.class);
                        startActivityWithAnim(intent);
                        mdata = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        mdata = true;
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        // A reply containing a "d" and longer than ten characters is stored for
                        // the calendar screen; anything else stores an empty string. The calendar
                        // opens in both cases.
                        if (response.indexOf("d") > -1 && response.length() > 10) {
                            Config.ALLROUTER = response;
                        } else {
                            Config.ALLROUTER = "";
                        }

                        Intent intent = new Intent(OrbitAmapActivity.this, CalActivity.class);
                        startActivityWithAnim(intent);

                    }
                });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.sbh_progress:
                break;
            case R.id.spp_progress:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.sbh_progress:
                // Seeking pauses playback under the lock, sets STATE 2 and moves index to the
                // dropped position, so the next play resumes there. With one point or none, the
                // bar snaps back to 0.
                synchronized (OrbitAmapActivity.this) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
                tv_play.setBackgroundResource(R.drawable.loc_play);
                if (ntt > 1) {
                    STATE = 2;
                    index = sbh_progress.getProgress();

                    showPopup();
                } else {

                    sbh_progress.setProgress(0);
                }
                break;
            case R.id.spp_progress:
                Boolean play = false;
                if (STATE == 1) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    play = true;
                }
                // Speed is inverted: progress 30 gives speedType 70, and 300 points tick every 770
                // ms. Progress 100 would give 0, a period the Timer rejects, so it is clamped to
                // 1. Progress 0 gives 100.
                speedType = 100 - spp_progress.getProgress();
                if (spp_progress.getProgress() >= 100) {
                    spp_progress.setProgress(100);
                    speedType = 1;
                } else if (spp_progress.getProgress() < 1) {
                    speedType = 100;
                }
                // If it was playing, playback restarts from the current index after 600 ms with
                // the new period.
                if (play)
                    handler.postDelayed(updateTimer3, 600);
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.i(BaseTackActivity.class.getSimpleName(), "onCameraChange:" + cameraPosition.toString());

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.i(BaseTackActivity.class.getSimpleName(), "onCameraChangeFinish:" + cameraPosition.toString());
    }

    @Override
    public void onTouch(MotionEvent event) {
        Log.i(BaseTackActivity.class.getSimpleName(), "onTouch:" + event.toString());
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            hideInfoPop();
        }

    }

    @Override
    protected void clearMapOverlays() {
        stop();
        try {
            if (amapMap != null) {
                amapMap.clear();
            }
        } catch (Exception e) {
        }
        if (DeviceBMarker != null) {
            try {
                DeviceBMarker.remove();
            } catch (Exception e) {
            }
            DeviceBMarker = null;
        }
    }

    @Override
    protected void resetOrbitLocalState() {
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

    @Override
    protected void moveMarkerCamera(int idx, boolean move) {
        List<LatLng> latlngList = mLinePoly.getPoints();
        LatLng latLng = latlngList.get(idx);
        amapMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    protected boolean isGMap() {
        return false;
    }
}
