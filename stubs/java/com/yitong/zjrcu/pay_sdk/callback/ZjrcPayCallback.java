// Stand-in for the ZJRCU (Zhejiang rural credit) pay SDK: the answer of ZjrcuPay.startZjrcPay,
// given on the main looper.
package com.yitong.zjrcu.pay_sdk.callback;

import android.os.Bundle;

public interface ZjrcPayCallback {
    void onSuccess(Bundle result);

    void onFailure(int code, String message);
}
