/*
 * Carries a filter t and a ckv string; t stays null until set.
 */
package com.evdavan.william.vo;

import java.io.Serializable;

public class RoomListRequest extends BaseRequest implements Serializable{

	private Integer t;
	/**
	 * Starts empty, so it is never null unless set to null.
	 */
	private String ckv = "";//搜索关键字

	public String getCkv() {
		return ckv;
	}

	public void setCkv(String ckv) {
		this.ckv = ckv;
	}

	public Integer getT() {
		return t;
	}

	public void setT(Integer t) {
		this.t = t;
	}
}
