/*
 * Runs HTTP GETs off the main thread and delivers the body or error to a StringCallback on the
 * main looper. URLs that ServerFailover marks as GPS API calls get up to three attempts against
 * bases chosen by ServerFailover. The chain moves on after network errors, slow replies or
 * abnormal pages, and records the base that succeeds. Other URLs get a single attempt, with a
 * 12-second timeout unless the adapter sets one. Route queries that come back empty, or fail only
 * softly, are delivered as an empty JSON array instead of an error.
 */
package com.melvidor.gps365.api;

import android.os.Handler;
import android.os.Looper;

import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.ServerFailover;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GPS 接口请求：依次尝试多个服务器，异常时切换到下一个
 */
public final class GpsFailoverRequestExecutor {

    /**
     * A cached pool gives each request its own thread, so one slow failover chain does not hold up
     * other requests.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    /**
     * All callbacks are posted through this handler, so callers can update the UI inside them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GpsFailoverRequestExecutor() {}

    public static void get(String url, com.zhy.http.okhttp.callback.StringCallback callback) {
        get(url, callback, Config.AGENT);
    }

    public static void get(String url, com.zhy.http.okhttp.callback.StringCallback callback, String userAgent) {
        // A null callback drops the request without sending anything.
        if (callback == null) {
            return;
        }
        // URLs that are not GPS API calls skip failover and abnormal-page checks entirely.
        if (!ServerFailover.isGpsApiUrl(url)) {
            executeSingle(url, callback, userAgent, 12000);
            return;
        }
        WORKER.execute(() -> runFailoverChain(url, callback, userAgent));
    }

    /**
     * anyHardNetworkError blocks the empty-route fallback. routeEmptyResponse or a soft last error
     * allow it. The last abnormal URL and body are kept for one feedback report after the loop.
     */
    private static void runFailoverChain(String relativeUrl,
                                         com.zhy.http.okhttp.callback.StringCallback callback,
                                         String userAgent) {
        Exception lastError = null;
        boolean anyHardNetworkError = false;
        boolean routeEmptyResponse = false;
        boolean sawAbnormalWebPage = false;
        String lastAbnormalUrl = null;
        String lastAbnormalBody = null;
        for (int i = 0; i < 3; i++) {
            // The attempt index picks the base, which then replaces the base of the relative URL.
            String base = ServerFailover.baseAtAttempt(relativeUrl, i);
            String fullUrl = ServerFailover.replaceBaseUrl(relativeUrl, base);
            long start = System.currentTimeMillis();
            String body = null;
            try {
                boolean routeUrl = GpsFieldParser.isRouteUrl(fullUrl);
                // Each attempt uses 5-second connect, read and write timeouts instead of the 12
                // seconds used for single requests.
                AttemptResult result = executeSync(fullUrl, userAgent, 5000);
                long duration = System.currentTimeMillis() - start;
                if (result.exception != null) {
                    lastError = result.exception;
                    if (isHardNetworkError(result.exception)) {
                        anyHardNetworkError = true;
                    }
                    // When ServerFailover judges this error not worth switching servers for, the
                    // remaining attempts are skipped and control goes straight to the final
                    // handling below.
                    if (!ServerFailover.shouldFailover(result.exception, duration)) {
                        break;
                    }
                    continue;
                }
                // A body that arrived too slowly is thrown away, unless this is the last attempt.
                // Its message text "slow response" is what isSoftNetworkError matches, so keep the
                // two in step.
                if (i < 2 && ServerFailover.shouldFailover(null, duration)) {
                    lastError = new IOException("slow response " + duration + "ms");
                    continue;
                }
                body = result.body;
                // This is recorded even if the same body is judged abnormal next, so an empty
                // route reply on any attempt can later allow the [] fallback.
                if (GpsFieldParser.isRouteUrl(fullUrl) && GpsFieldParser.isRouteEmptyResponse(body)) {
                    routeEmptyResponse = true;
                }
                // An abnormal page counts as a failed attempt, and only the most recent one is
                // kept for reporting.
                if (ServerFailover.isAbnormalResponse(fullUrl, body)) {
                    lastError = new IOException("abnormal response");
                    lastAbnormalUrl = fullUrl;
                    lastAbnormalBody = body;
                    sawAbnormalWebPage = true;
                    continue;
                }
                // Only a body that passed every check reaches this point, and its base is handed
                // to ServerFailover before the callback is posted.
                ServerFailover.applySuccessServer(base);
                if (routeUrl) {
                    postSuccess(callback, GpsFieldParser.normalizeRouteBody(body));
                } else {
                    postSuccess(callback, body);
                }
                return;
            } catch (Exception e) {
                lastError = e;
                if (isHardNetworkError(lastError)) {
                    anyHardNetworkError = true;
                }
            }
        }
        // At most one report is made per chain, using the last abnormal page, and
        // AbnormalFeedbackReporter further limits this to once a day.
        if (sawAbnormalWebPage) {
            AbnormalFeedbackReporter.maybeReport(lastAbnormalUrl, lastAbnormalBody);
        }
        if (GpsFieldParser.isRouteUrl(relativeUrl)) {
            // HTTP 4xx/5xx 等硬错误不当作无轨迹处理
            boolean noRoute = !anyHardNetworkError
                    && (routeEmptyResponse || isSoftNetworkError(lastError));
            // Example: attempts that end slow, slow, then abnormal leave "abnormal response" as a
            // soft last error with no hard error, so [] is posted. An HTTP 500 on any attempt sets
            // the hard flag, and the error is posted instead.
            if (noRoute) {
                postSuccess(callback, "[]");
                return;
            }
        }
        postError(callback, lastError != null ? lastError : new IOException("all servers failed"));
    }

