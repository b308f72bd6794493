package com.melvidor.gps365.util;

import android.content.Context;
import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;
import com.melvidor.gps365.MelviDorApplication;

/**
 * 取应用级 Context 与资源。
 */
public class UIUtils {

    public static Context getContext() {
        Context context = MelviDorApplication.getContext();
        return context != null ? context : Utils.getApp();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return getContext().getColor(resId);
    }

    public static int dip2px(int dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
