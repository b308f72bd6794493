/*
 * Estimates whether the device is in mainland China by combining five independent signals into a
 * weighted score. detectRegion() calls the SIM/network check (weight 3), the phone position (3),
 * the time zone (1.5), the configuration country (1) and the default locale (0.5). Each signal
 * that answers CHINA adds its weight to the score, and each signal that answers anything other
 * than UNKNOWN adds its weight to the total. The ratio score/total then picks CHINA above 0.7 and
 * ABROAD below it; at exactly 0.7 it falls back to the SIM and location answers. No state is kept
 * between calls, so every call re-reads every source.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melvidor.gps365.MelviDorApplication;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 地区检测工具类
 * 用于检测用户当前是否在中国境内或境外
 * <p>
 * 使用示例：
 * <pre>
 * // 检测用户地区
 * RegionType region = RegionDetector.detectRegion();
 * switch (region) {
 *     case CHINA:
 *         // 用户在中国境内
 *         break;
 *     case ABROAD:
 *         // 用户在境外
 *         break;
 *     case UNKNOWN:
 *         // 无法确定地区
 *         break;
 * }
 *
 * // 便捷方法
 * if (RegionDetector.isInChina()) {
 *     // 执行中国用户相关逻辑
 * }
 *
 * if (RegionDetector.isAbroad()) {
 *     // 执行境外用户相关逻辑
 * }
 * </pre>
 */
public class RegionDetector {

    private static final String TAG = "RegionDetector";

    // 中国运营商网络代码前缀
    private static final String[] CHINA_OPERATORS = {
            "46000", "46001", "46002", "46003", "46005", "46006", "46007", "46008", "46009", "46010",
            "46011", "46012", "46013", "46014", "46015", "46016", "46017", "46018", "46019", "46020",
            "46021", "46022", "46023", "46024", "46025", "46026", "46027", "46028", "46029", "46030",
            "46031", "46032", "46033", "46034", "46035", "46036", "46037", "46038", "46039", "46040",
            "46041", "46042", "46043", "46044", "46045", "46046", "46047", "46048", "46049", "46050",
            "46051", "46052", "46053", "46054", "46055", "46056", "46057", "46058", "46059", "46060",
            "46061", "46062", "46063", "46064", "46065", "46066", "46067", "46068", "46069", "46070",
            "46071", "46072", "46073", "46074", "46075", "46076", "46077", "46078", "46079", "46080",
            "46081", "46082", "46083", "46084", "46085", "46086", "46087", "46088", "46089", "46090",
            "46091", "46092", "46093", "46094", "46095", "46096", "46097", "46098", "46099"
    };

    // 中国时区
    private static final String CHINA_TIMEZONE = "Asia/Shanghai";

    // 中国语言代码
    private static final String CHINESE_LANGUAGE = "zh";
    private static final String CHINESE_SIMPLIFIED = "zh-CN";
    private static final String CHINESE_TRADITIONAL = "zh-TW";
    private static final String CHINESE_HONG_KONG = "zh-HK";

    // 中国国家代码
    private static final String CHINA_COUNTRY_CODE = "CN";

    /**
     * 地区类型枚举
     */
    public enum RegionType {
        /**
         * 中国境内
         */
        CHINA,

        /**
         * 中国境外
         */
        ABROAD,

        /**
         * 未知地区
         */
        UNKNOWN
    }

