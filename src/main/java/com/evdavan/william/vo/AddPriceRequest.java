package com.evdavan.william.vo;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the computed default applies and changes whenever the fields
 * change.
 */
public class AddPriceRequest extends BaseRequest implements Serializable {
	
	//PriceName：价格策略名	Price：价格
	//Pnote：价格策略描述
	private String PriceName;
	private String Pnote;
	/**
	 * Both are boxed and stay null until set.
	 */
	private Float  Price;
	private Integer Ptype;
	

	/**
	 * @return the priceName
	 */
	public String getPriceName() {
		return PriceName;
	}
	/**
	 * @param priceName the priceName to set
	 */
	public void setPriceName(String priceName) {
		PriceName = priceName;
	}
	/**
	 * @return the price
	 */
	public Float getPrice() {
		return Price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(Float price) {
		Price = price;
	}
	/**
	 * @return the pnote
	 */
	public String getPnote() {
		return Pnote;
	}
	/**
	 * @param pnote the pnote to set
	 */
	public void setPnote(String pnote) {
		Pnote = pnote;
	}
	/**
	 * @return the ptype
	 */
	public Integer getPtype() {
		return Ptype;
	}
	/**
	 * @param ptype the ptype to set
	 */
	public void setPtype(Integer ptype) {
		Ptype = ptype;
	}
	
}
