package com.evdavan.william.vo;

import java.io.Serializable;

/**
 * Adds PriceID to all AddPriceRequest fields and uses the computed default serialVersionUID.
 */
public class EditPriceRequest extends AddPriceRequest implements Serializable{
	//PriceID:价格ID
	private Integer PriceID;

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
}
