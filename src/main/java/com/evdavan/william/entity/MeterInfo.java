/*
 * Serializable record of one meter's details: Name, Tel and Note strings, price IDs and names,
 * warmKwh and powerGate settings, the s_-prefixed group, and type, result and status codes. Each
 * field has a plain getter and setter with no validation or derived values. Every field is a boxed
 * or reference type, so each is null until set.
 */
package com.evdavan.william.entity;

import java.io.Serializable;
import java.util.Date;

public class MeterInfo implements Serializable {

    /**
     * Field names here start with a capital letter while setter parameters do not. Java is
     * case-sensitive, so an assignment like MeterID = meterID writes the field without needing
     * this.
     */
    private Long MeterID;
	private Integer PriceID;
	private String Name;
	private String Tel;
	private String Note;
    private Integer iswifimeter;
    private Float warmKwh;
    private Integer powerGate;
    private Long UserID;//用户ID
    private String priceN;//电价名称
    /**
     * Separate from priceN even though both carry the same note. Setting one never changes the
     * other, so code that reads one must be sure the caller filled that one.
     */
    private String PriceName;//电价名称
    private Float Price;
    /**
     * The s_ fields are independent values and no link between them is enforced here. s_datetime
     * holds the Date reference handed to the setter, not a copy.
     */
    private Float s_enablekwh;
    private Date s_datetime;
    private Integer s_rs;
    private String userName;
    private Integer type;//表类型
    private Integer result;
    private Integer T_Status;

    public Long getMeterID() {
        return MeterID;
    }

    public void setMeterID(Long meterID) {
        MeterID = meterID;
    }

    public Integer getPriceID() {
        return PriceID;
    }

    public void setPriceID(Integer priceID) {
        PriceID = priceID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public Integer getIswifimeter() {
        return iswifimeter;
    }

    public void setIswifimeter(Integer iswifimeter) {
        this.iswifimeter = iswifimeter;
    }

    public Float getWarmKwh() {
        return warmKwh;
    }

    public void setWarmKwh(Float warmKwh) {
        this.warmKwh = warmKwh;
    }

    public Integer getPowerGate() {
        return powerGate;
    }

    public void setPowerGate(Integer powerGate) {
        this.powerGate = powerGate;
    }

    public Long getUserID() {
        return UserID;
    }

    public void setUserID(Long userID) {
        UserID = userID;
    }

    public String getPriceN() {
        return priceN;
    }

    public void setPriceN(String priceN) {
        this.priceN = priceN;
    }


    public String getPriceName() {
        return PriceName;
    }

    public void setPriceName(String priceName) {
        PriceName = priceName;
    }

    public Float getPrice() {
        return Price;
    }

    public void setPrice(Float price) {
        Price = price;
    }

    public Float getS_enablekwh() {
        return s_enablekwh;
    }

    public void setS_enablekwh(Float s_enablekwh) {
        this.s_enablekwh = s_enablekwh;
    }

    public Date getS_datetime() {
        return s_datetime;
    }

    public void setS_datetime(Date s_datetime) {
        this.s_datetime = s_datetime;
    }

    public Integer getS_rs() {
        return s_rs;
    }

    public void setS_rs(Integer s_rs) {
        this.s_rs = s_rs;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getT_Status() {
        return T_Status;
    }

    public void setT_Status(Integer t_Status) {
        T_Status = t_Status;
    }
}
