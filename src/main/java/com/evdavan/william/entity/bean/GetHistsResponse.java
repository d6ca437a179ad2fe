/*
 * Serializable response bean for a history list row. It is close to GetHistResponse but adds
 * T_index and payby and leaves out the fee, tf and sellby groups. Each field has a plain getter
 * and setter with no checks or derived values. Every field is a boxed or reference type, so each
 * is null until set.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetHistsResponse implements Serializable {

	/**
	 * T_index is its own Integer and is not tied to task_index or Station_index. Nothing here
	 * keeps them consistent.
	 */
	private Integer T_index;
	private Integer T_Status;
	private Integer result;
	private String userName;
	private String ownerName;
	private String operName;
	private Integer task_index;
	private Integer T_deck;
	private String dt;
	private Integer rs;
	private String metName;
	/**
	 * PublicId is a Long here, unlike the String PublicId in GetHistResponse. Parsing or
	 * formatting is needed when values move between the two beans.
	 */
	private Long PublicId;
	private String PublicName;
	private Integer userId;
	private Integer operator;
	private String T_Oth;

	private Integer Station_index;
	private Integer T_type;
	private Long T_MNo;
	private Float T_Data;
	private Float T_price;
	private Float T_Money;
	private String T_End;

	/**
	 * payby is free text, and the class does not check it against bank_tp or the per-channel task
	 * indexes.
	 */
	private String payby;

	/**
	 * bank_tp and the wx and bank task indexes are stored independently of task_index. A null in
	 * one never falls back to another.
	 */
	private Integer bank_tp;
	private Integer task_index_wx;
	private Integer task_index_bank;

	public Integer getT_index() {
		return T_index;
	}

	public void setT_index(Integer t_index) {
		this.T_index = t_index;
	}

	public Integer getT_type() {
		return T_type;
	}

	public void setT_type(Integer t_type) {
		this.T_type = t_type;
	}

	public Long getT_MNo() {
		return T_MNo;
	}

	public void setT_MNo(Long t_MNo) {
		this.T_MNo = t_MNo;
	}

	public Float getT_Data() {
		return T_Data;
	}

	public void setT_Data(Float t_Data) {
		this.T_Data = t_Data;
	}

	public Float getT_price() {
		return T_price;
	}

	public void setT_price(Float t_price) {
		this.T_price = t_price;
	}

	public Float getT_Money() {
		return T_Money;
	}

	public void setT_Money(Float t_Money) {
		this.T_Money = t_Money;
	}

	public String getT_End() {
		return T_End;
	}

	public void setT_End(String t_End) {
		this.T_End = t_End;
	}

	public Integer getT_Status() {
		return T_Status;
	}

	public void setT_Status(Integer t_Status) {
		this.T_Status = t_Status;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public Integer getTask_index() {
		return task_index;
	}

	public void setTask_index(Integer task_index) {
		this.task_index = task_index;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public Integer getRs() {
		return rs;
	}

	public void setRs(Integer rs) {
		this.rs = rs;
	}

	public String getPayby() {
		return payby;
	}

	public void setPayby(String payby) {
		this.payby = payby;
	}

    public Integer getTask_index_wx() {
        return task_index_wx;
    }

    public void setTask_index_wx(Integer task_index_wx) {
        this.task_index_wx = task_index_wx;
    }

    public Integer getTask_index_bank() {
        return task_index_bank;
    }

	public Integer getBank_tp() {
		return bank_tp;
	}

	public void setBank_tp(Integer bank_tp) {
		this.bank_tp = bank_tp;
	}

	public void setTask_index_bank(Integer task_index_bank) {
        this.task_index_bank = task_index_bank;
    }

	public Integer getT_deck() {
		return T_deck;
	}

	public void setT_deck(Integer t_deck) {
		this.T_deck = t_deck;
	}

	public String getMetName() {
		return metName;
	}

	public void setMetName(String metName) {
		this.metName = metName;
	}

	public Long getPublicId() {
		return PublicId;
	}

	/**
	 * Case alone separates the capitalised field from the parameter, so this plain assignment
	 * writes the field. If both names were made identical, the line would need this.
	 */
	public void setPublicId(Long publicId) {
		PublicId = publicId;
	}

	public String getPublicName() {
		return PublicName;
	}

	public void setPublicName(String publicName) {
		PublicName = publicName;
	}

	public String getT_Oth() {
		return T_Oth;
	}

	public void setT_Oth(String t_Oth) {
		this.T_Oth = t_Oth;
	}

	public Integer getStation_index() {
		return Station_index;
	}

	public void setStation_index(Integer station_index) {
		this.Station_index = station_index;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getOperator() {
		return operator;
	}

	public void setOperator(Integer operator) {
		this.operator = operator;
	}

}
