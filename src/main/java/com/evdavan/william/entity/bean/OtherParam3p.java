/*
 * Plain holder for nine readings in three groups of three: a1 to a3, v1 to v3 and p1 to p3 each
 * line up with phases 1, 2 and 3, and every field has a bare getter and setter.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * Three-phase readings of an instant read: current (A), voltage (V) and power (kW) per phase.
 * Like OtherParam1p it declares no serialVersionUID.
 */
public class OtherParam3p implements Serializable {

    /**
     * Float wrappers, so an absent reading stays null rather than 0 and must be checked before
     * unboxing or arithmetic.
     */
    private Float a1;
    private Float a2;
    private Float a3;
    private Float v1;
    private Float v2;
    private Float v3;
    /**
     * The three p values share one unit, so total power is their plain sum, e.g. 1.2 + 0.8 + 1.0
     * gives 3.0 kW with no conversion.
     */
    private Float p1;
    private Float p2;
    private Float p3;

    public Float getA1() {
        return a1;
    }

    public void setA1(Float a1) {
        this.a1 = a1;
    }

    public Float getA2() {
        return a2;
    }

    public void setA2(Float a2) {
        this.a2 = a2;
    }

    public Float getA3() {
        return a3;
    }

    public void setA3(Float a3) {
        this.a3 = a3;
    }

    public Float getV1() {
        return v1;
    }

    public void setV1(Float v1) {
        this.v1 = v1;
    }

    public Float getV2() {
        return v2;
    }

    public void setV2(Float v2) {
        this.v2 = v2;
    }

    public Float getV3() {
        return v3;
    }

    public void setV3(Float v3) {
        this.v3 = v3;
    }

    public Float getP1() {
        return p1;
    }

    public void setP1(Float p1) {
        this.p1 = p1;
    }

    public Float getP2() {
        return p2;
    }

    public void setP2(Float p2) {
        this.p2 = p2;
    }

    public Float getP3() {
        return p3;
    }

    public void setP3(Float p3) {
        this.p3 = p3;
    }
}
