/*
 * Gives log-writing callers a small static facade in which every method forwards to AppFileLogger
 * or LogPaths. The shorter overloads fill in the default name "log", the ".txt" suffix or the
 * "connect" module name.
 */
package com.melvidor.gps365.util;

/**
 * 保存log到本地
 */

public class SaveLog2LocalUtils {
    private static final String DEFAULT_NAME = "log";
    private static final String DEFAULT_SUFFIX = ".txt";

    /**
     * connect 目录名
     */
    public static final String CONNECT_NAME = "connect";

    public static String getCachePath() {
        return LogPaths.getLogRootDir();
    }

    public static void saveLog(String content) {
        saveLog(DEFAULT_NAME, content);
    }

    public static void saveLog(String dest, String content) {
        AppFileLogger.saveModuleLog(dest, content);
    }

    /**
     * 保存文件
     *
     * @param fileName 文件名
     * @param outText  文本内容
     * @param dir      目录
     */
    public static void saveLog(String fileName, String outText, String dir) {
        // The three-argument form always passes isReason as false.
        saveLog(fileName, outText, false, dir);
    }

    public static void saveLog(String fileName, String outText, boolean isReason, String dir) {
        AppFileLogger.saveModuleLog(fileName, outText, isReason, dir);
    }

    public static void writeLog(String log) {
        // The path is the log root directory string followed directly by "log", with ".txt" passed
        // as the separate suffix.
        writeLog(log, SaveLog2LocalUtils.getCachePath() + DEFAULT_NAME, DEFAULT_SUFFIX);
    }

    public static void writeLog(String log, String path, String suffix) {
        AppFileLogger.writeModuleLog(log, path, suffix);
    }

    public static String getPathByName(String dest) {
        return getPathByName(dest, DEFAULT_SUFFIX);
    }

    public static String getPathByName(String dest, String suffix) {
        return AppFileLogger.getModuleLogPath(dest, suffix);
    }

    /**
     * 保存连接log
     *
     * @param content 内容
     */
    public static void saveConnectLog(String content) {
        // Connection logs go through the same module-log path as saveLog(dest, content), under the
        // name "connect".
        saveLog(CONNECT_NAME, content);
    }

    public static String getHeadInfo() {
        return AppFileLogger.getDeviceAndAppHeader();
    }
}
