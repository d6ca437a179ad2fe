/*
 * Carries one metid string, which stays null until set.
 */
package com.evdavan.william.vo;

public class ReadInstantRequest extends BaseRequest{
	private String metid;

	public String getMetid() {
		return metid;
	}

	public void setMetid(String metid) {
		this.metid = metid;
	}
}
