// Stand-in for the TTLock SDK: the error a lock call reports through onFail. The stand-in lock
// (api.TTLockClient) always answers as a present, working lock, so only SUCCESS exists.
package com.ttlock.bl.sdk.entity;

public enum LockError {
    SUCCESS(0, "success");

    private final int errorCode;
    private final String description;

    LockError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getIntErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
