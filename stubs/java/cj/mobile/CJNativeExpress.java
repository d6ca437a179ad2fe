// Stand-in for the CJ ("lingye") ad SDK: a native express ad slot with no ad to fill it, so
// loadAd reports onError ("no ad") on the main looper.
package cj.mobile;

import android.app.Activity;

import cj.mobile.listener.CJNativeExpressListener;

public class CJNativeExpress {
    public void loadAd(Activity activity, int width, int height, String adId, final CJNativeExpressListener listener) {
        CJMobileAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(CJMobileAd.NO_AD_CODE, CJMobileAd.NO_AD_MESSAGE);
            }
        });
    }

    public void destroy() {
    }
}
