/*
 * Holds pI, pN, pT, ps, isAlipay and telyzm as plain fields with accessors; the String fields stay
 * null until set.
 */
package com.evdavan.william.vo;

public class EditPayRequest extends BaseRequest {
	private String pI;
	private String pN;
	private String pT;
	private String ps;
	/**
	 * A primitive int, so it reads 0 until set and can never be null.
	 */
	private int isAlipay;
	private String telyzm;

	public String getPI() {
		return pI;
	}

	public void setPI(String pI) {
		this.pI = pI;
	}

	public String getPN() {
		return pN;
	}

	public void setPN(String pN) {
		this.pN = pN;
	}

	public String getPT() {
		return pT;
	}

	public void setPT(String pT) {
		this.pT = pT;
	}

	public String getPs() {
		return ps;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public int getIsAlipay() {
		return isAlipay;
	}

	public void setIsAlipay(int isAlipay) {
		this.isAlipay = isAlipay;
	}

	public String getTelyzm() {
		return telyzm;
	}

	public void setTelyzm(String telyzm) {
		this.telyzm = telyzm;
	}

}
