/*
 * Serializable bean of four Long and three String fields, each with a getter and setter that store
 * and return the value unchanged; all start null.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class SmsLogResponse implements Serializable {

    private Long sidx;
    private String tel;
    private Long lt;
    private String st;
    /**
     * dt is kept as a String, so no date parsing or format check happens here; lt, to and by are
     * Long and may be null, so unboxing them unchecked throws NullPointerException.
     */
    private String dt;
    private Long to;
    private Long by;

    public Long getSidx() {
        return sidx;
    }

    public void setSidx(Long sidx) {
        this.sidx = sidx;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Long getLt() {
        return lt;
    }

    public void setLt(Long lt) {
        this.lt = lt;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public Long getTo() {
        return to;
    }

    public void setTo(Long to) {
        this.to = to;
    }

    public Long getBy() {
        return by;
    }

    public void setBy(Long by) {
        this.by = by;
    }

}
