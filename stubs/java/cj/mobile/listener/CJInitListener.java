// Stand-in for the CJ ("lingye") ad SDK: the answer of CJMobileAd.init, given on the main looper.
package cj.mobile.listener;

public interface CJInitListener {
    void initFailed(String message);

    void initSuccess();
}
