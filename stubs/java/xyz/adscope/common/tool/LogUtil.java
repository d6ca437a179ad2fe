// Stand-in for the AMPS ("beizi") ad SDK's log helper: writes to android.util.Log.
package xyz.adscope.common.tool;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
