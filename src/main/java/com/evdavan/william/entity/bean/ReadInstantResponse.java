/*
 * Carries one reading result as a plain mutable bean: each private field starts null and is read
 * or written only through its paired getter and setter, which pass the value through with no
 * check, default or conversion. Numbers are boxed Float or Integer, so a missing value stays null
 * rather than zero, and callers must test for null before unboxing.
 */
package com.evdavan.william.entity.bean;

/**
 * Unlike the other response beans in this package it does not implement Serializable, so Java
 * serialization of any object graph holding one, such as a ResultBodyEx whose val is this bean,
 * throws NotSerializableException.
 */
public class ReadInstantResponse {

	private String meter_id;
	private Float tkwh;
	private Float ekwh;
	private Float temper;
	private Float steal;
	private String xinhao;
	private Integer relay;
	private String version;
	private String datetime;
	private String meterType;
	/**
	 * The three otherParam fields are independent: setting one does not clear the others, so a
	 * caller that expects a single variant must check which ones are non-null.
	 */
	private OtherParam3p otherParam_3p;
	private OtherParam1w otherParam_1W;
	private OtherParam1p otherParam_1p;

	private Integer okrmb;
	private Float ermb;
	private Float trmb;

	public String getMeter_id() {
		return meter_id;
	}
	public void setMeter_id(String meter_id) {
		this.meter_id = meter_id;
	}
	public Float getTkwh() {
		return tkwh;
	}
	public void setTkwh(Float tkwh) {
		this.tkwh = tkwh;
	}
	public Float getEkwh() {
		return ekwh;
	}
	public void setEkwh(Float ekwh) {
		this.ekwh = ekwh;
	}
	public Float getTemper() {
		return temper;
	}
	public void setTemper(Float temper) {
		this.temper = temper;
	}
	public Float getSteal() {
		return steal;
	}
	public void setSteal(Float steal) {
		this.steal = steal;
	}
	public String getXinhao() {
		return xinhao;
	}
	public void setXinhao(String xinhao) {
		this.xinhao = xinhao;
	}
	public Integer getRelay() {
		return relay;
	}
	public void setRelay(Integer relay) {
		this.relay = relay;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getMeterType() {
		return meterType;
	}
	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}
	public OtherParam3p getOtherParam_3p() {
		return otherParam_3p;
	}
	public void setOtherParam_3p(OtherParam3p otherParam_3p) {
		this.otherParam_3p = otherParam_3p;
	}
	public OtherParam1w getOtherParam_1W() {
		return otherParam_1W;
	}
	public void setOtherParam_1W(OtherParam1w otherParam_1W) {
		this.otherParam_1W = otherParam_1W;
	}
	public OtherParam1p getOtherParam_1p() {
		return otherParam_1p;
	}
	public void setOtherParam_1p(OtherParam1p otherParam_1p) {
		this.otherParam_1p = otherParam_1p;
	}
	public Integer getOkrmb() {
		return okrmb;
	}
	public void setOkrmb(Integer okrmb) {
		this.okrmb = okrmb;
	}

	public Float getErmb() {
		return ermb;
	}
	public void setErmb(Float ermb) {
		this.ermb = ermb;
	}
	public Float getTrmb() {
		return trmb;
	}
	public void setTrmb(Float trmb) {
		this.trmb = trmb;
	}

}
