/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): helpers.
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

/**
 * Small platform helpers.
 */
public abstract class Utils {

    /** The platform's API level. */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
