// Stand-in for the Aliyun push SDK: the phone maker's push channel register. This device has no
// such channel, so registering does nothing; pushes would only come through CloudPushService.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
