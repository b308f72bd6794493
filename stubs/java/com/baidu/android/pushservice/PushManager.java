// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), a push service no registry
// here serves: starting (or resuming) the work binds as the service does, telling the app's push receiver
// (action RECEIVE, "method_bind") the channel id of this install; stop only switches a flag; nothing is pushed.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {
    private static volatile boolean enabled;
    private static volatile String appId = "";

    public static void startWork(Context context, int loginType, String apiKey) {
        appId = String.valueOf(apiKey);
        bind(context);
    }

    public static void stopWork(Context context) { enabled = false; }

    public static void resumeWork(Context context) { bind(context); }

    public static void reStartWork(Context context) { bind(context); }

    public static boolean isPushEnabled(Context context) { return enabled; }

    public static void setAuthorizedState(boolean authorized) {}

    /** The bind's answer, sent to the app's own receivers; the ids are made once and kept in the service's preferences. */
    private static void bind(Context context) {
        enabled = true;
        SharedPreferences ids = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        if (!ids.contains("channel_id")) {
            SecureRandom r = new SecureRandom();
            ids.edit().putString("channel_id", String.format("%019d", r.nextLong() & Long.MAX_VALUE))
                    .putString("user_id", String.format("%018d", (r.nextLong() & Long.MAX_VALUE) % 1000000000000000000L)).commit();
        }
        context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("error_msg", 0)
                .putExtra("appid", appId)
                .putExtra("user_id", ids.getString("user_id", ""))
                .putExtra("channel_id", ids.getString("channel_id", ""))
                .putExtra("request_id", String.valueOf(System.currentTimeMillis())));
    }
}
