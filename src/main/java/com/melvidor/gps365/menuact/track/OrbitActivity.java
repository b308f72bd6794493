/*
 * Plays back one device's recorded route for a single day on a Google map, although onCreate
 * immediately forwards to OrbitAmapActivity or OrbitGGActivity according to Config.mapType and
 * finishes. The playback path starts in getData, which turns the date in tVsdate into a start and
 * end time. update and read_data then fetch the route JSON over HTTP, DelData thins the points
 * into points and reports the dropped ones through DelDate, and orbitdata passes them through
 * BaseTackActivity.filterOrbitRoutePoints into pbInfoList and sizes the seek bar. GooglePlay steps
 * through pbInfoList on a java.util.Timer whose task never touches the map itself but sends
 * messages to handler, which applies every marker, line and camera change on the main thread.
 * Playback state is shared through index, ntt, STATE, timer and totalDistance, which the seek
 * bars, marker taps and day buttons all read and reset, while failures and empty results are
 * reported by setting mode and posting updateTimer5.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.LvAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;
import com.melvidor.gps365.menuact.CalActivity;
import com.melvidor.gps365.startact.BaseActivity;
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
 * Receives its map through OnMapReadyCallback after init calls getMapAsync, and becomes the map's
 * loaded callback in onMapReady; its seek bar callbacks branch on the id of sbh_progress
 * (position) or spp_progress (speed).
 */
