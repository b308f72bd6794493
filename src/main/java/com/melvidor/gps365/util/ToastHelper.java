package com.melvidor.gps365.util;

import android.widget.Toast;

public class ToastHelper {

    /** 如 "358...1234 离线"。 */
    public static void showOffLineToast(String imei) {
        Toast.makeText(UIUtils.getContext(), imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
    }
}
