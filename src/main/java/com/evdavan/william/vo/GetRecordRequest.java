package com.evdavan.william.vo;

/**
 * All four fields are Strings and start null.
 */
public class GetRecordRequest extends BaseRequest{
	
	private String mType;
	
	private String metID;
	
	private String datatime;
	
	private String mYMD;
	
	/**
	 * @return the mType
	 */
	public String getMType() {
		return mType;
	}

	/**
	 * @param mType the mType to set
	 */
	public void setMType(String mType) {
		this.mType = mType;
	}

	/**
	 * @return the metID
	 */
	public String getMetID() {
		return metID;
	}

	/**
	 * @param metID the metID to set
	 */
	public void setMetID(String metID) {
		this.metID = metID;
	}

	/**
	 * @return the datatime
	 */
	public String getDatatime() {
		return datatime;
	}

	/**
	 * @param datatime the datatime to set
	 */
	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public String getMYMD() {
		return mYMD;
	}

	public void setMYMD(String mYMD) {
		this.mYMD = mYMD;
	}
	
}
