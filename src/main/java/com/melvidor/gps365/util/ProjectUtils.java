/*
 * Holds the app's storage directory paths, each resolved from PathUtils when the class is first
 * loaded, and creates those directories on demand. init() should run before code writes into them;
 * it creates each directory only when external storage is reported enabled, and otherwise creates
 * nothing and reports success.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SDCardUtils;

public class ProjectUtils {
    /**
     * These fields are public and non-final and are computed at class-load time, so a caller that
     * reassigns one changes it for every later user, init() included.
     */
    public static String PROJECT_NAME = AppUtils.getAppName();

    public static String DOWNLOAD_DIR = PathUtils.getDownloadDir();
    public static String ROOT_PATH = PathUtils.getExternalStoragePath();

    public static String DB = PathUtils.getDbDir();
    public static String LOG = PathUtils.getLogDir();
    public static String CACHE = PathUtils.getCacheDir();
    public static String OTHER = PathUtils.getOtherDir();
    public static String CAMERA = PathUtils.getCameraDir();
    public static String PATCH = PathUtils.getPatchDir();
    public static String OTA = PathUtils.getOTADir();
    public static String APK = PathUtils.getAPKDir();
    public static String CRASH = PathUtils.getCrashDir();

    public static boolean init() {
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(DOWNLOAD_DIR);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(ROOT_PATH);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(DB);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(LOG);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(CACHE);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(OTHER);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(CAMERA);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(PATCH);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(OTA);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(APK);
            // The boolean returned comes from the CRASH directory call alone.
            return com.blankj.utilcode.util.FileUtils.createOrExistsDir(CRASH);
        }
        return true;
    }

}
