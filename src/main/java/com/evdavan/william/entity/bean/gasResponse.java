/*
 * A serializable bean whose boxed Long, Float, Integer and String fields are filled and read only
 * through plain getters and setters, with no checks or conversions. Every field is boxed, so any
 * field that is never set stays null rather than 0.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

// Field names match the keys of the server's JSON response.
public class gasResponse implements Serializable {

    /**
     * Fixed at 1L so serialized instances stay readable after recompiling; changing it makes older
     * serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Long i;
    private String mn;
    private Float wk;
    private Float enk;
    private String dt;
    private Integer rs;
    private Float tok;
    private Integer x;
    private String oth;
    private Float tom;
    private Float enm;
    private Integer a;
    private Integer s;
    private Float v;
    private String tN;
    private String tkwh2;

    public Long getI() {
        return i;
    }

    public void setI(Long i) {
        this.i = i;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public Float getWk() {
        return wk;
    }

    public void setWk(Float wk) {
        this.wk = wk;
    }

    public Float getEnk() {
        return enk;
    }

    public void setEnk(Float enk) {
        this.enk = enk;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public Integer getRs() {
        return rs;
    }

    public void setRs(Integer rs) {
        this.rs = rs;
    }

    public Float getTok() {
        return tok;
    }

    public void setTok(Float tok) {
        this.tok = tok;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public String getOth() {
        return oth;
    }

    public void setOth(String oth) {
        this.oth = oth;
    }

    public Float getTom() {
        return tom;
    }

    public void setTom(Float tom) {
        this.tom = tom;
    }

    public Float getEnm() {
        return enm;
    }

    public void setEnm(Float enm) {
        this.enm = enm;
    }

    public Integer getA() {
        return a;
    }

    public void setA(Integer a) {
        this.a = a;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public Float getV() {
        return v;
    }

    public void setV(Float v) {
        this.v = v;
    }

    /**
     * The lower-case t after get is needed because introspection turns gettN into the property
     * name tN, matching the field, whereas getTN would yield TN.
     */
    public String gettN() {
        return tN;
    }

    public void settN(String tN) {
        this.tN = tN;
    }

    /**
     * Held as a String, unlike the numeric Float fields, so no number conversion happens on set or
     * get.
     */
    public String getTkwh2() {
        return tkwh2;
    }

    public void setTkwh2(String tkwh2) {
        this.tkwh2 = tkwh2;
    }
}
