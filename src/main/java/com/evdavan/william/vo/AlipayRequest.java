/*
 * Mutable bean of String properties that a pay flow fills through setters and that is posted as
 * JSON from its getters. It inherits the login id from BaseRequest, so the payload also carries
 * loginid next to these fields. Each getter returns exactly what its setter last stored, with no
 * checks or conversion, so null, empty or repeated values pass through as they are.
 */
package com.evdavan.william.vo;

/**
 * Payment order request for the pay Methods (Alipay, WeChat, bank). Every field is a String and
 * starts null; taskindex (meter order) or taskroom (room order) holds the order id once placed.
 */
public class AlipayRequest extends BaseRequest {

    private String loginname;
    private String meterno;
    private String selleremail;
    private String subject;
    private String body;
    private String tradeno;
    private String transflag;
    private String fangdongid;
    private String fangdongname;
    private String taskindex;
    private String taskroom;

    /**
     * The getter and setter pairs follow the JavaBean pattern, so a bean-based serializer such as
     * fastjson writes each field under its getter's name, for example getTaskindex as taskindex
     * and getFangdongid as fangdongid.
     */
    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getMeterno() {
        return meterno;
    }

    public void setMeterno(String meterno) {
        this.meterno = meterno;
    }

    public String getSelleremail() {
        return selleremail;
    }

    public void setSelleremail(String selleremail) {
        this.selleremail = selleremail;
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

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getTransflag() {
        return transflag;
    }

    public void setTransflag(String transflag) {
        this.transflag = transflag;
    }

    public String getFangdongid() {
        return fangdongid;
    }

    public void setFangdongid(String fangdongid) {
        this.fangdongid = fangdongid;
    }

    public String getFangdongname() {
        return fangdongname;
    }

    public void setFangdongname(String fangdongname) {
        this.fangdongname = fangdongname;
    }

    public String getTaskindex() {
        return taskindex;
    }

    public void setTaskindex(String taskindex) {
        this.taskindex = taskindex;
    }

    public String getTaskroom() {
        return taskroom;
    }

    public void setTaskroom(String taskroom) {
        this.taskroom = taskroom;
    }
}
