/*
 * Carries a getuiid string and a deviceType value; deviceType starts at 0, and getuiid stays null
 * until set.
 */
package com.evdavan.william.vo;

import java.io.Serializable;

public class NewsListRequest extends BaseRequest implements Serializable{

	private String getuiid; // getui id
	private Integer deviceType = 0;
	public String getGetuiid() {
		return getuiid;
	}
	public void setGetuiid(String getuiid) {
		this.getuiid = getuiid;
	}
	public Integer getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}
	
	
	
}
