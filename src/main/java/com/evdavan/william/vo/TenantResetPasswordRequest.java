/*
 * Carries one uI string, which stays null until set.
 */
package com.evdavan.william.vo;

public class TenantResetPasswordRequest extends BaseRequest {
	private String uI;

	public String getUI() {
		return uI;
	}

	public void setUI(String uI) {
		this.uI = uI;
	}
}
