/*
 * Serializable response bean of ten short-named fields: one Long, three Strings, one Integer and
 * five Floats. Each is reached only through a plain getter and setter with no defaults or checks,
 * so every field is null until set.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetPublicHisOutResponse implements Serializable {

	private Long mi;
	private String mn;
	private Integer ism;
	private String sd;
	private String ed;
	/**
	 * Nothing here derives one Float from the others or checks how they relate. Each value is
	 * stored exactly as the caller passes it.
	 */
	private Float sk;
	private Float ek;
	private Float uk;
	private Float um;
	private Float sp;

	public Long getMi() {
		return mi;
	}

	public void setMi(Long mi) {
		this.mi = mi;
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getEd() {
		return ed;
	}

	public void setEd(String ed) {
		this.ed = ed;
	}

	public Float getSk() {
		return sk;
	}

	public void setSk(Float sk) {
		this.sk = sk;
	}

	public Float getEk() {
		return ek;
	}

	public void setEk(Float ek) {
		this.ek = ek;
	}

	public Float getUk() {
		return uk;
	}

	public void setUk(Float uk) {
		this.uk = uk;
	}

	public String getMn() {
		return mn;
	}

	public void setMn(String mn) {
		this.mn = mn;
	}

	public Integer getIsm() {
		return ism;
	}

	public void setIsm(Integer ism) {
		this.ism = ism;
	}

	public Float getUm() {
		return um;
	}

	public void setUm(Float um) {
		this.um = um;
	}

	public Float getSp() {
		return sp;
	}

	public void setSp(Float sp) {
		this.sp = sp;
	}

}
