/*
 * Serializable response bean with ten fields: six named by one letter, plus two Float and two
 * String fields named poth. Each is reached only through a plain getter and setter with no
 * defaults, so every field is null until set.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetFreezeHisResponse implements Serializable {
    /**
     * Accessor names follow the JavaBeans pattern, so getM and setM expose a property named m, and
     * the same holds for the other one-letter fields.
     */
    private Long m;
    private Integer b;
    private String d;
    private String t;
    private Float p;
    private Float e;
    /**
     * poth1 and poth2 are Float while pothn1 and pothn2 are String. Nothing here links a number to
     * a string, so callers set each one separately.
     */
    private Float poth1;
    private Float poth2;
    private String pothn1;
    private String pothn2;

    public Long getM() {
        return m;
    }

    public void setM(Long m) {
        this.m = m;
    }

    public Integer getB() {
        return b;
    }

    public void setB(Integer b) {
        this.b = b;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public Float getP() {
        return p;
    }

    public void setP(Float p) {
        this.p = p;
    }

    public Float getE() {
        return e;
    }

    public void setE(Float e) {
        this.e = e;
    }

    public Float getPoth1() {
        return poth1;
    }

    public void setPoth1(Float poth1) {
        this.poth1 = poth1;
    }

    public Float getPoth2() {
        return poth2;
    }

    public void setPoth2(Float poth2) {
        this.poth2 = poth2;
    }

    public String getPothn1() {
        return pothn1;
    }

    public void setPothn1(String pothn1) {
        this.pothn1 = pothn1;
    }

    public String getPothn2() {
        return pothn2;
    }

    public void setPothn2(String pothn2) {
        this.pothn2 = pothn2;
    }

}
