package com.melvidor.gps365.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenDetail {

    /** 屏幕尺寸（像素）与密度。 */
    public static DisplayMetrics getScreenDetail(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
