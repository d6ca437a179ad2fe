/*
 * Describes a paged price list query: offset, limit and mt stay null until set.
 */
package com.evdavan.william.vo;

import java.io.Serializable;

public class PriceListRequest extends BaseRequest implements Serializable {

	private Integer offset;
	private Integer limit;
	private Integer mt;
	/**
	 * Unlike in MeterListRequest, ckv has no default here and stays null until set.
	 */
	private String ckv;
	/**
	 * Starts at -1 unless the caller sets another ptype.
	 */
	private Integer ptype = -1;
	public String getCkv() {
		return ckv;
	}
	public void setCkv(String ckv) {
		this.ckv = ckv;
	}
	public Integer getOffset() {
		return offset;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	public Integer getLimit() {
		return limit;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public Integer getMt() {
		return mt;
	}
	public void setMt(Integer mt) {
		this.mt = mt;
	}
	public Integer getPtype() {
		return ptype;
	}
	public void setPtype(Integer ptype) {
		this.ptype = ptype;
	}
	
	
}
