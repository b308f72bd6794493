/*
 * Handles logging out. logout() takes the top activity, asks for confirmation, and on yes shows a
 * progress dialog and clears local state: the login flags, the SQLite alert and chat records for
 * the current IMEI, many preference keys and the static current-device fields of
 * MelviDorApplication. With a network it then stops push work and sends a token request whose
 * response closes every activity and opens LoginActivity; without one it opens LoginActivity
 * directly. A PUSH_OFF broadcast follows in both cases. The shared instance captures the
 * preferences and the current device when it is built, while mContext and the progress dialog are
 * replaced on each logout().
 */
package com.melvidor.gps365;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.SharedPreferenceUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 注销统一处理类
 */

public class LoginOutHelper {
    /**
     * Passed to SQLiteHandler.setSqLite as the caller's tag; its value is not the class name.
     */
    private final String tag = "CommonHelper";
    /**
     * The top activity at the time of the latest logout(); the error callback uses it for its
     * availability check and toast.
     */
    private Activity mContext;
    private SharedPreferenceUtil preferenceUtil;
    /**
     * Captured in the constructor, so it is the device that was current when mInstance was
     * created, not necessarily the one at logout time.
     */
    private DeviceInfo device;
    /**
     * Created anew on every logout(); the offline branch and the token callbacks dismiss it.
     */
    private MProgressDilog mProgressBar;
    /**
     * Built eagerly when the class is initialized, so MelviDorApplication's preferences must exist
     * before this class is first touched.
     */
    public static LoginOutHelper mInstance = new LoginOutHelper();

    public LoginOutHelper() {
        preferenceUtil = MelviDorApplication.getSharedPreferenceUtil();
        device = MelviDorApplication.currentDevice;
    }

