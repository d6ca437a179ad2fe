/*
 * Serializable record of one operation: an Integer type code, three Double amounts named energy,
 * price and recharge, a task Date, a token string and two Integer status codes. Each is accessed
 * through a plain getter and setter.
 */
package com.evdavan.william.entity;

import java.io.Serializable;
import java.util.Date;

public class OperateRecord implements Serializable {
	
	private Integer optType;
	/**
	 * Amounts are Double here, while the response beans in the bean package use Float, so moving a
	 * value between them needs a conversion to float.
	 */
	private Double energy;
	private Double price;
	private Double recharge;
	/**
	 * The setter stores the given Date reference itself, so later changes to that Date object show
	 * through getTaskTime.
	 */
	private Date   taskTime;
	private String token;
	private Integer dealModule;
	private Integer primaryKeyStatus;
	
	public Integer getOptType() {
		return optType;
	}
	
	public void setOptType(Integer optType) {
		this.optType = optType;
	}
	
	public Double getEnergy() {
		return energy;
	}
	
	public void setEnergy(Double energy) {
		this.energy = energy;
	}
	
	public Double getPrice() {
		return price;
	}
	
	public void setPrice(Double price) {
		this.price = price;
	}
	
	public Double getRecharge() {
		return recharge;
	}
	
	public void setRecharge(Double recharge) {
		this.recharge = recharge;
	}
	
	public Date getTaskTime() {
		return taskTime;
	}
	
	public void setTaskTime(Date taskTime) {
		this.taskTime = taskTime;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getDealModule() {
		return dealModule;
	}

	public void setDealModule(Integer dealModule) {
		this.dealModule = dealModule;
	}

	public Integer getPrimaryKeyStatus() {
		return primaryKeyStatus;
	}

	public void setPrimaryKeyStatus(Integer primaryKeyStatus) {
		this.primaryKeyStatus = primaryKeyStatus;
	}
	
}