public class OrbitActivity extends BaseActivity implements GoogleMap.OnMapLoadedCallback,
        SeekBar.OnSeekBarChangeListener, OnMapReadyCallback {

    /**
     * Reset to 0 by GetDate and raised by one on each previous-day click.
     */
    int level = 0;
    /**
     * Count of GPS points returned by the orbit filter in orbitdata; zeroed whenever a fetch
     * starts, fails or is reset.
     */
    int gpspt = 0;
    /**
     * Zeroed when a route response is recognised and incremented when handling that response
     * throws.
     */
    int err = 0;
    private String uptime = "null";
    /**
     * Number of playable points: set to points.size() after DelData, then replaced by the filtered
     * count in orbitdata. The seek bar maximum is ntt - 1 and the playback timer finishes when
     * index reaches ntt - 1, so playback reads pbInfoList only up to that index.
     */
    private int ntt = 0;
    /**
     * Set to 1 when a new track is prepared and incremented each time playback reaches the last
     * point.
     */
    private int playtime = 1;
    /**
     * While false, each playback step after the first draws a line segment and a pin from the
     * previous point.
     */
    private boolean drawlinefrist = false;
    private boolean frist = true;
    /**
     * Becomes true once the route-date request has answered, so initCal opens the calendar
     * directly instead of fetching again; a failed request sets it back to false.
     */
    private boolean mdata = false;
    /**
     * Controls what each playback step draws: 2 or more adds line segments and anything but 2 adds
     * pins, so the value 3 draws both.
     */
    private int showType = 3;
    /**
     * Per-point factor of the playback timer period in milliseconds, multiplied by speedTypetime;
     * the speed dialog sets 1, 50 or 100 and the speed seek bar any value from 1 to 100.
     */
    private int speedType = 50;
    /**
     * Second factor of the timer period, chosen from the point count in GooglePlay. For 600 points
     * at speedType 50 the period is 50 * 8 = 400 ms per point.
     */
    private int speedTypetime = 3;
    View view = null;

    /**
     * Day range as "yyyy-MM-dd HH:mm"; getData appends ":00" before passing the values to update.
     */
    private String starttime = null;
    private String endtime = null;
    private int sel = 1;
    private Context mContext = null;

    private RelativeLayout layoutGoogleMap = null;

    private GoogleMap mGoogleMap = null;

    /**
     * The moving car marker; each playback step removes the old one before adding the new one, so
     * at most one is held in this field.
     */
    private Marker locGmarker = null;

    private static final int E_TIME_DIALOG_ID = 6;
    private static final int STOP_TIME_DIALOG_ID = 7;
    private static final int SPEED_TYPE_DIALOG_ID = 8;
    private static final int DATE_DIALOG_ID = 1;
    private static final int S_TIME_DIALOG_ID = 4;
    /**
     * Pins added during playback; GooglePlay empties this list at start, while the pins themselves
     * leave the map only when it is cleared.
     */
    private List<Marker> mGoogleMarkerList = new ArrayList<>();
    SeekBarHint sbh_progress;
    private LvAdapter lvAdapter;
    ListView lvTest;

    private List<DeviceInfo> carlist;
    CheckBox item_cb;
    TextView tvvTitle, item_tv;

    /**
     * Normalised route JSON from the last successful fetch; emptied when a fetch yields no route.
     */
    private String OrbitData = "";
    private String selimei;
    /**
     * Playback state: 0 stopped, 1 playing (set by each timer step), 2 paused by a seek bar drag
     * or a marker tap. The speed seek bar restarts playback only in state 1.
     */
    private int STATE = 0;
    /**
     * Read from the "refresh_time" preference in init, with a stored 0 replaced by 10.
     */
    private int refreshTime = 10;
    /**
     * Stop-marker threshold in minutes; 99999 turns the stop check off, and the stop dialog offers
     * 10, 30 or 60.
     */
    private int stopTime = 99999;
    /**
     * Speed threshold for the first line-colour branch in GooglePlay; a value of 0 or below turns
     * that branch off.
     */
    int speed_limit = 999;
    /**
     * True while the normal map type is selected; the tViewBaise button flips this flag and its
     * icon together.
     */
    private boolean isBaiseOn = true;
    /**
     * Zoom level used when setMapOverLay centres on the device.
     */
    private int zoom = 16;
    private int checkNum;
    SeekBarHint spp_progress;
    /**
     * Current playback position in pbInfoList, shared by the timer task, the seek bar, marker taps
     * and the popups; stop and the day buttons reset it to 0.
     */
    private int index = 0;
    Timer timer = null;
    /**
     * Distance summed with MapUtil.getDistance between consecutive played points and shown with
     * the km label; reset on the first step of each playback run.
     */
    private double totalDistance = 0.0d;
    private TextView tv_Route, tVal, tVar, tVsdate, tVtxt, tVtxt2, tv_play, tv_stop;
    private TextView tVLBS, tVLINE;
    TextView tViewStartDate, tViewEndDate, tViewSpeedType, tViewStopTime;
    private int mYear, mMonth, mDay, mHour, mMinute, mEHour, mEMinute;
    private ArrayList<String> tlist;
    private int mins = 0;
    /**
     * Times of the first and last point played in the current run, shown in the finish dialog;
     * getData clears both.
     */
    private String recordStartTime = null;
    private String recordEndTime = null;
    private LinearLayout layoutCarInfo;
    TextView tViewLine1, tViewLine2;
    /**
     * Final playback list filled by BaseTackActivity.filterOrbitRoutePoints from points; the
     * timer, the popups and the single-point view all index into it.
     */
    private List<PlaybackDeviceInfo> pbInfoList = new ArrayList<PlaybackDeviceInfo>();
    TextView tViewBaise;
    private TextView tViewLineB = null;
    /**
     * Points kept by DelData, before the final filter in orbitdata.
     */
    List<PlaybackDeviceInfo> points = null;

    /**
     * Start, end and imei of the last successful route fetch, with the ":00" seconds suffix;
     * getData compares them to skip a repeat request, and updateTimer5 clears the two times so a
     * failed or empty day is fetched again.
     */
    String lastst = "";
    String lastet = "";
    String lastimei = "";
    /**
     * Passed to the orbit filter in orbitdata.
     */
    Boolean lbs = true;

    private DeviceInfo device;
    /**
     * Shared between the timer task and the popups: GooglePlay uses a for the current point and b
     * for the previous one, while spop and showPopup use them the other way round.
     */
    PlaybackDeviceInfo aPlaybackDeviceInfo, bPlaybackDeviceInfo;

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper; the playback Timer thread sends all map work here because
     * GoogleMap objects must be used on the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // obj is a three-element array from GooglePlay; element 0 is left unset and only
                // elements 1 and 2 are shown.
                case MSG_TOP_BAR:
                    String[] tmp = (String[]) msg.obj;
                    tViewLine1.setText(tmp[1]);
                    tViewLine2.setText(tmp[2]);
                    tViewLine1.setVisibility(View.VISIBLE);
                    tViewLine2.setVisibility(View.VISIBLE);
                    // Alpha 180 of 255 makes the info panel background partly opaque while the
                    // lines are shown; the day buttons, marker taps and popups set it back to 0.
                    layoutCarInfo.getBackground().setAlpha(180);
                    break;

                // Sent once when playback reaches the last point: the car marker is removed and a
                // summary of start time, end time and distance is shown.
                case MSG_MAP_FINISH:

                    if (locGmarker != null) {
                        locGmarker.remove();
                        locGmarker = null;
                    }
                    String zhu = UIUtils.getString(R.string.start_time) + ":" + recordStartTime;
                    zhu += "\n" + UIUtils.getString(R.string.end_time) + ":" + recordEndTime;
                    // Rounds to three decimals: 12.34567 km becomes 12345.67 after multiplying by
                    // 1000, rounds to 12346 and is shown as 12.346.
                    double total = Math.round(totalDistance * 1000) / 1000.0;
                    zhu += "\n" + UIUtils.getString(R.string.distance) + ":" + total + "km";

                    AlertDialog.Builder mps = new AlertDialog.Builder(OrbitActivity.this)
                            .setTitle(UIUtils.getString(R.string.playback_finish)).setMessage(zhu).setCancelable(false)
                            .setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                }

                            });

                    // show() on the builder creates and shows the dialog; with
                    // setCancelable(false) only the button closes it.
                    mps.show().show();

                    // Cancels and clears any timer still referenced when the summary appears.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    break;

                case MSG_MAP_POLYGON_OPTION:

                    // obj is null when the point's source matched none of the colour branches, so
                    // no segment is drawn.
                    if (msg.obj != null)
                        mGoogleMap.addPolyline((PolylineOptions) msg.obj);
                    break;
                case MSG_MAP_MARKER_OPTION:

                    // Replacing the previous car marker keeps a single moving marker on the map.
                    if (locGmarker != null) {
                        locGmarker.remove();
                        locGmarker = null;
                    }
                    locGmarker = mGoogleMap.addMarker((MarkerOptions) msg.obj);

                    break;
                // Added without keeping the reference, so it stays until the whole map is cleared.
                case MSG_MAP_STOP_MARKER_OPTION:
                    mGoogleMap.addMarker((MarkerOptions) msg.obj);
                    break;
                // Recentres on the point while keeping the current zoom.
                case MSG_MAP_MOVE_CARMERA:
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng) msg.obj, mGoogleMap
                            .getCameraPosition().zoom));
                    break;
                case MSG_MAP_MARKER_REMOVE:
                    if (locGmarker != null) {
                        locGmarker.remove();
                        locGmarker = null;
                    }
                    break;
                case MSG_MAP_SOURCE_ICON:
                    break;
                case MSG_MAP_MARKER_PIN_OPTION:
                    // Kept in mGoogleMarkerList; the marker title holds the point index that the
                    // marker-click listener reads back.
                    mGoogleMarkerList.add(mGoogleMap.addMarker((MarkerOptions) msg.obj));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Back, like the title-bar callback below, only finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startBaseContentActivity();
    }

    @Override
    protected void onBackCallback() {
        startBaseContentActivity();
    }

    private void startBaseContentActivity() {
        finish();
    }

    private static final int SHOW_DATAPICK = 0;
    private static final int TIME_SHOW_DATAPICK = 3;
    private static final int MSG_TOP_BAR = 1;
    private static final int MSG_MAP_POLYGON_OPTION = 2;
    private static final int MSG_MAP_MARKER_OPTION = 3;
    private static final int MSG_MAP_MOVE_CARMERA = 4;
    private static final int MSG_MAP_STOP_MARKER_OPTION = 5;
    private static final int MSG_MAP_FINISH = 6;
    private static final int MSG_MAP_SOURCE_ICON = 7;
    private static final int MSG_MAP_MARKER_PIN_OPTION = 8;
    private static final int MSG_MAP_MARKER_REMOVE = 9;

    private PopupWindow popup = null;

    /**
     * Because finish() is called inside onCreate, Android skips onStart, onResume and onPause and
     * goes straight to onDestroy; the layout is still inflated before the forward.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display from timing out while this window is shown, so playback stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.orbit);

        mContext = this;
        // this screen only forwards to the playback activity of the selected map
        if (Config.mapType == 4) {

            startActivityWithAnim(new Intent(mContext, OrbitAmapActivity.class));
            finish();

        } else {
            startActivityWithAnim(new Intent(mContext, OrbitGGActivity.class));
            finish();
        }
    }

    /**
     * Halts playback: closes the point popup, cancels the Timer so no further steps are sent,
     * restores the play icon, shows tv_Route and rewinds STATE and index to 0. Messages already
     * queued on handler stay queued here; resetTrackDisplay is the method that removes them.
     */
    private void stop() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tv_play.setBackgroundResource(R.drawable.loc_play);
        tv_Route.setVisibility(View.VISIBLE);
        STATE = 0;
        index = 0;

    }

    /**
     * Clears every marker and polyline from the map, then removes locGmarker; any exception from
     * either step is ignored.
     */
    private void clearMapOverlays() {
        try {
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }

            if (null != locGmarker){
                locGmarker.remove();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Maps a numeric source code to its label: "1", "4" and "5" give GPS, "0" and "2" give LBS,
     * "3" gives WIFI, and any other number keeps the default GPS, so "2" returns LBS. A null
     * argument returns GPS at once; a non-numeric string makes Integer.valueOf throw
     * NumberFormatException, which this method does not catch.
     */
    private String localType(String src) {

        String localType = "GPS";
        if (src == null) {

            return localType;
        }

        int source = Integer.valueOf(src);
        switch (source) {
            case 1:
                localType = "GPS";
                break;
            case 0:
            case 2:
                localType = "LBS";
                break;

            case 3:
                localType = "WIFI";
                break;

            case 4:
                localType = "GPS";
                break;
            case 5:
                localType = "GPS";
                break;
        }

        return localType;
    }

    /**
     * Returns the screen to an empty state: stops playback, drops everything queued on handler,
     * clears both point lists and the JSON, zeroes the counters and seek bar, restores the plain
     * title and clears the map. Callers that want a report after the reset, such as the no-data
     * branches, post updateTimer5 after calling this, so their post survives the removal.
     */
    private void resetTrackDisplay() {
        stop();
        // Drops messages already sent by the timer task; without this they would be handled after
        // this method returns and redraw markers and lines on the cleared map.
        handler.removeCallbacksAndMessages(null);
        pbInfoList.clear();
        if (points != null)
            points.clear();
        OrbitData = "";
        ntt = 0;
        gpspt = 0;
        index = 0;
        STATE = 0;
        if (sbh_progress != null) {
            sbh_progress.setMax(0);
            sbh_progress.setProgress(0);
        }

        if (tvvTitle != null && device != null) {
            tvvTitle.setText(device.name);
        }
        clearMapOverlays();

        if (tv_play != null) {
            tv_play.setBackgroundResource(R.drawable.loc_play);
        }

    }

    /**
     * Chooses the initial day from the device's last position string: the first comma-separated
     * field goes through DateUtil.transform, its first ten characters become tVsdate and the 00:00
     * to 23:59 range, and getData fetches that day. A "null" or "NULL" string reports mode 6, a
     * transformed value of "null" reports mode 5, and a null gps string throws in split and lands
     * in the outer catch with mode 7.
     */
    private void GetDate() {
        String gps = device.gps;

        level = 0;
        try {
            // Any playback still running is stopped before the day changes.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            String[] gdate = gps.split(",");
            if (gps == null || gps.equals("null") || gps.equals(null)
                    || gps.equals("NULL")) {
                mode = 6;
                handler.postDelayed(updateTimer5, 100);

                return;
            }

            try {
                String fdate = DateUtil.transform(gdate[0]);
                if (!fdate.equals("null")) {
                    fdate = fdate.substring(0, 10);

                    starttime = fdate + " 00:00";
                    endtime = fdate + " 23:59";

                    tVsdate.setText(fdate);
                } else {
                    mode = 5;
                    handler.postDelayed(updateTimer5, 100);

                }
                // Runs even after mode 5 has been posted, using whatever day tVsdate already
                // shows; exceptions from the transform or the fetch are ignored by the inner
                // catch.
                getData();
            } catch (Exception e) {

            }
        } catch (Exception e) {
            mode = 7;
            handler.postDelayed(updateTimer5, 100);
            return;
        }

    }

    /**
     * Consumes a ten-character date left in Config.ROUTERDATE: it becomes the shown day and
     * Config.SELDATE, is cleared so the next resume does not load it again, and getData fetches
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Config.ROUTERDATE.length() == 10) {
            starttime = Config.ROUTERDATE + " 00:00";
            endtime = Config.ROUTERDATE + " 23:59";

            tVsdate.setText(Config.ROUTERDATE);
            Config.SELDATE = Config.ROUTERDATE;
            Config.ROUTERDATE = "";
            getData();
        }
    }

    /**
     * Removes all overlays whenever the screen is paused, so after resuming the map stays empty
     * until a track is drawn again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Cancelling the Timer stops its thread from sending further steps to handler once the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }

    }

    /**
     * Starts a route fetch for st..et: without a connection it only shows a toast, otherwise it
     * clears the map (skipped when Config.mapType is 1), empties or creates points and hands over
     * to read_data.
     */
    private void update(String st, String et) {

        ntt = 0;
        // isConnected returns "NULL" when there is no connected active network or its lookup
        // throws.
        if (isConnected().equals("NULL")) {
            Toast.makeText(OrbitActivity.this, UIUtils.getString(R.string.net_no_link),
                    Toast.LENGTH_LONG).show();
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
        }
        else {
            points = new ArrayList<PlaybackDeviceInfo>();
        }
        ntt = 0;
        gpspt = 0;

        read_data(st, et);

    }

    /**
     * Returns "Wifi" for a connected Wi-Fi network, "GSM" for any other connected type and "NULL"
     * otherwise. getActiveNetworkInfo returns null when no network is active, so
     * info.isConnected() then throws and the catch returns "NULL".
     */
    private String isConnected() {
        ConnectivityManager manager = null;// 获得系统的连接服务
        try {
            manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (manager != null) {
                if (info.isConnected()) {
                    if (info != null
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {

                        return "Wifi";

                    } else {

                        return "GSM";

                    }
                }
            }
            return "NULL";// 当前网络不可用
        } catch (Exception e) {
            return "NULL";
        }

    }

    /**
     * Requests the route for sd..ed behind a progress dialog: the times are converted by
     * DateUtil.zone2UTC and URL-encoded before MapUtil.buildRouteUrl builds the address, the
     * totals are reset for the coming playback, and the response is normalised and passed to
     * DelData. Every path through both callbacks closes the progress dialog.
     */
    private void read_data(String sd, String ed) {
        mProgressDilog.showProgressDilog(null);
        totalDistance = 0.0d;
        mins = 0;
        ntt = 0;
        tvvTitle.setText(device.name);

        // Stays null if building the address throws, since that exception is ignored.
        String rurl = null;
        try {
            rurl = MapUtil.buildRouteUrl(device.imei,
                    URLEncoder.encode(DateUtil.zone2UTC(sd), "UTF-8"),
                    URLEncoder.encode(DateUtil.zone2UTC(ed), "UTF-8"),
                    OrbitActivity.this);
        } catch (Exception e) {

        }

        // sd starts with "yyyy-MM-dd", so its first ten characters record the selected day.
        Config.SELDATE = sd.substring(0, 10);
        long t = System.currentTimeMillis();
        Config.logTime = t;
        IOUtils.log(getApplicationContext(), rurl);
        // 12-second connect, read and write timeouts; a timeout ends in onError, which resets the
        // display and shows the network error toast.
        OkHttpUtils.get()
                .url(rurl)
                .addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        IOUtils.log(OrbitActivity.this, " onError ");
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        resetTrackDisplay();
                        Toast.makeText(OrbitActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();


                    }

                    @Override
                    public void onResponse(String json, int id) {
                        IOUtils.log(getApplicationContext(), json);
                        // Normalisation runs before the route check, and the normalised body, not
                        // the raw one, is what gets filtered and stored.
                        String normalizedRoute = GpsFieldParser.normalizeRouteBody(json);
                        IOUtils.log(OrbitActivity.this, "route normalized: " + normalizedRoute);
                        try {

                            // Only a body that GpsFieldParser accepts as a route is filtered;
                            // anything else is treated as a day without data (mode 8).
                            if (GpsFieldParser.isRouteResponse(normalizedRoute)) {

                                err = 0;

                                gpspt = 0;
                                // Remembering the exact query lets getData reuse the result for
                                // the same day and device instead of fetching again.
                                lastst = sd;
                                lastet = ed;
                                lastimei = device.imei;

                                OrbitData = normalizedRoute;

                                DelData(OrbitData);
                            } else {
                                // Clears the display and the stored JSON before the no-data
                                // report, so no stale route remains.
                                resetTrackDisplay();
                                OrbitData = "";
                                mode = 8;
                                handler.postDelayed(updateTimer5, 100);
                                gpspt = 0;
                                handler.postDelayed(updateTimer10, 100);
                            }

                        } catch (Exception ex) {
                            // A failure while handling the response zeroes the GPS count,
                            // re-checks the indicators and counts the error, but leaves the map as
                            // it was.
                            gpspt = 0;
                            handler.postDelayed(updateTimer10, 100);
                            err++;
                            Toast.makeText(OrbitActivity.this, UIUtils.getString(R.string.net_no_link),
                                    Toast.LENGTH_LONG).show();

                        }
                        // Closed here for both outcomes; DelDate closes it again when its own
                        // request ends.
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();

                    }
                });

    }

    /**
     * Filters the route points. Points that are dropped are collected in tmpStr
     * and reported to the server for deletion.
     */
    private void DelData(String data) {
        // Filter rules, applied to each entry with valid coordinates. The first such point is
        // always kept. Tracks of 3 or fewer entries keep every valid point. In longer tracks the
        // last valid point (ter equals validCount) is also kept. Every other point in a longer
        // track is weighed against the last kept one (lastGpsTime, tmpJsonter, tmpJsonstr). It is
        // either kept, or its number is appended to tmpStr as "number;".
        JSONArray locate;
        // Semicolon-separated numbers of dropped points, for example "12;13;14;". Once it reaches
        // 10000 characters, points that would be dropped are kept instead, which caps the size of
        // the report.
        String tmpStr = "";
        // Update time of the last kept point; each later point's gap is measured from it in
        // minutes.
        String lastGpsTime = "";
        int ter = 0;
        Double tlat, tlng;

        // Any JSON or time-parse failure in the loop, including getDateMin given a time that is
        // not "yyyy-MM-dd HH:mm:ss", jumps to the catch below and reports mode 11.
        try {
            JSONObject jsonObjTemp = null;
            locate = new JSONArray(data);
            if (points != null) {
                points.clear();
            } else {
                points = new ArrayList<PlaybackDeviceInfo>();
            }

            tlat = 0d;
            tlng = 0d;

            int size = locate.length();
            // Zero or one entry counts as no data for the day.
            if (size <= 1) {
                resetTrackDisplay();
                mode = 8;
                handler.postDelayed(updateTimer5, 100);
                return;
            }

            // First pass counts entries with valid coordinates, so the second pass can recognise
            // the last valid point by ter == validCount.
            int validCount = 0;
            for (int j = 0; j < size; j++) {
                if (MapUtil.isValidLatLng(GpsFieldParser.parseTrackPoint(locate.getJSONObject(j)).latLngCsv())) {
                    validCount++;
                }
            }
            // stays 1 until a point has been taken from a track of more than three points
            int pending = 1;
            // Number of the last kept point, starting at "0"; some drop branches report it instead
            // of the current point, and a leading "0;" is stripped before reporting.
            String tmpJsonstr = "0";
            // Source of the last kept point as a string; empty until a point after the first is
            // kept.
            String tmpJsonter = "";
            int source;
            int deg;
            int spd;
            for (int i = 0; i < size; i++) {
                jsonObjTemp = locate.getJSONObject(i);
                GpsFieldParser.ParsedTrackPoint parsedPoint = GpsFieldParser.parseTrackPoint(jsonObjTemp);
                source = parsedPoint.source;
                deg = parsedPoint.deg;
                spd = parsedPoint.spd;

                // A missing number becomes ""; the number "0" makes a point kept in the same-time
                // and short-gap branches.
                String number = "";
                if (parsedPoint.num != null) {
                    number = parsedPoint.num;
                }

                // latLngCsv gives "lat,lng"; entries failing MapUtil.isValidLatLng are skipped
                // entirely, neither kept nor reported.
                String corData = parsedPoint.latLngCsv();
                if (MapUtil.isValidLatLng(corData)) {
                    String GET_UPTIME = "";
                    if (parsedPoint.updatetimeGmt0 != null) {
                        GET_UPTIME = parsedPoint.updatetimeGmt0;
                    }

                    Boolean isNeed = false;
                    // ter counts only entries with valid coordinates, as validCount does.
                    ter++;
                    // interv stays 0 in this method, so !(interv < 1) is false and interv <= 20
                    // and interv <= 100 are true in the tests below.
                    double interv = 0;
                    if (ter == 1) {
                        tlat = Double.parseDouble(corData.split(",")[0]);
                        tlng = Double.parseDouble(corData.split(",")[1]);
                        isNeed = true;

                        lastGpsTime = GET_UPTIME;
                        // size counts every entry, valid or not, so a track of more than three
                        // entries uses the thinning rules even if fewer of them are valid.
                        if (size > 3) {
                            pending = 0;
                        }
                    } else if (ter != validCount && size > 3) {
                        tlat = Double.parseDouble(corData.split(",")[0]);
                        tlng = Double.parseDouble(corData.split(",")[1]);

                        // Whole minutes from the last kept point to this one; an unparseable time
                        // throws ParseException and ends the filter in the catch.
                        long sever = getDateMin(lastGpsTime, GET_UPTIME);

                        // Example with five valid points numbered 11 to 15 at 10:00:00, 10:00:00,
                        // 10:01:00, 10:02:00 and 10:03:00: 11 is kept as the first, 12 has the
                        // same time and is dropped, 13 and 14 are 1 and 2 minutes after the kept
                        // 10:00:00 and are dropped, and 15 is the last valid point and is kept.
                        // points ends with 11 and 15 and "12;13;14;" is reported.
                        if (lastGpsTime.equals(GET_UPTIME)) {
                            // Two points with the same time: the later one is dropped unless the
                            // report is full or its number is "0".
                            if (tmpStr.length() >= 10000 || number.equals("0")) {
                                tmpJsonter = source + "";
                                isNeed = true;
                                tmpJsonstr = number;
                                pending = 0;
                                lastGpsTime = GET_UPTIME;
                            } else {
                                tmpStr += number + ";";
                            }
                        } else if (sever > 28800 || !(interv < 1) || pending != 0) {
                            if (sever <= 28800 && interv <= 20 && pending == 0) {
                                if (tmpJsonter.equals("2") && source != 2) {
                                    tmpStr += tmpJsonstr + ";";
                                    tmpJsonter = source + "";
                                    isNeed = true;
                                    tmpJsonstr = number;
                                    pending = 0;
                                    lastGpsTime = GET_UPTIME;
                                } else if (spd >= 10) {
                                    tmpJsonter = source + "";
                                    isNeed = true;
                                    tmpJsonstr = number;
                                    pending = 0;
                                    lastGpsTime = GET_UPTIME;
                                } else if (GpsFieldParser.isWgs84LocateTyp(tmpJsonter)) {
                                    if (tmpStr.length() < 10000 && !number.equals("0")) {
                                        tmpStr += number + ";";
                                    } else {
                                        tmpJsonter = source + "";
                                        isNeed = true;
                                        tmpJsonstr = number;
                                        pending = 0;
                                        lastGpsTime = GET_UPTIME;
                                    }
                                } else if (GpsFieldParser.isWgs84LocateTyp(source)) {
                                    tmpStr += tmpJsonstr + ";";
                                    tmpJsonter = source + "";
                                    isNeed = true;
                                    tmpJsonstr = number;
                                    pending = 0;
                                    lastGpsTime = GET_UPTIME;
                                } else if (tmpStr.length() < 10000 && !number.equals("0")) {
                                    tmpStr += number + ";";
                                } else {
                                    tmpJsonter = source + "";
                                    isNeed = true;
                                    tmpJsonstr = number;
                                    pending = 0;
                                    lastGpsTime = GET_UPTIME;
                                }
                            } else {
                                // Reached when the gap exceeds 28800 minutes or pending is not 0;
                                // both inner branches keep the point and make it the new
                                // reference.
                                if (sever <= 28800 && interv <= 100
                                        && !GpsFieldParser.isWgs84LocateTyp(source)) {
                                    tmpJsonter = source + "";
                                    isNeed = true;
                                } else {
                                    tmpJsonter = source + "";
                                    isNeed = true;
                                }
                                tmpJsonstr = number;
                                pending = 0;
                                lastGpsTime = GET_UPTIME;
                            }
                        } else if (tmpStr.length() >= 10000 || number.equals("0")) {
                            // Kept despite a gap of 28800 minutes or less because the report has
                            // reached 10000 characters or the number is "0".
                            tmpJsonter = source + "";
                            isNeed = true;
                            tmpJsonstr = number;
                            pending = 0;
                            lastGpsTime = GET_UPTIME;
                        } else {
                            // Otherwise a point within 28800 minutes of the last kept one is
                            // dropped and its number reported.
                            tmpStr += number + ";";
                        }
                    } else {
                        // Reached for the last valid point of a longer track and for every valid
                        // point of a track of three entries or fewer.
                        tmpJsonter = source + "";
                        isNeed = true;
                        tmpJsonstr = number;
                        pending = 0;
                        lastGpsTime = GET_UPTIME;
                    }

                    // The PlaybackDeviceInfo is built from the raw JSON entry, not from
                    // parsedPoint.
                    if (isNeed) {
                        PlaybackDeviceInfo info = new PlaybackDeviceInfo(jsonObjTemp);
                        points.add(info);
                    }

                }


            }

            // A single one-character entry such as "5;" is only two characters long and is not
            // reported.
            if (tmpStr.length() > 2) {
                if (tmpStr.startsWith("0;")) {
                    tmpStr = tmpStr.substring(2);
                }
                // Reported in the background; the filtering below does not wait for the server's
                // answer.
                DelDate(tmpStr);
            }
            // Provisional count; orbitdata replaces it with the filtered count.
            ntt = points.size();
            orbitdata();

        } catch (Exception e) {

            // With ntt and the seek bar maximum at 0, nothing from the partly filled points can be
            // played.
            ntt = 0;
            sbh_progress.setMax(0);
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            // mode 11 is not one of updateTimer5's special cases, so it shows the generic GPS
            // error toast.
            mode = 11;
            handler.postDelayed(updateTimer5, 100);
        }
    }

    /**
     * Runs the final filter on points into pbInfoList and prepares playback: the title shows the
     * name with the point count, zero points report no data, one point is drawn as a single marker
     * with the seek bar at 0, and two or more enable the seek bar. getData also calls it when the
     * same day is requested again, reusing points without a fetch.
     */
    private void orbitdata()
    {
        // This first title uses the count before filtering; it is rewritten below with the
        // filtered count.
        if (ntt > 0) {
            String txt = device.name + "  (" + ntt + ")";
            tvvTitle.setText(txt);
        } else {
            tvvTitle.setText(device.name);
        }
        playtime = 1;
        try {
            // The filter receives points, pbInfoList, ntt and lbs and returns the kept count and
            // the GPS count; an exception sets ntt to 0 so the no-data branch runs.
            BaseTackActivity.OrbitFilterResult filterResult = BaseTackActivity.filterOrbitRoutePoints(
                    points, pbInfoList, ntt, lbs);
            ntt = filterResult.filteredCount;
            gpspt = filterResult.gpsPointCount;

        } catch (Exception e) {
            ntt = 0;
        }
        // Re-evaluates the indicators after gpspt changed.
        handler.postDelayed(updateTimer10, 100);
        if (ntt > 0) {
            String txt = device.name + "  (" + ntt + ")";
            tvvTitle.setText(txt);
        } else {
            tvvTitle.setText(device.name);
        }
        try {
            if (ntt == 0) {
                resetTrackDisplay();
                mode = 8;
                handler.postDelayed(updateTimer5, 100);
            } else if (ntt == 1) {
                sbh_progress.setMax(0);
                sbh_progress.setProgress(0);
                drawSingleOrbitPointOnGoogleMap(false);
            } else {
                sbh_progress.setEnabled(true);
                // Seek bar positions 0..ntt-1 map one-to-one to pbInfoList indices; with 5 points
                // the maximum is 4.
                sbh_progress.setMax(ntt - 1);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Shows the only point of a one-point track: clears the map, puts the start icon on the first
     * pbInfoList entry converted by MapConvert.convertLatLng for this device and point, and
     * centres there at zoom 16. It returns right after clearing when the flag is true, ntt is
     * below 1 or pbInfoList is empty.
     */
    private void drawSingleOrbitPointOnGoogleMap(boolean isBaiduMap) {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            if (locGmarker != null) {
                locGmarker.remove();
            }
            if (isBaiduMap || ntt < 1 || pbInfoList.isEmpty()) {
                return;
            }
            aPlaybackDeviceInfo = pbInfoList.get(0);
            LatLng point = MapConvert.convertLatLng(new LatLng(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google), device, aPlaybackDeviceInfo);
            locGmarker = mGoogleMap.addMarker(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st_128)));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        }
    }

    /**
     * Sends the dropped point numbers built by DelData for this device to api_delroute.php,
     * together with the time zone from MapUtil.getzone. The answer is only logged, and either
     * outcome closes the progress dialog.
     */
    private void DelDate(final String del) {

        String murl = Config.SERVER_URL + "api_delroute.php?imei=" + device.imei
                + "&del=" + del + "&tm=" + MapUtil.getzone(this);

        IOUtils.log(this, "bd del rou" + murl);

        OkHttpUtils.get()
                .url(murl)
                .addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.log(OrbitActivity.this, "onError");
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

    /**
     * Starts timed playback from the current index. The Timer thread computes one point per tick
     * and sends the map work to handler as messages: the info lines, a line segment and a pin from
     * the previous point, the car marker and a camera move. After the last point it cancels the
     * timer, sends MSG_MAP_FINISH and posts a reset of the play icon and car marker. Each call
     * creates a new Timer and overwrites the timer field, so callers stop any running one first.
     */
    private void GooglePlay() {
        try {
            // Clears only the list; pins from an earlier run stay on the map until it is cleared.
            mGoogleMarkerList.clear();
            // the more points, the shorter the playback step
            if (ntt > 2000) {
                // Over 2000 points gives 2, over 1000 gives 5, over 500 gives 8, over 100 gives 11
                // and otherwise 15; for example 150 points at speedType 50 play at 50 * 11 = 550
                // ms per point.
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
            // A one-element array so the anonymous task can change it; it marks the first tick of
            // this run, whatever index playback starts from.
            final Boolean[] START = {true};
            timer = new Timer();
            // The first tick runs at once (new Date()), then one repeats every speedType *
            // speedTypetime ms on the Timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public synchronized void run() {
                    try {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        List<LatLng> list = new ArrayList<LatLng>();
                        // The seek bar follows the index being drawn.
                        sbh_progress.setProgress(index);
                        // Past the last point a tick only advances index and draws nothing; the
                        // timer is normally cancelled at ntt - 1 before this happens.
                        if (index >= ntt) {
                            index++;
                            return;
                        }
                        aPlaybackDeviceInfo = pbInfoList.get(index);
                        Double lat = aPlaybackDeviceInfo.lat_google;
                        Double lng = aPlaybackDeviceInfo.lng_google;
                        Double lastLat = 0d;
                        Double lastLng = 0d;
                        // On the first tick of a run, even one resumed at index 7, the else branch
                        // restarts the distance at 0 and takes this point's time as the start
                        // time; later ticks add the distance from the previous point.
                        if (index != 0 && !START[0]) {
                            bPlaybackDeviceInfo = pbInfoList.get(index - 1);
                            lastLat = bPlaybackDeviceInfo.lat_google;
                            lastLng = bPlaybackDeviceInfo.lng_google;
                            totalDistance += MapUtil.getDistance(bPlaybackDeviceInfo.lat_google,
                                    bPlaybackDeviceInfo.lng_google,
                                    aPlaybackDeviceInfo.lat_google,
                                    aPlaybackDeviceInfo.lng_google);
                            recordEndTime = aPlaybackDeviceInfo.UpDateTime;
                        } else {
                            recordStartTime = aPlaybackDeviceInfo.UpDateTime;
                            totalDistance = 0.0d;
                            START[0] = false;
                        }
                        LatLng point = new LatLng(lat, lng);
                        builder.include(point);

                        String line1;
                        // Source 1 shows speed, direction, altitude, satellites and distance;
                        // other sources show direction and distance only. Distance is rounded to
                        // two decimals, so 3.456 becomes 3.46.
                        if (aPlaybackDeviceInfo.source == 1) {
                            line1 = UIUtils.getString(R.string.speed) + "\uff1a" + aPlaybackDeviceInfo.spd
                                    + UIUtils.getString(R.string.km) + " "
                                    + getDirection(aPlaybackDeviceInfo.deg) + " "
                                    + UIUtils.getString(R.string.alt) + ":" + aPlaybackDeviceInfo.alt + " "
                                    + UIUtils.getString(R.string.sate) + ":" + aPlaybackDeviceInfo.sate + " "
                                    + UIUtils.getString(R.string.distance) + ":"
                                    + Math.round(totalDistance * 100.0) / 100.0
                                    + UIUtils.getString(R.string.km);
                        } else {
                            line1 = UIUtils.getString(R.string.status) + "\uff1a"
                                    + getDirection(aPlaybackDeviceInfo.deg) + " "
                                    + UIUtils.getString(R.string.distance) + ": "
                                    + Math.round(totalDistance * 100.0) / 100.0
                                    + UIUtils.getString(R.string.km);
                        }
                        String line2 = UIUtils.getString(R.string.time) + "\uff1a" + aPlaybackDeviceInfo.UpDateTime;
                        // Element 0 stays null; MSG_TOP_BAR reads only elements 1 and 2.
                        String[] lines = new String[3];
                        lines[1] = line1;
                        lines[2] = line2;
                        Message topMsg = new Message();
                        topMsg.what = MSG_TOP_BAR;
                        topMsg.obj = lines;
                        handler.sendMessage(topMsg);

                        // lastLat is still 0 on the first tick of a run, so no segment or pin is
                        // drawn then; the test is the same as lastLat != 0.
                        if (!drawlinefrist && index > 0 && (lastLat > 0.0 || lastLat < 0.0)) {
                            list.add(new LatLng(lastLat, lastLng));
                            list.add(point);
                            if (showType >= 2) {
                                PolylineOptions lineOptions;
                                // Segment colour: at or above speed_limit, a source accepted by
                                // GpsFieldParser.isWgs84LocateTyp, source 0 or 2, and source 3
                                // each get a green line (source 3 from the colour resource); any
                                // other source gets null, which MSG_MAP_POLYGON_OPTION skips.
                                if (aPlaybackDeviceInfo.spd >= speed_limit && speed_limit > 0) {
                                    lineOptions = new PolylineOptions().width(6).addAll(list).color(Color.GREEN)
                                            .zIndex(-100.0f);
                                } else if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                                    lineOptions = new PolylineOptions().width(6).addAll(list).color(Color.GREEN)
                                            .zIndex(-100.0f);
                                } else if (aPlaybackDeviceInfo.source == 0 || aPlaybackDeviceInfo.source == 2) {
                                    lineOptions = new PolylineOptions().width(6).addAll(list).color(Color.GREEN)
                                            .zIndex(-100.0f);
                                } else if (aPlaybackDeviceInfo.source == 3) {
                                    lineOptions = new PolylineOptions().width(6).addAll(list)
                                            .color(getResources().getColor(R.color.GREEN)).zIndex(-100.0f);
                                } else {
                                    lineOptions = null;
                                }
                                Message lineMsg = new Message();
                                lineMsg.what = MSG_MAP_POLYGON_OPTION;
                                lineMsg.obj = lineOptions;
                                handler.sendMessage(lineMsg);
                                list.clear();
                            }
                            // Pins go on every point except the last (ntt > index + 1) unless
                            // showType is 2; the pin title carries the index for the marker-click
                            // listener.
                            if (showType != 2 && ntt > index + 1) {
                                BitmapDescriptor pin;
                                // A gap of stopTime minutes or more from the previous point, in
                                // either direction, gets the stop icon; with stopTime 10, points
                                // 12 minutes apart qualify.
                                if (stopTime < 99999 && Math.abs(getDateMin(bPlaybackDeviceInfo.UpDateTime,
                                        aPlaybackDeviceInfo.UpDateTime)) >= stopTime) {
                                    pin = BitmapDescriptorFactory.fromResource(R.drawable.icon_stop);
                                } else if (GpsFieldParser.isWgs84LocateTyp(aPlaybackDeviceInfo.source)) {
                                    pin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_gps);
                                } else if (aPlaybackDeviceInfo.source == 2) {
                                    pin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_lbs);
                                } else {
                                    pin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_wifi);
                                }
                                MarkerOptions pinOptions = new MarkerOptions().position(point).icon(pin)
                                        .title("" + index);
                                Message pinMsg = new Message();
                                pinMsg.what = MSG_MAP_MARKER_PIN_OPTION;
                                pinMsg.obj = pinOptions;
                                handler.sendMessage(pinMsg);
                            }
                        }

                        BitmapDescriptor bmd;
                        // Car icon from device.marker: 0 to 10 use the bundled images m0 to m10;
                        // 11 loads "<imei>.ads" from the chat data folder when that file exists;
                        // 11 without the file, a failed load, or any other value falls back to
                        // m11.
                        if (device.marker == 0) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m0);
                        } else if (device.marker == 1) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m1);
                        } else if (device.marker == 2) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m2);
                        } else if (device.marker == 3) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m3);
                        } else if (device.marker == 4) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m4);
                        } else if (device.marker == 5) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m5);
                        } else if (device.marker == 6) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m6);
                        } else if (device.marker == 7) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m7);
                        } else if (device.marker == 8) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m8);
                        } else if (device.marker == 9) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m9);
                        } else if (device.marker == 10) {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m10);
                        } else if (device.marker == 11) {
                            String filePath = IOUtils.DataLoc(mContext, "chat") + "/" + device.imei + ".ads";
                            try {
                                if (new File(filePath).exists()) {
                                    bmd = BitmapDescriptorFactory.fromBitmap(DrawableUtil.getLoacalBitmap(filePath));
                                } else {
                                    bmd = BitmapDescriptorFactory.fromResource(R.drawable.m11);
                                }
                            } catch (Exception e) {
                                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m11);
                            }
                        } else {
                            bmd = BitmapDescriptorFactory.fromResource(R.drawable.m11);
                        }
                        MarkerOptions markerOptions = new MarkerOptions().position(point).icon(bmd)
                                .title("" + index);
                        Message markerMsg = new Message();
                        markerMsg.what = MSG_MAP_MARKER_OPTION;
                        markerMsg.obj = markerOptions;
                        handler.sendMessage(markerMsg);

                        // The bounds hold only this point, so their centre is the point itself.
                        LatLngBounds bounds = builder.build();
                        Message cameraMsg = new Message();
                        cameraMsg.what = MSG_MAP_MOVE_CARMERA;
                        cameraMsg.obj = bounds.getCenter();
                        handler.sendMessage(cameraMsg);
                        // Set on every drawn step, so the speed seek bar knows playback is
                        // running.
                        STATE = 1;
                        // Advance and wait for the next tick unless this was the last point (index
                        // ntt - 1).
                        if (ntt != index + 1) {
                            index++;
                            return;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // Sent before the reset runnable is posted, so handler builds the summary
                        // dialog first.
                        Message finishMsg = new Message();
                        finishMsg.what = MSG_MAP_FINISH;
                        handler.sendMessage(finishMsg);
                        // Back to 0 after the finish, so the speed seek bar no longer restarts
                        // playback.
                        STATE = 0;
                        playtime++;
                    } catch (Exception e) {
                        // An exception leaves index unchanged, so the next tick retries the same
                        // point.
                        e.printStackTrace();
                        return;
                    }
                    // Back on the main thread, the play icon is restored and the car marker
                    // removed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tv_play.setBackgroundResource(R.drawable.loc_play);
                            } catch (Exception e) {
                            }
                            try {
                                if (locGmarker != null) {
                                    locGmarker.remove();
                                    locGmarker = null;
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }, new Date(), speedType * speedTypetime);
        } catch (Exception e) {

        }
    }

    /**
     * Zooms out by two levels from the current zoom truncated to an integer, or zooms to 17 when
     * the truncated zoom is above 18: zoom 15.7 gives 15 and animates to 13, zoom 19.2 gives 19
     * and animates to 17.
     */
    private Runnable updateTimer6 = new Runnable() {
        @Override
        public void run() {

            // Each runnable first removes any copy of itself still queued on handler, so repeated
            // posts run it once.
            handler.removeCallbacks(updateTimer6);
            float currentZoom = (int) mGoogleMap.getCameraPosition().zoom;
            if ((currentZoom - 1) <= 17) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(currentZoom - 2));
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(17.0f));
            }
        }
    };
    private Runnable routeTimer = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(routeTimer);
        }
    };
    /**
     * Status code read by updateTimer5: 2 and 12 are silent, 8 and 10 show the no-data toast after
     * a full reset, and any other value, such as 1, 5, 6, 7 or 11 set in this class, shows the GPS
     * error toast.
     */
    int mode = 0;
    /**
     * Reports the result chosen by mode; callers post it with a 100 ms delay so it runs after
     * their current work. Afterwards it clears lastst and lastet, so requesting the same day again
     * goes back to the network.
     */
    private Runnable updateTimer5 = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(updateTimer5);
            if (mode == 2 || mode == 12) {

            } else if (mode == 8) {
                resetTrackDisplay();
                Toast.makeText(OrbitActivity.this, UIUtils.getString(R.string.nodata),
                        Toast.LENGTH_LONG).show();
            } else if (mode == 10) {
                resetTrackDisplay();
                Toast.makeText(OrbitActivity.this, UIUtils.getString(R.string.nodata),
                        Toast.LENGTH_LONG).show();
                tv_play.setBackgroundResource(R.drawable.loc_play);
                STATE = 0;
                index = 0;
                sbh_progress.setProgress(0);
            } else {

                Toast.makeText(OrbitActivity.this,
                        UIUtils.getString(R.string.gps_err) + ".....", Toast.LENGTH_LONG).show();
            }
            // Zeroes the GPS count and re-checks the indicators after every report.
            gpspt = 0;
            handler.postDelayed(updateTimer10, 100);
            lastst = "";
            lastet = "";
            return;

        }
    };
    /**
     * Reads the visibility of tVLBS and tVLINE depending on gpspt, ntt and the device type; a null
     * view or device field throws and the catch returns quietly.
     */
    private Runnable updateTimer10 = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(updateTimer10);
            try {
                if (gpspt > 1) {
                    tVLBS.getVisibility();
                } else {
                    tVLBS.getVisibility();
                }
                if (ntt > 1) {
                    if (device.device.equals("605") || device.device.equals("615")
                            || device.device.contains("C")
                            || device.device.contains("L")) {
                        tVLINE.getVisibility();
                    } else
                        tVLINE.getVisibility();
                } else
                    tVLINE.getVisibility();

            } catch (Exception e) {
                return;
            }
        }
    };
    /**
     * Restarts playback after the speed seek bar changed it mid-run; GooglePlay continues from the
     * current index. Nothing happens when Config.mapType is 1.
     */
    private Runnable updateTimer3 = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(updateTimer3);
            if (Config.mapType == 1) {
                return;
            }
            GooglePlay();
        }
    };

    /**
     * Stores the picked date only; nothing is fetched or displayed here.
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
     * Writes the chosen time zero-padded, so hour 9 and minute 5 become "09:05". Type 0 writes the
     * start time to tViewStartDate and tVsdate, type 1 writes the end time to tViewEndDate.
     */
    private void updateTimeDisplay(int type) {
        if (type == 0) {
            tViewStartDate.setText(new StringBuilder().append(mHour < 10 ? ("0" + mHour) : mHour).append(":")
                    .append(mMinute < 10 ? ("0" + mMinute) : mMinute));
            tVsdate.setText(new StringBuilder().append(mHour < 10 ? ("0" + mHour) : mHour).append(":")
                    .append(mMinute < 10 ? ("0" + mMinute) : mMinute));
        } else if (1 == type) {
            tViewEndDate.setText(new StringBuilder().append(mEHour < 10 ? ("0" + mEHour) : mEHour).append(":")
                    .append(mEMinute < 10 ? ("0" + mEMinute) : mEMinute));
        }
    }

    private TimePickerDialog.OnTimeSetListener mSTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay(0);
        }
    };
    private TimePickerDialog.OnTimeSetListener mETimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mEHour = hourOfDay;
            mEMinute = minute;
            updateTimeDisplay(1);
        }
    };

    /**
     * Opens the date dialog on a SHOW_DATAPICK message through the managed-dialog API, which calls
     * onCreateDialog once per id and onPrepareDialog before each showing.
     */
    Handler saleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_DATAPICK) {
                showDialog(DATE_DIALOG_ID);
            }
        }
    };

    int max = 3;
    private int totalsel = 1;

    /**
     * Day buttons and the calendar button. Each first hides the info lines, stops playback and
     * rewinds index and the seek bar to 0, so the next track starts from its beginning.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tVal:
                    // previous day
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    stop();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);
                    level++;
                    try {
                        // tVsdate must begin with "yyyy-MM-dd"; otherwise the parse throws, the
                        // catch ignores it and the day stays unchanged. Calendar.add rolls over
                        // months and years, so the first of a month steps back to the last day of
                        // the previous month.
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                                .parse(tVsdate.getText().toString().substring(0, 10));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DATE, -1);
                        String prevDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
                        tVsdate.setText(prevDate);
                        getData();
                    } catch (Exception e) {

                    }
                    break;
                case R.id.tVar:
                    // next day
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    // Unlike the previous-day button, this one also makes the info panel
                    // background transparent.
                    layoutCarInfo.getBackground().setAlpha(0);
                    stop();
                    tv_play.setBackgroundResource(R.drawable.loc_play);
                    index = 0;
                    sbh_progress.setProgress(0);
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                                .parse(tVsdate.getText().toString().substring(0, 10));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DATE, 1);
                        String nextDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
                        tVsdate.setText(nextDate);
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
                    // Opens the calendar, fetching the list of days with data first if that has
                    // not been done yet.
                    initCal();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the managed dialogs by id: date and start/end time pickers seeded from the stored
     * fields, and two single-choice lists for the stop threshold and the playback speed. Both list
     * dialogs are already shown when returned. Unknown ids return null.
     */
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
                // Preselects the row matching stopTime: 10 gives row 1, 30 row 2, 60 row 3, and
                // anything else, including 99999, the "none" row.
                int initIndex = 0;
                switch (stopTime) {
                    case 10:
                        initIndex = 1;
                        break;
                    case 30:
                        initIndex = 2;
                        break;
                    case 60:
                        initIndex = 3;
                        break;
                    default:
                        initIndex = 0;
                        break;

                }
                return new AlertDialog.Builder(OrbitActivity.this)
                        .setTitle(UIUtils.getString(R.string.stop_remark))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                new String[]{
                                        "" + UIUtils.getString(R.string.none),
                                        "10" + UIUtils.getString(R.string.mins),
                                        "30" + UIUtils.getString(R.string.mins),
                                        "60" + UIUtils.getString(R.string.mins)}, initIndex,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Choice 0 turns the stop check off with 99999; the others
                                        // store the minutes shown.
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
                                }).show();

            case SPEED_TYPE_DIALOG_ID:
                // Preselection maps speedType 1, 50 and 100 to rows 0, 1 and 2; a value set by the
                // speed seek bar, such as 37, gives -1 and leaves no row checked.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrbitActivity.this)
                        .setTitle(UIUtils.getString(R.string.playback_speed))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                new String[]{
                                        UIUtils.getString(R.string.speed_type_fast),
                                        UIUtils.getString(R.string.speed_type_normal),
                                        UIUtils.getString(R.string.speed_type_slow)},
                                speedType == 1 ? 0 : speedType == 50 ? 1 : speedType == 100 ? 2 : -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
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
                                });
                return alertDialog.show();
        }

        return null;
    }

    /**
     * Managed dialogs are created once and reused, so the date picker is refreshed with mYear,
     * mMonth and mDay before every showing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, sets up the map-type toggle and loads the device list and refresh time. For
     * Config.mapType 2 it shows the map layout and asks the MapFragment for its map, which arrives
     * in onMapReady; for any other type it hides the layout and sets mGoogleMap to null.
     */
    private void init() {
        mProgressDilog = new MProgressDilog(mContext);
        tViewLine1 = (TextView) findViewById(R.id.tViewLine1);
        tViewLine2 = (TextView) findViewById(R.id.tViewLine2);
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);

        layoutCarInfo = (LinearLayout) findViewById(R.id.layoutCarInfo);
        // Starts with a transparent info panel; MSG_TOP_BAR makes it partly opaque during
        // playback.
        layoutCarInfo.getBackground().setAlpha(0);

        tViewBaise = (TextView) findViewById(R.id.tViewBaise);
        tViewBaise.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map type changes only when Config.mapType is 2, but the flag and icon flip
                // in every case.
                if (!isBaiseOn) {
                    isBaiseOn = true;

                    if (Config.mapType == 2) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }

                    tViewBaise.setBackgroundResource(R.drawable.loc_map);
                } else {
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
        // The cast to MapFragment happens inside the try below, so a null or non-MapFragment
        // result also takes the fallback.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.googleMapFragment);
        if (Config.mapType == 2) {
            layoutGoogleMap.setVisibility(View.VISIBLE);

            try {

                ((MapFragment) fragment).getMapAsync(this);

            } catch (Exception ex) {

                // If requesting the map throws, the choice falls back to map type 4, is saved, and
                // init runs again; since mapType is no longer 2 the second pass takes the else
                // branch, so the recursion stops there.
                Toast.makeText(OrbitActivity.this,
                        UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT)
                        .show();
                Config.mapType = 4;
                preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                init();
            }

        } else {
            layoutGoogleMap.setVisibility(View.GONE);

            mGoogleMap = null;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map takes the same fallback to type 4 and re-runs init in the else branch below.
        mGoogleMap = googleMap;
        if (mGoogleMap != null) {
            mGoogleMap.setOnMapLoadedCallback(this);


            // Tapping a marker pauses playback (STATE becomes 2 only when a timer was running),
            // moves index to the point in the marker's title and shows its popup. Tapping the
            // current point again while its popup is open just closes it. A marker without a
            // numeric title, such as the single-point or device marker, makes parseInt throw; the
            // catch keeps index and the popup opens for it. Returning true suppresses the map's
            // default info window and camera move.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    tViewLine1.setVisibility(View.GONE);
                    tViewLine2.setVisibility(View.GONE);
                    layoutCarInfo.getBackground().setAlpha(0);

                    String title = marker.getTitle();
                    marker.hideInfoWindow();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        STATE = 2;
                    }
                    tv_play.setBackgroundResource(R.drawable.loc_play);

                    try {
                        // The close-only toggle applies only when the tapped marker is already the
                        // current point.
                        if (Integer.parseInt(title) == index) {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                                return true;
                            }
                            index = Integer.parseInt(title);

                        } else {
                            index = Integer.parseInt(title);
                        }

                    } catch (Exception e) {

                    }

                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    // Moves the seek bar to the tapped point before showPopup reads its position.
                    sbh_progress.setProgress(index);
                    showPopup();

                    return true;
                }
            });
            // A tap on the empty map only closes an open popup.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }

                }
            });

        } else {

            Toast.makeText(OrbitActivity.this,
                    UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT)
                    .show();
            Config.mapType = 4;
            preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
            init();

        }

    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Fetches or reuses the track for the day in tVsdate. It builds starttime as that day at 00:00
     * and endtime as the same day at 23:59, clears the recorded start and end times, and compares
     * the query with the last successful one. A repeat for the same device re-runs orbitdata on
     * the kept points when more than one was playable, otherwise it reports mode 1. A new query is
     * answered as a no-data day when Config.ALLROUTER lists days but not this one; otherwise
     * update fetches it. Without a network nothing is fetched and no message is shown.
     */
    private void getData() {

        selimei = device.imei;

        sel = 1;
        // The shown date plus " 00:00"; the ":00" seconds are added only when calling update.
        starttime = tVsdate.getText().toString() + " 00:00";

        String todayDate = "";
        todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(new Date());

        try {
            Date sd1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    .parse(todayDate.toString().substring(0, 10));
            Date ed1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    .parse(tVsdate.getText().toString().substring(0, 10));

            Calendar cal = Calendar.getInstance();
            cal.setTime(ed1);
            long time1 = cal.getTimeInMillis();
            cal.setTime(sd1);
            long time2 = cal.getTimeInMillis();
            long between_days = (time1 - time2) / (1000 * 3600 * 24);

        } catch (Exception e) {

        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.ENGLISH);
        Date dateNoDate = null;
        try {
            // endtime is one day later minus one minute, so "yyyy-MM-dd 00:00" becomes 23:59 of
            // the same day; a malformed tVsdate leaves endtime unchanged.
            dateNoDate = format.parse(tVsdate.getText().toString() + " 00:00");
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateNoDate);
            cal.add(Calendar.DATE, +1);
            cal.add(Calendar.MINUTE, -1);
            Date dateNoDate2 = cal.getTime();
            endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                    .format(dateNoDate2);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        recordStartTime = null;
        recordEndTime = null;

        // lastst and lastet were stored with seconds, so ":00" is appended before comparing.
        if ((lastst.equals(starttime + ":00"))
                && (lastet.equals(endtime + ":00"))
                && (lastimei.equals(device.imei))
                ) {
            if (ntt > 1 && pbInfoList.size() > 1) {
                // ntt is reset from points so orbitdata filters the full kept list again.
                ntt = points.size();
                orbitdata();
            } else {
                mode = 1;
                handler.postDelayed(updateTimer5, 100);
            }
        } else {
            if (isNetworkConnected(OrbitActivity.this)) {
                String selectDate = "";
                selectDate = tVsdate.getText().toString().substring(0, 10);
                // Config.ALLROUTER holds the route-date reply from read_mdata; when it is 10
                // characters or fewer this check is skipped and the day is always requested.
                if (Config.ALLROUTER.length() > 10
                        && !GpsFieldParser.hasRouteOnDate(Config.ALLROUTER, selectDate)) {
                    resetTrackDisplay();
                    mode = 8;
                    handler.postDelayed(updateTimer5, 100);
                } else {
                    // The times gain ":00" seconds here, the form that read_data converts to UTC
                    // and later stores in lastst and lastet.
                    update(starttime + ":00", endtime + ":00");
                }
            }
        }

    }

    /**
     * Whole minutes from date1 to date2, both "yyyy-MM-dd HH:mm:ss", truncated toward zero:
     * 10:00:00 to 10:09:59 is 599000 ms and gives 9, the reverse order gives -9. Callers testing
     * stop gaps take Math.abs. A string in another format throws ParseException to the caller.
     */
    private long getDateMin(String date1, String date2) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        Date d1 = format.parse(date1);
        Date d2 = format.parse(date2);
        long diff = d2.getTime() - d1.getTime();
        long mins = (diff / (60 * 1000));
        return mins;
    }

    /**
     * True when the active network is available; false for a null context, no active network or a
     * failed lookup.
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
     * Appends "imei name" for each device in MelviDorApplication.currentDeviceList to tlist, which
     * must already exist.
     */
    private void initImei() {
        for (int i = 0; i < MelviDorApplication.currentDeviceList.size(); i++) {
            DeviceInfo info = MelviDorApplication.currentDeviceList.get(i);
            String imei = info.imei;
            String name = info.name;
            String s = imei + " " + name;
            tlist.add(s);
        }

    }

    /**
     * The first tap fetches the route-date list; once a reply has set mdata, later taps open the
     * calendar directly.
     */
    private void initCal() {
        if (!mdata) {
            read_mdata();
        } else {
            startActivityWithAnim(new Intent(OrbitActivity.this,
                    CalActivity.class));
        }

    }

    /**
     * Asks api_routedate.php for the days with route data, using today's range in UTC and ds=31,
     * then opens CalActivity. A recognised list is stored in Config.ALLROUTER for getData's day
     * check.
     */
    private void read_mdata() {
        mProgressDilog.showProgressDilog(null);

        totalDistance = 0.0d;
        mins = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);

        String todayDate = format.format(new Date());

        String sd = DateUtil.zone2UTC(todayDate + " 00:00:00");
        String ed = DateUtil.zone2UTC(todayDate + " 23:59:59");
        try {
            sd = URLEncoder.encode(sd, "UTF-8");
            ed = URLEncoder.encode(ed, "UTF-8");

            // Each encoded time keeps only its characters from index 10 onward, trimmed; an
            // exception in this block leaves sd and ed as far as they got.
            sd = sd.substring(10).trim();
            ed = ed.substring(10).trim();
        } catch (Exception ex) {

        }

        String rurl = null;
        try {

            rurl = Config.SERVER_URL + "api_routedate.php?imei=" + device.imei
                    + "&ds=31&st=" + sd + "&et=" + ed + "&tm="
                    + MapUtil.getzone(this);
        } catch (Exception e1) {

        }

        IOUtils.log(OrbitActivity.this, "read_mdata " + rurl);

        long t = System.currentTimeMillis();
        Config.logTime = t;
        IOUtils.log(getApplicationContext(), rurl);

        OkHttpUtils
                .get()
                .url(rurl)
                .addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        IOUtils.log(OrbitActivity.this, "onError ");
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();

                        // A failed request still opens the calendar, and mdata stays false so the
                        // next tap tries the request again.
                        Intent intent = new Intent(OrbitActivity.this,
                                CalActivity.class);
                        startActivityWithAnim(intent);
                        mdata = false;

                    }

                    @Override
                    public void onResponse(String json, int id) {
                        IOUtils.log(getApplicationContext(), json);
                        IOUtils.log(OrbitActivity.this, "  " + json);
                        // Set before the checks below, so even an error reply stops later taps
                        // from fetching.
                        mdata = true;
                        // A reply of exactly 18 characters or one containing "Err" closes the
                        // progress dialog and opens nothing.
                        if (json.length() == 18 || json.contains("Err")) {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                            return;
                        }

                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        // Stored only when longer than 10 characters and containing "d"; otherwise
                        // cleared, which turns off getData's day check.
                        if (json.indexOf("d") > -1 && json.length() > 10) {
                            Config.ALLROUTER = json;
                        } else {
                            Config.ALLROUTER = "";
                        }

                        Intent intent = new Intent(OrbitActivity.this,
                                CalActivity.class);
                        startActivityWithAnim(intent);

                    }
                });

    }

    /**
     * Nothing happens while dragging; position and speed are applied when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar sb, int pro, boolean change) {
        int vid = sb.getId();
        switch (vid) {
            case R.id.sbh_progress:
                break;
            case R.id.spp_progress:
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {

    }

    /**
     * Dragging the position bar pauses playback (STATE 2), moves index to the new position and
     * shows that point's popup; with one point or none it snaps back to 0. Dragging the speed bar
     * sets speedType to 100 minus the position, clamped to 1..100, and restarts a running playback
     * 600 ms later so it continues from index at the new pace.
     */
    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        int vid = sb.getId();
        switch (vid) {
            case R.id.sbh_progress:
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                tv_play.setBackgroundResource(R.drawable.loc_play);
                if (ntt > 1) {
                    STATE = 2;
                    index = sbh_progress.getProgress();
                    // Config.mapType 1 uses spop, which does not move the camera; other types use
                    // showPopup.
                    if (Config.mapType == 1) {
                        spop();
                    } else {
                        showPopup();
                    }

                } else {
                    sbh_progress.setProgress(0);
                }

                break;
            case R.id.spp_progress:
                Boolean is_start = false;
                if (STATE == 1) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    is_start = true;
                }
                // Position 30 gives speedType 70, so 600 points play at 70 * 8 = 560 ms each;
                // position 0 gives 100, and 100 or more gives 1.
                speedType = 100 - spp_progress.getProgress();
                if (spp_progress.getProgress() >= 100) {
                    spp_progress.setProgress(100);
                    speedType = 1;
                } else if (spp_progress.getProgress() < 1) {
                    speedType = 100;
                }
                if (is_start) {
                    handler.postDelayed(updateTimer3, 600);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats the time from date1 to date2 as the stay text followed by hours, minutes and
     * seconds, leaving out zero parts; 3900000 ms gives 1 hour and 5 minutes with no seconds part.
     * Returns "" when all three parts are 0.
     */
    private String getDateHSM(String date1, String date2) throws ParseException {
        String tmPstr2 = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        Date mintime = null;

        Date date = null;

        mintime = sdf.parse(date1);
        date = sdf.parse(date2);
        long l = date.getTime() - mintime.getTime();
        long hour = (l / (60 * 60 * 1000));
        long min = ((l / (60 * 1000)) % 60);
        long s = (l / 1000 % 60);

        if ((min + hour + s) == 0) {
            return tmPstr2;
        }

        StringBuffer stayTime = new StringBuffer(UIUtils.getString(R.string.stay));

        if (hour != 0) {
            stayTime.append(hour + UIUtils.getString(R.string.hrs));
        }
        if (min != 0) {
            stayTime.append(min + UIUtils.getString(R.string.mins));
        }
        if (s != 0) {
            stayTime.append(s + UIUtils.getString(R.string.second));
        }

        return stayTime.toString();

    }

    /**
     * Stay text for the popup being built; empty when no stop applies.
     */
    private String sttime = "";

    /**
     * Builds and shows the point popup for the seek bar position without moving the map, reading
     * the lat_baidu and lng_baidu fields. It shows the time, the source label and, for some device
     * types, the speed, plus the stay time when the stop check applies. Any exception, including a
     * non-numeric device.speed, ends the method silently before the popup is shown.
     */
    private void spop() {
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);
        layoutCarInfo.getBackground().setAlpha(0);
        try {
            DisplayMetrics phone = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(phone);
            // 得到屏幕的宽度
            int width = phone.widthPixels;
            int hight = phone.heightPixels;
            try {
                // Only one popup exists at a time; the previous one is closed before a new one
                // replaces the field.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            } catch (Exception e) {
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.popup);
            LayoutInflater mLayoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout2 = mLayoutInflater
                    .inflate(R.layout.view_orbit_map, layout);

            LinearLayout pop = (LinearLayout) layout2.findViewById(R.id.popup);

            TextView tViewTime = (TextView) layout2
                    .findViewById(R.id.tViewTime);
            TextView tVcomm = (TextView) layout2.findViewById(R.id.tVcomm);
            TextView tViewAddr = (TextView) layout2
                    .findViewById(R.id.tViewAddr);

            popup = new PopupWindow(layout2, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);

            sttime = "";
            // The seek bar position is the point index; a position past the end of pbInfoList
            // throws and ends the method.
            bPlaybackDeviceInfo = pbInfoList.get(sbh_progress.getProgress());

            String[] comm = {""};

            double lat = bPlaybackDeviceInfo.lat_baidu;
            double lng = bPlaybackDeviceInfo.lng_baidu;

            if (sbh_progress.getProgress() > 0) {
                try {
                    aPlaybackDeviceInfo = pbInfoList.get(sbh_progress.getProgress() - 1);
                    // Stay time appears only when the stop check is on and the previous point is
                    // stopTime minutes or more away; with stopTime 10 and a 12-minute gap the text
                    // is the stay label plus 12 minutes.
                    if (stopTime < 99999) {
                        long vsdt = getDateMin(aPlaybackDeviceInfo.UpDateTime,
                                bPlaybackDeviceInfo.UpDateTime);
                        if ((Math.abs(vsdt) >= stopTime)) {
                            sttime = getDateHSM(aPlaybackDeviceInfo.UpDateTime,
                                    bPlaybackDeviceInfo.UpDateTime);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String spd = bPlaybackDeviceInfo.spd + "";
            // Source 5 shows the time alone; devices whose type contains "C" or "L", type "615",
            // or a device.speed of 5 or more also get the source label and speed; others get the
            // label only.
            if (bPlaybackDeviceInfo.source == 5) {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                        + bPlaybackDeviceInfo.UpDateTime);
            } else if (device.device.contains("C")
                    || device.device.equals("615")
                    || Integer.valueOf(device.speed) >= 5
                        || device.device.contains("L")) {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                        + bPlaybackDeviceInfo.UpDateTime + " "
                        + localType(bPlaybackDeviceInfo.source + "") + " " + spd
                        + UIUtils.getString(R.string.km));
            } else {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                        + bPlaybackDeviceInfo.UpDateTime + " "
                        + localType(bPlaybackDeviceInfo.source + ""));
            }

            if (!sttime.equals("")) {
                tVcomm.setVisibility(View.VISIBLE);
                tVcomm.setText(sttime);
            } else {
                tVcomm.setVisibility(View.GONE);
            }
            tViewAddr.setText("");

            // Vertical offset from the centre by screen height: below 1920 px it is -100, exactly
            // 1920 gives -150, taller screens -250.
            int h = -100;
            if (hight < 1920)
                h = -100;
            else if (hight == 1920)
                h = -150;
            else
                h = -250;

            try {
                // Six eighths of the screen width with integer division: 1080 gives 135 * 6 = 810,
                // 1000 gives 125 * 6 = 750.
                popup.setWidth(width / 8 * 6);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(layout2, Gravity.CENTER, 0, h);

            } catch (Exception ex) {

            }

            tViewAddr.setText(comm[0]);

        } catch (Exception e1) {

        }

    }

    /**
     * Same popup as spop for the Google map: it also moves the camera to the point's lat_google
     * and lng_google, has no separate case for source 5, and uses -200 instead of -250 as the
     * offset on screens taller than 1920 px.
     */
    private void showPopup() {
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);
        layoutCarInfo.getBackground().setAlpha(0);
        try {
            DisplayMetrics phone = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(phone);
            // 得到屏幕的宽度
            int width = phone.widthPixels;
            int hight = phone.heightPixels;
            try {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }

            } catch (Exception e) {
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.popup);
            LayoutInflater mLayoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout2 = mLayoutInflater
                    .inflate(R.layout.view_orbit_map, layout);

            LinearLayout pop = (LinearLayout) layout2.findViewById(R.id.popup);

            TextView tViewTime = (TextView) layout2
                    .findViewById(R.id.tViewTime);
            TextView tVcomm = (TextView) layout2.findViewById(R.id.tVcomm);
            TextView tViewAddr = (TextView) layout2
                    .findViewById(R.id.tViewAddr);

            popup = new PopupWindow(layout2, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);

            sttime = "";
            bPlaybackDeviceInfo = pbInfoList.get(sbh_progress.getProgress());

            String[] comm = {""};

            Double lat = bPlaybackDeviceInfo.lat_google;
            Double lng = bPlaybackDeviceInfo.lng_google;
            LatLng point = new LatLng(lat, lng);
            // Recentres without changing the zoom so the popup's point stays in view.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(point));

            if (sbh_progress.getProgress() > 0) {
                try {
                    aPlaybackDeviceInfo = pbInfoList.get(sbh_progress.getProgress() - 1);
                    if (stopTime < 99999) {
                        long vsdt = getDateMin(aPlaybackDeviceInfo.UpDateTime,
                                bPlaybackDeviceInfo.UpDateTime);
                        if ((Math.abs(vsdt) >= stopTime)) {
                            sttime = getDateHSM(aPlaybackDeviceInfo.UpDateTime,
                                    bPlaybackDeviceInfo.UpDateTime);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String spd = bPlaybackDeviceInfo.spd + "";
            if (device.device.contains("C")
                    || device.device.equals("615")
                    || Integer.valueOf(device.speed) >= 5
                    || device.device.contains("L")) {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                        + bPlaybackDeviceInfo.UpDateTime + " "
                        + localType(bPlaybackDeviceInfo.source + "") + " " + spd
                        + UIUtils.getString(R.string.km));
            } else {
                tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps) + UIUtils.getString(R.string.time) + ": "
                        + bPlaybackDeviceInfo.UpDateTime + " "
                        + localType(bPlaybackDeviceInfo.source + ""));
            }

            if (!sttime.equals("")) {
                tVcomm.setVisibility(View.VISIBLE);
                tVcomm.setText(sttime);
            } else {
                tVcomm.setVisibility(View.GONE);
            }
            tViewAddr.setText("");

            int h = -100;
            if (hight < 1920)
                h = -100;
            else if (hight == 1920)
                h = -150;
            else
                h = -200;

            try {
                popup.setWidth(width / 8 * 6);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(layout2, Gravity.CENTER, 0, h);

            } catch (Exception ex) {

            }

            tViewAddr.setText(comm[0]);

        } catch (Exception e1) {

        }

    }

    /**
     * Shows the device's current position rather than a track point: for Config.mapType 2 it
     * clears the map, picks the car icon with the same device.marker rules as playback, converts
     * the device coordinates with MapConvert.convertLatLng and centres there at the zoom field.
     */
    private void setMapOverLay() {

        //Google map
        if (Config.mapType == 2) {

            try {
                mGoogleMap.clear();
                if (locGmarker != null) {
                    locGmarker.remove();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            BitmapDescriptor bmd = null;

            if (device.marker == 0) {
                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m0);
            } else if (device.marker == 1) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m1);
            } else if (device.marker == 2) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m2);
            } else if (device.marker == 3) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m3);
            } else if (device.marker == 4) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m4);
            } else if (device.marker == 5) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m5);
            } else if (device.marker == 6) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m6);
            } else if (device.marker == 7) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m7);
            } else if (device.marker == 8) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m8);
            } else if (device.marker == 9) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m9);
            } else if (device.marker == 10) {

                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m10);
            } else if (device.marker == 11) {

                String filePath = IOUtils.DataLoc(mContext, "chat") + "/" + device.imei + ".ads";
                try {
                    File myCaptureFile = new File(filePath);

                    if (myCaptureFile.exists()) {
                        bmd = BitmapDescriptorFactory.fromBitmap(DrawableUtil.getLoacalBitmap(filePath));
                    } else {
                        bmd = BitmapDescriptorFactory.fromResource(R.drawable.m11);
                        isNetworkConnected(this);
                    }
                } catch (Exception e) {
                    bmd = BitmapDescriptorFactory.fromResource(R.drawable.m11);
                }

            } else {
                bmd = BitmapDescriptorFactory.fromResource(R.drawable.m11);
            }
            // This call passes only the device, while the single-point view also passes the track
            // point.
            LatLng point = MapConvert.convertLatLng(new LatLng(device.latitude_google, device.longitude_google), device);
            locGmarker = mGoogleMap.addMarker(new MarkerOptions().position(point)
                    .icon(bmd));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point,
                    zoom));

        }

    }

}
