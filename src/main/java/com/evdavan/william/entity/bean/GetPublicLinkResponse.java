/*
 * Carries one meter link entry: a meter ID, a Float share, a descriptive string and two integer
 * flags, each behind a plain getter and setter.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetPublicLinkResponse implements Serializable {
    private Long metId;
    private Float precent;
    private String MeterInfo;
    private Integer inuse;//1、使用(默认)  0、取消

    /**
     * Both flags are wrapper Integers with no initial value here, so each reads as null until a
     * setter assigns it.
     */
    private Integer isout;

    public Long getMetId() {
        return metId;
    }

    public void setMetId(Long metId) {
        this.metId = metId;
    }

    public Float getPrecent() {
        return precent;
    }

    public void setPrecent(Float precent) {
        this.precent = precent;
    }

    public String getMeterInfo() {
        return MeterInfo;
    }

    public void setMeterInfo(String meterInfo) {
        MeterInfo = meterInfo;
    }

    public Integer getInuse() {
        return inuse;
    }

    public void setInuse(Integer inuse) {
        this.inuse = inuse;
    }

    public Integer getIsout() {
        return isout;
    }

    public void setIsout(Integer isout) {
        this.isout = isout;
    }

}
