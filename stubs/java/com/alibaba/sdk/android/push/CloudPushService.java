// Stand-in for the Aliyun push SDK: a plain push client with no push channel. register answers
// success on the main looper with this install's device id, a UUID made once and kept in the
// app's own SharedPreferences, which getDeviceId then returns. No message is ever delivered by
// it; the service class set with setPushIntentService is only held.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "aliyun_push_standin";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;
    private int logLevel;
    private Class<? extends AliyunMessageIntentService> pushIntentService;

    public CloudPushService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(Context context, final CommonCallback callback) {
        // The id is made on the first registration and kept from then on.
        getDeviceId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("success");
            }
        });
    }

    public synchronized String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setPushIntentService(Class<? extends AliyunMessageIntentService> pushIntentService) {
        this.pushIntentService = pushIntentService;
    }
}
