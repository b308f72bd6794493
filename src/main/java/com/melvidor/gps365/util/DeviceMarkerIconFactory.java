/*
 * Builds the map marker icon for a device, once for the AMap SDK and once for Google Maps, both by
 * the same rule. Marker ids 0 to 10 map to bundled drawables. Any other id tries a per-device
 * image file named from the IMEI, and falls back to the m11 drawable when that file is absent or
 * fails to load. A null device is drawn with the id 0 icon.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;

import java.io.File;

/**
 * @description 设备地图图标加载工厂工具类，分别提供高德地图和Google地图的Marker图标
 */
public final class DeviceMarkerIconFactory {
    private DeviceMarkerIconFactory() {
    }

    /**
     * 获取高德地图专属的Marker图标。
     *
     * <p>预设图标（id 0~10）使用 {@code m0_amap} ~ {@code m10_amap} drawable 资源；
     * 其他 id 尝试加载自定义聊天头像，加载失败时使用 {@code m11_amap}。</p>
     *
     * @param context 上下文
     * @param deviceInfo 设备信息，为空时按 marker=0 处理
     * @return 高德地图Marker图标
     */
    public static BitmapDescriptor amapIcon(Context context, DeviceInfo deviceInfo) {
        int markerId = deviceInfo != null ? deviceInfo.marker : 0;
        String imei = deviceInfo != null ? deviceInfo.imei : null;

        // The range check runs first, so the preset switch only ever sees 0 to 10; ids such as 11
        // or -1 go to the custom image.
        if (markerId >= 0 && markerId <= 10) {
            return BitmapDescriptorFactory.fromResource(amapPresetRes(markerId));
        }

        // A null or empty IMEI skips the file lookup, so the m11 drawable is used.
        Bitmap bitmap = loadCustomChatBitmap(context, imei);
        if (bitmap != null) {
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return BitmapDescriptorFactory.fromResource(R.drawable.m11_amap);
    }

    /**
     * 获取Google地图专用的Marker图标。
     *
     * <p>预设图标（id 0~10）使用 {@code m0} ~ {@code m10} drawable 资源；
     * 其他 id 尝试加载自定义聊天头像，加载失败时使用 {@code m11}。</p>
     *
     * @param context 上下文
     * @param deviceInfo 设备信息，为空时按 marker=0 处理
     * @return Google地图Marker图标
     */
    public static com.google.android.gms.maps.model.BitmapDescriptor googleIcon(Context context, DeviceInfo deviceInfo) {
        int markerId = deviceInfo != null ? deviceInfo.marker : 0;
        String imei = deviceInfo != null ? deviceInfo.imei : null;

        // Same decision as amapIcon, using the Google Maps descriptor factory and the drawables
        // without the _amap suffix.
        if (markerId >= 0 && markerId <= 10) {
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(googlePresetRes(markerId));
        }

        Bitmap bitmap = loadCustomChatBitmap(context, imei);
        if (bitmap != null) {
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.m11);
    }

    /**
     * 从沙盒目录加载自定义聊天Marker头像Bitmap。
     * 头像文件存储于 {@code IOUtils.DataLoc(context, "chat")/<imei>.ads}。
     *
     * @param context 上下文
     * @param imei    设备IMEI，用于定位头像文件
     * @return Bitmap，加载失败时返回 null
     */
    private static Bitmap loadCustomChatBitmap(Context context, String imei) {
        if (TextUtils.isEmpty(imei)) {
            return null;
        }
        // For IMEI 123 this is DataLoc(context, "chat") followed by "/123.ads".
        String path = IOUtils.DataLoc(context, "chat") + "/" + imei + ".ads";
        // The existence check keeps an absent file from reaching the loader. Any exception from
        // loading is turned into null, so the caller falls back to m11.
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return DrawableUtil.getLoacalBitmap(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** 根据 marker id 返回高德地图专属预设图标资源 ID */
    private static int amapPresetRes(int markerId) {
        // Case 0 shares the default branch, so an out-of-range id still returns m0_amap if this is
        // called directly.
        switch (markerId) {
            case 1: return R.drawable.m1_amap;
            case 2: return R.drawable.m2_amap;
            case 3: return R.drawable.m3_amap;
            case 4: return R.drawable.m4_amap;
            case 5: return R.drawable.m5_amap;
            case 6: return R.drawable.m6_amap;
            case 7: return R.drawable.m7_amap;
            case 8: return R.drawable.m8_amap;
            case 9: return R.drawable.m9_amap;
            case 10: return R.drawable.m10_amap;
            case 0:
            default: return R.drawable.m0_amap;
        }
    }

    /** 根据 marker id 返回Google地图预设图标资源 ID */
    private static int googlePresetRes(int markerId) {
        // Mirrors amapPresetRes, with m0 as the default.
        switch (markerId) {
            case 1: return R.drawable.m1;
            case 2: return R.drawable.m2;
            case 3: return R.drawable.m3;
            case 4: return R.drawable.m4;
            case 5: return R.drawable.m5;
            case 6: return R.drawable.m6;
            case 7: return R.drawable.m7;
            case 8: return R.drawable.m8;
            case 9: return R.drawable.m9;
            case 10: return R.drawable.m10;
            case 0:
            default: return R.drawable.m0;
        }
    }
}
