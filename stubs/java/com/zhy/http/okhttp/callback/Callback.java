// Stand-in for okhttputils' Callback (com.zhy.http.okhttp): the reply is parsed on the worker
// thread, then onResponse or onError runs on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Runs on the worker thread; a thrown exception goes to onError. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
