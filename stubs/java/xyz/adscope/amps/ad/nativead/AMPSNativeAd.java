// Stand-in for the AMPS ("beizi") ad SDK: a native express ad slot with no ad to fill it. loadAd
// (callable from any thread) reports onAmpsAdFailed on the main looper with code "10000" (no ad).
package xyz.adscope.amps.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

public class AMPSNativeAd {
    private final AMPSNativeLoadEventListener listener;

    public AMPSNativeAd(Context context, AMPSRequestParameters parameters, AMPSNativeLoadEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAmpsAdFailed(new AMPSError("10000", "no ad"));
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
    }
}
