/*
 * Shows and edits a device's scheduled power-on and power-off times and sends them to the server.
 * On open, the two time labels are filled from SavePowerActivity's static values. The device's
 * saved schedule string is then fetched, or the cached device.saving is reused when offline, and
 * initsav decodes it into the labels and the toggle. Every click goes through onClick, and saving
 * packs the times and enable flags into one fixed-width string sent in a GET request.
 * SavePowerActivity's static onCheck, offCheck, onTime and offTime, plus Config.logTime, are
 * static state that this class both reads and writes.
 */
package com.melvidor.gps365.titleact;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.base.BannerBaseActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.menuact.SavePowerActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerActivity extends BannerBaseActivity {
    TextView tbTimerStatus;//定时开关
    TextView tvTimeOn;//开机时间
    TextView tvTimeOff;//关机时间
    /**
     * Toggle state kept only on this screen; it reaches SavePowerActivity.onCheck/offCheck only
     * when Save is pressed.
     */
    Boolean onoff = false;//开关状态
    private DeviceInfo device;
    /**
     * Reassigned each time either time label is tapped, so it holds only the most recent picker.
     */
    private TimePickerDialog timePickerDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.timer);
        mProgressDilog = new MProgressDilog(this);
        try {
            // The device is taken from the application's static currentDevice; later code reads
            // its log, imei and saving fields without a null check.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            return;
        }
        tbTimerStatus = findViewById(R.id.tbTimerStatus);
        tvTimeOn = findViewById(R.id.tvTimeOn);
        tvTimeOff = findViewById(R.id.tvTimeOff);
        // Labels start from the last known static times and may be overwritten by initsav once the
        // schedule is loaded.
        tvTimeOn.setText(SavePowerActivity.onTime);
        tvTimeOff.setText(SavePowerActivity.offTime);
        initListener();
        // Offline with a cached schedule, initData decodes it synchronously. Online, the fetch is
        // asynchronous, so refreshUI below first shows the static flags and initsav calls it again
        // when the reply arrives.
        initData();
        refreshUI();
    }

    /**
     * The toggle shows on when either flag is 1; both flags are written together on save, so they
     * normally match.
     */
    private void refreshUI() {
        if (SavePowerActivity.onCheck == 1 || SavePowerActivity.offCheck == 1) {
            tbTimerStatus.setBackgroundResource(R.drawable.login_bg_on);
            onoff = true;
        } else {
            tbTimerStatus.setBackgroundResource(R.drawable.login_bg_off);
            onoff = false;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timer_save:
                // A device whose log starts with "Out" or "OUT" is treated as offline, and nothing
                // is sent.
                if (device.log.startsWith("Out") || device.log.startsWith("OUT")) {
                    Toast.makeText(this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        // Both flags follow the single toggle. They are set before the dialog, so
                        // they stay 1 even if the user answers No.
                        if (onoff) {
                            SavePowerActivity.offCheck = 1;
                            SavePowerActivity.onCheck = 1;
                            new AlertDialog.Builder(this)
                                    .setTitle(UIUtils.getString(R.string.schpoweronoff))
                                    .setMessage(UIUtils.getString(R.string.hint_timer_onoff))
                                    .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitData();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();

                        } else {
                            // Turning the schedule off is sent at once, without a confirmation
                            // dialog.
                            SavePowerActivity.offCheck = 0;
                            SavePowerActivity.onCheck = 0;
                            submitData();
                        }

                    } else {
                        Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tbTimerStatus:
                // Only flips the local state and background; nothing is saved until Save is
                // pressed.
                if (onoff) {
                    tbTimerStatus.setBackgroundResource(R.drawable.login_bg_off);
                    onoff = false;
                } else {
                    tbTimerStatus.setBackgroundResource(R.drawable.login_bg_on);
                    onoff = true;
                }
                break;
            case R.id.tvTimeOn:
                // Picking a time requires a network connection and non-demo mode, though the
                // picker itself works locally.
                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        Calendar ca = Calendar.getInstance();
                        int mHour = ca.get(Calendar.HOUR_OF_DAY);
                        int mMinute = ca.get(Calendar.MINUTE);
                        // The picker opens at the current time in 24-hour mode.
                        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Hour and minute are each padded to two digits, so 7:5 becomes
                                // "07:05", the HH:mm form that submitData strips to "0705".
                                String strMinute = String.valueOf(hourOfDay);
                                if (strMinute.length() == 1) {
                                    strMinute = "0" + strMinute;
                                }
                                String strSecond = String.valueOf(minute);
                                if (strSecond.length() == 1) {
                                    strSecond = "0" + strSecond;
                                }
                                try {
                                    tvTimeOn.setText(strMinute + ":" + strSecond);
                                } catch (Exception e) {

                                }
                            }
                        }, mHour, mMinute, true);
                        timePickerDialog.show();
                    } else {
                        Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvTimeOff:
                if (isNetworkConnected(this)) {
                    if (!MelviDorApplication.demo) {
                        Calendar ca = Calendar.getInstance();
                        int mHour = ca.get(Calendar.HOUR_OF_DAY);
                        int mMinute = ca.get(Calendar.MINUTE);
                        // Same as the power-on picker, but writes to the power-off label.
                        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String strMinute = String.valueOf(hourOfDay);
                                if (strMinute.length() == 1) {
                                    strMinute = "0" + strMinute;
                                }
                                String strSecond = String.valueOf(minute);
                                if (strSecond.length() == 1) {
                                    strSecond = "0" + strSecond;
                                }
                                try {
                                    tvTimeOff.setText(strMinute + ":" + strSecond);
                                } catch (Exception e) {

                                }
                            }
                        }, mHour, mMinute, true);
                        timePickerDialog.show();
                    } else {
                        Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // Config.logTime is shared with recoverData. A save within 2 seconds of the last save or
        // load is silently ignored.
        if (((System.currentTimeMillis() - Config.logTime) / 1000) < 2) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        String strStart = tvTimeOn.getText().toString().replace(":", "");
        String strEnd = tvTimeOff.getText().toString().replace(":", "");
        // The static times are updated before validation, so they keep the edited values even when
        // the same-time check below rejects the save.
        SavePowerActivity.onTime = tvTimeOn.getText().toString();
        SavePowerActivity.offTime = tvTimeOff.getText().toString();
        // With the schedule enabled, identical on and off times (say both "0800") are rejected and
        // the progress dialog is closed again.
        if ((SavePowerActivity.onCheck == 1 || SavePowerActivity.offCheck == 1) && strStart.equals(strEnd)) {
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.same_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // 拼接省电设置报文
        String onstart = IOUtils.DIG(String.valueOf("01"), 2);
        String offsart = IOUtils.DIG(String.valueOf("00"), 2);
        String withOff = "00000000";
        String morning = IOUtils.DIG(String.valueOf("01"), 2);
        String onEnable = IOUtils.DIG(String.valueOf(SavePowerActivity.onCheck), 2);
        String onTime = strStart;
        String offEnable = IOUtils.DIG(String.valueOf(SavePowerActivity.offCheck), 2);
        String offTime = strEnd;
        String data = onstart + offsart + withOff + morning + onEnable + onTime + offEnable + offTime;
        // The cache is overwritten before the server replies, so initData's offline path later
        // sees this value even if the request failed.
        device.saving = data;
        // The packed string is sent as msg, with the IMEI and the value from MapUtil.getzone as
        // tm.
        String url = Config.SERVER_URL + "api_sav.php?imei=" + MelviDorApplication.currentImei + "&msg=" + data + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils.get().url(url).
                addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the progress dialog is closed and a toast tells the
                        // user, while the values already stored in the statics and cache stay.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                        Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String t = json.getString("result");
                            // Only "Y" in the "result" field counts as success; an unparsable
                            // reply shows the failure message too.
                            if ("Y".equals(t)) {
                                Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(TimerActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                        }
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });
    }

    /**
     * Returns true only when there is an active network that reports itself available. A null
     * context, no active network or any exception all give false.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Online, the schedule is refetched. Offline, a non-empty cached device.saving is decoded
     * instead; with neither, only a toast is shown.
     */
    private void initData() {
        boolean ifNet = isNetworkConnected(this);
        if (ifNet) {
            recoverData();
        } else {
            if (device.saving.length() > 0) {
                initsav();
            } else {
                Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void recoverData() {
        // This throttle is in milliseconds, unlike submitData's, so a load within 200 ms of the
        // last save or load is skipped, which also leaves the progress dialog hidden.
        if (((System.currentTimeMillis() - Config.logTime)) < 200) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        // The same endpoint as saving but without msg, so it is used here to read the stored
        // schedule.
        String url = Config.SERVER_URL + "api_sav.php?imei=" + MelviDorApplication.currentImei + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils.get().
                addHeader("User-Agent", Config.AGENT).
                url(url)
                .build()
                .connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);
                        // If the reply took 3 seconds or more since the request was logged,
                        // IOUtils.ChangeIP is called with 22.
                        if (((System.currentTimeMillis() - Config.logTime) / 1000) >= 3) {
                            IOUtils.ChangeIP(22);
                        }
                        // A reply of exactly 18 characters or one containing "Err" is treated as
                        // having no schedule, and the current labels are kept.
                        if (response.length() == 18 || response.contains("Err")) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                            return;
                        } else {
                            try {
                                // The schedule is read from the "saving" field of the first array
                                // element. Any parse or decode failure is ignored, and the
                                // progress dialog is still closed below.
                                JSONArray array = new JSONArray(response);
                                JSONObject obj = array.getJSONObject(0);
                                device.saving = obj.getString("saving");
                                initsav();
                            } catch (Exception e) {
                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }
                });
    }

    private void initsav() {
        // Needs at least 26 characters, or substring throws. In the offline path from initData
        // this is not caught.
        String sav = device.saving;
        String onstart = sav.substring(0, 2);
        String offsart = sav.substring(2, 4);
        String onEnable = sav.substring(14, 16);
        // Only "00" and "01" change the flag; any other value leaves the previous onCheck as it
        // was.
        switch (onEnable) {
            case "00":
                //停用
                SavePowerActivity.onCheck = 0;
                break;
            case "01":
                //启用
                SavePowerActivity.onCheck = 1;
                break;
        }
        String onTime = sav.substring(16, 20);
        // Four digits such as "0730" are shown as "07:30", and the same text is stored in the
        // static onTime.
        String tonTime = onTime.substring(0, 2) + ":" + onTime.substring(2, 4);
        tvTimeOn.setText(tonTime);
        SavePowerActivity.onTime = tvTimeOn.getText().toString();
        String offEnable = sav.substring(20, 22);
        switch (offEnable) {
            case "00":
                //停用
                SavePowerActivity.offCheck = 0;
                break;
            case "01":
                //启用
                SavePowerActivity.offCheck = 1;
                break;
        }
        String offTime = sav.substring(22, 26);
        String toffTime = offTime.substring(0, 2) + ":" + offTime.substring(2, 4);
        tvTimeOff.setText(toffTime);
        SavePowerActivity.offTime = tvTimeOff.getText().toString();
        // Called last so the toggle matches the flags just decoded.
        refreshUI();
    }

    /**
     * All four views route to the same onClick, which switches on the view id.
     */
    private void initListener() {
        findViewById(R.id.tv_timer_save).setOnClickListener(v -> {
            onClick(v);
        });
        findViewById(R.id.tbTimerStatus).setOnClickListener(v -> {
            onClick(v);
        });
        findViewById(R.id.tvTimeOn).setOnClickListener(v -> {
            onClick(v);
        });
        findViewById(R.id.tvTimeOff).setOnClickListener(v -> {
            onClick(v);
        });
    }
}
