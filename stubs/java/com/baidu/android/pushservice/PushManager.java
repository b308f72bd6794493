// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), a push service no registry
// here serves: start and stop only switch a flag; no channel is bound and nothing is pushed.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static volatile boolean enabled;

    public static void startWork(Context context, int loginType, String apiKey) { enabled = true; }

    public static void stopWork(Context context) { enabled = false; }

    public static void resumeWork(Context context) { enabled = true; }

    public static void reStartWork(Context context) { enabled = true; }

    public static boolean isPushEnabled(Context context) { return enabled; }

    public static void setAuthorizedState(boolean authorized) {}
}
