/*
 * Derives the current device's working mode from its interval field sec, with separate thresholds
 * for type 0 devices, and reads the online flag from Config. getCurrentMode picks the threshold
 * set through Device365GPSUtils.isDeviceGroupType0.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.enu.DeviceMode;

public class DeviceHelper {

    public static DeviceMode getCurrentMode() {
        if (Device365GPSUtils.isDeviceGroupType0()) {
            return getCurrentModeForSpecial();
        }

        return getCurrentModeForNormal();
    }

    // 获取通用设备的当前设备模式
    public static DeviceMode getCurrentModeForNormal() {
        // Expects a selected device, since it is read without a null check. Example thresholds:
        // sec 30 gives accurate, 60 through 7200 gives save power, and 7201 and up gives sleep.
        DeviceInfo currentDevice = MelviDorApplication.currentDevice;
        if (currentDevice.sec < 60) {
            return DeviceMode.MODE_ACCURATE;
        } else if (currentDevice.sec <= 7200) {
            return DeviceMode.MODE_SAVE_POWER;
        } else {
            return DeviceMode.MODE_SLEEP;
        }
    }

    /**
     * 特殊设备的当前设备模式
     */
    public static DeviceMode getCurrentModeForSpecial() {
        DeviceInfo currentDevice = MelviDorApplication.currentDevice;

        // Type 0 thresholds: up to 7200 is track mode, up to 20000 is save power, and anything
        // above is sleep; for example, sec 10000 gives save power.
        if (currentDevice.sec <= 7200) {
            return DeviceMode.MODE_TRACK;
        }else if (currentDevice.sec <= 20000) {
            return DeviceMode.MODE_SAVE_POWER;
        } else {
            return DeviceMode.MODE_SLEEP;
        }
    }

    /**
     * 特殊设备是否是省电或者休眠模式
     */
    public static boolean isSleepOrPowerSaveModeForSpecialDevice() {
        if (Device365GPSUtils.isDeviceGroupType0()) {
            DeviceMode modeForSpecial = getCurrentModeForSpecial();
            return modeForSpecial == DeviceMode.MODE_SAVE_POWER || modeForSpecial == DeviceMode.MODE_SLEEP;
        }
        return false;
    }

    /**
     * 是否展示提示
     */
    public static boolean showToastForSpecialDevice(){
        // Shows the short hint toast only when the device is type 0 in save-power or sleep mode,
        // and returns that same decision.
        boolean isShow = isSleepOrPowerSaveModeForSpecialDevice();
        if (isSleepOrPowerSaveModeForSpecialDevice()) {
            ToastUtils.showShort(R.string.hmode_hint);
        }
        return isShow;
    }

    /**
     * 设备是否在线
     */
    public static boolean isOnline() {
        // Online state is the shared Config.state flag, not a field of the current device.
        return Config.state;
    }

    public static boolean isOffline() {
        return !isOnline();
    }

}
