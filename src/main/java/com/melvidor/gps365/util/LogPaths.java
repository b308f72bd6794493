/*
 * Builds the paths of the run-log, legacy-log and crash-log directories inside the app's external
 * files area. When getExternalFilesDir returns null, each method falls back to the internal files
 * directory. Every returned path ends with the file separator.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 运行日志与崩溃日志目录。
 */
public final class LogPaths {

    private static final String LOG_DIR_NAME = "logs";
    private static final String LEGACY_LOG_DIR_NAME = "log";
    private static final String CRASH_DIR_NAME = "crash";

    private LogPaths() {
    }

    /** 运行日志根目录，路径以分隔符结尾。 */
    public static String getLogRootDir() {
        File dir = Utils.getApp().getExternalFilesDir(LOG_DIR_NAME);
        if (dir == null) {
            dir = new File(Utils.getApp().getFilesDir(), LOG_DIR_NAME);
        }
        return normalizeDir(dir.getAbsolutePath());
    }

    /** 旧版运行日志目录，路径以分隔符结尾。 */
    public static String getLegacyLogDir() {
        File dir = Utils.getApp().getExternalFilesDir(LEGACY_LOG_DIR_NAME);
        if (dir == null) {
            dir = new File(Utils.getApp().getFilesDir(), LEGACY_LOG_DIR_NAME);
        }
        return normalizeDir(dir.getAbsolutePath());
    }

    /** 崩溃日志目录，路径以分隔符结尾。 */
    public static String getCrashDir() {
        File dir = Utils.getApp().getExternalFilesDir(null);
        if (dir == null) {
            dir = Utils.getApp().getFilesDir();
        }
        // The crash path is assembled by string concatenation from the base directory.
        return normalizeDir(dir.getAbsolutePath() + File.separator + CRASH_DIR_NAME);
    }

    private static String normalizeDir(String path) {
        // "/x/logs" becomes "/x/logs/", and a path that already ends with the separator is
        // returned unchanged.
        if (path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }
}
