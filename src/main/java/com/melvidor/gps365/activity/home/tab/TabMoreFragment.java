/*
 * Builds the "more functions" tab: a grid of feature rows that open activities, each shown or
 * hidden by matching the device model against semicolon-separated lists. The lists come from a
 * fallback chain: the local database row for the current IMEI, then SharedPreferences, then the
 * Config static fields, then a delayed server request. The chosen lists are written back into
 * Config, and the rows are toggled from Config. initData opens the database and finds the views
 * before the first load, and onResume, tab visibility, TokenEvent and pull-to-refresh re-enter the
 * chain. Banner ad views start hidden, and BannerAdListener shares retryCount and bannerContainer
 * to retry loads.
 */
package com.melvidor.gps365.activity.home.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adp.sdk.ADPBannerView;
import com.blankj.utilcode.util.GsonUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.health.HealthActivity;
import com.melvidor.gps365.activity.promotion.AdsPlusManager;
import com.melvidor.gps365.activity.safeRang.SafeRangeListActivity;
import com.melvidor.gps365.activity.tag.TagActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.event.TokenEvent;
import com.melvidor.gps365.menuact.AttendanceActivity;
import com.melvidor.gps365.menuact.ChatActivity;
import com.melvidor.gps365.menuact.ClockActivity;
import com.melvidor.gps365.menuact.FindActivity;
import com.melvidor.gps365.menuact.SilentActivity;
import com.melvidor.gps365.menuact.SupervisionActivity;
import com.melvidor.gps365.menuact.track.OrbitActivity;
import com.melvidor.gps365.model.TokenInfo;
import com.melvidor.gps365.sql.ConfigHelper;
import com.melvidor.gps365.sql.SQLiteBase;
import com.melvidor.gps365.titleact.TimerActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.LostContactUiHelper;
import com.melvidor.gps365.util.SaveLog2LocalUtils;
import com.melvidor.gps365.util.SharedPreferenceUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

public class TabMoreFragment extends TabBaseFragment2 {

    private static final String TAG = "TabMoreFragment";
    private TextView tvvTitle;
    private LinearLayout Ly_health, llTag;
    /**
     * Shared with BannerAdListener, which raises it on each failed banner load and resets it to 0
     * on success; it is package-private so that class can reach it.
     */
    int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Package-private so BannerAdListener can post retries on it and hide it. It stays null when
     * the SDK class check fails.
     */
    ADPBannerView bannerContainer;
    private ImageView bannerImage;
    /**
     * Set once in initView. onDestroy, initAd, initPaidAd and loadBannerAdWhenReady each skip
     * their ad work while it is false.
     */
    private boolean isAdpSdkAvailable = false; // 标记ADP SDK是否可用
    private SwipeRefreshLayout swipeRefreshLayout;
    
    // 数据库相关
    private SQLiteBase sqLiteBase;
    /**
     * Taken from sqLiteBase in initDatabase. It stays null if opening the database threw, and then
     * loadConfigFromDatabase goes straight to the SharedPreferences tier.
     */
    private ConfigHelper configHelper;
    /**
     * Snapshot of MelviDorApplication.currentDevice, re-read on every initLocalData. The load,
     * refresh and UI methods below all return early while it or its imei is null or empty.
     */
    private DeviceInfo device;
    
