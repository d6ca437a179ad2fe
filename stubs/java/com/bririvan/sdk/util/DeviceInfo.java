// Stand-in for the outside part of the bririvan ad SDK: a one-line description of the device for
// crash reports.
package com.bririvan.sdk.util;

import android.os.Build;

public class DeviceInfo {
    public static String summary() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
