/*
 * Working replacement for the OkHttpUtils library (com.zhy.http.okhttp) over okhttp3: holds the one
 * shared OkHttpClient and starts the request builders the app calls.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point: {@link #initClient(OkHttpClient)} sets the client every request goes through; without
 * it a default client is created on first use.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    private OkHttpUtils() {
    }

    /** Sets the client that every later request uses (per-call time-outs derive from it). */
    public static synchronized void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The shared client; a default OkHttpClient if none was set. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Starts a POST whose body is a string: {@code url(..).content(..).mediaType(..).build()}. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
