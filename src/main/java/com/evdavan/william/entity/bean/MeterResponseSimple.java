package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * Short form of a meter for the device lists (rows of value "d" of the meter list Method), keyed
 * by one or few letters. It travels to the detail screen as the "meterInfoSimple" extra and back
 * as "meterInfo", so it is Serializable. All fields are wrapper types and read null until set.
 */
public class MeterResponseSimple implements Serializable {
    private Long i;// meter id
    private String n;// name
    private Float w;// warning level of the remaining value
    private Integer m;// meter model: 1 total, 4 remaining time, other remaining balance
    private Integer g;// group index
    private Float e;// remaining energy (s_enablekwh)
    private Float t;// total energy (s_totalkwh)
    private Float p;// temperature in degrees Celsius
    private Integer x;// signal strength 0 to 100
    private Integer s;// link status
    private Integer l;// lovest flag
    private Integer c;// price id; 0 shows money
    private Integer r;// relay state
    private Integer a;// steal / alarm bits
    private Float tm;// total money
    private Float em;// remaining money
    private Integer pim;// price kept in the meter (0 energy, else money)
    private Integer o;// power source; null or 1 mains
    private Float v;// battery voltage

    /**
     * Copies the list fields of a full meter in one call, in the order of MeterResponse's getters:
     * id, name, warmKwh, meterModel, group, s_enablekwh, s_totalkwh, temper, xinhao, s, isLovest,
     * priceID, s_rs, steal, tom, enm, priceInMet. Power source and voltage keep their values.
     */
    public void setdata(Long i, String n, Float w, Integer m, Integer g, Float e, Float t, Float p,
                        Integer x, Integer s, Integer l, Integer c, Integer r, Integer a, Float tm,
                        Float em, Integer pim) {
        this.i = i;
        this.n = n;
        this.w = w;
        this.m = m;
        this.g = g;
        this.e = e;
        this.t = t;
        this.p = p;
        this.x = x;
        this.s = s;
        this.l = l;
        this.c = c;
        this.r = r;
        this.a = a;
        this.tm = tm;
        this.em = em;
        this.pim = pim;
    }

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

    public Float getW() {
        return w;
    }

    public void setW(Float w) {
        this.w = w;
    }

    public Integer getM() {
        return m;
    }

    public void setM(Integer m) {
        this.m = m;
    }

    public Integer getG() {
        return g;
    }

    public void setG(Integer g) {
        this.g = g;
    }

    public Float getE() {
        return e;
    }

    public void setE(Float e) {
        this.e = e;
    }

    public Float getT() {
        return t;
    }

    public void setT(Float t) {
        this.t = t;
    }

    public Float getP() {
        return p;
    }

    public void setP(Float p) {
        this.p = p;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public Integer getL() {
        return l;
    }

    public void setL(Integer l) {
        this.l = l;
    }

    public Integer getC() {
        return c;
    }

    public void setC(Integer c) {
        this.c = c;
    }

    public Integer getR() {
        return r;
    }

    public void setR(Integer r) {
        this.r = r;
    }

    public Integer getA() {
        return a;
    }

    public void setA(Integer a) {
        this.a = a;
    }

    public Float getTm() {
        return tm;
    }

    public void setTm(Float tm) {
        this.tm = tm;
    }

    public Float getEm() {
        return em;
    }

    public void setEm(Float em) {
        this.em = em;
    }

    public Integer getPim() {
        return pim;
    }

    public void setPim(Integer pim) {
        this.pim = pim;
    }

    public Integer getO() {
        return o;
    }

    public void setO(Integer o) {
        this.o = o;
    }

    public Float getV() {
        return v;
    }

    public void setV(Float v) {
        this.v = v;
    }
}
