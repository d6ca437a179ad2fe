/*
 * Serializable bean of four fields passed through unchanged by their accessors; fee is a Float and
 * tp an Integer, both null until set, and dt is an unparsed String.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class SmsOrderResponse implements Serializable {

    private String dt;
    private Float fee;
    private String sub;
    private Integer tp;

    public Integer getTp() {
        return tp;
    }

    public void setTp(Integer tp) {
        this.tp = tp;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public Float getFee() {
        return fee;
    }

    public void setFee(Float fee) {
        this.fee = fee;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

}
