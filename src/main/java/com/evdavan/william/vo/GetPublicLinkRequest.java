/*
 * Carries one publicx string, which stays null until set.
 */
package com.evdavan.william.vo;

public class GetPublicLinkRequest extends BaseRequest{

	private String publicx;

	public String getPublicx() {
		return publicx;
	}

	public void setPublicx(String publicx) {
		this.publicx = publicx;
	}
}
