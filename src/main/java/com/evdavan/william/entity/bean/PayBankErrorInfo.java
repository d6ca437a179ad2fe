/*
 * Plain holder for one unpaid bank settlement, with one getter and setter per field and no checks,
 * so codes and text come through exactly as the server sent them.
 */
package com.evdavan.william.entity.bean;

/**
 * One bank-settled payment not yet paid out to the owner. The fee is a decimal string.
 */
public class PayBankErrorInfo {

    private String ordertime;
    private String out_trade_no;
    private String body;
    /**
     * trans_fee stays text, unlike the Float fee in PayErrorInfo, so parse it before adding
     * amounts; a null or non-numeric value makes that parse throw.
     */
    private String trans_fee;
    private Integer payby;// 1 WeChat, 2 Alipay, other
    /**
     * Codes other than -1, 0 and 1, or null, have no meaning listed here, so a display switch over
     * this field needs a default branch.
     */
    private Integer trans_flag;// -1 T+1 merged, 0 T+1 single, 1 real time
    /**
     * Error text of the failed payout as received; it may be null when no reason was sent.
     */
    private String trans_err;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTrans_fee() {
        return trans_fee;
    }

    public void setTrans_fee(String trans_fee) {
        this.trans_fee = trans_fee;
    }

    public Integer getPayby() {
        return payby;
    }

    public void setPayby(Integer payby) {
        this.payby = payby;
    }

    public Integer getTrans_flag() {
        return trans_flag;
    }

    public void setTrans_flag(Integer trans_flag) {
        this.trans_flag = trans_flag;
    }

    public String getTrans_err() {
        return trans_err;
    }

    public void setTrans_err(String trans_err) {
        this.trans_err = trans_err;
    }
}
