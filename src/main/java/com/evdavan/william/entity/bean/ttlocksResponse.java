package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * One lock bound to a room, as listed by the server. Passed between screens as the "lockInfo"
 * extra, so it is Serializable. The alias is returned as stored.
 */
public class ttlocksResponse implements Serializable {

    private Integer lockId;
    private String lockName;
    private String lockAlias;
    private String lockData;
    private String lockMac;
    private Integer electricQuantity;

    /**
     * Unboxing throws NullPointerException when lockId was never set.
     */
    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getLockAlias() {
        return lockAlias;
    }

    public void setLockAlias(String lockAlias) {
        this.lockAlias = lockAlias;
    }

    public String getLockData() {
        return lockData;
    }

    public void setLockData(String lockData) {
        this.lockData = lockData;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    /**
     * Battery level in percent; 0 when the server sent none.
     */
    public int getElectricQuantity() {
        return electricQuantity == null ? 0 : electricQuantity;
    }

    public void setElectricQuantity(int electricQuantity) {
        this.electricQuantity = electricQuantity;
    }
}
