package com.melvidor.gps365.util;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 应用目录（外部私有目录，不可用时为内部目录），均以 "/" 结尾；只给出路径，不创建目录。
 * 与 blankj PathUtils 不同。
 */
public class PathUtils {

    public static String getExternalStoragePath() {
        File dir = Utils.getApp().getExternalFilesDir(null);
        if (dir == null) {
            dir = Utils.getApp().getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static String sub(String name) {
        return getExternalStoragePath() + name + File.separator;
    }

    public static String getDownloadDir() { return sub("download"); }

    public static String getFilePath() { return sub("file"); }

    public static String getDbDir() { return sub("db"); }

    public static String getLogDir() { return LogPaths.getLogRootDir(); }

    public static String getCrashDir() { return LogPaths.getCrashDir(); }

    public static String getCacheDir() { return sub("cache"); }

    public static String getOtherDir() { return sub("other"); }

    public static String getCameraDir() { return sub("camera"); }

    public static String getPatchDir() { return sub("patch"); }

    public static String getOTADir() { return sub("ota"); }

    public static String getAPKDir() { return sub("apk"); }

    /** 推广图片根目录；启动页、横幅图各分中文、英文目录。 */
    public static String getPublishImagePath() { return sub("publish"); }

    public static String getSplashImagePath() { return sub("publish/splash"); }

    public static String getSplashImagePathCN() { return sub("publish/splash_cn"); }

    public static String getSplashImagePathEN() { return sub("publish/splash_en"); }

    public static String getBannerImagePath() { return sub("publish/banner"); }

    public static String getBannerImagePathCN() { return sub("publish/banner_cn"); }

    public static String getBannerImagePathEN() { return sub("publish/banner_en"); }
}
