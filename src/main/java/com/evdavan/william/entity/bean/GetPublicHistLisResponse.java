/*
 * Holds one meter-reading history entry as a serializable bean: paired old and new readings, dates
 * and money totals for one meter ID, plus a price and two integer flags. Every field sits behind a
 * plain getter and setter, with no checks and no derived values.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * 功能：设备的历史抄表记录Response
 */

public class GetPublicHistLisResponse implements Serializable {
    private Integer idx;//抄表记录ID
    /**
     * A Long, wider than the Integer record ID above, so meter IDs are not limited to 32 bits.
     */
    private Long metId;
    /**
     * Both dates are kept as raw strings and are not parsed or checked here, so whatever format is
     * set comes back unchanged.
     */
    private String dateOld;
    private String dateNew;
    private Float totalKwhOld;//旧电表读数
    private Float totalKwhNew;//新电表读数
    /**
     * Stored as given and not computed from the readings, so nothing here keeps it equal to
     * totalKwhNew minus totalKwhOld.
     */
    private Float useKwh;
    private Float outKwh;

    /**
     * The money counterparts of the kWh fields are also wrapper Floats, which stay null until set,
     * so callers must null-check them before unboxing.
     */
    private Float totalRmbOld;
    private Float totalRmbNew;
    private Float useRmb;
    private Float outRmb;

    /**
     * The field name is capitalised, and getPrice and setPrice are the accessors that reach it.
     */
    private Float Price;//电的单价
    /**
     * These Integer flags have no meaning defined in this class, and any value, including null, is
     * accepted.
     */
    private Integer precent_type;
    private Integer isTotalRmb;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public Long getMetId() {
        return metId;
    }

    public void setMetId(Long metId) {
        this.metId = metId;
    }

    public Float getTotalKwhOld() {
        return totalKwhOld;
    }

    public void setTotalKwhOld(Float totalKwhOld) {
        this.totalKwhOld = totalKwhOld;
    }

    public Float getTotalKwhNew() {
        return totalKwhNew;
    }

    public void setTotalKwhNew(Float totalKwhNew) {
        this.totalKwhNew = totalKwhNew;
    }

    public Float getUseKwh() {
        return useKwh;
    }

    public void setUseKwh(Float useKwh) {
        this.useKwh = useKwh;
    }

    public Float getOutKwh() {
        return outKwh;
    }

    public void setOutKwh(Float outKwh) {
        this.outKwh = outKwh;
    }

    public String getDateOld() {
        return dateOld;
    }

    public void setDateOld(String dateOld) {
        this.dateOld = dateOld;
    }

    public String getDateNew() {
        return dateNew;
    }

    public void setDateNew(String dateNew) {
        this.dateNew = dateNew;
    }

    public Float getPrice() {
        return Price;
    }

    public void setPrice(Float price) {
        Price = price;
    }

    public Integer getPrecent_type() {
        return precent_type;
    }

    public void setPrecent_type(Integer precent_type) {
        this.precent_type = precent_type;
    }

    public Float getTotalRmbOld() {
        return totalRmbOld;
    }

    public void setTotalRmbOld(Float totalRmbOld) {
        this.totalRmbOld = totalRmbOld;
    }

    public Float getTotalRmbNew() {
        return totalRmbNew;
    }

    public void setTotalRmbNew(Float totalRmbNew) {
        this.totalRmbNew = totalRmbNew;
    }

    public Float getOutRmb() {
        return outRmb;
    }

    public void setOutRmb(Float outRmb) {
        this.outRmb = outRmb;
    }

    public Float getUseRmb() {
        return useRmb;
    }

    public void setUseRmb(Float useRmb) {
        this.useRmb = useRmb;
    }

    public Integer getIsTotalRmb() {
        return isTotalRmb;
    }

    public void setIsTotalRmb(Integer isTotalRmb) {
        this.isTotalRmb = isTotalRmb;
    }


}
