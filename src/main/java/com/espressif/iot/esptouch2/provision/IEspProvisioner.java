package com.espressif.iot.esptouch2.provision;

import java.io.Closeable;

/**
 * Closeable, so a provisioner can sit in try-with-resources; provisioning and sync each start with
 * a listener and stop through their own stop method.
 */
public interface IEspProvisioner extends Closeable {
    /**
     * Used in device mode. Notify the provisioner the port on which your device is playing
     * the server. Default is 7001.
     */
    int DEVICE_PORT = 7001;

    /**
     * The version of Esp-Touch APP
     */
    String ESPTOUCH_VERSION = "null";

    /**
     * Used in app mode. Notify the provisioner the ports on which your app is playing the server.
     * Default is {18266, 28266, 38266, 48266}
     */
    int[] APP_PORTS = {18266, 28266, 38266, 48266};

    void startProvisioning(EspProvisioningRequest request,
                           EspProvisioningListener listener);

    boolean isProvisioning();

    /**
     * This method is called to stop all of your provisioning
     */
    void stopProvisioning();

    /**
     * Sync runs separately from provisioning and has its own isSyncing and stopSync.
     */
    void startSync(EspSyncListener listener);

    boolean isSyncing();

    void stopSync();
}
