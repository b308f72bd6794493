package com.melvidor.gps365.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 常驻（前台服务）通知；点击时发出 clickIntent 广播。与 blankj NotificationUtils 不同。
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "app_live";

    public static Notification createNotification(Context context, String title, String content, int iconId, Intent clickIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(iconId)
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
    }
}
