/*
 * Holds one price record: id, name, base price and category, create and change times, descriptive
 * text, and two extra prices, each with a name string. Accessor pairs pass every value through
 * unchanged, and toString builds a one-line text summary of part of the record.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;
import java.util.Date;

public class PriceResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer PriceID;//价格id
    private String PriceName;//价格名称
    /**
     * Float, so values carry single-precision rounding; compare them with a tolerance rather than
     * by exact equality.
     */
    private Float Price;//价格
    private Integer priceType;// 价格类目
    private Date CreateTime;
    private Date ChangeTime;
    private String PriceInfo;//价格桌面数据
    private String Pnote;
    /**
     * The extra prices and their name strings are stored independently; nothing requires a name
     * when a price is set, or the other way round.
     */
    private Float PriceOth;
    private Float PriceOth2;
    private String PriceOthN;
    private String PriceOthN2;

    public Integer getPriceID() {
        return PriceID;
    }

    public void setPriceID(Integer priceID) {
        PriceID = priceID;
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

    public Integer getPriceType() {
        return priceType;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public Date getChangeTime() {
        return ChangeTime;
    }

    public void setChangeTime(Date changeTime) {
        ChangeTime = changeTime;
    }

    public String getPriceInfo() {
        return PriceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        PriceInfo = priceInfo;
    }

    public String getPnote() {
        return Pnote;
    }

    public void setPnote(String pnote) {
        Pnote = pnote;
    }

    public Float getPriceOth() {
        return PriceOth;
    }

    public void setPriceOth(Float priceOth) {
        PriceOth = priceOth;
    }

    public Float getPriceOth2() {
        return PriceOth2;
    }

    public void setPriceOth2(Float priceOth2) {
        PriceOth2 = priceOth2;
    }

    public String getPriceOthN() {
        return PriceOthN;
    }

    public void setPriceOthN(String priceOthN) {
        PriceOthN = priceOthN;
    }

    public String getPriceOthN2() {
        return PriceOthN2;
    }

    public void setPriceOthN2(String priceOthN2) {
        PriceOthN2 = priceOthN2;
    }

    /**
     * Lists PriceID, PriceName, Price, both times, PriceInfo and Pnote; priceType and the four
     * PriceOth fields are left out of the text. Null members print as null and Dates use
     * Date.toString, so a record with only id 7 and price 1.5 set gives PriceResponse{PriceID=7,
     * PriceName='null', Price=1.5, CreateTime=null, ChangeTime=null, PriceInfo='null',
     * Pnote='null'}.
     */
    @Override
    public String toString() {
        return "PriceResponse{" +
                "PriceID=" + PriceID +
                ", PriceName='" + PriceName + '\'' +
                ", Price=" + Price +
                ", CreateTime=" + CreateTime +
                ", ChangeTime=" + ChangeTime +
                ", PriceInfo='" + PriceInfo + '\'' +
                ", Pnote='" + Pnote + '\'' +
                '}';
    }
}
