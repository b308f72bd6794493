/*
 * Keeps a process-wide record of broadcast receivers registered through it, so a receiver instance
 * is registered at most once and is unregistered only if it was tracked. Registration uses the
 * exported-flag form on Android 14 and later when the app targets it, and when the record reaches
 * its cap the oldest entry is unregistered first. Errors thrown by the context while registering
 * or unregistering are caught and logged rather than thrown.
 */
package com.melvidor.gps365.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class RegisterReceiverHelper {
    private static final String TAG = "RegisterReceiverHelper";
    private static final int MAX_RECEIVERS = 900 + 50;
    /**
     * Insertion order makes the first element the oldest registration, which the cap logic evicts;
     * the set is static and shared by every caller and context.
     */
    private static final Set<BroadcastReceiver> registeredReceivers = new LinkedHashSet<>();

    private static boolean isReceiverRegistered(BroadcastReceiver receiver) {
        return registeredReceivers.contains(receiver);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        Log.i(TAG, "=======================>>unregisterReceiver :" + receiver.getClass().getSimpleName());
        try {
            if (isReceiverRegistered(receiver)) {
                context.unregisterReceiver(receiver);
                // Removal follows a successful unregister, so if the context throws, the receiver
                // stays tracked.
                registeredReceivers.remove(receiver); // 从集合中移除
            }
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver: " + e.getMessage());
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(context, receiver, filter, true); // 默认导出
    }

    /**
     * @param exported true：注册为导出的接收器（RECEIVER_EXPORTED）
     *                 false：注册为不导出的接收器（RECEIVER_NOT_EXPORTED）
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (context == null || receiver == null || filter == null) return;
        final String simpleName = context.getClass().getSimpleName();
        if (isReceiverRegistered(receiver)) {
            Log.e(TAG, "=======================>>isReceiverRegistered :" + simpleName);
            return;
        }
        // 检查集合大小是否达到最大限制
        if (registeredReceivers.size() >= MAX_RECEIVERS) {
            Log.w(TAG, "Reach max receivers limit, trying to remove oldest one.");

            // 尝试移除最早注册的接收器（集合的第一个元素）
            Iterator<BroadcastReceiver> iterator = registeredReceivers.iterator();
            if (iterator.hasNext()) {
                BroadcastReceiver oldest = iterator.next();
                try {
                    context.unregisterReceiver(oldest);
                    Log.i(TAG, "Unregistered oldest receiver: " + oldest.getClass().getSimpleName());
                } catch (Exception e) {
                    Log.e(TAG, "Failed to unregister oldest receiver", e); // 捕获取消注册可能出现的异常
                }
                // Removed even when unregistering threw, freeing a slot for the new receiver.
                registeredReceivers.remove(oldest); // 从集合中移除
            }
        }
        Log.i(TAG, "=======================>>registerReceiver :" + simpleName);
        try {
            // The flag form is used only when both the running system and the app's target SDK are
            // Android 14 or later; otherwise the older two-argument call is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            // Tracked only after registration succeeds, so a failed call leaves the set unchanged.
            registeredReceivers.add(receiver);
            Log.i(TAG, "Registered receivers: " + registeredReceivers.size());
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver failed: " + e.getMessage());
        }
    }
}
