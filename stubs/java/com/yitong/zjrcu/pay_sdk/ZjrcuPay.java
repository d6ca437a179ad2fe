// Stand-in for the ZJRCU (Zhejiang rural credit) pay SDK: billing, so it answers unpaid. The
// bank's app is not on this device, so startZjrcPay answers onFailure (the SDK's "version too
// low" answer for a missing or outdated app) on the main looper. Only a test, through
// setTestResult, can make it answer onSuccess.
package com.yitong.zjrcu.pay_sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yitong.zjrcu.pay_sdk.callback.ZjrcPayCallback;

public class ZjrcuPay {
    private static final String SDK_VERSION = "0.0.0-standin";
    private static final int APP_MISSING_CODE = -1;
    private static final String APP_MISSING_MESSAGE = "丰收互联版本过低";

    private static ZjrcuPay instance;
    private static Bundle testResult;

    private ZjrcuPay() {
    }

    public static synchronized ZjrcuPay getInstance(Context context) {
        if (instance == null) {
            instance = new ZjrcuPay();
        }
        return instance;
    }

    /**
     * For tests only: a non-null result makes the next payments answer onSuccess with it; null
     * (the default) brings back the unpaid answer.
     */
    public static synchronized void setTestResult(Bundle result) {
        testResult = result;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void startZjrcPay(String payData, final ZjrcPayCallback callback) {
        final Bundle result;
        synchronized (ZjrcuPay.class) {
            result = testResult;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(APP_MISSING_CODE, APP_MISSING_MESSAGE);
                }
            }
        });
    }
}
