/*
 * Collects app and module log lines into one file per day, and sends some of them to Logcat as
 * well. Every writer hands its line to postWrite, which starts init on first use and queues an
 * append on a single low-priority thread. File work therefore runs off the caller's thread and in
 * submission order. Each append resolves the day's path, writes the device header into a missing
 * or empty file, stamps the line and then trims the file. init also creates the log directory,
 * prunes old files and records a start line.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 常规业务日志工具，负责将应用日志写入统一文件。
 */
public final class AppFileLogger {

    private static final String TAG = "AppFileLogger";

    /**
     * Prefix and suffix are shared by getDailyLogPath and the filename filter in cleanExpiredLogs.
     * Changing them on one side only would make cleanup stop matching the files being written.
     */
    private static final String APP_LOG_PREFIX = "app_";
    private static final String APP_LOG_SUFFIX = ".log";

    /**
     * 日志文件保留天数；文件数超过该值时删除过期文件。
     */
    private static final int MAX_KEEP_DAYS = 7;
    /**
     * Once a file exceeds MAX_LOG_LINES, trimLogIfNeeded keeps the newest MAX_LOG_LINES -
     * LOG_TRIM_EXTRA lines (10000 - 3000 = 7000). The next trim is then thousands of appends away
     * instead of on every line.
     */
    private static final int MAX_LOG_LINES = 10000;
    private static final int LOG_TRIM_EXTRA = 3000;

