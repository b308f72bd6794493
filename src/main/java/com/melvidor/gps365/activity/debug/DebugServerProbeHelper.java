/*
 * Static helpers behind the server probe screen. The server methods canonicalise a ServerFailover
 * base, store it in Config, save it and rebuild the Retrofit client. The URL builders read the
 * saved credentials and login mode from SharedPreferenceUtil to pick a token or login endpoint
 * through HttpHelper and MapUtil. A probe response goes through parseProbeResult, which fills a
 * ProbeResult and predicts from UPDATEAPP, aver and the local version whether an update dialog
 * would appear; formatProbeReport then turns that result into the displayed text. The class keeps
 * no state of its own.
 */
package com.melvidor.gps365.activity.debug;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.NetWorkManager;
import com.melvidor.gps365.model.TokenInfo;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.ServerFailover;
import com.melvidor.gps365.util.SharedPreferenceUtil;

/**
 * 测试用：主站切换、升级接口（Token）探测。
 */
public final class DebugServerProbeHelper {

    private DebugServerProbeHelper() {
    }

    public static void applyServerBase(String base) {
        String fixed = ServerFailover.canonicalBase(base);
        if (!fixed.endsWith("/")) {
            fixed = fixed + "/";
        }
        // Config is set and saved before the rebuild; if the rebuild throws, the exception is
        // ignored and Config still holds the new base.
        Config.setServerUrl(fixed);
        IOUtils.SaveIP();
        try {
            NetWorkManager.getInstance().rebuildRetrofit(fixed);
        } catch (Exception ignore) {
        }
    }

    public static void applyDefaultServer() {
        applyServerBase(ServerFailover.SERVER_CHAIN[0]);
    }

    /**
     * Out-of-range indices fall back to the first chain entry, e.g. -1 gives SERVER_CHAIN[0].
     */
    public static String getSelectedBaseFromIndex(int rgIndex) {
        if (rgIndex >= 0 && rgIndex < ServerFailover.SERVER_CHAIN.length) {
            return ServerFailover.SERVER_CHAIN[rgIndex];
        }
        return ServerFailover.SERVER_CHAIN[0];
    }

    public static int indexOfCurrentServer() {
        return ServerFailover.indexOfBase(Config.SERVER_URL);
    }

    /**
     * Returns an empty string when there is no preference store, which the activity reports as an
     * unbuildable URL. Login mode 1 selects the IMEI-based token URL; any other mode selects the
     * token-based one.
     */
    public static String buildTokenUrl(Context context) {
        SharedPreferenceUtil sp = MelviDorApplication.getSharedPreferenceUtil();
        if (sp == null) {
            return "";
        }
        // MapUtil.getzone is called before the URL is built, as buildLoginUrl and formatStatusLine
        // also do.
        MapUtil.getzone(context);
        int loginMode = sp.getInt(Config.ZX_LOGIN_MODE);
        if (loginMode == 1) {
            return HttpHelper.getTokenUrlWithImei();
        }
        return HttpHelper.getTokenUrlWithToken();
    }

    /**
     * Returns an empty string in four cases: no preference store, a blank user name or password, a
     * user name starting with "@*", or Config.agent set.
     */
    public static String buildLoginUrl(Context context) {
        SharedPreferenceUtil sp = MelviDorApplication.getSharedPreferenceUtil();
        if (sp == null) {
            return "";
        }
        String userName = sp.getString("userName");
        String passWord = sp.getString("passWord");
        if (StringUtils.isTrimEmpty(userName) || StringUtils.isTrimEmpty(passWord)) {
            return "";
        }
        MapUtil.getzone(context);
        if (userName.startsWith("@*") || Config.agent) {
            return "";
        }
        int loginMode = sp.getInt(Config.ZX_LOGIN_MODE);
        // The 15-character check runs before the mode-0 test, so a 15-character name with mode 0
        // still gets the ilist URL. Only mode 0 with another name length gets mlist, and every
        // other mode also ends up on ilist.
        if (loginMode == 1 || userName.length() == 15) {
            return MapUtil.buildIlistUrl(userName, passWord, context);
        }
        if (loginMode == 0) {
            return MapUtil.buildMlistUrl(userName, passWord, context);
        }
        return MapUtil.buildIlistUrl(userName, passWord, context);
    }

    /**
     * Logged in here only means both stored credentials are non-blank after trimming; no server
     * check is made.
     */
    public static boolean isLoggedIn() {
        SharedPreferenceUtil sp = MelviDorApplication.getSharedPreferenceUtil();
        if (sp == null) {
            return false;
        }
        String userName = sp.getString("userName");
        String passWord = sp.getString("passWord");
        return !StringUtils.isTrimEmpty(userName) && !StringUtils.isTrimEmpty(passWord);
    }

    /**
     * Combines Config.SERVER_URL, the installed and configured versions, NVER (with a placeholder
     * when empty), TOKENAPP, updateapp and the login state into one block.
     */
    public static String formatStatusLine() {
        MapUtil.getzone(MelviDorApplication.mInstance);
        boolean logged = isLoggedIn();
        String state = logged ? "已登录" : "未登录（探测可能无效）";
        return "SERVER_URL=" + Config.SERVER_URL
                + "\nVER=" + AppUtils.getAppVersionName() + " (Config.VER=" + Config.VER + ")"
                + "\nNVER=" + (TextUtils.isEmpty(Config.NVER) ? "(空)" : Config.NVER)
                + "\nTOKENAPP=" + Config.TOKENAPP + "  updateapp=" + Config.updateapp
                + "\n" + state;
    }

