package com.evdavan.william.vo;

/**
 * Defaults are Note "", PriceID 0, PriceMul 0 and meterModel "99". All other fields stay null
 * until set.
 */
public class AddMeterItem extends BaseRequest{

	private String MeterID;
	private String Tel;
	private String Name;
	private String Note = "";
	private String UserID;
	/**
	 * These are boxed with a default of 0, so the getters return null only after null is set
	 * explicitly.
	 */
	private Integer PriceID = 0;
	private Integer PriceMul = 0;
	
	
	/**
	 * Holds "99" until setMeterModel is called.
	 */
	private String meterModel = "99";
	private String warmkwh;
	private String sellmin;
	private String isAdd;

	private String index;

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
	 * @return the name
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		Name = name;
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
	 * @return the note
	 */
	public String getNote() {
		return Note;
	}
	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		Note = note;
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
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getWarmkwh() {
		return warmkwh;
	}
	public void setWarmkwh(String warmkwh) {
		this.warmkwh = warmkwh;
	}
	public String getSellmin() {
		return sellmin;
	}
	public void setSellmin(String sellmin) {
		this.sellmin = sellmin;
	}
	public String getIsAdd() {
		return isAdd;
	}
	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
	}
	public String getMeterModel() {
		return meterModel;
	}
	public void setMeterModel(String meterModel) {
		this.meterModel = meterModel;
	}
	/**
	 * Declared below the accessors but an ordinary field. It starts null, unlike
	 * EditMeterRequest's group, which starts as "0".
	 */
	private String group;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
