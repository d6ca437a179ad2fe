/*
 * Holds a flat set of account values (identity and contact fields, owner links, payment-account
 * settings, timestamps, notice text and a PersonLimit object), each reached through a
 * getter/setter pair. The class does no checks or conversions, so every value comes back exactly
 * as it was set, null included. A new instance has every reference field null except the three
 * wrapper fields with initializers. It is marked Serializable, so a non-null PersonLimit must
 * itself be serializable for the whole object to serialize.
 */
package com.evdavan.william.entity.bean;

import com.evdavan.william.enviroment.PersonLimit;

import java.io.Serializable;
import java.util.Date;

public class LoginResponse implements Serializable {
    /**
     * Pinned to 1L, so Java serialization keeps accepting streams written by this class as long as
     * later field changes stay compatible; changing the number makes such streams fail to load.
     */
    private static final long serialVersionUID = 1L;
    private Integer ID;
    private String LoginID;
    private String Name;
    private String Tel;
    private Integer Lan;
    private Integer OwnerID;
    private Integer AccType;
    private Integer AccTypeDesc;
    private Long SMSID;
    private Integer UTC;
    private String OwnerLoginID;//主账户登录帐号
    private String OwnerName;//主账户姓名
    private String AlipayAccount;//微信收款帐号
    private String AlipayRealName;//微信姓名
    private Integer AlipayType;//支付宝或微信 (1为支付宝，2为微信)
    private Integer AlipayStatus;//支付宝或微信状态 1申请待审核，2通过服务待付,3服务已开通，4不通过
    private String AlipayBindUserId;//微信AppID,特约商户下为子商户appID
    /**
     * CreateTime and LastModifyTime hold java.util.Date references as given: the setters keep the
     * caller's object and the getters return it, so mutating that Date later changes what this
     * bean reports.
     */
    private Date CreateTime;
    private Date LastModifyTime;
    private String Remarks;
    private String WXID;// 微信接收卡费账户AppID
    private Integer WXListMd; //0旧接口不做二维码验证，1需二维码验证
    private String apiKey;
    private String NoticeText;
    /**
     * Primitive int starting at 0, so it can never be null; setListSort takes an int, so passing a
     * null Integer to it fails with NullPointerException at unboxing.
     */
    private int listSort = 0;
    /**
     * ccid_showpay, gg_max and gg_supper are the only wrapper fields with starting values (0, -1
     * and 1). A fresh instance reports these instead of null until a setter replaces them, and the
     * setters accept null.
     */
    private Integer ccid_showpay = 0;
    private Integer gg_max = -1;
    private Integer gg_supper = 1;
    private Integer WxAppIdx;
    /**
     * getPersonLimit hands back this same reference, so edits made through the returned object
     * show up here.
     */
    private PersonLimit personLimit;
    private Integer warmtag;//取暖器功能 1为启用

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String loginID) {
        LoginID = loginID;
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

    public Integer getLan() {
        return Lan;
    }

    public void setLan(Integer lan) {
        Lan = lan;
    }

    public Integer getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(Integer ownerID) {
        OwnerID = ownerID;
    }

    public Integer getAccType() {
        return AccType;
    }

    public void setAccType(Integer accType) {
        AccType = accType;
    }

    public Integer getAccTypeDesc() {
        return AccTypeDesc;
    }

    public void setAccTypeDesc(Integer accTypeDesc) {
        AccTypeDesc = accTypeDesc;
    }

    public Long getSMSID() {
        return SMSID;
    }

    public void setSMSID(Long SMSID) {
        this.SMSID = SMSID;
    }

    public Integer getUTC() {
        return UTC;
    }

    public void setUTC(Integer UTC) {
        this.UTC = UTC;
    }

    public String getOwnerLoginID() {
        return OwnerLoginID;
    }

    public void setOwnerLoginID(String ownerLoginID) {
        OwnerLoginID = ownerLoginID;
    }

    public String getOwnerName() {
        return OwnerName;
    }

    public void setOwnerName(String ownerName) {
        OwnerName = ownerName;
    }

    public String getAlipayAccount() {
        return AlipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        AlipayAccount = alipayAccount;
    }

    public String getAlipayRealName() {
        return AlipayRealName;
    }

    public void setAlipayRealName(String alipayRealName) {
        AlipayRealName = alipayRealName;
    }

    public Integer getAlipayType() {
        return AlipayType;
    }

    public void setAlipayType(Integer alipayType) {
        AlipayType = alipayType;
    }

    public Integer getAlipayStatus() {
        return AlipayStatus;
    }

    public void setAlipayStatus(Integer alipayStatus) {
        AlipayStatus = alipayStatus;
    }

    public String getAlipayBindUserId() {
        return AlipayBindUserId;
    }

    public void setAlipayBindUserId(String alipayBindUserId) {
        AlipayBindUserId = alipayBindUserId;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public Date getLastModifyTime() {
        return LastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        LastModifyTime = lastModifyTime;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String getWXID() {
        return WXID;
    }

    public void setWXID(String WXID) {
        this.WXID = WXID;
    }

    public Integer getWXListMd() {
        return WXListMd;
    }

    public void setWXListMd(Integer WXListMd) {
        this.WXListMd = WXListMd;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getNoticeText() {
        return NoticeText;
    }

    public void setNoticeText(String noticeText) {
        NoticeText = noticeText;
    }

    public int getListSort() {
        return listSort;
    }

    public void setListSort(int listSort) {
        this.listSort = listSort;
    }

    public Integer getWxAppIdx() {
        return WxAppIdx;
    }

    public void setWxAppIdx(Integer wxAppIdx) {
        WxAppIdx = wxAppIdx;
    }

    public PersonLimit getPersonLimit() {
        return personLimit;
    }

    public void setPersonLimit(PersonLimit personLimit) {
        this.personLimit = personLimit;
    }

    public Integer getWarmtag() {
        return warmtag;
    }

    public void setWarmtag(Integer warmtag) {
        this.warmtag = warmtag;
    }

    /**
     * The underscore accessor names here and on the two gg pairs set the property names that bean
     * introspection reports, so renaming an accessor renames the property.
     */
    public Integer getCcid_showpay() {
        return ccid_showpay;
    }

    public void setCcid_showpay(Integer ccid_showpay) {
        this.ccid_showpay = ccid_showpay;
    }

    public Integer getGg_max() {
        return gg_max;
    }

    public void setGg_max(Integer gg_max) {
        this.gg_max = gg_max;
    }

    public Integer getGg_supper() {
        return gg_supper;
    }

    public void setGg_supper(Integer gg_supper) {
        this.gg_supper = gg_supper;
    }

}
