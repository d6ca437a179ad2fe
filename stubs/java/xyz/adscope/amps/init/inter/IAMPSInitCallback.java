// Stand-in for the AMPS ("beizi") ad SDK: the answer of AMPSSDK.init, given on the main looper.
package xyz.adscope.amps.init.inter;

import xyz.adscope.amps.common.AMPSError;

public interface IAMPSInitCallback {
    void successCallback();

    void failCallback(AMPSError ampsError);
}
