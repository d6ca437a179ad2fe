// Stand-in for the Aliyun push SDK: the phone maker's push channel register. This device has no
// such channel, so registering does nothing; pushes would only come through CloudPushService.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
