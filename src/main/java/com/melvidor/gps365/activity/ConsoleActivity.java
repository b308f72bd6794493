/*
 * Loads the device's settings once on create and copies them into static Config fields and
 * MelviDorApplication.currentDevice. It then shows or hides option rows by device model and sets
 * the push toggle from stored preferences. The private senders (push on/off with token submission,
 * vibration, request commands, speed) each issue one GET. They report back only through toasts, by
 * dismissing mProgressDilog and, for vibration, by writing Config.setmot. changeVibStatus,
 * SubmitReq and send_Spd share the static Config.logTime stamp, so together they accept at most
 * one request per 500 ms. A response of exactly 18 characters, or one containing "Err", is taken
 * as a failure and is never parsed.
 */
package com.melvidor.gps365.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.databinding.ActivityConsoleBinding;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device on/off settings for MelviDorApplication.currentImei. Every request here uses 12-second
 * timeouts. Every callback does nothing unless the activity is still available.
 */
public class ConsoleActivity extends BaseActivity<ActivityConsoleBinding> {
    private NotificationManager notificationManager;
    /**
     * Overwritten by SubmitToken from the "userName" preference. initPushStatus uses its own local
     * of the same name instead.
     */
    private String userName = "";// 用户名

    private final int[] mot = new int[1];
    private final int[] led = new int[1];
    private final int[] rec = new int[1];
    private final int[] call = new int[1];
    private final int[] sound = new int[1];
    private String soundCall = "";

    //推送状态
    private ToggleButton tbPushStatus;
    private ToggleButton tbVibStatus;
    private ToggleButton tbLedStatus;
    private ToggleButton tbRecStatus;
    private ToggleButton tbRecTF;
    private ToggleButton tbSpkStatus;
    private ToggleButton tbCallStatus;

    private LinearLayout recStatus;
    private LinearLayout tfStatus;
    private LinearLayout callStatus;
    private LinearLayout spkStatus;
    private LinearLayout spdStatus;
    private LinearLayout lls;
    private LinearLayout llr;
    private LinearLayout llled;

