/*
 * Stores health settings per user and device in shared preferences. Each key is the user name,
 * then the current device's identifier, then a suffix, so a change of user or device reads a
 * separate set. Each setting has a save and a get, and most gets fall back to a built-in default.
 * Temperature and heart-rate ranges are kept as "low-high" text, parsed on read and checked
 * inclusively. The "full" flags are booleans stored beside the steps, temperature and timer
 * values.
 */
package com.melvidor.gps365.activity.health.sp;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.util.SharedPreferenceUtil;

public class HealthSPMannager {

    /**
     * Returns an empty string when no device is selected, so keys then rest on the user name and
     * suffix alone.
     */
    public static String getIMEI() {
        DeviceInfo deviceInfo = MelviDorApplication.currentDevice;
        if (deviceInfo == null) {
            return "";
        }
        return deviceInfo.imei;
    }

    private static SharedPreferenceUtil getSP() {
        return MelviDorApplication.getSharedPreferenceUtil();
    }

    public static String getUserName() {
        return getSP().getString("userName");
    }

    /**
     * 步数上限为99999， 如果超过99999，则以99999计
     */
    public static void saveSteps(int steps) {
        // Values above 99999 are clamped, e.g. 120000 is stored as 99999; any lower value is
        // stored unchanged.
        if (steps > 99999) {
            steps = 99999;
        }
        getSP().putInt(getStepsKey(), steps);
    }

    public static int getSteps() {
        // Builds the key at call time, so the result depends on the user and device current at
        // that moment.
        return getSP().getInt(getStepsKey());
    }

    private static String getStepsKey() {
        return getBaseKey() + "steps";
    }


    public static void saveWeight(int weight) {
        getSP().putInt(getWeightKey(), weight);
    }

    public static int getWeight() {
        // Returns 60 when nothing is stored under this user and device.
        return getSP().getInt(getWeightKey(), 60);
    }

    private static String getWeightKey() {
        return getBaseKey() + "weight";
    }


    public static void saveBufu(int bufu) {
        getSP().putInt(getBuFuKey(), bufu);
    }

    public static int getBufu() {
        // Returns 30 when nothing is stored.
        return getSP().getInt(getBuFuKey(), 30);
    }

    private static String getBuFuKey() {
        return getBaseKey() + "BuFu";
    }

    public static void saveTargetSteps(int steps) {
        getSP().putInt(getTargetStepsKey(), steps);
    }

    public static int getTargetSteps() {
        // Returns 6000 when nothing is stored.
        return getSP().getInt(getTargetStepsKey(), 6000);
    }

    private static String getTargetStepsKey() {
        return getBaseKey() + "TargetSteps";
    }

    public static void putStepsFull(boolean isFull) {
        getSP().putBoolean(getStepsFullKey(), isFull);
    }

    public static boolean getStepsFull() {
        return getSP().getBoolean(getStepsFullKey());
    }

    private static String getStepsFullKey() {
        return getBaseKey() + "StepsFull";
    }

    /**
     * 保存人体合理温度范围
     */
    public static void saveBodyTmpRange(float low, float high) {
        // Saved as text joined by '-', e.g. 35.5 and 37.5 become "35.5-37.5".
        getSP().putString(getTmpBodyKey(), low + "-" + high);
    }

    /**
     * 获取人体合理的温度范围
     */
    public static float[] getBodyTmpRange() {
        // These bounds are returned when nothing is stored or the text does not split into exactly
        // two parts.
        float[] range = new float[]{35.0f, 37.3f};
        String string = getSP().getString(getTmpBodyKey());
        if (!StringUtils.isTrimEmpty(string)) {
            // "35.5-37.5" splits into two parts; Float.valueOf parses each and throws
            // NumberFormatException on non-numeric text.
            String[] split = string.split("-");
            if (split.length == 2) {
                range[0] = Float.valueOf(split[0]);
                range[1] = Float.valueOf(split[1]);
            }
        }
        return range;
    }

    private static String getTmpBodyKey() {
        return getBaseKey() + "BodyTmpRange";
    }

    private static String getBaseKey() {
        // No separator is added, so the key is the user name directly followed by the identifier,
        // then the suffix.
        return getUserName() + getIMEI();
    }


    /**
     * 判断是否在人体合理温度范围
     */
    public static boolean isRangeOfTemp(float tmp) {
        float[] range = getBodyTmpRange();
        // Both ends are inclusive: with the default range, 37.3 is in range and 37.4 is not.
        if (tmp >= range[0] && tmp <= range[1]) {
            return true;
        }
        return false;
    }

    public static boolean isRangeOfHeart(float heart) {
        // Compares a float reading with int bounds, e.g. 59.5 is outside the default 60 to 120.
        int[] range = getHeartRateRange();
        if (heart >= range[0] && heart <= range[1]) {
            return true;
        }
        return false;
    }

    public static void saveHeartRateRange(int low, int high) {
        // Saved in the same text form as the temperature range, e.g. "60-120".
        getSP().putString(getHeartRateRangeKey(), low + "-" + high);
    }

    public static int[] getHeartRateRange() {
        int[] range = new int[]{60, 120};
        String key = getSP().getString(getHeartRateRangeKey());
        if (!StringUtils.isTrimEmpty(key)) {
            String[] split = key.split("-");
            if (split.length == 2) {
                // Integer.valueOf throws NumberFormatException on decimal text, so only integer
                // bounds parse.
                range[0] = Integer.valueOf(split[0]);
                range[1] = Integer.valueOf(split[1]);
            }
        }
        return range;
    }

    private static String getHeartRateRangeKey() {
        return getBaseKey() + "HeartRateRange";
    }

    public static void putTmpFull(boolean isFull) {
        getSP().putBoolean(getTmpFullKey(), isFull);
    }

    public static boolean getTmpFull() {
        return getSP().getBoolean(getTmpFullKey());
    }

    private static String getTmpFullKey() {
        return getBaseKey() + "TmpFull";
    }


    public static void saveTimerTime(int timerMins) {
        getSP().putInt(getTimerTimeKey(), timerMins);
    }

    public static int getTimerTime() {
        // Returns 4 when nothing is stored.
        return getSP().getInt(getTimerTimeKey(), 4);
    }

    private static String getTimerTimeKey() {
        return getBaseKey() + "TimerTime";
    }

    public static void putTimerTimeFull(boolean isFull) {
        getSP().putBoolean(getTimerTimeFullKey(), isFull);
    }

    public static boolean getTimerTimeFull() {
        return getSP().getBoolean(getTimerTimeFullKey());
    }

    private static String getTimerTimeFullKey() {
        return getBaseKey() + "TimerTimeFull";
    }
}
