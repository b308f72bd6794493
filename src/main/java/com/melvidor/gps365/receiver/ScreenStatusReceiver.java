package com.melvidor.gps365.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 亮屏/灭屏广播（MelviDorApplication 动态注册）：转发为应用内广播 "_ACTION_SCREEN_ON" / "_ACTION_SCREEN_OFF"，
 * 由 KeepLiveHelper 接收（灭屏时播放无声音频保活，亮屏时暂停）。
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent relay = new Intent();
        relay.setPackage(context.getPackageName());
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            relay.setAction("_ACTION_SCREEN_ON");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            relay.setAction("_ACTION_SCREEN_OFF");
        } else {
            return;
        }
        context.sendBroadcast(relay);
    }
}
