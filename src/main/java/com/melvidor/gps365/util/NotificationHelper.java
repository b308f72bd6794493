package com.melvidor.gps365.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 推送通知的显示方式：Android 8 起通知经由渠道显示，这里建立推送渠道（高优先级、声音、振动、角标）。
 */
public class NotificationHelper {

    public static final String PUSH_CHANNEL_ID = "push";

    public static void configureNotificationStyle(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
