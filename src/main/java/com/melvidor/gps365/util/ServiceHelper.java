/*
 * Helper for a TCP service. Its stop call logs, at debug level, each frame of the current call
 * stack from the app's own package, showing which code asked for the stop.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.util.Log;

/**
 * TCP服务助手类
 */
public class ServiceHelper {
    
    private static final String TAG = "ServiceHelper";
    
    /**
     * 启动TCP服务（当前为空实现）
     * 
     * @param context 上下文
     */
    public static void startTcpService(Context context) {
    }
    
    /**
     * 停止TCP服务：当前仅打印调用堆栈
     */
    public static void stopTcpService() {
        // 打印堆栈信息
        printStackTraceInfo("Stopping tcp service");
    }
    
    /**
     * 打印堆栈信息
     * 
     * @param message 消息
     */
    private static void printStackTraceInfo(String message) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            String stackTrace = element.toString();
            // Frames outside "com.melvidor" are skipped, which keeps library and framework frames
            // out of the log.
            if (stackTrace != null && stackTrace.contains("com.melvidor")) {
                Log.d(TAG, message + ": " + element);
            }
        }
    }
}
