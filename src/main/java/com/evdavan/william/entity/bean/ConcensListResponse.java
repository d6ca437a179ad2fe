package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * One concentrator row of the concentrator list (value "d"), keyed by short names. Handed on as the
 * "concenInfo" extra, so it is Serializable.
 */
public class ConcensListResponse implements Serializable {

    private Long i;// concentrator id
    private String n;// name
    private String c;// serial / port number
    private Integer contp;// link type: 1 LoRa, 2 RS485, 3 collector meter
    private Float p;// temperature
    private Integer s;// status: 0 offline, 1 online, 2 waiting to send, 3 never connected
    private String t;// note
    private Integer x;// signal strength

    public Long getI() {
        return i;
    }

    public void setI(Long i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public Integer getContp() {
        return contp;
    }

    public void setContp(Integer contp) {
        this.contp = contp;
    }

    public Float getP() {
        return p;
    }

    public void setP(Float p) {
        this.p = p;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }
}
