// Stand-in for the CJ ("lingye") ad SDK: initialising succeeds (init is not an ad) and answers on
// the main looper; the ad classes beside it then report "no ad". The device id is a fixed
// placeholder, as the stand-in talks to no ad server.
package cj.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cj.mobile.listener.CJInitListener;

public class CJMobileAd {
    /** What the stand-in reports when asked for an ad: the ad server has none to give. */
    static final String NO_AD_CODE = "-1";
    static final String NO_AD_MESSAGE = "no ad";

    private static boolean debug;
    private static boolean privacyCompliant;
    private static boolean emulatorShowAd;

    public static void setDebug(boolean debug) {
        CJMobileAd.debug = debug;
    }

    public static void privacyCompliance(Context context, boolean compliant) {
        privacyCompliant = compliant;
    }

    public static void emulatorShowAd(boolean show) {
        emulatorShowAd = show;
    }

    public static void init(Context context, String appId, final CJInitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.initSuccess();
            }
        });
    }

    public static String getCJDeviceId(Context context) {
        return "";
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
