/*
 * Groups thirteen private Float fields, all starting null, in a Serializable class whose serial
 * version the runtime computes from its shape.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class OtherParam3G implements Serializable {

    private Float v1;
    private Float v2;
    private Float v3;
    private Float a1;
    private Float a2;
    private Float a3;
    private Float pf1;
    private Float pf2;
    private Float pf3;
    private Float pfA;
    private Float aA;
    private Float allPower;

    private Float hz;

}
