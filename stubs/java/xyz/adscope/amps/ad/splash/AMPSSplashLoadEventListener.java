// Stand-in for the AMPS ("beizi") ad SDK: the events of a splash ad. The stand-in has no ads, so
// a load only ever ends in onAmpsAdFailed, on the main looper.
package xyz.adscope.amps.ad.splash;

import xyz.adscope.amps.common.AMPSError;

public interface AMPSSplashLoadEventListener {
    void onAmpsAdLoaded();

    void onAmpsAdFailed(AMPSError ampsError);

    void onAmpsAdShow();

    void onAmpsAdClicked();

    void onAmpsAdDismiss();
}
