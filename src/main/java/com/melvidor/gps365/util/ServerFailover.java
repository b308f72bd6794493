/*
 * Maps request URLs onto a fixed chain of three primary server bases, treating each base's IP
 * forms as aliases of its domain, so a failed or slow API call can be retried on the next base.
 * isGpsApiUrl picks which URLs take part, isAbnormalResponse and shouldFailover decide when a
 * result calls for switching, and baseAtAttempt, nextBase and replaceBaseUrl work out the next
 * base and rewrite the URL. The shared state is Config.SERVER_URL: switchGlobalToNext and
 * applySuccessServer change it under one lock, the latter also saving it and rebuilding the
 * Retrofit client, while restoreServerUrlFromStorage reloads it from preferences.
 */
package com.melvidor.gps365.util;

import android.text.TextUtils;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.api.NetWorkManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 登录/GPS 轨迹 API 固定三域名轮询（含 IP 基址）
 * 顺序见 SERVER_CHAIN
 */
public final class ServerFailover {

    /** 主站降级链 */
    public static final String[] SERVER_CHAIN = {
            "http://www.tracker-a.example/",
            "http://www.tracker-b.example/",
            "http://www.tracker-c.example/"
    };

    /** 所有已知基址（主站域名及其 IP） */
    private static final List<String> ALL_BASES = Arrays.asList(
            "http://www.tracker-a.example/",
            "http://www.tracker-b.example/",
            "http://www.tracker-c.example/",
            "http://203.0.113.10/",
            "https://203.0.113.10/",
            "http://203.0.113.20/",
            "https://203.0.113.20/",
            "http://203.0.113.30/",
            "https://203.0.113.30/"
    );

    public static final int MAX_ATTEMPTS = 3;

    /** 单次请求耗时阈值（5 秒），超过则尝试下一域 */
    public static final long SLOW_THRESHOLD_MS = 5000L;

    /**
     * Held by switchGlobalToNext and applySuccessServer so a move to the next base and the
     * recording of a working base do not interleave their read and write of Config.SERVER_URL.
     */
    private static final Object SERVER_LOCK = new Object();

    private ServerFailover() {
    }

