/*
 * Holds a bind flag together with a Long and a String value for one entry, each set and read
 * through plain accessors with no checks.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetRoomDeivcesSetResponse implements Serializable {
    private Integer isbind;
    private Long mI;
    private String mN;

    public Integer getIsbind() {
        return isbind;
    }

    public void setIsbind(Integer isbind) {
        this.isbind = isbind;
    }

    public Long getMI() {
        return mI;
    }

    public void setMI(Long mI) {
        this.mI = mI;
    }

    public String getMN() {
        return mN;
    }

    public void setMN(String mN) {
        this.mN = mN;
    }
}
