// Stand-in for the AMPS ("beizi") ad SDK: initialising succeeds (init is not an ad) and answers
// on the main looper; the ad classes (AMPSSplashAd, AMPSNativeAd) then report "no ad".
package xyz.adscope.amps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import xyz.adscope.amps.init.AMPSInitConfig;
import xyz.adscope.amps.init.inter.IAMPSInitCallback;

public class AMPSSDK {
    public static void init(Context context, AMPSInitConfig config, final IAMPSInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.successCallback();
            }
        });
    }
}
