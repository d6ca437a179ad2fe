// Stand-in for the outside part of the bririvan ad SDK: its log, written to android.util.Log.
package com.bririvan.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "bririvan";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
