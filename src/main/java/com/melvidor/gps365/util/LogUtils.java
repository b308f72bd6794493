package com.melvidor.gps365.util;

import android.util.Log;

/**
 * 旧版日志入口（与 blankj LogUtils 不同）。
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    /** Logcat, and the daily log file in debug mode (see AppFileLogger.saveAppLog). */
    public static void i(String msg) {
        AppFileLogger.saveAppLog(TAG, msg);
    }

    /** Logcat only. */
    public static void d(String msg) {
        Log.d(TAG, msg == null ? "null" : msg);
    }

    /** Always into the log file. */
    public static void writeLog(String msg) {
        SaveLog2LocalUtils.saveLog(msg);
    }
}
