/*
 * Serializable row for one meter in a selectable list, starting unchecked with precent 0, inuse 1
 * and isout 0. Its natural order puts checked rows first.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetMets2PublicResponse implements Serializable,Comparable<GetMets2PublicResponse> {

	private Long MeterID;
	/**
	 * MeterInfo here is a String field, not the MeterInfo entity class.
	 */
	private String MeterInfo;
	private boolean checked = false;
	private float precent = 0;
	private Integer inuse = 1;
	private Integer isout = 0;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

	public Long getMeterID() {
		return MeterID;
	}

	public void setMeterID(Long meterID) {
		MeterID = meterID;
	}

	public String getMeterInfo() {
		return MeterInfo;
	}

	public void setMeterInfo(String meterInfo) {
		MeterInfo = meterInfo;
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


	// Checked items sort before unchecked ones; items with the same checked flag compare equal.
	@Override
	public int compareTo(GetMets2PublicResponse arg) {
		// A stable sort keeps the original order within each group: [A unchecked, B checked, C
		// unchecked, D checked] sorts to [B, D, A, C]. A null argument throws NullPointerException
		// when arg.checked is read.
		if(checked == arg.checked){
			return 0;
		}else if(!checked){
			return 1;

		}else {
			return -1;

		}

	}
}