    /**
     * 检测用户当前是否在中国境内或境外
     * 使用多种方法综合判断，提高准确性
     *
     * @return 地区类型
     */
    public static RegionType detectRegion() {
        // Reads the application's static instance; if it has not been set yet, no check runs and
        // the result is UNKNOWN.
        Context context = MelviDorApplication.mInstance;
        if (context == null) {
            android.util.Log.w(TAG, "Context is null, returning UNKNOWN");
            return RegionType.UNKNOWN;
        }

        // 综合评分系统
        double chinaScore = 0;
        // totalWeight sums only the signals that gave a definite answer, so an absent signal votes
        // neither for nor against China.
        double totalWeight = 0;

        // 方法1：通过SIM卡运营商判断（权重最高）
        RegionType simResult = checkSimCard(context);
        if (simResult != RegionType.UNKNOWN) {
            double weight = 3.0;
            // An ABROAD answer adds its weight to totalWeight but nothing to chinaScore, and that
            // is how it pulls the ratio down.
            double score = (simResult == RegionType.CHINA) ? weight : 0;
            chinaScore += score;
            totalWeight += weight;
            android.util.Log.d(TAG, "SIM card check: " + simResult + " (weight: " + weight + ")");
        }

        // 方法1.5：基于位置判断（权重高，但可能不可用）
        RegionType locationResult = checkLocation();
        if (locationResult != RegionType.UNKNOWN) {
            double weight = 3.0; // 位置信息权重较高
            double score = (locationResult == RegionType.CHINA) ? weight : 0;
            chinaScore += score;
            totalWeight += weight;
            android.util.Log.d(TAG, "Location check: " + locationResult + " (weight: " + weight + ")");
        }

        // 方法2：通过时区判断（权重中等）
        RegionType timezoneResult = checkTimezone();
        // checkTimezone and checkLanguage only ever return CHINA or UNKNOWN, so these two blocks
        // can raise the ratio but never lower it.
        if (timezoneResult != RegionType.UNKNOWN) {
            double weight = 1.5;
            double score = (timezoneResult == RegionType.CHINA) ? weight : 0;
            chinaScore += score;
            totalWeight += weight;
            android.util.Log.d(TAG, "Timezone check: " + timezoneResult + " (weight: " + weight + ")");
        }

        // 方法3：通过系统国家设置判断（权重较低）
        RegionType countryResult = checkSystemCountry(context);
        if (countryResult != RegionType.UNKNOWN) {
            double weight = 1.0;
            double score = (countryResult == RegionType.CHINA) ? weight : 0;
            chinaScore += score;
            totalWeight += weight;
            android.util.Log.d(TAG, "System country check: " + countryResult + " (weight: " + weight + ")");
        }

        // 方法4：通过语言设置判断（权重最低）
        RegionType languageResult = checkLanguage();
        if (languageResult != RegionType.UNKNOWN) {
            double weight = 0.5;
            double score = (languageResult == RegionType.CHINA) ? weight : 0;
            chinaScore += score;
            totalWeight += weight;
            android.util.Log.d(TAG, "Language check: " + languageResult + " (weight: " + weight + ")");
        }

        android.util.Log.d(TAG, "Detection results - China score: " + chinaScore + ", Total weight: " + totalWeight);

        // 如果没有任何有效检测结果
        if (totalWeight == 0) {
            // Reached when all five checks return UNKNOWN; returning here also keeps the division
            // below from using a zero total.
            return RegionType.UNKNOWN;
        }

        // 计算中国得分比例
        double chinaRatio = chinaScore / totalWeight;
        // Example: SIM answers ABROAD, location UNKNOWN, and time zone, country and language
        // answer CHINA, so chinaScore = 1.5 + 1.0 + 0.5 = 3.0 and totalWeight = 3.0 + 1.5 + 1.0 +
        // 0.5 = 6.0. The ratio is 0.5, which gives ABROAD. With every signal answering CHINA the
        // ratio is 1.0.
        android.util.Log.d(TAG, "China ratio: " + chinaRatio);

        // 如果中国得分超过70%，判定为中国境内
        if (chinaRatio > 0.7) {
            return RegionType.CHINA;
        }
        // 如果中国得分低于70%，判定为境外
        else if (chinaRatio < 0.7) {
            return RegionType.ABROAD;
        }
        // 恰好为70%时，使用强特征判断
        else {
            // 如果有明确的中国特征，判定为中国
            if (simResult == RegionType.CHINA || locationResult == RegionType.CHINA) {
                // On a tie, a CHINA from SIM or location wins over an ABROAD from the other
                // because this test runs first; if neither source is definite, the result is
                // UNKNOWN.
                return RegionType.CHINA;
            }
            // 如果有明确的境外特征，判定为境外
            if (simResult == RegionType.ABROAD || locationResult == RegionType.ABROAD) {
                return RegionType.ABROAD;
            }
            // 其他情况返回未知
            return RegionType.UNKNOWN;
        }
    }

