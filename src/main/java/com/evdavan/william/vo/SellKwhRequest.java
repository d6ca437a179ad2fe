/*
 * Holds sellKwh, sellMoney, metid and iswifi as strings, so any number formatting is left to the
 * caller.
 */
package com.evdavan.william.vo;

public class SellKwhRequest extends BaseRequest{
	
	private String sellKwh;
	private String sellMoney;
	private String metid;
	private String iswifi;
	/**
	 * The only non-String field, an Integer that stays null until set.
	 */
	private Integer bill;

	public String getSellKwh() {
		return sellKwh;
	}

	public void setSellKwh(String sellKwh) {
		this.sellKwh = sellKwh;
	}

	public String getSellMoney() {
		return sellMoney;
	}

	public void setSellMoney(String sellMoney) {
		this.sellMoney = sellMoney;
	}

	public String getMetid() {
		return metid;
	}

	public void setMetid(String metid) {
		this.metid = metid;
	}

	public String getIswifi() {
		return iswifi;
	}

	public void setIswifi(String iswifi) {
		this.iswifi = iswifi;
	}

	public Integer getBill() {
		return bill;
	}

	public void setBill(Integer bill) {
		this.bill = bill;
	}
}
