package com.melvidor.gps365.util;

import com.melvidor.gps365.R;

/**
 * 设备状态文字。
 */
public class DeviceStatusStringUtils {

    public static String getOffline() {
        return UIUtils.getString(R.string.offline);
    }

    public static String getHold() {
        return UIUtils.getString(R.string.hold);
    }

    public static String getMoving() {
        return UIUtils.getString(R.string.moving);
    }

    /** H 型设备省电/休眠时代替运动状态显示的文字。 */
    public static String getHmodeString() {
        return UIUtils.getString(R.string.hmode_hint);
    }
}
