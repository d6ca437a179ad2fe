/*
 * Holds the fields sent when editing a room and its tenancy: room, fee and pledge figures, current
 * and previous user ids, agreement strings, tenant contact details, due values and an extra fee
 * array. These are only plain fields with accessors, and nothing here checks or links values, so
 * each value sent is whatever the caller last set.
 */
package com.evdavan.william.vo;

import com.alibaba.fastjson.JSONArray;

public class EditRoomRequest extends BaseRequest{

	private Integer rI;
	/**
	 * Starts as an empty string rather than null.
	 */
	private String rN = "";
	private Integer fee;
	private Integer pledge;
	
	/**
	 * userid and userIdOld are separate Integer fields; setting one never changes the other.
	 */
	private Integer userid;
	private String town;
	/**
	 * needRent, canpay, rent_unit and isread are primitive ints, so they read 0 until set and can
	 * never be null, unlike the Integer fields.
	 */
	private int needRent;
	private int canpay;
	private String inDate;//入住时间

	/**
	 * Both agreement strings start empty, so an unset one is an empty string, not null.
	 */
	private String agreeMent = "";//当前合同
	private int rent_unit;
	private Integer userIdOld;
	private String outTime;//退出时间
	private String agreeMentNew = "";//新的合同
	private int isread;


	private String userTel;//租客电话
	private String userNam;//租客姓名
	private String userAddr;//租客地址
	private String userCard;//租客身份证号

	private Integer dueon;
	private Integer dueoff;
	private Integer warmdaycnt;
	/**
	 * Null until setFeeoth is called; no empty array is created here.
	 */
	private JSONArray feeoth;

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getUserNam() {
		return userNam;
	}

	public void setUserNam(String userNam) {
		this.userNam = userNam;
	}

	public String getUserAddr() {
		return userAddr;
	}

	public void setUserAddr(String userAddr) {
		this.userAddr = userAddr;
	}

	public String getUserCard() {
		return userCard;
	}

	public void setUserCard(String userCard) {
		this.userCard = userCard;
	}

	public Integer getDueon() {
		return dueon;
	}

	public void setDueon(Integer dueon) {
		this.dueon = dueon;
	}

	public Integer getDueoff() {
		return dueoff;
	}

	public void setDueoff(Integer dueoff) {
		this.dueoff = dueoff;
	}

	public Integer getWarmdaycnt() {
		return warmdaycnt;
	}

	public void setWarmdaycnt(Integer warmdaycnt) {
		this.warmdaycnt = warmdaycnt;
	}

	public Integer getFee() {
		return fee;
	}
	public void setFee(Integer fee) {
		this.fee = fee;
	}
	public String getOutTime() {
		return outTime;
	}
	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}
	/**
	 * Declared among the accessors but an ordinary field like the rest, null until set.
	 */
	private Integer period;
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
	/**
	 * getrI/setrI and getRI/setRI both read and write the single rI field, and getrN/setrN and
	 * getRN/setRN do the same for rN, so a value set through either spelling is returned by both.
	 */
	public Integer getrI() {
		return rI;
	}
	public void setrI(Integer rI) {
		this.rI = rI;
	}
	public String getrN() {
		return rN;
	}
	public void setrN(String rN) {
		this.rN = rN;
	}
	public Integer getRI() {
		return rI;
	}
	public void setRI(Integer rI) {
		this.rI = rI;
	}
	public String getRN() {
		return rN;
	}
	public void setRN(String rN) {
		this.rN = rN;
	}

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public Integer getUserIdOld() {
		return userIdOld;
	}

	public void setUserIdOld(Integer userIdOld) {
		this.userIdOld = userIdOld;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public int getNeedRent() {
		return needRent;
	}

	public void setNeedRent(int needRent) {
		this.needRent = needRent;
	}

	public int getCanpay() {
		return canpay;
	}

	public void setCanpay(int canpay) {
		this.canpay = canpay;
	}

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

	public int getRent_unit() {
		return rent_unit;
	}

	public void setRent_unit(int rent_unit) {
		this.rent_unit = rent_unit;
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

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public JSONArray getFeeoth() {
		return feeoth;
	}

	public void setFeeoth(JSONArray feeoth) {
		this.feeoth = feeoth;
	}
}
