/*
 * Holds one price-scheme record (numeric idx, name, ptype and change time), stored and returned
 * unchanged by accessor pairs, with a serial version fixed at 1L.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 梯度电费名称
 */
public class PriceMulResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer idx;//价格id
    private String pnam;//价格名称
    private  Integer ptype;
    /**
     * The setter keeps the caller's Date object and the getter returns it, so changing that Date
     * afterwards changes this record's time too.
     */
    private Date ChangeTime;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getPnam() {
        return pnam;
    }

    public void setPnam(String pnam) {
        this.pnam = pnam;
    }

    public Integer getPtype() {
        return ptype;
    }

    public void setPtype(Integer ptype) {
        this.ptype = ptype;
    }

    public Date getChangeTime() {
        return ChangeTime;
    }

    public void setChangeTime(Date changeTime) {
        ChangeTime = changeTime;
    }
}
