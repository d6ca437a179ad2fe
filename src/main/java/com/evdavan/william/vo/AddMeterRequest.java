/*
 * Collects JSON objects into the mts array; addJsonObject appends one, and clear empties the array
 * so the same request can be refilled.
 */
package com.evdavan.william.vo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AddMeterRequest extends BaseRequest{
	
	private JSONArray mts = new JSONArray();
	public JSONArray getMts() {
		return mts;
	}
	public void setMts(JSONArray mts) {
		this.mts = mts;
	}
	
	public boolean addJsonObject(JSONObject jobj) {
		return this.mts.add(jobj);
	}
	
	public void clear() {
		this.mts.clear();
	}
	

}
