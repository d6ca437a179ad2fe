// Stand-in for the AMPS ("beizi") ad SDK: one loaded native express ad. The stand-in never loads
// one; the type is here for the app's listeners.
package xyz.adscope.amps.ad.nativead.inter;

import xyz.adscope.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;

public interface AMPSNativeAdExpressInfo {
    void setAMPSNativeAdExpressListener(AMPSNativeAdExpressListener listener);

    void render();
}
