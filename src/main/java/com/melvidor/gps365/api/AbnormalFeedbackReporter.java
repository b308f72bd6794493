/*
 * Sends at most one report per calendar day to a fixed feedback endpoint when a request returned
 * an abnormal page. maybeReport checks and records the day under a lock, then builds a GET URL.
 * The URL carries the request path without scheme or query, a truncated and URL-encoded copy of
 * the response body, and most of the device and app parameters that NetWorkManager's interceptor
 * adds. The send is then handed to a single background thread. The day is recorded before the URL
 * is built or sent, so a failed build or send still uses up that day's report.
 */
package com.melvidor.gps365.api;

import android.text.TextUtils;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.SharedPreferenceUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class AbnormalFeedbackReporter {

    private static final String TAG = "AbnormalFeedbackReporter";

    private static final String SFB_ENDPOINT = "https://www.tracker-service.example/api_sfb.php";

    private static final int TIMEOUT_MS = 5000;

    /**
     * The limit is in characters and is applied before URL encoding, so the encoded text can be
     * longer, because each non-ASCII character becomes several %XX escapes.
     */
    private static final int MAX_RESULT_LENGTH = 2048;

    private static final Object REPORT_LOCK = new Object();

    /**
     * With one thread, queued reports go out one after another and never in parallel.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private AbnormalFeedbackReporter() {}

    public static void maybeReport(String originalUrl, String resultBody) {
        if (TextUtils.isEmpty(originalUrl)) {
            return;
        }
        // 每天最多上报一次
        synchronized (REPORT_LOCK) {
            if (isReportedToday()) {
                return;
            }
            // The day is marked before building or sending, so if the build below returns null or
            // the request fails, nothing is retried until the date changes.
            markReportedToday();
        }
        final String reportUrl = buildReportUrl(originalUrl, resultBody);
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }
        WORKER.execute(() -> send(reportUrl));
    }

    /**
     * Returns null when the request path is empty or when any encoding step throws. The result
     * parameter is already encoded by sanitizeResult, and every other value is encoded here.
     */
    static String buildReportUrl(String originalUrl, String resultBody) {
        try {
            String urlParam = extractUrlParam(originalUrl);
            if (TextUtils.isEmpty(urlParam)) {
                return null;
            }
            String safeResult = sanitizeResult(resultBody);
            StringBuilder sb = new StringBuilder();
            sb.append(SFB_ENDPOINT)
                    .append("?url=").append(URLEncoder.encode(urlParam, "UTF-8"))
                    .append("&result=").append(safeResult)
                    .append("&ak=").append(URLEncoder.encode(MapUtil.getAk(), "UTF-8"))
                    .append("&tm=").append(URLEncoder.encode(MapUtil.getTM(), "UTF-8"))
                    .append("&hw=apk")
                    .append("&ver=").append(URLEncoder.encode(Config.VER != null ? Config.VER : "", "UTF-8"))
                    .append("&app=").append(URLEncoder.encode(Config.TOKENAPP, "UTF-8"))
                    .append("&lang=").append(URLEncoder.encode(Config.LANG != null ? Config.LANG : "", "UTF-8"))
                    .append("&zone=").append(URLEncoder.encode(MapUtil.getTimeZone(), "UTF-8"));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    static String extractUrlParam(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        String normalized = requestUrl;
        // 去掉协议头与查询参数
        if (normalized.startsWith("https://")) {
            normalized = normalized.substring(8);
        } else if (normalized.startsWith("http://")) {
            normalized = normalized.substring(7);
        }
        int q = normalized.indexOf('?');
        if (q >= 0) {
            return normalized.substring(0, q);
        }
        return normalized;
    }

    /**
     * A null body is sent as an empty result. A body of 3000 characters keeps its first 2048
     * before encoding.
     */
    static String sanitizeResult(String resultBody) throws Exception {
        if (resultBody == null) {
            resultBody = "";
        }
        String safe = resultBody;
        if (safe.length() > MAX_RESULT_LENGTH) {
            safe = safe.substring(0, MAX_RESULT_LENGTH);
        }
        return URLEncoder.encode(safe, "UTF-8");
    }

    /**
     * If there is no preferences store, the day reads as already reported, so nothing is sent when
     * the date cannot be saved.
     */
    private static boolean isReportedToday() {
        SharedPreferenceUtil prefs = MelviDorApplication.getSharedPreferenceUtil();
        if (prefs == null) {
            return true;
        }
        String today = todayString();
        String lastDate = prefs.getString("zx_sfb_report_date");
        return today.equals(lastDate);
    }

    private static void markReportedToday() {
        SharedPreferenceUtil prefs = MelviDorApplication.getSharedPreferenceUtil();
        if (prefs != null) {
            prefs.putString("zx_sfb_report_date", todayString());
        }
    }

    /**
     * The day key is an eight-digit year-month-day string in the device's default time zone.
     * Locale.ENGLISH keeps the digits ASCII.
     */
    private static String todayString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }

    /**
     * Builds its own client with no interceptors, which is why buildReportUrl appends the common
     * parameters by hand. The response is closed unread and IOExceptions are dropped, so the
     * caller never learns the outcome.
     */
    private static void send(String reportUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(reportUrl)
                .header("User-Agent", Config.AGENT)
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                response.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Text longer than 512 characters is cut to its first 512 plus "...". Shorter text and null
     * are returned unchanged.
     */
    @SuppressWarnings("unused")
    private static String truncateForLog(String text) {
        if (text != null && text.length() > 512) {
            return text.substring(0, 512) + "...";
        }
        return text;
    }
}
