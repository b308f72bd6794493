package com.baidu.push.example;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送辅助：读取 AndroidManifest 中 application 的 meta-data（如 "api_key"），以及推送回调日志的临时缓存。
 */
public class Utils {

    /** BDPushReceiver 拼接回调日志用的缓存 */
    public static String logStringCache = "";

    /**
     * 读取 application 下名为 metaKey 的 meta-data 字符串，找不到时返回 null。
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                Object value = metaData.get(metaKey);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