    /**
     * 通过SIM卡运营商信息判断
     *
     * @param context 上下文
     * @return 地区类型
     */
    private static RegionType checkSimCard(Context context) {
        // Checks three telephony sources in a fixed order and returns on the first definite one:
        // the network operator code, then the SIM's country ISO, then the network's country ISO.
        // Any exception thrown while querying is logged and turns into UNKNOWN, as does a null
        // TelephonyManager.
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // 优先检查运营商网络代码
                String networkOperator = telephonyManager.getNetworkOperator();
                // The operator string must have at least five characters, and it counts as CHINA
                // when it starts with any entry of CHINA_OPERATORS. A non-matching operator never
                // yields ABROAD here; it only falls through to the country ISO checks.
                if (networkOperator != null && networkOperator.length() >= 5) {
                    // 检查是否为中国运营商
                    for (String operator : CHINA_OPERATORS) {
                        if (networkOperator.startsWith(operator)) {
                            android.util.Log.d(TAG, "SIM card: China operator detected - " + networkOperator);
                            return RegionType.CHINA;
                        }
                    }
                }

                // 检查SIM卡国家代码
                String simCountryIso = telephonyManager.getSimCountryIso();
                if (simCountryIso != null && !simCountryIso.isEmpty()) {
                    // Country ISO codes are compared case-insensitively because TelephonyManager
                    // reports them in lower case, e.g. "cn". Any other non-empty code, such as
                    // "us", means ABROAD.
                    if (CHINA_COUNTRY_CODE.equalsIgnoreCase(simCountryIso)) {
                        android.util.Log.d(TAG, "SIM card: China country code detected - " + simCountryIso);
                        return RegionType.CHINA;
                    } else {
                        android.util.Log.d(TAG, "SIM card: Foreign country code detected - " + simCountryIso);
                        return RegionType.ABROAD;
                    }
                }

                // 检查网络国家代码
                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                // Consulted only when the SIM country is null or empty; if this value is also null
                // or empty, the result stays UNKNOWN.
                if (networkCountryIso != null && !networkCountryIso.isEmpty()) {
                    if (CHINA_COUNTRY_CODE.equalsIgnoreCase(networkCountryIso)) {
                        android.util.Log.d(TAG, "SIM card: China network country code detected - " + networkCountryIso);
                        return RegionType.CHINA;
                    } else {
                        android.util.Log.d(TAG, "SIM card: Foreign network country code detected - " + networkCountryIso);
                        return RegionType.ABROAD;
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error checking SIM card: " + e.getMessage());
        }
        return RegionType.UNKNOWN;
    }

    /**
     * 通过系统时区判断
     *
     * @return 地区类型
     */
    private static RegionType checkTimezone() {
        try {
            String timezone = TimeZone.getDefault().getID();
            android.util.Log.d(TAG, "Current timezone: " + timezone);

            // 中国标准时区
            if (CHINA_TIMEZONE.equals(timezone)) {
                return RegionType.CHINA;
            }

            // 其他可能的中国时区
            if (timezone.startsWith("Asia/Shanghai") ||
                    timezone.startsWith("Asia/Urumqi") ||
                    timezone.startsWith("Asia/Harbin") ||
                    timezone.startsWith("Asia/Chongqing") ||
                    timezone.startsWith("Asia/Kashgar")) {
                return RegionType.CHINA;
            }

            // 检查时区偏移量（中国为UTC+8）
            int offset = TimeZone.getDefault().getRawOffset();
            // getRawOffset ignores daylight saving. The test accepts any raw offset within one
            // hour of UTC+8, that is 28,800,000 ms ± 3,600,000 ms, from UTC+7 to UTC+9 inclusive.
            // So a zone such as UTC+9 also returns CHINA, and any zone outside that band returns
            // UNKNOWN rather than ABROAD.
            if (Math.abs(offset - 8 * 60 * 60 * 1000) <= 60 * 60 * 1000) { // 允许1小时误差
                return RegionType.CHINA;
            }

        } catch (Exception e) {
            android.util.Log.e(TAG, "Error checking timezone: " + e.getMessage());
        }
        return RegionType.UNKNOWN;
    }

    /**
     * 通过系统语言判断
     *
     * @return 地区类型
     */
    private static RegionType checkLanguage() {
        // Returns CHINA when the default locale has language "zh" and either country "CN" or a
        // toString() equal to one of the tag constants, or when any entry of the system locale
        // list is zh with country CN. Otherwise it returns UNKNOWN, never ABROAD.
        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();

            android.util.Log.d(TAG, "Current locale: " + language + "_" + country);

            // 检查是否为中文语言环境
            if (CHINESE_LANGUAGE.equals(language)) {
                // 进一步检查国家代码
                if (CHINESE_SIMPLIFIED.equals(locale.toString()) ||
                        CHINESE_TRADITIONAL.equals(locale.toString()) ||
                        CHINESE_HONG_KONG.equals(locale.toString()) ||
                        CHINA_COUNTRY_CODE.equals(country)) {
                    return RegionType.CHINA;
                }
            }

            // 检查语言列表中是否包含中文
            Locale[] availableLocales = new Locale[0];
            // Below API 24 the array stays empty, so only the default locale checked above is
            // considered.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                android.os.LocaleList localeList = android.os.LocaleList.getDefault();
                availableLocales = new Locale[localeList.size()];
                for (int i = 0; i < localeList.size(); i++) {
                    availableLocales[i] = localeList.get(i);
                }
            }
            // Scans the user's preferred locale list (API 24+), not just the selected one. A
            // zh_CN entry anywhere in that list is enough for CHINA.
            for (Locale availableLocale : availableLocales) {
                if (CHINESE_LANGUAGE.equals(availableLocale.getLanguage()) &&
                        CHINA_COUNTRY_CODE.equals(availableLocale.getCountry())) {
                    return RegionType.CHINA;
                }
            }

        } catch (Exception e) {
            android.util.Log.e(TAG, "Error checking language: " + e.getMessage());
        }
        return RegionType.UNKNOWN;
    }

    /**
     * 通过位置信息判断用户所在位置
     *
     * @return 地区类型
     */
    private static RegionType checkLocation() {
        try {
            // Index 0 is read as latitude and index 1 as longitude; a null array or one with fewer
            // than two elements gives UNKNOWN.
            double[] phonePosition = MelviDorApplication.getPhonePosition();

            if (phonePosition == null || phonePosition.length < 2) {
                // 没有保存的位置信息
                return RegionType.UNKNOWN;
            }

            double latitude = phonePosition[0];
            double longitude = phonePosition[1];
            android.util.Log.d(TAG, "Phone position - Latitude: " + latitude + ", Longitude: " + longitude);

            // 使用 MapUtils.inChina() 方法判断是否在中国范围内
            com.google.android.gms.maps.model.LatLng latLng =
                    new com.google.android.gms.maps.model.LatLng(latitude, longitude);

            // The boolean from MapUtils.inChina is mapped directly, true to CHINA and false to
            // ABROAD; only an exception thrown here or earlier yields UNKNOWN.
            boolean inChina = MapUtils.inChina(latLng);

            if (inChina) {
                return RegionType.CHINA;
            } else {
                return RegionType.ABROAD;
            }

        } catch (Exception e) {
            android.util.Log.e(TAG, "Error checking location: " + e.getMessage());
        }
        return RegionType.UNKNOWN;
    }

    /**
     * 通过系统国家设置判断
     *
     * @param context 上下文
     * @return 地区类型
     */
    private static RegionType checkSystemCountry(Context context) {
        try {
            // Reads the country of the resource configuration's locale, which this class queries
            // separately from the Locale.getDefault() used in checkLanguage.
            String country = context.getResources().getConfiguration().locale.getCountry();
            android.util.Log.d(TAG, "System country: " + country);

            if (CHINA_COUNTRY_CODE.equals(country)) {
                return RegionType.CHINA;
            } else if (country != null && !country.isEmpty()) {
                return RegionType.ABROAD;
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error checking system country: " + e.getMessage());
        }
        return RegionType.UNKNOWN;
    }

    /**
     * 获取地区描述
     *
     * @param regionType 地区类型
     * @return 地区描述
     */
    public static String getRegionDescription(RegionType regionType) {
        // A null argument throws NullPointerException from the switch; UNKNOWN and any unmatched
        // value share the default label.
        switch (regionType) {
            case CHINA:
                return "中国";
            case ABROAD:
                return "国外";
            case UNKNOWN:
            default:
                return "未知";
        }
    }

    /**
     * 判断是否为中国境内用户
     * 便捷方法
     *
     * @return 是否为中国境内用户
     */
    public static boolean isInChina() {
        // Each call runs the full detection again; when detection returns UNKNOWN, both isInChina
        // and isAbroad are false.
        return detectRegion() == RegionType.CHINA;
    }

    /**
     * 判断是否为境外用户
     * 便捷方法
     *
     * @return 是否为境外用户
     */
    public static boolean isAbroad() {
        return detectRegion() == RegionType.ABROAD;
    }
}
