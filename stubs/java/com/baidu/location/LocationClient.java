// Stand-in for Baidu location (com.baidu.location), a device location service no registry here serves:
// this host has no location device, so start() reports a fix only when one was given with setFix,
// on the main thread, to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile BDLocation fix;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();

    public LocationClient(Context context) {}

    /** Stand-in hook: the fix that start() reports from now on (null: none). */
    public static void setFix(BDLocation location) { fix = location; }

    public void setLocOption(LocationClientOption option) {}

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }

    public void start() {
        final BDLocation f = fix;
        if (f == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(f);
        });
    }

    public void stop() {}
}
