// Stand-in for the Aliyun push SDK: holds the one stand-in CloudPushService of the app.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService cloudPushService;

    public static synchronized void init(Context context) {
        if (cloudPushService == null) {
            cloudPushService = new CloudPushService(context);
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (cloudPushService == null) {
            throw new IllegalStateException("PushServiceFactory.init was not called");
        }
        return cloudPushService;
    }
}
