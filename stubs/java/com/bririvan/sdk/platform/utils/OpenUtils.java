// Stand-in for the outside part of the bririvan ad SDK: whether the screen is in portrait.
package com.bririvan.sdk.platform.utils;

import android.content.Context;
import android.content.res.Configuration;

public class OpenUtils {
    public static boolean isVertical(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