    // 防止重复请求的机制
    private Handler refreshHandler = new Handler();
    /**
     * IMEI whose configuration was last applied. It is empty until the first successful load, so
     * the first checkDeviceChangedAndReload with any non-empty IMEI reloads.
     */
    private String lastLoadedImei = "";
    /**
     * Start time of the last server request sent by refreshConfigData; 0 means none yet, which
     * shouldTriggerConfigRequest treats as allowed.
     */
    private long lastRequestTime = 0;
    private static final long MIN_REQUEST_INTERVAL = 5000; // 最小请求间隔5秒
    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_more;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // initView must run first: it opens the database that loadConfigFromDatabase reads through
        // configHelper, and it finds the title and tag views used afterwards.
        initView();
        initLocalData();
    }
    @Override
    public void tabChange(int flag) {

    }
    /**
     * Routes clicks wired in initListener. Each feature has an img, ed and tv view that all open
     * the same activity. Ids without a case fall through and nothing happens.
     */
    public void onClick(View v) {
        switch (v.getId()) {
          
            case R.id.imgfind:
            case R.id.edfind:
            case R.id.tvfind:
                startActivityWithAnim(new Intent(mContext, FindActivity.class));
                break;
            case R.id.imgroute:
            case R.id.edroute:
            case R.id.tvroute:
                startActivityWithAnim(new Intent(mContext, OrbitActivity.class));
                break;
            case R.id.imgfence:
            case R.id.edfence:
            case R.id.tvfence:
                startActivityWithAnim(new Intent(mContext, SafeRangeListActivity.class));
                break;
            case R.id.imgsup:
            case R.id.edsup:
            case R.id.tvsup:
                startActivityWithAnim(new Intent(mContext, SupervisionActivity.class));
                break;
            case R.id.imgsav:
            case R.id.edsav:
            case R.id.tvsav:
                startActivityWithAnim(new Intent(mContext, TimerActivity.class));
                break;
            case R.id.imgatt:
            case R.id.edatt:
            case R.id.tvatt:
                startActivityWithAnim(new Intent(mContext, AttendanceActivity.class));
                break;
            case R.id.imgalarm:
            case R.id.edalarm:
            case R.id.tvalarm:
                startActivityWithAnim(new Intent(mContext, ClockActivity.class));
                break;
            case R.id.imgsil:
            case R.id.edsil:
            case R.id.tvsil:
                startActivityWithAnim(new Intent(mContext, SilentActivity.class));
                break;
            case R.id.imghealth:
            case R.id.edhealth:
            case R.id.tvhealth:
                startActivityWithAnim(new Intent(mContext, HealthActivity.class));
                break;

            case R.id.ll_message:
                startActivityWithAnim(new Intent(mContext, ChatActivity.class));
                break;
            // Opens OrbitActivity, the same screen as the img/ed/tv route entries, through
            // goTrackRoute.
            case R.id.ll_route_track:
                goTrackRoute();
                break;
            // Uses plain startActivity rather than startActivityWithAnim, unlike every other
            // entry.
            case R.id.ll_tag:
                startActivity(new Intent(mContext, TagActivity.class));
                break;

        }
    }
    private void goTrackRoute() {
        Intent i = new Intent(mContext, OrbitActivity.class);
        startActivityWithAnim(i);
    }
    /**
     * 检查ADP SDK是否可用
     * @return 如果SDK可用返回true，否则返回false
     */
    private boolean checkAdpSdkAvailability() {
        // Resolving the class by name reports false when it cannot be loaded. That lets initView
        // hide the ad views instead of casting to the missing type.
        try {
            // 尝试加载ADP SDK类
            Class.forName("com.adp.sdk.ADPBannerView");
            return true;
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "ADP SDK not available: " + e.getMessage());
            return false;
        }
    }
    
    @Override
    public void onResume() {
        // Runs on every resume. Until initLocalData has set device, checkAndRefreshConfigIfNeeded
        // returns without doing anything.
        super.onResume();
        // 每次Fragment可见时检查并刷新配置数据
        // 使用智能检查机制，避免重复请求
        checkAndRefreshConfigIfNeeded();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 只在ADP SDK可用时才销毁广告容器
        if (bannerContainer != null && isAdpSdkAvailable) {
            try {
                bannerContainer.destroy();
            } catch (Exception e) {
                Log.e(TAG, "Error destroying banner container", e);
            }
        }
        // 关闭数据库连接
        if (sqLiteBase != null) {
            try {
                // Closes the SQLiteBase opened in initDatabase, which also owns configHelper.
                sqLiteBase.closeDatabase();
                Log.i(TAG, "Database closed successfully");
            } catch (Exception e) {
                Log.e(TAG, "Error closing database", e);
            }
        }
    }
    /**
     * 初始化视图组件
     */
    public void initView() {
        // 初始化基础视图
        tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        tvvTitle.setText(UIUtils.getString(R.string.more_funct));
        Ly_health = (LinearLayout) findViewById(R.id.Ly_health);
        llTag = (LinearLayout) findViewById(R.id.ll_tag);
        
        // 初始化数据库
        initDatabase();
        
        // 初始化下拉刷新
        initSwipeRefresh();

        // 初始化广告视图 - 添加异常处理
        isAdpSdkAvailable = checkAdpSdkAvailability();
        // If finding the ad views or initAd throws, both views are looked up again as plain View
        // and hidden. Plain View needs no ADP type, so this works either way.
        if (isAdpSdkAvailable) {
            try {
                bannerContainer = (ADPBannerView) findViewById(R.id.ad_banner_view);
                bannerImage = (ImageView) findViewById(R.id.image_banner);
                initAd();
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ad components", e);
                // 如果广告初始化失败，隐藏广告相关视图
                View adBannerView = findViewById(R.id.ad_banner_view);
                if (adBannerView != null) {
                    adBannerView.setVisibility(View.GONE);
                }
                View imageBanner = findViewById(R.id.image_banner);
                if (imageBanner != null) {
                    imageBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // 如果ADP SDK不可用，隐藏广告相关视图
            View adBannerView = findViewById(R.id.ad_banner_view);
            if (adBannerView != null) {
                adBannerView.setVisibility(View.GONE);
            }
            View imageBanner = findViewById(R.id.image_banner);
            if (imageBanner != null) {
                imageBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化广告
     */
    private void initAd() {
        // Both ad views start GONE. Neither initAd nor initPaidAd calls loadAd, so no banner
        // request starts from here.
        if (!isAdpSdkAvailable) {
            Log.i(TAG, "ADP SDK not available, skipping ad initialization");
            return;
        }

        // 隐藏所有广告视图
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        if (bannerImage != null) {
            bannerImage.setVisibility(View.GONE);
        }

        initPaidAd();
    }

    /**
     * 初始化付费广告
     */
    private void initPaidAd() {
        if (!isAdpSdkAvailable) {
            Log.i(TAG, "ADP SDK not available, skipping paid ad initialization");
            return;
        }

        // 始终隐藏广告，不加载广告
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Defers loadAd until AdsPlusManager reports ready. The inner check repeats because
     * bannerContainer or readiness can change before the runnable fires. BannerAdListener calls
     * this one second after each retried failure.
     */
    final void loadBannerAdWhenReady() {
        if (bannerContainer != null && isAdpSdkAvailable) {
            AdsPlusManager.runWhenReady(() -> {
                if (bannerContainer != null && AdsPlusManager.isReady()) {
                    bannerContainer.loadAd();
                }
            });
        }
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        try {
            // Opens gps365.db. If construction throws, sqLiteBase and configHelper both stay null
            // and every later load starts at the SharedPreferences tier.
            sqLiteBase = new SQLiteBase(mContext, "gps365.db", 5);
            configHelper = sqLiteBase.configHelper;
            Log.i(TAG, "Database initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing database", e);
        }
    }
    
    /**
     * 初始化下拉刷新功能
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            // 设置下拉刷新的颜色
            swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
            );
            
            // 设置下拉刷新监听器
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh goes straight to refreshConfigData, which stops the spinner
                    // on each of its paths, including the five-second throttle.
                    refreshConfigData();
                }
            });
        }
    }

    /* 初始化本地数据的方法 */
    private void initLocalData() {
        try {
            // Re-reads the application's current device on each call, so a device switch is picked
            // up here. If the read throws, the previous device is kept and the method stops.
            device = MelviDorApplication.currentDevice;
        } catch (Exception e) {
            Log.e(TAG, "获取当前设备失败", e);
            return;
        }

        // 检查设备信息是否可用
        if (device == null || device.imei == null || device.imei.isEmpty()) {
            Log.w(TAG, "设备信息不可用，无法初始化本地数据");
            return;
        }

        // 从数据库加载配置
        loadConfigFromDatabase();

        // 应用配置到UI - 添加异常处理
        try {
            // 创建一个临时的TokenInfo对象用于应用配置
            TokenInfo tempTokenInfo = new TokenInfo();
            tempTokenInfo.setHealth(Config.HEALTH != null ? Config.HEALTH : "");
            tempTokenInfo.setFind(Config.FIND != null ? Config.FIND : "");
            tempTokenInfo.setAlarm(Config.ALARM != null ? Config.ALARM : "");
            tempTokenInfo.setSilent(Config.SILENT != null ? Config.SILENT : "");
            tempTokenInfo.setContact(Config.SUP != null ? Config.SUP : "");
            tempTokenInfo.setLost(Config.LOST_CONTACT_MODELS != null ? Config.LOST_CONTACT_MODELS : "");

            applyConfigToUI(tempTokenInfo);
        } catch (Exception e) {
            Log.e(TAG, "应用配置到UI失败", e);
        }

        // 显示/隐藏标签功能
        if (llTag != null) {
            // The tag row depends only on Device365GPSUtils, not on the configuration strings, and
            // is re-evaluated on every initLocalData.
            if (Device365GPSUtils.isSupportLocationTag()) {
                llTag.setVisibility(View.VISIBLE);
                Log.i(TAG, "标签功能已显示");
            } else {
                llTag.setVisibility(View.GONE);
                Log.i(TAG, "标签功能已隐藏");
            }
        }
    }

    /* 初始化监听器的方法 */ 
    @Override
    public void initListener() {
        // Every entry view is wired to onClick. Each id must exist in the layout, or
        // setOnClickListener is called on null and throws.
        findViewById(R.id.tvsup).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edsup).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgsup).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvroute).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edroute).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgroute).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvfence).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edfence).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgfence).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvfind).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edfind).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgfind).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvsav).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edsav).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgsav).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvatt).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edatt).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgatt).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvhealth).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edhealth).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imghealth).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvalarm).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edalarm).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgalarm).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvsil).setOnClickListener(v -> onClick(v));
        findViewById(R.id.edsil).setOnClickListener(v -> onClick(v));
        findViewById(R.id.imgsil).setOnClickListener(v -> onClick(v));
        findViewById(R.id.ll_route_track).setOnClickListener(v -> onClick(v));
        findViewById(R.id.ll_message).setOnClickListener(v -> onClick(v));
        findViewById(R.id.ll_health).setOnClickListener(v -> onClick(v));
        findViewById(R.id.ll_tag).setOnClickListener(v -> onClick(v));
    }
    private void startBaseContentActivity() {

        finish();
    }
  
    
    /**
     * 刷新配置数据
     * 在下拉刷新时调用，从服务器获取最新的配置数据
     */
    private void refreshConfigData() {
        // Throttled server refresh. Without a usable device, or within five seconds of the
        // previous request, it falls back to local data. Otherwise it records the time and calls
        // HttpHelper.sendToken. Example: a request at t=10000 ms blocks a pull at 13000 ms (3000 <
        // 5000) but not one at 15000 ms.
        Log.i(TAG, "开始刷新配置数据");
        
        // 检查设备信息是否可用
        if (device == null || device.imei == null || device.imei.isEmpty()) {
            Log.e(TAG, "设备信息不可用，无法刷新配置");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            loadConfigFromDatabase();
            return;
        }
        
        // 检查请求间隔，避免频繁请求
        long currentTime = System.currentTimeMillis();
        if (lastRequestTime > 0 && (currentTime - lastRequestTime) < MIN_REQUEST_INTERVAL) {
            Log.i(TAG, "请求间隔太短，使用本地缓存");
            loadConfigFromDatabase();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // Recorded before the request is sent, so a second pull while the first is still in flight
        // is throttled too.
        lastRequestTime = currentTime;
        
        // 调用HTTP接口获取最新的token数据
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "刷新配置数据失败，使用本地缓存回退", e);
                // 如果请求失败，从数据库加载缓存数据
                loadConfigFromDatabase();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, "配置数据刷新成功");
                try {
                    // 从数据库重新加载最新的配置数据
                    loadConfigFromDatabase();
                    
                    // 重新初始化本地数据和UI
                    initLocalData();
                    
                    Log.i(TAG, "配置数据刷新完成");
                } catch (Exception e) {
                    Log.e(TAG, "处理配置数据失败", e);
                    // 如果处理失败，回退到数据库缓存
                    loadConfigFromDatabase();
                } finally {
                    // Runs in finally, so the spinner stops whether processing succeeded or threw.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        };
        HttpHelper.sendToken(callback);
        
    }
    
    /**
     * 加载配置数据（第一级.从数据库加载 第二级.从SharedPreferences加载 第三级.从Config静态变量加载 第四级.异步触发配置请求）
     */
    private void loadConfigFromDatabase() {
        // 检查设备信息是否可用
        if (device == null || device.imei == null || device.imei.isEmpty()) {
            Log.w(TAG, "设备信息不可用，跳过配置加载");
            return;
        }
        
        // The first non-empty tier wins: the database row for this IMEI, then SharedPreferences if
        // any of eight keys is non-empty, then Config if any of seven fields is non-empty. The
        // result is written to Config and applied to the UI. If every tier is empty, a server
        // request is queued, subject to the five-second throttle.
        String deviceImei = device.imei;
        Log.i(TAG, "开始加载配置，IMEI: " + deviceImei);
        
        TokenInfo tokenInfo = null;
        String source = "";
        
        // 第一级：尝试从数据库加载
        try {
            if (configHelper != null) {
                // A null row for this IMEI, or an exception, drops through to the
                // SharedPreferences tier.
                tokenInfo = configHelper.getConfigByImei(deviceImei);
                if (tokenInfo != null) {
                    source = "数据库";
                    Log.i(TAG, "第一级：从数据库加载配置成功，IMEI: " + deviceImei);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "从数据库加载配置失败", e);
        }
        
        // 第二级：如果主数据库失败，尝试从SharedPreferences加载
        if (tokenInfo == null) {
            try {
                SharedPreferenceUtil preferenceUtil = MelviDorApplication.getSharedPreferenceUtil();
                String health = preferenceUtil.getString(Config.ZX_HEALTH);
                String find = preferenceUtil.getString(Config.ZX_FIND);
                String alarm = preferenceUtil.getString(Config.ZX_ALARM);
                String silent = preferenceUtil.getString(Config.ZX_SILENT);
                String sup = preferenceUtil.getString(Config.ZX_SUP);
                String tag = preferenceUtil.getString("TAG");
                String bt = preferenceUtil.getString("BT");
                String lost = preferenceUtil.getString("set_lost_contact_models");
                
                // One non-empty key is enough to build a TokenInfo. Missing keys become empty
                // strings, which updateConfigFromTokenInfo then writes over the matching Config
                // fields.
                if (health != null && !health.isEmpty() || 
                    find != null && !find.isEmpty() || 
                    alarm != null && !alarm.isEmpty() || 
                    silent != null && !silent.isEmpty() || 
                    sup != null && !sup.isEmpty() ||
                    tag != null && !tag.isEmpty() ||
                    bt != null && !bt.isEmpty() ||
                    lost != null && !lost.isEmpty()) {
                    
                    tokenInfo = new TokenInfo();
                    tokenInfo.setHealth(health != null ? health : "");
                    tokenInfo.setFind(find != null ? find : "");
                    tokenInfo.setAlarm(alarm != null ? alarm : "");
                    tokenInfo.setSilent(silent != null ? silent : "");
                    tokenInfo.setContact(sup != null ? sup : "");
                    tokenInfo.setTag(tag != null ? tag : "");
                    tokenInfo.setBt(bt != null ? bt : "");
                    // The light list is read separately because it does not take part in the
                    // non-empty test above.
                    String light = preferenceUtil.getString("set_map_light_models");
                    tokenInfo.setLight(light != null ? light : "");
                    tokenInfo.setLost(lost != null ? lost : "");
                    
                    source = "SharedPreferences";
                    Log.i(TAG, "第二级：从SharedPreferences加载配置成功");
                }
            } catch (Exception e) {
                Log.e(TAG, "从SharedPreferences加载配置失败", e);
            }
        }
        
        // 第三级：如果SharedPreferences也失败，尝试从Config静态变量加载
        if (tokenInfo == null) {
            // TAG and BT are neither tested nor copied in this tier. They stay at TokenInfo's
            // defaults, and updateConfigFromTokenInfo writes those over Config.TAG and Config.BT,
            // with null written as empty.
            if ((Config.HEALTH != null && !Config.HEALTH.isEmpty()) || 
                (Config.FIND != null && !Config.FIND.isEmpty()) || 
                (Config.ALARM != null && !Config.ALARM.isEmpty()) || 
                (Config.SILENT != null && !Config.SILENT.isEmpty()) || 
                (Config.SUP != null && !Config.SUP.isEmpty()) ||
                (Config.MAP_LIGHT_MODELS != null && !Config.MAP_LIGHT_MODELS.isEmpty()) ||
                (Config.LOST_CONTACT_MODELS != null && !Config.LOST_CONTACT_MODELS.isEmpty())) {
                
                tokenInfo = new TokenInfo();
                tokenInfo.setHealth(Config.HEALTH != null ? Config.HEALTH : "");
                tokenInfo.setFind(Config.FIND != null ? Config.FIND : "");
                tokenInfo.setAlarm(Config.ALARM != null ? Config.ALARM : "");
                tokenInfo.setSilent(Config.SILENT != null ? Config.SILENT : "");
                tokenInfo.setContact(Config.SUP != null ? Config.SUP : "");
                tokenInfo.setLight(Config.MAP_LIGHT_MODELS != null ? Config.MAP_LIGHT_MODELS : "");
                tokenInfo.setLost(Config.LOST_CONTACT_MODELS != null ? Config.LOST_CONTACT_MODELS : "");
                
                source = "Config静态变量";
                Log.i(TAG, "第三级：从Config静态变量加载配置成功");
            }
        }
        
        // 应用配置
        if (tokenInfo != null) {
            try {
                SharedPreferenceUtil preferenceUtil = MelviDorApplication.getSharedPreferenceUtil();
                String light = preferenceUtil.getString("set_map_light_models");
                // The light and lost lists are filled from SharedPreferences only where the chosen
                // tier left them empty, so a database row without them keeps the saved values.
                // Exceptions here are ignored.
                if ((tokenInfo.getLight() == null || tokenInfo.getLight().isEmpty()) && light != null && !light.isEmpty()) {
                    tokenInfo.setLight(light);
                }
                String lost = MelviDorApplication.getSharedPreferenceUtil().getString("set_lost_contact_models");
                if ((tokenInfo.getLost() == null || tokenInfo.getLost().isEmpty()) && lost != null && !lost.isEmpty()) {
                    tokenInfo.setLost(lost);
                }
            } catch (Exception e) { }
            Log.i(TAG, "配置加载成功，来源: " + source);
            // 更新Config类静态变量
            updateConfigFromTokenInfo(tokenInfo);
            // 应用到UI
            applyConfigToUI(tokenInfo);
            // 记录已加载的IMEI
            lastLoadedImei = deviceImei;
        } else {
            Log.w(TAG, "所有级别的配置加载都失败，配置不可用");
            // 第四级回退：异步触发配置请求
            if (shouldTriggerConfigRequest()) {
                Log.i(TAG, "触发配置请求（第四级回退）");
                triggerConfigRequestAsync();
            }
        }
    }
    
    /**
     * 根据TokenInfo更新Config类的静态变量
     */
    private void updateConfigFromTokenInfo(TokenInfo tokenInfo) {
        try {
            if (tokenInfo == null) {
                Log.w(TAG, "TokenInfo为空，无法更新配置");
                return;
            }
            
            // 安全地获取配置字符串
            String health = tokenInfo.getHealth() != null ? tokenInfo.getHealth() : "";
            String find = tokenInfo.getFind() != null ? tokenInfo.getFind() : "";
            String alarm = tokenInfo.getAlarm() != null ? tokenInfo.getAlarm() : "";
            String silent = tokenInfo.getSilent() != null ? tokenInfo.getSilent() : "";
            String sup = tokenInfo.getContact() != null ? tokenInfo.getContact() : "";
            String tag = tokenInfo.getTag() != null ? tokenInfo.getTag() : "";
            String bt = tokenInfo.getBt() != null ? tokenInfo.getBt() : "";
            String light = tokenInfo.getLight() != null ? tokenInfo.getLight() : "";
            String lost = tokenInfo.getLost() != null ? tokenInfo.getLost() : "";

            // 更新所有配置字段（强制覆盖，不检查是否为空）
            // 将配置字符串转换为大写，确保与设备名称大小写一致
            Config.HEALTH = health.toUpperCase();
            Config.FIND = find.toUpperCase();
            Config.ALARM = alarm.toUpperCase();
            Config.SILENT = silent.toUpperCase();
            Config.SUP = sup.toUpperCase();
            Config.TAG = tag.toUpperCase();
            Config.BT = bt.toUpperCase();
            Config.MAP_LIGHT_MODELS = light;
            preferenceUtil.putString("set_map_light_models", light);
            Config.LOST_CONTACT_MODELS = lost;
            preferenceUtil.putString("set_lost_contact_models", lost);
            
            Log.i(TAG, "强制更新Config静态变量 - HEALTH: " + Config.HEALTH + 
                ", FIND: " + Config.FIND + ", ALARM: " + Config.ALARM + 
                ", SILENT: " + Config.SILENT + ", SUP: " + Config.SUP +
                ", TAG: " + Config.TAG + ", BT: " + Config.BT + 
                ", MAP_LIGHT_MODELS: " + Config.MAP_LIGHT_MODELS + ", LOST_CONTACT_MODELS: " + Config.LOST_CONTACT_MODELS);
            
            // 更新其他配置
            if (tokenInfo.getPffee() != null) {
                Config.PFPAY = tokenInfo.getPffee();
                Log.i(TAG, "更新Config.PFPAY: " + Config.PFPAY);
            }
            if (tokenInfo.getGgfee() != null) {
                Config.GGPAY = tokenInfo.getGgfee();
                Log.i(TAG, "更新Config.GGPAY: " + Config.GGPAY);
            }
            if (tokenInfo.getS1() != null) {
                Config.S1 = tokenInfo.getS1();
                Log.i(TAG, "更新Config.S1: " + Config.S1);
            }
            if (tokenInfo.getS2() != null) {
                Config.S2 = tokenInfo.getS2();
                Log.i(TAG, "更新Config.S2: " + Config.S2);
            }
            if (tokenInfo.getS3() != null) {
                Config.S3 = tokenInfo.getS3();
                Log.i(TAG, "更新Config.S3: " + Config.S3);
            }
            if (tokenInfo.getB1() != null) {
                Config.B1 = tokenInfo.getB1();
                Log.i(TAG, "更新Config.B1: " + Config.B1);
            }
            if (tokenInfo.getB2() != null) {
                Config.B2 = tokenInfo.getB2();
                Log.i(TAG, "更新Config.B2: " + Config.B2);
            }
            if (tokenInfo.getB3() != null) {
                Config.B3 = tokenInfo.getB3();
                Log.i(TAG, "更新Config.B3: " + Config.B3);
            }
            
            Log.i(TAG, "Config类静态变量更新完成");
        } catch (Exception e) {
            // An exception stops the update part-way and is only logged, so Config can be left
            // with some fields changed and others not.
            Log.e(TAG, "更新Config类静态变量失败", e);
        }
    }
    
    /**
     * 应用配置到UI
     */
    private void applyConfigToUI(TokenInfo tokenInfo) {
        // 检查设备信息是否可用
        if (device == null || device.imei == null || device.imei.isEmpty()) {
            Log.w(TAG, "设备信息不可用，无法应用配置到UI");
            return;
        }
        
        try {
            // The variable named deviceImei holds device.device upper-cased; device.imei only
            // serves as the guard above. If device.device is null, the exception is caught at the
            // end and no row changes.
            String deviceImei = device.device.toUpperCase();
            Log.i(TAG, "开始应用配置到UI，设备IMEI: " + deviceImei);
            
            // Looked up on every call, and a missing layout is simply skipped. The local Ly_health
            // hides the field of the same name.
            LinearLayout lysup = (LinearLayout) findViewById(R.id.lysup);
            LinearLayout lyfind = (LinearLayout) findViewById(R.id.lyfind);
            LinearLayout lysil = (LinearLayout) findViewById(R.id.lysil);
            LinearLayout lyalarm = (LinearLayout) findViewById(R.id.lyalarm);
            LinearLayout ly_message = (LinearLayout) findViewById(R.id.ll_message);
            LinearLayout Ly_health = (LinearLayout) findViewById(R.id.Ly_health);
            LinearLayout lyatt = (LinearLayout) findViewById(R.id.lyatt);

            // 910P设备隐藏考勤功能
            if (lyatt != null) {
                // Attendance is keyed on the model name alone, with no config list: any model
                // containing 910P hides it, and every other model shows it.
                if (deviceImei.contains("910P")) {
                    lyatt.setVisibility(View.GONE);
                    Log.i(TAG, "910P型号，考勤功能已隐藏");
                } else {
                    // 其他设备默认显示
                    lyatt.setVisibility(View.VISIBLE);
                }
            }

            // 健康功能
            if (Ly_health != null) {
                String healthConfig = Config.HEALTH != null ? Config.HEALTH : "";
                // A row shows only when its list is at least 4 characters long and contains the
                // model followed by ';'. Example: HEALTH "A10;B20;" with device "b20" gives key
                // "B20", which is found at index 4, so the row is VISIBLE. Device "B2" searches
                // for "B2;", finds nothing, and the row is GONE. The same rule applies to find,
                // alarm, silent and supervision below.
                if (healthConfig.length() >= 4 && healthConfig.indexOf(deviceImei + ";") > -1) {
                    Ly_health.setVisibility(View.VISIBLE);
                    Log.i(TAG, "健康功能已显示");
                } else {
                    Ly_health.setVisibility(View.GONE);
                    Log.i(TAG, "健康功能已隐藏");
                }
            }

            // 查找功能
            if (lyfind != null) {
                String findConfig = Config.FIND != null ? Config.FIND : "";
                if (findConfig.length() >= 4 && findConfig.indexOf(deviceImei + ";") > -1) {
                    lyfind.setVisibility(View.VISIBLE);
                    Log.i(TAG, "查找功能已显示");
                } else {
                    lyfind.setVisibility(View.GONE);
                    Log.i(TAG, "查找功能已隐藏");
                }
            }

            // 消息功能
            if (ly_message != null) {
                // The message row depends only on a boolean resource, never on the device or the
                // config lists.
                boolean canShow = getResources().getBoolean(R.bool.isCanShowMessage);
                if (canShow) {
                    ly_message.setVisibility(View.VISIBLE);
                    Log.i(TAG, "消息功能已显示");
                } else {
                    ly_message.setVisibility(View.GONE);
                    Log.i(TAG, "消息功能已隐藏");
                }
            }

            // 闹钟功能
            if (lyalarm != null) {
                String alarmConfig = Config.ALARM != null ? Config.ALARM : "";
                if (alarmConfig.length() >= 4 && alarmConfig.indexOf(deviceImei + ";") > -1) {
                    lyalarm.setVisibility(View.VISIBLE);
                    Log.i(TAG, "闹钟功能已显示");
                } else {
                    lyalarm.setVisibility(View.GONE);
                    Log.i(TAG, "闹钟功能已隐藏");
                }
            }

            // 静音功能
            if (lysil != null) {
                String silentConfig = Config.SILENT != null ? Config.SILENT : "";
                if (silentConfig.length() >= 4 && silentConfig.indexOf(deviceImei + ";") > -1) {
                    lysil.setVisibility(View.VISIBLE);
                    Log.i(TAG, "静音功能已显示");
                } else {
                    lysil.setVisibility(View.GONE);
                    Log.i(TAG, "静音功能已隐藏");
                }
            }

            // 监管功能
            if (lysup != null) {
                String supConfig = Config.SUP != null ? Config.SUP : "";
                if (supConfig.length() >= 4 && supConfig.indexOf(deviceImei + ";") > -1) {
                    lysup.setVisibility(View.VISIBLE);
                    Log.i(TAG, "联系人功能已显示");
                } else {
                    lysup.setVisibility(View.GONE);
                    Log.i(TAG, "联系人功能已隐藏");
                }
            }

            // Called after the SUP decision, so any change it makes to the supervision row or its
            // label takes effect. The visibility logged below is read after this call.
            LostContactUiHelper.applyContactsRowForLostConfig(lysup, (TextView) findViewById(R.id.tvsup), device);

            logMoreFunctionVisibility(device, lysup, lyfind, Ly_health, lyalarm, lysil);
            Log.i(TAG, "配置应用 to UI完成");
        } catch (Exception e) {
            Log.e(TAG, "应用配置到UI失败", e);
        }
    }

    private void logMoreFunctionVisibility(DeviceInfo device, LinearLayout lysup, LinearLayout lyfind,
                                           LinearLayout lyHealth, LinearLayout lyalarm, LinearLayout lysil) {
        // Missing layouts are reported as GONE. Visible names are joined with commas and the
        // trailing comma is trimmed: supervision and find visible give "Supervision,Find", and
        // none visible gives an empty string.
        String supVisibility = visibilityString(lysup != null ? lysup.getVisibility() : View.GONE);
        String findVisibility = visibilityString(lyfind != null ? lyfind.getVisibility() : View.GONE);
        String healthVisibility = visibilityString(lyHealth != null ? lyHealth.getVisibility() : View.GONE);
        String alarmVisibility = visibilityString(lyalarm != null ? lyalarm.getVisibility() : View.GONE);
        String silentVisibility = visibilityString(lysil != null ? lysil.getVisibility() : View.GONE);

        String deviceName = (device != null && device.device != null) ? device.device : "null";
        String deviceImei = (device != null && device.device != null) ? device.device.toUpperCase() : "null";
        String rawImei = (device != null && device.imei != null) ? device.imei : "unknown";
        java.lang.StringBuilder visibleList = new java.lang.StringBuilder();
        if (lysup != null && lysup.getVisibility() == View.VISIBLE) visibleList.append("Supervision,");
        if (lyfind != null && lyfind.getVisibility() == View.VISIBLE) visibleList.append("Find,");
        if (lyHealth != null && lyHealth.getVisibility() == View.VISIBLE) visibleList.append("Health,");
        if (lyalarm != null && lyalarm.getVisibility() == View.VISIBLE) visibleList.append("Alarm,");
        if (lysil != null && lysil.getVisibility() == View.VISIBLE) visibleList.append("Silent,");
        if (visibleList.length() > 0) {
            visibleList.setLength(visibleList.length() - 1);
        }

        SaveLog2LocalUtils.saveLog("more_function",
            "MoreFunction device=" + deviceName
                + " deviceImei=" + deviceImei
                + " imei=" + rawImei
                + " lysup=" + supVisibility
                + " lyfind=" + findVisibility
                + " Ly_health=" + healthVisibility
                + " lyalarm=" + alarmVisibility
                + " lysil=" + silentVisibility
                + " visibleEntries=" + visibleList);

        SaveLog2LocalUtils.saveLog("more_function",
            "MoreFunction rawConfig deviceImei=" + deviceImei
                + " HEALTH=" + (Config.HEALTH != null ? Config.HEALTH : "")
                + " FIND=" + (Config.FIND != null ? Config.FIND : "")
                + " ALARM=" + (Config.ALARM != null ? Config.ALARM : "")
                + " SILENT=" + (Config.SILENT != null ? Config.SILENT : "")
                + " SUP=" + (Config.SUP != null ? Config.SUP : ""));

        if (device != null) {
            try {
                // Throwable is caught, so a serialization failure becomes a log line instead of
                // escaping into applyConfigToUI.
                String rawDeviceJson = GsonUtils.toJson(device);
                SaveLog2LocalUtils.saveLog("more_function", "MoreFunction rawDevice=" + rawDeviceJson);
            } catch (Throwable throwable) {
                SaveLog2LocalUtils.saveLog("more_function", "MoreFunction rawDevice serialize error: " + throwable.getMessage());
            }
        }
    }

    private static String visibilityString(int visibility) {
        if (visibility == View.VISIBLE) return "VISIBLE";
        if (visibility == View.GONE) return "GONE";
        if (visibility == View.INVISIBLE) return "INVISIBLE";
        // Any value other than the three constants is still printed, with its number.
        return "UNKNOWN(" + visibility + ")";
    }
    @Override
    public void myHideChange(boolean isHidden) {
        super.myHideChange(isHidden);
        // checkDeviceChangedAndReload compares against the device captured by the previous
        // initLocalData. initLocalData then re-reads the current device and reloads config anyway,
        // and can still queue a server request when every local tier is empty.
        if (!isHidden) {
            // Fragment变为可见时，检查设备是否发生变化
            checkDeviceChangedAndReload();
            // Fragment变为可见时，刷新本地数据显示 - 但不触发配置请求
            initLocalData();
        }
    }
    @Override
    @Subscribe
    public void onMessageEvent(Object event) {
        super.onMessageEvent(event);
        // Other event types are handled only by the base class.
        if (event instanceof TokenEvent) {
            Log.i(tag, "refresh token");

            // 收到TokenEvent时，重新初始化本地数据显示 - 但不重复触发配置请求
            initLocalData();
        }
    }

    /**
     * 检查并刷新配置数据（如果需要）
     * 在Fragment显示时调用，检查设备变化和配置缺失情况
     */
    private void checkAndRefreshConfigIfNeeded() {
        // 检查设备信息是否可用
        if (device == null || device.imei == null || device.imei.isEmpty()) {
            Log.w(TAG, "设备信息不可用，跳过配置检查");
            return;
        }
        
        // 只要有任一关键配置存在，仅检查设备是否发生变化
        if ((Config.SUP != null && !Config.SUP.isEmpty()) ||
            (Config.HEALTH != null && !Config.HEALTH.isEmpty()) ||
            (Config.FIND != null && !Config.FIND.isEmpty()) ||
            (Config.ALARM != null && !Config.ALARM.isEmpty()) ||
            (Config.SILENT != null && !Config.SILENT.isEmpty())) {
            checkDeviceChangedAndReload();
            return;
        }
        
        // 关键配置全部缺失
        Log.w(TAG, "关键配置缺失，尝试从本地加载");
        // 先尝试从本地加载配置
        loadConfigFromDatabase();
        
        // 距离上次请求超过间隔时间，才触发配置请求
        if (shouldTriggerConfigRequest()) {
            Log.i(TAG, "配置缺失且距离上次请求超过间隔，触发配置请求");
            triggerConfigRequestAsync();
        }
    }
    
    /**
     * 检查设备是否发生变化，如果变化则重新加载配置
     * 注意：此方法使用IMEI判断设备变化
     */
    private void checkDeviceChangedAndReload() {
        // 检查设备信息是否可用
        if (device == null || device.imei == null || device.imei.isEmpty()) {
            return;
        }
        
        String currentImei = device.imei;
        
        // 检查IMEI是否发生变化（主要判断依据）
        if (!currentImei.equals(lastLoadedImei)) {
            Log.i(TAG, "检测到设备切换，从 " + lastLoadedImei + " 切换到 " + currentImei);
            loadConfigFromDatabase();
        }
    }
    
    /**
     * 判断是否应该触发配置请求
     */
    private boolean shouldTriggerConfigRequest() {
        long currentTime = System.currentTimeMillis();
        // 如果距离上次请求时间超过最小间隔，或者是第一次请求
        return lastRequestTime == 0 || (currentTime - lastRequestTime) >= MIN_REQUEST_INTERVAL;
    }
    
    /**
     * 异步触发配置请求
     */
    private void triggerConfigRequestAsync() {
        // 使用Handler延迟执行，避免阻塞UI线程
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (device != null && device.imei != null && !device.imei.isEmpty()) {
                    Log.i(TAG, "异步触发配置请求");
                    refreshConfigData();
                }
            }
        }, 500); // 延迟500ms执行
    }
}
