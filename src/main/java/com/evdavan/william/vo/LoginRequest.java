/*
 * Holds the login fields nam, psw, androidV and lanuage. Unlike the other request types, it does
 * not extend BaseRequest and implements Serializable itself.
 */
package com.evdavan.william.vo;

import java.io.Serializable;

public class LoginRequest implements Serializable {

	/**
	 * A fixed id keeps serialized forms matching when the class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String nam;
	private String psw;
	private String androidV;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int lanuage;

	public String getNam() {
		return nam;
	}
	public void setNam(String nam) {
		this.nam = nam;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getAndroidV() {
		return androidV;
	}

	public void setAndroidV(String androidV) {
		this.androidV = androidV;
	}
	public int getLanuage() {
		return lanuage;
	}
	public void setLanuage(int lanuage) {
		this.lanuage = lanuage;
	}
	
}
