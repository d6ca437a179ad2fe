// Stand-in for the Aliyun push SDK: the base of the app's push receiver service. An intent
// carrying a notification (extras EXTRA_TITLE, EXTRA_SUMMARY and any other string extras) is
// handed to onNotification on the service's worker thread. The stand-in push client itself
// never sends one.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Map<String, String> extraMap = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!EXTRA_TITLE.equals(key) && !EXTRA_SUMMARY.equals(key) && value instanceof String) {
                extraMap.put(key, (String) value);
            }
        }
        onNotification(this, extras.getString(EXTRA_TITLE), extras.getString(EXTRA_SUMMARY), extraMap);
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);
}
