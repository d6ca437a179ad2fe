package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * A fingerprint stored in a lock, as listed by the server.
 * The stored name carries the adder's tag before the first "_" ("u5t9_Name"): the name getter
 * returns the part after it (the whole name when there is no "_", null when unset), and the
 * _all getter returns it as stored. Dates are epoch milliseconds, 0 meaning permanent.
 */
public class ttlockFingerResponse implements Serializable {

    private Integer lockId;
    private Integer fingerprintId;
    private String fingerprintNumber;
    private String fingerprintName;
    private Long startDate;
    private Long endDate;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public Integer getFingerprintId() {
        return fingerprintId;
    }

    public void setFingerprintId(Integer fingerprintId) {
        this.fingerprintId = fingerprintId;
    }

    public String getFingerprintNumber() {
        return fingerprintNumber;
    }

    public void setFingerprintNumber(String fingerprintNumber) {
        this.fingerprintNumber = fingerprintNumber;
    }

    public String getFingerprintName() {
        if (fingerprintName == null) {
            return null;
        }
        int cut = fingerprintName.indexOf('_');
        return cut < 0 ? fingerprintName : fingerprintName.substring(cut + 1);
    }

    public String getFingerprintName_all() {
        return fingerprintName;
    }

    public void setFingerprintName(String fingerprintName) {
        this.fingerprintName = fingerprintName;
    }

    public long getStartDate() {
        return startDate == null ? 0 : startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate == null ? 0 : endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
