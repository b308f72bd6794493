/*
 * Stateless network helpers: two read the active connection from ConnectivityManager, as a label
 * or a flag, and two work on query-style strings, splitting them into a map or URL-encoding them
 * as UTF-8.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class NetUtil {
    public NetUtil() {
    }

    /**
     * Gives "Wifi" or "GSM" by the type of a connected active network; any exception in the try,
     * such as when no network is active, is swallowed and "NULL" is returned.
     */
    public static String isConnect(Context context) {
        try {
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo wifi = null;
            if (con != null) {
                wifi = con.getActiveNetworkInfo();
                if (wifi.isConnected()) {
                    if (wifi.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "Wifi";
                    } else {
                        return "GSM";
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "NULL";
    }

    /**
     * 从URL获取参数和值列表
     *
     * @param url URL字符串
     * @return 参数和值列表
     */
    public static Map<String, String> getUrlParams(String url) {
        // A single pair such as "a=1" has no "&", so it gives null rather than a one-entry map.
        if (url == null || url.indexOf("&") < 0 || url.indexOf("=") < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();

        String[] arr = url.split("&");
        for (String str : arr) {
            String[] arrTemp = str.split("=");
            // Extra "=" parts are dropped and a repeated key keeps its last value: "a=1&b&a=3"
            // gives {a=3, b=""}.
            map.put(arrTemp[0], arrTemp.length > 1 ? arrTemp[1] : "");
        }


        return map;
    }

    /**
     * 将字符串按 UTF-8 进行 URL 编码
     *
     * @param str 待编码的字符串
     * @return 编码后的字符串，为空或出错时返回空字符串
     */
    public static String toURLEncoded(String str) {
        if (str == null || str.equals("")) {
            return "";
        }
        try {
            return URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception en) {
            return "";
        }
    }

    /**
     * False when no network is active or the lookup throws; otherwise the active network's
     * availability.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean re = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo localNetworkInfo = cm.getActiveNetworkInfo();
            if (localNetworkInfo != null) {
                re = localNetworkInfo.isAvailable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return re;
    }

    public static String lang(String locale) {
        return IOUtils.lang(locale);
    }
}