    /**
     * A null response is treated as empty. The full dialog prediction applies only when the caller
     * asks for 365g token style, Config.TOKENAPP is "365g" and updateapp is set; otherwise only
     * the presence of UPDATEAPP in the body decides.
     */
    public static ProbeResult parseProbeResult(String response, boolean tokenStyle365g) {
        ProbeResult r = new ProbeResult();
        String body = response != null ? response : "";
        r.rawBodyTruncated = truncate(body);
        r.containsUpdateApp = body.contains("UPDATEAPP");
        r.aver = parseAver(body);
        // localVer falls back to the installed version name when Config.VER is null.
        r.localVer = Config.VER != null ? Config.VER : AppUtils.getAppVersionName();

        if (tokenStyle365g && "365g".equals(Config.TOKENAPP) && Config.updateapp) {
            if (r.containsUpdateApp) {
                r.dialogConclusion = "会弹窗(UPDATEAPP / showAppUpdate1Dialog)";
            } else if (TextUtils.isEmpty(r.aver) || "null".equalsIgnoreCase(r.aver)) {
                r.dialogConclusion = "不会弹窗(无 UPDATEAPP 且无有效 aver)";
            } else {
                // Both versions are compared as doubles: aver "2.1" against VER "2.0" predicts a
                // dialog, while "2.1.3" fails to parse and lands in the catch branch.
                try {
                    if (Double.parseDouble(r.aver) > Double.parseDouble(r.localVer)) {
                        r.dialogConclusion = "会弹窗(NVER>VER / showAppUpdate2Dialog)";
                    } else {
                        r.dialogConclusion = "不会弹窗(NVER<=VER)";
                    }
                } catch (Exception e) {
                    r.dialogConclusion = "不会弹窗(版本号解析失败: aver=" + r.aver + ")";
                }
            }
        } else if (r.containsUpdateApp) {
            r.dialogConclusion = "会弹窗(UPDATEAPP，登录等不校验 365g)";
        } else {
            r.dialogConclusion = "不会弹窗(或非 365g token 路径)";
        }
        return r;
    }

    /**
     * 先按 TokenInfo 解析 aver，取不到时从原文中查找 aver 字段。
     */
    private static String parseAver(String response) {
        TokenInfo[] arr;
        try {
            arr = GsonUtils.fromJson(response, TokenInfo[].class);
        } catch (Exception e) {
            try {
                arr = new TokenInfo[]{GsonUtils.fromJson(response, TokenInfo.class)};
            } catch (Exception ignored) {
                arr = null;
            }
        }
        try {
            // arr[0] is checked because either Gson attempt can yield a null element; any
            // exception from getAver falls through to the text scan.
            if (arr != null && arr.length > 0 && arr[0] != null && !TextUtils.isEmpty(arr[0].getAver())) {
                return arr[0].getAver();
            }
        } catch (Exception ignored) {
        }
        // The scan prefers the quoted key and otherwise takes any occurrence of aver. It finds the
        // first colon after the key, skips spaces and quotes, and reads up to a quote, comma or
        // closing brace. For example, {"aver": "3.2","x":1} yields 3.2, and an unquoted number is
        // read the same way.
        int idx = response.indexOf("\"aver\"");
        if (idx < 0) {
            idx = response.indexOf("aver");
        }
        if (idx >= 0) {
            int colon = response.indexOf(':', idx);
            // The colon must not be the last character, so at least one character follows it; an
            // empty value still returns an empty string.
            if (colon > 0 && colon < response.length() - 1) {
                int start = colon + 1;
                while (start < response.length()
                        && (response.charAt(start) == ' ' || response.charAt(start) == '"')) {
                    start++;
                }
                int end = start;
                while (end < response.length()
                        && response.charAt(end) != '"'
                        && response.charAt(end) != ','
                        && response.charAt(end) != '}') {
                    end++;
                }
                if (end > start) {
                    return response.substring(start, end).trim();
                }
            }
        }
        return "";
    }

    /**
     * Lays out label, cost and URL, then a summary of UPDATEAPP, aver, local version and
     * conclusion, then the truncated body. It expects a ProbeResult filled by parseProbeResult.
     */
    public static String formatProbeReport(String label, String url, long costMs, ProbeResult r) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== ").append(label).append(" ===\n");
        sb.append("耗时: ").append(costMs).append(" ms\n");
        sb.append("URL:\n").append(url).append("\n\n");
        sb.append("--- 摘要 ---\n");
        sb.append("UPDATEAPP: ").append(r.containsUpdateApp).append("\n");
        sb.append("aver: ").append(TextUtils.isEmpty(r.aver) ? "(未解析)" : r.aver).append("\n");
        sb.append("本机 VER: ").append(r.localVer).append("\n");
        sb.append("结论: ").append(r.dialogConclusion).append("\n\n");
        sb.append("--- 响应体(截断) ---\n");
        sb.append(r.rawBodyTruncated);
        return sb.toString();
    }

    /**
     * Bodies over 8192 characters keep the first 8192 and get a note with the full length; e.g. a
     * 10000-character body ends with "total 10000 chars".
     */
    public static String truncate(String text) {
        if (text == null) {
            return "";
        }
        if (text.length() <= MAX_BODY_CHARS) {
            return text;
        }
        return text.substring(0, MAX_BODY_CHARS) + "\n... (truncated, total "
                + text.length() + " chars)";
    }

    private static final int MAX_BODY_CHARS = 8192;

    public static final String LOG_TAG = "debug_server_probe";

    /**
     * Result holder whose string fields default to empty, so a partly filled result still formats.
     */
    public static final class ProbeResult {
        public boolean containsUpdateApp;
        public String aver = "";
        public String localVer = "";
        public String dialogConclusion = "";
        public String rawBodyTruncated = "";
    }
}
