/*
 * Fixed channel answers: the settings ad item is never shown, and isInChina always returns true,
 * unlike CommonUtils.isInChina, which checks Config.ZONE.
 */
package com.melvidor.gps365.util;

/**
 * 渠道管理
 *
 */
public class ChannelHelper {

    /**
     * 设置中是否展示广告Item
     * @return 始终返回false
     */
    public static boolean isAdShow() {
        return false;
    }

    public static boolean isInChina () {

        return true;
    }

}
