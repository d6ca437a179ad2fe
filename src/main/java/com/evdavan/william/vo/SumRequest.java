/*
 * Carries one getuiId string, which stays null until set.
 */
package com.evdavan.william.vo;

public class SumRequest extends BaseRequest {

	private String getuiId;

	public String getGetuiId() {
		return getuiId;
	}

	public void setGetuiId(String getuiId) {
		this.getuiId = getuiId;
	}
}