    private static final SimpleDateFormat TIMESTAMP_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Supplies the date in the file name, so lines written after the date changes go to a new file
     * that gets its own header.
     */
    private static final SimpleDateFormat DAILY_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * One worker runs every queued task in order, so appends to the file never overlap, and setup
     * queued by init runs before writes queued after it.
     */
    private static final ExecutorService LOG_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "app-file-logger");
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            });

    private static volatile boolean sInitialized = false;

    private AppFileLogger() {
    }

    /**
     * 尽早调用以确保日志目录及首条日志写入本地文件。
     */
    public static void init() {
        if (sInitialized) {
            return;
        }
        // The flag is set before the setup task is queued, so postWrite's check sees it and does
        // not queue setup a second time from the same thread.
        sInitialized = true;
        LOG_EXECUTOR.execute(() -> {
            try {
                com.blankj.utilcode.util.FileUtils.createOrExistsDir(LogPaths.getLogRootDir());
                cleanExpiredLogs();
                String dailyFile = getDailyLogPath();
                ensureHeaderWritten(dailyFile);
                appendInternal("App", "Application initialized. Log path: " + dailyFile);
            } catch (Exception e) {
                android.util.Log.e(TAG, "AppFileLogger init error", e);
            }
        });
    }

    /**
     * 记录常规业务日志，同时输出到 Logcat。
     */
    public static void saveAppLog(String tag, String data) {
        // Logcat always gets the message, with null shown as the text null. The file gets it only
        // when shouldWriteAppLog allows.
        android.util.Log.d(tag, data == null ? "null" : data);
        if (!shouldWriteAppLog()) {
            return;
        }
        postWrite(tag, data);
    }

    /**
     * 向模块日志写入内容，内部统一收拢到主日志文件。
     */
    public static void saveModuleLog(String module, String log) {
        saveModuleLog(module, log, ".txt");
    }

    /**
     * Module lines go to the same daily file, tagged with the module name, and skip the debug gate
     * that saveAppLog applies.
     */
    public static void saveModuleLog(String module, String log, String suffix) {
        android.util.Log.i(module, log == null ? "null" : log);
        postWrite(module, log);
    }

    public static void saveModuleLog(String module, String log, boolean plain, String extension) {
        postWrite(module, log);
    }

    public static void writeModuleLog(String module, String log, String suffix) {
        postWrite("log", module);
    }

    public static String getModuleLogPath(String module) {
        return getDailyLogPath();
    }

    public static String getModuleLogPath(String prefix, String extension) {
        return getDailyLogPath();
    }

    /**
     * Recomputed on every call from the LogPaths root, app_, the current yyyy-MM-dd date and .log,
     * so the target file follows the clock.
     */
    public static String getDailyLogPath() {
        return LogPaths.getLogRootDir() + APP_LOG_PREFIX
                + TimeUtils.getNowString(DAILY_FORMAT) + APP_LOG_SUFFIX;
    }

    public static void writePlainFile(String path, String content, boolean append) {
        if (content == null) {
            return;
        }
        // CRLF is replaced before LF so that no stray carriage return is left. The content stays
        // on one line and is written with the path as its tag.
        String normalized = content.replace("\r\n", " ").replace("\n", " ");
        postWrite(path, normalized);
    }

    private static void postWrite(String tag, String message) {
        if (!sInitialized) {
            init();
        }
        LOG_EXECUTOR.execute(() -> appendInternal(tag, message));
    }

    /**
     * Header check, stamping, append and trim all run on the log thread. Any Throwable is caught,
     * so a failed write loses only this line.
     */
    private static void appendInternal(String tag, String message) {
        try {
            String path = getDailyLogPath();
            ensureHeaderWritten(path);
            String line = formatLine("[" + tag + "] " + message);
            FileIOUtils.writeFileFromString(path, line, true);
            trimLogIfNeeded(path);
        } catch (Throwable e) {
            android.util.Log.e(TAG, "Failed to write log", e);
        }
    }

    private static void ensureHeaderWritten(String path) {
        File file = new File(path);
        // A missing or empty file is overwritten with the header (append false), so each day's
        // file starts with it.
        if (!file.exists() || file.length() == 0) {
            FileIOUtils.writeFileFromString(path, getDeviceAndAppHeader(), false);
        }
    }

    public static String getDeviceAndAppHeader() {
        return "==================== App & Device Diagnostic Info ====================\n" +
                "App Name           : " + AppUtils.getAppName() + "\n" +
                "App PackageName    : " + AppUtils.getAppPackageName() + "\n" +
                "App VersionName    : " + AppUtils.getAppVersionName() + "\n" +
                "App VersionCode    : " + AppUtils.getAppVersionCode() + "\n" +
                "Build Flavor       : " + "Domestic (国内版)" + "\n" +
                "Debuggable         : " + "false" + "\n" +
                "Device Manufacturer: " + android.os.Build.MANUFACTURER + "\n" +
                "Device Model       : " + android.os.Build.MODEL + "\n" +
                "Device Brand       : " + android.os.Build.BRAND + "\n" +
                "Android Version    : " + android.os.Build.VERSION.RELEASE + "\n" +
                "Android SDK Level  : " + android.os.Build.VERSION.SDK_INT + "\n" +
                "CPU ABIs           : " + java.util.Arrays.toString(android.os.Build.SUPPORTED_ABIS) + "\n" +
                "Rom Info           : " + RomUtils.getRomInfo() + "\n" +
                "Log Initialized At : " + TimeUtils.getNowString(TIMESTAMP_FORMAT) + "\n" +
                "======================================================================\n\n";
    }

    private static boolean shouldWriteAppLog() {
        return Config.debugmode || "TEST".equals(Config.VIP);
    }

    private static String formatLine(String message) {
        return TimeUtils.getNowString(TIMESTAMP_FORMAT) + " " + message + "\n";
    }

    /**
     * Called only from init. Nothing is deleted while seven or fewer matching files exist. Past
     * that, files last modified more than 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms ago are
     * removed.
     */
    private static void cleanExpiredLogs() {
        try {
            File root = new File(LogPaths.getLogRootDir());
            if (!root.exists() || !root.isDirectory()) {
                return;
            }
            File[] files = root.listFiles((dir, name) ->
                    name.startsWith(APP_LOG_PREFIX) && name.endsWith(APP_LOG_SUFFIX));
            if (files == null || files.length <= MAX_KEEP_DAYS) {
                return;
            }
            long now = System.currentTimeMillis();
            for (File file : files) {
                long diff = now - file.lastModified();
                if (diff > MAX_KEEP_DAYS * 24L * 60L * 60L * 1000L) {
                    com.blankj.utilcode.util.FileUtils.delete(file);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "cleanExpiredLogs error", e);
        }
    }

    private static void trimLogIfNeeded(String path) {
        File target = new File(path);
        List<String> lines = FileIOUtils.readFile2List(target);
        // CollectionUtils.size treats a null list as 0, so an unreadable file is left untouched.
        int total = CollectionUtils.size(lines);
        if (total <= MAX_LOG_LINES) {
            return;
        }
        // Example: with 10001 lines, subList(3001, 10001) keeps the last 7000. The header lines
        // are among those dropped, and because the file is no longer empty ensureHeaderWritten
        // does not add them back.
        List<String> trimmed = lines.subList(total - (MAX_LOG_LINES - LOG_TRIM_EXTRA), total);
        StringBuilder builder = new StringBuilder();
        for (String line : trimmed) {
            builder.append(line).append("\n");
        }
        FileIOUtils.writeFileFromString(path, builder.toString(), false);
    }
}
