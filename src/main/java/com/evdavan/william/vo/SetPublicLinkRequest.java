/*
 * Pairs a publicx string with a list of GTSetItem entries.
 */
package com.evdavan.william.vo;

import com.evdavan.william.entity.GTSetItem;

import java.util.ArrayList;
import java.util.List;

public class SetPublicLinkRequest extends BaseRequest{

	private String publicx;
	private List<GTSetItem> mts;

	/**
	 * Creates an empty list, so getMts can be appended to at once; setMts replaces it outright.
	 */
	public SetPublicLinkRequest(){
		mts = new ArrayList<GTSetItem>();
	}

	public String getPublicx() {
		return publicx;
	}

	public void setPublicx(String publicx) {
		this.publicx = publicx;
	}

	public List<GTSetItem> getMts() {
		return mts;
	}

	public void setMts(List<GTSetItem> mts) {
		this.mts = mts;
	}
}
