/*
 * Serializable bean holding ten String fields and one Integer; accessors pass values through
 * unchanged and toString renders part of the state as text.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class SummResponse implements Serializable {

	private String MetCnt;
	private String WatCnt;				// 水表总数
	private String UsersCnt_e;
	private String UsersCnt_w;
	private String useKwh;
	private String sellMoney_e;
	private String sellMoney_w;
	private String usem3;
	/**
	 * getuiCnt is the only Integer here; the other counts and amounts are Strings, so consumers
	 * parse them and handle null or non-numeric text themselves.
	 */
	private Integer getuiCnt;
	private String roomOutCnt;
	private String roomUnoutCnt;

	public String getMetCnt() {
		return MetCnt;
	}
	public void setMetCnt(String metCnt) {
		MetCnt = metCnt;
	}
	public String getWatCnt() {
		return WatCnt;
	}
	public void setWatCnt(String watCnt) {
		WatCnt = watCnt;
	}

	public String getUsersCnt_e() {
		return UsersCnt_e;
	}
	public void setUsersCnt_e(String usersCnt_e) {
		UsersCnt_e = usersCnt_e;
	}
	public String getUsersCnt_w() {
		return UsersCnt_w;
	}
	public void setUsersCnt_w(String usersCnt_w) {
		UsersCnt_w = usersCnt_w;
	}
	public String getUseKwh() {
		return useKwh;
	}
	public void setUseKwh(String useKwh) {
		this.useKwh = useKwh;
	}
	public String getSellMoney_e() {
		return sellMoney_e;
	}
	public void setSellMoney_e(String sellMoney_e) {
		this.sellMoney_e = sellMoney_e;
	}

	public String getSellMoney_w() {
		return sellMoney_w;
	}
	public void setSellMoney_w(String sellMoney_w) {
		this.sellMoney_w = sellMoney_w;
	}
	public String getUsem3() {
		return usem3;
	}
	public void setUsem3(String usem3) {
		this.usem3 = usem3;
	}

	public Integer getGetuiCnt() {
		return getuiCnt;
	}
	public void setGetuiCnt(Integer getuiCnt) {
		this.getuiCnt = getuiCnt;
	}

	public String getRoomOutCnt() {
		return roomOutCnt;
	}
	public void setRoomOutCnt(String roomOutCnt) {
		this.roomOutCnt = roomOutCnt;
	}
	public String getRoomUnoutCnt() {
		return roomUnoutCnt;
	}
	public void setRoomUnoutCnt(String roomUnoutCnt) {
		this.roomUnoutCnt = roomUnoutCnt;
	}

	/**
	 * Concatenation prints the first eight declared fields in order, with a null field shown as
	 * null; getuiCnt, roomOutCnt and roomUnoutCnt are not included, so a new field appears here
	 * only if added by hand.
	 */
	@Override
	public String toString() {
		return "SummResponse{MetCnt='" + MetCnt + "', WatCnt='" + WatCnt + "', UsersCnt_e='" + UsersCnt_e
				+ "', UsersCnt_w='" + UsersCnt_w + "', useKwh='" + useKwh + "', sellMoney_e='" + sellMoney_e
				+ "', sellMoney_w='" + sellMoney_w + "', usem3='" + usem3 + "'}";
	}
}
