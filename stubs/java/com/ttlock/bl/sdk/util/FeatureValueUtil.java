// Stand-in for the TTLock SDK: which features a lock has. Every lock the app handles is the
// stand-in lock of api.TTLockClient, a Bluetooth lock with passcodes (0), IC cards (1) and
// fingerprints (2) and no NB-IoT module (16).
package com.ttlock.bl.sdk.util;

public class FeatureValueUtil {
    private static final int PASSCODE = 0;
    private static final int IC = 1;
    private static final int FINGER_PRINT = 2;

    public static boolean isSupportFeature(String lockData, int feature) {
        return feature == PASSCODE || feature == IC || feature == FINGER_PRINT;
    }
}
