/*
 * Plain serializable bean for each element of RoomRecordMsgResponse.mets; its accessors copy
 * values in and out unchanged, and every field is a boxed type or String that stays null until
 * set.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and most changes to
 * its fields or methods make earlier serialized instances unreadable.
 */
public class RoomRecordMsgDevicesResponse  implements Serializable {

    /**
     * Bean property names come from accessors, so this field is exposed as meterModel through
     * getMeterModel, not as MeterModel.
     */
    private Integer MeterModel;
    private String Name;
    private Float T_Data;
    private Float T_Money;
    private Float T_price;
    private String dt;
    private String dt0;
    private Float enk;
    private Long metid;
    private Float oldUsed;
    private Float price;
    private Float tok;
    private Float tok0;

    public Integer getMeterModel() {
        return MeterModel;
    }

    /**
     * Capitalized fields are assigned without this because the parameter differs in case; renaming
     * the parameter to exactly match the field would make the line a self-assignment and leave the
     * field unchanged.
     */
    public void setMeterModel(Integer meterModel) {
        MeterModel = meterModel;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Float getT_Data() {
        return T_Data;
    }

    public void setT_Data(Float t_Data) {
        T_Data = t_Data;
    }

    public Float getT_Money() {
        return T_Money;
    }

    public void setT_Money(Float t_Money) {
        T_Money = t_Money;
    }

    public Float getT_price() {
        return T_price;
    }

    public void setT_price(Float t_price) {
        T_price = t_price;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getDt0() {
        return dt0;
    }

    public void setDt0(String dt0) {
        this.dt0 = dt0;
    }

    public Float getEnk() {
        return enk;
    }

    public void setEnk(Float enk) {
        this.enk = enk;
    }

    public Long getMetid() {
        return metid;
    }

    public void setMetid(Long metid) {
        this.metid = metid;
    }

    public Float getOldUsed() {
        return oldUsed;
    }

    public void setOldUsed(Float oldUsed) {
        this.oldUsed = oldUsed;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getTok() {
        return tok;
    }

    public void setTok(Float tok) {
        this.tok = tok;
    }

    public Float getTok0() {
        return tok0;
    }

    public void setTok0(Float tok0) {
        this.tok0 = tok0;
    }
}
