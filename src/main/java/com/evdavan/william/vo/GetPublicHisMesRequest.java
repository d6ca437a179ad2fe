/*
 * Carries one hisidx value, an Integer that stays null until set.
 */
package com.evdavan.william.vo;

public class GetPublicHisMesRequest extends BaseRequest{

	private Integer hisidx;

	public Integer getHisidx() {
		return hisidx;
	}

	public void setHisidx(Integer hisidx) {
		this.hisidx = hisidx;
	}
}