    public void logout(){
        mContext = ActivityUtils.getTopActivity();
        mProgressBar = new MProgressDilog(mContext);

        //确认
        new AlertDialog.Builder(mContext)
                .setTitle(UIUtils.getString(R.string.logout_set))
                .setPositiveButton(UIUtils.getString(R.string.yes),
                        (dialog, which) -> {
                            //正常退出
                            getProgressDialog().showProgressDilog(null);
                            // Runs on the main thread inside the click handler, so the preference
                            // and database work below happens before the dialog callback returns.
                            clearData();
                        }).setNegativeButton(mContext.getString(R.string.no),
                (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * 清理数据
     */
    private void clearData() {
        // The whole cleanup sits in one try whose exceptions are swallowed. A failure partway
        // leaves the later keys untouched, but the navigation step below still runs.
        try {
            MelviDorApplication.mInstance.isLogon = false;
            MelviDorApplication.isSharedLogin = false;
            SQLiteHandler sqliteHandler = new SQLiteHandler();
            sqliteHandler.setSqLite(tag, Utils.getApp());
            // Each delete has its own try, so a failure on alert records does not stop the chat
            // records from being removed.
            try {
                // Must run before currentImei is blanked further down, or the deletes would target
                // an empty IMEI.
                sqliteHandler.sqlite.alertHelper.delrecords(MelviDorApplication.currentImei);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqliteHandler.sqlite.chatHelper.delrecords(MelviDorApplication.currentImei);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //注销时清除选择设备
            preferenceUtil.remove(Config.SELECTSTATUS);
            preferenceUtil.remove(Config.ZX_REGU_NAME);
            preferenceUtil.remove(Config.ZX_LOGIN_MODE);
            preferenceUtil.remove(Config.ZX_REGU_MOBILE);
            preferenceUtil.remove(Config.ZX_REGU_TYPE);
            preferenceUtil.remove(Config.ISLOGIN);
            // ISREGU is removed here and then written back as false below, so it ends up false
            // rather than absent.
            preferenceUtil.remove(Config.ISREGU);
            preferenceUtil.remove(Config.ZX_LOCSIZE);
            preferenceUtil.remove("locate_info");
            preferenceUtil.remove(Config.CALLBACK);
            preferenceUtil.remove(Config.ILIST);
            Config.agent = false;
            preferenceUtil.remove(Config.agentdata);

            // ZX_LASTSENDTOKEN is set to "" here, set to "" again and then removed below, so its
            // final state is absent.
            preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
            preferenceUtil.putBoolean(Config.ISREGU, false);
            preferenceUtil.putString(Config.alevel, "");
            preferenceUtil.putString("lastimei", "");
            preferenceUtil.putString("preimei", "");
            MelviDorApplication.currentName = "";
            MelviDorApplication.currentImei = "";
            MelviDorApplication.currentIcon = 0;
            MelviDorApplication.currentDevice = null;
            // Called after the current-device statics have been reset, with an empty argument.
            MelviDorApplication.initData("");
            // device may be null if no device was current when the helper was built.
            if (device != null) {
                device.name = "";
                device.imei = "";
            }

            preferenceUtil.putString(BaseContentActivity.ZX_LASTSENDTOKEN, "");
            //此时需要强制刷新掉上次注销的token值，也就是ZX_LASTSENDTOKEN的值设为空
            preferenceUtil.remove(BaseContentActivity.ZX_LASTSENDTOKEN);
            Config.tokentime = 0;
            ((MelviDorApplication) Utils.getApp()).bindPushMessageService = false;
            if (MelviDorApplication.currentDeviceList != null) {
                MelviDorApplication.currentDeviceList.clear();
            }
        }catch (Exception e){

        }

        // The network is checked here and again inside initPushStatus, and the state can change
        // between the two checks.
        try {
            // Without a network no token request goes out, so the login screen is opened here
            // directly.
            if (NetUtil.isNetworkConnected(Utils.getApp()))
                initPushStatus(3);
            else {
                if (getProgressDialog() != null) {
                    getProgressDialog().dissmissProgressDilog();
                }
                Activity activity = ActivityUtils.getTopActivity();
                if (CommonUtils.isAvailableActivity(activity)) {
                    ActivityCollector.finishAll();
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("userName", "");
                    activity.startActivity(loginIntent);
                    activity.finish();
                }
            }
        }catch (Exception e){

        }
        // Set after either branch, so it is false even when a navigation has already been started.
        MelviDorApplication.push = false;

        //执行完注销项，退出到登录界面别忘了发送广播
        Intent intent = new Intent();
        // Sent through the application context because this helper is not itself a Context.
        intent.setAction("PUSH_OFF");
        intent.putExtra("msg", "PUSH_OFF");
        sendBroadcast(intent);
    }

    /**
     * @param opType
     *            1，上线发送 3，下线
     */
    private void initPushStatus(final int opType) {
        // If the network is gone at this point, only a toast appears: no request is sent and no
        // navigation happens.
        if (NetUtil.isNetworkConnected(Utils.getApp())) {
            // opType 1 resumes Baidu push work; any other value stops it, and clearData passes 3.
            if (opType == 1) {
                PushManager.resumeWork(Utils.getApp());
            } else {
                PushManager.stopWork(Utils.getApp());
            }
            final String channelId = MelviDorApplication.channelId;
            // The stored name is normalized by trimming and stripping dashes and spaces, e.g. "
            // 138-1234 5678" becomes "13812345678".
            final String userName = preferenceUtil.getString(Config.ZX_REGU_NAME).trim().replace("-", "").replace(" ", "");

            SubmitToken(userName, opType);
        } else {
            Toast.makeText(Utils.getApp(),
                    UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 提交token
     *
     * @param userName
     *            手机号
     * @param type
     *            操作类型，3 为下线
     */
    private void SubmitToken(String userName, final int type) {
        // This start time is read in onResponse to measure how long the request took.
        Config.LogTime = System.currentTimeMillis();
        String userName2 = preferenceUtil.getString("userName");
        final int alerMode = preferenceUtil.getInt(Config.ZX_ALERT_MODE);
        final int logonMode = preferenceUtil.getInt(Config.ZX_LOGIN_MODE);
        String url = null;
        // Types 1 and 2 pick the address by login mode, where mode 1 uses the IMEI form and
        // anything else the login form; type 3 uses the token form. The chosen address is written
        // to the log here.
        if (type == 1 || type == 2) {
            if (logonMode == 1) {
                url = HttpHelper.getTokenUrlWithImei();
            } else {
                url = HttpHelper.getTokenUrlWithLogin();
            }
        } else {
            url = HttpHelper.getTokenUrlWithToken();
        }

        IOUtils.log(Utils.getApp(), url);
        HttpHelper.sendToken(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                // When the activity from logout() is no longer usable, the callback returns at
                // once and skips the toast, the dialog dismissal and the ChangeIP call.
                if (!CommonUtils.isAvailableActivity(mContext)) {
                    return ;
                }

                Toast.makeText(mContext,
                        UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT)
                        .show();
                if (getProgressDialog() != null) {
                    getProgressDialog().dissmissProgressDilog();
                }

                IOUtils.ChangeIP(22);
            }

            @Override
            public void onResponse(String isSucess, int id) {
                Activity activity = ActivityUtils.getTopActivity();
                if (!CommonUtils.isAvailableActivity(activity)) {
                    return ;
                }

                // Whole seconds by integer division: 4500 ms gives 4, which is over 3 and triggers
                // ChangeIP; 3999 ms gives 3, which does not.
                long res = (System.currentTimeMillis() - Config.LogTime) / 1000;
                if (res > 3) {
                    IOUtils.ChangeIP(22);
                }

                // An 18-character reply or one containing "Err" counts as failure: the dialog is
                // closed and the user stays on the current screen.
                if (isSucess.length() == 18 || isSucess.contains("Err")) {
                    if (getProgressDialog() != null) {
                        getProgressDialog().dissmissProgressDilog();
                    }

                } else {
                    if (isSucess.contains("UPDATEAPP")) {
                    }

                    // Only non-logout requests show a result toast; success means the reply
                    // contains "http" or "Y".
                    if (type != 3){
                        if (isSucess.indexOf("http")>-1||isSucess.indexOf("Y")>-1){
                            //推送设置成功
                            Toast.makeText(activity,
                                    UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                        }else{
                            //推送设置失败
                            Toast.makeText(activity,
                                    UIUtils.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Logout success closes every tracked activity and opens LoginActivity with an
                    // empty userName before finishing the current activity.
                    if (type == 3) {
                        ActivityCollector.finishAll();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("userName","");
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    if (getProgressDialog() != null) {
                        getProgressDialog().dissmissProgressDilog();
                    }
                }
            }
        });
    }

    /**
     * Delegates to the application context so the helper can broadcast without holding a Context
     * of its own.
     */
    public void sendBroadcast(Intent intent) {
        Utils.getApp().sendBroadcast(intent);
    }

    /**
     * Returns the dialog from the latest logout(), or null before logout() has first been called.
     */
    private MProgressDilog getProgressDialog() {
        return mProgressBar;
    }
}
