/*
 * Serializable bean that groups a few room-level values with a list of
 * RoomRecordMsgDevicesResponse elements in mets.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;
import java.util.List;

public class RoomRecordMsgResponse implements Serializable {

    private Float pledge;
    private String outTime;
    private Float leftfee;
    private String inTime;
    /**
     * Stored and returned by reference with no copy, so later changes to the list show through
     * getMets; it stays null, not empty, until set.
     */
    private List<RoomRecordMsgDevicesResponse> mets;

    public Float getPledge() {
        return pledge;
    }

    public void setPledge(Float pledge) {
        this.pledge = pledge;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public Float getLeftfee() {
        return leftfee;
    }

    public void setLeftfee(Float leftfee) {
        this.leftfee = leftfee;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public List<RoomRecordMsgDevicesResponse> getMets() {
        return mets;
    }

    public void setMets(List<RoomRecordMsgDevicesResponse> mets) {
        this.mets = mets;
    }
}
