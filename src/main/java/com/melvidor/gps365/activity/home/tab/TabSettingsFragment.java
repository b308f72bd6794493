/*
 * Runs the settings tab for the selected tracker. It shows the device's IMEI, icon, name and
 * upload interval, and onClick routes each row tap to a sub-screen or to a dialog built here. The
 * console dialog is filled from a settings request; each toggle in it sends its own request, and a
 * successful reply updates the shared Config switch flags and the device's onoff hex string. Map
 * choice and geocoding keys pass through a chain of dialogs that test a Google or HERE key online
 * before uploading it. Most requests share Config.logTime as a 500 ms throttle, and restore,
 * logout and account deletion wipe local records before leaving the screen.
 */
package com.melvidor.gps365.activity.home.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.AboutActivity;
import com.melvidor.gps365.activity.ConsoleActivity;
import com.melvidor.gps365.activity.debug.DebugHomeActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.menuact.FaqActivity;
import com.melvidor.gps365.menuact.LocModeActivity;
import com.melvidor.gps365.menuact.PrivacyActivity;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.titleact.ChangePswActivity;
import com.melvidor.gps365.titleact.DeviceDetail;
import com.melvidor.gps365.titleact.PaymentActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.DeviceHelper;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DialogHelper;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.ImageUtil;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.MySPUtils;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.NumberUtils;
import com.melvidor.gps365.util.ServiceHelper;
import com.melvidor.gps365.util.StringUtils;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabSettingsFragment extends TabBaseFragment2 {
    /**
     * The tracker every handler acts on. initLocalData and onResume read it from
     * MelviDorApplication.currentDevice. Most handlers dereference it without a null check, so
     * they rely on a device having been selected before the tab is used.
     */
    private DeviceInfo device;
    /**
     * tvimei shows the IMEI text. imgimei is a TextView whose background carries the marker icon
     * chosen in onResume.
     */
    TextView tvimei, imgimei;
    /**
     * dialog is shared: read_data stores the console dialog here, and opening the over-speed
     * dialog overwrites it, so buttons that call dialog.dismiss() close whichever dialog was
     * stored last. ggdialog and userApplyDialog hold the Google-key and HERE-key dialogs so that
     * their own buttons can close them.
     */
    private AlertDialog dialog, ggdialog, userApplyDialog;
    private EditText etTime;
    /**
     * Phone number that SubmitReq adds as a tel parameter for request 43. While it stays empty,
     * request 43 goes out like any other code.
     */
    private String soundCall = "";
    /**
     * One-element arrays let the anonymous click listeners in read_data record the user's choice.
     * SubmitReq reads led, rec, call and sound back when a reply succeeds and copies them into the
     * Config flags; mot is passed straight to changeVibStatus.
     */
    final int mot[] = new int[1];
    final int led[] = new int[1];
    final int rec[] = new int[1];
    final int call[] = new int[1];
    final int sound[] = new int[1];
    /**
     * Account name from preferences, reloaded in initData() and in SubmitToken before each token
     * submission.
     */
    String userName = "";
    LinearLayout mLlMapSettings;
    private TextView tvvTitle;
    private TextView tvuptimes;
    private NotificationManager notificationManager;
    /**
     * Labels for the map picker, built by initMapLables: one entry when the host activity shows
     * only Google maps, otherwise two. selmap turns list index 0 into map type 2 and index 1 into
     * type 4.
     */
    private String[] mapLables;

    /**
     * Fetches the device's current switch settings and, when the reply is good, builds the console
     * dialog whose toggles each send one change back. Config.logTime is shared with SubmitReq,
     * send_Spd, changeVibStatus and SubmitGGKey, so a call within 500 ms of any of them returns
     * silently.
     */
    private void read_data() {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        // logTime is the throttle mark and LogTime is the start mark for the slow-reply check in
        // onResponse. Setting both from the clock here makes the slow check measure this request.
        Config.LogTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        // URL carries the current IMEI and the phone's time-zone value from MapUtil.getzone; the
        // same pattern is used by the other server calls in this class.
        String s = Config.SERVER_URL + "api_setting.php?imei=" + MelviDorApplication.currentImei + "&tm=" + MapUtil.getzone(mContext);
        IOUtils.log(getApplicationContext(), s);
        // Connect, read and write timeouts are 12 seconds each, with the shared Config.AGENT
        // User-Agent header.
        OkHttpUtils.get().url(s).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // The callback can arrive after the screen has closed; returning here keeps it
                // from touching views or dialogs of a finished activity.
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                // Each failure path in this class reports to IOUtils.ChangeIP, and so do replies
                // that arrive slowly.
                IOUtils.ChangeIP(22);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.log(getApplicationContext(), arg0);
                // A reply that took more than 3 whole seconds also goes to ChangeIP, yet the reply
                // is still used. Integer division means 3.9 seconds counts as 3 and does not
                // trigger it.
                if (((System.currentTimeMillis() - Config.LogTime) / 1000) > 3) {
                    IOUtils.ChangeIP(22);
                }
                // A reply exactly 18 characters long, or one containing "Err", is handled as a
                // server error: the spinner is hidden and no dialog opens.
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    return;
                }
                try {
                    Log.i(tag, "response data:" + arg0);
                    // The reply is a JSON array and only its first object is read. A missing key
                    // or a non-numeric value throws and lands in the catch at the end, which shows
                    // net_error instead of the dialog.
                    JSONArray ja = new JSONArray(arg0);
                    JSONObject oj = ja.getJSONObject(0);
                    device.sec = Integer.parseInt(oj.getString("sec"));
                    Config.setmot = Integer.parseInt(oj.getString("mot"));
                    Config.montel = oj.getString("montel");
                    Config.devicetel = oj.getString("devicetel");

                    // speed and onoff may come back empty or as the text "null", so they are
                    // parsed only when they hold a value; otherwise the earlier Config values
                    // stay.
                    String s = oj.getString("speed");
                    if (!s.equals(null) && !s.equals("null") && !s.equals("")) {
                        Config.setspd = Integer.parseInt(oj.getString("speed"));
                    }

                    s = oj.getString("onoff");
                    if (!s.equals(null) && !s.equals("null") && !s.equals("")) {
                        // onoff is a hex string. Odd values set LED; 2, 3, 6, 7, 10, 11 and 14 up
                        // set sound; 4 to 7 and 12 up set recording; 8 up set calling. Example:
                        // "5" gives LED 1, sound 0, recording 1, calling 0.
                        int ionoff = Integer.parseInt(oj.getString("onoff"), 16);
                        if (ionoff == 0x01 || ionoff == 0x03 || ionoff == 0x05 || ionoff == 0x07 || ionoff == 0x09 || ionoff == 0x0b || ionoff == 0x0d || ionoff == 0x0f) {
                            Config.setled = 1;
                        } else {
                            Config.setled = 0;
                        }
                        if (ionoff == 0x02 || ionoff == 0x03 || ionoff == 0x06 || ionoff == 0x07 || ionoff == 0x0a || ionoff == 0x0b || ionoff >= 0x0e) {
                            Config.setsound = 1;
                        } else {
                            Config.setsound = 0;
                        }
                        if (ionoff == 0x04 || ionoff == 0x05 || ionoff == 0x06 || ionoff == 0x07 || ionoff >= 0x0c) {
                            Config.setrec = 1;
                        } else {
                            Config.setrec = 0;
                        }
                        if (ionoff == 0x08 || ionoff == 0x09 || ionoff >= 0x0a) {
                            Config.setcall = 1;
                        } else {
                            Config.setcall = 0;
                        }
                        // The four flags just set are then replaced by entries 0 to 3 of the byte
                        // array from NumberUtils.intToBinary, which also supplies the strike flag
                        // from entry 6 and the fall flag from entry 7. The toggles below read
                        // these final values.
                        byte[] bits = NumberUtils.intToBinary(ionoff);
                        Log.i(tag, "status =======>>" + ConvertUtils.bytes2HexString(bits) + ";ionoff:" + ionoff);
                        Config.setled = bits[0];
                        Config.setsound = bits[1];
                        Config.setrec = bits[2];
                        Config.setcall = bits[3];
                        Config.alert_strike = bits[6];
                        Config.alert_fall = bits[7];
                    }

                    // The dialog view is inflated fresh on each successful read, so listeners and
                    // toggle states never carry over from an earlier opening.
                    final Builder builder = new Builder(mContext);
                    View view = View.inflate(mContext, R.layout.dialog_onoff, null);
                    final ToggleButton tbPushStatus = (ToggleButton) view.findViewById(R.id.tbPushStatus);
                    final ToggleButton tbVibStatus = (ToggleButton) view.findViewById(R.id.tbVibStatus);
                    final ToggleButton tbLedStatus = (ToggleButton) view.findViewById(R.id.tbLedStatus);
                    final ToggleButton tbRecStatus = (ToggleButton) view.findViewById(R.id.tbRecStatus);
                    final ToggleButton tbRecTF = (ToggleButton) view.findViewById(R.id.tbRecTF);
                    final ToggleButton tbspkStatus = (ToggleButton) view.findViewById(R.id.tbspkStatus);
                    final ToggleButton tbCallStatus = (ToggleButton) view.findViewById(R.id.tbCallStatus);
                    LinearLayout llRecStatus = (LinearLayout) view.findViewById(R.id.recStatus);
                    LinearLayout llTfStatus = (LinearLayout) view.findViewById(R.id.tfStatus);
                    LinearLayout llCallStatus = (LinearLayout) view.findViewById(R.id.callStatus);
                    LinearLayout llspkStatus = (LinearLayout) view.findViewById(R.id.spkStatus);
                    LinearLayout llspdStatus = (LinearLayout) view.findViewById(R.id.spdStatus);
                    LinearLayout llsStatus = (LinearLayout) view.findViewById(R.id.lls);
                    LinearLayout llrStatus = (LinearLayout) view.findViewById(R.id.llr);
                    LinearLayout lledStatus = (LinearLayout) view.findViewById(R.id.llled);
                    LinearLayout llalert_fall_Status = (LinearLayout) view.findViewById(R.id.ll_alert_fall_Status);
                    LinearLayout llalert_strike_Status = (LinearLayout) view.findViewById(R.id.ll_alert_strike_Status);
                    ToggleButton tbalert_fall_Status = (ToggleButton) view.findViewById(R.id.tbAlertFallStatus);
                    ToggleButton tbalert_strike_Status = (ToggleButton) view.findViewById(R.id.tbAlertStrikeStatus);

                    // Fall and strike rows appear together only when Device365GPSUtils reports
                    // support for both alerts.
                    if (Device365GPSUtils.isSupportFallAndBump()) {
                        llalert_fall_Status.setVisibility(View.VISIBLE);
                        llalert_strike_Status.setVisibility(View.VISIBLE);
                    } else {
                        llalert_fall_Status.setVisibility(View.GONE);
                        llalert_strike_Status.setVisibility(View.GONE);
                    }

                    // This check runs second, so for the strike row it overrides the one above:
                    // strike shows whenever the device is not reported as lacking it, even if the
                    // fall and bump check failed.
                    if (Device365GPSUtils.isNotSupportStrike()) {
                        llalert_strike_Status.setVisibility(View.GONE);
                    } else {
                        llalert_strike_Status.setVisibility(View.VISIBLE);
                    }
                    // The speaker row starts visible. The TF, recording and calling rows are
                    // hidden here, and nothing later in this method shows them again.
                    llspkStatus.setVisibility(View.VISIBLE);
                    llTfStatus.setVisibility(View.GONE);
                    llRecStatus.setVisibility(View.GONE);
                    llCallStatus.setVisibility(View.GONE);
                    // Model codes starting with "8", or equal to "310P", hide the speaker row.
                    // Codes starting with "818" also hide the rows with ids lls, llr and llled.
                    if (device.device.startsWith("8") || device.device.equals("310P")) {
                        llspkStatus.setVisibility(View.GONE);
                    }
                    if (device.device.startsWith("818")) {
                        llsStatus.setVisibility(View.GONE);
                        llrStatus.setVisibility(View.GONE);
                        lledStatus.setVisibility(View.GONE);
                    }
                    // The over-speed row is shown for 605, 615 and any code containing "C" or "L";
                    // for other codes it keeps the visibility set in the layout.
                    if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C") || device.device.contains("L")) {
                        llspdStatus.setVisibility(View.VISIBLE);
                    }
                    if (device.device.contains("C")) {
                        llTfStatus.setVisibility(View.GONE);
                    }
                    if (device.device.startsWith("9")) {
                        llTfStatus.setVisibility(View.GONE);
                    }
                    // Codes containing "E" hide the speaker row even when the earlier checks left
                    // it visible.
                    if (device.device.contains("E")) {
                        llspkStatus.setVisibility(View.GONE);
                    }
                    TextView tvs = (TextView) view.findViewById(R.id.tvs);
                    TextView tvr = (TextView) view.findViewById(R.id.tvr);
                    // The push toggle shows on only when the stored alert mode is not 2 and the
                    // system allows notifications. Mode 2 is what the off branch of this toggle
                    // stores.
                    if (preferenceUtil.getInt(Config.ZX_ALERT_MODE) != 2) {
                        if (NotificationUtils.areNotificationsEnabled()) {
                            tbPushStatus.setBackgroundResource(R.drawable.login_bg_on);
                            tbPushStatus.setChecked(true);
                        } else {
                            tbPushStatus.setBackgroundResource(R.drawable.login_bg_off);
                            tbPushStatus.setChecked(false);
                        }
                    } else {
                        tbPushStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbPushStatus.setChecked(false);
                    }
                    // A value other than 0 or 1 leaves the toggle in its layout state; the same
                    // holds for sound and LED below.
                    if (Config.setmot == 0) {
                        tbVibStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbVibStatus.setChecked(false);
                    } else if (Config.setmot == 1) {
                        tbVibStatus.setBackgroundResource(R.drawable.login_bg_on);
                        tbVibStatus.setChecked(true);
                    }
                    if (Config.setsound == 0) {
                        tbspkStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbspkStatus.setChecked(false);
                    } else if (Config.setsound == 1) {
                        tbspkStatus.setBackgroundResource(R.drawable.login_bg_on);
                        tbspkStatus.setChecked(true);
                    }
                    if (Config.setled == 0) {
                        tbLedStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbLedStatus.setChecked(false);
                    } else if (Config.setled == 1) {
                        tbLedStatus.setBackgroundResource(R.drawable.login_bg_on);
                        tbLedStatus.setChecked(true);
                    }
                    // Recording and calling appear as three exclusive toggles: both flags on
                    // lights TF, recording alone lights the recording toggle, calling alone lights
                    // the calling toggle. Example: setrec 1 and setcall 1 turn TF on and the other
                    // two off.
                    if (Config.setrec == 1 && Config.setcall == 1) {
                        tbRecTF.setBackgroundResource(R.drawable.login_bg_on);
                        tbRecTF.setChecked(true);
                        tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbRecStatus.setChecked(false);
                        tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbCallStatus.setChecked(false);
                    } else if (Config.setrec == 0) {
                        tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
                        tbRecTF.setChecked(false);
                        tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbRecStatus.setChecked(false);
                        if (Config.setcall == 0) {
                            tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                            tbCallStatus.setChecked(false);
                        } else {
                            tbCallStatus.setBackgroundResource(R.drawable.login_bg_on);
                            tbCallStatus.setChecked(true);
                        }
                    } else if (Config.setrec == 1) {
                        tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
                        tbRecTF.setChecked(false);
                        tbRecStatus.setBackgroundResource(R.drawable.login_bg_on);
                        tbRecStatus.setChecked(true);
                        tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                        tbCallStatus.setChecked(false);
                    }
                    // Any non-zero fall or strike flag shows as on, unlike the LED and sound
                    // checks, which need exactly 1.
                    if (Config.alert_fall == 0) {
                        tbalert_fall_Status.setBackgroundResource(R.drawable.login_bg_off);
                        tbalert_fall_Status.setChecked(false);
                    } else {
                        tbalert_fall_Status.setBackgroundResource(R.drawable.login_bg_on);
                        tbalert_fall_Status.setChecked(true);
                    }
                    if (Config.alert_strike == 0) {
                        tbalert_strike_Status.setBackgroundResource(R.drawable.login_bg_off);
                        tbalert_strike_Status.setChecked(false);
                    } else {
                        tbalert_strike_Status.setBackgroundResource(R.drawable.login_bg_on);
                        tbalert_strike_Status.setChecked(true);
                    }
                    // push status
                    tbPushStatus.setOnClickListener(v -> {
                        // With system notifications off, the push toggle only opens DialogHelper's
                        // notification prompt and returns, without changing the stored alert mode
                        // or starting any service.
                        if (!NotificationUtils.areNotificationsEnabled()) {
                            DialogHelper.showNotificationDialog(getActivity());
                            return;
                        }
                        // Turning push on resumes the push SDK if it is stopped, stores alert mode
                        // 1, sets the global push flag, starts the TCP service and broadcasts
                        // TOKENAPP + "PUSH_ON". initPushStatus(1) then submits the token, and
                        // FileUtils.writepush records the state.
                        if (tbPushStatus.isChecked()) {
                            tbPushStatus.setBackgroundResource(R.drawable.login_bg_on);
                            if (!PushManager.isPushEnabled(mContext)) {
                                PushManager.resumeWork(mContext);
                            }
                            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 1);
                            MelviDorApplication.push = true;
                            ServiceHelper.startTcpService(mContext);
                            Intent intent = new Intent();
                            intent.setAction(Config.TOKENAPP + "PUSH_ON");
                            intent.putExtra("msg", Config.TOKENAPP + "PUSH_ON");
                            TabSettingsFragment.this.sendBroadcast(intent);
                            initPushStatus(1);
                            FileUtils.writepush(mContext);
                        } else {
                            // Turning push off mirrors the on branch with alert mode 2 and a
                            // PUSH_OFF broadcast. It then stops the TCP service, deletes the "key"
                            // file in the app data folder and cancels this app's notifications.
                            tbPushStatus.setBackgroundResource(R.drawable.login_bg_off);
                            if (PushManager.isPushEnabled(mContext)) {
                                PushManager.stopWork(mContext);
                            }
                            preferenceUtil.putInt(Config.ZX_ALERT_MODE, 2);
                            MelviDorApplication.push = false;
                            Intent intent = new Intent();
                            intent.setAction(Config.TOKENAPP + "PUSH_OFF");
                            intent.putExtra("msg", Config.TOKENAPP + "PUSH_OFF");
                            TabSettingsFragment.this.sendBroadcast(intent);
                            initPushStatus(2);
                            ServiceHelper.stopTcpService();
                            File fich = new File(IOUtils.DataLoc(mContext, "") + "/key");
                            if (fich.exists()) fich.delete();

                            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(1);
                            notificationManager.cancelAll();
                        }
                    });
                    tbVibStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each device toggle first refuses while Config.state is false,
                            // showing the IMEI with an offline text, and then refuses when
                            // DeviceHelper.showToastForSpecialDevice returns true; in both cases
                            // no request is sent.
                            if (!Config.state) {
                                Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            // A ToggleButton flips its checked state before the click listener
                            // runs, so isChecked already holds the value the user wants.
                            // changeVibStatus updates Config.setmot only when the server answers
                            // "Y".
                            if (tbVibStatus.isChecked()) {
                                tbVibStatus.setBackgroundResource(R.drawable.login_bg_on);
                                mot[0] = 1;
                            } else {
                                tbVibStatus.setBackgroundResource(R.drawable.login_bg_off);
                                mot[0] = 0;
                            }
                            changeVibStatus(mot[0]);
                        }
                    });
                    tbLedStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Config.state) {
                                Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            if (tbLedStatus.isChecked()) {
                                tbLedStatus.setBackgroundResource(R.drawable.login_bg_on);
                                led[0] = 1;
                            } else {
                                tbLedStatus.setBackgroundResource(R.drawable.login_bg_off);
                                led[0] = 0;
                            }
                            // The request code is 44 plus the choice, so 44 or 45. When either
                            // code succeeds, SubmitReq copies led[0] into Config.setled.
                            SubmitReq(led[0] + 44);
                        }
                    });
                    tbRecStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Config.state) {
                                Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            // Turning recording on clears the call choice and sets the call and TF
                            // backgrounds to off, keeping the three modes exclusive. The code sent
                            // is 40 or 41.
                            if (tbRecStatus.isChecked()) {
                                tbRecStatus.setBackgroundResource(R.drawable.login_bg_on);
                                rec[0] = 1;

                                tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                                tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
                                call[0] = 0;
                            } else {
                                tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                                rec[0] = 0;
                            }
                            SubmitReq(rec[0] + 40);
                        }
                    });
                    tbRecTF.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Config.state) {
                                Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            // TF sets recording and calling together and sends 52 or 53. On
                            // success SubmitReq copies both rec[0] and call[0] into Config.
                            if (tbRecTF.isChecked()) {
                                tbRecTF.setBackgroundResource(R.drawable.login_bg_on);
                                tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                                tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                                rec[0] = 1;
                                call[0] = 1;
                            } else {
                                tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
                                rec[0] = 0;
                                call[0] = 0;
                            }
                            SubmitReq(rec[0] + 52);
                        }
                    });
                    tbCallStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Config.state) {
                                Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            // Turning calling on clears recording and sends 42 or 43. A successful
                            // 43 also forces Config.setrec to 0 in SubmitReq.
                            if (tbCallStatus.isChecked()) {
                                tbCallStatus.setBackgroundResource(R.drawable.login_bg_on);
                                tbRecStatus.setBackgroundResource(R.drawable.login_bg_off);
                                tbRecTF.setBackgroundResource(R.drawable.login_bg_off);
                                call[0] = 1;
                                rec[0] = 0;
                            } else {
                                tbCallStatus.setBackgroundResource(R.drawable.login_bg_off);
                                call[0] = 0;
                            }
                            SubmitReq(call[0] + 42);
                        }
                    });
                    tbspkStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Config.state) {
                                Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            // The speaker choice goes out as 50 or 51 and is copied into
                            // Config.setsound on success.
                            if (tbspkStatus.isChecked()) {
                                tbspkStatus.setBackgroundResource(R.drawable.login_bg_on);
                                sound[0] = 1;
                            } else {
                                tbspkStatus.setBackgroundResource(R.drawable.login_bg_off);
                                sound[0] = 0;
                            }
                            SubmitReq(sound[0] + 50);
                        }
                    });
                    tbalert_strike_Status.setOnClickListener(view12 -> {
                        if (!Config.state) {
                            Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (DeviceHelper.showToastForSpecialDevice()) {
                            return;
                        }
                        // The requested state is captured before the request, so each result
                        // branch knows which state to keep or to restore.
                        boolean finalAlert_strike = tbalert_strike_Status.isChecked();

                        // The strike alert goes through HttpHelper.setConsoleSwitch with switch 7.
                        // A non-OK response or an error puts the toggle back to the opposite of
                        // the requested state, its state before the click.
                        HttpHelper.setConsoleSwitch(7, tbalert_strike_Status.isChecked() ? 1 : 0, new Observer<CommonResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The spinner shows when the request is subscribed and is hidden
                                // in both onNext and onError.
                                mProgressDilog.showProgressDilog(null);
                            }

                            @Override
                            public void onNext(CommonResponse response) {
                                LogUtils.i(tag, "alertFall onNext " + response);
                                mProgressDilog.dissmissProgressDilog();
                                if (response.isOK()) {
                                    tbalert_strike_Status.setBackgroundResource(finalAlert_strike ? R.drawable.login_bg_on : R.drawable.login_bg_off);
                                    tbalert_strike_Status.setChecked(finalAlert_strike);
                                } else {
                                    tbalert_strike_Status.setBackgroundResource(!finalAlert_strike ? R.drawable.login_bg_on : R.drawable.login_bg_off);
                                    tbalert_strike_Status.setChecked(!finalAlert_strike);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.i(tag, "alertFall onError " + e);
                                mProgressDilog.dissmissProgressDilog();
                                boolean f = !finalAlert_strike;
                                tbalert_strike_Status.setBackgroundResource(f ? R.drawable.login_bg_on : R.drawable.login_bg_off);
                                tbalert_strike_Status.setChecked(f);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    });
                    tbalert_fall_Status.setOnClickListener(view1 -> {
                        if (!Config.state) {
                            Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (DeviceHelper.showToastForSpecialDevice()) {
                            return;
                        }
                        int alert_fall_int = tbalert_fall_Status.isChecked() ? 1 : 0;
                        // The fall alert uses switch 8 with the same keep-or-restore pattern; its
                        // error path also toasts the exception text.
                        HttpHelper.setConsoleSwitch(8, alert_fall_int, new Observer<CommonResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mProgressDilog.showProgressDilog(null);
                            }

                            @Override
                            public void onNext(CommonResponse response) {
                                LogUtils.i(tag, "alertFall onNext " + response);
                                mProgressDilog.dissmissProgressDilog();
                                if (response.isOK()) {
                                    tbalert_fall_Status.setBackgroundResource(alert_fall_int == 1 ? R.drawable.login_bg_on : R.drawable.login_bg_off);
                                    tbalert_fall_Status.setChecked(alert_fall_int == 1);
                                } else {
                                    tbalert_fall_Status.setBackgroundResource(alert_fall_int != 1 ? R.drawable.login_bg_on : R.drawable.login_bg_off);
                                    tbalert_fall_Status.setChecked(alert_fall_int != 1);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.i(tag, "alertFall onError " + e);
                                mProgressDilog.dissmissProgressDilog();
                                ToastUtils.showShort(e.toString());
                                //restore
                                boolean f = alert_fall_int == 1;
                                boolean f1 = !f;
                                tbalert_fall_Status.setBackgroundResource(f1 ? R.drawable.login_bg_on : R.drawable.login_bg_off);
                                tbalert_fall_Status.setChecked(f1);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    });
                    // overspeed Setting
                    llspdStatus.setOnClickListener(view1 -> {
                        // Demo accounts get a demo_ns toast instead of the over-speed dialog.
                        if (MelviDorApplication.demo) { // experience account
                            Toast.makeText(mContext, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Builder builder1 = new Builder(mContext);
                        View view2 = View.inflate(mContext, R.layout.dialog_overspeed, null);
                        Button btnOk = (Button) view2.findViewById(R.id.confirm);
                        Button btnNo = (Button) view2.findViewById(R.id.cancel);
                        // etTime is a field so the OK handler can read the value typed into the
                        // dialog opened last. It is prefilled with the limit stored on the device
                        // object.
                        etTime = (EditText) view2.findViewById(R.id.etTime);
                        etTime.setText(device.overspeed + "");
                        // By the time this runs, the shared dialog field points to the over-speed
                        // dialog, so cancel closes it and leaves the console dialog open.
                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Config.state) {
                                    Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The input is trimmed; an empty field shows empty_error and keeps
                                // the dialog open.
                                String time = etTime.getText().toString().trim();
                                //判断时间
                                if (TextUtils.isEmpty(time)) {
                                    Toast.makeText(mContext,
                                            UIUtils.getString(R.string.empty_error),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                int iTime = Integer.parseInt(time);
                                // Accepted limits are 50 to 200 inclusive. Example: "45" shows
                                // input_error; "120" calls send_Spd(120) when a network is
                                // available, otherwise net_no_link.
                                if (iTime > 200 || iTime < 50) {
                                    Toast.makeText(mContext,
                                            UIUtils.getString(R.string.input_error),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    if (NetUtil.isNetworkConnected(mContext)) {
                                        send_Spd(iTime);
                                    } else {
                                        Toast.makeText(mContext,
                                                UIUtils.getString(R.string.net_no_link),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Closes the over-speed dialog after an out-of-range value as well
                                // as after sending, so a retry means opening it again. Only the
                                // offline and empty-input returns keep it open.
                                dialog.dismiss();
                            }

                        });
                        builder1.setView(view2);
                        // Overwrites the shared dialog field, so the console dialog is no longer
                        // reachable through it.
                        dialog = builder1.create();
                        dialog.show();
                        DialogHelper.correctDialog(dialog);
                    });
                    // Power Off
                    tvs.setOnClickListener(view12 -> {
                        // Power off asks for confirmation. Then, if the device is online and a
                        // network exists, it shows the spinner and sends request code 49;
                        // SubmitReq hides the spinner when the reply or an error arrives.
                        if (DeviceHelper.showToastForSpecialDevice()) {
                            return;
                        }
                        AlertDialog dialog2 = new AlertDialog.Builder(mContext).setTitle(UIUtils.getString(R.string.shutdown_msg)).setMessage(UIUtils.getString(R.string.shutdown_msg1))
                                .setPositiveButton(UIUtils.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!Config.state) {
                                                    Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                if (NetUtil.isNetworkConnected(mContext)) {
                                                    mProgressDilog.showProgressDilog(null);
                                                    SubmitReq(49);
                                                } else {
                                                    Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog2.show();
                    });
                    // Reboot
                    tvr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reboot follows the same confirm, online check and network check, and
                            // sends request code 48.
                            if (DeviceHelper.showToastForSpecialDevice()) {
                                return;
                            }
                            AlertDialog dialog1 = new AlertDialog.Builder(mContext)
                                    .setTitle(UIUtils.getString(R.string.restart_msg))
                                    .setPositiveButton(UIUtils.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (!Config.state) {
                                                        Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    if (NetUtil.isNetworkConnected(mContext)) {
                                                        mProgressDilog.showProgressDilog(null);
                                                        SubmitReq(48);
                                                    } else {
                                                        Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog1.show();
                        }
                    });
                    // The console dialog is created only after every listener is attached. Any
                    // exception while reading the reply or building views skips it and shows
                    // net_error instead.
                    builder.setView(view);
                    dialog = builder.create();
                    dialog.show();
                    DialogHelper.correctDialog(dialog);
                } catch (Exception ex) {
                    Log.e(tag, "settings reply", ex);
                    Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
                // Runs after both the success path and the caught exception, so the spinner from
                // the start of read_data is always hidden once a non-error reply is handled.
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }
        });
    }

    /**
     * Derives the four Config switch flags from device.onoff with the same value tests as
     * read_data. Example: "c" is 12, giving LED 0, sound 0, recording 1, calling 1. A string that
     * is not hex throws NumberFormatException.
     */
    public void initData() {
        userName = preferenceUtil.getString("userName");
        preferenceUtil.getString(Config.ZX_REGU_NAME).trim().replace("-", "").replace(" ", "");

        int ionoff = Integer.parseInt(device.onoff, 16);
        if (ionoff == 0x01 || ionoff == 0x03 || ionoff == 0x05 || ionoff == 0x07 || ionoff == 0x09 || ionoff == 0x0b || ionoff == 0x0d || ionoff == 0x0f) {
            Config.setled = 1;
        } else {
            Config.setled = 0;
        }
        if (ionoff == 0x02 || ionoff == 0x03 || ionoff == 0x06 || ionoff == 0x07 || ionoff == 0x0a || ionoff == 0x0b || ionoff >= 0x0e) {
            Config.setsound = 1;
        } else {
            Config.setsound = 0;
        }
        if (ionoff == 0x04 || ionoff == 0x05 || ionoff == 0x06 || ionoff == 0x07 || ionoff >= 0x0c) {
            Config.setrec = 1;
        } else {
            Config.setrec = 0;
        }
        if (ionoff == 0x08 || ionoff == 0x09 || ionoff >= 0x0a) {
            Config.setcall = 1;
        } else {
            Config.setcall = 0;
        }
    }

    /**
     * selmap : show Map edit view
     */
    private void selmap() {
        // Play services status for this phone; any result other than SUCCESS means Google maps are
        // treated as unusable below.
        int isGPS = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        // Preselected row: 0 for map types 0 to 3 and 1 for type 4. Types 2 and 3 switch to 4,
        // saved to preferences, when Play services are not available.
        int showChoose = 0;
        switch (Config.mapType) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                if (isGPS != ConnectionResult.SUCCESS) {
                    Config.mapType = 4;
                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                    showChoose = 1;
                }
                break;
            case 4:
                showChoose = 1;
                break;
        }
        AlertDialog mapDialog = new Builder(mContext)
                .setTitle(UIUtils.getString(R.string.map_set))
                .setSingleChoiceItems(mapLables, showChoose, (dialog, which) -> {
                    // The list index is shifted by 2 into a map type. Row 0 becomes 2 and opens
                    // the address dialog; row 1 becomes 3, which is stored as 4. So this picker
                    // stores only 2 or 4 directly.
                    which = which + 2;
                    if (which == 2) { //选择免费Google
                        // Without Play services, choosing the Google row stores type 4 and stops
                        // with map_cannot_use, before the address dialog opens.
                        if (isGPS != ConnectionResult.SUCCESS) {
                            Config.mapType = 4;
                            preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                            Toast.makeText(mContext, UIUtils.getString(R.string.map_cannot_use), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //start an alert dialog;
                        int addressSelection = MySPUtils.getMapAddressTypeSelection();
                        // The saved address choice is clamped to the three rows; an out-of-range
                        // value preselects row 0.
                        if (addressSelection < 0 || addressSelection > 2) {
                            addressSelection = 0;
                        }
                        AlertDialog addressDialog = new Builder(mContext)
                                .setTitle(UIUtils.getString(R.string.map_addr))
                                .setSingleChoiceItems(new String[]{UIUtils.getString(R.string.map_addr_1),
                                                UIUtils.getString(R.string.map_addr_4),
                                                UIUtils.getString(R.string.map_addr_2)
                                        }, addressSelection,
                                        (dialog1, which1) -> {
                                            try {
                                                // The row is saved before it is applied, so
                                                // reopening the dialog preselects it even if the
                                                // follow-up key dialog is cancelled.
                                                MySPUtils.saveMapAddressTypeSelection(which1);
                                                // 使用枚举处理地图地址类型
                                                MapAddressType mapAddressType = MapAddressType.fromValue(which1 + 1);
                                                handleMapAddressType(mapAddressType);
                                            } catch (IllegalArgumentException e) {
                                                Log.e(tag, "Unknown map address type: " + (which1 + 1), e);
                                            }
                                            dialog1.cancel();
                                        }).show();
                        DialogHelper.correctDialog(addressDialog);
                    } else {
                        // The second row arrives here as 3 and is stored as 4, then a success
                        // toast and restartApplication apply it.
                        Config.mapType = which;
                        if (Config.mapType == 3) Config.mapType = 4;
                        preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                        Toast.makeText(mContext, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
                        restartApplication();
                    }
                    // Closes the map picker after either branch; the address dialog opened above
                    // stays on screen by itself.
                    dialog.cancel();
                }).show();
        DialogHelper.correctDialog(mapDialog);
    }

    /**
     * Delegates to mapChange from the base fragment; each map or key change in this class ends
     * here.
     */
    private void restartApplication() {
        mapChange();
    }

    /**
     * Type 2 opens the Google key dialog and type 1 opens PaymentActivity with Config.PAY set to
     * "GG"; other values do nothing.
     */
    private void showggkey(int type) {
        if (type == 2) {
            Builder builder = new Builder(mContext);
            final View view = View.inflate(mContext, R.layout.dialog_key, null);
            Button btnOk = (Button) view.findViewById(R.id.confirm);
            Button btnNo = (Button) view.findViewById(R.id.cancel);
            TextView tvapplykey = (TextView) view.findViewById(R.id.tvapplykey);
            // 设置点击事件
            tvapplykey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://developers.google.com/maps/gmp-get-started#quickstart");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens a help page in the browser from the dialog's help link.
                    startActivity(it);
                }
            });
            btnNo.setText(UIUtils.getString(R.string.none));
            EditText eText = (EditText) view.findViewById(R.id.etkey);
            // 如果已有Key，显示脱敏格式
            if (device.gggkey != null && device.gggkey.length() >= 35 && device.gggkey.startsWith("AI")) {
                String maskedKey = maskApiKey(device.gggkey);
                eText.setText(maskedKey);
                // 将原始Key存储在Tag中，用于后续判断用户是否修改了Key
                eText.setTag(device.gggkey);
            }
            // The none button clears the stored key: submitGoogleKeyToServer(null) uploads the
            // text "NULL".
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ggdialog.dismiss();
                    submitGoogleKeyToServer(null);
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取实际的API Key值（可能是原始Key或用户输入的新Key）
                    String jj;
                    // A tag means the field was prefilled with a masked key. If the text still
                    // contains an asterisk, the user left it unchanged and the real key from the
                    // tag is used; otherwise the edited text is sent.
                    Object tag = eText.getTag();
                    if (tag != null && tag instanceof String) {
                        // 如果有Tag存储的原始Key，且当前显示的是脱敏Key，则使用原始Key
                        String originalKey = (String) tag;
                        String currentText = eText.getText().toString().trim();
                        if (currentText.contains("*")) {
                            // 用户没有修改，使用原始Key
                            jj = originalKey;
                        } else {
                            // 用户修改了内容，使用新输入的Key
                            jj = currentText;
                        }
                    } else {
                        // 首次输入或清空重新输入
                        jj = eText.getText().toString().trim();
                    }

                    // Accepted keys are at least 35 characters long and start with "AI"; anything
                    // else shows input_error and keeps the dialog open. Only an accepted key
                    // closes the dialog before online validation starts.
                    if (jj.isEmpty()) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    } else if (jj.length() > 0 && jj.length() < 35 || !jj.startsWith("AI")) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    } else if (jj.length() >= 35 && jj.startsWith("AI")) {
                        ggdialog.dismiss();
                        validateAndSubmitGoogleKey(jj);
                    } else {
                        Toast.makeText(mContext, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setView(view);
            ggdialog = builder.create();
            ggdialog.show();
            DialogHelper.correctDialog(ggdialog);
        } else if (type == 1) {
            Config.PAY = "GG";
            startActivityWithAnim(new Intent(mContext, PaymentActivity.class));
        }
    }

    /**
     * 处理地图地址类型选择
     *
     * @param mapAddressType 地图地址类型枚举
     */
    private void handleMapAddressType(MapAddressType mapAddressType) {
        // FREE_GOOGLE_MAP applies map type 2 at once. The two key options postpone the map change
        // until their upload succeeds, and the advanced option goes to payment.
        switch (mapAddressType) {
            case FREE_GOOGLE_MAP:
                // 使用免费Google地图解析地址
                Config.mapType = 2;
                preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                Toast.makeText(mContext, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
                restartApplication();
                break;
            case USER_APPLY_ADDRESS:
                // 用户自己申请地址
                showUserApplyApiKey();
                break;
            case USER_GOOGLE_KEY:
                // 用户输入Google密钥解析地址
                showggkey(2);
                break;
            case ADVANCED_GOOGLE_MAP:
                // 使用高级Google地图解析地址
                Config.PAY = "GG";
                startActivityWithAnim(new Intent(mContext, PaymentActivity.class));
                break;
            default:
                Log.w(tag, "Unhandled map address type: " + mapAddressType);
                break;
        }
    }

    /**
     * 显示用户申请API Key的对话框
     */
    private void showUserApplyApiKey() {
        Builder builder = new Builder(mContext);
        // Uses the dialog_key2 layout, which differs from the Google key dialog, though the
        // buttons and key field share ids with it.
        final View view = View.inflate(mContext, R.layout.dialog_key2, null);
        Button btnOk = (Button) view.findViewById(R.id.confirm);
        Button btnNo = (Button) view.findViewById(R.id.cancel);
        TextView tvapplykey = (TextView) view.findViewById(R.id.tvapplykey);
        // 设置点击事件
        tvapplykey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=za1Uf6IF61M");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        btnNo.setText(UIUtils.getString(R.string.none));

        EditText eText = (EditText) view.findViewById(R.id.etkey);
        // 如果已有HERE Key，显示脱敏格式
        if (device.gggkey != null && device.gggkey.length() > 2 && device.gggkey.startsWith("HE")) {
            String existingKey = device.gggkey.substring(2);
            String maskedKey = maskApiKey(existingKey);
            eText.setText(maskedKey);
            // 将原始Key存储在Tag中，用于后续判断用户是否修改了Key
            eText.setTag(existingKey);
        }
        eText.setHint(UIUtils.getString(R.string.hint_here_key));

        // Clearing sends "NULL" through submitApiKeyToServer, which shows its own spinner in that
        // case.
        btnNo.setOnClickListener(v -> {
            userApplyDialog.dismiss();
            submitApiKeyToServer(null);
        });

        btnOk.setOnClickListener(view1 -> {
            // 获取实际的API Key值（可能是原始Key或用户输入的新Key）
            String hereApiKey;
            Object tag = eText.getTag();
            // Same masked-key rule as the Google dialog: text still containing an asterisk means
            // the original key from the tag is reused.
            if (tag != null && tag instanceof String) {
                // 如果有Tag存储的原始Key，且当前显示的是脱敏Key，则使用原始Key
                String originalKey = (String) tag;
                String currentText = eText.getText().toString().trim();
                if (currentText.contains("*")) {
                    // 用户没有修改，使用原始Key
                    hereApiKey = originalKey;
                } else {
                    // 用户修改了内容，使用新输入的Key
                    hereApiKey = currentText;
                }
            } else {
                // 首次输入或清空重新输入
                hereApiKey = eText.getText().toString().trim();
            }

            // HERE keys must be 20 to 200 characters. A valid length starts validation and closes
            // the dialog at once, so a key that then fails validation has to be entered again.
            if (TextUtils.isEmpty(hereApiKey)) {
                Toast.makeText(mContext, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            } else if (hereApiKey.length() < 20 || hereApiKey.length() > 200) {
                Toast.makeText(mContext, UIUtils.getString(R.string.invalid_here_key_format), Toast.LENGTH_SHORT).show();
            } else {
                // 验证HERE API Key并上传到服务器
                validateAndSubmitHereKey(hereApiKey);
                userApplyDialog.dismiss();
            }
        });
        builder.setView(view);
        userApplyDialog = builder.create();
        userApplyDialog.show();
        DialogHelper.correctDialog(userApplyDialog);

    }

    /**
     * API Key脱敏处理
     *
     * @param apiKey 原始API Key
     * @return 脱敏后的Key，保留前4位和后4位
     */
    private String maskApiKey(String apiKey) {
        // Example: "ABCDEFGHIJ", 10 characters, becomes "ABCD**GHIJ". A key of 8 characters or
        // fewer is fully masked, so 5 characters give "*****"; null or empty gives "".
        if (apiKey == null || apiKey.isEmpty()) {
            return "";
        }

        int length = apiKey.length();
        if (length <= 8) {
            // 如果Key太短，全部用*替换
            return new String(new char[length]).replace('\0', '*');
        }

        // 保留前4位和后4位，中间用*替换
        String prefix = apiKey.substring(0, 4);
        String suffix = apiKey.substring(length - 4);
        String middle = new String(new char[length - 8]).replace('\0', '*');

        return prefix + middle + suffix;
    }

    /**
     * 验证Google Key并在验证通过后上传到服务器
     *
     * @param googleKey 用户输入的Google API Key
     */
    private void validateAndSubmitGoogleKey(String googleKey) {
        // 显示验证中提示
        mProgressDilog.showProgressDilog(UIUtils.getString(R.string.validating_here_key));

        // 验证Google Key的可用性（简单地址解析测试）
        String map_url = String.format("https://geo.vendor.example/maps/api/geocode/json?key=%s&latlng=%s,%s&sensor=false&language=%s", googleKey, device.latitude_google, device.longitude_google, Locale.getDefault().getLanguage());
        // Only the masked key is written to the log; the request itself carries the full key.
        IOUtils.log(getApplicationContext(), map_url.replace(googleKey, maskApiKey(googleKey)));
        OkHttpUtils.get()
                .url(map_url)
                .build()
                .connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

                        // 验证失败，Google服务不可用
                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                        // A transport failure counts as an unusable key and leaves the key
                        // unsaved.
                        Toast.makeText(mContext, UIUtils.getString(R.string.google_key_unavailable), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int arg1) {
                        if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

                        IOUtils.log(getApplicationContext(), "Google Key验证响应: " + response);

                        if (getActivity() != null) {
                            // The handling is posted to the UI thread because it shows toasts and
                            // starts the upload; with no host activity nothing happens and the
                            // spinner stays up.
                            getActivity().runOnUiThread(() -> {
                                try {
                                    // Any reply mentioning "error" fails before parsing. Otherwise
                                    // a status of "OK" or "0" counts as valid; other statuses and
                                    // unparsable replies show google_key_unavailable.
                                    if (response.indexOf("error") >= 0) {
                                        // Google验证失败
                                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                                        Toast.makeText(mContext, UIUtils.getString(R.string.google_key_unavailable), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // 检查Google验证结果
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");

                                    if (status.equals("OK") || status.equals("0")) {
                                        // Google Key验证成功，上传到服务器
                                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                                        submitGoogleKeyToServer(googleKey);
                                    } else {
                                        // Google Key无效
                                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                                        Toast.makeText(mContext, UIUtils.getString(R.string.google_key_unavailable), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // 解析错误
                                    if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                                    Toast.makeText(mContext, UIUtils.getString(R.string.google_key_unavailable), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 将Google Key上传到服务器
     *
     * @param googleKey 要上传的Google API Key
     */
    private void submitGoogleKeyToServer(String googleKey) {
        // 直接使用Google Key，null表示清除
        String finalGoogleKey = (googleKey == null) ? "NULL" : googleKey;

        // 显示上传进度
        if (mProgressDilog != null) mProgressDilog.showProgressDilog(null);

        // 创建回调Observer
        Observer<CommonResponse> callback = new Observer<CommonResponse>() {
            @Override
            public void onNext(CommonResponse response) {
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                // On success the device list is refreshed, the address choice is reset to row 0
                // when clearing, and map type 2 is saved and applied. A failure toasts the
                // server's result text.
                if (response.isOK()) {
                    // 更新设备信息
                    HttpHelper.getDeviceInfoList();

                    // 上传成功
                    Toast.makeText(mContext, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();

                    // 如果是清除Key，重置为默认选择
                    if (googleKey == null) {
                        // 同时更新地址类型为默认（第一项）
                        MySPUtils.saveMapAddressTypeSelection(0);
                    }

                    // Map type 2 is stored whether a key was saved or cleared.
                    Config.mapType = 2;
                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                    restartApplication();
                } else {
                    // 上传失败
                    Toast.makeText(mContext, String.format(UIUtils.getString(R.string.failed_to_submit_api_key), response.getResult()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                Toast.makeText(mContext, String.format(UIUtils.getString(R.string.network_error_with_message), e.getMessage()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }
        };

        // 统一使用loginMode兼容模式上传
        int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        // Login mode 0 uploads against the stored account name and refuses with net_error when
        // that name is empty. Any other mode uploads against the device IMEI.
        if (loginMode == 0) {
            // 登录模式：通过用户账号上传
            String username = preferenceUtil.getString("userName");
            if (username != null && !username.isEmpty()) {
                HttpHelper.uploadGoogleApiKeyByLogin(username, finalGoogleKey, callback);
            } else {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            }
        } else {
            // 设备模式：通过IMEI上传
            HttpHelper.uploadGoogleApiKey(device.imei, finalGoogleKey, callback);
        }
    }

    /**
     * 验证HERE API Key并在验证通过后上传到服务器
     *
     * @param hereApiKey 用户输入的HERE API Key
     */
    private void validateAndSubmitHereKey(String hereApiKey) {
        // 显示验证中提示
        mProgressDilog.showProgressDilog(UIUtils.getString(R.string.validating_here_key));

        // 验证HERE Key的可用性
        HttpHelper.validateHereApiKey(device.latitude_google, device.longitude_google, Locale.getDefault().getLanguage(), hereApiKey, new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

                // 确保在主线程中更新UI
                if (getActivity() != null) {
                    // Both callbacks post their UI work to the main thread and do nothing if the
                    // fragment has no activity.
                    getActivity().runOnUiThread(() -> {
                        // 验证失败，服务不可用
                        if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                        Toast.makeText(mContext, UIUtils.getString(R.string.here_key_unavailable), Toast.LENGTH_SHORT).show();
                    });
                }
            }

            @Override
            public void onResponse(String response, int arg1) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;

                IOUtils.log(getApplicationContext(), "Here Key验证响应: " + response);

                // 确保在主线程中更新UI
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        try {
                            // 解析验证结果
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be JSON with a boolean "valid". If parsing fails, the
                            // raw text is still checked for "valid":true before the key is
                            // rejected.
                            boolean isValid = jsonObject.getBoolean("valid");

                            if (isValid) {
                                // 验证成功，上传到服务器
                                submitApiKeyToServer(hereApiKey);
                            } else {
                                // 验证失败，API Key被限制或无效
                                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                                Toast.makeText(mContext, UIUtils.getString(R.string.here_key_unavailable), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // 解析响应失败
                            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                            IOUtils.log(getApplicationContext(), "解析Here Key验证结果失败: " + e.getMessage());

                            if (response != null && response.contains("\"valid\":true")) {
                                submitApiKeyToServer(hereApiKey);
                            } else {
                                Toast.makeText(mContext, UIUtils.getString(R.string.here_key_unavailable), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 将HERE API Key上传到服务器
     *
     * @param apiKey 要上传的HERE API Key
     */
    private void submitApiKeyToServer(String apiKey) {
        // The bare key gets the "HE" prefix that showUserApplyApiKey strips when prefilling; null
        // becomes "NULL".
        String finalGoogleKey = (apiKey == null) ? "NULL" : "HE" + apiKey; // 如果是null，表示清除

        // 显示上传进度
        if (apiKey == null) mProgressDilog.showProgressDilog(null);

        // 创建回调Observer
        Observer<CommonResponse> callback = new Observer<CommonResponse>() {
            @Override
            public void onNext(CommonResponse response) {
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();

                // The success path matches the Google one, including storing map type 2
                // afterwards.
                if (response.isOK()) {
                    // 更新设备信息
                    HttpHelper.getDeviceInfoList();

                    // 上传成功
                    Toast.makeText(mContext, UIUtils.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();

                    // 如果是清除Key，重置为默认选择
                    if (apiKey == null) {
                        // 同时更新地址类型为默认（第一项）
                        MySPUtils.saveMapAddressTypeSelection(0);
                    }

                    Config.mapType = 2;
                    preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);
                    restartApplication();
                } else {
                    Toast.makeText(mContext, String.format(UIUtils.getString(R.string.failed_to_submit_api_key), response.getResult()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                Toast.makeText(mContext, String.format(UIUtils.getString(R.string.network_error_with_message), e.getMessage()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }
        };

        // 统一使用loginMode兼容模式上传
        int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        // Same login-mode routing as for Google keys: account name in mode 0, IMEI otherwise; both
        // upload through the same HttpHelper calls.
        if (loginMode == 0) {
            // 登录模式：通过用户账号上传
            String username = preferenceUtil.getString("userName");
            if (username != null && !username.isEmpty()) {
                HttpHelper.uploadGoogleApiKeyByLogin(username, finalGoogleKey, callback);
            } else {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            }
        } else {
            // 设备模式：通过IMEI上传
            HttpHelper.uploadGoogleApiKey(device.imei, finalGoogleKey, callback);
        }
    }

    /**
     * Sends a key to api_ggkey.php by account name in login mode 0, otherwise by IMEI, under the
     * same 500 ms Config.logTime throttle as the other requests.
     */
    private void SubmitGGKey(String ggkey) {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String s;
        // 兼容loginMode
        int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        if (loginMode == 0) {
            // 登录模式：通过用户账号上传
            String username = preferenceUtil.getString("userName");
            if (username != null && !username.isEmpty()) {
                s = Config.SERVER_URL + "api_ggkey.php?login=" + username + "&ggkey=" + ggkey + "&tm=" + MapUtil.getzone(mContext);
            } else {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // 设备模式：通过IMEI上传
            s = Config.SERVER_URL + "api_ggkey.php?imei=" + device.imei + "&ggkey=" + ggkey + "&tm=" + MapUtil.getzone(mContext);
        }
        IOUtils.log(getApplicationContext(), s);
        OkHttpUtils.get().url(s).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.ChangeIP(55);

            }

            @Override
            public void onResponse(String arg0, int arg1) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.log(getApplicationContext(), arg0);
                if (((System.currentTimeMillis() - Config.logTime) / 1000) > 3) {
                    IOUtils.ChangeIP(56);
                }
                // Both the error reply and a normal reply only hide the spinner; the reply text is
                // not otherwise used.
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    return;
                }
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }

            }
        });
        // Hides the spinner right after the request is queued, before any reply arrives.
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    /**
     * Writes k to google.key in the app data folder, replacing any previous content. Write errors
     * are only printed.
     */
    private void wkey(String k) {

        File store = new File(IOUtils.DataLoc(mContext, ""));
        try {
            FileWriter fw = new FileWriter(store + "/google.key", false);
            fw.write(k);
            fw.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Routes settings row taps by view id. A row's text, edit and image views share one case, so
     * tapping any part of a row does the same thing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvimei:
            case R.id.edimei:
            case R.id.imgimei:
            case R.id.ll_tab_mine_device_info:
                Intent it = new Intent(mContext, DeviceDetail.class);
                // The device-detail screen receives "2" under the bannerurl extra.
                it.putExtra("bannerurl", "2");
                startActivityWithAnim(it);
                return;
            case R.id.tvmap:
            case R.id.edmap:
            case R.id.imgmap:
                // Config.REPLY is cleared before the map picker opens.
                Config.REPLY = "";
                selmap();
                return;
            case R.id.tvuptime:
            case R.id.tvuptimes:
            case R.id.eduptime:
            case R.id.imguptime:
                // Both the interval text filled in onResume and its row open LocModeActivity.
                it = new Intent(mContext, LocModeActivity.class);
                startActivityWithAnim(it);
                return;
            case R.id.tvchgpw:
            case R.id.edchgpw:
            case R.id.imgchgpw:
                startActivityWithAnim(new Intent(mContext, ChangePswActivity.class));
                break;
            case R.id.tvcont:
            case R.id.edcont:
            case R.id.imgcont:
                // A boolean resource chooses between ConsoleActivity and the dialog flow in
                // control().
                if (getResources().getBoolean(R.bool.isUserNewConsole)) {//新控制台页面
                    startActivityWithAnim(new Intent(getActivity(), ConsoleActivity.class));
                } else {
                    control();
                }
                break;
            case R.id.tvfaq:
            case R.id.edfaq:
            case R.id.imgfaq:
                String url = "";
                // The FAQ page language follows Config.LANG: "chi", "chs", and English for
                // anything else. The privacy row below uses the same rule with string resources.
                if (Config.LANG.equals("chi"))
                    url = Config.SERVER_BANNER + "web/faqv13/faq.html?Language=chi";
                else if (Config.LANG.equals("chs"))
                    url = Config.SERVER_BANNER + "web/faqv13/faq.html?Language=chs";
                else
                    url = Config.SERVER_BANNER + "web/faqv13/faq.html?Language=en";
                it = new Intent(mContext, FaqActivity.class);
                it.putExtra("bannerurl", url);
                startActivityWithAnim(it);
                break;
            case R.id.tvrestore:
            case R.id.edrestore:
            case R.id.imgrestore:
                // Restore is refused for special devices before any dialog opens.
                if (DeviceHelper.showToastForSpecialDevice()) {
                    return;
                }
                restore();
                break;
            case R.id.tvprivacy:
            case R.id.edprivacy:
            case R.id.imgprivacy:
                String urlDis = "";
                if (Config.LANG.equals("chi"))
                    urlDis = Config.SERVER_BANNER + getString(R.string.privacy_chi_html);
                else if (Config.LANG.equals("chs"))
                    urlDis = Config.SERVER_BANNER + getString(R.string.privacy_chs_html);
                else
                    urlDis = Config.SERVER_BANNER + getString(R.string.privacy_en_html);
                Intent itDis = new Intent(mContext, FaqActivity.class);
                itDis.putExtra("bannerurl", urlDis);
                startActivityWithAnim(itDis);
                break;
            case R.id.tvdisc:
            case R.id.eddisc:
            case R.id.imgdisc:
                // This row opens PrivacyActivity directly, while the privacy row above opens a
                // FaqActivity web page.
                Intent itP = new Intent(mContext, PrivacyActivity.class);
                startActivityWithAnim(itP);
                break;
            case R.id.tvLOGOUT:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * A demo session may open the console only when the stored user name, upper-cased, equals
     * "TEST". Otherwise a network is required before read_data runs.
     */
    private void control() {
        String ui = preferenceUtil.getString("userName").toUpperCase();
        if (MelviDorApplication.demo && (!ui.equals("TEST"))) {
            Toast.makeText(mContext, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
        } else {
            if (NetUtil.isNetworkConnected(mContext)) {
                read_data();
            } else {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the over-speed limit, checked by the caller to be 50 to 200, to api_spd.php for the
     * current IMEI. A JSON result of "Y" shows set_success; anything else shows setting_failed.
     */
    private void send_Spd(int val) {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String comm = Config.SERVER_URL + "api_spd.php?imei=" + MelviDorApplication.currentImei + "&spd=" + val + "&tm=" + MapUtil.getzone(mContext);
        IOUtils.log(getApplicationContext(), comm);
        OkHttpUtils.get().url(comm).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.ChangeIP(22);
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.log(getApplicationContext(), arg0);
                // Here a reply taking 3 whole seconds or more triggers ChangeIP; the other
                // handlers need more than 3.
                if (((System.currentTimeMillis() - Config.logTime) / 1000) >= 3) {
                    IOUtils.ChangeIP(22);
                }
                // Unlike read_data, an error reply here also shows setting_failed.
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    // error
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A reply that is not a JSON object, or has no "result", throws and is
                    // reported as a failed setting.
                    JSONObject json5 = new JSONObject(arg0);
                    String result5 = json5.getString("result");
                    if ("Y".equals(result5)) {
                        // success
                        Toast.makeText(mContext, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    } else {
                        // failed
                        Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                }
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }
        });
    }

    /**
     * Factory restore for non-demo accounts; demo accounts only get a demo_ns toast.
     */
    private void restore() {
        if (!MelviDorApplication.demo) {
            Builder builder = new Builder(mContext);
            AlertDialog dialog = builder.setTitle(UIUtils.getString(R.string.restore))
                    .setPositiveButton(UIUtils.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Config.state) {
                                        Toast.makeText(mContext, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // The logged-on flag is cleared before the restore request
                                    // goes out.
                                    MelviDorApplication.mInstance.isLogon = false;

                                    // Without a network the restore request is skipped, but the
                                    // local cleanup below still runs.
                                    if (NetUtil.isNetworkConnected(mContext)) {
                                        mProgressDilog.showProgressDilog(null);
                                        SubmitReq(1);
                                    }

                                    // Deletes alert and chat records for the current IMEI. Each
                                    // delete has its own try, so one failure does not stop the
                                    // next.
                                    SQLiteHandler handler = new SQLiteHandler();
                                    handler.setSqLite(tag, mContext);
                                    try {
                                        handler.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        handler.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        String path = IOUtils.DataLoc(mContext, "chat"); // deleting msg files
                                        File dir = new File(path);
                                        // Deletes chat files whose names start with the IMEI in
                                        // either FileUtils form or contain it. If the folder does
                                        // not exist, listFiles returns null and the resulting
                                        // exception is caught below.
                                        File[] files = dir.listFiles();
                                        for (File f : files) {
                                            if (f.getName().startsWith(FileUtils.decodeWord(device.imei)) || f.getName().contains(device.imei) || f.getName().startsWith(FileUtils.encodeWord(device.imei))) {
                                                f.delete();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Goes to WelcomeActivity and finishes the host activity
                                    // without waiting for the server reply.
                                    Intent it = new Intent(mContext, WelcomeActivity.class);
                                    startActivityWithAnim(it);
                                    finish();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            DialogHelper.correctDialog(dialog);
        } else {
            Toast.makeText(mContext, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends one console command. Request 1 goes to api_restore.php with a password, 43 adds tel
     * when soundCall is set, and every other code goes to api_req.php. On a reply containing "Y"
     * it updates the Config flag tied to the code and rebuilds device.onoff.
     */
    private void SubmitReq(final int req) {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String comm;
        // Models "310P" and "303X" use the IMEI from index 9 as the password, the last six digits
        // of a 15-digit IMEI; other models use a fixed default. An IMEI shorter than 9 characters
        // throws here.
        String pw = device.device.equals("310P") || device.device.equals("303X") ? device.imei.substring(9) : "123456";
        if (req == 43 && !soundCall.equals("")) {
            comm = Config.SERVER_URL + "api_req.php?imei=" + device.imei + "&req=" + req + "&tel=" + soundCall + "&tm=" + MapUtil.getzone(mContext);
        } else if (req == 1) {
            comm = Config.SERVER_URL + "api_restore.php?imei=" + device.imei + "&pw=" + pw + "&tm=" + MapUtil.getzone(mContext);
        } else {
            comm = Config.SERVER_URL + "api_req.php?imei=" + device.imei + "&req=" + req + "&tm=" + MapUtil.getzone(mContext);
        }
        IOUtils.log(getApplicationContext(), comm);
        OkHttpUtils.get().url(comm).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext))
                    return;
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.ChangeIP(22);

            }

            @Override
            public void onResponse(String arg0, int arg1) {
                // The activity check comes first, so a reply arriving after the screen closes
                // changes no Config flags either.
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.log(getApplicationContext(), arg0);

                if (((System.currentTimeMillis() - Config.logTime) / 1000) > 3) {
                    IOUtils.ChangeIP(22);
                }
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    // error
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    return;
                }

                // Any "Y" anywhere in the reply text counts as success.
                if (arg0.indexOf("Y") > -1) {
                    // Code 99 only shows a success message with a password text and skips the flag
                    // update.
                    if (req == 99) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.success_send) + " " + UIUtils.getString(R.string.chg_pwd) + ":111111", Toast.LENGTH_SHORT).show();
                    } else {

                        // Codes map in pairs to flags: 44/45 LED, 40/41 recording, 42/43 calling,
                        // 52/53 both, 50/51 sound. The switch-on codes 41 and 43 also clear the
                        // other mode, keeping recording and calling exclusive.
                        if (req == 44 || req == 45) {
                            Config.setled = led[0];
                        }
                        if (req == 40 || req == 41) {
                            Config.setrec = rec[0];
                        }
                        if (req == 41) {
                            Config.setcall = 0;
                        }
                        if (req == 42 || req == 43) {
                            Config.setcall = call[0];
                        }
                        if (req == 43) {
                            Config.setrec = 0;
                        }
                        if (req == 52 || req == 53) {
                            Config.setcall = call[0];
                            Config.setrec = rec[0];
                        }
                        if (req == 50 || req == 51) {
                            Config.setsound = sound[0];
                        }
                        // Rebuilds onoff: LED adds 1, sound 2, recording alone 4, calling alone 8,
                        // both 12. Example: LED on, sound off, recording and calling on gives 13,
                        // stored as "d". Bits above 3, where the alert flags came from, are not
                        // kept.
                        int onoff = 0;
                        if (Config.setled == 1) {
                            onoff += 1;
                        }
                        if (Config.setsound == 1) {
                            onoff += 2;
                        }
                        if (Config.setrec == 1 && Config.setcall == 0) {
                            onoff += 4;
                        } else if (Config.setrec == 0 && Config.setcall == 1) {
                            onoff += 8;
                        } else if (Config.setrec == 1 && Config.setcall == 1) {
                            onoff += 12;
                        }
                        // Integer.toHexString gives lowercase hex, which initData parses back with
                        // radix 16.
                        device.onoff = Integer.toHexString(onoff);
                        Toast.makeText(mContext, UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // failed
                    Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }
        });
    }

    /**
     * logout : logout the current account
     */
    private void logout() {
        // Asks for confirmation; yes shows the spinner first because clearData may wait for a
        // network reply.
        Builder builder = new Builder(mContext);
        AlertDialog dialog = builder.setTitle(UIUtils.getString(R.string.logout_set))
                .setPositiveButton(UIUtils.getString(R.string.yes),
                        (dialog1, which) -> {
                            // 清理数据
                            mProgressDilog.showProgressDilog(null);
                            clearData();
                        })
                .setNegativeButton(mContext.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
        DialogHelper.correctDialog(dialog);
    }

    /**
     * Resets login state, preferences, the current-device globals and the device list, then leaves
     * for LoginActivity. With a network it goes through initPushStatus(3), so the switch happens
     * when SubmitToken gets its reply.
     */
    private void clearData() {
        //clear data,清理所有相关数据
        try {
            // The whole reset sits in one try with an empty catch, so an exception partway skips
            // the remaining resets without notice.
            MelviDorApplication.mInstance.isLogon = false; //logout
            SQLiteHandler handler = new SQLiteHandler();
            handler.setSqLite(tag, mContext);
            try {
                handler.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                handler.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            preferenceUtil.remove(Config.SELECTSTATUS);
            preferenceUtil.remove(Config.ZX_REGU_NAME);
            preferenceUtil.remove(Config.ZX_LOGIN_MODE);
            preferenceUtil.remove(Config.ZX_REGU_MOBILE);
            preferenceUtil.remove(Config.ZX_REGU_TYPE);
            preferenceUtil.remove(Config.ISLOGIN);
            preferenceUtil.remove(Config.ISREGU);
            preferenceUtil.remove(Config.ZX_LOCSIZE);
            preferenceUtil.remove("locate_info");
            preferenceUtil.remove(Config.CALLBACK);
            preferenceUtil.remove(Config.ILIST);
            Config.agent = false;
            preferenceUtil.remove(Config.agentdata);
            preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
            preferenceUtil.putBoolean(Config.ISREGU, false);

            preferenceUtil.putString(Config.alevel, "");
            preferenceUtil.putString("lastimei", "");
            preferenceUtil.putString("preimei", "");
            MelviDorApplication.currentName = "";
            MelviDorApplication.currentImei = "";
            MelviDorApplication.currentIcon = 0;
            MelviDorApplication.currentDevice = null; //clear
            MelviDorApplication.initData("");
            // Blanks name and IMEI on the device object held by this fragment, which was the
            // shared currentDevice until the line above cleared that reference.
            device.name = "";
            device.imei = "";
            preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
            preferenceUtil.remove(BaseContentActivity.ZX_LASTSENDTOKEN);
            Config.tokentime = 0;
            MelviDorApplication mainApp = (MelviDorApplication) getApplication();
            mainApp.bindPushMessageService = false;

            // The device list is emptied in place rather than replaced, so other holders of the
            // list also see it empty.
            if (MelviDorApplication.currentDeviceList != null) {
                MelviDorApplication.currentDeviceList.clear(); // clear device list
            }
        } catch (Exception ex) {
        }

        try {

            // With a network, initPushStatus(3) stops push and SubmitToken with mode 3 opens
            // LoginActivity when the reply arrives; without one, the navigation happens right
            // here.
            if (NetUtil.isNetworkConnected(mContext)) {
                initPushStatus(3);
            } else {
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                ActivityCollector.finishAll();
                Intent it = new Intent(mContext, LoginActivity.class);
                it.putExtra("userName", "");
                startActivityWithAnim(it);
                finish();
            }
        } catch (Exception ex) {
        }
        // The push flag and a plain "PUSH_OFF" broadcast follow both paths, before any
        // asynchronous reply.
        MelviDorApplication.push = false;
        Intent intent = new Intent();
        intent.setAction("PUSH_OFF");
        intent.putExtra("msg", "PUSH_OFF");
        TabSettingsFragment.this.sendBroadcast(intent);
    }

    /**
     * Mode 1 resumes the push SDK and any other mode stops it. The token is then submitted with
     * the registered user name stripped of dashes and spaces. Without a network only a toast
     * appears.
     */
    private void initPushStatus(int alertMode) {
        if (NetUtil.isNetworkConnected(mContext)) {
            if (alertMode == 1) {
                PushManager.resumeWork(mContext);
            } else {
                PushManager.stopWork(mContext);
            }
            String token = MelviDorApplication.channelId;
            String last_userName = preferenceUtil.getString(Config.ZX_REGU_NAME).trim().replace("-", "").replace(" ", "");
            SubmitToken(last_userName, alertMode);
        } else {
            Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * sf 1 or 2 picks the IMEI or login token URL by login mode, and other values the plain token
     * URL. That URL is written to the log, while HttpHelper.sendToken makes the request itself.
     */
    private void SubmitToken(String psw, int sf) {
        Config.LogTime = System.currentTimeMillis();
        userName = preferenceUtil.getString("userName");
        int almode = preferenceUtil.getInt(Config.ZX_ALERT_MODE);
        int loginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        String comm;
        if (sf == 2 || sf == 1) {
            if (loginMode == 1) {
                comm = HttpHelper.getTokenUrlWithImei();
            } else {
                comm = HttpHelper.getTokenUrlWithLogin();
            }
        } else {
            comm = HttpHelper.getTokenUrlWithToken();
        }
        IOUtils.log(getApplicationContext(), comm);
        HttpHelper.sendToken(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                IOUtils.ChangeIP(22);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.log(getApplicationContext(), arg0);
                // The slow-reply check measures from the LogTime set at the top of this method.
                if (((System.currentTimeMillis() - Config.LogTime) / 1000) > 3) {
                    IOUtils.ChangeIP(22);
                }
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                    return;
                }
                int index = arg0.indexOf("UPDATEAPP");
                // For modes 1 and 2, a reply containing "http" or "Y" shows success_send. Mode 3,
                // used by logout, closes all activities and opens LoginActivity with an empty user
                // name; if the request fails, it stays on this screen with net_error.
                if (sf != 3) {
                    if (arg0.indexOf("http") > -1 || arg0.indexOf("Y") > -1) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, UIUtils.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                    }
                } else if (sf == 3) {
                    ActivityCollector.finishAll();
                    Intent it = new Intent(mContext, LoginActivity.class);
                    it.putExtra("userName", "");
                    startActivityWithAnim(it);
                    finish();
                }
                if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
            }
        });
    }

    @Override
    public void tabChange(int position) {

    }

    /**
     * Refreshes the title, interval text and icon from currentDevice each time the tab comes back.
     * With no device only super runs.
     */
    @Override
    public void onResume() {
        try {
            device = MelviDorApplication.currentDevice;
        } catch (Exception ex) {
            return;
        }
        if (device == null) {
            super.onResume();
            return;
        }
        Config.VIP.equals("TEST");
        tvvTitle.setText(UIUtils.getString(R.string.ic_menu_setting) + " v" + Config.VER + CommonUtils.getServerType());
        // The interval text depends on the model code. 605, 615, "C" or "L": below 60 in seconds,
        // else whole minutes, so 150 shows 2. "H": up to 60 in seconds, up to 7200 in minutes,
        // below 20000 loc_mode2, else loc_mode3. Others: up to 60 loc_mode4, up to 7200 minutes,
        // else loc_mode3.
        if (device.device.equals("605") || device.device.equals("615") || device.device.contains("C") || device.device.contains("L")) {
            if (device.sec < 60) {
                tvuptimes.setText(device.sec + UIUtils.getString(R.string.second));
            } else {
                tvuptimes.setText((device.sec / 60) + UIUtils.getString(R.string.mins));
            }
        } else if (device.device.contains("H")) {
            if (device.sec <= 60) {
                tvuptimes.setText(device.sec + UIUtils.getString(R.string.second));
            } else if (device.sec <= 7200) {
                tvuptimes.setText((device.sec / 60) + UIUtils.getString(R.string.mins));
            } else {
                if (device.sec < 20000) {
                    tvuptimes.setText(UIUtils.getString(R.string.loc_mode2));
                } else {
                    tvuptimes.setText(UIUtils.getString(R.string.loc_mode3));
                }
            }
        } else {
            if (device.sec <= 60) {
                tvuptimes.setText(UIUtils.getString(R.string.loc_mode4));
            } else if (device.sec <= 7200) {
                tvuptimes.setText((device.sec / 60) + UIUtils.getString(R.string.mins));
            } else {
                tvuptimes.setText(UIUtils.getString(R.string.loc_mode3));
            }
        }
        // Markers 0 to 10 use bundled icons. Any other value shows m11 and then tries a custom
        // icon.
        if (device.marker == 0) {
            imgimei.setBackgroundResource(R.drawable.m0);
        } else if (device.marker == 1) {
            imgimei.setBackgroundResource(R.drawable.m1);
        } else if (device.marker == 2) {
            imgimei.setBackgroundResource(R.drawable.m2);
        } else if (device.marker == 3) {
            imgimei.setBackgroundResource(R.drawable.m3);
        } else if (device.marker == 4) {
            imgimei.setBackgroundResource(R.drawable.m4);
        } else if (device.marker == 5) {
            imgimei.setBackgroundResource(R.drawable.m5);
        } else if (device.marker == 6) {
            imgimei.setBackgroundResource(R.drawable.m6);
        } else if (device.marker == 7) {
            imgimei.setBackgroundResource(R.drawable.m7);
        } else if (device.marker == 8) {
            imgimei.setBackgroundResource(R.drawable.m8);
        } else if (device.marker == 9) {
            imgimei.setBackgroundResource(R.drawable.m9);
        } else if (device.marker == 10) {
            imgimei.setBackgroundResource(R.drawable.m10);
        } else {
            imgimei.setBackgroundResource(R.drawable.m11);
            try {
                // The custom icon is cached as "<imei>.ads" in the chat data folder. A cached file
                // is shown now; otherwise the icon is downloaded and only saved, so it appears on
                // a later resume.
                String logoPath = IOUtils.DataLoc(getApplicationContext(), "chat") + "/" + device.imei + ".ads";
                File logF = new File(logoPath);
                if (logF.exists()) {
                    Bitmap bm = DrawableUtil.getLoacalBitmap(logoPath);
                    Drawable drawable = DrawableUtil.getDrawbleFormBitmap(mContext, bm);
                    imgimei.setBackgroundDrawable(drawable);
                } else {
                    String imageUrl = "http://www.vendor.example/icon/" + device.imei + ".png";
                    ImageUtil.getWebPicture(mContext, imageUrl, device.imei, 1, bitmap -> {
                        if (bitmap != null) {
                            ImageUtil.saveBitmap(bitmap, logoPath);
                        }
                    });
                }
            } catch (Exception e) {
                // Any error while loading the custom icon falls back to the m11 drawable.
                imgimei.setBackgroundResource(R.drawable.m11);
            }
        }
        // super.onResume runs after the views are filled, followed by the device name.
        super.onResume();
        showDeviceName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the vibration setting to api_mot.php for the current IMEI under the shared 500 ms
     * throttle. Config.setmot changes only when the JSON result is "Y", so a failed request leaves
     * the earlier value for the next console opening.
     */
    private void changeVibStatus(final int s) {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String comm = Config.SERVER_URL + "api_mot.php?imei=" + MelviDorApplication.currentImei + "&s=" + s + "&tm=" + MapUtil.getzone(mContext);
        IOUtils.log(getApplicationContext(), comm);
        OkHttpUtils.get().url(comm).addHeader("User-Agent", Config.AGENT).build().connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000).execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                IOUtils.ChangeIP(22);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                if (!CommonUtils.isAvailableActivity((Activity) mContext)) return;
                IOUtils.log(getApplicationContext(), arg0);
                if (((System.currentTimeMillis() - Config.logTime) / 1000) > 3) {
                    IOUtils.ChangeIP(22);
                }
                // An error reply shows setting_failed, but the toggle keeps the state the user
                // gave it.
                if (arg0.length() == 18 || arg0.contains("Err")) {
                    // error
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                String result5 = "";
                try {
                    JSONObject json5 = new JSONObject(arg0);
                    result5 = json5.getString("result");
                    if ("Y".equals(result5)) {
                        Config.setmot = s;
                        // success
                        Toast.makeText(mContext, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                }
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    protected void initViews() {
        // imgimei is cast to TextView even though it shows an icon; onResume sets only its
        // background.
        tvimei = (TextView) findViewById(R.id.tvimei);
        imgimei = (TextView) findViewById(R.id.imgimei);
        mLlMapSettings = (LinearLayout) findViewById(R.id.ll_map_settings);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        tvuptimes = (TextView) findViewById(R.id.tvuptimes);
        // A new MProgressDilog is created on each call and replaces any earlier one.
        mProgressDilog = new MProgressDilog(mContext);
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }

        // Local data is loaded before the map labels and the device-name row are set up.
        initLocalData();

        initMapLables();

        mTvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        View v = findViewById(R.id.ll_tab_mine_device_info);
        if (v != null) {
            // The device info block routes to the same onClick case as the IMEI row.
            v.setOnClickListener(this::onClick);
        }
    }

    private void initMapLables() {
        // Casts the host to BaseActivity; a host of another type throws ClassCastException.
        if (((BaseActivity) getActivity()).isOnlyShowGoogleMap()) {
            mapLables = new String[]{UIUtils.getString(R.string.google)};
            return;
        }
        mapLables = new String[]{UIUtils.getString(R.string.google), UIUtils.getString(R.string.amap)};
    }

    /**
     * Resets the six Config switch values to 0 on each call, then reloads the device. With no
     * device selected, the demo flag and the IMEI text are left unchanged.
     */
    private void initLocalData() {
        Config.setspd = 0;
        Config.setmot = 0;
        Config.setled = 0;
        Config.setsound = 0;
        Config.setcall = 0;
        Config.setrec = 0;
        try {
            device = MelviDorApplication.currentDevice;
        } catch (Exception ex) {
            return;
        }
        if (device == null) {
            return;
        }

        // Demo mode is turned on when the IMEI equals one fixed value and off otherwise, on every
        // call.
        if (device.imei == "200000000000001" || device.imei.equals("200000000000001")) { // set demo status
            MelviDorApplication.demo = true;
        } else {
            MelviDorApplication.demo = false;
        }


        tvimei.setText(device.imei);
    }

    private static boolean onDebugLongClick(View v) {
        ActivityUtils.startActivity(DebugHomeActivity.class);
        return false;
    }

    @Override
    public void initListener() {
        View infoView = findViewById(R.id.ll_about);
        // The about row opens AboutActivity through ActivityUtils rather than the fragment's
        // animated start.
        infoView.setOnClickListener(v -> ActivityUtils.startActivity(AboutActivity.class));

        int mode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

        View deleteAccountView = findViewById(R.id.ll_delete_account);
        if (mode == 0) {//登录模式, 不是测试设备模式, 才能删除账号
            deleteAccountView.setVisibility(View.VISIBLE);
            deleteAccountView.setOnClickListener(v -> showDeleteAccountDialog());
        } else {
            deleteAccountView.setVisibility(View.GONE);
        }

        // Each part of each settings row is wired to the same onClick, which dispatches on the
        // view id.
        findViewById(R.id.tvimei).setOnClickListener(this::onClick);
        findViewById(R.id.edimei).setOnClickListener(this::onClick);
        findViewById(R.id.imgimei).setOnClickListener(this::onClick);

        findViewById(R.id.tvmap).setOnClickListener(this::onClick);
        findViewById(R.id.edmap).setOnClickListener(this::onClick);
        findViewById(R.id.imgmap).setOnClickListener(this::onClick);

        findViewById(R.id.tvuptime).setOnClickListener(this::onClick);
        findViewById(R.id.tvuptimes).setOnClickListener(this::onClick);
        findViewById(R.id.eduptime).setOnClickListener(this::onClick);
        findViewById(R.id.imguptime).setOnClickListener(this::onClick);

        findViewById(R.id.tvchgpw).setOnClickListener(this::onClick);
        findViewById(R.id.edchgpw).setOnClickListener(this::onClick);
        findViewById(R.id.imgchgpw).setOnClickListener(this::onClick);

        findViewById(R.id.tvcont).setOnClickListener(this::onClick);
        findViewById(R.id.edcont).setOnClickListener(this::onClick);
        findViewById(R.id.imgcont).setOnClickListener(this::onClick);

        findViewById(R.id.tvfaq).setOnClickListener(this::onClick);
        findViewById(R.id.edfaq).setOnClickListener(this::onClick);
        findViewById(R.id.imgfaq).setOnClickListener(this::onClick);
        findViewById(R.id.tvrestore).setOnClickListener(this::onClick);
        findViewById(R.id.edrestore).setOnClickListener(this::onClick);
        findViewById(R.id.imgrestore).setOnClickListener(this::onClick);

        findViewById(R.id.tvprivacy).setOnClickListener(this::onClick);
        findViewById(R.id.edprivacy).setOnClickListener(this::onClick);
        findViewById(R.id.imgprivacy).setOnClickListener(this::onClick);
        findViewById(R.id.tvdisc).setOnClickListener(this::onClick);
        findViewById(R.id.eddisc).setOnClickListener(this::onClick);
        findViewById(R.id.imgdisc).setOnClickListener(this::onClick);

        findViewById(R.id.tvLOGOUT).setOnClickListener(this::onClick);
    }

    private void showDeleteAccountDialog() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_delete_account, null);
        // pwd is read when the confirm button is pressed, so it holds whatever the user typed by
        // then.
        EditText pwd = inflate.findViewById(R.id.edt_pwd);
        // The positive slot is labelled cancel and the negative slot confirm. Confirm compares the
        // typed password with the stored "passWord" preference; only a match calls
        // HttpHelper.deleteAccount.
        DialogHelper.correctDialog(new AlertDialog.Builder(mContext)
                .setView(inflate)
                .setPositiveButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton(UIUtils.getString(R.string.confirm), (dialog, which) -> {
                    String psw = preferenceUtil.getString("passWord");
                    if (StringUtils.isEquals(pwd.getText().toString(), psw)) {
                        HttpHelper.deleteAccount(new Observer<CommonResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mProgressDilog.showProgressDilog(getString(R.string.deletting_account));
                            }

                            @Override
                            public void onNext(CommonResponse response) {
                                dismissProgressDialog();
                                if (response.isOK()) {
                                    // After the server confirms, the stored user name is blanked
                                    // before clearData logs the session out.
                                    preferenceUtil.putString("userName", "");
                                    clearData();
                                } else {
                                    ToastUtils.showShort(response.getResult());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showShort(e.toString());
                                dismissProgressDialog();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    } else {
                        // A wrong password only shows password_error, and the dialog closes
                        // because it is a standard button.
                        ToastUtils.showShort(R.string.password_error);
                    }
                }).show());
    }

    private void dismissProgressDialog() {
        // Hides the spinner only while the host activity is alive, since the deleteAccount
        // callbacks can arrive after it has closed.
        if (mProgressDilog != null && ActivityUtils.isActivityAlive(getActivity())) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    @Override
    public void myHideChange(boolean hidden) {
        // When the tab becomes visible again, local data is reloaded and onResume rerun, so
        // switching devices elsewhere updates this screen.
        super.myHideChange(hidden);
        //需要更新修改
        if (!hidden) {
            //重新初始化界面
            initLocalData();
            onResume();
        }
    }

    private TextView mTvDeviceName;

    /**
     * Shows the current device's name, or "N/A" when none is selected; it runs at the end of
     * onResume.
     */
    private void showDeviceName() {
        if (mTvDeviceName != null) {
            DeviceInfo currentDevice = MelviDorApplication.currentDevice;
            if (currentDevice != null) {
                mTvDeviceName.setText(currentDevice.name);
            } else {
                mTvDeviceName.setText("N/A");
            }

        }
    }

    /**
     * Address options numbered 1 to 4. selmap's address dialog turns its three rows into values 1
     * to 3 through fromValue.
     */
    private enum MapAddressType {
        FREE_GOOGLE_MAP(1, "使用免费Google地图解析地址"),
        USER_APPLY_ADDRESS(2, "用户自己申请地址"),
        USER_GOOGLE_KEY(3, "用户输入Google密钥解析地址"),
        ADVANCED_GOOGLE_MAP(4, "使用高级Google地图解析地址");

        private final int value;
        private final String description;

        MapAddressType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Linear search over the four constants. Any other number throws IllegalArgumentException,
         * which selmap catches and logs.
         */
        public static MapAddressType fromValue(int value) {
            for (MapAddressType type : MapAddressType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown map address type: " + value);
        }
    }
}
