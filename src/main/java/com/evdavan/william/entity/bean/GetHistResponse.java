/*
 * Serializable response bean for one history row: T_-prefixed task values, index fields, names for
 * user, owner, operator and metName, PublicId and PublicName, and fee, tf and sellby groups split
 * across ali, wx and bank. The class holds no logic, and each field has a plain getter and setter.
 * Only the two sellby fields are primitive, so every other field is null until set.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class GetHistResponse implements Serializable {

	/**
	 * T_Status and result are separate Integer codes, and this class never derives one from the
	 * other.
	 */
	private Integer T_Status;
	private Integer result;
	private String userName;
	private String ownerName;
	private String operName;
	private Integer task_index;
	private Integer T_deck;
	/**
	 * dt and T_End are plain Strings. Whatever text the caller supplies is stored as is, neither
	 * parsed nor checked here.
	 */
	private String dt;
	private Integer rs;
	private String metName;
	/**
	 * PublicId is a String here but a Long in GetHistsResponse, so moving a value between the two
	 * beans needs an explicit conversion.
	 */
	private String PublicId;
	private String PublicName;
	private Integer userId;
	private Integer operator;
	private String T_Oth;

	private Integer Station_index;
	private Integer T_type;
	private Long T_MNo;
	private Float T_Data;
	private Float T_price;
	private Float T_Money;
	private String T_End;

    /**
     * bank_tp and the wx and bank task indexes sit beside task_index. Each channel's index is
     * stored separately, and none falls back to another when null.
     */
    private Integer bank_tp;
    private Integer task_index_wx;
    private Integer task_index_bank;

    /**
     * Three per-channel totals with no sum computed here. A caller needing an overall figure must
     * add allfee_ali, allfee_wx and allfee_bank itself and decide how to treat a null.
     */
    private Float allfee_ali;
    private Float allfee_wx;
    private Float allfee_bank;

    /**
     * Same ali, wx and bank split as the allfee group, kept as separate Floats that may be null
     * independently.
     */
    private Float tf_ali;
    private Float tf_wx;
    private Float tf_bank;

    /**
     * Unlike every other field these are primitive int. An instance that was never set reports 0
     * and cannot represent a missing value.
     */
    private int sellby_ali;
    private int sellby_wx;

	public Integer getT_type() {
		return T_type;
	}

	public void setT_type(Integer t_type) {
		this.T_type = t_type;
	}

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

	public Float getT_Money() {
		return T_Money;
	}

	public void setT_Money(Float t_Money) {
		this.T_Money = t_Money;
	}

	public String getT_End() {
		return T_End;
	}

	public void setT_End(String t_End) {
		this.T_End = t_End;
	}

	public Integer getT_Status() {
		return T_Status;
	}

	public void setT_Status(Integer t_Status) {
		this.T_Status = t_Status;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public Integer getTask_index() {
		return task_index;
	}

	public void setTask_index(Integer task_index) {
		this.task_index = task_index;
	}

    public Integer getTask_index_wx() {
        return task_index_wx;
    }

    public void setTask_index_wx(Integer task_index_wx) {
        this.task_index_wx = task_index_wx;
    }

    public Integer getTask_index_bank() {
        return task_index_bank;
    }

    public void setTask_index_bank(Integer task_index_bank) {
        this.task_index_bank = task_index_bank;
    }

	public Integer getBank_tp() { return bank_tp; }

	public void setBank_tp(Integer bank_tp) { this.bank_tp = bank_tp; }

    public Integer getT_deck() {
		return T_deck;
	}

	public void setT_deck(Integer t_deck) {
		this.T_deck = t_deck;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public Integer getRs() {
		return rs;
	}

	public void setRs(Integer rs) {
		this.rs = rs;
	}

	public String getMetName() {
		return metName;
	}

	public void setMetName(String metName) {
		this.metName = metName;
	}

	public String getPublicId() {
		return PublicId;
	}

	/**
	 * The field name starts with a capital and the parameter differs only in case, so the
	 * assignment writes the field PublicId without this.
	 */
	public void setPublicId(String publicId) {
		PublicId = publicId;
	}

	public String getPublicName() {
		return PublicName;
	}

	public void setPublicName(String publicName) {
		PublicName = publicName;
	}

	public String getT_Oth() {
		return T_Oth;
	}

	public void setT_Oth(String t_Oth) {
		this.T_Oth = t_Oth;
	}

	public Integer getStation_index() {
		return Station_index;
	}

	public void setStation_index(Integer station_index) {
		this.Station_index = station_index;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getOperator() {
		return operator;
	}

	public void setOperator(Integer operator) {
		this.operator = operator;
	}


	public Float getAllfee_ali() { return allfee_ali; }

	public Float getAllfee_wx() { return allfee_wx; }

	public Float getAllfee_bank() {
		return allfee_bank;
	}

	public Float getTf_ali() {
		return tf_ali;
	}

	public Float getTf_wx() {
		return tf_wx;
	}

	public Float getTf_bank() {
		return tf_bank;
	}

	/**
	 * Returns int, not Integer, so callers get 0 for an unset value and no unboxing can throw.
	 */
	public int getSellby_ali() {return sellby_ali; }

	public int getSellby_wx() {return sellby_wx; }

	public void setAllfee_ali(Float allfee_ali) { this.allfee_ali = allfee_ali; }

	public void setAllfee_wx(Float allfee_wx) { this.allfee_wx = allfee_wx; }

	public void setAllfee_bank(Float allfee_bank) { this.allfee_bank = allfee_bank; }

	public void setTf_ali(Float tf_ali) {
		this.tf_ali = tf_ali;
	}

	public void setTf_wx(Float tf_wx) {
		this.tf_wx = tf_wx;
	}

	public void setTf_bank(Float tf_bank) {
		this.tf_bank = tf_bank;
	}

	public void setSellby_ali(int sellby_ali) { this.sellby_ali = sellby_ali; }

	public void setSellby_wx(int sellby_wx) { this.sellby_wx = sellby_wx; }

}
