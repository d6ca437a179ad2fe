package com.evdavan.william.vo;

public class Link2UserRequest extends BaseRequest{
	
	/**
	 * These IDs are Long here, while AddMeterItem and EditMeterRequest hold MeterID and UserID as
	 * Strings.
	 */
	private Long MeterID;
	private Long UserID;
	
	/**
	 * @return the meterID
	 */
	public Long getMeterID() {
		return MeterID;
	}
	/**
	 * @param meterID the meterID to set
	 */
	public void setMeterID(Long meterID) {
		MeterID = meterID;
	}
	/**
	 * @return the userID
	 */
	public Long getUserID() {
		return UserID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(Long userID) {
		UserID = userID;
	}

}
