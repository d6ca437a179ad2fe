/*
 * Serializable bean holding a flat set of values, each a private boxed or String field with a
 * getter and setter that pass the value through unchanged. Nothing here computes, validates or
 * links fields: counts, flags and amounts are Integer or Float and may be null, and date-like
 * values are kept as Strings with no parsing or format check. Callers own every rule about which
 * fields belong together and what their values mean.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class RoomResponse implements Serializable {

    /**
     * The fixed serialVersionUID keeps old serialized instances readable after compatible changes
     * such as adding a field, which then reads back as null; removing the constant makes Java
     * compute a different one, and old streams then fail with InvalidClassException, while
     * changing a field's type also breaks reading them.
     */
    private static final long serialVersionUID = 1L;

    private String haverentDate;
    private Integer idx;
    private String nam;
    private String town;
    private Integer ownerid;
    private String ckout;
    /**
     * Amounts use mixed types: buyfee and leftfee are Float while fee, pledge and pledge_need are
     * Integer, so code combining them unboxes and widens to float, and throws NullPointerException
     * if any of them is null.
     */
    private Float buyfee;
    private Integer period;
    private Integer pledge;
    private Integer pledge_need;
    private Integer userid;
    private String city;
    private String creatTime;
    private Integer fee;
    private String feeOth;
    /**
     * haveRent is an Integer, not a boolean, as are canpay and isRead; any int value or null can
     * be stored, and nothing here maps them to true or false.
     */
    private Integer haveRent;
    private Float leftfee;
    /**
     * userN, userNam and user_n, and likewise userTel and user_t, are separate fields with no link
     * between them; setting one leaves the others as they were, so callers must fill whichever
     * ones consumers read.
     */
    private String userN;
    private String rentDue;
    private Integer canpay;
    private String inDate;
    private String userNam;
    private String userTel;
    private String userCard;
    private String userAddr;
    private String user_n;
    private String user_t;
    private Integer rent_unit;
    private Integer isRead;
    private String agreeMent;
    /**
     * agreeMent and agreeMentNew are independent Strings; setting agreeMentNew does not replace or
     * clear agreeMent.
     */
    private String agreeMentNew;
    private Integer warmDayCnt;
    /**
     * dueOn and dueOff are stored independently, with no ordering or range check between them.
     */
    private Integer dueOn;
    private Integer dueOff;

    /**
     * Accessor names fix the bean property names, so getHaverentDate exposes haverentDate;
     * renaming an accessor renames the property that introspection-based mappers see, even if the
     * field keeps its name.
     */
    public String getHaverentDate() {
        return haverentDate;
    }

    public void setHaverentDate(String haverentDate) {
        this.haverentDate = haverentDate;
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

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public String getCkout() {
        return ckout;
    }

    public void setCkout(String ckout) {
        this.ckout = ckout;
    }

    public Float getBuyfee() {
        return buyfee;
    }

    public void setBuyfee(Float buyfee) {
        this.buyfee = buyfee;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getPledge() {
        return pledge;
    }

    public void setPledge(Integer pledge) {
        this.pledge = pledge;
    }

    public Integer getPledge_need() {
        return pledge_need;
    }

    public void setPledge_need(Integer pledge_need) {
        this.pledge_need = pledge_need;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public String getFeeOth() {
        return feeOth;
    }

    public void setFeeOth(String feeOth) {
        this.feeOth = feeOth;
    }

    public Integer getHaveRent() {
        return haveRent;
    }

    public void setHaveRent(Integer haveRent) {
        this.haveRent = haveRent;
    }

    public Float getLeftfee() {
        return leftfee;
    }

    public void setLeftfee(Float leftfee) {
        this.leftfee = leftfee;
    }

    public String getUserN() {
        return userN;
    }

    public void setUserN(String userN) {
        this.userN = userN;
    }

    public String getRentDue() {
        return rentDue;
    }

    public void setRentDue(String rentDue) {
        this.rentDue = rentDue;
    }

    public Integer getCanpay() {
        return canpay;
    }

    public void setCanpay(Integer canpay) {
        this.canpay = canpay;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getUserNam() {
        return userNam;
    }

    public void setUserNam(String userNam) {
        this.userNam = userNam;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    public String getUserAddr() {
        return userAddr;
    }

    public void setUserAddr(String userAddr) {
        this.userAddr = userAddr;
    }

    public String getUser_n() {
        return user_n;
    }

    public void setUser_n(String user_n) {
        this.user_n = user_n;
    }

    public String getUser_t() {
        return user_t;
    }

    public void setUser_t(String user_t) {
        this.user_t = user_t;
    }

    public Integer getRent_unit() {
        return rent_unit;
    }

    public void setRent_unit(Integer rent_unit) {
        this.rent_unit = rent_unit;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getAgreeMent() {
        return agreeMent;
    }

    public void setAgreeMent(String agreeMent) {
        this.agreeMent = agreeMent;
    }

    public String getAgreeMentNew() {
        return agreeMentNew;
    }

    public void setAgreeMentNew(String agreeMentNew) {
        this.agreeMentNew = agreeMentNew;
    }

    public Integer getWarmDayCnt() {
        return warmDayCnt;
    }

    public void setWarmDayCnt(Integer warmDayCnt) {
        this.warmDayCnt = warmDayCnt;
    }

    public Integer getDueOn() {
        return dueOn;
    }

    public void setDueOn(Integer dueOn) {
        this.dueOn = dueOn;
    }

    public Integer getDueOff() {
        return dueOff;
    }

    public void setDueOff(Integer dueOff) {
        this.dueOff = dueOff;
    }

}
