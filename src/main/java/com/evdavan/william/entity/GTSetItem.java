/*
 * Serializable holder for one meter's selection row: a checked flag, a meter ID, a float precent
 * and two Integer flags. Each is read and written through a plain getter and setter with no
 * checks.
 */
package com.evdavan.william.entity;

import java.io.Serializable;

public class GTSetItem implements Serializable {
	
	/**
	 * checked and precent are primitive, so an unset instance reports false and 0. meterID, inuse
	 * and isout are boxed and stay null until set.
	 */
	private boolean checked;
	private Long meterID;
	private float precent;
	private Integer inuse;
	private Integer isout;
	
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

	public Long getMeterID() {
		return meterID;
	}

	public void setMeterID(Long meterID) {
		this.meterID = meterID;
	}

	public float getPrecent() {
		return precent;
	}

	public void setPrecent(float precent) {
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

}
