// Stand-in for the TTLock SDK: a plain stand-in lock instead of Bluetooth. Each call answers
// through its callback on the main looper, as the SDK does, the way a present, working lock
// would, with values taken from the call's own arguments. A scan finds one stand-in lock in
// setting mode and reports it again every second (as its advertising would) until the service
// is stopped. Nothing is sent over any radio or network.
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearAllICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ModifyAdminPasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetAutoLockingPeriodCallback;
import com.ttlock.bl.sdk.callback.SetLockSoundWithSoundVolumeCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.callback.SetNBServerCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.SoundVolume;

import org.json.JSONException;
import org.json.JSONObject;

public class TTLockClient {
    /** The one lock a scan finds. */
    private static final String LOCK_NAME = "S202_0A1B2C";
    private static final String LOCK_MAC = "D4:3A:0C:0A:1B:2C";
    private static final int LOCK_RSSI = -60;
    private static final int LOCK_BATTERY = 100;
    /** Finger presses the lock asks for when enrolling a fingerprint. */
    private static final int FINGERPRINT_PRESSES = 4;
    private static final long SCAN_REPORT_INTERVAL_MS = 1000L;

    private static final TTLockClient DEFAULT = new TTLockClient();

    private long fingerprintCount;
    private long cardCount;
    private Handler scanHandler;
    private Runnable scanReport;

    private TTLockClient() {
    }

    public static TTLockClient getDefault() {
        return DEFAULT;
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void prepareBTService(Context context) {
    }

    /**
     * Always true in this stub, unlike the SDK, which reports whether the phone's Bluetooth is
     * switched on.
     */
    public boolean isBLEEnabled(Context context) {
        return true;
    }

    /**
     * Does nothing in this stub, unlike the SDK, which asks the user to switch Bluetooth on.
     */
    public void requestBleEnable(Activity activity) {
    }

    public synchronized void startScanLock(final ScanLockCallback callback) {
        stopScan();
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.onScanLockSuccess(new ExtendedBluetoothDevice(LOCK_NAME, LOCK_MAC, LOCK_RSSI, true));
                handler.postDelayed(this, SCAN_REPORT_INTERVAL_MS);
            }
        };
        scanHandler = handler;
        scanReport = report;
        handler.post(report);
    }

    public void stopBTService() {
        stopScan();
    }

    private synchronized void stopScan() {
        if (scanHandler != null) {
            scanHandler.removeCallbacks(scanReport);
        }
        scanHandler = null;
        scanReport = null;
    }

    public void initLock(ExtendedBluetoothDevice device, final InitLockCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("lockName", device.getName());
            data.put("lockMac", device.getAddress());
            data.put("initTime", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String lockData = data.toString();
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onInitLockSuccess(lockData);
            }
        });
    }

    public void setNBServerInfo(short port, String ip, String lockData, final SetNBServerCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                // Battery is always 100 here and port and ip are ignored, while the SDK passes on
                // the level the lock itself reports.
                callback.onSetNBServerSuccess(LOCK_BATTERY);
            }
        });
    }

    public void setLockTime(long timestamp, String lockData, String lockMac, final SetLockTimeCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSetTimeSuccess();
            }
        });
    }

    public void resetLock(String lockData, String lockMac, final ResetLockCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onResetLockSuccess();
            }
        });
    }

    public void controlLock(int controlAction, String lockData, String lockMac, final ControlLockCallback callback) {
        // Battery is fixed at 100 and the time is the phone's clock here, where the SDK takes both
        // from the lock's answer.
        final ControlLockResult result = new ControlLockResult(controlAction, LOCK_BATTERY, System.currentTimeMillis());
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onControlLockSuccess(result);
            }
        });
    }

    public void getOperationLog(int logType, String lockData, String lockMac, final GetOperationLogCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                // Always an empty JSON array in this stub, while the SDK returns the records read
                // from the lock.
                callback.onGetLogSuccess("[]");
            }
        });
    }

    public void addFingerprint(long startDate, long endDate, String lockData, String lockMac,
                               final AddFingerprintCallback callback) {
        final long fingerprintNumber;
        synchronized (this) {
            // The number comes from a counter kept in memory, so the first call gives 100001, the
            // next 100002, and the count starts over when the process restarts; the SDK takes the
            // number from the lock.
            fingerprintNumber = 100000L + (++fingerprintCount);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onEnterAddMode(FINGERPRINT_PRESSES);
            }
        });
        for (int i = 1; i < FINGERPRINT_PRESSES; i++) {
            final int count = i;
            answer(new Runnable() {
                @Override
                public void run() {
                    callback.onCollectFingerprint(count);
                }
            });
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onAddFingerpintFinished(fingerprintNumber);
            }
        });
    }

    public void addICCard(long startDate, long endDate, String lockData, String lockMac,
                          final AddICCardCallback callback) {
        final long cardNumber;
        synchronized (this) {
            // The same counter scheme for cards: the first card is 1000000001, then 1000000002,
            // and so on.
            cardNumber = 1000000000L + (++cardCount);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onEnterAddMode();
            }
        });
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onAddICCardSuccess(cardNumber);
            }
        });
    }

    public void createCustomPasscode(final String passcode, long startDate, long endDate, String lockData,
                                     String lockMac, final CreateCustomPasscodeCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onCreateCustomPasscodeSuccess(passcode);
            }
        });
    }

    public void modifyAdminPasscode(final String passcode, String lockData, String lockMac,
                                    final ModifyAdminPasscodeCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onModifyAdminPasscodeSuccess(passcode);
            }
        });
    }

    public void resetPasscode(final String lockData, String lockMac, final ResetPasscodeCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onResetPasscodeSuccess(lockData);
            }
        });
    }

    public void deleteFingerprint(String fingerprintNumber, String lockData, String lockMac,
                                  final DeleteFingerprintCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteFingerprintSuccess();
            }
        });
    }

    public void deletePasscode(String passcode, String lockData, String lockMac,
                               final DeletePasscodeCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeletePasscodeSuccess();
            }
        });
    }

    public void deleteICCard(String cardNumber, String lockData, String lockMac,
                             final DeleteICCardCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteICCardSuccess();
            }
        });
    }

    public void clearAllFingerprints(String lockData, String lockMac, final ClearAllFingerprintCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onClearAllFingerprintSuccess();
            }
        });
    }

    public void clearAllICCard(String lockData, String lockMac, final ClearAllICCardCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onClearAllICCardSuccess();
            }
        });
    }

    public void setLockSoundWithSoundVolume(SoundVolume soundVolume, String lockData,
                                            final SetLockSoundWithSoundVolumeCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSetLockSoundSuccess();
            }
        });
    }

    public void setAutomaticLockingPeriod(int seconds, String lockData, String lockMac,
                                          final SetAutoLockingPeriodCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSetAutoLockingPeriodSuccess();
            }
        });
    }
}
