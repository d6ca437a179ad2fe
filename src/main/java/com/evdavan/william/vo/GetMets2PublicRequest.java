package com.evdavan.william.vo;

public class GetMets2PublicRequest extends BaseRequest{
	
	/**
	 * mettype starts as "1" and ckv as empty, so neither is null by default.
	 */
	private String mettype = "1";

	private String ckv = "";



	/**
	 * @return the ckv
	 */
	public String getCkv() {
		return ckv;
	}



	/**
	 * @param ckv the ckv to set
	 */
	public void setCkv(String ckv) {
		this.ckv = ckv;
	}



	public String getMettype() {
		return mettype;
	}



	public void setMettype(String mettype) {
		this.mettype = mettype;
	}

}
