/*
 * Acts as a launch hub after login. onCreate restores the stored device list and credentials from
 * preferences, starts the push service and a companion service, syncs the push on/off state,
 * registers two receivers, and then hands off to a promotion splash or the home screen and
 * finishes itself. onResume, which mReceiver also calls directly, sends the push token when its
 * daily gate opens and fetches the device list again. That list is saved, picks the current device
 * in the application's static fields and is rebuilt into "locate_info". logout and LOGOUT both
 * clear stored login state and open LoginActivity, and static helpers at the end format dates, pad
 * digits and render GMT offsets.
 */
package com.melvidor.gps365.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.BDPushReceiver;
import com.baidu.push.example.Utils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.activity.promotion.PromotionGoogleActivity;
import com.melvidor.gps365.activity.promotion.PromotionHelper;
import com.melvidor.gps365.activity.promotion.PromotionSelfActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.event.NeedReLoginEvent;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.AdDeviceUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.MySPUtils;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseContentActivity extends BaseActivity{
    /**
     * Filter for the custom "INTENT_PN_CLICKED" action that mReceiver is registered with in
     * onCreate.
     */
    private IntentFilter intentFilter = null;
    /**
     * Registered for close-system-dialog broadcasts; its being non-null is also what lets
     * onDestroy unregister both receivers.
     */
    private homePressReceiver homeReceiver;
    /**
     * Time of the back press that last showed the quit toast; onBackPressed compares against it
     * with a 2000 ms window.
     */
    private long exitTime;
    /**
     * Preference key holding the gdate() string of the last successful token send; token() skips
     * sending while it equals today's string, and both logout paths clear it.
     */
    public static String ZX_LASTSENDTOKEN = "lastdatesendtoken";
    FrameLayout homeContainer;
    /**
     * Device chosen by the last list load (getdata or getDeviceInfos); getDeviceInfos reads its
     * imei when building the request URL.
     */
    private DeviceInfo device;
    File ffile;
    private String userName;
    private String word;
    private String preimei;
    /**
     * Running count of device entries seen, seeded from the ZX_LOCSIZE preference and incremented
     * per entry in both loaders; a failed list request logs out only while it is still 0.
     */
    private int locSize;
    private AlertDialog dialog;
    private String netUrl;
    private long mTaskId;
    /**
     * Set to 1 by token() just before it calls sendtoken.
     */
    int mode = 0;

    /**
     * The "logout" action runs the full logout; every other action it gets re-runs onResume, so
     * the token check and the device-list fetch happen again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("logout")) {
                logout();
            } else {
                onResume();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up homeContainer inside it.
        setContentView(R.layout.base_activity);
        initViews();
        // sendtoken and getDeviceInfos dismiss and re-show this dialog around their requests, and
        // every response path dismisses it again.
        mProgressDilog = new MProgressDilog(this);

        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
            homeContainer = (FrameLayout) findViewById(R.id.homeContainer);
        }

        try {

            // Registers this activity as the application's current one before any push or network
            // work starts.
            MelviDorApplication.mInstance.setCurrentActivity(this);
            // Starts push work with mode 0 and the value Utils.getMetaValue returns for "api_key";
            // onResume repeats this call.
            PushManager.startWork(getApplicationContext(), 0,
                    Utils.getMetaValue(BaseContentActivity.this, "api_key"));

            // The saved user name and password are kept in fields because onResume passes them to
            // getDeviceInfos.
            userName = preferenceUtil.getString("userName");
            word = preferenceUtil
                    .getString("passWord");

            // Seeding locSize from the stored count keeps a failed fetch from logging out a user
            // whose devices were already known.
            locSize = preferenceUtil
                    .getInt(Config.ZX_LOCSIZE);
        } catch (Exception e) {

        }
        // getdata only reads preferences, yet it runs only with a network available, so an offline
        // start leaves device unset until a fetch succeeds.
        if (isNetworkConnected(this)) {
            try {
                getdata();
            } catch (Exception ee) {

            }
        }
        try {
            // IMEI saved when a device was last picked or when the home key was pressed.
            preimei = preferenceUtil
                    .getString("preimei");

        } catch (Exception ee) {
        }
        try{
            // getPreferences is private to this activity class; the three ad counters restored
            // here are written back in onPause.
            SharedPreferences sf=getPreferences(Context.MODE_PRIVATE);
            Config.advno1=	sf.getInt("adv1", 0);
            Config.advno2=	sf.getInt("adv2", 0);
            Config.advno3=	sf.getInt("adv3", 0);
        }catch(Exception e){

        }
        try {
            // Only a 15-character stored IMEI initializes application data; a null preimei throws
            // and the catch skips it.
            if(preimei.length()==15)
                MelviDorApplication.initData(preimei);
        } catch (Exception e) {
        }

        try {
            // mReceiver answers this action by re-running onResume, or by logging out when it gets
            // "logout".
            intentFilter = new IntentFilter("INTENT_PN_CLICKED");
            RegisterReceiverHelper.registerReceiver(mContext, mReceiver, intentFilter);
        } catch (Exception ex) {

        }

        try {
            // The system sends this action with reason "homekey" when the home key is pressed,
            // which is the case homePressReceiver acts on.
            IntentFilter filter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeReceiver = new homePressReceiver();
            RegisterReceiverHelper.registerReceiver(mContext, homeReceiver, filter);
        } catch (Exception ee) {

        }

        try {
            // Starts BDPushReceiver as a service through an explicit intent.
            Intent intent = new Intent();
            intent.setClass(BaseContentActivity.this, BDPushReceiver.class);
            BaseContentActivity.this.startService(intent);
        } catch (Exception e) {

        }

        try {
            String wordt = preferenceUtil
                    .getString(Config.ZX_REGU_NAME).trim()
                    .replace("-", "").replace(" ", "");


            if (!MelviDorApplication.demo

                    && (System.currentTimeMillis() - Config.tokentime) / 1000 > 86400)

            {
                if (MelviDorApplication.channelId.length() > 0)
                {

                }
            }


        } catch (Exception e) {

        }
        // Alert mode 1 turns push on: it sets the static flag, broadcasts TOKENAPP + "PUSH_ON"
        // with the same text as "msg", and writes the push file; any other value broadcasts
        // "PUSH_OFF" and deletes the file "key" under the data location.
        if (preferenceUtil.getInt(Config.ZX_ALERT_MODE) ==1){

            MelviDorApplication.push=true;
            Intent intent = new Intent();

            intent.setAction(Config.TOKENAPP
                    + "PUSH_ON");
            intent.putExtra("msg", Config.TOKENAPP
                    + "PUSH_ON");
            sendBroadcast(intent);
            FileUtils.writepush(this);
        }
        else {
            MelviDorApplication.push=false;
            Intent intent = new Intent();

            intent.setAction(Config.TOKENAPP
                    + "PUSH_OFF");
            intent.putExtra("msg", Config.TOKENAPP
                    + "PUSH_OFF");
            sendBroadcast(intent);

            File f1=new File(IOUtils.DataLoc(BaseContentActivity.this, "")+"/key");
            if(f1.exists()){
                f1.delete();
            }

        }

        // Starts the device-info request through HttpHelper; that call handles its own response.
        HttpHelper.getDeviceInfoList();
        Intent i;
        // Splash shown with ad type PAID opens PromotionGoogleActivity; splash with any other type
        // opens PromotionSelfActivity; no splash opens HomeActivity.
        if (PromotionHelper.isShowSplash()) {
            if (PromotionHelper.getCurrentAdType() == AdDeviceUtils.AdType.PAID) {
                i = new Intent(this,PromotionGoogleActivity.class);
            } else {
                i = new Intent(this,PromotionSelfActivity.class);
            }
        } else {
            i = new Intent(this, HomeActivity.class);
        }
        startActivityWithAnim(i);
        // Because finish() is called inside onCreate, the system goes straight to onDestroy
        // without running onStart or onResume for this instance.
        finish();
    }

    @Override
    protected void onResume() {
        // Push work is restarted on every resume, not only in onCreate.
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(BaseContentActivity.this, "api_key"));
        try {

            // Config.ERROR is a one-shot flag: it is cleared before logging out so the next resume
            // does not log out again.
            if (Config.ERROR) {
                Config.ERROR = false;
                logout();
            }
        } catch (Exception e) {

        }
        try {

            // Demo mode and offline starts skip the token refresh; token() still applies its own
            // once-a-day and 86400-second checks.
            if (isNetworkConnected(this)) {
                if (!MelviDorApplication.demo )
                    token(1);

            }
        } catch (Exception e) {
        }


        try {
            if (isNetworkConnected(this)) {
                // Uses the credentials read in onCreate; the record value 2 only shows up in
                // getDeviceInfos' log line.
                getDeviceInfos(userName, word, 2);
            }
        } catch (Exception e) {
        }

        super.onResume();

    }

    /**
     * 系统设置发生改变调用此方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change gets the same token check as a resume, but no device-list fetch.
        if (isNetworkConnected(this)) {
            if (!MelviDorApplication.demo )
                token(3);

        }

    }

    /**
     * Loads the device list cached under Config.ILIST, which getDeviceInfos saves. It picks a
     * current device when none is set, rebuilds "locate_info" and copies the current device into
     * the device field.
     */
    private void getdata() {

        String s = preferenceUtil.getString(Config.ILIST);
        JSONObject jsonObject = null;
        // A stored value of "", "NULL" or "null" counts as no list.
        if (!s.equals("")&&!s.equals("NULL")&&!s.equals("null")&&!s.equals(null)) {
            JSONArray deviceArray;
            try {
                deviceArray = new JSONArray(s);
                Boolean badv = false;
                String locSubmit = "";
                // Each entry needs "device", "marker" and "imei"; a missing key throws, and the
                // outer catch then abandons the rest of the load, including the "locate_info"
                // write.
                for (int i = 0; i < deviceArray.length(); i++) {// 装载设备列表
                    jsonObject = deviceArray.getJSONObject(i);
                    // The value is discarded; the call serves only to require a "device" key.
                    jsonObject.getString("device");
                    // Each entry is appended with a trailing comma, which is trimmed off and
                    // bracketed after the loop.
                    locSubmit += jsonObject.toString() + ",";
                    locSize++;


                    int sid = jsonObject.getInt("marker");

                    String stfcid = jsonObject.getString("imei");
                    // An entry becomes current only while currentName is null or empty, so
                    // normally the first entry wins and later entries leave the selection alone.
                    if (MelviDorApplication.currentName == null
                            || MelviDorApplication.currentName
                            .equals("")
                            || MelviDorApplication.currentName
                            .equals(null)) {
                        DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                        MelviDorApplication.currentName = deviceInfo.name;
                        MelviDorApplication.currentImei = stfcid;
                        MelviDorApplication.currentIcon = sid;
                        preferenceUtil.putString("preimei", stfcid);

                        MelviDorApplication.initData(stfcid);
                        MelviDorApplication.currentDevice = deviceInfo;
                    }

                    // Marker 11 entries are the ad case; badv limits the ".ads" file check in the
                    // "chat" data folder to the first such entry.
                    if (sid==11){	//广告

                        if (!badv){
                            badv=true;
                            try{
                                String aname=IOUtils.DataLoc(
                                        getApplicationContext(),
                                        "chat")+"/"+stfcid+".ads";
                                File f=new File(aname);
                                if (!f.exists()){
                                    isNetworkConnected(BaseContentActivity.this);
                                }
                            }
                            catch(Exception e){

                            }

                        }
                    }
                }
                // Example: entries {a} and {b} give "{a},{b}," and then "[{a},{b}]"; an empty
                // array gives "[]".
                if (!TextUtils.isEmpty(locSubmit))
                    locSubmit = "["
                            + locSubmit.substring(0, locSubmit.length() - 1)
                            + "]";
                else
                    locSubmit = "[]";

                preferenceUtil.putString("locate_info", locSubmit);
                // Application data is initialized again for the current IMEI, which may still be
                // one chosen earlier in the session rather than from this list.
                MelviDorApplication.initData(MelviDorApplication.currentImei);
                device = MelviDorApplication.currentDevice;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Saves the current IMEI as "preimei" when the user leaves with the home key, so the next
     * onCreate can restore that device.
     */
    private class homePressReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";

        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        private homePressReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                // Broadcasts without a "reason" extra, or with any reason other than "homekey",
                // are ignored.
                if (reason != null&&reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {


                    preferenceUtil.putString("preimei", MelviDorApplication.currentImei);


                }

            }
        }
    }

    /**
     * Replaces whatever fragment sits in homeContainer; commit() schedules the transaction rather
     * than running it at once.
     */
    public void changeFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.homeContainer, fragment);
        ft.commit();
    }


    @Override
    public void onBackPressed() {
        // In agent mode, back opens the device list and closes this activity instead of the
        // double-press exit.
        if (Config.agent) {
            startActivityWithAnim(new Intent(BaseContentActivity.this, DeviceListActivity.class));
            finish();
        } else {
                // Example: presses at t and t+1500 ms send the task to the background; presses at
                // t and t+2500 ms just show the toast again and reset exitTime.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.quit),
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    moveTaskToBack(true);
                }
        }
    }

    /**
     * Builds an unpadded month-day key in the default zone; month is zero-based, so the 5th day of
     * the third month gives "3-5". token() compares it for equality with the stored last-send
     * date.
     */
    private static String gdate() {

        Calendar ca = new GregorianCalendar();

        Integer in = ca.get(Calendar.MONTH);
        String smonth;
        smonth = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));

        return String.valueOf(in + 1) + "-" + smonth;

    }

    /**
     * word122 is not read. The login mode only chooses which URL is checked for emptiness and
     * logged; HttpHelper.sendToken gets just the callback.
     */
    public void sendtoken(String word122) {
        preferenceUtil.getInt(Config.ZX_ALERT_MODE);

        String appurl="";
        // Login mode 1 uses the IMEI-based token URL, and every other mode uses the login-based
        // one.
        if (preferenceUtil.getInt(Config.ZX_LOGIN_MODE)==1) {
            appurl = HttpHelper.getTokenUrlWithImei();
        } else {
            appurl = HttpHelper.getTokenUrlWithLogin();
        }

        IOUtils.log(getApplicationContext(), "base token "+appurl);

        if (!appurl.equals("")) {
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();

            }

            // Any dialog already showing was dismissed just above, so only one progress display is
            // up while the token request runs.
            mProgressDilog.showProgressDilog(null);
            IOUtils.log(getApplicationContext(),appurl + "");

            HttpHelper.sendToken(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();

                    }

                    IOUtils.log(getApplicationContext(),"base Token onError");
                }

                @Override
                public void onResponse(String response, int id) {
                    IOUtils.log(getApplicationContext(),
                            response);
                    IOUtils.log(getApplicationContext(),
                            response);
                    IOUtils.log(getApplicationContext(),
                            response);
                    long timeb=System.currentTimeMillis()-Config.logTime ;

                    // A reply counts as a token only if it is not exactly 18 characters long and
                    // contains no "Err"; every other reply is treated as failure, and the stored
                    // date stays unchanged.
                    if (response.length() != 18 &&!response.contains("Err")) {

                        IOUtils.log(BaseContentActivity.this,
                                "token:" + response);

                        try {

                            // Storing today's gdate() is what stops token() from sending again
                            // later today.
                            preferenceUtil.putString(ZX_LASTSENDTOKEN,
                                    gdate());

                            MelviDorApplication.mInstance.bindPushMessageService = true;

                            preferenceUtil.putBoolean(Config.ISREGU, true);

                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (mProgressDilog != null) {

                                mProgressDilog.dissmissProgressDilog();

                            }
                        }
                        // The dialog is dismissed on each path, including the success path after
                        // its own dismissal in the try block.
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();

                        }
                    } else {
                        if (mProgressDilog != null) {
                            mProgressDilog.dissmissProgressDilog();

                        }

                    }
                }
            });
        }
    }
    @Override
    protected void onPause() {
        // Persists the ad counters to the activity-private preferences that onCreate reads;
        // commit() writes them synchronously before pausing.
        SharedPreferences sf=getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit=sf.edit();
        mEdit.putInt("adv1", Config.advno1);
        mEdit.putInt("adv2", Config.advno2);
        mEdit.putInt("adv3", Config.advno3);
        mEdit.commit();

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (homeReceiver != null) {

            try {
                // Both unregistrations share one try, so if the first throws the second is
                // skipped; mReceiver is unregistered only when homeReceiver exists.
                RegisterReceiverHelper.unregisterReceiver(this, homeReceiver);
                RegisterReceiverHelper.unregisterReceiver(this, mReceiver);

            } catch (Exception e) {

            }
        }
        try

        {
            // "com.melvidor.gps365.RESTART" is broadcast on every destroy, including the one that
            // follows the finish() in onCreate.
            Intent intent = new Intent();

            intent.setAction("com.melvidor.gps365.RESTART");

            sendBroadcast(intent);
        }
        catch(Exception e){

        }
        IOUtils.log(BaseContentActivity.this,
                "Base onDestroy 88");

    }

    // n: result length; m: 1 pads zeros in front, 2 pads zeros behind and keeps a leading minus sign
    public static String NDIG(String s, int n, int m) {
        // Examples: NDIG("7", 2, 1) gives "07", NDIG("-5", 3, 2) gives "-500", and NDIG("12345",
        // 3, 1) gives "123". Any other m only truncates, and a null s is returned as null.
        try {
            String fr = "";
            // The minus sign is set aside only in mode 2, so it is not counted in n and is put
            // back after padding, which makes the result n+1 characters.
            if (s.startsWith("-") && m == 2) {
                fr = "-";
                s = s.substring(1);
            }
            for (int i = s.length(); i < n; i++) {
                if (m == 1)
                    s = "0" + s;
                else if (m == 2)
                    s = s + "0";
            }
            // Overlong input keeps its first n characters, cutting from the right.
            if (s.length() > n)
                s = s.substring(0, n);
            if (m == 2) {
                s = fr + s;

            }
        } catch (Exception e) {
        }
        return s;
    }

    public static String gtime() {
        Calendar ca = new GregorianCalendar();
        try {


            // Fields are read in the zone returned for this ID, and TimeZone.getTimeZone returns
            // GMT for an ID it cannot resolve.
            ca.setTimeZone(TimeZone.getTimeZone("TIME_ZONE_GREENWICH"));

            Integer i = ca.get(Calendar.MONTH);
            // Produces "yyyy-MM-dd HH:mm:ss" with each field zero-padded by NDIG; the zero-based
            // month gets 1 added, so index 0 becomes "01".
            String t = NDIG(String.valueOf(ca.get(Calendar.YEAR)), 4, 1) + "-"
                    + NDIG(String.valueOf(i + 1), 2, 1) + "-"
                    + NDIG(String.valueOf(ca.get(Calendar.DAY_OF_MONTH)), 2, 1)
                    + " "

                    + NDIG(String.valueOf(ca.get(Calendar.HOUR_OF_DAY)), 2, 1)
                    + ":"
                    + NDIG(String.valueOf(ca.get(Calendar.MINUTE)), 2, 1)
                    + ":"
                    + NDIG(String.valueOf(ca.get(Calendar.SECOND)), 2, 1);
            return t;
        } catch (Exception e) {

        }
        // null is returned only if building the string throws.
        return null;
    }

    /**
     * Same "yyyy-MM-dd HH:mm:ss" layout as gtime, but read in the device's default time zone.
     */
    public static String gctime() {
        Calendar ca = new GregorianCalendar();
        try {
            Integer i = ca.get(Calendar.MONTH);
            String t = NDIG(String.valueOf(ca.get(Calendar.YEAR)), 4, 1) + "-"
                    + NDIG(String.valueOf(i + 1), 2, 1) + "-"
                    + NDIG(String.valueOf(ca.get(Calendar.DAY_OF_MONTH)), 2, 1)
                    + " "

                    + NDIG(String.valueOf(ca.get(Calendar.HOUR_OF_DAY)), 2, 1)
                    + ":"
                    + NDIG(String.valueOf(ca.get(Calendar.MINUTE)), 2, 1)
                    + ":"
                    + NDIG(String.valueOf(ca.get(Calendar.SECOND)), 2, 1);
            return t;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取当前时区信息 使用方法:getCurrentTimeZone();
     */
    public static String getCurrentTimeZone() {
        // getRawOffset excludes daylight saving, so the string reflects the zone's standard offset
        // even during summer time.
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops any sub-minute part. Example: 19800000 ms is 330 minutes and
        // gives "GMT+05:30"; -18000000 ms gives "GMT-05:00"; with both flags false, 0 gives
        // "+0000".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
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

    /**
     * Left-pads value with zeros up to count digits; a value already longer than count is appended
     * whole.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * 获取用户的设备列表信息
     */
    public void getDeviceInfos(String s, String s1, int record) {

        // Agent mode calls api_aglist.php with device.imei, s without its first character and s1
        // joined by an encoded "@", plus the zone. Otherwise login mode 0 with a name shorter than
        // 15 characters uses buildMlistUrl, and every other case uses buildIlistUrl with
        // device.imei.
        int cmk = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);

        String appurl = "";
        if (Config.agent) {

            appurl = Config.SERVER_URL + "api_aglist.php?imei=" + device.imei + "&agent=" + Uri.encode(s.substring(1)) + "@" + Uri.encode(s1) + "&tm=" + MapUtil.getzone(this);

        } else {
            if (cmk == 0 && s.length() < 15) {
                appurl = MapUtil.buildMlistUrl(s, s1, this);
            } else {
                appurl = MapUtil.buildIlistUrl(device.imei, s1, this);
            }
        }

        IOUtils.log(getApplicationContext(), "Base: getDeviceInfos " + " " + record + " " + appurl);
        if (!appurl.equals("")) {
            if (mProgressDilog != null) {

                mProgressDilog.dissmissProgressDilog();

            }

            mProgressDilog.showProgressDilog(null);

            // Connect, read and write timeouts are each 8 seconds, and the request carries
            // Config.AGENT as its User-Agent.
            OkHttpUtils.get().url(appurl).addHeader("User-Agent", Config.AGENT).build()
                    .connTimeOut(8000L)
                    .readTimeOut(8000L)
                    .writeTimeOut(8000L)
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (mProgressDilog != null) {
                                mProgressDilog.dissmissProgressDilog();

                            }

                            // A transport failure ends the session only when no device entry has
                            // ever been counted.
                            if (locSize == 0)
                                logout();
                        }

                        @Override
                        public void onResponse(String response, int id) {


                            IOUtils.log(getApplicationContext(), "base "+response);

                            long timeb=System.currentTimeMillis()-Config.logTime ;


                            // A server-reported "result":"Error" goes to LOGOUT, which clears the
                            // password and stops push while keeping the device selection.
                            if (response.contains("\"result\":\"Error\"")) {
                                if (mProgressDilog != null) {

                                    mProgressDilog.dissmissProgressDilog();

                                }
                                LOGOUT();
                            } else if (response.length() != 18 && !response.contains("Err")) {
                                try {
                                    // The reply is parsed before it is stored, so text that is not
                                    // a JSON array is never saved under ILIST.
                                    JSONArray deviceArray = new JSONArray(response);

                                    // Only replies containing "device" are cached; getdata reads
                                    // this cache on the next start.
                                    if (response.indexOf("device") > -1) {
                                        preferenceUtil.putString(Config.ILIST, response);
                                    }

                                    // 存储地理位置上传数据
                                    String locSubmit = "";

                                    for (int i = 0; i < deviceArray.length(); i++) {// 装载设备列表

                                        JSONObject jsonObject = deviceArray
                                                .getJSONObject(i);
                                        DeviceInfo deviceInfo = new DeviceInfo(
                                                jsonObject);
                                        jsonObject.getString("device");
                                        locSubmit += jsonObject.toString() + ",";
                                        locSize++;

                                        String stfcid = jsonObject.getString("imei");

                                        if (jsonObject.has("ggkey")) {
                                            String gkey = jsonObject.getString("ggkey");
                                            boolean validGkey = MySPUtils.isValidCustomerKey(gkey);
                                        }
                                        // With no current device, this entry becomes current, and
                                        // Config.state is true when its "log" value starts with
                                        // "IN" in any case, such as "in".
                                        if (MelviDorApplication.currentName == null || MelviDorApplication.currentName
                                                .equals("") || MelviDorApplication.currentName
                                                .equals(null)) {

                                            String log = jsonObject.getString("log");
                                            if (log.toUpperCase().startsWith("IN")) {
                                                Config.state = true;

                                            } else
                                                Config.state = false;

                                            int sid = jsonObject.getInt("marker");
                                            MelviDorApplication.currentName = deviceInfo.name;
                                            MelviDorApplication.currentImei = stfcid;
                                            MelviDorApplication.currentIcon = sid;
                                            preferenceUtil.putString("preimei", stfcid);

                                            MelviDorApplication.currentDevice = deviceInfo;

                                            MelviDorApplication.initData(stfcid);
                                        } else {
                                            // When a device is already current, only the entry
                                            // whose imei matches the cached device refreshes the
                                            // current device, its name, icon and "preimei".
                                            if (device.imei.equals(jsonObject
                                                    .getString("imei"))) {

                                                MelviDorApplication.currentDevice = deviceInfo;

                                                String log = jsonObject.getString("log");
                                                if (log.toUpperCase().startsWith("IN")) {
                                                    Config.state = true;

                                                } else
                                                    Config.state = false;

                                                int sid = jsonObject.getInt("marker");

                                                MelviDorApplication.currentName = deviceInfo.name;
                                                MelviDorApplication.currentImei = device.imei;
                                                MelviDorApplication.currentIcon = sid;
                                                preferenceUtil.putString("preimei", device.imei);

                                                MelviDorApplication
                                                        .initData(device.imei);


                                            } else {

                                                // Non-matching entries just initialize data for the
                                                // cached device's IMEI again.
                                                MelviDorApplication.initData(device.imei);

                                            }

                                        }

                                    }

                                    // After the loop, the current device's gggkey, when set, picks
                                    // the address option.
                                    DeviceInfo currentDevice = MelviDorApplication.currentDevice;
                                    if (currentDevice != null) {
                                        // apply the address option from the current device's ggkey
                                        if (currentDevice.gggkey != null) {
                                            MySPUtils.autoSetAddressOptionByGgkey(currentDevice.gggkey);
                                        }
                                    }
                                    // Same join as in getdata: the trailing comma is cut and the
                                    // entries wrapped in brackets, or "[]" when there are none.
                                    if (!TextUtils.isEmpty(locSubmit))
                                        locSubmit = "[" + locSubmit.substring(0, locSubmit.length() - 1) + "]";
                                    else
                                        locSubmit = "[]";
                                    IOUtils.log(getApplicationContext(), "base locSubmit "+locSubmit);
                                    preferenceUtil.putString("locate_info", locSubmit);
                                    // The device field is refreshed so the next fetch builds its
                                    // URL from the device chosen here.
                                    MelviDorApplication.initData(MelviDorApplication.currentImei);
                                    device = MelviDorApplication.currentDevice;



                                } catch (Exception e) {


                                }
                                if (mProgressDilog != null) {

                                    mProgressDilog.dissmissProgressDilog();

                                }

                            } else {

                                if (mProgressDilog != null) {

                                    mProgressDilog.dissmissProgressDilog();

                                }

                                LOGOUT();


                            }
                        }

                    });
        }
    }

    /**
     * Runs on the main thread because of the annotation, so it can show the toast and start the
     * login screen directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedReLoginEvent(NeedReLoginEvent event) {
        Toast.makeText(this, UIUtils.getString(R.string.need_re_login), Toast.LENGTH_SHORT).show();
        logout();
    }

    /**
     * Full reset: it clears the login, registration, agent and location preference keys, the
     * last-token date, the static current-device fields and list, and the push-bound flag. It then
     * finishes every activity held by ActivityCollector and opens LoginActivity with an empty
     * userName. An exception part-way ends it silently.
     */
    private void logout() {
        try {
            MelviDorApplication.mInstance.isLogon = false;
            preferenceUtil.remove(Config.agentdata);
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

            Config.agent = false;
            preferenceUtil.putString(ZX_LASTSENDTOKEN,
                    "");
            preferenceUtil.putBoolean(Config.ISREGU, false);
            preferenceUtil.putString(Config.alevel, "");
            preferenceUtil.putString("lastimei", "");

            preferenceUtil.putString("preimei", "");

            Config.alevel = "";

            MelviDorApplication.currentName = "";
            MelviDorApplication.currentImei = "";
            MelviDorApplication.currentIcon = 0;

            MelviDorApplication.currentDevice = null;
            ((MelviDorApplication) getApplication()).bindPushMessageService = false;
            if (MelviDorApplication.currentDeviceList != null) {
                MelviDorApplication.currentDeviceList.clear();
            }
            // Tracked activities are finished before LoginActivity starts.
            ActivityCollector.finishAll();
            Intent i = new Intent(BaseContentActivity.this, LoginActivity.class);

            i.putExtra("userName", "");
            startActivityWithAnim(i);
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Returns isAvailable() of the active network; a null context, no active network or an
     * exception all give false.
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


    protected void installAPK(File file) {

        if (!file.exists()) {

            Toast.makeText(this, file.toString() + " not found ", Toast.LENGTH_LONG).show();

            return;

        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.parse("file://" + file.toString()),

                "application/vnd.android.package-archive");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.startActivity(intent);

    }

    private void Instanll() {
        installAPK(ffile);
    }

    /**
     * Sends the push token at most once per gdate() day. It requires a non-empty channel id longer
     * than 10 characters, non-demo mode, and more than 86400 seconds since Config.tokentime; the
     * int parameter is not read.
     */
    private void token(int mode) {
        preferenceUtil.getInt(Config.ZX_ALERT_MODE);


        try {
            String glastdate = preferenceUtil
                    .getString(ZX_LASTSENDTOKEN);
            String wordt = preferenceUtil
                    .getString(Config.ZX_REGU_NAME).trim()
                    .replace("-", "").replace(" ", "");


            // Example: last send stored on an earlier day, tokentime 90000 s ago and a
            // 20-character channel id reach sendtoken; a send already made today stops it, and any
            // exception, such as a missing preference, ends quietly in the catch.
            if (!MelviDorApplication.channelId.equals(null)
                    && !MelviDorApplication.channelId.equals("null)")
                    && !MelviDorApplication.channelId.equals("")
                    && (!glastdate.equals(gdate()) || Config.TM.equals("")) &&
                    !MelviDorApplication.demo && !glastdate.equals(gdate())
                    && (System.currentTimeMillis() - Config.tokentime) / 1000 > 86400

            ) {

                if (MelviDorApplication.channelId.length() > 10) {
                    this.mode = 1;
                    sendtoken(wordt);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Lighter logout used when the server rejects the list. It removes the password, login and
     * registration flags and the last-token date, stops push and opens LoginActivity. Unlike
     * logout, it keeps the current device and the cached list and does not finish other
     * activities.
     */
    private void LOGOUT(){
        try {
            MelviDorApplication.mInstance.isLogon = false;
            Config.agent = false;
            preferenceUtil.putString(ZX_LASTSENDTOKEN,
                    "");
            preferenceUtil.remove(ZX_LASTSENDTOKEN);
            // Zeroing tokentime makes token()'s 86400-second test pass immediately after the next
            // login.
            Config.tokentime=0;

        } catch (Exception e) {

        }
        preferenceUtil.remove("passWord");
        preferenceUtil.remove(Config.ISLOGIN);
        preferenceUtil.remove(Config.ISREGU);
        PushManager.stopWork(BaseContentActivity.this);
        Intent i = new Intent(BaseContentActivity.this, LoginActivity.class);
        startActivityWithAnim(i);
        finish();
    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        // Subclasses may override this; onCreate calls it right after setContentView and then
        // looks up homeContainer again itself.
        homeContainer = (FrameLayout) findViewById(R.id.homeContainer);
    }
}
