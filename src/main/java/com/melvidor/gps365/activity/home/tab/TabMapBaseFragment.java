/*
 * Provides the shared behaviour of the map tabs. It loads the current device from the application,
 * runs a 15-second handler timer that asks for fresh data, fills the map info popup from status
 * getters, toggles the map light, and runs the expiry, SIM and notice checks. initData starts the
 * chain in a set order: find the light button, load the device, start the timer, register the
 * foreground/background listener, schedule a device-info request that ends in requestPos, then run
 * checkPay and checkNotice. The popup getters and hooks (showPopup, moveMap, reqloc, GetNewData
 * and others) are empty or return defaults in this class. Data-fetch outcomes come back through
 * upDateSuccessRefresh, httpGetNewDataSuccess and httpGetNewDataError, which drive the refresh
 * throttle and the fallback to the login screen.
 */
package com.melvidor.gps365.activity.home.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ViewUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.titleact.PaymentActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.NoticeResponse;
import com.melvidor.gps365.bean.SimCardResponse;
import com.melvidor.gps365.enu.DeviceMode;
import com.melvidor.gps365.event.TokenEvent;
import com.melvidor.gps365.activity.health.HealthActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.titleact.AddDeviceActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.AppUpdateUtils;
import com.melvidor.gps365.util.BaiduLocationTools;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.DeviceHelper;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.ExpireRemindUtils;
import com.melvidor.gps365.util.GsonUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapLightModelUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.SignUtil;
import com.melvidor.gps365.util.ToastHelper;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.vip.ReplyActivity;
import com.melvidor.gps365.widget.dialog.NoticeDialogFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图界面Fragment基类
 */
public abstract class TabMapBaseFragment extends TabBaseFragment2 {

    /**
     * Snapshot of MelviDorApplication.currentDevice taken in getCurrentDevice; most popup, refresh
     * and payment code reads its fields, so it is reloaded before device-dependent actions such as
     * the light toggle and refresh.
     */
    protected DeviceInfo device;
    /**
     * Mode text returned by getModeText for most devices; the temperature and ON click listeners
     * also open the reply screen when this text contains ℃.
     */
    protected String onStatus = "";
    /**
     * Set by upDateSuccessRefresh; while null, getRefreshSuccessDist reports 9999 minutes, so the
     * first timer tick is always allowed to refresh.
     */
    private Date refreshSuccessDate;
    /**
     * Minutes that must pass after the last successful refresh before a timer tick calls
     * GetNewData again.
     */
    private final int REFRESH_SUCCESS_DURATION_MIN = 1;
    /**
     * Message id of the timer tick on mHandler; stopTimer removes pending messages with exactly
     * this id.
     */
    private final int MSG_TIMER_UPDATE = 789;
    /**
     * Timer period in milliseconds, so a selected, foreground fragment is checked about every 15
     * seconds.
     */
    private final int TIMER_SPLITE_DURAION = 15000;
    /**
     * Time of the first failure in the current run of failed fetches; cleared on success and when
     * the failure path sends the user to login.
     */
    private Date mRequestFailedDate;

    /**
     * Seconds between refreshes, recomputed in refreshData from device.sec; the initial 60 holds
     * until then.
     */
    protected int refreshTime = 60;
    protected final int MAX_TIME_REFRESH = 15;
    /** 地图灯按钮，在 initData 中查找赋值 */
    protected android.widget.ImageView btnMapLight;
    private static final Set<String> shownExpireImeis = new HashSet<>();

    protected Handler handler1 = new Handler();

    /**
     * Kept in a field so the same instance registered in initData can be unregistered in
     * onDestroyView.
     */
    private AppStatusChangeListener mAppStatusListener = new AppStatusChangeListener();

    /**
     * Resolved address text for the popup; onChangePosition clears it, and "..." or "***" count as
     * not yet resolved.
     */
    protected String addrStatus = "";

    /**
     * Last seen map coordinates; starting at -1 makes the first loaded device with any other
     * coordinates count as a position change.
     */
    protected double mPreAddressLat = -1;
    protected double mPreAddressLon = -1;

    /**
     * Seconds of continued failure, measured from the first failed fetch, after which
     * httpGetNewDataError logs the user out.
     */
    private final int TIME_OUT_REQUEST = 6;

    public TabMapBaseFragment() {

    }

    /**
     * Each timer tick runs the refresh check and then posts the next tick, so the timer keeps
     * going until stopTimer removes the message or startTimer declines to post because the
     * fragment is not selected.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        switch (msg.what) {
            case MSG_TIMER_UPDATE:
                Log.i(tag, "MSG_TIMER_UPDATE");
                checkRefresh();
                startTimer();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The light button is looked up before getCurrentDevice, because getCurrentDevice ends
        // with updateMapLightButtonVisibility, which does nothing while btnMapLight is null.
        if (mInflate != null) {
            View btnMapLightView = mInflate.findViewById(R.id.btnMapLight);
            // A missing view or one that is not an ImageView leaves btnMapLight null, and every
            // light method then returns early.
            btnMapLight = btnMapLightView instanceof ImageView ? (ImageView) btnMapLightView : null;
        }
        getCurrentDevice();

        startTimer();

        // Paired with the unregister call in onDestroyView.
        AppUtils.registerAppStatusChangedListener(mAppStatusListener);

        // Fetches device info one second after startup.
        delayGetDeviceInfo();

        checkPay();
        checkNotice();
    }

    /**
     * Posts httpDeviceInfo to the UI thread after 1000 ms; onChangeOfDevice reuses it after a
     * device switch.
     */
    private void delayGetDeviceInfo() {
        ViewUtils.runOnUiThreadDelayed(() -> httpDeviceInfo(), 1000);
    }

