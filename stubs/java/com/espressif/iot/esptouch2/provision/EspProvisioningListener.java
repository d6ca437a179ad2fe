// Stand-in for the ESPTouch v2 library: the listener of one provisioning run. The stand-in
// provisioner calls it on the main looper: onStart, then onError once no device answered within
// the run's time, then onStop.
package com.espressif.iot.esptouch2.provision;

public interface EspProvisioningListener {
    void onStart();

    void onError(Exception e);

    void onStop();
}
