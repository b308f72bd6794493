/*
 * Plays back one device's recorded track for a chosen day and time range, on a Baidu map or a
 * Google map depending on the set_map_type preference, where 2 selects Google. A settings dialog
 * built over the select_date layout collects the date, start and end times, location source,
 * playback speed and stop threshold, and its submit button calls update, which starts a
 * GetDataTask. The task fetches route records in the background and filters them by source. It
 * then pairs consecutive points and starts a Timer that draws one segment per tick, moving the
 * vehicle marker, the camera and the info bar. The task and the timer share the index, the current
 * point pair, the running distance and the record times through fields, and Google map changes are
 * posted to handler so they run on the main thread. When the pairs run out, a summary dialog shows
 * the start time, end time and distance, and the timer stops.
 */
package com.melvidor.gps365.menuact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;
import com.melvidor.gps365.net.JsonCarList;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrbitLineActivity extends BaseActivity implements OnMarkerClickListener, OnMapLoadedCallback {

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; for each id the
     * Activity creates one managed dialog on first use and reshows that same instance afterwards.
     */
    private static final int DATE_DIALOG_ID = 1;
    private static final int S_TIME_DIALOG_ID = 4;
    private static final int E_TIME_DIALOG_ID = 6;
    private static final int STOP_TIME_DIALOG_ID = 7;
    private static final int SPEED_TYPE_DIALOG_ID = 8;
    private static final int LocType_DIALOG_ID = 10;
    private static final int DispType_DIALOG_ID = 11;
    /**
     * The what value saleHandler reacts to by opening the date picker; it is 0, which is also the
     * default what of a freshly created Message.
     */
    private static final int SHOW_DATAPICK = 0;


    private Context mContext = null;
    private RelativeLayout layoutGoogleMap = null;
    private GoogleMap mGoogleMap = null;
    private com.baidu.mapapi.map.MapView baiduMapView = null;
    private com.baidu.mapapi.map.BaiduMap mBaiduMap = null;
    /**
     * Current Baidu vehicle marker; each timer tick removes it before adding the marker for the
     * new position.
     */
    private com.baidu.mapapi.map.Marker mBaiduBmarker = null;
    /**
     * Current Google vehicle marker; handler replaces it on every MSG_MAP_MARKER_OPTION, so only
     * one vehicle marker is on the map at a time.
     */
    private com.google.android.gms.maps.model.Marker mGoogleMarker = null;
    private List<DeviceInfo> carlist;
    private DeviceInfo selDevice;
    /**
     * Falls back to 10 in iniUI when the refresh_time preference reads 0.
     */
    private int refreshTime = 10;
    /**
     * speedType picks the timer period in onPostExecute (0 fast, 1 normal, 2 slow); locType holds
     * the locate_type preference read at start (0 all, 1 GPS, 2 WIFI, 3 LBS); dispType is set to 1
     * in onCreate and only selects the display-mode label.
     */
    private int speedType = 0, locType, dispType;
    /**
     * Minimum gap in minutes between consecutive points that counts as a stop; 99999 is what the
     * None choice stores and is displayed as none, so a realistic gap does not reach it.
     */
    private int stopTime = 99999;
    /**
     * True while the normal map layer is shown; the tViewBaise click flips it and switches the
     * active map between normal and satellite.
     */
    private boolean isBaiseOn = true;
    /**
     * Start and end of the current segment; these fields are reassigned by the pairing loop in
     * onPostExecute and again on each timer tick, so whichever runs last decides their value.
     */
    PlaybackDeviceInfo aPlaybackDeviceInfo;
    PlaybackDeviceInfo bPlaybackDeviceInfo;
    /**
     * Position in the pairing loop and later in pbInfoList during playback; it is reset to 0
     * before each of those uses and grows by one per timer tick.
     */
    private int index = 0;
    /**
     * Source code of the last fetched point, set when Baidu playback ends and read by
     * MSG_MAP_FINISH to pick the final status icon.
     */
    private int lastType;
    TextView tViewIcon, tViewLine0, tViewLine1, tViewLine2, tvLocType;
    Timer timer = null;
    /**
     * Map engine choice read from set_map_type: 2 means Google, any other value means Baidu.
     */
    private int mapType;

    /**
     * Reset to 0 in doInBackground and grown on each tick by the segment length from
     * MapUtil.getDistance; displayed rounded to three decimals.
     */
    private double totalDistance = 0;//累加的总距离
    /**
     * Update time of the first pair's start point and of the latest pair's end point, both filled
     * in by the timer and shown in the finish dialog.
     */
    private String recordStartTime = null, recordEndTime = null;
    private ProgressBar progress;
    private TextView b;
    private TextView tViewMore;
    private LinearLayout layoutCarInfo;
    /**
     * Overspeed threshold compared against each segment's starting speed; it stays 999 unless
     * GetSpdData parses a value from the server.
     */
    int speed_limit = 999;
    /**
     * Content of the settings dialog, inflated once in iniUI and passed to setView, so the date,
     * time and option text views keep their values between showings.
     */
    private View layout;
    TextView tViewDate;
    TextView tViewStartDate;
    TextView tViewEndDate;
    TextView tViewBaise;
    TextView tViewStopTime;
    TextView tViewSpeedType;
    TextView tViewDispM;

    /**
     * Message codes sent from the playback timer to handler; the Google branch uses all of them,
     * while the Baidu branch sends only MSG_TOP_BAR, MSG_MAP_SOURCE_ICON and MSG_MAP_FINISH and
     * draws on its map directly.
     */
    private static final int MSG_TOP_BAR = 1;
    private static final int MSG_MAP_POLYGON_OPTION = 2;
    private static final int MSG_MAP_MARKER_OPTION = 3;
    private static final int MSG_MAP_MOVE_CARMERA = 4;
    private static final int MSG_MAP_STOP_MARKER_OPTION = 5;
    private static final int MSG_MAP_FINISH = 6;
    private static final int MSG_MAP_SOURCE_ICON = 7;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // obj carries exactly three strings: the device line, the speed, direction and
                // distance line, and the time and stay line; the bar stays hidden until the first
                // of these messages arrives.
                case MSG_TOP_BAR:
                    String[] ss = (String[]) (msg.obj);
                    tViewLine0.setText(ss[0]);
                    tViewLine1.setText(ss[1]);
                    tViewLine2.setText(ss[2]);
                    tViewLine0.setVisibility(View.VISIBLE);
                    tViewLine1.setVisibility(View.VISIBLE);
                    tViewLine2.setVisibility(View.VISIBLE);
                    break;


                case MSG_MAP_POLYGON_OPTION:
                    // obj is null when the end point's source is outside 0 to 3 and the start
                    // speed is not over the limit; that case draws nothing.
                    if (msg.obj != null)
                        mGoogleMap.addPolyline((PolylineOptions) msg.obj);
                    break;

                case MSG_MAP_MARKER_OPTION:
                    // The previous vehicle marker is removed before the new position is added, so
                    // only one moving marker is visible.
                    if (mGoogleMarker != null) {
                        mGoogleMarker.remove();
                        mGoogleMarker = null;
                    }
                    mGoogleMarker = mGoogleMap.addMarker((MarkerOptions) msg.obj);
                    break;

                case MSG_MAP_STOP_MARKER_OPTION:
                    // Stop markers are not kept in a field, so they stay on the map for the rest
                    // of the playback.
                    mGoogleMap.addMarker((MarkerOptions) msg.obj);
                    break;


                case MSG_MAP_MOVE_CARMERA:
                    LatLng latLng = (LatLng) msg.obj;
                    // Recentres on the segment midpoint while keeping whatever zoom the map
                    // currently has.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                            mGoogleMap.getCameraPosition().zoom));
                    break;


                case MSG_MAP_FINISH:
                    // Source to icon mapping, the same as MSG_MAP_SOURCE_ICON: 0 and 2 use
                    // lbs_online, 1 car_online, 3 wifi_online; any other value leaves the icon as
                    // it is.
                    switch (lastType) {
                        case 0:
                            tViewIcon.setBackgroundResource(R.drawable.lbs_online);
                            break;

                        case 1:
                            tViewIcon.setBackgroundResource(R.drawable.car_online);
                            break;

                        case 2:
                            tViewIcon.setBackgroundResource(R.drawable.lbs_online);
                            break;

                        case 3:
                            tViewIcon.setBackgroundResource(R.drawable.wifi_online);
                            break;
                    }

                    String msg1 = UIUtils.getString(R.string.start_time) + ":" + recordStartTime;
                    msg1 += "\n" + UIUtils.getString(R.string.end_time) + ":" + recordEndTime;
                    // Rounds to three decimals; for example 12.34567 becomes Math.round(12345.67)
                    // = 12346, divided by 1000.0 gives 12.346 km.
                    msg1 += "\n" + UIUtils.getString(R.string.distance) + ":" + Math.round(totalDistance * 1000) / 1000.0 + "km";

                    new AlertDialog.Builder(OrbitLineActivity.this).setTitle(UIUtils.getString(R.string.playback_finish)).setMessage(msg1)
                            .setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show().show();
                    // Cancels the timer once the summary is shown; the Baidu branch depends on
                    // this, because its timer task does not cancel itself.
                    if (timer != null)
                        timer.cancel();
                    break;

                case MSG_MAP_SOURCE_ICON:
                    // obj is the Integer source of the segment's start point, sent by both
                    // playback branches on every drawn tick.
                    switch ((Integer) (msg.obj)) {
                        case 0:

                            tViewIcon.setBackgroundResource(R.drawable.lbs_online);
                            break;

                        case 1:
                            tViewIcon.setBackgroundResource(R.drawable.car_online);
                            break;

                        case 2:
                            tViewIcon.setBackgroundResource(R.drawable.lbs_online);
                            break;

                        case 3:
                            tViewIcon.setBackgroundResource(R.drawable.wifi_online);
                            break;
                    }
                    break;


            }
            super.handleMessage(msg);
        }
    };


    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Stores the picked date and rewrites tViewDate; the same fields seed the date picker
        // again through onPrepareDialog.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };


    // the callback received when the user "sets" the time in the dialog
    private OnTimeSetListener mSTimeSetListener = new OnTimeSetListener() {
        // Start time picker result; updateTimeDisplay(0) rewrites the start text in HH:mm form.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay(0);
        }
    };

    private OnTimeSetListener mETimeSetListener = new OnTimeSetListener() {
        // End time picker result, kept in mEHour and mEMinute so the start and end pickers hold
        // separate values.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mEHour = hourOfDay;
            mEMinute = minute;
            updateTimeDisplay(1);
        }
    };

    /**
     * Selected year, month (0-based, as Calendar reports it) and day; set to today in iniUI.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Start and end times begin at 0, so both time pickers first open at 00:00.
     */
    private int mHour;
    private int mMinute;

    private int mEHour;
    private int mEMinute;

    /**
     * Each of these listeners only opens its managed dialog by id; the chosen value is applied by
     * that dialog's own click handler.
     */
    class LocTypeOnClickListener implements OnClickListener {
        public void onClick(View v) {
            showDialog(LocType_DIALOG_ID);
        }
    }

    class SpeedTypeOnClickListener implements OnClickListener {
        public void onClick(View v) {
            showDialog(SPEED_TYPE_DIALOG_ID);
        }
    }

    class StopTimeOnClickListener implements OnClickListener {
        public void onClick(View v) {
            showDialog(STOP_TIME_DIALOG_ID);
        }
    }


    class DateButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A new Message has what 0, which equals SHOW_DATAPICK, so the date picker opens
            // whichever view was clicked; the equals check sets the same value again.
            Message message = new Message();
            if (tViewDate.equals((TextView) v)) {
                message.what = SHOW_DATAPICK;
            }
            // Goes through saleHandler rather than calling showDialog directly, so the picker
            // opens when the main looper processes the message.
            saleHandler.sendMessage(message);
        }

    }

    class StarTimeButtonOnClickListener implements OnClickListener {
        public void onClick(View v) {
            showDialog(S_TIME_DIALOG_ID);
        }
    }

    class EndTimeButtonOnClickListener implements OnClickListener {
        public void onClick(View v) {
            showDialog(E_TIME_DIALOG_ID);
        }
    }

    /**
     * Reacts only to SHOW_DATAPICK; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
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


    @SuppressLint("Wakelock")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView; the keep-screen-on flag
        // stops the display from sleeping during timer playback.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.orbit);
        mContext = this;

        // The device comes from application-wide state; GetDataTask reads selDevice and fetches
        // nothing when it or its imei is null.
        selDevice = MelviDorApplication.currentDevice;
        mapType = preferenceUtil.getInt("set_map_type");
        locType = preferenceUtil.getInt("locate_type");      //全部:0 GPS:1  Wifi:2  LBS:3
        dispType = 1;//显示图标:0   显示路径:1   显示路径及图标:2
        LogUtils.i(tag + locType);

        // iniUI must run first: it inflates layout and looks up tViewDate and the time views that
        // the submit handler below reads.
        iniUI();
        // Starts the speed-limit request alongside the settings dialog; until the response
        // arrives, speed_limit stays at 999.
        GetSpdData();
        // The settings dialog is built once and kept in mAlertDialog; tViewMore reshows this same
        // instance when it exists, so this submit handler, which accepts an end time equal to the
        // start, is the one in effect.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(OrbitLineActivity.this).setTitle(UIUtils.getString(R.string.playback_setting))
                    .setView(layout).setNegativeButton(UIUtils.getString(R.string.cancel), null).setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Date date1 = null;
                            Date date2 = null;


                            try {
                                // Parses the date plus the HH:mm text; malformed text throws
                                // ParseException, which is printed, and no query starts.
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                date1 = sf.parse(tViewDate.getText().toString() + " " + tViewStartDate.getText().toString());
                                date2 = sf.parse(tViewDate.getText().toString() + " " + tViewEndDate.getText().toString());
                                // Equal times pass here. For example, start 07:05 and end 09:30
                                // send "<date> 07:05:0" and "<date> 09:30:0"; the trailing :0
                                // supplies the seconds field that zone2UTC's pattern expects.
                                if ((date2.getTime() - date1.getTime()) >= 0) {
                                    update(tViewDate.getText().toString() + " " + tViewStartDate.getText().toString() + ":0", tViewDate.getText().toString() + " " + tViewEndDate.getText().toString() + ":0");
                                } else {
                                    // An end time before the start gets a non-cancelable warning
                                    // instead of a query.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                    alertDialog.setTitle(mContext.getResources().getString(R.string.warning));
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage(getResources().getString(R.string.pls_select_starttime_endtime));
                                    alertDialog.setPositiveButton(UIUtils.getString(R.string.close), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }).show();
        } else {
            mAlertDialog.show();
        }
    }

    private void iniUI() {

        // The three info lines start hidden and are filled and shown by MSG_TOP_BAR once playback
        // begins.
        tViewIcon = (TextView) findViewById(R.id.tViewIcon);
        tViewLine0 = (TextView) findViewById(R.id.tViewLine0);
        tViewLine1 = (TextView) findViewById(R.id.tViewLine1);
        tViewLine2 = (TextView) findViewById(R.id.tViewLine2);
        tViewLine0.setVisibility(View.GONE);
        tViewLine1.setVisibility(View.GONE);
        tViewLine2.setVisibility(View.GONE);


        mProgressDilog = new MProgressDilog(mContext);
        tViewMore = (TextView) findViewById(R.id.tViewMore);
        tViewMore.setText(UIUtils.getString(R.string.setting));
        layoutCarInfo = (LinearLayout) findViewById(R.id.layoutCarInfo);
        // An alpha of 120 out of 255 leaves the info bar background roughly 47% opaque.
        layoutCarInfo.getBackground().setAlpha(120);

        b = (TextView) findViewById(R.id.b);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Inflated with no parent because it becomes the settings dialog's content; every option
        // view below is looked up in it, not in the activity layout.
        layout = getLayoutInflater().inflate(R.layout.select_date, null);
        tViewDate = (TextView) layout.findViewById(R.id.tViewDate);
        tViewStartDate = (TextView) layout.findViewById(R.id.tViewStartDate);
        tViewEndDate = (TextView) layout.findViewById(R.id.tViewEndDate);

        tViewSpeedType = (TextView) layout.findViewById(R.id.tViewSpeedType);
        tvLocType = (TextView) layout.findViewById(R.id.tvLocTypeBtn);
        tViewDispM = (TextView) layout.findViewById(R.id.tViewDispMode);


        // dispType is always 1 here because onCreate sets it just before iniUI, so the line label
        // is shown.
        switch (dispType) {
            case 0:
                tViewDispM.setText(UIUtils.getString(R.string.display_icon));
                break;
            case 1:
                tViewDispM.setText(UIUtils.getString(R.string.display_line));
                break;
            case 2:
                tViewDispM.setText(UIUtils.getString(R.string.display_icon) + " + " + UIUtils.getString(R.string.display_line));
                break;
            default:
                tViewDispM.setText(UIUtils.getString(R.string.display_icon));
                break;
        }

        // Labels follow the locate_type codes; a stored value outside 0 to 3 leaves whatever text
        // the layout defines.
        switch (locType) {
            case 0:
                tvLocType.setText(UIUtils.getString(R.string.all));
                break;
            case 1:
                tvLocType.setText("GPS");
                break;
            case 2:
                tvLocType.setText("WIFI");
                break;
            case 3:
                tvLocType.setText("LBS");
                break;
        }


        // speedType starts at 0, so the fast label is shown on first open.
        switch (speedType) {
            case 0:
                tViewSpeedType.setText(UIUtils.getString(R.string.speed_type_fast));
                break;
            case 1:
                tViewSpeedType.setText(UIUtils.getString(R.string.speed_type_normal));
                break;
            case 2:
                tViewSpeedType.setText(UIUtils.getString(R.string.speed_type_slow));
                break;
        }


        tViewStopTime = (TextView) layout.findViewById(R.id.tViewStopTime);
        // 99999 is the value that means no stop marking, and it is displayed as none.
        if (stopTime != 99999)
            tViewStopTime.setText(stopTime + " " + UIUtils.getString(R.string.mins));
        else
            tViewStopTime.setText(UIUtils.getString(R.string.none));


        //更多事件
        tViewMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds a dialog only when none exists yet; this version requires the end
                // strictly after the start and reports a bad range with a toast.
                if (mAlertDialog == null) {
                    mAlertDialog = new AlertDialog.Builder(OrbitLineActivity.this).setTitle(UIUtils.getString(R.string.playback_setting))
                            .setView(layout).setNegativeButton(UIUtils.getString(R.string.cancel), null).setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Date date1 = null;
                                    Date date2 = null;


                                    try {
                                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        date1 = sf.parse(tViewDate.getText().toString() + " " + tViewStartDate.getText().toString());
                                        date2 = sf.parse(tViewDate.getText().toString() + " " + tViewEndDate.getText().toString());
                                        // Strictly greater: an end time equal to the start is
                                        // rejected here, unlike in the dialog built in onCreate.
                                        if ((date2.getTime() - date1.getTime()) > 0) {
                                            update(tViewDate.getText().toString() + " " + tViewStartDate.getText().toString() + ":0", tViewDate.getText().toString() + " " + tViewEndDate.getText().toString() + ":0");
                                        } else {

                                            Toast.makeText(OrbitLineActivity.this, getResources().getString(R.string.pls_select_starttime_endtime),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).show();
                } else {
                    mAlertDialog.show();
                }
            }
        });

        // Each row opens its picker through the listener classes declared above.
        tViewDate.setOnClickListener(new DateButtonOnClickListener());
        tViewStartDate.setOnClickListener(new StarTimeButtonOnClickListener());
        tViewEndDate.setOnClickListener(new EndTimeButtonOnClickListener());

        tViewSpeedType.setOnClickListener(new SpeedTypeOnClickListener());
        tViewStopTime.setOnClickListener(new StopTimeOnClickListener());
        tvLocType.setOnClickListener(new LocTypeOnClickListener());

        // get the current date
        final Calendar c = Calendar.getInstance();
        // setDateTime repeats these three assignments and also writes the date text.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // display the current date (this method is below)
        setDateTime();

        tViewBaise = (TextView) findViewById(R.id.tViewBaise);
        tViewBaise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The first tap switches from normal to satellite because isBaiseOn starts true;
                // the flag is flipped before the map type changes, and mapType chooses which map
                // receives the change.
                if (!isBaiseOn) {
                    isBaiseOn = !isBaiseOn;
                    if (mapType == 2)
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    else
                        mBaiduMap.setMapType(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_NORMAL);
                } else {
                    isBaiseOn = !isBaiseOn;
                    if (mapType == 2)
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    else
                        mBaiduMap.setMapType(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_SATELLITE);
                }
            }
        });

        carlist = MelviDorApplication.currentDeviceList;

        // A missing or zero refresh_time preference becomes 10.
        refreshTime = preferenceUtil.getInt("refresh_time");
        if (refreshTime == 0)
            refreshTime = 10;

        layoutGoogleMap = (RelativeLayout) findViewById(R.id.layoutGoogleMap);
        // The Google map fragment is in the layout in both modes; only its container's visibility
        // changes.
        Fragment googleMapFragment = getFragmentManager().
                findFragmentById(R.id.googleMapFragment);

        baiduMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.baiduMapView);
        mBaiduMap = baiduMapView.getMap();

        // Only one map engine stays active: in Google mode the Baidu references are set to null,
        // so lifecycle forwarding and GetDataTask treat Baidu as absent; otherwise mGoogleMap is
        // null.
        if (mapType == 2) {
            layoutGoogleMap.setVisibility(View.VISIBLE);
            baiduMapView.setVisibility(View.GONE);

            // getMap can return null while the map is not ready; in that case neither map
            // reference is set and playback draws nothing.
            mGoogleMap = ((MapFragment) googleMapFragment).getMap();
            if (mGoogleMap != null) {
                mGoogleMap.setOnMapLoadedCallback(this);
            }
            baiduMapView = null;
            mBaiduMap = null;
        } else {
            layoutGoogleMap.setVisibility(View.GONE);
            baiduMapView.setVisibility(View.VISIBLE);
            mBaiduMap = baiduMapView.getMap();

            mGoogleMap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Baidu MapView needs the activity's lifecycle calls forwarded to it; the null check
        // covers Google mode, where the view reference was cleared.
        if (baiduMapView != null)
            baiduMapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (baiduMapView != null)
            baiduMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops timer ticks that would otherwise keep touching the map and views
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (baiduMapView != null)
            baiduMapView.onDestroy();
    }

    /**
     * sd and ed are local times in yyyy-MM-dd HH:mm:ss form, and the seconds may be a single
     * digit; each call starts a new GetDataTask, whose constructor stops any playback already
     * running.
     */
    private void update(String sd, String ed) {
        new GetDataTask(sd, ed).execute();
    }


    private void GetSpdData() {
        // Sends the request only when the current imei has exactly 15 characters.
        if (MelviDorApplication.currentImei.length() != 15)
            return;

        String url = Config.SERVER_URL + "app_rtimespd.php?imei=" + MelviDorApplication.currentImei;
        // Callbacks arrive asynchronously; on an error speed_limit keeps its previous value.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i(tag + "response" + response);
                try {
                    // Expects a JSON array whose first object holds a speed string; an empty
                    // array, a missing key or a non-integer value throws, the exception is
                    // printed, and the previous limit stays.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jb = jsonArray.getJSONObject(0);

                    String speed = jb.getString("speed");
                    speed_limit = Integer.parseInt(speed);

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the current date and shows it in the TextView
     */
    private void setDateTime() {
        // Resets the date to today on every call, discarding any earlier picker choice.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        updateDisplay();
    }

    private void updateDisplay() {
        // Zero-pads month and day: month index 2 and day 5 give "-03-05", the yyyy-MM-dd form that
        // the submit handler parses.
        tViewDate.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(mYear).append("-").append((mMonth + 1) < 10 ? new StringBuilder().append("0").append((mMonth + 1)) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? new StringBuilder().append("0").append(mDay) : mDay));

    }

    private void updateTimeDisplay(int type) {
        // type 0 writes the start field, 1 writes the end field, and any other value writes
        // nothing. Hour 7 and minute 5 display as "07:05", the HH:mm form parsed on submit.
        if (type == 0) {
            tViewStartDate.setText(new StringBuilder().append(mHour < 10 ? new StringBuilder().append("0").append(mHour) : mHour).append(":").append(mMinute < 10 ? new StringBuilder().append("0").append(mMinute) : mMinute));
        } else if (1 == type) {
            tViewEndDate.setText(new StringBuilder().append(mEHour < 10 ? new StringBuilder().append("0").append(mEHour) : mEHour).append(":").append(mEMinute < 10 ? new StringBuilder().append("0").append(mEMinute) : mEMinute));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id; the returned dialog is cached and reshown, so each
        // builder below runs only on first use.
        switch (id) {
            case DATE_DIALOG_ID:
                // Seeded from the current date fields; onPrepareDialog refreshes it on later
                // showings.
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

            case S_TIME_DIALOG_ID:
                // true selects a 24-hour picker, matching the HH display.
                return new TimePickerDialog(this, mSTimeSetListener, mHour, mMinute, true);

            case E_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mETimeSetListener, mEHour, mEMinute, true);


            case LocType_DIALOG_ID:
                // The initially checked item is locType as read at startup. A pick writes
                // locate_type at once, and the next GetDataTask reads that preference, but the
                // locType field itself is not changed.
                return new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.loc_type)).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.all), "GPS", "WIFI", "LBS"}, locType, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        preferenceUtil.putInt("locate_type", 0);
                                        tvLocType.setText(UIUtils.getString(R.string.all));
                                        break;
                                    case 1:
                                        preferenceUtil.putInt("locate_type", 1);
                                        tvLocType.setText("GPS");
                                        break;
                                    case 2:
                                        preferenceUtil.putInt("locate_type", 2);
                                        tvLocType.setText("WIFI");
                                        break;
                                    case 3:
                                        preferenceUtil.putInt("locate_type", 3);
                                        tvLocType.setText("LBS");
                                        break;
                                }
                                dialog.cancel();
                            }
                        })

                        .show();


            // A pick changes only speedType and its label; the new pace applies when the next
            // query's onPostExecute creates a timer.
            case SPEED_TYPE_DIALOG_ID:
                return new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.playback_speed)).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.speed_type_fast), UIUtils.getString(R.string.speed_type_normal), UIUtils.getString(R.string.speed_type_slow)}, speedType, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        speedType = 0;
                                        tViewSpeedType.setText(mContext.getResources().getString(R.string.speed_type_fast));
                                        break;
                                    case 1:
                                        speedType = 1;
                                        tViewSpeedType.setText(mContext.getResources().getString(R.string.speed_type_normal));
                                        break;
                                    case 2:
                                        speedType = 2;
                                        tViewSpeedType.setText(mContext.getResources().getString(R.string.speed_type_slow));
                                        break;
                                }
                                dialog.cancel();
                            }
                        })

                        .show();

            case STOP_TIME_DIALOG_ID:
                // Maps stopTime back to a list position: 10, 30 and 60 minutes give 1, 2 and 3,
                // and anything else, including 99999, gives 0 (None).
                int id1 = 0;
                switch (stopTime) {
                    case 10:
                        id1 = 1;
                        break;
                    case 30:
                        id1 = 2;
                        break;
                    case 60:
                        id1 = 3;
                        break;


                    default:
                        id1 = 0;
                        break;
                }
                return new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.stop_remark)).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(new String[]{"" + UIUtils.getString(R.string.none), "10" + UIUtils.getString(R.string.mins), "30" + UIUtils.getString(R.string.mins), "60" + UIUtils.getString(R.string.mins)}, id1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Choosing None stores the 99999 value that disables stop
                                        // marking.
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
        }
        // An id with no case here yields no dialog.
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Only the date picker is refreshed before each showing, so it reflects the latest values
        // of mYear, mMonth and mDay.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }


    /**
     * Fetches and filters one time range of points off the main thread, then in onPostExecute
     * pairs them and schedules the playback timer. The result string is always null; the points
     * list carries the data from one phase to the next.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        String date = "";
        String sd = null;
        String ed = null;
        List<PlaybackDeviceInfo> points = new ArrayList<>();

        GetDataTask(String sd, String ed) {
            this.sd = sd;
            this.ed = ed;

            // Stops an earlier playback before this one starts, so only one timer drives the
            // shared index and point fields.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Baidu overlays are cleared before loading starts; the Google map is cleared only in
            // onPostExecute, and only when points were found.
            mProgressDilog.showProgressDilog(null);
            if (mBaiduMap != null)
                mBaiduMap.clear();  //清除覆盖物
        }

        @Override
        protected String doInBackground(String... arg0) {
            JsonCarList cList = new JsonCarList();

            DeviceInfo info = selDevice;

            // With no device or imei nothing is fetched and points stays empty, so onPostExecute
            // draws nothing.
            if (info == null || info.imei == null)
                return null;

            String id15 = info.imei;
            // The table suffix is the last two imei characters; for example, an imei ending in 47
            // queries table latlng47. An imei shorter than two characters throws here, outside any
            // try block.
            String id2 = id15.substring(id15.length() - 2, id15.length());

            // Reset here while no timer is running, because the constructor has already cancelled
            // the previous one.
            totalDistance = 0;


            String strurl = null;

            try {

                // Both times are converted to UTC and URL-encoded; if either conversion returns
                // null, encode throws, the exception is printed and strurl stays null.
                strurl = Config.SERVER_URL + "web_route.php?tab=" + "latlng" + id2 + "&imei=" + id15 + "&map=" + mapType
                        + "&sd=" + URLEncoder.encode(zone2UTC(sd), "UTF-8") + "&ed=" + URLEncoder.encode(zone2UTC(ed), "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }


            LogUtils.i(tag + sd);
            LogUtils.i(tag + ed);

            LogUtils.i(tag + strurl);
            String resultJson = cList.getPost(null, strurl);


            // Reads the preference rather than locType, so a source picked in the dialog since
            // startup applies to this query.
            int devType = preferenceUtil.getInt("locate_type");

            try {
                JSONArray jsonArray = new JSONArray(resultJson);
                if (points != null)
                    points.clear();
                else
                    points = new ArrayList<PlaybackDeviceInfo>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PlaybackDeviceInfo deviceinfo = null;


                    // Filters by the requested location type: 0 keeps every record, 1 keeps source
                    // 1, 2 keeps source 3, and 3 keeps sources 0 and 2; a record with no source
                    // counts as 0. For example, with devType 3, records with sources 0, 1, 2 and 3
                    // keep only the first and third.
                    int source = 0;

                    if (jsonObject.has("source"))
                        source = jsonObject.getInt("source");

                    // 全部:0 GPS:1  Wifi:2  LBS:3
                    if (devType == 0) {
                        deviceinfo = new PlaybackDeviceInfo(jsonObject);
                        points.add(deviceinfo);
                    } else if (devType == 1 && source == 1) {
                        deviceinfo = new PlaybackDeviceInfo(jsonObject);
                        points.add(deviceinfo);
                    } else if (devType == 2 && source == 3) {
                        deviceinfo = new PlaybackDeviceInfo(jsonObject);
                        points.add(deviceinfo);
                    } else if (devType == 3 && (source == 0 || source == 2)) {
                        deviceinfo = new PlaybackDeviceInfo(jsonObject);
                        points.add(deviceinfo);
                    }

                }
            } catch (Exception ex) {
                // Invalid JSON stops the parse; records added before the failure stay in points,
                // and the progress dismissal and no-data toast are posted to the main thread.
                ex.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(OrbitLineActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                    }
                });
            }


            // The return value is unused; onPostExecute reads points instead.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // The timer period is speed * 100 ms: fast 400, normal 800, slow 1200; any other
                // speedType leaves 500.
                int speed = 5;
                switch (speedType) {
                    case 0:
                        speed = 4;
                        break;
                    case 1:
                        speed = 8;
                        break;
                    case 2:
                        speed = 12;
                        break;
                }

                // An empty result draws nothing and only dismisses the progress dialog.
                if (points.size() > 0) {

                    // Baidu branch: the timer task draws on mBaiduMap directly, whereas the Google
                    // branch below posts every map change to handler.
                    if (mBaiduMap != null) {
                        final List<PlaybackDeviceInfo> pbInfoList = new ArrayList<>();
                        com.baidu.mapapi.model.LatLngBounds.Builder builder = new com.baidu.mapapi.model.LatLngBounds.Builder();
                        // Pairing pass: every point that has a successor is appended together with
                        // that successor, so pbInfoList holds p0,p1,p1,p2,p2,p3 and so on. With 3
                        // points it holds 4 entries, and playback steps through (p0,p1), (p1,p1),
                        // (p1,p2), where the middle step joins a point to itself.
                        index = 0;
                        while (index < points.size()) {
                            try {

                                if (index + 1 < points.size()) {
                                    aPlaybackDeviceInfo = points.get(index);
                                    bPlaybackDeviceInfo = points.get(index + 1);
                                    // A point's stop flag is decided only by the gap to its own
                                    // successor, so it is cleared before that gap is tested.
                                    aPlaybackDeviceInfo.hasStopRemark = false;
                                    //区域判断
                                    if (isAllow(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu, bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu)) {

                                        try {
                                            // The gap in minutes to the next record is stored on
                                            // the later point and shown as its stay; a gap of at
                                            // least stopTime flags the earlier point for a stop
                                            // marker. For example, with stopTime 10 a 35-minute
                                            // gap flags it.
                                            int nmins = MapUtil.minsBetween(aPlaybackDeviceInfo.UpDateDate, bPlaybackDeviceInfo.UpDateDate);
                                            bPlaybackDeviceInfo.mins = nmins;

                                            if (nmins >= stopTime)
                                                aPlaybackDeviceInfo.hasStopRemark = true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }


                                        com.baidu.mapapi.model.LatLng a1 = new com.baidu.mapapi.model.LatLng(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu);
                                        com.baidu.mapapi.model.LatLng b1 = new com.baidu.mapapi.model.LatLng(bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu);


                                        // pbInfoList 包含经纬度、方向盘等信息
                                        pbInfoList.add(aPlaybackDeviceInfo);
                                        pbInfoList.add(bPlaybackDeviceInfo);

                                        // The bounds cover every paired point, but only their
                                        // centre is used, with a fixed zoom of 15.
                                        builder.include(a1);
                                        builder.include(b1);
                                    }


                                } else if (points.size() == 1) {
                                    // A single point is paired with itself so playback still has
                                    // one step to show; its distance is forced to 0 during
                                    // playback.
                                    aPlaybackDeviceInfo = points.get(index);
                                    bPlaybackDeviceInfo = points.get(index);
                                    aPlaybackDeviceInfo.hasStopRemark = false;
                                    //区域判断
                                    if (isAllow(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu, bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu)) {

                                        try {
                                            int nmins = MapUtil.minsBetween(aPlaybackDeviceInfo.UpDateDate, bPlaybackDeviceInfo.UpDateDate);
                                            bPlaybackDeviceInfo.mins = nmins;

                                            if (nmins >= stopTime)
                                                aPlaybackDeviceInfo.hasStopRemark = true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        com.baidu.mapapi.model.LatLng a1 = new com.baidu.mapapi.model.LatLng(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu);
                                        com.baidu.mapapi.model.LatLng b1 = new com.baidu.mapapi.model.LatLng(bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu);


                                        // pbInfoList 包含经纬度、方向盘等信息
                                        pbInfoList.add(aPlaybackDeviceInfo);
                                        pbInfoList.add(bPlaybackDeviceInfo);

                                        builder.include(a1);
                                        builder.include(b1);
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            index++;
                        }


                        //放大地图显示点
                        com.baidu.mapapi.model.LatLngBounds bounds = builder.build();
                        // Animates the map to the centre of all paired points at zoom 15 before
                        // the first tick.
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(bounds.getCenter(), 15.0f);
                        mBaiduMap.animateMapStatus(u); //移动地图

                        index = 0;
                        // Starts now and repeats every speed * 100 ms; each tick draws one pair
                        // from pbInfoList and advances index.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public synchronized void run() {

                                try {
                                    com.baidu.mapapi.model.LatLngBounds.Builder builder2 = new com.baidu.mapapi.model.LatLngBounds.Builder();
                                    final List<com.baidu.mapapi.model.LatLng> list = new ArrayList<com.baidu.mapapi.model.LatLng>();
                                    // A tick has work to draw while a next entry exists; the tick
                                    // after the last pair reports completion instead.
                                    if (index + 1 < pbInfoList.size())    //画出2个点之间轨迹
                                    {
                                        aPlaybackDeviceInfo = pbInfoList.get(index);
                                        bPlaybackDeviceInfo = pbInfoList.get(index + 1);
                                        // The start time is captured only for the first pair and
                                        // the end time for every pair, so after the last tick they
                                        // span the played range.
                                        if (index == 0)
                                            recordStartTime = aPlaybackDeviceInfo.UpDateTime;

                                        recordEndTime = bPlaybackDeviceInfo.UpDateTime;

                                        //区域判断
                                        if (isAllow(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu, bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu)) {
                                            // Removes the previous vehicle marker so only the
                                            // latest position shows; lines drawn earlier stay.
                                            if (mBaiduBmarker != null) {
                                                mBaiduBmarker.remove();
                                                mBaiduBmarker = null;
                                            }

                                            com.baidu.mapapi.model.LatLng a1 = new com.baidu.mapapi.model.LatLng(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu);
                                            com.baidu.mapapi.model.LatLng b1 = new com.baidu.mapapi.model.LatLng(bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu);

                                            //轨迹线路
                                            list.add(a1);
                                            builder2.include(a1);

                                            list.add(b1);
                                            builder2.include(b1);


                                            //车牌名称

                                            DeviceInfo carInfo1 = selDevice;


                                            // Info bar lines: speed, direction and time come from
                                            // the segment's end point, and the distance shown is
                                            // the total before this segment is added below.
                                            String strCarinfo = getResources().getString(R.string.device) + "：" + carInfo1.name + " [" + carInfo1.imei + "]";

                                            //车速和方向
                                            String strSpdDir = getResources().getString(R.string.speed) + "：" + bPlaybackDeviceInfo.spd + getResources().getString(R.string.km) + "  " + getDirection(bPlaybackDeviceInfo.deg) + "  " + getResources().getString(R.string.distance) + ": " + Math.round(totalDistance * 1000) / 1000.0 + getResources().getString(R.string.km);

                                            //时间和停留
                                            String strDateLac;
                                            // A positive stay, in minutes since the previous
                                            // record, is appended to the time.
                                            if (bPlaybackDeviceInfo.mins > 0)
                                                strDateLac = getResources().getString(R.string.time) + "：" + bPlaybackDeviceInfo.UpDateTime + " " + getResources().getString(R.string.stay) + ":" + bPlaybackDeviceInfo.mins + getResources().getString(R.string.mins);
                                            else
                                                strDateLac = getResources().getString(R.string.time) + "：" + bPlaybackDeviceInfo.UpDateTime;


                                            //累加距离
                                            totalDistance += MapUtil.getDistance(aPlaybackDeviceInfo.lat_baidu, aPlaybackDeviceInfo.lng_baidu, bPlaybackDeviceInfo.lat_baidu, bPlaybackDeviceInfo.lng_baidu);
                                            // A one-point track plays a point-to-itself step, so
                                            // its distance is forced back to 0.
                                            if (points.size() == 1)
                                                totalDistance = 0;

                                            String[] ss = {strCarinfo, strSpdDir, strDateLac};
                                            Message message = new Message();
                                            message.what = MSG_TOP_BAR;
                                            message.obj = ss;


                                            // The views are updated on the main thread through
                                            // handler; the order of ss matches tViewLine0 to
                                            // tViewLine2.
                                            handler.sendMessage(message);


                                            //获取轨迹线路绘制选项
                                            com.baidu.mapapi.map.PolylineOptions polyOptions = null;

                                            // Line colour follows the end point's source: 0 or 2
                                            // blue, 1 green, 3 the circle_purple colour; any other
                                            // source leaves polyOptions null.
                                            if (bPlaybackDeviceInfo.source == 0 || bPlaybackDeviceInfo.source == 2) {


                                                polyOptions = new com.baidu.mapapi.map.PolylineOptions().width(8).points(list).color(Color.BLUE);
                                            } else if (bPlaybackDeviceInfo.source == 1) {

                                                polyOptions = new com.baidu.mapapi.map.PolylineOptions().width(8).points(list).color(Color.GREEN);
                                            } else if (bPlaybackDeviceInfo.source == 3) {

                                                polyOptions = new com.baidu.mapapi.map.PolylineOptions().width(8).points(list).color(UIUtils.getColor(R.color.circle_purple));
                                            }


                                            com.baidu.mapapi.map.PolylineOptions polyOptions2 = null;
                                            // Overspeed is judged on the segment's start speed:
                                            // for example, a speed of 85 against a limit of 80
                                            // replaces the source-coloured line with a red one of
                                            // width 12.
                                            if (aPlaybackDeviceInfo.spd > speed_limit)   //超速
                                            {
                                                polyOptions2 = new com.baidu.mapapi.map.PolylineOptions().width(12).points(list).color(Color.RED);
                                                polyOptions = polyOptions2;
                                            }

                                            mBaiduMap.addOverlay(polyOptions);


                                            //添加车辆图标
                                            int marker = selDevice.marker;

                                            BitmapDescriptor startBD = null;

                                            // Vehicle icon indices 0 to 10 pick m0 to m10; any
                                            // other value falls back to npin.
                                            switch (marker) {
                                                case 0:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m0);
                                                    break;
                                                case 1:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m1);
                                                    break;

                                                case 2:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m2);
                                                    break;

                                                case 3:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m3);
                                                    break;
                                                case 4:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m4);
                                                    break;
                                                case 5:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m5);
                                                    break;
                                                case 6:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m6);
                                                    break;
                                                case 7:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m7);
                                                    break;
                                                case 8:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m8);
                                                    break;
                                                case 9:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m9);
                                                    break;
                                                case 10:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m10);
                                                    break;
                                                default:
                                                    startBD = BitmapDescriptorFactory
                                                            .fromResource(R.drawable.npin);
                                                    break;

                                            }


                                            com.baidu.mapapi.map.MarkerOptions ooA = new com.baidu.mapapi.map.MarkerOptions()
                                                    .position(b1)
                                                    .icon(startBD);
                                            // Kept in a field so the next tick can remove it.
                                            mBaiduBmarker = (Marker) mBaiduMap.addOverlay(ooA);

                                            // The descriptor is recycled only after the overlay
                                            // using it has been added.
                                            startBD.recycle();

                                            // 停留点标识
                                            if (aPlaybackDeviceInfo.hasStopRemark) {
                                                // A flagged start point gets an icon_stop marker at
                                                // a1 that stays for the rest of the playback.
                                                BitmapDescriptor startB2 = BitmapDescriptorFactory
                                                        .fromResource(R.drawable.icon_stop);
                                                com.baidu.mapapi.map.MarkerOptions ooB = new com.baidu.mapapi.map.MarkerOptions()
                                                        .position(a1)
                                                        .icon(startB2);
                                                mBaiduMap.addOverlay(ooB);

                                                startB2.recycle();
                                            }

                                            // The start point's source sets the status icon on the
                                            // main thread.
                                            Message message_source = new Message();
                                            message_source.what = MSG_MAP_SOURCE_ICON;
                                            message_source.obj = aPlaybackDeviceInfo.source;
                                            handler.sendMessage(message_source);
                                        }


                                        // Recentres on the segment midpoint each tick: zoom 15 on
                                        // the first pair, then the current zoom, so the user's
                                        // zoom changes are kept.
                                        com.baidu.mapapi.model.LatLngBounds bound = builder2.build();

                                        MapStatus ms = mBaiduMap.getMapStatus();
                                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(bound.getCenter(), index == 0 ? 15.0f : ms.zoom);
                                        mBaiduMap.setMapStatus(u);


                                    } else {
                                        // Completion: the last fetched point's source picks the
                                        // final icon, and handler shows the summary and cancels
                                        // the timer. index still grows below, so any further tick
                                        // lands in this branch again.
                                        lastType = points.get(points.size() - 1).source;
                                        Message message = new Message();
                                        message.what = MSG_MAP_FINISH;
                                        handler.sendMessage(message);
                                    }


                                    index++;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }, new Date(), speed * 100);
                    } else if (mGoogleMap != null) {
                        // Google branch: clears old lines and markers, then builds the same
                        // doubled pair list as the Baidu branch, using the Google coordinates.
                        mGoogleMap.clear();
                        final List<PlaybackDeviceInfo> pbInfoList = new ArrayList<>();
                        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                        index = 0;
                        while (index < points.size()) {
                            try {
                                List<LatLng> list = new ArrayList<LatLng>();

                                if (index + 1 < points.size()) {
                                    aPlaybackDeviceInfo = points.get(index);
                                    bPlaybackDeviceInfo = points.get(index + 1);
                                    aPlaybackDeviceInfo.hasStopRemark = false;
                                    //区域判断
                                    if (isAllow(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google, bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google)) {

                                        try {
                                            // Same stop rule as the Baidu branch: the gap is
                                            // stored on the later point and flags the earlier one
                                            // when it reaches stopTime.
                                            int nmins = MapUtil.minsBetween(aPlaybackDeviceInfo.UpDateDate, bPlaybackDeviceInfo.UpDateDate);
                                            bPlaybackDeviceInfo.mins = nmins;

                                            if (nmins >= stopTime)
                                                aPlaybackDeviceInfo.hasStopRemark = true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        LatLng a1 = new LatLng(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google);
                                        LatLng b1 = new LatLng(bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google);


                                        // pbInfoList 包含经纬度、方向盘等信息
                                        pbInfoList.add(aPlaybackDeviceInfo);
                                        pbInfoList.add(bPlaybackDeviceInfo);

                                        builder.include(a1);
                                        builder.include(b1);
                                    }


                                } else if (points.size() == 1) {
                                    // A lone point is paired with itself, as in the Baidu branch.
                                    aPlaybackDeviceInfo = points.get(index);
                                    bPlaybackDeviceInfo = points.get(index);
                                    aPlaybackDeviceInfo.hasStopRemark = false;
                                    //区域判断
                                    if (isAllow(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google, bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google)) {

                                        try {
                                            int nmins = MapUtil.minsBetween(aPlaybackDeviceInfo.UpDateDate, bPlaybackDeviceInfo.UpDateDate);
                                            bPlaybackDeviceInfo.mins = nmins;

                                            if (nmins >= stopTime)
                                                aPlaybackDeviceInfo.hasStopRemark = true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        LatLng a1 = new LatLng(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google);
                                        LatLng b1 = new LatLng(bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google);


                                        // pbInfoList 包含经纬度、方向盘等信息
                                        pbInfoList.add(aPlaybackDeviceInfo);
                                        pbInfoList.add(bPlaybackDeviceInfo);

                                        builder.include(a1);
                                        builder.include(b1);
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            index++;
                        }


                        //放大地图显示点
                        final com.google.android.gms.maps.model.LatLngBounds bounds = builder.build();
                        // The camera jumps without animation to the centre of all paired points at
                        // zoom 15.
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15.0f)); //移动地图


                        index = 0;
                        timer = new Timer();

                        // Uses the same period as the Baidu timer; every map change in this task
                        // is wrapped in a Message so the GoogleMap is used only from handler on
                        // the main thread.
                        timer.schedule(new TimerTask() {

                            @Override
                            public synchronized void run() {
                                try {


                                    com.google.android.gms.maps.model.LatLngBounds.Builder builder2 = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                                    List<LatLng> list = new ArrayList<LatLng>();
                                    if (index + 1 < pbInfoList.size())    //画出2个点之间轨迹
                                    {
                                        aPlaybackDeviceInfo = pbInfoList.get(index);
                                        bPlaybackDeviceInfo = pbInfoList.get(index + 1);
                                        // Start time captured for the first pair only, end time
                                        // for every pair.
                                        if (index == 0)
                                            recordStartTime = aPlaybackDeviceInfo.UpDateTime;

                                        recordEndTime = bPlaybackDeviceInfo.UpDateTime;

                                        //区域判断
                                        if (isAllow(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google, bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google)) {
                                            LatLng a1 = new LatLng(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google);
                                            LatLng b1 = new LatLng(bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google);

                                            //轨迹线路
                                            list.add(a1);
                                            builder2.include(a1);

                                            list.add(b1);
                                            builder2.include(b1);

                                            //车牌名称
                                            DeviceInfo carInfo1 = selDevice;
                                            // The distance in the speed line is the total before
                                            // this segment is added.
                                            String strCarinfo = getResources().getString(R.string.device) + "：" + carInfo1.name + " [" + carInfo1.imei + "]";

                                            //车速和方向
                                            String strSpdDir = getResources().getString(R.string.speed) + "：" + bPlaybackDeviceInfo.spd + getResources().getString(R.string.km) + "  " + getDirection(bPlaybackDeviceInfo.deg) + "   " + getResources().getString(R.string.distance) + ": " + Math.round(totalDistance * 1000) / 1000.0 + getResources().getString(R.string.km);

                                            //时间和停留
                                            String strDateLac;
                                            if (bPlaybackDeviceInfo.mins > 0)
                                                strDateLac = getResources().getString(R.string.time) + "：" + bPlaybackDeviceInfo.UpDateTime + " " + getResources().getString(R.string.stay) + ":" + bPlaybackDeviceInfo.mins + getResources().getString(R.string.mins);
                                            else
                                                strDateLac = getResources().getString(R.string.time) + "：" + bPlaybackDeviceInfo.UpDateTime;



                                            //累加距离
                                            totalDistance += MapUtil.getDistance(aPlaybackDeviceInfo.lat_google, aPlaybackDeviceInfo.lng_google, bPlaybackDeviceInfo.lat_google, bPlaybackDeviceInfo.lng_google);
                                            // One-point tracks show a distance of 0.
                                            if (points.size() == 1)
                                                totalDistance = 0;

                                            String[] ss = {strCarinfo, strSpdDir, strDateLac};
                                            Message message = new Message();
                                            message.what = MSG_TOP_BAR;
                                            message.obj = ss;
                                            // Info bar text goes to the main thread in the same
                                            // three-line order as the Baidu branch.
                                            handler.sendMessage(message);

                                            //获取轨迹线路绘制选项
                                            PolylineOptions polyOptions = null;
                                            // Google line colours: 0/2 blue (width 4), 1 green
                                            // (width 8), 3 cyan. An overspeed segment replaces
                                            // the source colour with red.
                                            if (bPlaybackDeviceInfo.source == 0 || bPlaybackDeviceInfo.source == 2) {
                                                polyOptions = new PolylineOptions().width(4).addAll(list).color(Color.BLUE);

                                            } else if (bPlaybackDeviceInfo.source == 1) {
                                                polyOptions = new PolylineOptions().width(8).addAll(list).color(Color.GREEN);

                                            } else if (bPlaybackDeviceInfo.source == 3) {
                                                polyOptions = new PolylineOptions().width(4).addAll(list).color(Color.CYAN);
                                            }
                                            // Overspeed on the start point replaces the source
                                            // colour with red, kept at width 4.
                                            if (aPlaybackDeviceInfo.spd > speed_limit)   //超速
                                            {
                                                polyOptions = new PolylineOptions().width(4).addAll(list).color(Color.RED);

                                            }

                                            message = new Message();
                                            message.what = MSG_MAP_POLYGON_OPTION;
                                            message.obj = polyOptions;
                                            // May carry null when no colour case matched; handler
                                            // skips a null entry.
                                            handler.sendMessage(message);



                                            com.google.android.gms.maps.model.BitmapDescriptor startBD = null;

                                            int marker_id = selDevice.marker;
                                            // Vehicle icon indices 0 to 10 pick m0 to m10; any
                                            // other value uses npin.
                                            switch (marker_id) {
                                                case 0:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m0);
                                                    break;
                                                case 1:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m1);
                                                    break;

                                                case 2:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m2);
                                                    break;

                                                case 3:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m3);
                                                    break;
                                                case 4:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m4);
                                                    break;
                                                case 5:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m5);
                                                    break;
                                                case 6:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m6);
                                                    break;
                                                case 7:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m7);
                                                    break;
                                                case 8:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m8);
                                                    break;
                                                case 9:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m9);
                                                    break;
                                                case 10:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.m10);
                                                    break;
                                                default:
                                                    startBD = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                            .fromResource(R.drawable.npin);
                                                    break;

                                            }


                                            // 停留点标识
                                            if (aPlaybackDeviceInfo.hasStopRemark) {
                                                // Stop points use npin_red here and are added as
                                                // extra markers at the segment start that handler
                                                // does not track.
                                                com.google.android.gms.maps.model.BitmapDescriptor startBD2 = com.google.android.gms.maps.model.BitmapDescriptorFactory
                                                        .fromResource(R.drawable.npin_red);
                                                MarkerOptions state = new MarkerOptions()
                                                        .position(a1)
                                                        .icon(startBD2);
                                                message = new Message();
                                                message.what = MSG_MAP_STOP_MARKER_OPTION;
                                                message.obj = state;
                                                handler.sendMessage(message);
                                            }

                                            // Vehicle marker at the segment end; handler removes
                                            // the previous one first.
                                            MarkerOptions state = new MarkerOptions()
                                                    .position(b1)
                                                    .icon(startBD);

                                            message = new Message();
                                            message.what = MSG_MAP_MARKER_OPTION;
                                            message.obj = state;
                                            handler.sendMessage(message);

                                            message = new Message();
                                            message.what = MSG_MAP_SOURCE_ICON;
                                            message.obj = aPlaybackDeviceInfo.source;
                                            handler.sendMessage(message);

                                        }

                                        // The camera follows the segment midpoint, and handler
                                        // keeps the current zoom.
                                        com.google.android.gms.maps.model.LatLngBounds bound = builder2.build();
                                        Message message = new Message();
                                        message.what = MSG_MAP_MOVE_CARMERA;
                                        message.obj = bound.getCenter();
                                        handler.sendMessage(message);

                                    } else {
                                        // Cancels from inside the task and then sends the finish
                                        // message; lastType is not set on this path, so the
                                        // summary icon uses whatever value lastType already holds.
                                        timer.cancel();
                                        Message message = new Message();
                                        message.what = MSG_MAP_FINISH;
                                        handler.sendMessage(message);
                                    }


                                    // Advanced after every tick, including the finishing one.
                                    index++;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }, new Date(), speed * 100);
                    }


                }

            } catch (Exception ex) {
                // Any failure while pairing or scheduling is printed; the progress dialog is still
                // dismissed below.
                ex.printStackTrace();
            }


            // Dismissed on every path, even when doInBackground already dismissed it after a parse
            // failure.
            mProgressDilog.dissmissProgressDilog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {

        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }


    @Override
    public void onMapLoaded() {

    }


    /**
     * Parses a local yyyy-MM-dd HH:mm:ss string and passes the Date to
     * DateUtil.getUTCDateInUrlFormat with the same pattern; returns null when parsing fails. A
     * single-digit seconds field such as the "0" that update sends still parses, because the
     * numeric field accepts it at the end of the text.
     */
    public String zone2UTC(String srcTime) {
        SimpleDateFormat src = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String strUrl = null;
        try {
            Date date = src.parse(srcTime);
            strUrl = DateUtil.getUTCDateInUrlFormat("yyyy-MM-dd HH:mm:ss", date);
        } catch (ParseException e1) {

            e1.printStackTrace();
        }

        return strUrl;
    }


    public static boolean isAllow(double slat, double slon, double elat, double elon) {
        return true;
    }
}
