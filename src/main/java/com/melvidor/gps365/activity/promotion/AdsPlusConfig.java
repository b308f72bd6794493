/*
 * Holds the ADs+ ad settings as compile-time constants and exposes most of them through static
 * getters: the SDK and network IDs, feature flags, timeouts, privacy options and frequency limits.
 * AdsPlusManager reads the debug flag, the CCPA flag, the COPPA mode and the app ID when it builds
 * the SDK config, and reads the minimum interval in its frequency check. The primitive and String
 * constants are inlined into callers at compile time, so changing one means recompiling the code
 * that uses it. The splash and banner unit IDs are private and reachable only through their
 * getters.
 */
package com.melvidor.gps365.activity.promotion;

/**
 * ADs+ SDK 广告配置类
 * 统一管理 ADs+ SDK 的配置参数
 */
public class AdsPlusConfig {
    
    // ADs+ SDK 应用ID
    public static final String ADS_PLUS_APP_ID = "YOUR_ADP_APP_ID";
    
    // 开屏广告位ID
    private static final String ADS_PLUS_SPLASH_AD_UNIT_ID = "YOUR_ADP_SPLASH_AD_UNIT_ID";
    
    // 横幅广告位ID
    private static final String ADS_PLUS_BANNER_AD_UNIT_ID = "YOUR_ADP_BANNER_AD_UNIT_ID";
    
    // Google Mobile Ads 应用ID
    public static final String GOOGLE_APPLICATION_ID = "YOUR_GOOGLE_APPLICATION_ID";

    
    // AppLovin SDK Key
    public static final String APPLOVIN_SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";
    
    // 是否启用ADs+广告
    public static final boolean ENABLE_ADS_PLUS = true;
    
    // 是否启用回退到自有广告
    public static final boolean ENABLE_FALLBACK = true;
    
    // 广告请求超时时间（毫秒）
    public static final int AD_REQUEST_TIMEOUT = 10000; // 10秒
    
    // 开屏广告展示超时时间（毫秒）
    public static final int SPLASH_AD_TIMEOUT = 5000; // 5秒
    
    // 广告缓存设置
    public static final boolean ENABLE_CACHE = true;
    
    // 广告点击追踪
    public static final boolean ENABLE_AD_CLICK_TRACKING = true;
    
    // 广告展示追踪
    public static final boolean ENABLE_AD_IMPRESSION_TRACKING = true;
    
    // 调试模式
    public static final boolean DEBUG_MODE = false;
    
    // GDPR合规设置
    public static final boolean ENABLE_GDPR = false;
    
    // CCPA合规设置
    public static final boolean ENABLE_CCPA = false;
    
    // COPPA合规设置
    public static final int COPPA_MODE = 0;
    
    // 广告展示频率控制
    public static final int MAX_ADS_PER_DAY = 10; // 每日最大广告展示次数
    /**
     * Both limits are in plain units: MAX_ADS_PER_DAY is a count and MIN_INTERVAL_BETWEEN_ADS is
     * milliseconds. For example, 30000 ms means a show 20 s after the previous one fails the
     * manager's interval check, and one 30 s after it passes.
     */
    public static final int MIN_INTERVAL_BETWEEN_ADS = 30000; // 广告间最小间隔（毫秒）
    
    /**
     * Passed as the application ID argument to ADP.initialize when the manager builds the SDK.
     */
    public static String getAppId() {
        return ADS_PLUS_APP_ID;
    }
    
    /**
     * The unit ID fields are private, so these getters are the only way to read them outside the
     * class.
     */
    public static String getSplashAdUnitId() {
        return ADS_PLUS_SPLASH_AD_UNIT_ID;
    }
    
    public static String getBannerAdUnitId() {
        return ADS_PLUS_BANNER_AD_UNIT_ID;
    }
    
    public static boolean isAdsPlusEnabled() {
        return ENABLE_ADS_PLUS;
    }
    
    public static boolean isFallbackEnabled() {
        return ENABLE_FALLBACK;
    }
    
    public static int getAdRequestTimeout() {
        return AD_REQUEST_TIMEOUT;
    }
    
    public static int getSplashAdTimeout() {
        return SPLASH_AD_TIMEOUT;
    }
    
    /**
     * Forwarded to ADPConfig.Builder.setDebug during SDK initialization.
     */
    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }
    
    public static boolean isGdprEnabled() {
        return ENABLE_GDPR;
    }
    
    /**
     * When true, the manager calls setCCPA(1); when false, the builder keeps its own default.
     */
    public static boolean isCcpaEnabled() {
        return ENABLE_CCPA;
    }
    
    /**
     * The manager forwards any value >= 0 to setCoppa, so the current 0 is passed through and only
     * a negative value would skip the call.
     */
    public static int getCoppaMode() {
        return COPPA_MODE;
    }
    
    public static int getMaxAdsPerDay() {
        return MAX_ADS_PER_DAY;
    }
    
    public static int getMinIntervalBetweenAds() {
        return MIN_INTERVAL_BETWEEN_ADS;
    }
    
    public static String getGoogleApplicationId() {
        return GOOGLE_APPLICATION_ID;
    }
    
    public static String getAppLovinSdkKey() {
        return APPLOVIN_SDK_KEY;
    }
}
