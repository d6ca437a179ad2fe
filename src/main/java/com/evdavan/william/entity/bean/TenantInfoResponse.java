/*
 * Serializable bean of nineteen private fields with paired getters and setters that store and
 * return values unchanged; every field starts null, and nothing here validates, defaults or
 * relates fields.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;
import java.util.Date;

public class TenantInfoResponse implements Serializable {

	private String adminID;
	private String UserType;
	private String Name;
	private String Tel;
	/**
	 * CreateTime and LastTime hold java.util.Date objects by reference, so mutating a Date after
	 * setting it, or the one a getter returns, changes this bean's value too.
	 */
	private Date CreateTime;
	private Date LastTime;
	/**
	 * O_Status, isDelete and listMd are Integer rather than boolean; any int or null can be
	 * stored, and no mapping to true or false is made here.
	 */
	private Integer O_Status;
	private Integer utc;
	private Integer T_id;
	private String BindID;
	private Integer Lan;
	private Integer OwnerID;
	private String AlipayAccount;
	private String AlipayRealName;
	private Integer AlipayType;
	private String AlipayBindUserId;
	private Integer isDelete;
	private Integer Station_index;
	private Integer listMd;

	public Integer getStation_index() {
		return Station_index;
	}

	public void setStation_index(Integer station_index) {
		// Capitalized fields are assigned without this because each parameter differs from its
		// field in case; if a parameter were renamed to the exact field name, the line would
		// assign the parameter to itself and the field would keep its old value.
		Station_index = station_index;
	}

	public String getAdminID() {
		return adminID;
	}
	public void setAdminID(String adminID) {
		this.adminID = adminID;
	}

	/**
	 * Bean property names come from accessors, so getUserType exposes userType although the field
	 * is UserType.
	 */
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}

	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}

	public Date getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}

	public Date getLastTime() {
		return LastTime;
	}
	public void setLastTime(Date lastTime) {
		LastTime = lastTime;
	}

	public Integer getO_Status() {
		return O_Status;
	}
	public void setO_Status(Integer o_Status) {
		O_Status = o_Status;
	}

	public Integer getUtc() {
		return utc;
	}
	public void setUtc(Integer utc) {
		this.utc = utc;
	}

	public Integer getT_id() {
		return T_id;
	}

	public void setT_id(Integer t_id) {
		T_id = t_id;
	}

	public String getBindID() {
		return BindID;
	}

	public void setBindID(String bindID) {
		BindID = bindID;
	}
	public Integer getLan() {
		return Lan;
	}

	public void setLan(Integer lan) {
		Lan = lan;
	}

	public Integer getOwnerID() {
		return OwnerID;
	}

	public void setOwnerID(Integer ownerID) {
		OwnerID = ownerID;
	}

	public String getAlipayAccount() {
		return AlipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		AlipayAccount = alipayAccount;
	}

	public String getAlipayRealName() {
		return AlipayRealName;
	}

	public void setAlipayRealName(String alipayRealName) {
		AlipayRealName = alipayRealName;
	}

	public Integer getAlipayType() {
		return AlipayType;
	}

	public void setAlipayType(Integer alipayType) {
		AlipayType = alipayType;
	}

	public String getAlipayBindUserId() {
		return AlipayBindUserId;
	}

	public void setAlipayBindUserId(String alipayBindUserId) {
		AlipayBindUserId = alipayBindUserId;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Integer getListMd() {
		return listMd;
	}

	public void setListMd(Integer listMd) {
		this.listMd = listMd;
	}
}
