package com.my.app.crashutils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常记录：把异常堆栈写入指定目录下的 crash_时间.log，然后交给原来的处理器。
 */
public class CrashLogHelper {

    private static boolean sInstalled;

    public static synchronized void initCrashLog(final String folder) {
        if (sInstalled || folder == null) {
            return;
        }
        sInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            writeLog(folder, thread, e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    private static void writeLog(String folder, Thread thread, Throwable e) {
        try {
            File dir = new File(folder);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")))) {
                pw.println("thread: " + thread.getName());
                e.printStackTrace(pw);
            }
        } catch (Exception ignored) {
        }
    }
}
