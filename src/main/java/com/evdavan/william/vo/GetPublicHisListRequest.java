/*
 * Bean whose three String properties are set by the caller and read back unchanged; it extends
 * BaseRequest, so a serialized request also carries loginid beside meterID, stime and etime.
 */
package com.evdavan.william.vo;

/**
 * Public-share records of one meter between two days (yyyy-MM-dd).
 */
public class GetPublicHisListRequest extends BaseRequest {

    private String meterID;
    private String stime;
    private String etime;

    public String getMeterID() {
        return meterID;
    }

    public void setMeterID(String meterID) {
        this.meterID = meterID;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }
}
