package com.evdavan.william.utils;

/**
 * Click guard for one method name, used by AntiShake: check() answers true for a click that
 * follows the last accepted one within MIN_CLICK_DELAY_TIME, which is then dropped. A dropped
 * click does not restart the window.
 */
public class OneClickUtil {

    static final long MIN_CLICK_DELAY_TIME = 1000;

    private final String methodName;
    private long lastClickTime = 0;

    public OneClickUtil(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    public boolean check() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