    private View tvr;
    private View tvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ic_menu_onoff);
        tbPushStatus = findViewById(R.id.tbPushStatus);
        tbVibStatus = findViewById(R.id.tbVibStatus);
        tbLedStatus = findViewById(R.id.tbLedStatus);
        tbRecStatus = findViewById(R.id.tbRecStatus);
        tbRecTF = findViewById(R.id.tbRecTF);
        tbSpkStatus = findViewById(R.id.tbspkStatus);
        tbCallStatus = findViewById(R.id.tbCallStatus);
        recStatus = findViewById(R.id.recStatus);
        tfStatus = findViewById(R.id.tfStatus);
        callStatus = findViewById(R.id.callStatus);
        spkStatus = findViewById(R.id.spkStatus);
        spdStatus = findViewById(R.id.spdStatus);
        lls = findViewById(R.id.lls);
        llr = findViewById(R.id.llr);
        llled = findViewById(R.id.llled);
        // tvs and tvr are looked up by the same ids as lls and llr, so they refer to the same
        // rows.
        tvs = findViewById(R.id.lls);
        tvr = findViewById(R.id.llr);

        // The query carries the current IMEI and, under tm, the value from MapUtil.getzone. The
        // same tm suffix is appended to every URL built in this class; the token URLs come from
        // HttpHelper instead.
        String url = Config.SERVER_URL + "api_setting.php?imei=" + MelviDorApplication.currentImei + "&tm=" + MapUtil.getzone((Activity) mContext);

        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed settings load only dismisses the dialog: no toast is shown and
                        // the rows keep their XML visibility.
                        if (CommonUtils.isAvailableActivity((Activity) mContext) && mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            IOUtils.log(getApplicationContext(), response);
                            // Only the first object of the returned array is read. Any exception
                            // inside the try skips every remaining step in it, including row
                            // visibility and push toggle setup, but the dialog is still dismissed
                            // below. Examples are a missing key or a non-numeric "sec" or "mot".
                            if (response.length() != 18 && !response.contains("Err")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    MelviDorApplication.currentDevice.sec = Integer.parseInt(jsonObject.getString("sec"));
                                    Config.setmot = Integer.parseInt(jsonObject.getString("mot"));
                                    Config.montel = jsonObject.getString("montel");
                                    Config.devicetel = jsonObject.getString("devicetel");
                                    String speed = jsonObject.getString("speed");
                                    // speed and onoff may come back as the text "null" or as
                                    // empty. In that case the Config values from before this load
                                    // are kept.
                                    if (speed != null && !speed.equals("null") && !speed.isEmpty())
                                        Config.setspd = Integer.parseInt(speed);
                                    String onoff = jsonObject.getString("onoff");
                                    if (onoff != null && !onoff.equals("null") && !onoff.isEmpty()) {
                                        // onoff is read as hex, and for values 0 to f the four
                                        // flags follow its bits 0 to 3. Example: "b" gives 11. It
                                        // is odd, so led is 1. It is in the sound list, so sound
                                        // is 1. It is neither 4 to 7 nor at least 12, so rec is 0.
                                        // It is at least 10, so call is 1.
                                        int setled = Integer.parseInt(onoff, 16);
                                        Config.setled = setled == 1 || setled == 3 || setled == 5 || setled == 7 || setled == 9 || setled == 11 || setled == 13 || setled == 15 ? 1 : 0;
                                        Config.setsound = setled == 2 || setled == 3 || setled == 6 || setled == 7 || setled == 10 || setled == 11 || setled >= 14 ? 1 : 0;
                                        Config.setrec = setled == 4 || setled == 5 || setled == 6 || setled == 7 || setled >= 12 ? 1 : 0;
                                        Config.setcall = setled == 8 || setled == 9 || setled >= 10 ? 1 : 0;
                                    }

                                    // These defaults are set first and the model checks below
                                    // override them in order. For example, a model "818" hides the
                                    // speaker row (it starts with "8") and also hides lls, llr and
                                    // llled. A model "9C" shows the speed row, because it contains
                                    // "C", and keeps the speaker row.
                                    spkStatus.setVisibility(View.VISIBLE);
                                    tfStatus.setVisibility(View.GONE);
                                    recStatus.setVisibility(View.GONE);
                                    callStatus.setVisibility(View.GONE);
                                    if (MelviDorApplication.currentDevice.device.startsWith("8") || MelviDorApplication.currentDevice.device.equals("310P")) {
                                        spkStatus.setVisibility(View.GONE);
                                    }
                                    if (MelviDorApplication.currentDevice.device.startsWith("818")) {
                                        lls.setVisibility(View.GONE);
                                        llr.setVisibility(View.GONE);
                                        llled.setVisibility(View.GONE);
                                    }
                                    if (MelviDorApplication.currentDevice.device.equals("605") || MelviDorApplication.currentDevice.device.equals("615") || MelviDorApplication.currentDevice.device.contains("C") || MelviDorApplication.currentDevice.device.contains("L")) {
                                        spdStatus.setVisibility(View.VISIBLE);
                                    }
                                    if (MelviDorApplication.currentDevice.device.contains("C")) {
                                        // The TF row is already hidden above, so this check and
                                        // the "9" check only repeat that state.
                                        tfStatus.setVisibility(View.GONE);
                                    }
                                    if (MelviDorApplication.currentDevice.device.startsWith("9")) {
                                        tfStatus.setVisibility(View.GONE);
                                    }

                                    if (MelviDorApplication.currentDevice.device.contains("E")) {
                                        spkStatus.setVisibility(View.GONE);
                                    }
                                    //获取推送信息

                                    int alertMode = preferenceUtil.getInt(Config.ZX_ALERT_MODE);
                                    // An alert mode of 2 in preferences shows push as off. Any
                                    // other stored value shows it as on.
                                    tbPushStatus.setBackgroundResource(alertMode == 2 ? R.drawable.login_bg_off : R.drawable.login_bg_on);
                                    tbPushStatus.setChecked(alertMode != 2);
                                } catch (Exception e) {
                                }
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            } else {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }
                        }

                    }

                });
    }

    /**
     * The int argument acts as a switch: 1 resumes Baidu push work and any other value stops it.
     * Either way the cleaned username is then passed to SubmitToken. Without a network connection
     * nothing changes and only a toast is shown.
     */
    private void initPushStatus(int imei) {
        if (NetUtil.isNetworkConnected((Activity) mContext)) {
            //开启百度推送
            if (imei == 1) {
                PushManager.resumeWork((Activity) mContext);
            } else {
                PushManager.stopWork((Activity) mContext);
            }
            String token = MelviDorApplication.channelId;
            String userName = preferenceUtil.getString(Config.ZX_REGU_NAME).trim();
            // The username is trimmed and all hyphens and spaces are removed; for example, " ab-12
            // 3" becomes "ab123".
            userName = userName.replace("-", "").replace(" ", "");
            SubmitToken(userName, imei);
        } else {
            Toast.makeText((Activity) mContext, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 提交token
     */
    private void SubmitToken(String token, int imei) {
        // Config.LogTime is a separate field from the Config.logTime throttle stamp, so this
        // request is not held back by the 500 ms window.
        Config.LogTime = System.currentTimeMillis();
        userName = preferenceUtil.getString("userName");//用户名

        int ZXAlertMode = preferenceUtil.getInt(Config.ZX_ALERT_MODE);//提醒方式
        int ZXLoginMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);//登录方式

        String url;
        // A switch value of 1 or 2 together with login mode 1 selects the IMEI-based token URL.
        // Every other combination, for example switch value 0 or login mode 2, uses the
        // login-based one.
        if ((imei == 1 || imei == 2) && ZXLoginMode == 1) {
            url = HttpHelper.getTokenUrlWithImei();
        } else {
            url = HttpHelper.getTokenUrlWithLogin();
        }
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            Toast.makeText((Activity) mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            IOUtils.log(getApplicationContext(), response);
                            if (response.length() != 18 && !response.contains("Err")) {
                                try {
                                    // The response is parsed only as a format check, and nothing
                                    // from it is kept. Parse errors are ignored, so both outcomes
                                    // end by dismissing the dialog.
                                    JSONArray jsonArray = new JSONArray(response);
                                    jsonArray.getJSONObject(0);
                                } catch (Exception e) {
                                }
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            } else {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }
                        }
                    }

                });
    }

    private void changeVibStatus(int mot) {
        // Example: if any of the three senders ran at t=1000 ms, a call at t=1300 ms is dropped
        // silently because 300 is under 500. A call at t=1600 ms goes ahead and moves the stamp
        // forward.
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String url = Config.SERVER_URL + "api_mot.php?imei=" + MelviDorApplication.currentImei + "&s=" + mot + "&tm=" + MapUtil.getzone((Activity) mContext);


        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            IOUtils.log(getApplicationContext(), response);
                            // {"result":"Y"}
                            if (response.length() == 18 || response.contains("Err")) {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                Toast.makeText((Activity) mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(response);//由于是json并不是标准的json数组
                                // Config.setmot changes only when the server answers "Y", so the
                                // stored vibration state follows what the server accepted. A body
                                // that is not a JSON object leaves it unchanged and shows no
                                // toast.
                                if ("Y".equals(jsonObject.getString("result"))) {

                                    Config.setmot = mot;
                                    Toast.makeText((Activity) mContext, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText((Activity) mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }

                });
    }


    private void SubmitReq(int num) {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();
        String url = "";
        String passWord = "123456";
        // The restore password is the fixed default unless the model is 310P or 303X. For those
        // models it is the IMEI from index 9 onward; for example, a 15-digit IMEI gives its last 6
        // digits.
        if (MelviDorApplication.currentDevice.device.equals("310P") || MelviDorApplication.currentDevice.device.equals("303X")) {
            passWord = MelviDorApplication.currentDevice.imei.substring(9);
        }
        // Three URL shapes are possible. Request 43 with a stored soundCall number adds it as tel.
        // Request 1 goes to the restore endpoint with the password. Any other request, including
        // 43 with an empty soundCall, goes to api_req with just the number.
        if (num == 43 && !soundCall.isEmpty())
            url = Config.SERVER_URL + "api_req.php?imei=" + MelviDorApplication.currentDevice.imei + "&req=" + num + "&tel=" + soundCall;
        else {
            if (num != 1)
                url = Config.SERVER_URL + "api_req.php?imei=" + MelviDorApplication.currentDevice.imei + "&req=" + num;
            else
                url = Config.SERVER_URL + "api_restore.php?imei=" + MelviDorApplication.currentDevice.imei + "&pw=" + passWord;
        }
        url = url + "&tm=" + MapUtil.getzone((Activity) mContext);

        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            Toast.makeText((Activity) mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            IOUtils.log(getApplicationContext(), response);
                            if (response.length() != 18 && !response.contains("Err")) {
                                // A response with a capital Y anywhere counts as accepted and
                                // stays silent; any other response shows a network-error toast.
                                // Failure responses (18 characters or containing "Err") only
                                // dismiss the dialog, with no toast.
                                if (response.indexOf("Y") <= -1) {
                                    Toast.makeText((Activity) mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                }
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            } else {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                            }
                        }
                    }

                });
    }


    /**
     * Follows the same throttle and response handling as changeVibStatus. On acceptance it only
     * shows a toast and writes no Config field, so Config.setspd keeps the value from the last
     * settings load.
     */
    private void send_Spd(int spd) {
        if ((System.currentTimeMillis() - Config.logTime) < 500) {
            return;
        }
        Config.logTime = System.currentTimeMillis();

        String url = Config.SERVER_URL + "api_spd.php?imei=" + MelviDorApplication.currentImei + "&spd=" + spd + "&tm=" + MapUtil.getzone((Activity) mContext);

        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure here only dismisses the dialog and shows no toast.
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (CommonUtils.isAvailableActivity((Activity) mContext)) {
                            IOUtils.log(getApplicationContext(), response);
                            // {"result":"Y"}
                            if (response.length() == 18 || response.contains("Err")) {
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }
                                Toast.makeText((Activity) mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(response);//由于是json并不是标准的json数组
                                if ("Y".equals(jsonObject.getString("result"))) {
                                    Toast.makeText((Activity) mContext, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText((Activity) mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();
                            }
                        }
                    }

                });
    }



}
