package com.evdavan.william.vo;

public class AddUserRequest extends BaseRequest{

	private String uN;
	private String uI;
	private String tel;
	private String uT;
	private String psw;
	
	
	/**
	 * @return the uN
	 */
	public String getUN() {
		return uN;
	}
	/**
	 * @param uN the uN to set
	 */
	public void setUN(String uN) {
		this.uN = uN;
	}
	/**
	 * @return the uI
	 */
	public String getUI() {
		return uI;
	}
	/**
	 * @param uI the uI to set
	 */
	public void setUI(String uI) {
		this.uI = uI;
	}
	/**
	 * @return the tel
	 */
	public String getTel() {
		return tel;
	}
	/**
	 * @param tel the tel to set
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**
	 * @return the uT
	 */
	public String getUT() {
		return uT;
	}
	/**
	 * @param uT the uT to set
	 */
	public void setUT(String uT) {
		this.uT = uT;
	}
	
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}


	/**
	 * Only uN, uI and tel are printed. psw and uT never appear in this string.
	 */
	@Override
	public String toString() {
		return "AddUserRequest{uN='" + uN + "', uI='" + uI + "', tel='"
				+ tel + "'}";
	}
}
