/*
 * Plain holder for one renewal order, with one getter and setter per field and no parsing, so the
 * time, dates and fee stay strings exactly as received.
 */
package com.evdavan.william.entity.bean;

/**
 * One SIM-card (module) renewal order of a meter. The from and to dates are strings starting with
 * yyyy-MM-dd.
 */
public class MetccidlogInfo {

    private String ordertime;
    private String out_trade_no;
    private String subject;
    /**
     * total_fee is kept as text, so any sum or comparison needs a parse first, and that parse
     * throws on a null, empty or non-numeric value.
     */
    private String total_fee;
    /**
     * An Integer wrapper, so it reads null when absent and unboxing it then throws.
     */
    private Integer num;// renewed periods
    /**
     * Because these dates begin with yyyy-MM-dd, substring(0, 10) gives the day alone; a null or
     * shorter string makes that call throw.
     */
    private String dt_fm;
    private String dt_to;

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getDt_fm() {
        return dt_fm;
    }

    public void setDt_fm(String dt_fm) {
        this.dt_fm = dt_fm;
    }

    public String getDt_to() {
        return dt_to;
    }

    public void setDt_to(String dt_to) {
        this.dt_to = dt_to;
    }
}
