package com.evdavan.william.vo;

/**
 * Unlike AddMeterItem, PriceID and PriceMul start null here. Only Remarks ("") and group ("0")
 * have defaults.
 */
public class EditMeterRequest extends BaseRequest{

	private String MeterID;
	private String Tel;
	private String MeterName;
	private String Remarks = "";
	private String UserID;
	private Integer PriceID;
	private Integer PriceMul;
	/**
	 * Spelled warmKwh and sellMin here but warmkwh and sellmin in AddMeterItem. The accessor names
	 * follow each class's spelling.
	 */
	private String warmKwh;
	private String sellMin;
	/**
	 * group is a String here, while MeterListRequest holds it as an Integer defaulting to -10.
	 */
	private String group = "0";
	/**
	 * wat2met and conn are Long while gtOn and gtOff are Integer. All four stay null until set.
	 */
	private Long wat2met;
	private Long conn;
	private Integer gtOn;
	private Integer gtOff;

	/**
	 * @return the warmKwh
	 */
	public String getWarmKwh() {
		return warmKwh;
	}
	/**
	 * @param warmKwh the warmKwh to set
	 */
	public void setWarmKwh(String warmKwh) {
		this.warmKwh = warmKwh;
	}
	/**
	 * @return the meterID
	 */
	public String getMeterID() {
		return MeterID;
	}
	/**
	 * @param meterID the meterID to set
	 */
	public void setMeterID(String meterID) {
		MeterID = meterID;
	}
	/**
	 * @return the tel
	 */
	public String getTel() {
		return Tel;
	}
	/**
	 * @param tel the tel to set
	 */
	public void setTel(String tel) {
		Tel = tel;
	}
	/**
	 * @return the meterName
	 */
	public String getMeterName() {
		return MeterName;
	}
	/**
	 * @param meterName the meterName to set
	 */
	public void setMeterName(String meterName) {
		MeterName = meterName;
	}
	/**
	 * @return the priceID
	 */
	public Integer getPriceID() {
		return PriceID;
	}
	/**
	 * @param priceID the priceID to set
	 */
	public void setPriceID(Integer priceID) {
		PriceID = priceID;
	}
	/**
	 * @return the priceMul
	 */
	public Integer getPriceMul() {
		return PriceMul;
	}
	/**
	 * @param priceMul the priceMul to set
	 */
	public void setPriceMul(Integer priceMul) {
		PriceMul = priceMul;
	}
	/**
	 * @return the remarks
	 */
	public String getRemarks() {
		return Remarks;
	}
	/**
	 * @param remarks the remarks to set
	 */
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	/**
	 * @return the userID
	 */
	public String getUserID() {
		return UserID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getSellMin() {
		return sellMin;
	}
	public void setSellMin(String sellMin) {
		this.sellMin = sellMin;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public Long getWat2met() {
		return wat2met;
	}
	public void setWat2met(Long wat2met) {
		this.wat2met = wat2met;
	}
	public Integer getGtOn() {
		return gtOn;
	}
	public void setGtOn(Integer gtOn) {
		this.gtOn = gtOn;
	}
	public Integer getGtOff() {
		return gtOff;
	}
	public void setGtOff(Integer gtOff) {
		this.gtOff = gtOff;
	}
	public Long getConn() {
		return conn;
	}
	public void setConn(Long conn) {
		this.conn = conn;
	}
}
