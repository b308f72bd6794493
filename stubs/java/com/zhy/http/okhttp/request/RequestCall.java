// Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp): sends the GET with okhttp3, applying
// the timeouts set here, and hands the outcome to the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final String url;
    private final Map<String, String> headers;
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public void execute(final Callback callback) {
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        Request.Builder rb = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : headers.entrySet()) rb.addHeader(h.getKey(), h.getValue());
        client.newCall(rb.get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(call, new IOException("request failed , reponse's code is : " + response.code()), callback);
                        return;
                    }
                    final Object o = callback == null ? null : callback.parseNetworkResponse(response, 0);
                    OkHttpUtils.getMainHandler().post(() -> {
                        if (callback != null) callback.onResponse(o, 0);
                    });
                } catch (Exception e) {
                    postError(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(final Call call, final Exception e, final Callback callback) {
        OkHttpUtils.getMainHandler().post(() -> {
            if (callback != null) callback.onError(call, e, 0);
        });
    }
}