    /**
     * A null message counts as hard and a soft message never does. Otherwise only the "HTTP
     * <code>" text built by executeSync counts; for example, a 404 gives "HTTP 404", which matches
     * "HTTP 4". Other messages are neither hard nor soft.
     */
    private static boolean isHardNetworkError(Exception e) {
        if (e == null) {
            return false;
        }
        String msg = e.getMessage();
        if (msg == null) {
            return true;
        }
        if (isSoftNetworkError(e)) {
            return false;
        }
        return msg.contains("HTTP 4")
                || msg.contains("HTTP 5")
                || msg.contains("HTTP -1");
    }

    /**
     * Matches only the messages runFailoverChain builds for discarded slow and abnormal bodies.
     */
    private static boolean isSoftNetworkError(Exception e) {
        if (e == null) {
            return false;
        }
        String msg = e.getMessage();
        if (msg == null) {
            return false;
        }
        return msg.contains("slow response")
                || msg.contains("abnormal response");
    }

    /**
     * Makes one attempt, with no failover or body checks, and passes the body to the callback
     * unchanged.
     */
    private static void executeSingle(String url,
                                      com.zhy.http.okhttp.callback.StringCallback callback,
                                      String userAgent,
                                      int timeoutMs) {
        WORKER.execute(() -> {
            try {
                AttemptResult result = executeSync(url, userAgent, timeoutMs);
                if (result.exception != null) {
                    postError(callback, result.exception);
                    return;
                }
                postSuccess(callback, result.body);
            } catch (Exception e) {
                postError(callback, e);
            }
        });
    }

    /**
     * Builds a new client on every call with no interceptors, so no common parameters are added
     * and the body is not cleaned as NetWorkManager does. A non-2xx reply becomes an IOException
     * "HTTP <code>" instead of a body. The finally block closes the response on every path.
     */
    private static AttemptResult executeSync(String url, String userAgent, int timeoutMs) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(url).get();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        Response response = null;
        try {
            response = client.newCall(builder.build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                int code = response != null ? response.code() : -1;
                return new AttemptResult(null, new IOException("HTTP " + code));
            }
            return new AttemptResult(response.body().string(), null);
        } catch (IOException e) {
            return new AttemptResult(null, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static void postSuccess(com.zhy.http.okhttp.callback.StringCallback callback, String body) {
        // The request id is always 0, and onError receives a null Call.
        MAIN.post(() -> callback.onResponse(body, 0));
    }

    private static void postError(com.zhy.http.okhttp.callback.StringCallback callback, Exception e) {
        MAIN.post(() -> callback.onError(null, e, 0));
    }

    public static RequestCallAdapter getBuilder(String url) {
        return new RequestCallAdapter(url);
    }

    /**
     * Builder-style entry point that keeps only a User-Agent header and ignores other header
     * names. Only connTimeOut affects single requests, and GPS URLs use the fixed failover
     * timeouts.
     */
    public static final class RequestCallAdapter {
        private final String url;
        private String userAgent = Config.AGENT;

        RequestCallAdapter(String url) {
            this.url = url;
        }

        public RequestCallAdapter addHeader(String name, String value) {
            if ("User-Agent".equalsIgnoreCase(name)) {
                this.userAgent = value;
            }
            return this;
        }

        public RequestCallAdapter connTimeOut(long millis) {
            this.connTimeOut = millis;
            return this;
        }

        public RequestCallAdapter readTimeOut(long millis) {
            this.readTimeOut = millis;
            return this;
        }

        public RequestCallAdapter writeTimeOut(long millis) {
            this.writeTimeOut = millis;
            return this;
        }

        private long connTimeOut;
        private long readTimeOut;
        private long writeTimeOut;

        public void execute(com.zhy.http.okhttp.callback.StringCallback callback) {
            if (ServerFailover.isGpsApiUrl(url)) {
                GpsFailoverRequestExecutor.get(url, callback, userAgent);
                return;
            }
            // A connTimeOut of 0 or less keeps the 12-second default, and a positive value is cast
            // to int milliseconds.
            int timeout = 12000;
            if (connTimeOut > 0) {
                timeout = (int) connTimeOut;
            }
            executeSingle(url, callback, userAgent, timeout);
        }
    }

    /**
     * executeSync sets exactly one of body or exception.
     */
    private static final class AttemptResult {
        final String body;
        final Exception exception;

        AttemptResult(String body, Exception exception) {
            this.body = body;
            this.exception = exception;
        }
    }
}
