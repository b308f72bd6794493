/*
 * Loads, edits and saves up to three attendance slots for the current tracker device, each made of
 * a time window, a set of weekdays and either a map location or a Wi-Fi SSID. onCreate binds the
 * widgets and hides rows by device number prefix, then initData fetches the stored schedule from
 * api_att.php, and setdata spreads that semicolon-separated text over the three slots. Every click
 * goes through onClick, which toggles the weekArr arrays, opens the time picker through the shared
 * position field, launches SeleAttActivity for a location, or saves. send2Net checks the slots,
 * rebuilds the text in the same format and sends it to api_natt.php. Both requests stamp and check
 * Config.logTime as a throttle.
 */
package com.melvidor.gps365.menuact;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤设置
 */
public class AttendanceActivity extends BaseActivity {

    static final double a = 6.378245E06;
    static final double ee = 0.006693421622965943;
    static final double pi = 3.141592653589793;

    private String tag = this.getClass().getSimpleName() + ":------";
    private DeviceInfo device;
    /**
     * Days chosen for slot 1: index i holds i+1 when that day is chosen and 0 when not, so
     * {1,0,3,0,0,0,0} means days 1 and 3. onClick and setdata keep this shape, and arr2Str turns
     * it into "1,3" for sending.
     */
    private int[] weekArr1 = {0, 0, 0, 0, 0, 0, 0};
    private int[] weekArr2 = {0, 0, 0, 0, 0, 0, 0};
    private int[] weekArr3 = {0, 0, 0, 0, 0, 0, 0};

    private int senderr = 0;


