/*
 * Working replacement for the OkHttpUtils library (com.zhy.http.okhttp) over okhttp3: the callback
 * a request reports to.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * {@link #parseNetworkResponse} runs on the network thread for a 2xx response and may throw;
 * {@link #onResponse} (with its result) or {@link #onError} then runs on the main looper.
 * {@code id} is always 0.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
