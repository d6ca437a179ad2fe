/*
 * Describes a paged meter list query: offset and limit stay null until set, and ckv, mt, model,
 * group and nosell act as filters.
 */
package com.evdavan.william.vo;

import java.io.Serializable;

public class MeterListRequest extends BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer offset;

	private Integer limit;

	/**
	 * ckv starts empty, not null.
	 */
	private String ckv ="";
	private Integer mt;
	/**
	 * The defaults model 3, group -10 and nosell 0 are sent as they are unless the caller
	 * overrides them, while mt stays null.
	 */
	private Integer model =3;
	private Integer group =-10;
	private Integer nosell = 0;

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

	public Integer getModel() {
		return model;
	}

	public void setModel(Integer model) {
		this.model = model;
	}

	public Integer getGroup() {
		return group;
	}

	public void setGroup(Integer group) {
		this.group = group;
	}

	public Integer getNosell() {
		return nosell;
	}

	public void setNosell(Integer nosell) {
		this.nosell = nosell;
	}
}
