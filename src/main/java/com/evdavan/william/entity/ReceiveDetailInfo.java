/*
 * Plain data holder for one detail row: each field has a bare getter and setter with no checks or
 * conversion, so any field reads null until its setter runs.
 */
package com.evdavan.william.entity;

import java.util.Date;

/**
 * One row of the receipt / payment detail list: device, status, amount received and time.
 */
public class ReceiveDetailInfo {

    private String deviceName;
    private String deviceNo;
    /**
     * status and receive are wrapper types, so unboxing them into int or double throws
     * NullPointerException when the server left them out.
     */
    private Integer status;
    private Double receive;
    private Date time;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getReceive() {
        return receive;
    }

    public void setReceive(Double receive) {
        this.receive = receive;
    }

    public Date getTime() {
        return time;
    }

    /**
     * The Date passed in is stored as is and returned by getTime, so changing that object later
     * changes this row too.
     */
    public void setTime(Date time) {
        this.time = time;
    }
}
