/*
 * Pairs an owner id with one WeChat account's two name strings, an idx key and an isok status.
 * Each value passes unchanged through an accessor pair, and no field has a default.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * 管理员微信授权表
 */
public class OwnerwxListResponse implements Serializable {
    private Long idx;
    private Long ownerid;//商户id
    private String wxAcc;//授权微信名
    private String wxName;//授权微信登录名
    /**
     * A nullable Integer with no initial value, so an unset status reads as null rather than 0.
     */
    private Integer isok;

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public Long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(Long ownerid) {
        this.ownerid = ownerid;
    }

    public String getWxAcc() {
        return wxAcc;
    }

    public void setWxAcc(String wxAcc) {
        this.wxAcc = wxAcc;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public Integer getIsok() {
        return isok;
    }

    public void setIsok(Integer isok) {
        this.isok = isok;
    }
}
