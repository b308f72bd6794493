package com.melvidor.gps365.util;

import android.app.Notification;
import android.app.Service;
import android.os.Build;
import android.util.Log;

/**
 * 启动前台服务的工具类；API 34 及以上显式传入 foregroundServiceType。
 */
public class ForegroundNotificationHelper {

    /**
     * 启动前台服务。
     *
     * @param service        调用方的 Service 实例（常为 {@code this}）
     * @param notif          要展示的前台通知
     * @param foregroundType 前台服务类型
     * @param notifId        前台通知 id
     */
    public static void startForeground(Service service, Notification notif,
                                       int foregroundType, int notifId) {
        // A null service or notification returns silently and never enters the foreground.
        if (service == null || notif == null) return;
        try {
            // Below 34 the type is not passed at all.
            if (Build.VERSION.SDK_INT >= 34) {
                // API 34+ 三参重载：显式传 foregroundServiceType
                service.startForeground(notifId, notif, foregroundType);
            } else {
                // API 34 以下走双参调用
                service.startForeground(notifId, notif);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the caller cannot tell whether the service went to
            // the foreground.
            Log.e("ForegroundNotifHelper", "startForeground failed: " + e.getMessage(), e);
        }
    }

    /** 默认使用 location 类型（8）启动前台服务 */
    public static void startForeground(Service service, Notification notif, int notifId) {
        // On API 34+ the type must match one declared for the service in the manifest.
        startForeground(service, notif, 8, notifId);
    }

    /** 默认使用 location 类型 + 默认通知 id 启动前台服务 */
    public static void startForeground(Service service, Notification notif) {
        // Every caller of this overload shares one notification id. startForeground does not
        // accept 0.
        startForeground(service, notif, 13691);
    }
}
