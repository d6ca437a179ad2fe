// Stand-in for the ESPTouch v2 library: a provisioner with no radio. It sends nothing on any
// network and so finds no device: startProvisioning answers onStart, and after the run's 90
// seconds onError ("no device answered") then onStop; stopProvisioning ends the run early with
// onStop. startSync answers onStart and stopSync onStop. Every answer is posted to the main
// looper.
package com.espressif.iot.esptouch2.provision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeoutException;

public class EspProvisioner implements IEspProvisioner {
    /** Length of one provisioning run. */
    private static final long PROVISIONING_TIME_MS = 90000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EspProvisioningListener provisioningListener;
    private Runnable provisioningEnd;
    private EspSyncListener syncListener;
    private boolean syncing;

    public EspProvisioner(Context context) {
    }

    @Override
    public synchronized void startProvisioning(EspProvisioningRequest request, EspProvisioningListener listener) {
        stopProvisioning();
        final EspProvisioningListener l = listener;
        provisioningListener = l;
        if (l != null) {
            mainHandler.post(l::onStart);
        }
        provisioningEnd = new Runnable() {
            @Override
            public void run() {
                synchronized (EspProvisioner.this) {
                    if (provisioningEnd != this) {
                        return;
                    }
                    provisioningEnd = null;
                    provisioningListener = null;
                }
                if (l != null) {
                    l.onError(new TimeoutException("No device answered"));
                    l.onStop();
                }
            }
        };
        mainHandler.postDelayed(provisioningEnd, PROVISIONING_TIME_MS);
    }

    @Override
    public synchronized boolean isProvisioning() {
        return provisioningEnd != null;
    }

    @Override
    public synchronized void stopProvisioning() {
        if (provisioningEnd == null) {
            return;
        }
        mainHandler.removeCallbacks(provisioningEnd);
        provisioningEnd = null;
        final EspProvisioningListener l = provisioningListener;
        provisioningListener = null;
        if (l != null) {
            mainHandler.post(l::onStop);
        }
    }

    @Override
    public synchronized void startSync(EspSyncListener listener) {
        stopSync();
        syncing = true;
        syncListener = listener;
        if (listener != null) {
            mainHandler.post(listener::onStart);
        }
    }

    @Override
    public synchronized boolean isSyncing() {
        return syncing;
    }

    @Override
    public synchronized void stopSync() {
        if (!syncing) {
            return;
        }
        syncing = false;
        final EspSyncListener l = syncListener;
        syncListener = null;
        if (l != null) {
            mainHandler.post(l::onStop);
        }
    }

    @Override
    public void close() {
        stopProvisioning();
        stopSync();
    }
}
