// Stand-in for the TTLock SDK: the answer interface of one lock call; the stand-in lock
// (api.TTLockClient) calls these on the main looper.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface ClearAllICCardCallback {
    void onClearAllICCardSuccess();

    void onFail(LockError error);
}
