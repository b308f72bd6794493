/*
 * Stores a few app flags and strings in a SharedPreferences file named after the app name.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;

public class SPManager {

    public static final String KEY_FIRST_INSTALL_APP = "first_install_app";

    public static void closeFistInstallAPP() {
        getSP().put(KEY_FIRST_INSTALL_APP, false);
    }

    public static boolean isFirstInstallAPP() {
        // Defaults to true until closeFistInstallAPP() has written false, so a fresh install
        // reports a first install.
        return getSP().getBoolean(KEY_FIRST_INSTALL_APP, true);
    }

    private static SPUtils getSP() {
        return SPUtils.getInstance(AppUtils.getAppName());
    }


    public static final String KEY_SPLASH_IMAGE_INDEX = "splash_image_index";
    public static String getKeySplashImageIndex() {
        return getSP().getString(KEY_SPLASH_IMAGE_INDEX, "");
    }
    /**
     * Saves the given string as is; getKeySplashImageIndex() returns it, or an empty string if
     * nothing was saved. The banner pair below works the same way under its own key.
     */
    public static void saveSplashImageIndex(String url) {
        getSP().put(KEY_SPLASH_IMAGE_INDEX, url);
    }

    public static final String BANNER_IMAGE_INDEX = "banner_image_index";
    public static String getKeyBannerImageIndex() {
        return getSP().getString(BANNER_IMAGE_INDEX, "");
    }
    public static void saveBannerImageIndex(String url) {
        getSP().put(BANNER_IMAGE_INDEX, url);
    }
}