    public static boolean isGpsApiUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = url.toLowerCase(Locale.US);
        // Exclusions are checked first on the lowercased URL, so map, geocoding, icon, ad and
        // share endpoints never fail over even when served from a known base.
        if (u.contains("googleapis") || u.contains("geo.tracker-c.example") || u.contains("here.com") || u.contains("hereapi")
                || u.contains("/adv/") || u.contains("/icon/") || u.contains("share.php")
                || u.contains("sloc_amap.php") || u.contains("ggweb.php") || u.contains("api_sfb.php")) {
            return false;
        }
        boolean matched = false;
        // The prefix match uses the original URL, so it is case-sensitive, unlike the exclusion
        // and path checks.
        for (String base : ALL_BASES) {
            if (url.startsWith(base)) {
                matched = true;
                break;
            }
        }
        // Also accepts the current global base, which covers a server URL missing from the known
        // list.
        if (!matched && !TextUtils.isEmpty(Config.SERVER_URL) && url.startsWith(Config.SERVER_URL)) {
            matched = true;
        }
        if (!matched) {
            return false;
        }
        // Only API paths qualify: a known base plus "api_ping.php" returns true, the same base
        // plus "index.html" returns false.
        return u.contains("/api_") || u.contains("/api/");
    }

    /** 规范化为 SERVER_CHAIN 中的主站基址 */
    public static String canonicalBase(String url) {
        // An empty input resolves to the first chain entry. Matching is by substring, so full
        // request URLs work as well as bare bases, and an unknown URL comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return SERVER_CHAIN[0];
        }
        if (url.contains("tracker-a.example") || url.contains("203.0.113.10")) {
            return "http://www.tracker-a.example/";
        }
        if (url.contains("tracker-b.example") || url.contains("203.0.113.20")) {
            return "http://www.tracker-b.example/";
        }
        if (url.contains("tracker-c.example") || url.contains("203.0.113.30")) {
            return "http://www.tracker-c.example/";
        }
        return url;
    }

    public static int indexOfBase(String baseUrl) {
        String canon = canonicalBase(baseUrl);
        for (int i = 0; i < SERVER_CHAIN.length; i++) {
            if (SERVER_CHAIN[i].equals(canon)) {
                return i;
            }
        }
        // Unknown bases fall back to index 0, so they are treated as the first chain entry.
        return 0;
    }

    /**
     * @param attemptIndex 相对起始基址在 SERVER_CHAIN 中的偏移
     */
    public static String baseAtAttempt(String originalBase, int attemptIndex) {
        // The base is first resolved by prefix against the known list, using the current global
        // base when it matches none, then located in the chain.
        int start = indexOfBase(canonicalBase(resolveBaseFromUrl(originalBase)));
        int idx = start + attemptIndex;
        // Wraps around the chain: starting at index 2 with attemptIndex 1 gives 3 % 3 = 0, the
        // first entry, and attemptIndex 3 returns the starting base itself.
        return SERVER_CHAIN[idx % SERVER_CHAIN.length];
    }

    public static String resolveBaseFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return canonicalBase(Config.SERVER_URL);
        }
        // The first prefix match wins, and the result is always the chain's domain form, so an
        // https IP base resolves to its http domain.
        for (String base : ALL_BASES) {
            if (url.startsWith(base)) {
                return canonicalBase(base);
            }
        }
        return canonicalBase(Config.SERVER_URL);
    }

    public static String replaceBaseUrl(String url, String newBase) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(newBase)) {
            return url;
        }
        String target = canonicalBase(newBase);
        if (!target.endsWith("/")) {
            target = target + "/";
        }
        for (String base : ALL_BASES) {
            if (url.startsWith(base)) {
                // Keeps everything after the matched base: chain entry 0 plus "api_ping.php",
                // rewritten to entry 2, becomes entry 2 plus "api_ping.php".
                return target + url.substring(base.length());
            }
        }
        if (!TextUtils.isEmpty(Config.SERVER_URL) && url.startsWith(Config.SERVER_URL)) {
            String old = Config.SERVER_URL;
            // When the stored base lacks a trailing slash, one extra character is cut, on the
            // assumption that the URL has a slash at that spot.
            if (!old.endsWith("/")) {
                old = old + "/";
            }
            return target + url.substring(old.length());
        }
        return url;
    }

    public static String nextBase(String currentBase) {
        // A path is appended so the value starts with a known base and passes the prefix match in
        // resolveBaseFromUrl. An empty current base counts as the first entry, so the result is
        // the second.
        String probe = (TextUtils.isEmpty(currentBase) ? SERVER_CHAIN[0] : currentBase) + "api_ping.php";
        return baseAtAttempt(probe, 1);
    }

    public static void switchGlobalToNext() {
        synchronized (SERVER_LOCK) {
            Config.setServerUrl(nextBase(Config.SERVER_URL));
        }
    }

    public static void applySuccessServer(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        synchronized (SERVER_LOCK) {
            // Order is: update the global base, save it, then rebuild Retrofit on the same
            // canonical base. A failed rebuild is swallowed, so the new base stays in place.
            String canon = canonicalBase(baseUrl);
            Config.setServerUrl(canon);
            IOUtils.SaveIP();
            try {
                NetWorkManager.getInstance().rebuildRetrofit(canon);
            } catch (Exception ignoredNw) {
            }
        }
    }

    public static void restoreServerUrlFromStorage() {
        try {
            SharedPreferenceUtil spu = MelviDorApplication.getSharedPreferenceUtil();
            if (spu == null) {
                return;
            }
            // The dedicated key is read first. When it is empty, values stored under each chain
            // URL as a key are tried in chain order, and the first known base wins.
            String persisted = spu.getString("zx_persisted_server_url");
            if (TextUtils.isEmpty(persisted)) {
                for (String base : SERVER_CHAIN) {
                    String old = spu.getString(base);
                    if (!TextUtils.isEmpty(old) && isKnownBase(old)) {
                        persisted = old;
                        break;
                    }
                }
            }
            // Only known bases are applied, in canonical form, and any exception leaves the global
            // base as it was.
            if (!TextUtils.isEmpty(persisted) && isKnownBase(persisted)) {
                Config.setServerUrl(canonicalBase(persisted));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Accepts a URL whose canonical form is a chain entry or that starts with any known base.
     */
    private static boolean isKnownBase(String url) {
        for (String base : SERVER_CHAIN) {
            if (base.equals(canonicalBase(url))) {
                return true;
            }
        }
        for (String base : ALL_BASES) {
            if (url.startsWith(base) || canonicalBase(url).equals(canonicalBase(base))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLoginBusinessError(String url, String body) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            return false;
        }
        String u = url.toLowerCase(Locale.US);
        // Only the device list endpoints count. An update prompt is excluded, and otherwise any
        // "error" or "Error" text means the server answered with a login failure, so
        // isAbnormalResponse keeps the current base.
        if (!u.contains("_mlist.php") && !u.contains("_ilist.php")) {
            return false;
        }
        if (body.contains("UPDATEAPP")) {
            return false;
        }
        return body.contains("error") || body.contains("Error");
    }

    /**
     * 异常响应：应换域名重试
     */
    public static boolean isAbnormalResponse(String url, String body) {
        // Checked first so that a login failure is not retried on another base.
        if (isLoginBusinessError(url, body)) {
            return false;
        }
        String u = url == null ? "" : url.toLowerCase(Locale.US);
        // Route URLs are judged only by route format: an empty-route reply or a JSON array is
        // normal, and anything else is normal only if it is recognised as a route response.
        if (GpsFieldParser.isRouteUrl(url)) {
            if (GpsFieldParser.isRouteEmptyResponse(body)) {
                return false;
            }
            String trimmed = body == null ? "" : body.trim();
            if (trimmed.startsWith("[")) {
                return false;
            }
            return !GpsFieldParser.isRouteResponse(body);
        }
        if (body == null || body.trim().isEmpty()) {
            return true;
        }
        // Any body of exactly 18 characters counts as abnormal.
        if (body.length() == 18) {
            return true;
        }
        // This check is case-sensitive and runs before the update-prompt check, so "Error" text,
        // or a body holding both "Err" and UPDATEAPP, still fails over.
        if (body.contains("Err")) {
            return true;
        }
        if (body.contains("UPDATEAPP")) {
            return false;
        }
        String b = body.toLowerCase(Locale.US);
        // Markers of an HTML or PHP error page rather than data.
        if (b.contains("xdebug-error") || b.contains("</td>") || b.contains("<font")) {
            return true;
        }
        if (u.contains("routedate")) {
            if (body.trim().startsWith("[")) {
                return false;
            }
            return !GpsFieldParser.isRouteResponse(body);
        }
        // List replies must mention "device" to count as normal.
        if (u.contains("_mlist.php") || u.contains("_ilist.php")) {
            return !body.contains("device");
        }
        String trimmed = body.trim();
        // Fallback: short plain text that is not JSON and lacks OK is abnormal. "fail" is
        // abnormal, "OK" is normal, and any text of 32 or more characters is normal.
        return !trimmed.startsWith("{") && !trimmed.startsWith("[")
                && trimmed.length() < 32
                && !trimmed.contains("OK") && !trimmed.contains("ok");
    }

    public static boolean shouldFailover(Throwable throwable, long elapsedMs) {
        if (throwable != null) {
            // Any throwable triggers failover. Otherwise only time strictly above the threshold
            // does, so exactly 5000 ms keeps the current base.
            return true;
        }
        return elapsedMs > SLOW_THRESHOLD_MS;
    }
}
