/*
 * Serializable bean mixing scalar values with fastjson JSONArray fields; accessors store and
 * return each value as given, and every field starts null.
 */
package com.evdavan.william.entity.bean;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class SmsResponse implements Serializable {

    private Long sidx;
    private Float mon;
    /**
     * No code here keeps any Integer field such as off, low, trans, steal or rmdue in step with
     * the size of any JSONArray; callers set each one separately.
     */
    private Integer off;
    /**
     * JSONArray fields are held by reference with no copy, so changes made to an array after it is
     * set, or through the array a getter returns, show up in this bean.
     */
    private JSONArray mets;
    private Integer low;
    private JSONArray metslow;
    private Integer trans;
    private JSONArray metstrans;
    private Integer login;
    /**
     * steal here is an Integer while ReadInstantResponse.steal is a Float; the two are separate
     * fields in separate types.
     */
    private Integer steal;
    private JSONArray metsste;
    private Integer rmdue;
    private JSONArray romdue;
    /**
     * JSONArray elements are untyped Objects, so callers cast or convert each element themselves.
     */
    private JSONArray roms;

    public Long getSidx() {
        return sidx;
    }

    public void setSidx(Long sidx) {
        this.sidx = sidx;
    }

    public Float getMon() {
        return mon;
    }

    public void setMon(Float mon) {
        this.mon = mon;
    }

    public Integer getOff() {
        return off;
    }

    public void setOff(Integer off) {
        this.off = off;
    }

    public JSONArray getMets() {
        return mets;
    }

    public void setMets(JSONArray mets) {
        this.mets = mets;
    }

    public Integer getLow() {
        return low;
    }

    public void setLow(Integer low) {
        this.low = low;
    }

    public JSONArray getMetslow() {
        return metslow;
    }

    public void setMetslow(JSONArray metslow) {
        this.metslow = metslow;
    }

    public Integer getTrans() {
        return trans;
    }

    public void setTrans(Integer trans) {
        this.trans = trans;
    }

    public JSONArray getMetstrans() {
        return metstrans;
    }

    public void setMetstrans(JSONArray metstrans) {
        this.metstrans = metstrans;
    }

    public Integer getLogin() {
        return login;
    }

    public void setLogin(Integer login) {
        this.login = login;
    }

    public Integer getSteal() {
        return steal;
    }

    public void setSteal(Integer steal) {
        this.steal = steal;
    }

    public JSONArray getMetsste() {
        return metsste;
    }

    public void setMetsste(JSONArray metsste) {
        this.metsste = metsste;
    }

    public Integer getRmdue() {
        return rmdue;
    }

    public void setRmdue(Integer rmdue) {
        this.rmdue = rmdue;
    }

    public JSONArray getRomdue() {
        return romdue;
    }

    public void setRomdue(JSONArray romdue) {
        this.romdue = romdue;
    }

    public JSONArray getRoms() {
        return roms;
    }

    public void setRoms(JSONArray roms) {
        this.roms = roms;
    }


}