    /**
     * Each slot's start and end buttons keep their time only as "HH:mm" label text, and the
     * location button keeps its location only as label text. send2Net reads these labels directly,
     * so changing how a label is written changes what gets saved.
     */
    Button btnT1Start;
    Button btnT1End;
    Button btnLocation1;
    Button btnT2Start;
    Button btnT2End;
    Button btnLocation2;
    Button btnT3Start;
    Button btnT3End;
    Button btnLocation3;
    /**
     * Weekday boxes for slots 1, 2 and 3. Box number n matches index n-1 of weekArr1, weekArr2 and
     * weekArr3 respectively.
     */
    RadioButton arb1, arb2, arb3, arb4, arb5, arb6, arb7;
    RadioButton brb1, brb2, brb3, brb4, brb5, brb6, brb7;
    RadioButton crb1, crb2, crb3, crb4, crb5, crb6, crb7;
    /**
     * SSID fields for the three slots. The code that picks a location clears the matching SSID
     * field, and the code that picks an SSID clears the matching location, so a slot usually ends
     * up with only one of the two.
     */
    EditText etSSID1, etSSID2, etSSID3;
    TextView t1, t2, t3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance);
        // initViews binds the widget fields that onClick, setdata and send2Net read. initListener
        // then routes every clickable id to onClick.
        initViews();
        initListener();
        mProgressDilog = new MProgressDilog(this);
        scan1 = (ImageView) findViewById(R.id.scan1);
        scan2 = (ImageView) findViewById(R.id.scan2);
        scan3 = (ImageView) findViewById(R.id.scan3);
        wk1 = (LinearLayout) findViewById(R.id.wk1);
        wk2 = (LinearLayout) findViewById(R.id.wk2);
        wk3 = (LinearLayout) findViewById(R.id.wk3);
        tm1 = (LinearLayout) findViewById(R.id.tm1);
        tm2 = (LinearLayout) findViewById(R.id.tm2);
        tm3 = (LinearLayout) findViewById(R.id.tm3);
        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
            btnT1Start = (Button) findViewById(R.id.btnT1Start);
            btnT1End = (Button) findViewById(R.id.btnT1End);
            btnLocation1 = (Button) findViewById(R.id.btnLocation1);
            etSSID1 = (EditText) findViewById(R.id.etSSID1);
            arb1 = (RadioButton) findViewById(R.id.arb1);
            arb2 = (RadioButton) findViewById(R.id.arb2);
            arb3 = (RadioButton) findViewById(R.id.arb3);
            arb4 = (RadioButton) findViewById(R.id.arb4);
            arb5 = (RadioButton) findViewById(R.id.arb5);
            arb6 = (RadioButton) findViewById(R.id.arb6);
            arb7 = (RadioButton) findViewById(R.id.arb7);
            btnT2Start = (Button) findViewById(R.id.btnT2Start);
            btnT2End = (Button) findViewById(R.id.btnT2End);
            btnLocation2 = (Button) findViewById(R.id.btnLocation2);
            etSSID2 = (EditText) findViewById(R.id.etSSID2);
            brb1 = (RadioButton) findViewById(R.id.brb1);
            brb2 = (RadioButton) findViewById(R.id.brb2);
            brb3 = (RadioButton) findViewById(R.id.brb3);
            brb4 = (RadioButton) findViewById(R.id.brb4);
            brb5 = (RadioButton) findViewById(R.id.brb5);
            brb6 = (RadioButton) findViewById(R.id.brb6);
            brb7 = (RadioButton) findViewById(R.id.brb7);
            btnT3Start = (Button) findViewById(R.id.btnT3Start);
            btnT3End = (Button) findViewById(R.id.btnT3End);
            btnLocation3 = (Button) findViewById(R.id.btnLocation3);
            etSSID3 = (EditText) findViewById(R.id.etSSID3);
            crb1 = (RadioButton) findViewById(R.id.crb1);
            crb2 = (RadioButton) findViewById(R.id.crb2);
            crb3 = (RadioButton) findViewById(R.id.crb3);
            crb4 = (RadioButton) findViewById(R.id.crb4);
            crb5 = (RadioButton) findViewById(R.id.crb5);
            crb6 = (RadioButton) findViewById(R.id.crb6);
            crb7 = (RadioButton) findViewById(R.id.crb7);
        }


        try {
            // The rest of onCreate and setdata work on this device object taken from the
            // application-wide current device.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            return;
        }

        LinearLayout lygps1 = (LinearLayout) findViewById(R.id.lygps1);
        LinearLayout lygps2 = (LinearLayout) findViewById(R.id.lygps2);
        LinearLayout lygps3 = (LinearLayout) findViewById(R.id.lygps3);
        LinearLayout lywifi1 = (LinearLayout) findViewById(R.id.lywifi1);
        LinearLayout lywifi2 = (LinearLayout) findViewById(R.id.lywifi2);
        LinearLayout lywifi3 = (LinearLayout) findViewById(R.id.lywifi3);
        // Device ids starting with "9" or "302" keep a single slot: the Wi-Fi rows, GPS rows 2 and
        // 3, and weekday rows 2 and 3 are hidden, which leaves slot 1 with GPS. All other devices
        // keep all three slots, but none of the GPS rows.
        if (device.device.startsWith("9") || device.device.startsWith("302")) {
            lywifi1.setVisibility(View.GONE);
            lywifi2.setVisibility(View.GONE);
            lywifi3.setVisibility(View.GONE);
            lygps2.setVisibility(View.GONE);
            lygps3.setVisibility(View.GONE);
            wk2.setVisibility(View.GONE);
            wk3.setVisibility(View.GONE);
        } else {
            lygps1.setVisibility(View.GONE);
            lygps2.setVisibility(View.GONE);
            lygps3.setVisibility(View.GONE);
        }

        try {
            // A negative stop value makes the screen show the expiry date and a renew hint, then
            // close before any request is made. Any exception raised in this check is ignored, and
            // setup continues.
            if (device.stop < 0) {
                Toast.makeText(AttendanceActivity.this, device.name + " " + UIUtils.getString(R.string.expire_time) + ":" + device.exp + "\n" + UIUtils.getString(R.string.renew), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (Exception e) {

        }

        // The progress dialog is shown only when a request is about to start. The initData
        // callbacks dismiss it again.
        if (isNetworkConnected(AttendanceActivity.this)) {
            mProgressDilog.showProgressDilog(null);
            initData();
        } else {
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Records the slot (1 to 3) that asked for a Wi-Fi scan while the location permission request
     * is pending. onRequestPermissionsResult uses it to run scanWifi for the same slot.
     */
    int mode = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 12 is the one the SSID fields' right-drawable handlers use. Any other code
        // is passed to the base class.
        if (requestCode == 12) {
            // Only the first entry is checked, which corresponds to ACCESS_FINE_LOCATION in
            // PERMISSIONS_STORAGE. When it is granted, the screen may first open location
            // settings, and the scan runs straight after without waiting for the user to return.
            int result = grantResults[0];
            if (result == PackageManager.PERMISSION_GRANTED) {
                openGPSSettings();
                scanWifi(mode);
            } else if (result == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openGPSSettings() {
        // When the GPS provider is off, this opens the system location-source settings screen.
        // When GPS is already on, nothing happens.
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

    }

    public void initData() {
        String url;

        // The query carries the current IMEI and the zone value returned by MapUtil.getzone for
        // this activity.
        url = Config.SERVER_URL + "api_att.php?" + "imei=" + MelviDorApplication.currentImei + "&tm=" + MapUtil.getzone(AttendanceActivity.this);
        // This is a throttle shared through Config.logTime: a call less than 200 ms after the last
        // stamp returns at once. That early return also skips the SSID listeners registered
        // further down. Otherwise the stamp moves to now, and both callbacks below measure elapsed
        // time from it.
        long tc = System.currentTimeMillis() - Config.logTime;

        if (tc < 200) {
            return;
        } else {
            Config.logTime = System.currentTimeMillis();
        }
        IOUtils.log(getApplicationContext(), url);
        // A GET request with the app's User-Agent header and 12-second connect, read and write
        // timeouts. The result arrives in one of the two callbacks.
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // After ChangeIP(22), setdata still runs on a failed request, so the fields show
                // whatever device.att already held.
                IOUtils.ChangeIP(22);
                setdata();
                if (mProgressDilog != null)
                    mProgressDilog.dissmissProgressDilog();
            }

            @Override
            public void onResponse(String response, int id) {
                IOUtils.log(getApplicationContext(), response);
                // Whole seconds since the stamp: 2999 ms gives 2 and does not call ChangeIP, while
                // 3000 ms gives 3 and does.
                long temp_time_num0 = (System.currentTimeMillis() - Config.logTime) / 1000;
                if (temp_time_num0 >= 3)
                    IOUtils.ChangeIP(22);
                senderr = 0;
                // A reply exactly 18 characters long, or one containing "Err", counts as a
                // failure. The fields are then left as they are and setdata is not called.
                if (response.length() == 18 || response.contains("Err")) {
                    if (mProgressDilog != null)
                        mProgressDilog.dissmissProgressDilog();
                    return;
                } else {
                    try {
                        // The expected body is a JSON array whose first object has an "att"
                        // string. If parsing fails, device.att keeps its old value, and setdata
                        // still runs on it.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject o = jsonArray.getJSONObject(0);
                        String att = o.getString("att");
                        device.att = att;
                    } catch (Exception ex) {
                    }
                    setdata();
                    if (mProgressDilog != null)
                        mProgressDilog.dissmissProgressDilog();
                }
            }
        });


        // When a slot 1 SSID field that already holds text gains focus, the slot's location label
        // is cleared.
        etSSID1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etSSID1.getText().toString().length() > 0)
                        btnLocation1.setText("");
                }

            }
        });
        // DrawableUtil reports taps on the field's left and right drawables, and only the right
        // one acts. It clears the location, then either scans Wi-Fi at once or, without fine
        // location permission, stores mode 1 and requests permission. The scan then continues in
        // onRequestPermissionsResult.
        new DrawableUtil(etSSID1, new DrawableUtil.OnDrawableListener() {
            @Override
            public void onLeft(View v, Drawable left) {

            }

            @Override
            public void onRight(View v, Drawable right) {
                btnLocation1.setText("");
                if (ActivityCompat.checkSelfPermission(AttendanceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mode = 1;
                    ActivityCompat.requestPermissions(AttendanceActivity.this, PERMISSIONS_STORAGE, 12);
                } else {
                    scanWifi(1);
                }

            }
        });

        // Same focus rule as slot 1, applied to slot 2's SSID and location.
        etSSID2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etSSID2.getText().toString().length() > 0)
                        btnLocation2.setText("");
                }

            }
        });
        // Slot 2 version of the right-drawable scan, using mode 2.
        new DrawableUtil(etSSID2, new DrawableUtil.OnDrawableListener() {
            @Override
            public void onLeft(View v, Drawable left) {

            }

            @Override
            public void onRight(View v, Drawable right) {
                btnLocation2.setText("");
                if (ActivityCompat.checkSelfPermission(AttendanceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mode = 2;
                    ActivityCompat.requestPermissions(AttendanceActivity.this, PERMISSIONS_STORAGE, 12);
                } else {
                    scanWifi(2);
                }
            }
        });

        // Same focus rule as slot 1, applied to slot 3's SSID and location.
        etSSID3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etSSID3.getText().toString().length() > 0)
                        btnLocation3.setText("");
                }

            }
        });
        // Slot 3 version of the right-drawable scan, using mode 3.
        new DrawableUtil(etSSID3, new DrawableUtil.OnDrawableListener() {
            @Override
            public void onLeft(View v, Drawable left) {

            }

            @Override
            public void onRight(View v, Drawable right) {
                btnLocation3.setText("");
                if (ActivityCompat.checkSelfPermission(AttendanceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mode = 3;
                    ActivityCompat.requestPermissions(AttendanceActivity.this, PERMISSIONS_STORAGE, 12);
                } else {
                    scanWifi(3);
                }

            }
        });
    }

    /**
     * Tells which time button opened the picker: 1 and 2 are slot 1 start and end, 3 and 4 are
     * slot 2, 5 and 6 are slot 3. onCreateDialog reads it to seed the picker, and
     * timePickerListener reads it to write the result back.
     */
    private int position;
    private ImageView scan1, scan2, scan3;
    LinearLayout wk1, wk2, wk3, tm1, tm2, tm3;


    /**
     * Fills the widgets from device.att. Entries are separated by ";" and each has the form
     * "days|start-end|location|ssid". For example, "1,3|08:00-17:00||Office" gives slot 1 the
     * times 08:00 and 17:00, an empty location, the SSID Office, and boxes 1 and 3.
     */
    private void setdata() {
        String att = device.att;
        // A schedule of "null" or "NULL" means none is stored, so the widgets keep their layout
        // defaults.
        if (att.equals("null") || att.equals(null) || att.equals("NULL")) return;
        String date1 = "";
        // String.split drops trailing empty parts, so "a;b;" as built by send2Net gives 2 entries.
        // An empty att gives one empty entry, which clears slot 1's location and SSID. More than 3
        // entries match no case, and nothing is filled.
        String[] split = att.split(";");
        int attNum = split.length;

        // Each case falls through so that all earlier slots are filled as well
        switch (attNum) {
            case 3:
                // The "|" has to be escaped because split takes a regular expression, where a bare
                // | means alternation.
                String[] split2 = split[2].split("\\|");
                date1 = split2[0];
                // An empty day list marks the slot as unused: only its location and SSID are
                // cleared, while its times and day boxes stay as they are.
                if (!date1.equals("")) {
                    String param1 = split2[1];
                    // The window is split at "-", so "08:00-17:00" gives "08:00" and "17:00".
                    String[] times3 = param1.split("-");
                    btnT3Start.setText(times3[0]);
                    btnT3End.setText(times3[1]);
                    try {
                        // A missing third field throws, and the catch clears the location. A real
                        // location in slot 3 also clears the SSID field, which the next block then
                        // refills from the fourth field.
                        String zuobiao3 = split2[2];
                        if (!zuobiao3.equals("null") && !zuobiao3.equals(null) && !zuobiao3.equals("")) {
                            // A location text containing "0.0,0.0" is shown as no location in this
                            // slot.
                            if (zuobiao3.contains("0.0,0.0")) {
                                btnLocation3.setText("");
                            } else {
                                btnLocation3.setText(zuobiao3);
                                etSSID3.setText("");
                            }

                        } else {
                            btnLocation3.setText("");
                        }
                    } catch (Exception e) {
                        btnLocation3.setText("");
                    }
                    try {
                        // The fourth field is missing whenever the SSID was empty, because split
                        // drops trailing empty parts. For example, "2|09:00-18:00|loc|" gives only
                        // three parts, so this index throws and the catch clears the field.
                        String ssid3 = split2[3];
                        if (!ssid3.equals(null) && !ssid3.equals("null") && !ssid3.equals("")) {
                            etSSID3.setText(ssid3);
                        } else {
                            etSSID3.setText("");
                        }
                    } catch (Exception e) {
                        etSSID3.setText("");
                        e.printStackTrace();
                    }

                    // Each day d sets weekArr3[d-1] = d, so "2,5" fills index 1 with 2 and index 4
                    // with 5. A value outside 1 to 7, or one that is not a number, throws out of
                    // setdata, because this loop has no catch.
                    String[] split4 = date1.split(",");
                    for (int i = 0; i < split4.length; i++) {
                        int week = Integer.parseInt(split4[i]);
                        weekArr3[week - 1] = week;
                    }
                    // Boxes are only ever checked here, never cleared, and weekArr3 entries are
                    // only ever set. So days already chosen on screen stay chosen after a load.
                    for (int i = 0; i < weekArr3.length; i++) {
                        if (weekArr3[0] == 1) {
                            crb1.setChecked(true);
                        }
                        if (weekArr3[1] == 2) {
                            crb2.setChecked(true);
                        }
                        if (weekArr3[2] == 3) {
                            crb3.setChecked(true);
                        }
                        if (weekArr3[3] == 4) {
                            crb4.setChecked(true);
                        }
                        if (weekArr3[4] == 5) {
                            crb5.setChecked(true);
                        }
                        if (weekArr3[5] == 6) {
                            crb6.setChecked(true);
                        }
                        if (weekArr3[6] == 7) {
                            crb7.setChecked(true);
                        }
                    }
                } else {
                    btnLocation3.setText("");
                    etSSID3.setText("");
                }

            // Slot 2 follows the slot 3 rules, with two differences: a location containing
            // "0.0,0.0" is not filtered, and an empty location is written to the label as it is.
            case 2:
                String[] split5 = split[1].split("\\|");
                date1 = split5[0];
                if (!date1.equals("")) {
                    String param1 = split5[1];
                    String[] times2 = param1.split("-");
                    btnT2Start.setText(times2[0]);
                    btnT2End.setText(times2[1]);
                    try {
                        String zuobiao2 = split5[2];
                        if (!zuobiao2.equals("null") && !zuobiao2.equals(null) && zuobiao2 != null) {
                            btnLocation2.setText(zuobiao2);
                            etSSID2.setText("");
                        } else {
                            btnLocation2.setText("");
                        }
                    } catch (Exception e) {
                        btnLocation2.setText("");
                    }
                    try {
                        String ssid2 = split5[3];
                        if (!ssid2.equals("null") && !ssid2.equals(null) && ssid2 != null) {
                            etSSID2.setText(ssid2);
                        } else {
                            etSSID2.setText("");
                        }
                    } catch (Exception e) {
                        etSSID2.setText("");
                        e.printStackTrace();
                    }
                    // Each day d sets weekArr2[d-1] = d. A day outside 1 to 7 throws out of
                    // setdata.
                    String[] split7 = date1.split(",");
                    for (int i = 0; i < split7.length; i++) {
                        int week = Integer.parseInt(split7[i]);
                        weekArr2[week - 1] = week;
                    }
                    for (int i = 0; i < weekArr2.length; i++) {
                        if (weekArr2[0] == 1) {
                            brb1.setChecked(true);
                        }
                        if (weekArr2[1] == 2) {
                            brb2.setChecked(true);
                        }
                        if (weekArr2[2] == 3) {
                            brb3.setChecked(true);
                        }
                        if (weekArr2[3] == 4) {
                            brb4.setChecked(true);
                        }
                        if (weekArr2[4] == 5) {
                            brb5.setChecked(true);
                        }
                        if (weekArr2[5] == 6) {
                            brb6.setChecked(true);
                        }
                        if (weekArr2[6] == 7) {
                            brb7.setChecked(true);
                        }
                    }
                } else {
                    btnLocation2.setText("");
                    etSSID2.setText("");
                }

            // Slot 1 follows the same rules as slot 2. Because of fall-through, it is filled for
            // any entry count from 1 to 3.
            case 1:
                String[] split8 = split[0].split("\\|");
                date1 = split8[0];
                if (!date1.equals("")) {
                    String param1 = split8[1];
                    String[] times1 = param1.split("-");
                    btnT1Start.setText(times1[0]);
                    btnT1End.setText(times1[1]);
                    try {
                        String zuobiao1 = split8[2];
                        if (!zuobiao1.equals("null") && !zuobiao1.equals(null) && zuobiao1 != null) {
                            btnLocation1.setText(zuobiao1);
                            etSSID1.setText("");
                        } else {
                            btnLocation1.setText("");
                        }
                    } catch (Exception e) {
                        btnLocation1.setText("");
                        e.printStackTrace();
                    }
                    try {
                        String ssid1 = split8[3];
                        if (!ssid1.equals("null") && !ssid1.equals(null) && ssid1 != null) {
                            etSSID1.setText(ssid1);
                        } else {
                            etSSID1.setText("");
                        }
                    } catch (Exception e) {
                        etSSID1.setText("");
                        e.printStackTrace();
                    }
                    // Each day d sets weekArr1[d-1] = d. For example, "1,7" fills index 0 with 1
                    // and index 6 with 7.
                    String[] split10 = date1.split(",");
                    for (int i = 0; i < split10.length; i++) {
                        int week = Integer.parseInt(split10[i]);
                        weekArr1[week - 1] = week;
                    }
                    for (int i = 0; i < weekArr1.length; i++) {
                        if (weekArr1[0] == 1) {
                            arb1.setChecked(true);
                        }
                        if (weekArr1[1] == 2) {
                            arb2.setChecked(true);
                        }
                        if (weekArr1[2] == 3) {
                            arb3.setChecked(true);
                        }
                        if (weekArr1[3] == 4) {
                            arb4.setChecked(true);
                        }
                        if (weekArr1[4] == 5) {
                            arb5.setChecked(true);
                        }
                        if (weekArr1[5] == 6) {
                            arb6.setChecked(true);
                        }
                        if (weekArr1[6] == 7) {
                            arb7.setChecked(true);
                        }
                    }
                } else {
                    btnLocation1.setText("");
                    etSSID1.setText("");
                }

        }
    }

    /**
     * Holds the fine and coarse location permissions. They are requested with code 12 before a
     * Wi-Fi scan, which needs location permission to return results.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The single handler for every id that initListener registers. It switches on the view id.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Opens SeleAttActivity for slot 2 with request code 1, and onActivityResult maps code
            // 1 back to slot 2. The picker gets a "Location" bundle holding latR and lonR.
            case R.id.btnLocation2:
                Intent seleAttaActivity1 = getSeleAttaActivity(null);
                double zuobiao1latR = 0;
                double zuobiao1lonR = 0;
                String zuobiao1String = btnLocation2.getText().toString().trim();
                Bundle latlng1 = new Bundle();

                // Everything after the label's first character is parsed as "lat,lon". For
                // example, a label such as "x22.5,114.1" gives latR 22.5 and lonR 114.1. A label
                // that does not fit this shape throws NumberFormatException here, where it is not
                // caught.
                if (!TextUtils.isEmpty(zuobiao1String) && !zuobiao1String.equals(null) && !zuobiao1String.equals("null")) {
                    zuobiao1String = zuobiao1String.substring(1, zuobiao1String.length());
                    String[] split = zuobiao1String.split(",");
                    zuobiao1latR = Double.parseDouble(split[0]);
                    zuobiao1lonR = Double.parseDouble(split[1]);
                    latlng1.putDouble("latR", zuobiao1latR);
                    latlng1.putDouble("lonR", zuobiao1lonR);
                } else {
                    // With no location yet, the map opens at the device's last position. For
                    // mapType 2 it uses the device's Google fields converted through MapConvert,
                    // and otherwise the raw latitude and longitude.
                    DeviceInfo device1 = MelviDorApplication.currentDevice;
                    if (Config.mapType == 2) {
                        try {
                            LatLng latLng = MapConvert.googleMapLatLngFromDevice(device1, device1.latitude_google, device1.longitude_google);
                            zuobiao1latR = latLng.latitude;
                            zuobiao1lonR = latLng.longitude;
                            latlng1.putDouble("latR", zuobiao1latR);
                            latlng1.putDouble("lonR", zuobiao1lonR);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            zuobiao1latR = device1.latitude;
                            zuobiao1lonR = device1.longitude;
                            latlng1.putDouble("latR", zuobiao1latR);
                            latlng1.putDouble("lonR", zuobiao1lonR);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
                seleAttaActivity1.putExtra("Location", latlng1);
                startActivityForResult(seleAttaActivity1, 1);
                break;

            // Slot 1 uses request code 0. Here a single try covers both mapType branches, and a
            // NumberFormatException leaves the bundle without coordinates.
            case R.id.btnLocation1:
                Intent seleAttaActivity = getSeleAttaActivity(null);
                double zuobiao2latR = 0;
                double zuobiao2lonR = 0;
                String zuobiao2String = btnLocation1.getText().toString().trim();
                Bundle latlng = new Bundle();

                if (!TextUtils.isEmpty(zuobiao2String) && !zuobiao2String.equals(null) && !zuobiao2String.equals("null")) {
                    zuobiao2String = zuobiao2String.substring(1, zuobiao2String.length());
                    String[] split = zuobiao2String.split(",");
                    zuobiao2latR = Double.parseDouble(split[0]);
                    zuobiao2lonR = Double.parseDouble(split[1]);
                    latlng.putDouble("latR", zuobiao2latR);
                    latlng.putDouble("lonR", zuobiao2lonR);
                } else {
                    DeviceInfo device2 = MelviDorApplication.currentDevice;
                    int mapType = Config.mapType;
                    try {

                        if (mapType == 2) {
                            LatLng latLng1 = MapConvert.googleMapLatLngFromDevice(device2, device2.latitude_google, device2.longitude_google);
                            zuobiao2latR = latLng1.latitude;
                            zuobiao2lonR = latLng1.longitude;
                            latlng.putDouble("latR", zuobiao2latR);
                            latlng.putDouble("lonR", zuobiao2lonR);

                        } else {
                            zuobiao2latR = device2.latitude;
                            zuobiao2lonR = device2.longitude;
                            latlng.putDouble("latR", zuobiao2latR);
                            latlng.putDouble("lonR", zuobiao2lonR);
                        }
                    } catch (NumberFormatException e) {
                    }

                }
                seleAttaActivity.putExtra("Location", latlng);
                startActivityForResult(seleAttaActivity, 0);
                break;
            // Slot 3 uses request code 2, and its location text is parsed the same way as the
            // other slots.
            case R.id.btnLocation3:
                Intent seleAttaActivity2 = getSeleAttaActivity(null);
                double zuobiao3latR = 0;
                double zuobiao3lonR = 0;
                String zuobiao3String = btnLocation3.getText().toString().trim();
                Bundle latlng3 = new Bundle();

                if (!TextUtils.isEmpty(zuobiao3String) && !zuobiao3String.equals(null) && !zuobiao3String.equals("null")) {
                    zuobiao3String = zuobiao3String.substring(1, zuobiao3String.length());
                    String[] split = zuobiao3String.split(",");
                    zuobiao3latR = Double.parseDouble(split[0]);
                    zuobiao3lonR = Double.parseDouble(split[1]);
                    latlng3.putDouble("latR", zuobiao3latR);
                    latlng3.putDouble("lonR", zuobiao3lonR);
                } else {
                    DeviceInfo device3 = MelviDorApplication.currentDevice;
                    if (Config.mapType == 2) {
                        try {
                            LatLng latLng2 = MapConvert.googleMapLatLngFromDevice(device3, device3.latitude_google, device3.longitude_google);
                            zuobiao3latR = latLng2.latitude;
                            zuobiao3lonR = latLng2.longitude;
                            latlng3.putDouble("latR", zuobiao3latR);
                            latlng3.putDouble("lonR", zuobiao3lonR);

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            zuobiao3latR = device3.latitude;
                            zuobiao3lonR = device3.longitude;
                            latlng3.putDouble("latR", zuobiao3latR);
                            latlng3.putDouble("lonR", zuobiao3lonR);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                }
                seleAttaActivity2.putExtra("Location", latlng3);
                startActivityForResult(seleAttaActivity2, 2);
                break;
            // position has to be set before onCreateDialog runs, because both the seeding and the
            // listener that writes back read it.
            case R.id.btnT1Start:
                position = 1;
                onCreateDialog().show();
                break;
            case R.id.btnT1End:
                position = 2;
                onCreateDialog().show();
                break;
            case R.id.btnT2Start:
                position = 3;
                onCreateDialog().show();
                break;
            case R.id.btnT2End:
                position = 4;
                onCreateDialog().show();
                break;
            case R.id.btnT3Start:
                position = 5;
                onCreateDialog().show();
                break;
            case R.id.btnT3End:
                position = 6;
                onCreateDialog().show();
                break;
            // Each tap toggles the day: index d-1 switches between 0 and d, and the box is set to
            // match. The code sets the checked state itself because tapping a RadioButton can only
            // check it, never uncheck it.
            case R.id.arb1:
                if (weekArr1[0] == 1) {
                    arb1.setChecked(false);
                    weekArr1[0] = 0;
                } else {
                    arb1.setChecked(true);
                    weekArr1[0] = 1;
                }
                break;
            case R.id.arb2:
                if (weekArr1[1] == 2) {
                    arb2.setChecked(false);
                    weekArr1[1] = 0;
                } else {
                    arb2.setChecked(true);
                    weekArr1[1] = 2;
                }
                break;
            case R.id.arb3:
                if (weekArr1[2] == 3) {
                    arb3.setChecked(false);
                    weekArr1[2] = 0;
                } else {
                    arb3.setChecked(true);
                    weekArr1[2] = 3;
                }
                break;
            case R.id.arb4:
                if (weekArr1[3] == 4) {
                    arb4.setChecked(false);
                    weekArr1[3] = 0;
                } else {
                    arb4.setChecked(true);
                    weekArr1[3] = 4;
                }
                break;
            case R.id.arb5:
                if (weekArr1[4] == 5) {
                    arb5.setChecked(false);
                    weekArr1[4] = 0;
                } else {
                    arb5.setChecked(true);
                    weekArr1[4] = 5;
                }
                break;
            case R.id.arb6:
                if (weekArr1[5] == 6) {
                    arb6.setChecked(false);
                    weekArr1[5] = 0;
                } else {
                    arb6.setChecked(true);
                    weekArr1[5] = 6;
                }
                break;
            case R.id.arb7:
                if (weekArr1[6] == 7) {
                    arb7.setChecked(false);
                    weekArr1[6] = 0;
                } else {
                    arb7.setChecked(true);
                    weekArr1[6] = 7;
                }
                break;
            // Slot 2's day boxes toggle weekArr2 with the same 0 or d rule.
            case R.id.brb1:
                if (weekArr2[0] == 1) {
                    brb1.setChecked(false);
                    weekArr2[0] = 0;
                } else {
                    brb1.setChecked(true);
                    weekArr2[0] = 1;
                }
                break;
            case R.id.brb2:
                if (weekArr2[1] == 2) {
                    brb2.setChecked(false);
                    weekArr2[1] = 0;
                } else {
                    brb2.setChecked(true);
                    weekArr2[1] = 2;
                }
                break;
            case R.id.brb3:
                if (weekArr2[2] == 3) {
                    brb3.setChecked(false);
                    weekArr2[2] = 0;
                } else {
                    brb3.setChecked(true);
                    weekArr2[2] = 3;
                }
                break;
            case R.id.brb4:
                if (weekArr2[3] == 4) {
                    brb4.setChecked(false);
                    weekArr2[3] = 0;
                } else {
                    brb4.setChecked(true);
                    weekArr2[3] = 4;
                }
                break;
            case R.id.brb5:
                if (weekArr2[4] == 5) {
                    brb5.setChecked(false);
                    weekArr2[4] = 0;
                } else {
                    brb5.setChecked(true);
                    weekArr2[4] = 5;
                }
                break;
            case R.id.brb6:
                if (weekArr2[5] == 6) {
                    brb6.setChecked(false);
                    weekArr2[5] = 0;
                } else {
                    brb6.setChecked(true);
                    weekArr2[5] = 6;
                }
                break;
            case R.id.brb7:
                if (weekArr2[6] == 7) {
                    brb7.setChecked(false);
                    weekArr2[6] = 0;
                } else {
                    brb7.setChecked(true);
                    weekArr2[6] = 7;
                }
                break;
            // Slot 3's day boxes toggle weekArr3 with the same 0 or d rule.
            case R.id.crb1:
                if (weekArr3[0] == 1) {
                    crb1.setChecked(false);
                    weekArr3[0] = 0;
                } else {
                    crb1.setChecked(true);
                    weekArr3[0] = 1;
                }
                break;
            case R.id.crb2:
                if (weekArr3[1] == 2) {
                    crb2.setChecked(false);
                    weekArr3[1] = 0;
                } else {
                    crb2.setChecked(true);
                    weekArr3[1] = 2;
                }
                break;
            case R.id.crb3:
                if (weekArr3[2] == 3) {
                    crb3.setChecked(false);
                    weekArr3[2] = 0;
                } else {
                    crb3.setChecked(true);
                    weekArr3[2] = 3;
                }
                break;
            case R.id.crb4:
                if (weekArr3[3] == 4) {
                    crb4.setChecked(false);
                    weekArr3[3] = 0;
                } else {
                    crb4.setChecked(true);
                    weekArr3[3] = 4;
                }
                break;
            case R.id.crb5:
                if (weekArr3[4] == 5) {
                    crb5.setChecked(false);
                    weekArr3[4] = 0;
                } else {
                    crb5.setChecked(true);
                    weekArr3[4] = 5;
                }
                break;
            case R.id.crb6:
                if (weekArr3[5] == 6) {
                    crb6.setChecked(false);
                    weekArr3[5] = 0;
                } else {
                    crb6.setChecked(true);
                    weekArr3[5] = 6;
                }
                break;
            case R.id.crb7:
                if (weekArr3[6] == 7) {
                    crb7.setChecked(false);
                    weekArr3[6] = 0;
                } else {
                    crb7.setChecked(true);
                    weekArr3[6] = 7;
                }
                break;
            case R.id.btnSave:
                // If Config.state is false, the screen shows the device as offline and stops.
                // Nothing is validated or sent.
                if (!Config.state) {
                    Toast.makeText(AttendanceActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isNetworkConnected(AttendanceActivity.this)) {
                    // Demo sessions never send anything. In login mode 0 a dialog asks first:
                    // Submit sends kind 1 for this device, the neutral batch button sends kind 2,
                    // and Cancel only hides the progress dialog. Other login modes send kind 1
                    // directly.
                    if (!MelviDorApplication.demo) {

                        mProgressDilog.showProgressDilog(null);
                        int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
                        if (loginMode == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
                            builder.setTitle(UIUtils.getString(R.string.ic_menu_attn_record));
                            builder.setCancelable(false);
                            builder.setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    send2Net(1);
                                }
                            });
                            builder.setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mProgressDilog != null)
                                        mProgressDilog.dissmissProgressDilog();
                                }
                            });
                            builder.setNeutralButton(UIUtils.getString(R.string.batch), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    send2Net(2);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        } else {
                            send2Net(1);
                        }
                    } else {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            // Resets slot 1 to 00:00–23:59 and clears its location, SSID, boxes and weekArr1.
            // Because weekArr1 ends up all zeros, the next save treats this slot as empty.
            case R.id.btnDel1:
            case R.id.btnDelG1:
                btnT1Start.setText("00:00");
                btnT1End.setText("23:59");
                btnLocation1.setText("");
                etSSID1.setText("");
                arb1.setChecked(false);
                arb2.setChecked(false);
                arb3.setChecked(false);
                arb4.setChecked(false);
                arb5.setChecked(false);
                arb6.setChecked(false);
                arb7.setChecked(false);
                for (int i = 0; i < 7; i++) {
                    weekArr1[i] = 0;
                }
                break;
            // Resets slot 2 in the same way, clearing weekArr2.
            case R.id.btnDel2:
            case R.id.btnDelG2:
                btnT2Start.setText("00:00");
                btnT2End.setText("23:59");
                btnLocation2.setText("");
                etSSID2.setText("");
                brb1.setChecked(false);
                brb2.setChecked(false);
                brb3.setChecked(false);
                brb4.setChecked(false);
                brb5.setChecked(false);
                brb6.setChecked(false);
                brb7.setChecked(false);
                for (int i = 0; i < 7; i++) {
                    weekArr2[i] = 0;
                }
                break;
            // Resets slot 3 in the same way, clearing weekArr3.
            case R.id.btnDel3:
            case R.id.btnDelG3:
                btnLocation3.setText("");
                etSSID3.setText("");
                btnT3Start.setText("00:00");
                btnT3End.setText("23:59");
                crb1.setChecked(false);
                crb2.setChecked(false);
                crb3.setChecked(false);
                crb4.setChecked(false);
                crb5.setChecked(false);
                crb6.setChecked(false);
                crb7.setChecked(false);
                for (int i = 0; i < 7; i++) {
                    weekArr3[i] = 0;
                }
                break;
        }
    }

    /**
     * Ignores its argument and returns a fresh explicit intent to SeleAttActivity each time it is
     * called.
     */
    private Intent getSeleAttaActivity(Intent position) {
        return new Intent(this, SeleAttActivity.class);
    }

    @Override
    public void onBackPressed() {
        // The progress dialog is dismissed before finish so that none stays on screen while the
        // activity closes.
        if (mProgressDilog != null)
            mProgressDilog.dissmissProgressDilog();
        finish();
    }

    /**
     * Builds the schedule text from the current labels and weekArr arrays, checks it, and sends
     * it. kind 1 sends for the current IMEI only, and any other kind also adds the saved login
     * user name.
     */
    private void send2Net(int kind) {
        String atta, attb, attc;
        String atta1 = "", attb1 = "", attc1 = "";
        // arr2Str gives the chosen days as text, for example "1,3", or "" when no day is chosen.
        String week11 = arr2Str(weekArr1);
        String zuobiao1 = btnLocation1.getText().toString();
        String ssid1 = etSSID1.getText().toString();
        String week22 = arr2Str(weekArr2);
        String zuobiao2 = btnLocation2.getText().toString();
        String ssid2 = etSSID2.getText().toString();
        String week33 = arr2Str(weekArr3);
        String zuobiao3 = btnLocation3.getText().toString();
        String ssid3 = etSSID3.getText().toString();
        String strTime11 = btnT1Start.getText().toString();
        String strTime12 = btnT1End.getText().toString();
        String strTime21 = btnT2Start.getText().toString();
        String strTime22 = btnT2End.getText().toString();
        String strTime31 = btnT3Start.getText().toString();
        String strTime32 = btnT3End.getText().toString();
        // Each slot must either be wholly empty or have days together with a location or an SSID.
        // The first broken rule shows input_error and nothing is sent.
        if (ssid1.equals("") && week11.equals("") && zuobiao1.equals("")
                && ssid2.equals("") && week22.equals("") && zuobiao2.equals("")
                && ssid3.equals("") && week33.equals("") && zuobiao3.equals("")) {
            // all slots empty: nothing is built
        } else if (!week11.equals("") && ssid1.equals("") && zuobiao1.equals("")) {
            // The slot 1 message also shows the chosen day list. For the other slots only the
            // plain message is shown.
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.input_error) + " " + week11, Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            return;
        } else if (week11.equals("") && (!ssid1.equals("") || !zuobiao1.equals(""))) {
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            return;
        } else if (!week22.equals("") && ssid2.equals("") && zuobiao2.equals("")) {
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            return;
        } else if (week22.equals("") && (!ssid2.equals("") || !zuobiao2.equals(""))) {
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            return;
        } else if (!week33.equals("") && zuobiao3.equals("") && ssid3.equals("")) {
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            return;
        } else if (week33.equals("") && (!ssid3.equals("") || !zuobiao3.equals(""))) {
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            return;
        } else {
            if (!week11.equals("") && !strTime11.equals("") && !strTime12.equals("")) {
                // The entry format matches what setdata parses. Days {1,0,3,0,0,0,0} with the default
                // times, SSID "W" and no location give "1,3|00:00-23:59||W;".
                atta1 = week11 + "|" + strTime11 + "-" + strTime12 + "|" + zuobiao1 + "|" + ssid1 + ";";
            }
            if (!week22.equals("") && !strTime21.equals("") && !strTime22.equals("")) {
                attb1 = week22 + "|" + strTime21 + "-" + strTime22 + "|" + zuobiao2 + "|" + ssid2 + ";";
            }
            if (!week33.equals("") && !strTime31.equals("") && !strTime32.equals("")) {
                attc1 = week33 + "|" + strTime31 + "-" + strTime32 + "|" + zuobiao3 + "|" + ssid3 + ";";
            }
        }
        // When every slot is empty, or a slot has days but no start or end text, its entry stays
        // "". If all three are "", the request sends att=NULL, which setdata reads back as no
        // schedule.
        atta = atta1;
        attb = attb1;
        attc = attc1;
        // Filled entries move left into empty positions. Since the three are then concatenated in
        // order and empty ones add nothing, the text sent is the same as the filled entries in
        // slot order. On the next load, setdata puts the first entry into slot 1, so a schedule
        // saved only in slot 2 comes back in slot 1.
        if (atta.equals("")) {
            if (!attb.equals("")) {
                atta = attb;
                attb = "";
            }
        }
        if (atta.equals("") && !attc.equals("")) {
            atta = attc;
            attc = "";
        }
        if (attb.equals("") && !attc.equals("")) {
            attb = attc;
            attc = "";
        }


        // An entry whose text contains "0.0,0.0" or a "00:00-00:00" window is refused with
        // data_error before anything is sent. The Del buttons' default window of 00:00-23:59
        // passes this check.
        if (atta.contains("0.0,0.0") || attb.contains("0.0,0.0") || attc.contains("0.0,0.0") ||
                atta.indexOf("00:00-00:00") > -1 || attb.indexOf("00:00-00:00") > -1 || attc.indexOf("00:00-00:00") > -1

        ) {
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String url;
        // This is the same Config.logTime throttle as initData, here with 500 ms. A save within
        // that time of the last stamp hides the progress dialog and sends nothing, with no
        // message.
        long tc = System.currentTimeMillis() - Config.logTime;
        if (tc < 500) {
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            return;
        } else {
            Config.logTime = System.currentTimeMillis();
        }
        try {
            // The schedule is URL-encoded as UTF-8 because it contains "|", ";", "," and any
            // characters of the SSID. An empty schedule is sent as the literal NULL.
            if (kind == 1) {
                if (!atta.equals("") || !attb.equals("") || !attc.equals("")) {
                    url = Config.SERVER_URL + "api_natt.php?" + "imei=" + MelviDorApplication.currentImei
                            + "&att=" + URLEncoder.encode(atta + attb + attc, "utf-8") + "&tm=" + MapUtil.getzone(this);
                } else {
                    url = Config.SERVER_URL + "api_natt.php?" + "imei=" + MelviDorApplication.currentImei
                            + "&att=" + "NULL" + "&tm=" + MapUtil.getzone(this);
                }
            } else {
                // The user name is read from preferences and added as the login parameter without
                // URL encoding.
                String userName = preferenceUtil.getString("userName");

                if (!atta.equals("") || !attb.equals("") || !attc.equals("")) {
                    url = Config.SERVER_URL + "api_natt.php?" + "login=" + userName + "&imei=" + MelviDorApplication.currentImei
                            + "&att=" + URLEncoder.encode(atta + attb + attc, "utf-8") + "&tm=" + MapUtil.getzone(this);
                } else {
                    url = Config.SERVER_URL + "api_natt.php?" + "login=" + userName + "&imei=" + MelviDorApplication.currentImei
                            + "&att=" + "NULL" + "&tm=" + MapUtil.getzone(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding throws, url stays null for the logging and request below.
            url = null;
        }

        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a transport failure the request path calls ChangeIP(22) as initData does,
                // then hides the progress dialog and shows net_error.
                IOUtils.ChangeIP(22);
                if (mProgressDilog != null)
                    mProgressDilog.dissmissProgressDilog();
                Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                IOUtils.log(getApplicationContext(), response);
                senderr = 0;
                // Uses the same 3-second measure as initData, counted from the stamp set just
                // before sending.
                long temp_time_num0 = (System.currentTimeMillis() - Config.logTime) / 1000;
                if (temp_time_num0 >= 3)
                    IOUtils.ChangeIP(22);
                // The same failure rule as initData applies: a reply exactly 18 characters long,
                // or one containing "Err", shows setting_failed.
                if (response.length() == 18 || response.contains("Err")) {
                    if (mProgressDilog != null)
                        mProgressDilog.dissmissProgressDilog();
                    Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // Success is a JSON object whose "result" is "Y", and any other value
                        // or an unparsable body shows setting_failed.
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("result");

                        if ("Y".equals(result)) {
                            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AttendanceActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    }
                    if (mProgressDilog != null)
                        mProgressDilog.dissmissProgressDilog();
                }
            }
        });

    }

    /**
     * Builds a 24-hour TimePickerDialog seeded from the label of the button chosen by position.
     * For example, "08:30" seeds hour 8 and minute 30. A label without a colon makes split return
     * one part, so parseInt on the missing minute throws out of this method.
     */
    protected Dialog onCreateDialog() {
        int hour = 0, minute = 0;
        TimePickerDialog timePickerDialog = null;
        switch (position) {
            case 1:
                if (btnT1Start.getText().toString().equals(null)) {
                    Calendar calendar1 = Calendar.getInstance();
                    hour = calendar1.get(Calendar.HOUR_OF_DAY);
                    minute = calendar1.get(Calendar.MINUTE);
                    break;
                } else {
                    String time1 = btnT1Start.getText().toString();
                    String[] split = time1.split(":");
                    if (split.length > 0) {
                        hour = Integer.parseInt(split[0]);
                        minute = Integer.parseInt(split[1]);
                    }
                    break;
                }
            case 2:
                if (btnT1End.getText().toString().equals(null)) {
                    Calendar calendar2 = Calendar.getInstance();
                    hour = calendar2.get(Calendar.HOUR_OF_DAY);
                    minute = calendar2.get(Calendar.MINUTE);
                    break;
                } else {
                    String time2 = btnT1End.getText().toString();
                    String[] split = time2.split(":");
                    if (split.length > 0) {
                        hour = Integer.parseInt(split[0]);
                        minute = Integer.parseInt(split[1]);
                    }
                    break;
                }
            case 3:
                if (btnT2Start.getText().toString().equals(null)) {
                    Calendar calendar3 = Calendar.getInstance();
                    hour = calendar3.get(Calendar.HOUR_OF_DAY);
                    minute = calendar3.get(Calendar.MINUTE);
                    break;
                } else {
                    String time3 = btnT2Start.getText().toString();
                    String[] split = time3.split(":");
                    if (split.length > 0) {
                        hour = Integer.parseInt(split[0]);
                        minute = Integer.parseInt(split[1]);
                    }
                    break;
                }
            case 4:
                if (btnT2End.getText().toString().equals(null)) {
                    Calendar calendar4 = Calendar.getInstance();
                    hour = calendar4.get(Calendar.HOUR_OF_DAY);
                    minute = calendar4.get(Calendar.MINUTE);
                    break;
                } else {
                    String time4 = btnT2End.getText().toString();
                    String[] split = time4.split(":");
                    if (split.length > 0) {
                        hour = Integer.parseInt(split[0]);
                        minute = Integer.parseInt(split[1]);
                    }
                    break;
                }
            case 5:
                if (btnT3Start.getText().toString().equals(null)) {
                    Calendar calendar5 = Calendar.getInstance();
                    hour = calendar5.get(Calendar.HOUR_OF_DAY);
                    minute = calendar5.get(Calendar.MINUTE);
                    break;
                } else {
                    String time5 = btnT3Start.getText().toString();
                    String[] split = time5.split(":");
                    if (split.length > 0) {
                        hour = Integer.parseInt(split[0]);
                        minute = Integer.parseInt(split[1]);
                    }
                    break;
                }
            case 6:
                if (btnT3End.getText().toString().equals(null)) {
                    Calendar calendar6 = Calendar.getInstance();
                    hour = calendar6.get(Calendar.HOUR_OF_DAY);
                    minute = calendar6.get(Calendar.MINUTE);
                    break;
                } else {
                    String time6 = btnT3End.getText().toString();
                    String[] split = time6.split(":");
                    if (split.length > 0) {
                        hour = Integer.parseInt(split[0]);
                        minute = Integer.parseInt(split[1]);
                    }
                    break;
                }
        }
        // The dialog reports back through the shared timePickerListener, which reads position
        // again when the user confirms.
        timePickerDialog = new TimePickerDialog(this, timePickerListener,
                hour, minute, true);
        return timePickerDialog;
    }

    /**
     * Writes the chosen time back as zero-padded "HH:mm". For example, 7 and 5 become "07:05".
     * This keeps the same form that setdata, onCreateDialog and send2Net's "00:00-00:00" check
     * expect.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            try {
                String str1 = "";
                str1 += hourOfDay < 10 ? "0" + hourOfDay + ":" : hourOfDay + ":";
                str1 += minute < 10 ? "0" + minute : "" + minute;

                // position still holds the value onClick set when this dialog was opened, because
                // each time button click sets it before showing the dialog.
                switch (position) {
                    case 1:
                        btnT1Start.setText(str1);
                        break;
                    case 2:
                        btnT1End.setText(str1);
                        break;
                    case 3:
                        btnT2Start.setText(str1);
                        break;
                    case 4:
                        btnT2End.setText(str1);
                        break;
                    case 5:
                        btnT3Start.setText(str1);
                        break;
                    case 6:
                        btnT3End.setText(str1);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Keeps the non-zero values in array order and joins them with commas, so {1,0,3,0,0,0,7}
     * gives "1,3,7". An all-zero array gives "". Because index i holds i+1, the days always come
     * out in ascending order.
     */
    public String arr2Str(int[] a) {
        int[] b = new int[a.length];
        int k = 0;
        for (int j = 0; j < a.length; j++) {
            if (a[j] != 0) {
                b[k] = a[j];
                k++;
            }
        }

        // c is the first k filled values of b, and k is the number of chosen days.
        int[] c = new int[k];
        for (int j = 0; j < k; j++) {
            c[j] = b[j];
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < k; i++) {
            if (i != k - 1) {
                sb = sb.append(c[i] + ",");
            } else {
                sb = sb.append(c[i]);
            }
        }
        String str = sb.toString();
        return str;
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        // These bindings have to exist before onClick, setdata or send2Net run, because all three
        // read the fields directly.
        btnT1Start = (Button) findViewById(R.id.btnT1Start);
        btnT1End = (Button) findViewById(R.id.btnT1End);
        btnLocation1 = (Button) findViewById(R.id.btnLocation1);
        etSSID1 = (EditText) findViewById(R.id.etSSID1);
        arb1 = (RadioButton) findViewById(R.id.arb1);
        arb2 = (RadioButton) findViewById(R.id.arb2);
        arb3 = (RadioButton) findViewById(R.id.arb3);
        arb4 = (RadioButton) findViewById(R.id.arb4);
        arb5 = (RadioButton) findViewById(R.id.arb5);
        arb6 = (RadioButton) findViewById(R.id.arb6);
        arb7 = (RadioButton) findViewById(R.id.arb7);
        btnT2Start = (Button) findViewById(R.id.btnT2Start);
        btnT2End = (Button) findViewById(R.id.btnT2End);
        btnLocation2 = (Button) findViewById(R.id.btnLocation2);
        etSSID2 = (EditText) findViewById(R.id.etSSID2);
        brb1 = (RadioButton) findViewById(R.id.brb1);
        brb2 = (RadioButton) findViewById(R.id.brb2);
        brb3 = (RadioButton) findViewById(R.id.brb3);
        brb4 = (RadioButton) findViewById(R.id.brb4);
        brb5 = (RadioButton) findViewById(R.id.brb5);
        brb6 = (RadioButton) findViewById(R.id.brb6);
        brb7 = (RadioButton) findViewById(R.id.brb7);
        btnT3Start = (Button) findViewById(R.id.btnT3Start);
        btnT3End = (Button) findViewById(R.id.btnT3End);
        btnLocation3 = (Button) findViewById(R.id.btnLocation3);
        etSSID3 = (EditText) findViewById(R.id.etSSID3);
        crb1 = (RadioButton) findViewById(R.id.crb1);
        crb2 = (RadioButton) findViewById(R.id.crb2);
        crb3 = (RadioButton) findViewById(R.id.crb3);
        crb4 = (RadioButton) findViewById(R.id.crb4);
        crb5 = (RadioButton) findViewById(R.id.crb5);
        crb6 = (RadioButton) findViewById(R.id.crb6);
        crb7 = (RadioButton) findViewById(R.id.crb7);
    }

    //注册监听
    private void initListener() {
        // Every clickable id routes to the single onClick switch, including btnSave and both sets
        // of per-slot reset buttons (Del and DelG).
        findViewById(R.id.btnT1Start).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnT1End).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnLocation1).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb1).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb2).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb3).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb4).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb5).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb6).setOnClickListener(v -> onClick(v));
        findViewById(R.id.arb7).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnT2Start).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnT2End).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnLocation2).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb1).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb2).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb3).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb4).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb5).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb6).setOnClickListener(v -> onClick(v));
        findViewById(R.id.brb7).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnT3Start).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnT3End).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnLocation3).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb1).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb2).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb3).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb4).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb5).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb6).setOnClickListener(v -> onClick(v));
        findViewById(R.id.crb7).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnSave).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnDel1).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnDel2).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnDel3).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnDelG1).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnDelG2).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnDelG3).setOnClickListener(v -> onClick(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0, 1 and 2 come from the location buttons of slots 1, 2 and 3. A result
        // other than RESULT_OK leaves the slot unchanged.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // onActivityResult already runs on the main thread, so runOnUiThread executes
                    // the Runnable at once. The returned "centerdata" text becomes the location
                    // label, and the SSID is cleared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String centerdata = data.getStringExtra("centerdata");
                            btnLocation1.setText(centerdata);
                            etSSID1.setText("");
                        }
                    });
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String centerdata = data.getStringExtra("centerdata");
                            btnLocation2.setText(centerdata);
                            etSSID2.setText("");
                        }
                    });
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String centerdata = data.getStringExtra("centerdata");
                            btnLocation3.setText(centerdata);
                            etSSID3.setText("");
                        }
                    });
                }
                break;
        }
    }


    /**
     * 检测网络是否可用
     */
    private boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo;
        // Returns true only when an active network exists and reports itself available. A null
        // context, no active network, or any exception gives false.
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void scanWifi(int mode) {
        try {
            // Turns Wi-Fi on if it is off. startScan only asks for a new scan, so getScanResults
            // returns the results the system holds at that moment.
            wifi(true);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            List<ScanResult> list = wifiManager.getScanResults();
            IOUtils.log(AttendanceActivity.this, list.size() + " " + list.toString());
            String ssidAttendance = "";
            String ssidLast = "";
            // Entries with an empty SSID are skipped, and only back-to-back repeats are merged.
            // For example, results A, A, B, A give "A@#@B@#@A@#@" and the items A, B, A. The
            // trailing separator adds no item, because split drops the empty part after it.
            for (ScanResult scanResult : list) {
                IOUtils.log(AttendanceActivity.this, scanResult.SSID + " " + scanResult.BSSID + " " + scanResult.level + " ");
                if (scanResult.SSID.length() > 0) {
                    if (!ssidLast.equals(scanResult.SSID.trim())) {
                        ssidAttendance = ssidAttendance + scanResult.SSID.trim() + "@#@";
                        ssidLast = scanResult.SSID.trim();
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.wifi));
            // With no results, the text is "", so the list shows a single empty item.
            final String[] ssidItems = ssidAttendance.split("@#@");
            // No item is preselected and item clicks have no listener, so only Submit reads the
            // selection. If nothing is checked, the position is -1, the array index throws, and
            // the catch leaves the fields unchanged.
            builder.setSingleChoiceItems(ssidItems, -1, null);
            builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // This mode is the parameter, not the field, and it picks which slot gets
                        // the SSID. The slot's location is cleared at the same time.
                        if (mode == 1) {
                            int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            etSSID1.setText(ssidItems[checkedPosition]);
                            btnLocation1.setText("");
                        } else if (mode == 2) {
                            int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            etSSID2.setText(ssidItems[checkedPosition]);
                            btnLocation2.setText("");
                        } else if (mode == 3) {
                            int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            etSSID3.setText(ssidItems[checkedPosition]);
                            btnLocation3.setText("");
                        }
                    } catch (Exception e) {
                    }

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }

    }


    /**
     * Changes the Wi-Fi state only when it differs from the requested one. Exceptions are ignored.
     */
    private void wifi(Boolean open) {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled() && open) {
                wifiManager.setWifiEnabled(open);
            } else if (wifiManager.isWifiEnabled() && !open) {
                wifiManager.setWifiEnabled(open);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements())//遍历所有的网络接口
            {
                NetworkInterface ni = (NetworkInterface) en_netInterface.nextElement();//得到下一个网络接口

                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到网络接口的所有IP地址

                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ip;
    }
}
