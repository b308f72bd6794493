/*
 * Sets up process-wide tooling at startup and holds the app's shared state in static fields.
 * onCreate configures utilities, logging, toasts and crash capture in every process, then returns
 * early in non-main processes. In the main process it goes on to restore the push channel id and
 * server address, rebuild the network client, hook activity lifecycle and screen broadcasts, and
 * call initSDK, which starts third-party SDKs only once both privacy-policy flags are set. Device
 * selection state (imei list, device list, current device) is rebuilt from the JSON string stored
 * under "locate_info" by initData, and read by getSelDevice and getDeviceInfoByImei. The static
 * accessors depend on onCreate having set mContext first.
 */
package com.melvidor.gps365;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.MapsInitializer;
import com.baidu.android.pushservice.PushManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ViewUtils;
import com.my.app.crashutils.CrashLogHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.melvidor.gps365.activity.promotion.AdsPlusManager;
import com.melvidor.gps365.api.NetWorkManager;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.receiver.ScreenStatusReceiver;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.util.AppFileLogger;
import com.melvidor.gps365.util.BaiduLocationTools;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogPaths;
import com.melvidor.gps365.util.MySPUtils;
import com.melvidor.gps365.util.NotificationHelper;
import com.melvidor.gps365.util.RegisterReceiverHelper;
import com.melvidor.gps365.util.ServerFailover;
import com.melvidor.gps365.util.SharedPreferenceUtil;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * Extends LitePalApplication, so LitePal's own startup runs through super.onCreate before any of
 * the setup below.
 */
public class MelviDorApplication extends LitePalApplication {
    private final String TAG = "MelviDorApplication";

    /**
     * Assigned in onCreate and returned by getInstance; it is null until the application object
     * has been created.
     */
    public static MelviDorApplication mInstance;

    private Activity mCurrentActivity;//当前Activity

    public static boolean isSharedLogin = false;  //是否共享登录

    public static Boolean demo = false;
    public static Boolean push = true;
    public boolean isLogon = false;
    public boolean autoLogon = false;
    public int actionId = 0;
    public boolean bindPushMessageService = false;
    public boolean isRun = false;

    public static String channelId;
    public static String reqid;
    public static String userId;
    /**
     * Filled by initData in step with currentDeviceList, so index j of both lists refers to the
     * same JSON entry.
     */
    public static List<String> currentImeilist;//用户绑定所有设备imei列表
    public static List<DeviceInfo> currentDeviceList;//用户绑定所有设备信息列表

    public static DeviceInfo currentDevice = null;//当前选择的设备信息
    public static String currentImei = null;
    public static int currentIcon = 0;

    public static String currentName = null;
    /**
     * Raw "locate_info" JSON string as last read by initData, kept unparsed.
     */
    public static String currentDeviceInfos = null; //设备的信息

    public static List<String> currentAgentlist;//用户绑定所有代理列表

    public static String alertmsg = null;

    /**
     * Set in onCreate; getSharedPreferenceUtil builds its helper from it, so that helper must not
     * be requested before onCreate runs.
     */
    private static Context mContext;
    private static SharedPreferenceUtil preference;

    private static List<DeviceInfo> mAllDeviceInfoList;

    public void setRun(boolean isRun){
        this.isRun = isRun;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = this;
        
        // Must run before the LogUtils, ToastUtils and CrashUtils calls below, which take the
        // application from this init.
        Utils.init(this);
        
        // File and console logging are both switched off; the directory and the seven-day
        // retention only matter if file logging is enabled later.
        LogUtils.getConfig()
                .setLog2FileSwitch(false)
                .setDir(LogPaths.getLogRootDir())
                .setSaveDays(7)
                .setConsoleSwitch(false)
                .setStackOffset(1)
                .setGlobalTag("GpsTriple");

        AppFileLogger.init();

        // Installed early so that an RxJava error raised during the remaining startup already goes
        // through the handler.
        initRxJavaErrorHandler();

        ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ConvertUtils.dp2px(100));
        
        CrashUtils.init();

        // Secondary processes stop here, so preference restore, network setup, lifecycle hooks,
        // screen receiver and SDKs run only in the main process.
        if (!ProcessUtils.isMainProcess()) {
            com.melvidor.gps365.util.LogUtils.i("not main thread");
            return;
        }

