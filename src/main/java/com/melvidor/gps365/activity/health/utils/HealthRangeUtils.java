package com.melvidor.gps365.activity.health.utils;

/**
 * 健康设置允许的取值范围（含两端）。
 */
public class HealthRangeUtils {
    private static final float TMP_MIN = 34.0f, TMP_MAX = 42.0f;//体温 ℃
    private static final int HEART_MIN = 40, HEART_MAX = 200;//心率 次/分
    private static final int TIMER_MIN = 1, TIMER_MAX = 24;//定时测量间隔（小时）

    public static boolean isRangeOfTmp(float tmp) {
        return tmp >= TMP_MIN && tmp <= TMP_MAX;
    }

    public static boolean isRangeOfHeart(int heart) {
        return heart >= HEART_MIN && heart <= HEART_MAX;
    }

    public static boolean isRangeOfTimer(int hour) {
        return hour >= TIMER_MIN && hour <= TIMER_MAX;
    }

    public static float getTmpMin() {
        return TMP_MIN;
    }

    public static float getTmpMax() {
        return TMP_MAX;
    }

    public static int getHeartMin() {
        return HEART_MIN;
    }

    public static int getHeartMax() {
        return HEART_MAX;
    }

    public static int getTargetTimerMin() {
        return TIMER_MIN;
    }

    public static int getTargetTimerMax() {
        return TIMER_MAX;
    }
}
