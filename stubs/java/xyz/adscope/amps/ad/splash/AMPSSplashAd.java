// Stand-in for the AMPS ("beizi") ad SDK: a splash ad slot with no ad to fill it. loadAd reports
// onAmpsAdFailed on the main looper with code "10000" (no ad); show has nothing to show.
package xyz.adscope.amps.ad.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

public class AMPSSplashAd {
    private final AMPSSplashLoadEventListener listener;

    public AMPSSplashAd(Context context, AMPSRequestParameters parameters, AMPSSplashLoadEventListener listener) {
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

    public void show(ViewGroup container) {
    }

    public void destroy() {
    }
}
