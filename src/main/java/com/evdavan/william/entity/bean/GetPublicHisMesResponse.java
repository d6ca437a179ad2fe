/*
 * Serializable response bean for one public history message: T_-prefixed values, metName and
 * met_status, and a group of precent_-prefixed fields. It holds no logic, and each field has a
 * plain getter and setter and starts null.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetPublicHisMesResponse implements Serializable {

	private Integer result;
	private Long T_MNo;
	private Float T_Data;
	private Float T_price;
	private Float T_Money;
	private String T_End;
	private String metName;
	/**
	 * T_Status is an Integer code while met_status is a String. The bean stores both as given and
	 * never converts or reconciles them.
	 */
	private Integer T_Status;
	private String met_status;
	private String T_Oth;
	/**
	 * The precent_ fields form their own group: a String, a Long ID, two Strings and three Floats.
	 * They are set independently, so a partly filled group is possible and readers should check
	 * each for null.
	 */
	private String precent_mnan;
	private Long precent_metid;
	private String precent_dtf;
	private String precent_dtt;
	private Float precent_tokf;
	/**
	 * Nothing here computes precent_uk from precent_tokf and precent_tokt or checks their order.
	 * All three are stored exactly as given.
	 */
	private Float precent_tokt;
	private Float precent_uk;

	public Long getT_MNo() {
		return T_MNo;
	}

	public void setT_MNo(Long t_MNo) {
		this.T_MNo = t_MNo;
	}

	public Float getT_Data() {
		return T_Data;
	}

	public void setT_Data(Float t_Data) {
		this.T_Data = t_Data;
	}

	public Float getT_price() {
		return T_price;
	}

	public void setT_price(Float t_price) {
		this.T_price = t_price;
	}

	public String getT_End() {
		return T_End;
	}

	public void setT_End(String t_End) {
		this.T_End = t_End;
	}

	public String getMetName() {
		return metName;
	}

	public void setMetName(String metName) {
		this.metName = metName;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public Integer getT_Status() {
		return T_Status;
	}

	public void setT_Status(Integer t_Status) {
		this.T_Status = t_Status;
	}

	public String getMet_status() {
		return met_status;
	}

	public void setMet_status(String met_status) {
		this.met_status = met_status;
	}

	public String getT_Oth() {
		return T_Oth;
	}

	public void setT_Oth(String t_Oth) {
		this.T_Oth = t_Oth;
	}

	public Float getT_Money() {
		return T_Money;
	}

	public void setT_Money(Float t_Money) {
		this.T_Money = t_Money;
	}

	public String getPrecent_mnan() {
		return precent_mnan;
	}

	public void setPrecent_mnan(String precent_mnan) {
		this.precent_mnan = precent_mnan;
	}

	public Long getPrecent_metid() {
		return precent_metid;
	}

	public void setPrecent_metid(Long precent_metid) {
		this.precent_metid = precent_metid;
	}

	public String getPrecent_dtf() {
		return precent_dtf;
	}

	public void setPrecent_dtf(String precent_dtf) {
		this.precent_dtf = precent_dtf;
	}

	public String getPrecent_dtt() {
		return precent_dtt;
	}

	public void setPrecent_dtt(String precent_dtt) {
		this.precent_dtt = precent_dtt;
	}

	public Float getPrecent_tokf() {
		return precent_tokf;
	}

	public void setPrecent_tokf(Float precent_tokf) {
		this.precent_tokf = precent_tokf;
	}

	public Float getPrecent_tokt() {
		return precent_tokt;
	}

	public void setPrecent_tokt(Float precent_tokt) {
		this.precent_tokt = precent_tokt;
	}

	public Float getPrecent_uk() {
		return precent_uk;
	}

	public void setPrecent_uk(Float precent_uk) {
		this.precent_uk = precent_uk;
	}

}
