/*
 * Decides, per device, which kind of advertising the app shows, using semicolon-separated
 * device-ID lists carried in a TokenInfo. shouldShowPaidAd and shouldShowOwnAd each split one list
 * (advsdk or advtopin) and check whether the ID from Device365GPSUtils.getCurrentDeviceId is in
 * it. getCurrentAdType turns the paid check into an AdType, and getAdConfigInfo gathers all of
 * these into a text report for logging. Every method is static and reads the device ID again on
 * each call.
 */
package com.melvidor.gps365.util;

import android.util.Log;

import com.melvidor.gps365.model.TokenInfo;

import java.util.Arrays;
import java.util.List;

public class AdDeviceUtils {
    private static final String TAG = "AdDeviceUtils";
    
    /**
     * PAID and OWN are the only outcomes, so getCurrentAdType has no "none" value it can return.
     */
    public enum AdType {
        PAID,
        OWN
    }

    /**
     * Returns true only when the token is present, advsdk and the device ID are both non-blank,
     * and the ID exactly equals one advsdk entry. Any missing input yields false rather than an
     * exception.
     */
    public static boolean shouldShowPaidAd(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            Log.w(TAG, "TokenInfo is null, cannot determine paid ad display");
            return false;
        }
        
        String advsdk = tokenInfo.getAdvsdk();
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(advsdk)) {
            Log.i(TAG, "advsdk is empty, no paid ad devices configured");
            return false;
        }
        
        String currentDeviceId = Device365GPSUtils.getCurrentDeviceId();
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(currentDeviceId)) {
            Log.w(TAG, "Current device ID is empty");
            return false;
        }
        
        // Entries are compared exactly, with no trimming or case folding. For example, advsdk
        // "D1;D2" matches device "D2", but "D1; D2" does not, because its second entry is " D2".
        List<String> paidAdDeviceIds = Arrays.asList(advsdk.split(";"));
        boolean shouldShow = paidAdDeviceIds.contains(currentDeviceId);
        
        Log.i(TAG, "Current device: " + currentDeviceId + ", Paid ad devices: " + paidAdDeviceIds + ", Should show paid ad: " + shouldShow);
        
        return shouldShow;
    }

    /**
     * Follows the same rules as shouldShowPaidAd, applied to the advtopin list.
     */
    public static boolean shouldShowOwnAd(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            Log.w(TAG, "TokenInfo is null, cannot determine own ad display");
            return false;
        }
        
        String advtopin = tokenInfo.getAdvtopin();
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(advtopin)) {
            Log.i(TAG, "advtopin is empty, no own ad devices configured");
            return false;
        }
        
        String currentDeviceId = Device365GPSUtils.getCurrentDeviceId();
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(currentDeviceId)) {
            Log.w(TAG, "Current device ID is empty");
            return false;
        }
        
        List<String> ownAdDeviceIds = Arrays.asList(advtopin.split(";"));
        boolean shouldShow = ownAdDeviceIds.contains(currentDeviceId);
        
        Log.i(TAG, "Current device: " + currentDeviceId + ", Own ad devices: " + ownAdDeviceIds + ", Should show own ad: " + shouldShow);
        
        return shouldShow;
    }

    /**
     * Only the paid list is checked here. Any device not in advsdk gets OWN, including when the
     * token is null, and shouldShowOwnAd has no effect on this result.
     */
    public static AdType getCurrentAdType(TokenInfo tokenInfo) {
        if (shouldShowPaidAd(tokenInfo)) {
            Log.i(TAG, "Device should show PAID ad");
            return AdType.PAID;
        } else {
            Log.i(TAG, "Device should show NO ad");
            return AdType.OWN;
        }
    }

    /**
     * shouldShowPaidAd runs twice here, once directly and once inside getCurrentAdType, so its log
     * lines appear twice for each report.
     */
    public static String getAdConfigInfo(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            return "TokenInfo is null";
        }
        
        StringBuilder info = new StringBuilder();
        // A null device ID or a null token field is appended as the text "null".
        info.append("Current Device ID: ").append(Device365GPSUtils.getCurrentDeviceId()).append("\n");
        info.append("Paid Ad Devices (advsdk): ").append(tokenInfo.getAdvsdk()).append("\n");
        info.append("Own Ad Devices (advtopin): ").append(tokenInfo.getAdvtopin()).append("\n");
        info.append("Should Show Paid Ad: ").append(shouldShowPaidAd(tokenInfo)).append("\n");
        info.append("Should Show Own Ad: ").append(shouldShowOwnAd(tokenInfo)).append("\n");
        info.append("Current Ad Type: ").append(getCurrentAdType(tokenInfo));
        
        return info.toString();
    }
}
