/*
 * Holds one lazily created OkHttpClient, Retrofit instance and CommonService for the app. Each
 * request through this client first gets the User-Agent header and the common query parameters.
 * Its response body is then read in full and cleaned of PHP warning markup and pseudo-NULL replies
 * before Gson parses it. rebuildRetrofit swaps in a new base URL while keeping the same client, so
 * the connection pool and interceptors carry over. Callers must fetch the service again afterwards
 * to use the new base.
 */
package com.melvidor.gps365.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvidor.gps365.activity.safeRang.SafeRangeHelper;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.MapUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 获取 Retrofit 实例
 */

public class NetWorkManager {

    private final String TAG = "NetWorkManager";
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private CommonService mCommonService;

    /**
     * Runs once, when the holder class is first initialised. mOkHttpClient is still null at this
     * point, so getClient builds it.
     */
    private NetWorkManager() {

        //采用Gson converter
        Gson gson = new GsonBuilder()
                .create();
        mOkHttpClient = getClient();

        //初始化Retrofit实例，并设置converter，callAdapter，client，baseUrl
        mRetrofit = new Retrofit.Builder()
                .baseUrl(API.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(mOkHttpClient)
                .build();

        //将接口实例化
        mCommonService = mRetrofit.create(CommonService.class);
    }

    //单例模式
    public static final NetWorkManager getInstance() {
        // The holder class delays construction until the first call, and class initialisation
        // ensures it runs only once.
        return NetWorkManagerHolder.INSTANCE;
    }

    private static class NetWorkManagerHolder {
        private static final NetWorkManager INSTANCE = new NetWorkManager();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
    public Retrofit getRetrofit() {
        return mRetrofit;
    }
    /**
     * Returns the current service, so one obtained before rebuildRetrofit keeps using the old base
     * URL.
     */
    public CommonService getCommonService() {
        return mCommonService;
    }

    /**
     * 使用新的 baseUrl 重建 Retrofit 实例
     */
    public synchronized void rebuildRetrofit(String newBaseUrl) {
        if (newBaseUrl == null || newBaseUrl.isEmpty()) {
            newBaseUrl = Config.SERVER_URL;
        }
        if (!newBaseUrl.endsWith("/")) {
            newBaseUrl = newBaseUrl + "/";
        }

        Gson gson = new GsonBuilder().create();
        // 这里基于当前 OkHttpClient 继续使用，等同于复用连接池与默认超时
        if (mOkHttpClient == null) {
            mOkHttpClient = getClient();
        }

        mRetrofit = new Retrofit.Builder()
                .baseUrl(newBaseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(mOkHttpClient)
                .build();

        mCommonService = mRetrofit.create(CommonService.class);
    }

    //创建OKHttpClient，设置超时，添加请求拦截器
    private synchronized OkHttpClient getClient(){
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS); //设置连接超时时间
            builder.readTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);

            builder.addInterceptor(new FixedParamsInterceptor());
            builder.addInterceptor(new RawResponseInterceptor());

            //设置连接池
            builder.connectionPool(new ConnectionPool(1, 1 , TimeUnit.MINUTES));

            // The pool keeps at most one idle connection, for up to one minute.
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }


    /**
     * RawResponseInterceptor — 清理响应中混入的 PHP Warning/Fatal Error 内容
     */
    class RawResponseInterceptor implements Interceptor {
        /**
         * The whole body is read into memory and trimmed. The original body cannot be read again,
         * so a new ResponseBody is built at the end.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            Response response = chain.proceed(request);
            ResponseBody body = response.body();

            if (body == null) return response;

            String raw = body.string().trim();
            String fixed = raw;

            // 1. 识别常见 PHP 错误前缀
            String lowerRaw = raw.toLowerCase();
            // HTML markers mean PHP output was mixed in. In strategy 1, "<b>Warning</b>: x<br
            // />{"a":1}" keeps {"a":1}. Strategy 2 runs even if strategy 1 changed nothing, so
            // "{"a":1}<br /><b>Warning</b>" also keeps {"a":1}.
            if (lowerRaw.contains("</td>") || lowerRaw.contains(" xdebug-error") || lowerRaw.contains("<font")) {
                // 策略 1: 提取最后一个 '>' 之后的 JSON 片段
                int lastTag = raw.lastIndexOf(">");
                // A '>' that is the last character is skipped, because nothing would follow it to
                // test.
                if (lastTag != -1 && lastTag < raw.length() - 1) {
                     String potJson = raw.substring(lastTag + 1).trim();
                     if (potJson.startsWith("{") || potJson.startsWith("[")) {
                         Log.w(TAG, "Detected PHP Warning (Pre-pended), extracted JSON from end.");
                         fixed = potJson;
                     }
                }
                
                // 策略 2: 如果还以 { 或 [ 开头，截取第一个 < 之前的部分
                if (fixed.startsWith("{") || fixed.startsWith("[")) {
                    int firstLt = fixed.indexOf("<");
                    if (firstLt != -1) {
                        String potJson = fixed.substring(0, firstLt).trim();
                        if (potJson.endsWith("}") || potJson.endsWith("]")) {
                            Log.w(TAG, "Detected PHP Warning (Appended), extracted JSON from start.");
                            fixed = potJson;
                        }
                    }
                }
            } else {
                // 2. 形态提取 fallback
                if (fixed.contains("{") || fixed.contains("[")) {
                    // With no markers, any text before the first { or [ is dropped, so "Notice: x
                    // [1,2]" becomes [1,2]. A start of 0 means there is no prefix, and the body is
                    // left as it is.
                    int firstBrace = fixed.indexOf("{");
                    int firstBracket = fixed.indexOf("[");
                    int start = -1;
                    if (firstBrace != -1 && firstBracket != -1) start = Math.min(firstBrace, firstBracket);
                    else if (firstBrace != -1) start = firstBrace;
                    else if (firstBracket != -1) start = firstBracket;

                    if (start > 0) {
                        fixed = fixed.substring(start);
                    }
                }
            }

            // 3. 处理 PHP 伪 NULL 报错 & 空内容处理
            fixed = fixed.trim();
            
            // Matched against the whole URL including its query string, and decides whether a
            // pseudo-NULL reply becomes [] or {}.
            boolean isList = url.contains("api_tag.php") || 
                             url.contains("api_fence.php") || 
                             url.contains("api_health.php") || 
                             url.contains("api_health_hist.php") ||
                             url.contains("list") ||
                             url.contains("query");

            // 如果完全为空、正好是 "NULL"、或 JSON 对象里包含 "NULL" (通常是 PHP warning)
            if (fixed.isEmpty() || fixed.equalsIgnoreCase("NULL") || fixed.equals("null") || 
                (fixed.startsWith("{") && fixed.endsWith("}") && fixed.toUpperCase().contains("\"NULL\"") && (!fixed.contains(",") || isList))) {
                
                // 4. 根据接口性质提供默认值
                if (isList) {
                    // A pseudo-NULL reply is empty text, NULL in any case, or an object quoting
                    // NULL in any case that has no comma or is on a list URL. For example,
                    // {"status":"NULL"} becomes [] on a list URL and {} elsewhere, while
                    // {"a":"null","b":1} stays unless the URL is a list.
                    fixed = "[]";
                } else {
                    fixed = "{}";
                }
                Log.w(TAG, "Standardized pseudo-NULL for: " + url + " -> " + fixed);
            }
            
            // Every cleaned body is written to the log and to the safe-range log, whether or not
            // it changed.
            Log.i(TAG, "rawResponse:" + fixed);
            SafeRangeHelper.saveRangeLog("RawResponseInterceptor:" + fixed);


            // 返回包装后的清洗过的数据
            return response.newBuilder()
                    .body(ResponseBody.create(body.contentType(), fixed))
                    .build();
        }
    }

    /**
     * 自定义拦截器：包含所有网络请求的公共参数
     */
    class FixedParamsInterceptor implements Interceptor {
        /**
         * header() replaces any User-Agent the caller set. addQueryParameter appends rather than
         * replaces, so a name already in the URL is sent twice.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request()
                    .newBuilder()
                    .header("User-Agent", Config.AGENT) //设置UserAgent
                    .build();

            //获取之前的请求
            HttpUrl oldUrl = request.url(); //获取请求url

            //对请求进行修改，通过addQueryParameter() 添加查询的参数
            HttpUrl build = oldUrl.newBuilder()
                    .addQueryParameter("t", "1")
                    .addQueryParameter("tm", MapUtil.getTM())
                    .addQueryParameter("ak", MapUtil.getAk())
                    .addQueryParameter("hw", "apk")
                    .addQueryParameter("ver", Config.VER)
                    .addQueryParameter("app", Config.TOKENAPP)
                    .addQueryParameter("lang", Config.LANG)
                    .addQueryParameter("zone", MapUtil.getTimeZone())
                    .build();

            //通过设置器修改完整的url
            request = request.newBuilder()
                            .url(build)
                            .build();

            // The full rewritten URL, with all appended parameters, goes to the safe-range log
            // before the request proceeds.
            SafeRangeHelper.saveRangeLog("FixedParamsInterceptor:" + build.toString());


            return chain.proceed(request); //将新的请求返回
        }

    }

}
