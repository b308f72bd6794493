/*
 * Broadcast receiver that, for any intent it receives, logs the action both through IOUtils.log
 * and to logcat, then starts and restarts Baidu push work. The push API key is the value
 * Utils.getMetaValue returns for api_key. No branch depends on which action arrived, so every
 * broadcast leads to the same steps.
 */
package com.melvidor.gps365.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.melvidor.gps365.util.IOUtils;

 /*
 *  广播接收者
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action strings the receiver may be registered for; onReceive treats each of them the same
     * way.
     */
    static final String ACTION1 = "android.intent.action.BOOT_COMPLETED";
    static final String ACTION2 = "android.net.conn.CONNECTIVITY_CHANGE";
    static final String ACTION3 = "android.intent.action.MEDIA_MOUNTED";
    static final String ACTION4 = "android.intent.action.USER_PRESENT";
    static final String ACTION5 = "android.intent.action.ACTION_POWER_CONNECTED";
    static final String ACTION6 = "android.intent.action.ACTION_POWER_DISCONNECTED";
    static final String ACTION7 = "android.intent.action.SCREEN_OFF";
    static final String ACTION8 = "android.intent.action.SCREEN_ON";
    static final String ACTION12 = "android.intent.action.ACTION_PACKAGE_RESTARTED";
    static final String ACTION13 = "android.intent.action.ACTION_SHUTDOWN";
    static final String ACTION14 = "android.intent.action.TIMEZONE_CHANGED";
    static final String ACTION15 = "android.intent.action.NEW_OUTGOING_CALL";
    static final String ACTION16 = "android.intent.action.PHONE_STATE";
    static final String ACTION17 = "android.bluetooth.device.action.PAIRING_REQUEST";
    static final String ACTION18 = "android.intent.action.TIME_TICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent has an action; a null action would throw NullPointerException here.
        IOUtils.log(context.getApplicationContext(), " BootReceiver " + intent.getAction().toString());
        Log.i("BootBroadcastReceiver", "BootReceiver" + intent.getAction().toString());
        // startWork is called with the key before reStartWork, and both run on every broadcast
        // received.
        PushManager.startWork(context, 0, Utils.getMetaValue(context, "api_key"));
        PushManager.reStartWork(context);

    }

}
