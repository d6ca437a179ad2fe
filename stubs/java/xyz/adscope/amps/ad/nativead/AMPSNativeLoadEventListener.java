// Stand-in for the AMPS ("beizi") ad SDK: the answer of a native ad load. The stand-in has no
// ads, so it only ever answers onAmpsAdFailed, on the main looper.
package xyz.adscope.amps.ad.nativead;

import java.util.List;

import xyz.adscope.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.adscope.amps.common.AMPSError;

public interface AMPSNativeLoadEventListener {
    void onAmpsAdLoad(List<AMPSNativeAdExpressInfo> list);

    void onAmpsAdFailed(AMPSError ampsError);
}