        // Runs before any SDK starts, so channelId holds the last saved push channel even before
        // the push service reports a new one.
        loadPersistedChannelId();
        ServerFailover.restoreServerUrlFromStorage();
        try {
            // Runs after the stored server address is restored, so the client is built from
            // whatever Config.SERVER_URL holds at that point; any failure is swallowed and startup
            // continues.
            NetWorkManager.getInstance().rebuildRetrofit(Config.SERVER_URL);
        } catch (Exception ignored) { }

        initActivityLifeCallback();
        registerScreenBroadCast();

        //如果用户点击同意隐私政策的同意按钮，才允许初始化三方SDK
        initSDK();
    }

    private void loadPersistedChannelId() {
        try {
            SharedPreferenceUtil sp = getSharedPreferenceUtil();
            if (sp != null) {
                // A null or empty saved value leaves channelId unchanged rather than clearing it.
                String savedChannelId = sp.getString("zx_push_channel_id");
                if (savedChannelId != null && !savedChannelId.isEmpty()) {
                    channelId = savedChannelId;
                    com.melvidor.gps365.util.LogUtils.i("loadPersistedChannelId: restored from SP");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadPersistedChannelId error", e);
        }
    }

    public void initSDK(){
        // Both flags must be true; otherwise nothing below runs and the method only logs. Because
        // it is public, it can be called again once the flags change.
        if(MySPUtils.isShowPrivacyPolicy() && MySPUtils.isReadPrivacyPolicy()){
            Log.e(TAG,"start initSDK");
            //init crash log
            CrashLogHelper.initCrashLog(PathUtils.getInternalAppNoBackupFilesPath());

            /**
             * 百度推送初始化
             */
            PushManager.setAuthorizedState(true);
            // The push API key comes from the string resource baidu_push_key.
            PushManager.startWork(getApplicationContext(), 0,  getString(R.string.baidu_push_key) );
            
            // 配置通知显示样式
            NotificationHelper.configureNotificationStyle(this);

            // The map SDK's privacy calls are wrapped so that a failure there does not stop the
            // location, crash-reporting and service steps that follow.
            try {
                // 高德地图隐私合规
                MapsInitializer.updatePrivacyShow(mContext, true, true);
                MapsInitializer.updatePrivacyAgree(mContext, true);
            } catch (Exception e) {
                Log.e(TAG, "MapsInitializer init error: " + e.getMessage());
            }

            //检查定位权限，有定位权限后才能定位
            if(PermissionUtils.isGranted("LOCATION") ) {
                //权限打开才去进行定位
                new BaiduLocationTools(Utils.getApp()).startLocation();
            }
            
            initBugly();
            
            startKeepLiveService();
            AdsPlusManager.initAdsPlusSDK(this);
        }else{
            Log.e(TAG,"not show privacy policy ");
            return;
        }
    }

    private void initBugly() {
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            // The stored user name is appended to the reported device model. For example, model
            // "Pixel 7" with no saved name gives "Pixel 7 " (trailing space), and with name "tom"
            // gives "Pixel 7 tom".
            String userName = getSharedPreferenceUtil().getString("userName");
            if(userName == null) userName = "";
            String deviceModel =  DeviceUtils.getModel() + " " +  userName ;
            Log.i(TAG,"deviceModel:" + deviceModel);
            strategy.setDeviceModel(deviceModel);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false,strategy);
        } catch (Exception e) {
            Log.e(TAG, "initBugly error:" + e);
        }
    }

    private void startKeepLiveService() {
        try {

            // Any exception from starting the service is logged and ignored, so startup continues.
            ServiceUtils.startService(com.melvidor.gps365.AppLiveService.class);
        } catch (Exception e) {
            Log.e(MelviDorApplication.class.getSimpleName(), "startKeepLiveService error: " + e.getMessage());
        }
    }

    private void registerScreenBroadCast() {
        try {
            Log.i(MelviDorApplication.class.getSimpleName(), "registerScreenBroadCast");
            // Receives both screen-on and screen-off broadcasts; registration goes through
            // RegisterReceiverHelper with the application context, so it lasts for the life of the
            // process.
            ScreenStatusReceiver screenReceiver = new ScreenStatusReceiver();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            RegisterReceiverHelper.registerReceiver(mContext, screenReceiver, screenFilter);
        } catch (Exception e) {
            Log.i(MelviDorApplication.class.getSimpleName(), "ScreenStatusReceiver error: " + e.getMessage());
        }
    }


    public static MelviDorApplication getInstance() {
        return mInstance;
    }

    //必须在主线程操作
    public synchronized static void initData(String imei) {  //locate_info 解析出设备对象列表  若有选中数据 选中车辆
        // Lists are cleared in place when they already exist, so code holding references to them
        // sees the new contents.
        ViewUtils.runOnUiThread(()-> {
            if (currentImeilist != null) {
                currentImeilist.clear();
            } else {
                currentImeilist = new ArrayList<>();
            }
            if (currentDeviceList != null) {
                currentDeviceList.clear();
            } else {
                currentDeviceList = new ArrayList<>();
            }

            String locateInfo;
            locateInfo = getSharedPreferenceUtil().getString("locate_info");
            currentDeviceInfos = locateInfo;
            try {
                // A parse error stops the loop but keeps the entries added so far; a failure
                // before the loop leaves both lists empty.
                JSONArray array = new JSONArray(locateInfo);
                JSONObject jsonObject;
                DeviceInfo device;
                String jimei;
                for (int j = 0; j < array.length(); j++) {
                    jsonObject = (JSONObject) array.getJSONObject(j);
                    device = new DeviceInfo(jsonObject);
                    currentDeviceList.add(j, device);
                    jimei = jsonObject.getString("imei");
                    currentImeilist.add(j, jimei);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(imei)) {
                DeviceInfo dev;
                // On each non-matching entry the first device is selected, and a match breaks out.
                // For imeis [A, B], asking for "B" ends on B, while asking for "C" ends on A.
                for (int j = 0; j < currentDeviceList.size(); j++) {
                    dev = currentDeviceList.get(j);
                    if (imei.equals(dev.imei)) {
                        currentDevice = dev;//选择当前设备信息
                        break;
                    } else {
                        if (currentDeviceList.size() > 0) {
                            currentDevice = currentDeviceList.get(0);//默认选中第一个设备信息
                        }
                    }
                }
            } else {
                // With an empty device list, currentDevice keeps whatever value it had before.
                if (currentDeviceList.size() > 0) {
                    currentDevice = currentDeviceList.get(0);//默认选中第一个设备信息
                }
            }
            // When currentDevice is still null, the resulting exception is caught and currentImei
            // and currentName keep their previous values.
            try {
                currentImei = currentDevice.imei;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                currentName = currentDevice.name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Works on currentDeviceList as filled by initData. The scan does not stop at a match, so the
     * last entry with that imei is the one used.
     */
    public static DeviceInfo getSelDevice(String imei,Boolean setCurrent) {
        DeviceInfo rdevice = null;
        DeviceInfo dev;
        for (int i = 0; i < currentDeviceList.size(); i++) {
            dev = currentDeviceList.get(i);
            if (imei.equals(dev.imei)) {
                rdevice = dev;
            }
        }
         // Updates the global selection only when asked; otherwise the lookup has no side effects.
         if(setCurrent) {
             currentDevice = rdevice;
             currentImei = rdevice.imei;
             try {
                 currentName = rdevice.name;
             } catch (Exception e) {
             }
         }
        return rdevice;
    }

    /**
     * Lazily created on first call and reused afterwards; there is no locking, so this relies on
     * the first call coming before any concurrent use.
     */
    public static SharedPreferenceUtil getSharedPreferenceUtil() {
        if (preference == null) {
            preference = new SharedPreferenceUtil(mContext);
        }
        return preference;
    }

    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * /proc/<pid>/cmdline holds the process name followed by NUL bytes. trim() drops those,
     * because it removes every character up to and including the space.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (
                Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading the file threw; a read that succeeds returns its line, which
        // may be null or empty.
        return null;
    }


    /**
     * 根据IMEI号获取DeviceInfo
     *
     */
    public static DeviceInfo getDeviceInfoByImei(String imei){
        // Applies the same parsing and selection rules as initData, but to local lists, so the
        // static device state is never changed.
        String locateInfo;
        List<DeviceInfo> currentDeviceList1;//用户绑定所有设备信息列表
        List<String> currentImeilist1;//用户绑定所有设备imei列表
        currentDeviceList1 = null;
        currentImeilist1 = null;

        // Returned as is when locate_info yields no devices, so callers get an empty DeviceInfo
        // rather than null.
        DeviceInfo rdevice = new DeviceInfo();

        locateInfo = getSharedPreferenceUtil().getString("locate_info");

        if(currentDeviceList1!=null){
            currentDeviceList1.clear();
        }else{
            currentDeviceList1 = new ArrayList<DeviceInfo>();
        }

        if(currentImeilist1 != null){
            currentImeilist1.clear();
        }else{
            currentImeilist1 = new ArrayList<String>();
        }

        try {
            JSONArray array = new JSONArray(locateInfo);
            JSONObject jsonObject;
            DeviceInfo device;
            String jimei;
            for (int j=0;j<array.length();j++) {
                jsonObject = (JSONObject) array.getJSONObject(j);
                device = new DeviceInfo(jsonObject);
                currentDeviceList1.add(j, device);
                jimei = jsonObject.getString("imei");
                currentImeilist1.add(j, jimei);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For imeis [A, B], a request for "B" returns B, while "C" or an empty imei returns A.
        if(!TextUtils.isEmpty(imei)) {
            DeviceInfo dev;
            for(int j=0;j<currentDeviceList1.size();j++) {
                dev = currentDeviceList1.get(j);
                if (imei.equals(dev.imei)) {
                    rdevice = dev;
                    break;
                } else {
                    if (currentDeviceList1.size() > 0) {
                        rdevice = currentDeviceList1.get(0);
                    }
                }
            }
        }else{
            if(currentDeviceList1.size()>0){
                rdevice = currentDeviceList1.get(0);
            }
        }
        return  rdevice;
    }

    /**
     * 获取手机所在的位置信息
     */
    public static double[] getPhonePosition() {
        double[] position = null;
        try {
            // Expects two numbers joined by "&", for example "22.5&113.9", which gives {22.5,
            // 113.9}. A missing or blank value returns null.
            String location = getSharedPreferenceUtil().getString("myLocatioin");
            if (!StringUtils.isTrimEmpty(location)) {
                position = new double[2];
                String[] s = location.split("&");
                position[0] = Double.valueOf(s[0]);
                position[1] = Double.valueOf(s[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    public static List<DeviceInfo> getmAllDeviceInfoList() {
        return mAllDeviceInfoList;
    }

    public static void setmAllDeviceInfoList(List<DeviceInfo> mAllDeviceInfoList) {
        MelviDorApplication.mAllDeviceInfoList = mAllDeviceInfoList;
    }

    private void initActivityLifeCallback() {
        // Toolbar setup is applied from here for every activity, so each screen only needs views
        // with the toolbar ids.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The intent extra marks that this activity has already been set up, so later
                // onStart calls skip setSupportActionBar. It is removed in onActivityDestroyed.
                if (!activity.getIntent().getBooleanExtra("isInitToolbar", false)) {
                    activity.getIntent().putExtra("isInitToolbar", true);
                    if (activity.findViewById(R.id.toolbar) != null) {
                        // AppCompat activities must use the support action bar, while plain
                        // activities use the framework one; in both cases the title display is
                        // turned off.
                        if (activity instanceof AppCompatActivity) {
                            ((AppCompatActivity) activity).setSupportActionBar(activity.findViewById(R.id.toolbar));
                            ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
                        } else {
                            activity.setActionBar(activity.findViewById(R.id.toolbar));
                            activity.getActionBar().setDisplayShowTitleEnabled(false);
                        }
                    }

                    // Copies the activity title into the custom title view, which takes over from
                    // the hidden action bar title.
                    if (activity.findViewById(R.id.toolbar_title) != null) {
                        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(activity.getTitle());
                    }
                }
                // Runs on every start, outside the once-only block, so the back button's click
                // listener is set again each time the activity is started.
                if (activity.findViewById(R.id.toolbar_back) != null) {
                    activity.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the marker, so a new activity instance that reuses this intent sets its
                // toolbar up again.
                activity.getIntent().removeExtra("isInitToolbar");
            }
        });
    }

    private void initRxJavaErrorHandler() {
        // With a handler installed, RxJava passes errors that cannot reach a subscriber here
        // instead of rethrowing them on the current thread.
        RxJavaPlugins.setErrorHandler(e -> {
            Throwable throwable = e;
            // The real error sits inside the UndeliverableException wrapper, so it is unwrapped
            // before the type checks.
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            // Socket and unknown-host errors are dropped silently; anything else is logged,
            // falling back to the original error when the wrapper had no cause.
            if (throwable instanceof SocketException || throwable instanceof UnknownHostException) {
                return;
            }
            Log.e(TAG, "RxJava undeliverable exception", throwable != null ? throwable : e);
        });
    }
    /**
     * Starts WelcomeActivity with slide animations, then finishes the activities held by
     * ActivityUtils.
     */
    public static void unKnownExceptionTodo(){
        ActivityUtils.startActivity(WelcomeActivity.class, R.anim.slide_in_from_right,R.anim.slide_out_from_left);
        ActivityUtils.finishAllActivities();
    }

}
