// Stand-in for the ESPTouch v2 library: the listener of the sync packets. The stand-in
// provisioner calls onStart when sync starts and onStop when it stops, on the main looper.
package com.espressif.iot.esptouch2.provision;

public interface EspSyncListener {
    void onStart();

    void onStop();
}
