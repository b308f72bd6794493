package com.melvidor.gps365.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows expiry reminders for a device.
 *
 * Contract:
 *  - stop < 0  -> always show a reminder toast; no debounce for expired devices.
 *  - stop <= 14 -> show a reminder toast, debounced per imei: at most one toast
 *    per {@link #DEBOUNCE_INTERVAL_MS} milliseconds for the same imei.
 *  - stop > 14  -> no reminder toast.
 */
public class ExpireRemindUtils {

    /**
     * Minimum interval between two near-expiry toasts for the same imei.
     */
    private static final long DEBOUNCE_INTERVAL_MS = 5 * 1000L;

    /**
     * Per-imei last-shown timestamp (SystemClock.elapsedRealtime()).
     */
    private static final Map<String, Long> LAST_REMIND_TIMES =
            new ConcurrentHashMap<>();

    /**
     * Reminds the user about expiry of {@code info} when due.
     *
     * @param context context used for the toast
     * @param info  device info; may be null
     * @return true if the device has already expired, false otherwise
     */
    public static boolean checkAndRemindExpire(Context context, DeviceInfo info) {
        // Missing arguments show nothing and report the device as not expired.
        if (info == null || context == null) {
            return false;
        }
        // Expired devices: never debounce - every call shows the toast.
        if (info.stop < 0) {
            // An empty name falls back to the imei, the same as a null name.
            String name = (info.name != null && !info.name.isEmpty())
                    ? info.name : info.imei;
            // The application context is used so the toast does not hold on to an Activity.
            Toast.makeText(context.getApplicationContext(), name + " "
                    + UIUtils.getString(R.string.expire_time) + ":" + info.exp
                    + "\n" + UIUtils.getString(R.string.renew),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        // Near-expire devices: debounce per imei.
        if (info.stop <= 14 && info.imei != null) {
            // elapsedRealtime is monotonic, so changes to the wall clock cannot shorten or extend
            // the debounce.
            final long now = SystemClock.elapsedRealtime();
            Long last = LAST_REMIND_TIMES.get(info.imei);
            // If the last toast was at 10000 ms, a call at 14999 is skipped and one at 15000
            // shows.
            if (last == null || (now - last) >= DEBOUNCE_INTERVAL_MS) {
                LAST_REMIND_TIMES.put(info.imei, now);
                Toast.makeText(context.getApplicationContext(), info.imei + " "
                        + UIUtils.getString(R.string.expire_time) + ":" + info.exp,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
}
