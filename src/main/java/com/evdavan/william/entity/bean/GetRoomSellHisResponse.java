/*
 * Holds one sale entry from a room's rental history: term unit, count and dates, rent, floor,
 * deposit months and amount, a money figure, status and creation time. Unlike the order bean, the
 * counts and codes are primitive ints that read as 0 when never set, while the amounts are Floats
 * that read as null.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetRoomSellHisResponse implements Serializable {
    /**
     * An unset unit reads as 0, a value outside the listed 1 and 2.
     */
    private int rent_unit;                  //租期单位1、天  2、月（4周）
    private String rent_to;                     //租期结束日期
    private String rent_fm;                     //租期开始日期
    private int rent_num;                     //租期数
    private Float rent;                     //租金

    /**
     * As a primitive int, a floor that was never set reads as 0, which can't be told apart from an
     * explicitly set 0.
     */
    private int deck;                   //所在楼层（-1代表地下层)
    private int period;//押金月数
    private Float pledge;

    /**
     * Stored separately from rent and pledge and not derived from them here.
     */
    private Float money;
    private int status;

    private String createTime;

    public Float getPledge() {
        return pledge;
    }

    public void setPledge(Float pledge) {
        this.pledge = pledge;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public Float getRent() {
        return rent;
    }

    public void setRent(Float rent) {
        this.rent = rent;
    }

    public int getRent_unit() {
        return rent_unit;
    }

    public void setRent_unit(int rent_unit) {
        this.rent_unit = rent_unit;
    }

    public String getRent_fm() {
        return rent_fm;
    }

    public void setRent_fm(String rent_fm) {
        this.rent_fm = rent_fm;
    }

    public String getRent_to() {
        return rent_to;
    }

    public void setRent_to(String rent_to) {
        this.rent_to = rent_to;
    }

    public int getRent_num() {
        return rent_num;
    }

    public void setRent_num(int rent_num) {
        this.rent_num = rent_num;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDeck() {
        return deck;
    }

    public void setDeck(int deck) {
        this.deck = deck;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
