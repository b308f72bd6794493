package com.melvidor.gps365.util;

import android.content.Context;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.NetWorkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 日志、本地数据目录、服务器切换等杂项工具。
 */
public class IOUtils {

    private static final String TAG = "IOUtils";
    /** plog 写入、readFileString 读出的推送点击记录 */
    private static final String PUSH_FILE = "push.txt";

    public static void log(String msg) {
        log(TAG, null, msg);
    }

    public static void log(Context context, String msg) {
        log(TAG, context, msg);
    }

    /** Logcat always; the daily log file only in debug mode or with Config.VIP "TEST". */
    public static void log(String tag, Context context, String msg) {
        AppFileLogger.saveAppLog(tag, msg);
    }

    /**
     * 记录推送点击（如 "500,imei"），下次进入地图页由 readFileString 读出并跳到该设备的聊天。
     */
    public static void plog(Context context, String msg) {
        log(TAG, context, "plog " + msg);
        writeFile(new File(DataLoc(context, ""), PUSH_FILE), msg);
    }

    /** Reads and consumes the record plog wrote; "" when there is none. */
    public static String readFileString(Context context) {
        File f = new File(DataLoc(context, ""), PUSH_FILE);
        String s = readFile(f);
        f.delete();
        return s;
    }

    /**
     * 应用的本地数据目录（外部私有目录，不可用时为内部目录）下的子目录，不以 "/" 结尾；
     * sub 为 "" 时是根目录。目录不存在时创建。
     */
    public static String DataLoc(Context context, String sub) {
        File dir = context.getExternalFilesDir(sub);
        if (dir == null) {
            dir = new File(context.getFilesDir(), sub);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 切换到 ServerFailover 链中的下一个服务器；code 标明调用处，只记入日志。 */
    public static void ChangeIP(int code) {
        switchServer();
        log(TAG, null, "ChangeIP " + code + " -> " + Config.SERVER_URL);
    }

    /** 调试入口手动切换服务器（同 ChangeIP）。 */
    public static void changeServerManually() {
        switchServer();
        log(TAG, null, "changeServerManually -> " + Config.SERVER_URL);
    }

    private static void switchServer() {
        ServerFailover.switchGlobalToNext();
        SaveIP();
        try {
            NetWorkManager.getInstance().rebuildRetrofit(Config.SERVER_URL);
        } catch (Exception ignored) {
        }
    }

    /** 保存当前服务器地址，下次启动由 ServerFailover.restoreServerUrlFromStorage 恢复。 */
    public static void SaveIP() {
        MelviDorApplication.getSharedPreferenceUtil()
                .putString(Config.ZX_SERVER_URL, ServerFailover.canonicalBase(Config.SERVER_URL));
    }

    /** 左补 0 到 lg 位，如 DIG("1", 2) = "01"；更长时原样返回。 */
    public static String DIG(String val, int lg) {
        StringBuilder sb = new StringBuilder(String.valueOf(val));
        while (sb.length() < lg) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 服务器用的语言码：简体中文 "chs"，繁体中文（台湾、香港、澳门或 Hant）"chi"，
     * 其他为 ISO 639-2 三字母码，如 en_US 为 "eng"。
     */
    public static String lang(String locale) {
        String s = locale == null ? "" : locale;
        String language = s.split("_")[0];
        if (language.equals("zh")) {
            if (s.contains("Hant") || s.contains("_TW") || s.contains("_HK") || s.contains("_MO")) {
                return "chi";
            }
            return "chs";
        }
        try {
            return new Locale(language).getISO3Language();
        } catch (Exception e) {
            return language;
        }
    }

    /** 聊天记录缓存（chat 目录下 name.dat），不存在时返回 ""。 */
    public static String getmd5(Context context, String name) {
        return readFile(new File(DataLoc(context, "chat"), name + ".dat"));
    }

    public static void writemd5(Context context, String name, String content) {
        writeFile(new File(DataLoc(context, "chat"), name + ".dat"), content);
    }

    public static void delmd5(Context context, String name) {
        new File(DataLoc(context, "chat"), name + ".dat").delete();
    }

    /** 登入过的帐号（文件 logac），清除偏好设置后仍保留；无记录时返回 ""。 */
    public static String getac(Context context) {
        return readFile(new File(DataLoc(context, ""), Config.LogAC));
    }

    /** An empty value keeps the saved accounts. */
    public static void writeac(Context context, String ac) {
        if (ac != null && ac.length() > 0) {
            writeFile(new File(DataLoc(context, ""), Config.LogAC), ac);
        }
    }

    private static String readFile(File f) {
        if (!f.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = 0, r;
            while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
                n += r;
            }
            return new String(b, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static void writeFile(File f, String content) {
        try (FileOutputStream out = new FileOutputStream(f, false)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log(TAG, null, "write " + f.getName() + " " + e);
        }
    }
}
