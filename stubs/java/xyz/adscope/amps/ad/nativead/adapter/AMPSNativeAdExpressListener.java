// Stand-in for the AMPS ("beizi") ad SDK: the events of one rendered native express ad (never
// fired by the stand-in, which loads no ads).
package xyz.adscope.amps.ad.nativead.adapter;

import android.view.View;

public interface AMPSNativeAdExpressListener {
    void onAdShow();

    void onAdClicked();

    void onAdClosed(View closeView);

    void onRenderFail(View view, String message, int code);

    void onRenderSuccess(View view, float width, float height);
}
