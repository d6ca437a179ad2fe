package com.bririvan.sdk.lifecycle;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one ad event to the tracking URL as a small JSON object, asynchronously. Nothing is
 * reported back: a failed post, or any error while building it, is dropped.
 */
public class EventReporter {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    private EventReporter() {
    }

    /**
     * @param extra further fields merged into the event, may be null
     */
    public static void report(Context context, int eventId, String url, String codeId,
                              Map<String, Object> extra, String msg) {
        try {
            JSONObject event = new JSONObject();
            if (extra != null) {
                event.putAll(extra);
            }
            event.put("eventId", eventId);
            event.put("codeId", codeId);
            event.put("msg", msg);
            event.put("pkg", context == null ? null : context.getPackageName());
            event.put("ts", System.currentTimeMillis());
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON_TYPE, event.toJSONString()))
                    .build();
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Throwable ignored) {
            // reporting never disturbs the ad request
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
