/*
 * A serializable bean for one lock's status values, mostly plain getters and setters over boxed
 * fields. Ten of the getters return int by unboxing their Integer fields, so those fields must be
 * set before they are read. The Long, String and Integer getters pass null through. The alias has
 * two readers: getLockAlias derives a part of the stored text on each call, and getLockAlias_all
 * returns it whole.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class ttlockStatusResponse implements Serializable {

    /**
     * These fields have no access modifier, so other classes in this package can read or assign
     * them directly, bypassing the setters.
     */
    Integer lockId;
    String lockName;
    String lockAlias;
    String lockMac;
    String noKeyPwd;
    Integer electricQuantity;
    Long timezoneRawOffset;
    String featureValue;
    String modelNum;
    String hardwareRevision;
    String firmwareRevision;
    Long date;
    Integer autoLockTime;
    Integer soundVolume;

    Integer lockSound;
    Integer privacyLock;
    Integer tamperAlert;
    Integer resetButton;
    Integer openDirection;
    Integer passageMode;
    Integer passageModeAutoUnlock;

    /**
     * Unboxes lockId, so if it was never set this throws NullPointerException; the same holds for
     * every getter here that returns int.
     */
    public int getLockId() {
        return lockId;
    }

    /**
     * The int argument is autoboxed, so after any int setter its field is non-null.
     */
    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    /**
     * Returns the part after the first underscore: "A_B" and "A_B_C" give "B", "_B" gives "B".
     * An alias that "_" does not split in two ("AB", "A_"), or null, is returned as it is.
     */
    public String getLockAlias() {
        // The alias is split each time it is read; this getter never changes the stored value
        // itself.
        return lockAlias == null || lockAlias.split("_").length < 2 ? lockAlias : lockAlias.split("_")[1];
    }

    /**
     * Returns the stored alias unsplit, so "A_B" gives "A_B" where getLockAlias gives "B".
     */
    public String getLockAlias_all() {
        return lockAlias;
    }

    public void setLockAlias(String lockAlias) {
        this.lockAlias = lockAlias;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getNoKeyPwd() {
        return noKeyPwd;
    }

    public String getFeatureValue() {
        return featureValue;
    }

    public void setFeatureValue(String featureValue) {
        this.featureValue = featureValue;
    }

    public void setNoKeyPwd(String noKeyPwd) {
        this.noKeyPwd = noKeyPwd;
    }

    public int getElectricQuantity() {
        return electricQuantity;
    }

    public void setElectricQuantity(int electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    /**
     * Returns the boxed Long as stored, so an unset offset comes back as null instead of throwing.
     */
    public Long getTimezoneRawOffset() {
        return timezoneRawOffset;
    }

    public void setTimezoneRawOffset(Long timezoneRawOffset) {
        this.timezoneRawOffset = timezoneRawOffset;
    }

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public int getAutoLockTime() {
        return autoLockTime;
    }

    public void setAutoLockTime(int autoLockTime) {
        this.autoLockTime = autoLockTime;
    }

    public int getLockSound() {
        return lockSound;
    }

    public void setLockSound(int lockSound) {
        this.lockSound = lockSound;
    }

    public int getPrivacyLock() {
        return privacyLock;
    }

    public void setPrivacyLock(int privacyLock) {
        this.privacyLock = privacyLock;
    }

    public int getTamperAlert() {
        return tamperAlert;
    }

    public void setTamperAlert(int tamperAlert) {
        this.tamperAlert = tamperAlert;
    }

    public int getResetButton() {
        return resetButton;
    }

    public void setResetButton(int resetButton) {
        this.resetButton = resetButton;
    }

    public int getOpenDirection() {
        return openDirection;
    }

    public void setOpenDirection(int openDirection) {
        this.openDirection = openDirection;
    }

    public int getPassageMode() {
        return passageMode;
    }

    public void setPassageMode(int passageMode) {
        this.passageMode = passageMode;
    }

    public int getPassageModeAutoUnlock() {
        return passageModeAutoUnlock;
    }

    public void setPassageModeAutoUnlock(int passageModeAutoUnlock) {
        this.passageModeAutoUnlock = passageModeAutoUnlock;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Unlike the other settings, soundVolume is read and written as Integer, so null is allowed in
     * both directions.
     */
    public Integer getSoundVolume() {
        return soundVolume;
    }

    public void setSoundVolume(Integer soundVolume) {
        this.soundVolume = soundVolume;
    }

}
