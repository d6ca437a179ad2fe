/*
 * Carries one room order as a serializable bean: location and room name, money amounts, rental
 * term, payment method and status, task numbers, and the IDs of the people involved. Every field
 * is a nullable wrapper or a String behind a plain getter and setter, so nothing here checks codes
 * or derives one field from another.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetRoomOrderResponse implements Serializable {
    private Integer idx;                    //房间订单ID
    private String city;                    //地区
    private String town;
    private String nam;                     //房间名称
    /**
     * Stored apart from rent and pledge and not computed from them here, so it holds whatever
     * amount was set.
     */
    private Float money;
    private String createTime;              //订单时间
    private Float rent;                     //租金
    private Float pledge;

    private Integer deck;                   //所在楼层（-1代表地下层)
    /**
     * The unit, count and start and end dates describe the same term but are stored independently,
     * so changing one does not update the others.
     */
    private Integer rent_unit;                  //租期单位1、天  2、月（4周）
    /**
     * Both term dates are plain strings that are never parsed here, so any date arithmetic has to
     * happen in the caller.
     */
    private String rent_to;                     //租期结束日期
    private String rent_fm;                     //租期开始日期
    private Integer rent_num;                     //租期数
    /**
     * bank_tp and payby both describe the payment method but use different code sets by their
     * notes: Integer 1 to 5 versus String 0, 1, 10, 20 and 30. Converting between them means
     * mapping codes, not copying values.
     */
    private Integer bank_tp; //支付方式(完成后) 1         1、微信    2、支付宝   3、现金  4、银行  5、减免
    private String payby;//支付方式   0-现金   1-支付宝    10-微信  20-银行    30-减免
    /**
     * As a wrapper Integer it is null when unset rather than 0, so compare it with equals or
     * null-check it before unboxing.
     */
    private Integer status; //支付状态(完成后) 1   ：1 、未支付  2、已支付
    private Integer period;//押金月数
    /**
     * The three task numbers are stored side by side and nothing here links them, so any of them
     * may be null.
     */
    private Integer task_room_wx;//微信支付编号(可以空)
    private Integer task_room_bank;
    private Integer task_room;

    /**
     * The person IDs are Integer, narrower than the Long meter IDs used by the meter beans in this
     * package.
     */
    private Integer userId;//房客ID
    private Integer ownerid;//业主ID
    private Integer operator;//操作员ID


    public Integer getBank_tp() {
        return bank_tp;
    }

    public void setBank_tp(Integer bank_tp) {
        this.bank_tp = bank_tp;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getDeck() {
        return deck;
    }

    public void setDeck(Integer deck) {
        this.deck = deck;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getNam() {
        return nam;
    }

    public void setNam(String nam) {
        this.nam = nam;
    }


    public Integer getOperator() {
        return operator;
    }

    public void setOperator(Integer operator) {
        this.operator = operator;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public String getPayby() {
        return payby;
    }

    public void setPayby(String payby) {
        this.payby = payby;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Float getPledge() {
        return pledge;
    }

    public void setPledge(Float pledge) {
        this.pledge = pledge;
    }

    public Float getRent() {
        return rent;
    }

    public void setRent(Float rent) {
        this.rent = rent;
    }

    public String getRent_fm() {
        return rent_fm;
    }

    public void setRent_fm(String rent_fm) {
        this.rent_fm = rent_fm;
    }

    public Integer getRent_num() {
        return rent_num;
    }

    public void setRent_num(Integer rent_num) {
        this.rent_num = rent_num;
    }

    public String getRent_to() {
        return rent_to;
    }

    public void setRent_to(String rent_to) {
        this.rent_to = rent_to;
    }

    public Integer getRent_unit() {
        return rent_unit;
    }

    public void setRent_unit(Integer rent_unit) {
        this.rent_unit = rent_unit;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTask_room() {
        return task_room;
    }

    public void setTask_room(Integer task_room) {
        this.task_room = task_room;
    }

    public Integer getTask_room_bank() {
        return task_room_bank;
    }

    public void setTask_room_bank(Integer task_room_bank) {
        this.task_room_bank = task_room_bank;
    }

    public Integer getTask_room_wx() {
        return task_room_wx;
    }

    public void setTask_room_wx(Integer task_room_wx) {
        this.task_room_wx = task_room_wx;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
