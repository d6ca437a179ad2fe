/*
 * Describes one history entry of a room lease: location, lease name, ckout and creation-time
 * strings, fee and deposit figures, a deposit period, the room index, an outIn flag and an owner
 * ID. Each field is a nullable wrapper or String behind a plain getter and setter.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetRoomRecordLisResponse implements Serializable {
    private Integer idx;//房间租约操作历史记录ID
    private String city;
    private String town;
    private String nam;//租约名字
    /**
     * Kept as raw strings with no parsing, so callers compare or format them themselves.
     */
    private String ckout;
    private String createTime;
    private Float fee;//租金
    private Float leftfee;//剩余水电费
    private Integer period;
    /**
     * pledge and pledge_need are separate figures, and nothing here compares them or computes one
     * from the other.
     */
    private Float pledge;

    private Float pledge_need;
    /**
     * Refers to the room, separate from idx, which identifies this history entry itself.
     */
    private Integer roomIdx;
    /**
     * An Integer flag with no codes defined in this class; it reads as null until set.
     */
    private Integer outIn;

    private Integer ownerid;

    public Integer getOutIn() {
        return outIn;
    }

    public void setOutIn(Integer outIn) {
        this.outIn = outIn;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCkout() {
        return ckout;
    }

    public void setCkout(String ckout) {
        this.ckout = ckout;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Float getFee() {
        return fee;
    }

    public void setFee(Float fee) {
        this.fee = fee;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public Float getLeftfee() {
        return leftfee;
    }

    public void setLeftfee(Float leftfee) {
        this.leftfee = leftfee;
    }

    public String getNam() {
        return nam;
    }

    public void setNam(String nam) {
        this.nam = nam;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Float getPledge() {
        return pledge;
    }

    public void setPledge(Float pledge) {
        this.pledge = pledge;
    }

    public Float getPledge_need() {
        return pledge_need;
    }

    public void setPledge_need(Float pledge_need) {
        this.pledge_need = pledge_need;
    }

    public Integer getRoomIdx() {
        return roomIdx;
    }

    public void setRoomIdx(Integer roomIdx) {
        this.roomIdx = roomIdx;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }
}