    private void httpDeviceInfo() {
        // requestPos runs after the request whether it succeeds or fails; the response body is not
        // read here.
        HttpHelper.getDeviceInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                requestPos();
            }

            @Override
            public void onResponse(String response, int id) {
                requestPos();
            }
        });
    }


    /**
     * Falls back to re-initialising application data with the stored "notimei" value when no
     * device is cached. If a device is still missing it calls unKnownExceptionTodo and returns,
     * leaving position, config and light state untouched.
     */
    protected void getCurrentDevice() {
        device = MelviDorApplication.currentDevice;

        if(device == null){
            MelviDorApplication.initData(preferenceUtil.getString("notimei"));
            device = MelviDorApplication.currentDevice;
        }

        if(device ==null){
            MelviDorApplication.unKnownExceptionTodo();
            return;
        }

        double latitude_baidu = device.latitude_baidu;
        double longitude_baidu = device.longitude_baidu;
        // Exact double comparison: a change in either coordinate calls onChangePosition, which
        // clears addrStatus so a stale address is not shown for the new point.
        if (latitude_baidu != mPreAddressLat || longitude_baidu != mPreAddressLon) {
            mPreAddressLat = latitude_baidu;
            mPreAddressLon = longitude_baidu;
            onChangePosition();
        }
        // Config is restored before the light visibility check, because that check reads
        // Config.MAP_LIGHT_MODELS.
        restoreTagBtConfigFromSp();
        updateMapLightButtonVisibility();
    }

    protected void restoreTagBtConfigFromSp() {
        // Stored TAG and BT are copied into Config in upper case and the light model list as
        // stored. Blank values leave Config as it was, and any exception is swallowed so device
        // loading still finishes.
        try {
            String tag = preferenceUtil.getString("TAG");
            String bt = preferenceUtil.getString("BT");

            if (!StringUtils.isTrimEmpty(tag)) {
                Config.TAG = tag.toUpperCase();
            }

            if (!StringUtils.isTrimEmpty(bt)) {
                Config.BT = bt.toUpperCase();
            }

            String mapLightModels = preferenceUtil.getString("set_map_light_models");
            if (!StringUtils.isTrimEmpty(mapLightModels)) {
                Config.MAP_LIGHT_MODELS = mapLightModels;
            }
        } catch (Exception ignored) {
        }
    }

    protected boolean hasResolvedMapAddress() {
        // Returns true only for real address text: blank, "..." and "***" are rejected after
        // trimming (e.g. " *** " → false), as is anything MapUtil.isCoordinateLikeAddress treats
        // as coordinates.
        if (StringUtils.isTrimEmpty(addrStatus)) {
            return false;
        }
        String currentAddress = addrStatus.trim();
        if ("...".equals(currentAddress) || "***".equals(currentAddress)) {
            return false;
        }
        return !MapUtil.isCoordinateLikeAddress(currentAddress);
    }

    protected String sanitizeMapAddressResponse(String mappedAddress, double queryLat, double queryLon) {
        // Passes the query coordinates along with the text, so MapUtil can compare the returned
        // address with the point that was asked for.
        return MapUtil.normalizeResolvedAddress(mappedAddress, queryLat, queryLon);
    }

    /**
     * 根据设备型号与全局配置显示或隐藏地图灯按钮。
     */
    protected void updateMapLightButtonVisibility() {
        // Without the button nothing happens; a null device passes a null model to
        // supportsMapLight.
        if (btnMapLight == null) return;
        boolean supported = MapLightModelUtils.supportsMapLight(
                device != null ? device.device : null,
                Config.MAP_LIGHT_MODELS
        );
        btnMapLight.setVisibility(supported ? View.VISIBLE : View.GONE);
        if (supported) {
            // The icon is refreshed only when the button is visible.
            refreshMapLightIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenRefresh(TokenEvent event) {
        // Runs on the main thread so the button's visibility can be changed directly.
        updateMapLightButtonVisibility();
    }

    /**
     * 根据本地存储的开关状态刷新地图灯图标。
     */
    protected void refreshMapLightIcon() {
        if (btnMapLight == null || device == null || device.imei == null) return;
        // The on/off state is kept only in local preferences, per IMEI, under
        // "zx_map_light_<imei>"; it is written only after a successful toggle.
        boolean on = preferenceUtil.getBoolean("zx_map_light_" + device.imei);
        btnMapLight.setImageResource(on ? R.drawable.ic_map_light_on : R.drawable.ic_map_light_off);
    }

    /**
     * 地图灯点击：上报服务器并切换图标。
     */
    protected void handleMapLightClick() {
        // Checks connectivity first, then reloads the device so the toggle targets the device
        // currently selected.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            return;
        }
        getCurrentDevice();
        if (device == null || device.imei == null) return;
        final String imei = device.imei;
        // Only a 15-character IMEI is sent; any other length shows the failure toast without a
        // request.
        if (imei.length() != 15) {
            Toast.makeText(mContext, UIUtils.getString(R.string.openfailed), Toast.LENGTH_SHORT).show();
            return;
        }
        // The requested state is the opposite of the stored one, e.g. stored true sends off; the
        // stored value changes only in onResponse.
        final boolean targetOn = !preferenceUtil.getBoolean("zx_map_light_" + imei);
        HttpHelper.requestDeviceLight(imei, targetOn, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // isLive keeps the callback from touching the UI after the fragment is gone.
                if (isLive()) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.openfailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isLive()) return;
                // A null, blank or "Err"-containing response counts as failure, leaving the stored
                // state and icon unchanged; null is tested first so contains and trim are safe.
                if (response == null || response.contains("Err") || response.trim().length() == 0) {
                    Toast.makeText(mContext, UIUtils.getString(R.string.openfailed), Toast.LENGTH_SHORT).show();
                    return;
                }
                preferenceUtil.putBoolean("zx_map_light_" + imei, targetOn);
                refreshMapLightIcon();
            }
        });
    }

    protected static void bindMapPopupAddressMarquee(TextView addressView, CharSequence address) {
        if (addressView == null) {
            return;
        }
        // Carriage returns become newlines so the text can wrap onto the second line; a null
        // address shows as empty text.
        String normalizedAddress = address == null ? "" : address.toString().replace('\r', '\n');
        addressView.setSingleLine(false);
        addressView.setMaxLines(2);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        // Single line off, at most two lines with an end ellipsis, and selection cleared, so the
        // text does not scroll.
        addressView.setSelected(false);
        addressView.setText(normalizedAddress);
    }

    // 更新地址栏显示内容
    protected void showMapInfoPopup() {
        //地址栏ON
        TextView tViewOn = (TextView) findViewById(R.id.tViewOn);
        //地址栏温度
        TextView tViewtemp = (TextView) findViewById(R.id.tViewtemp);
        //地址栏电量
        TextView tViewBat = (TextView) findViewById(R.id.tViewBat);
        //地址栏里程
        TextView tViewKM = (TextView) findViewById(R.id.tViewKM);
        //地址栏高度
        TextView tViewalt = (TextView) findViewById(R.id.tViewalt);
        //地址栏时间
        TextView tViewTime = (TextView) findViewById(R.id.tViewTime);
        //地址栏通讯
        TextView tVComm = (TextView) findViewById(R.id.tVcomm);
        //地址栏
        TextView tViewAddr = (TextView) findViewById(R.id.tViewAddr);
        //解析按钮
        TextView tDdrBut = (TextView) findViewById(R.id.tVddr);
        //地址栏里程
        ImageView ivkm = (ImageView) findViewById(R.id.ivkm);
        //地址栏高度
        ImageView ivalt = (ImageView) findViewById(R.id.ivalt);
        ImageView ivbat = (ImageView) findViewById(R.id.ivbat);
        ImageView ivlevel = (ImageView) findViewById(R.id.ivlevel);
        View frm_address = findViewById(R.id.frm_address);

        //地址解析
        tDdrBut.setOnClickListener(v -> {
            // Address resolution runs only when the network is connected and the app is not in
            // demo mode; otherwise a toast explains why.
            if (NetworkUtils.isConnected()) {
                if (!MelviDorApplication.demo) {
                    SubmitAddr();
                } else {
                    Toast.makeText(mContext, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        });

        // The temperature text is read once when the popup is built, and both click listeners keep
        // this value; onStatus, by contrast, is read at click time.
        String temStatus = getTempStatus();
        //温度设置
        tViewtemp.setOnClickListener(v -> {
            // Config.REPLY is set to "TEMP" before either screen opens.
            if (temStatus.indexOf("℃") > -1 || onStatus.indexOf("℃") > -1) {
                Config.REPLY = "TEMP";
                String userName = preferenceUtil.getString("userName").toUpperCase();
                // Group type 4 devices and the user name "test" (any case) open HealthActivity;
                // everyone else gets ReplyActivity.
                if ((Device365GPSUtils.isDeviceGroupType4() || userName.equalsIgnoreCase("test"))) {
                    ActivityUtils.startActivity(HealthActivity.class);
                } else {
                    Intent intent = new Intent(mContext, ReplyActivity.class);
                    ActivityUtils.startActivity(intent);
                }
            }
        });
        //ON状态设置
        tViewOn.setOnClickListener(v -> {
            if (temStatus.indexOf("℃") > -1 || onStatus.indexOf("℃") > -1) {
                Config.REPLY = "TEMP";
                Intent intent = new Intent(mContext, ReplyActivity.class);
                startActivityWithAnim(intent);
                // Unlike the temperature click, this one also finishes the host after opening the
                // reply screen.
                finish();
            }
        });

        // Both icons are cleared first so icons from an earlier refresh or device do not linger
        // when a branch below hides or skips them.
        ivbat.setImageDrawable(null);
        ivlevel.setImageDrawable(null);

        String txtOnMod = getModeText();

        tViewOn.setText(txtOnMod);

        tViewtemp.setText(temStatus);

        String txtKMStatus = getState();
        String txtTimeStatus = getTimeStatus();
        // parseStateSafe turns empty or non-numeric state into 0; the base getState returns "", so
        // the altitude icon stays invisible unless a state of 3 or more is supplied.
        int stateCode = parseStateSafe(txtKMStatus);
        if (stateCode >= 3) {
            ivalt.setVisibility(View.VISIBLE);
        } else {
            ivalt.setVisibility(View.INVISIBLE);
        }

        // An empty GPS time means no fix data: only the communication time is shown, the km and
        // battery icons are hidden, and the early return skips the address update, the offline
        // check and showLabelUI.
        if (txtTimeStatus.equals("")) {
            try {

                ivkm.setVisibility(View.INVISIBLE);
                tVComm.setText(UIUtils.getString(R.string.comm)+UIUtils.getString(R.string.time)+ ": " + getCommStatus());
                ivbat.setVisibility(View.INVISIBLE);
                tViewOn.setTextColor(ColorUtils.getColor(R.color.map_pop_on_color));
            } catch (Exception ignored) {
            }
            return;
        } else {
            ivkm.setVisibility(View.VISIBLE);
            ivbat.setVisibility(View.VISIBLE);
            ivlevel.setVisibility(View.VISIBLE);

            // The base getters return 0 for both, which gives the lowest battery icon and a hidden
            // signal icon.
            final int iBat = getIBat();
            int ilevel = getIlevel();

            if (iBat >= 0) {
                tViewBat.setText(iBat + "%");
            } else {
                tViewBat.setText("");
            }

            // The charging icon wins when typ is 1, the battery is below 100 and state is
            // non-zero. Otherwise the level picks a bucket, e.g. 65 → power_4, 15 → power_1, and a
            // negative value hides the icon.
            if(device.typ == 1 && iBat < 100 && device.state!=0){
                ivbat.setImageResource(R.drawable.ic_power_c);
            }
            else if (iBat >= 80) {
                ivbat.setImageResource(R.drawable.ic_power_5);
            } else if (iBat >= 60) {
                ivbat.setImageResource(R.drawable.ic_power_4);
            } else if (iBat >= 40) {
                ivbat.setImageResource(R.drawable.ic_power_3);
            } else if (iBat >= 20) {
                ivbat.setImageResource(R.drawable.ic_power_2);
            } else if (iBat >= 0) {
                ivbat.setImageResource(R.drawable.ic_power_1);
            } else {
                ivbat.setVisibility(View.INVISIBLE);
            }

            // Strict thresholds, e.g. 80 → sig03 and 81 → sig04; 0 or less hides the icon.
            if (ilevel > 80) {
                ivlevel.setImageResource(R.drawable.sig04);
            } else if (ilevel > 60) {
                ivlevel.setImageResource(R.drawable.sig03);
            } else if (ilevel > 40) {
                ivlevel.setImageResource(R.drawable.sig02);
            } else if (ilevel > 20) {
                ivlevel.setImageResource(R.drawable.sig01);
            } else if (ilevel > 0) {
                ivlevel.setImageResource(R.drawable.sig00);
            } else {
                ivlevel.setVisibility(View.INVISIBLE);
            }

            ivkm.setVisibility(View.VISIBLE);
            // The ON text color is chosen from the same mode text shown in tViewOn.
            tViewOn.setTextColor(getTViewOnColor(txtOnMod));

            tViewKM.setText("  "+getKmStatus());
            tViewalt.setText(getAltStatus());
            tVComm.setText(UIUtils.getString(R.string.comm)+UIUtils.getString(R.string.time)+ ": " + getCommStatus());
            tViewTime.setText(UIUtils.getString(R.string.ic_menu_gps)+UIUtils.getString(R.string.time)+ ": " + txtTimeStatus);

            // The address is replaced only when resolved; otherwise the view keeps whatever it
            // showed before.
            if (hasResolvedMapAddress()) {
                bindMapPopupAddressMarquee(tViewAddr, getAddressStatus());
            }

            // Devices whose model starts with "818" never show the signal icon, whatever the
            // level.
            if (device.device.startsWith("818")) {
                ivlevel.setVisibility(View.INVISIBLE);
            }
        }

        // When offline, the position request hook is stopped even though the popup was filled.
        if (!isOnline()) {

            //device is offline
            stopRequestPos();
        }

        showLabelUI();
    }

    protected void showLabelUI() {
        // The views are null-checked because this method does nothing for any of them a layout
        // lacks.
        View llAddress = findViewById(R.id.ll_address);
        View rlAddresssMap = findViewById(R.id.ll_address_info);
        TextView addressMapTxV = (TextView) findViewById(R.id.tViewTag);
        View addressMapLl = findViewById(R.id.ll_tag);
        View gdAddressFrm = findViewById(R.id.frm_address);
        if (rlAddresssMap != null) {
            rlAddresssMap.setVisibility(View.VISIBLE);
        }
        // When location tags are supported and the ninth comma field of device.gps is non-blank,
        // the tag replaces the address. E.g. gps "a,b,c,d,e,f,g,h,Home" shows "Home" and hides
        // both address views.
        if (device != null && Device365GPSUtils.isSupportLocationTag() && !StringUtils.isTrimEmpty(device.gps)) {
            String[] split = device.gps.split(",");
            if (split.length > 8 && !StringUtils.isTrimEmpty(split[8])) {
                if (addressMapLl != null) {
                    addressMapLl.setVisibility(View.VISIBLE);
                }
                if (addressMapTxV != null) {
                    addressMapTxV.setText(split[8]);
                }

                if (llAddress != null) {
                    llAddress.setVisibility(View.GONE);
                }
                if (gdAddressFrm != null) {
                    gdAddressFrm.setVisibility(View.GONE);
                }
                return;
            }
        }

        if (addressMapLl != null) {
            addressMapLl.setVisibility(View.GONE);
        }

        // Without a tag, a resolved address shows ll_address, and an unresolved one shows
        // frm_address instead.
        if (hasResolvedMapAddress()) {
            if (llAddress != null) {
                llAddress.setVisibility(View.VISIBLE);
            }
            if (gdAddressFrm != null) {
                gdAddressFrm.setVisibility(View.GONE);
            }
        } else {
            if (llAddress != null) {
                llAddress.setVisibility(View.GONE);
            }
            if (gdAddressFrm != null) {
                gdAddressFrm.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getTViewOnColor(String txtKMStatus) {
        // The parameter receives mode text despite its name. "Hold" is checked before "offline",
        // so text containing both is red; anything else is opaque green.
        if (txtKMStatus.contains(StringUtils.getString(R.string.hold))) {
            return ColorUtils.getColor(R.color.red);
        } else if (txtKMStatus.contains(StringUtils.getString(R.string.offline))) {
            return ColorUtils.getColor(R.color.map_pop_on_color);
        } else {
            // 绿色
            return 0xFF00FF00;
        }
    }

    @Override
    public void tabChange(int tabno) {
        // Switching tabs hides the popup.
        hidePopup();
    }

    @Override
    public void myHideChange(boolean hidden) {
        super.myHideChange(hidden);
        // Only the selected fragment reacts to show or hide.
        if (!isCurSelectFragment()) {
            return;
        }
        if (!hidden) {
            // Stopping first removes any pending tick, so only one timer chain runs; showing then
            // requests data, position, popup and watch in that order.
            stopTimer();
            startTimer();

            GetNewData(998);

            requestPos();

            showPopup();
            httpWatchPosition();
        } else {
            stopTimer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code used by startDeviceListActivity; result code 10 means the
        // device changed.
        switch (requestCode) {
            case 1001:
                Log.i(tag, "DeviceListActivity return");

                if (resultCode == 10) {
                    onChangeOfDevice();
                }
                break;
        }
    }

    protected void onChangeOfDevice() {
        // Reloads the device, replays the show sequence, and fetches device info again after one
        // second.
        getCurrentDevice();

        myHideChange(false);

        delayGetDeviceInfo();
    }

    /**
     * 启动设备列表界面
     */
    protected void startDeviceListActivity() {
        Intent intent = new Intent(mContext, DeviceListActivity.class);
        startForResultActivityWithAnim(intent, 1001);
    }

    /**
     * 启动添加设备界面
     */
    protected void startAddDeviceActivity() {
        // When the cached device list is empty, it is fetched first under a progress dialog.
        // AddDeviceActivity opens on any response, while an error only shows a toast.
        if(CollectionUtils.isEmpty(MelviDorApplication.getmAllDeviceInfoList())){
            //设备列表为空，先加载数据
            mProgressDilog.showProgressDilog(StringUtils.getString(R.string.loading));
            HttpHelper.getDeviceInfoList(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    mProgressDilog.dissmissProgressDilog();
                    ToastUtils.showShort(R.string.fail_update);
                }

                @Override
                public void onResponse(String response, int id) {
                    mProgressDilog.dissmissProgressDilog();
                    Intent intent = new Intent(mContext, AddDeviceActivity.class);
                    startActivityWithAnim(intent);
                }
            });


            return;
        }
        Intent intent = new Intent(mContext, AddDeviceActivity.class);
        startActivityWithAnim(intent);
    }

    /**
     * Empty here; handleNoData calls it with the phone's coordinates.
     */
    protected void moveMap(double addressLat, double addressLon) {
    }

    protected void showPopup() {
    }

    protected void hidePopup() {
    }

    protected void onChangePosition() {
        Log.i(tag, "onChangePosition");

        // Clearing the address makes hasResolvedMapAddress false, so showLabelUI shows frm_address
        // until a new address arrives.
        addrStatus = "";
        showPopup();
    }

    protected void httpWatchPosition() {
    }

    protected String getModeText() {
        // For group type 0 devices the text comes from DeviceStatusStringUtils unless the special
        // mode is track, in which case onStatus is used as for all other devices.
        if (Device365GPSUtils.isDeviceGroupType0()) {
            if(DeviceHelper.getCurrentModeForSpecial()== DeviceMode.MODE_TRACK){
                return onStatus;
            }
            return DeviceStatusStringUtils.getHmodeString();
        }

        return onStatus;
    }

    protected String getState() {
        return "";
    }

    private int parseStateSafe(String status) {
        // Null, blank or non-numeric input gives 0; e.g. " 4 " → 4, "abc" → 0.
        if (status == null) {
            return 0;
        }
        String trimmed = status.trim();
        if (trimmed.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    protected String getTempStatus() {
        return "";
    }

    protected String getAltStatus() {
        return "";
    }

    protected String getTimeStatus() {
        return "";
    }

    protected String getKmStatus() {
        return "";
    }

    protected String getAddressStatus() {
        // Whitespace-only text is returned as "", so callers never see a blank-looking address.
        if (StringUtils.isTrimEmpty(addrStatus)) {
            return "";
        } else {
            return addrStatus;
        }
    }

    protected String getCommStatus() {
        return "";
    }

    protected int getIBat() {
        return 0;
    }

    protected int getIlevel() {
        return 0;
    }

    protected int getOnline() {
        return 0;
    }

    protected boolean isOnline() {
        // getModeText:(设备状态描述，如：在线、离线、运动等)
        return !(!Config.state || getModeText().contains(StringUtils.getString(R.string.offline)));
    }

    protected void SubmitAddr() {

    }

    protected void getAddress() {

    }

    /**
     * Ties the timer to app visibility: foreground restarts it and requests data (logged as 997)
     * and position, background stops it; both act only for the selected fragment.
     */
    private class AppStatusChangeListener implements Utils.OnAppStatusChangedListener {
        @Override
        public void onForeground(Activity activity) {
            Log.i(tag, "onForeground");
            if (isCurSelectFragment()) {
                stopTimer();
                startTimer();

                GetNewData(997);

                requestPos();
            }
        }

        @Override
        public void onBackground(Activity activity) {
            Log.i(tag, "onBackground");
            if (isCurSelectFragment()) {
                stopTimer();
            }
        }
    }

    protected void showAppUpdate1Dialog() {
        // The update dialogs appear only on the selected tab; the host is cast to
        // AppCompatActivity.
        if (isCurSelectFragment() == false) {
            return;
        }
        AppUpdateUtils.showAppUpdate1Dialog((AppCompatActivity) getActivity());
    }

    protected void showAppUpdate2Dialog() {
        if (isCurSelectFragment() == false) {
            return;
        }
        AppUpdateUtils.showAppUpdate2Dialog((AppCompatActivity) getActivity());
    }

    /**
     * refreshData checks this for the value 4, which forces a 20-second refresh time.
     */
    protected abstract int getRefreshVisible();

    protected void GetNewData(int which) {
        // The base version only logs the number, which marks the caller: 999 timer, 998 shown, 997
        // foreground, 120 retry.
        Log.i(tag, "GetNewData no:" + which);
    }

    protected void upDateSuccessRefresh() {
        Log.i(tag, "upDateSuccessRefresh");
        // Starts the one-minute window during which timer ticks do not fetch.
        refreshSuccessDate = TimeUtils.getNowDate();
    }

    private void checkRefresh() {
        if (isCanRefresh()) {
            GetNewData(999);
        }
    }

    /**
     * 是否可以刷新，刷新条件包含：
     * 应用在前台且当前页面被选中
     * 距上一次更新成功的时间至少1分钟
     */
    private boolean isCanRefresh() {
        // The timer refreshes only when the app is in the foreground, this fragment is selected,
        // and at least one 60000 ms unit has passed since the last success; e.g. 30 s gives 0 and
        // no refresh, 90 s gives 1 and a refresh.
        if (!AppUtils.isAppForeground()) {
            return false;
        }
        if (!isCurSelectFragment()) {
            return false;
        }
        if (getRefreshSuccessDist() >= REFRESH_SUCCESS_DURATION_MIN) {
            return true;
        } else {
            return false;
        }
    }

    private long getRefreshSuccessDist() {
        if (refreshSuccessDate == null) {
            return 9999;
        }
        // abs is taken because the sign of the span depends on the order of the dates.
        long span = TimeUtils.getTimeSpanByNow(refreshSuccessDate, 60000);
        Log.i(tag, "getRefreshSuccessDist:" + span);
        return Math.abs(span);
    }

    private void startTimer() {
        Log.i(tag, "startTimer");
        // Does not remove pending ticks, so callers that may already have one queued call
        // stopTimer first.
        if (isCurSelectFragment()) {
            mHandler.sendEmptyMessageDelayed(MSG_TIMER_UPDATE, TIMER_SPLITE_DURAION);
        }
    }

    private void stopTimer() {
        Log.i(tag, "stopTimer");
        mHandler.removeMessages(MSG_TIMER_UPDATE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
        AppUtils.unregisterAppStatusChangedListener(mAppStatusListener);
    }

    /**
     * Synchronized, and runs only for the selected fragment. The location request goes out only
     * when online and either device.sec is 65535 or the device is in sleep mode; otherwise
     * stopRequestPos runs.
     */
    private synchronized void requestPos() {
        Log.i(tag, "reqloc111");

        if (!isCurSelectFragment()) {
            return;
        }
        Log.i(tag, "reqloc112 :" + device.sec);
        if (isOnline() && (device.sec == 65535 || DeviceHelper.getCurrentMode() == DeviceMode.MODE_SLEEP)) {
            // The request time is stored in Config before reqloc is called.
            Config.reqloclogTime = System.currentTimeMillis();
            reqloc("1");
        } else {
            stopRequestPos();
        }
    }

    protected void stopRequestPos() {
        Log.i(tag, "stopRequestPos");
    }

    protected void requestNetData(String device) {
        Log.i(tag, "requestNetData:" + device);

    }

    protected void reqloc(String device) {
        Log.i(tag, "reqloc:" + device);
    }

    protected void refreshData(int i) {
        try {

            // Half of device.sec, clamped to 30–180 seconds, e.g. sec 400 → 200 → 180 and sec 20 →
            // 10 → 30; group type 2 devices always use 10.
            refreshTime = device.sec / 2;

            if (Device365GPSUtils.isDeviceGroupType2()) {
                refreshTime = 10;
            } else {
                if (refreshTime > 180) {
                    refreshTime = 180;
                } else if (refreshTime < 30) {
                    refreshTime = 30;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // A refresh-visible value of 4 overrides everything above with 20 seconds.
            if (getRefreshVisible() == 4) {
                refreshTime = 20;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 网络获取数据失败:首次失败后超过6秒仍失败，就退出到登录界面
     */
    protected void httpGetNewDataError() {
        // The first failure records the time and retries at once. Later failures retry after one
        // second until more than 6 seconds have passed since that first failure; e.g. failures at
        // 0 s and 7 s lead to logout.
        if (mRequestFailedDate == null) {
            //第一次请求失败
            mRequestFailedDate = TimeUtils.getNowDate();
            GetNewData(120);
        } else {
            long requestFailedSecond = Math.abs(TimeUtils.getTimeSpan(mRequestFailedDate, TimeUtils.getNowDate(), 1000));
            if (requestFailedSecond > TIME_OUT_REQUEST) {
                //从首次失败算起超过TIME_OUT_REQUEST秒，都没有成功拿到数据
                mRequestFailedDate = null;
                //重新登录
                preferenceUtil.remove("passWord");
                // The password and login flags are removed so the login screen starts without
                // automatic sign-in.
                preferenceUtil.remove(Config.ISLOGIN);
                preferenceUtil.remove(Config.ISREGU);

                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivityWithAnim(intent);
                finish();
                return;
            }

            // The delayed retry checks that the view and activity still exist before fetching.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyView() && !isDestroyed() && !isFinishing()) {
                        GetNewData(120);
                    }
                }
            }, 1000);
        }
    }

    protected void httpGetNewDataSuccess() {
        // Any success ends the failure run, so the next failure starts a new 6-second window.
        mRequestFailedDate = null;
    }

    protected void refresh() {
        try {
            // An offline device gets a toast and no request.
            if (!isOnline()) {
                ToastHelper.showOffLineToast(device.imei);
                return;
            }

            getCurrentDevice();

            // When the expiry reminder handles the device, the location request is skipped; any
            // exception in these checks also skips it.
            if (ExpireRemindUtils.checkAndRemindExpire(mContext, device)) {
                return;
            }

        } catch (Exception ignored) {
            return;
        }

        reqloc("1");
    }

    private void checkPay() {
        try {

            // Only the selected fragment runs the checks, and a missing device skips them. A
            // negative stop shows the expiry reminder, then either checks the SIM ("zhiwei" logo)
            // or opens the device list and finishes the host.
            if (!isCurSelectFragment()) {
                return;
            }

            if(device == null){
                return;
            }

            if (device.stop < 0) {
                ExpireRemindUtils.checkAndRemindExpire(mContext, device);

                if (StringUtils.equalsIgnoreCase(device.logo, "zhiwei")) {
                    ChkSim();
                } else {

                    Intent intent1 = new Intent(mContext, DeviceListActivity.class);
                    startActivityWithAnim(intent1);
                    finish();
                }
                return;
            }
            // With stop from 0 to 14 the reminder is shown, and "zhiwei" devices with 2 or fewer
            // also get a SIM check; e.g. stop 10 gives only the reminder unless the device is
            // offline.
            if (device.stop <= 14) {
                ExpireRemindUtils.checkAndRemindExpire(mContext, device);

                if (StringUtils.equalsIgnoreCase(device.logo, "zhiwei")
                        && device.stop <= 2) {
                    ChkSim();
                    return;
                }
            }
            // Offline "zhiwei" devices are checked even when their service is not near expiry.
            if (!isOnline()) {
                if (StringUtils.equalsIgnoreCase(device.logo, "zhiwei")) {
                    ChkSim();
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Exception :" + e);
        }
    }

    private void ChkSim() {
        // LinkedHashMap keeps the insertion order of clientid and cardno when SignUtil builds the
        // signature.
        Map<String, String> imeis = new LinkedHashMap<String, String>();
        imeis.put("clientid", "1");
        imeis.put("cardno", device.iccid);
        String sign = SignUtil.createSign(imeis);
        String url = "http://api.sim-service.example/smsApi.do?querycard"
                + "&clientid=" + "1"
                + "&cardno=" + device.iccid
                + "&sign=" + sign;
        if (!url.equals("")) {
            // Any open progress dialog is dismissed before a new one is shown.
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
                mProgressDilog.showProgressDilog(null);
            }

            // Used to report a response slower than 3 seconds through IOUtils.ChangeIP.
            final long sentTime = System.currentTimeMillis();
            // Connect, read and write timeouts are each 8 seconds.
            OkHttpUtils.get().url(url).build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000).execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    IOUtils.log(mContext, "send mob Token onError");
                    IOUtils.ChangeIP(106);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.i(tag, "response:" + response);

                    // The response is dropped when the host activity is no longer alive.
                    if (!ActivityUtils.isActivityAlive(getActivity())) {
                        return;
                    }

                    if (((System.currentTimeMillis() - sentTime) / 1000) > 3) {
                        IOUtils.ChangeIP(107);
                    }
                    if (mProgressDilog != null) {
                        mProgressDilog.dissmissProgressDilog();
                    }
                    // resultcode 1 opens the device list only when stop is 0 or less. The "停机保号"
                    // text opens payment, and data-plan responses are parsed to check the
                    // remaining allowance.
                    if (response.indexOf("\"resultcode\":\"1\"") > -1) {

                        if (device.stop <= 0) {
                            //该设备正在停用中
                            Intent intent = new Intent(mContext, DeviceListActivity.class);
                            startActivityWithAnim(intent);
                        }

                    } else if (response.indexOf("停机保号") > -1) {
                        Intent intent = new Intent(mContext, PaymentActivity.class);
                        startActivityWithAnim(intent);
                    } else if (response.indexOf("\"ptype\":\"流量套餐\",") > -1) {
                        //套餐
                        try {
                            SimCardResponse simCardResponse = GsonUtil.GsonToBean(response, SimCardResponse.class);
                            Log.i(tag, "SimCardResponse1:" + simCardResponse);
                            Log.i(tag, "SimCardResponse2:" + device);


                            // The first package is the default; when there are several, the first
                            // whose ptype matches the data-plan text replaces it.
                            SimCardResponse.PackagemsgDTO packagemsgDTO = simCardResponse.getPackagemsg().get(0);
                            if (CollectionUtils.size(simCardResponse.getPackagemsg()) > 1) {
                                for (SimCardResponse.PackagemsgDTO dto : simCardResponse.getPackagemsg()) {
                                    if (StringUtils.equalsIgnoreCase("流量套餐", dto.getPtype())) {
                                        packagemsgDTO = dto;
                                        Log.i(tag, "SimCardResponse3:" + packagemsgDTO);
                                        break;
                                    }
                                }
                            }
                            // No prompt only when the allowance is over 1000 and more than 2 days
                            // remain; e.g. allowance 500 or stop 1 both open payment.
                            if (packagemsgDTO.getAllowance() > 1000) {
                                //余量充足且未临近到期，不提示

                                if (device.stop > 2) {
                                    return;
                                }
                            }
                            //余量不足或即将到期，跳转缴费
                            Intent intent = new Intent(mContext, PaymentActivity.class);
                            startActivityWithAnim(intent);
                        } catch (Exception e) {
                            // A parse failure or empty package list lands here and is shown as a
                            // long toast.
                            Log.e(tag, "ChkSim error:" + e);

                            ToastUtils.showLong("ChkSim error:" + e);
                        }

                    }
                }
            });
        }
    }

    protected void handleNoData() {
        Log.i(tag, "handleNoData");

        // Uses the phone position cached by the application. If there is none, location is started
        // through BaiduLocationTools, and each location received moves the map.
        double[] phonePosition = MelviDorApplication.getPhonePosition();

        if (phonePosition == null) {
            BaiduLocationTools mLocationTools = new BaiduLocationTools(getApplication());
            mLocationTools.setLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    moveMap(bdLocation.getLatitude(), bdLocation.getLongitude());
                }
            });
            mLocationTools.startLocation();
        } else {
            moveMap(phonePosition[0], phonePosition[1]);
        }
    }

    private void checkNotice() {
        // Each notice emitted is shown in a dialog on the host activity; subscription, errors and
        // completion are ignored.
        HttpHelper.queryNotice(new Observer<NoticeResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(NoticeResponse noticeResponse) {
                NoticeDialogFragment.showNoticeDialog((AppCompatActivity) getActivity(), noticeResponse);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

}
