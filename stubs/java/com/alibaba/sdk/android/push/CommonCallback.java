// Stand-in for the Aliyun push SDK: the answer of CloudPushService.register, given on the main
// looper.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
