package com.evdavan.william.vo;

/**
 * Operation records of one meter between two days (yyyy-MM-dd): mid is the meter id, st the first
 * day and et the last.
 */
public class GetHistsRequest extends BaseRequest {

    private String mid;
    private String st;
    private String et;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }
}
