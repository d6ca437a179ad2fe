/*
 * Carries one message record tied to a meter id: a numeric log type, send time and text, two extra
 * strings and a read flag. Every member is a nullable wrapper or String passed unchanged through
 * its accessor pair, with no defaults, checks or conversions.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class NewsResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long meterid;
    private Integer logType;
    /**
     * Held as text, so whatever time format was stored comes back unchanged; no parsing happens
     * here.
     */
    private String sendTime;
    private String sendLog;
    private String data1;
    private String data2;
    private Integer readed; // 是否已读 1已读，0未读

    public Long getMeterid() {
        return meterid;
    }

    public void setMeterid(Long meterid) {
        this.meterid = meterid;
    }

    public Integer getLogType() {
        return logType;
    }

    public void setLogType(Integer logType) {
        this.logType = logType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendLog() {
        return sendLog;
    }

    public void setSendLog(String sendLog) {
        this.sendLog = sendLog;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public Integer getReaded() {
        return readed;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }
}
