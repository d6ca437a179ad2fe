/*
 * Serializable form of a meter selection row without the checked flag. Every field is boxed, so
 * any of them can be null, and setData fills all four in one call.
 */
package com.evdavan.william.entity;

import java.io.Serializable;

public class GTSetItemPost implements Serializable {
	
	private Long meterID;
	private Float precent;
	private Integer inuse;
	private Integer isout;
	
	public Long getMeterID() {
		return meterID;
	}
	
	public void setMeterID(Long meterID) {
		this.meterID = meterID;
	}
	
	public Float getPrecent() {
		return precent;
	}
	
	public void setPrecent(Float precent) {
		this.precent = precent;
	}
	
	public Integer getInuse() {
		return inuse;
	}
	
	public void setInuse(Integer inuse) {
		this.inuse = inuse;
	}

	public Integer getIsout() {
		return isout;
	}

	public void setIsout(Integer isout) {
		this.isout = isout;
	}
	/**
	 * Overwrites all four fields together. Passing null for any argument clears that field rather
	 * than keeping its earlier value.
	 */
	public void setData(Long meterID, Float precent, Integer inuse, Integer isout){
		this.meterID = meterID;
		this.precent = precent;
		this.inuse= inuse;
		this.isout = isout;
	}
}
