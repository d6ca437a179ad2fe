/*
 * Plain holder for one failed transfer, one getter and setter per field with no logic; which of
 * the two arrays a row came from is not stored in it, so a caller must track that itself.
 */
package com.evdavan.william.entity.bean;

/**
 * One Alipay or WeChat payment whose transfer to the owner failed, from the "ali" or "wx" array.
 */
public class PayErrorInfo {

    private String ordertime;
    private String subject;
    private String body;
    /**
     * trans_fee is a Float here, so it arrives already numeric; it reads null when missing and
     * unboxing it then throws.
     */
    private Float trans_fee;
    private String trans_err;
    /**
     * login_id and login_name are two separate strings; nothing here keeps them consistent with
     * each other.
     */
    private String login_id;
    private String login_name;

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Float getTrans_fee() {
        return trans_fee;
    }

    public void setTrans_fee(Float trans_fee) {
        this.trans_fee = trans_fee;
    }

    public String getTrans_err() {
        return trans_err;
    }

    public void setTrans_err(String trans_err) {
        this.trans_err = trans_err;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }
}
