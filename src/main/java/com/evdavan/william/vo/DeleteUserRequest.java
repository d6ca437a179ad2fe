/*
 * Adds one unbind value to DeletePriceRequest; it starts at 0 unless set.
 */
package com.evdavan.william.vo;

public class DeleteUserRequest extends DeletePriceRequest{

	
	private Integer unbind = 0;

	public Integer getUnbind() {
		return unbind;
	}

	public void setUnbind(Integer unbind) {
		this.unbind = unbind;
	}
	

}
