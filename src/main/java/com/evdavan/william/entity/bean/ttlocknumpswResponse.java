package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * A passcode stored in a lock, as listed by the server.
 * The stored name carries the adder's tag before the first "_" ("u5t9_Name"): the name getter
 * returns the part after it (the whole name when there is no "_", null when unset), and the
 * _all getter returns it as stored. Dates are epoch milliseconds, 0 meaning permanent.
 */
public class ttlocknumpswResponse implements Serializable {

    private Integer lockId;
    private Integer keyboardPwdId;
    private String keyboardPwd;
    private String keyboardPwdName;
    private Integer keyboardPwdType;
    private Long startDate;
    private Long endDate;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public Integer getKeyboardPwdId() {
        return keyboardPwdId;
    }

    public void setKeyboardPwdId(Integer keyboardPwdId) {
        this.keyboardPwdId = keyboardPwdId;
    }

    public String getKeyboardPwd() {
        return keyboardPwd;
    }

    public void setKeyboardPwd(String keyboardPwd) {
        this.keyboardPwd = keyboardPwd;
    }

    public String getKeyboardPwdName() {
        if (keyboardPwdName == null) {
            return null;
        }
        int cut = keyboardPwdName.indexOf('_');
        return cut < 0 ? keyboardPwdName : keyboardPwdName.substring(cut + 1);
    }

    public String getKeyboardPwdName_all() {
        return keyboardPwdName;
    }

    public void setKeyboardPwdName(String keyboardPwdName) {
        this.keyboardPwdName = keyboardPwdName;
    }

    /**
     * 1 one-time, 2 permanent, 3 period, 4 clear code, 5 to 14 cyclic (weekend, daily, workday,
     * Monday to Sunday). Unboxing throws NullPointerException when unset.
     */
    public int getKeyboardPwdType() {
        return keyboardPwdType;
    }

    public void setKeyboardPwdType(int keyboardPwdType) {
        this.keyboardPwdType = keyboardPwdType;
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
