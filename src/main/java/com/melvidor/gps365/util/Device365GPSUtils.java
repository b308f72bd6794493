/*
 * Answers feature and model questions about the device currently selected in the application,
 * which is read each time from MelviDorApplication.currentDevice. Most checks test whether the
 * device id contains any of a fixed set of substrings. Others compare the whole id against
 * semicolon-separated lists held in Config (ALERT, TAG, BT). With no current device the boolean
 * checks return false and getCurrentDeviceId returns an empty string.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.ArrayUtils;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;

public class Device365GPSUtils {

    /**
     * This is a substring test, not equality: an id such as "905S" matches the "S" entry, and a
     * single letter like "C" matches wherever it appears in the id. It stops at the first hit, and
     * an empty types array gives false.
     */
    private static boolean getResult(DeviceInfo currentDevice,String[] types){
        boolean isSpecial = false;
        for (String type : types) {
            if (currentDevice.device.contains(type)) {
                isSpecial = true;
                break;
            }
        }
        return isSpecial;
    }

    /**
     * 型号ID含(H)属于特殊设备
     */
    private static final String[] TYPE_SPECIAL = {"H"};

    /**
     * 型号ID含(605,615,C,L)
     */
    private static final String[] TYPE_NORMAL_360 = {"605", "615", "C", "L"};

    /**
     * 型号ID含(615,C,L)
     */
    private static final String[] TYPE_NORMAL_330 = {"615", "C", "L"};

    /**
     * 型号ID含(C,L)
     */
    private static final String[] TYPE_NORMAL = {"C", "L"};

    /**
     * 型号ID含(B,S)
     */
    private static final String[] BLUETOOTH_DEVICE = {"B", "S"};

    // 是否是特殊型号的设备
    public static boolean isDeviceGroupType0(){
        // Same test as isSpecialType: true when the id contains "H".
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        return getResult(currentDevice,TYPE_SPECIAL);
    }

    public static boolean isDeviceGroupType1(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        return getResult(currentDevice,TYPE_NORMAL_360);
    }

    public static boolean isDeviceGroupType2(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        return getResult(currentDevice,TYPE_NORMAL_330);
    }

    public static boolean isDeviceGroupType3(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        // Any id matching this C/L set also matches type 2 and type 1, because their lists include
        // C and L.
        return getResult(currentDevice,TYPE_NORMAL);
    }

    public static boolean isDeviceGroupType4(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        // Matches ids containing "B" or "S"; isSupportHealthModule reuses this list.
        return getResult(currentDevice,BLUETOOTH_DEVICE);
    }

    // 是否是特殊型号的设备
    public static boolean isSpecialType(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        return getResult(currentDevice,TYPE_SPECIAL);
    }

    public static boolean isDeviceOfTypeC(DeviceInfo currentDevice){
        if (currentDevice == null) {
            return false;
        }
        return getResult(currentDevice,new String[]{"C"});
    }

    public static boolean isDeviceOfRefreshTimeChange(DeviceInfo currentDevice){
        if (currentDevice == null) {
            return false;
        }

        // && binds tighter than ||, so this reads (id starts with "9" and sec is at most 7200) or
        // sec equals 65535. For example, sec 65535 returns true for any id, while id "905S" with
        // sec 10000 returns false.
        boolean isTrue = currentDevice.device.startsWith("9") && currentDevice.sec <= 7200 ||
                currentDevice.sec == 65535;
        return isTrue;
    }

    public static boolean isShowHealthSteps(){
        DeviceInfo deviceInfo = getCurrentDevice();
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.device.startsWith("9");
    }

    public static boolean isShowHealthStepsHeartRateTmp() {
        DeviceInfo deviceInfo = getCurrentDevice();
        return deviceInfo != null && getResult(deviceInfo, new String[]{"905S", "908S"});
    }

    public static boolean isSupportHealthModule(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        // True for ids containing "B" or "S", or starting with "9".
        return getResult(currentDevice, BLUETOOTH_DEVICE) || isShowHealthSteps();
    }

    public static int[] getPowerTimeRange(){
        // Type 0 devices get the fixed pair {1, 120}; all others get the Config array, returned
        // without copying.
        return isDeviceGroupType0()? new int[]{1,120}:Config.SAVE_POWER_TIME_RANGE;
    }

    public static boolean isCurrentDevice(String deviceId){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null || currentDevice.device == null) {
            return false;
        }
        // Exact, case-sensitive match on the whole id, unlike the substring checks.
        return currentDevice.device.equals(deviceId);
    }

    public static boolean isSupportFallAndBump(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null){
            return  false;
        }
        // Config.ALERT is a semicolon-separated list of ids, and the current id must equal one
        // entry. An empty list means no device supports it.
        if (com.blankj.utilcode.util.StringUtils.isEmpty(Config.ALERT)){
            return false;
        }else {
            String[] split = Config.ALERT.split(";");
            return ArrayUtils.contains(split,currentDevice.device);
        }
    }

    public static boolean isNotSupportStrike() {
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null){
            return  false;
        }
        // Devices absent from the ALERT list count as not supporting it. Listed ones are still
        // treated that way when the id contains "908S".
        if (!isSupportFallAndBump()) return true;
        return getResult(currentDevice, new String[]{"908S"});
    }

    public static boolean isSupportHealthTimingMeasure(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null){
            return  false;
        }
        // Same id test as isSupportHealthDataSetting and isShowHealthStepsHeartRateTmp.
        return getResult(currentDevice, new String[]{"905S", "908S"});
    }

    public static boolean isSupportHealthDataSetting(){
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null){
            return  false;
        }
        return getResult(currentDevice, new String[]{"905S", "908S"});
    }

    public static String getCurrentDeviceId(){
        // Returns an empty string rather than null when no device is selected.
        if (getCurrentDevice() == null) return "";
        return getCurrentDevice().device;
    }

    public static DeviceInfo getCurrentDevice(){
        // Every check here goes through this static field, so results follow whichever device the
        // application has set as current at the moment of the call.
        return MelviDorApplication.currentDevice;
    }

    public static boolean isSupportLocationTag() {
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        // True when the id is listed in either Config.TAG or Config.BT; an empty list is skipped
        // rather than split.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(Config.TAG)) {
            if (ArrayUtils.contains(Config.TAG.split(";"), currentDevice.device)) {
                return true;
            }
        }

        if (!com.blankj.utilcode.util.StringUtils.isEmpty(Config.BT)) {
            if (ArrayUtils.contains(Config.BT.split(";"), currentDevice.device)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportWifiTag() {
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }
        // Same two lists and same result as isSupportLocationTag.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(Config.TAG)) {
            if (ArrayUtils.contains(Config.TAG.split(";"), currentDevice.device)) {
                return true;
            }
        }

        if (!com.blankj.utilcode.util.StringUtils.isEmpty(Config.BT)) {
            if (ArrayUtils.contains(Config.BT.split(";"), currentDevice.device)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportBluetoothTag() {
        DeviceInfo currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return false;
        }

        // Only the BT list counts here, so a device named only in TAG passes the location and
        // Wi-Fi tag checks but not this one.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(Config.BT)) {
            if (ArrayUtils.contains(Config.BT.split(";"), currentDevice.device)) {
                return true;
            }
        }
        return false;
    }

}
