// Stand-in for the CJ ("lingye") ad SDK: the events of a splash ad. The stand-in has no ads, so
// a load only ever ends in onError, on the main looper.
package cj.mobile.listener;

public interface CJSplashListener {
    void onShow();

    void onError(String code, String message);

    void onLoad();

    void onClick();

    void onClose();
}
