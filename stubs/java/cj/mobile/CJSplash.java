// Stand-in for the CJ ("lingye") ad SDK: a splash ad slot with no ad to fill it, so loadAd
// reports onError ("no ad") on the main looper and showAd has nothing to show.
package cj.mobile;

import android.app.Activity;
import android.view.ViewGroup;

import cj.mobile.listener.CJSplashListener;

public class CJSplash {
    public void loadAd(Activity activity, String adId, int width, int height, final CJSplashListener listener) {
        CJMobileAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(CJMobileAd.NO_AD_CODE, CJMobileAd.NO_AD_MESSAGE);
            }
        });
    }

    public void showAd(Activity activity, ViewGroup container) {
    }

    public void destroy() {
    }
}
