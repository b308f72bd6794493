package com.melvidor.gps365.util;

import android.content.Context;

/**
 * 是否在中国境内（SIM、位置、时区、系统地区综合判断，见 RegionDetector）。
 */
public class CountryAdjustHelper {

    public static boolean isCN(Context context) {
        return RegionDetector.isInChina();
    }
}
