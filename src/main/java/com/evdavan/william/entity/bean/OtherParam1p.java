/*
 * Carries three nullable Float values, vol, cur and pf, through plain accessor pairs with no
 * checks; its serial version is computed from the class shape.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class OtherParam1p implements Serializable {
    private Float vol;
    private Float cur;
    private Float pf;

    public Float getCur() {
        return cur;
    }

    public void setCur(Float cur) {
        this.cur = cur;
    }

    public Float getVol() {
        return vol;
    }

    public void setVol(Float vol) {
        this.vol = vol;
    }

    public Float getPf() {
        return pf;
    }

    public void setPf(Float pf) {
        this.pf = pf;
    }
}
