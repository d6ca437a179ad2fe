/*
 * Shows four alarm switches per row ("os", "ov", "us", "uv") from JSON items, plus a device label
 * and a user label. Which labels appear, and what they say, depends on Host.getAccType() and the
 * activity's smsInfoType. A real tap on a switch writes 1 or 0 into the row item and into the
 * entry in the public field list that has the same "mi", then calls updateCnt. The constructor
 * never sets list, so it has to be assigned before any switch is tapped.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.SmsSetActivity;

import java.util.List;

public class smsSetAdapter extends ArrayAdapter<JSONObject> {
	private int resource;
	private SmsSetActivity context;
	private JSONObject info;
 	/**
 	 * listTab is the list shown and is also handed to the superclass; list is a second collection
 	 * matched by "mi".
 	 */
 	public List<JSONObject> list,listTab;
	public smsSetAdapter(SmsSetActivity context, int resource, List<JSONObject> listTab) {
		super(context, resource, listTab);
		this.listTab=listTab;
		this.context=context;
		this.resource=resource;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent){
		JSONObject info = listTab.get(position);
		ViewHolder viewHolder   = null;
		if(convertView==null){
			LayoutInflater inflate=LayoutInflater.from(getContext());
			convertView =inflate.inflate(resource, null);
			viewHolder  =   new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.tv_met= (TextView) convertView.findViewById(R.id.tv_met);
			viewHolder.tv_user= (TextView) convertView.findViewById(R.id.tv_user);
			viewHolder.ck_os= (CheckBox) convertView.findViewById(R.id.ck_os);
			viewHolder.ck_ov= (CheckBox) convertView.findViewById(R.id.ck_ov);
			viewHolder.ck_us= (CheckBox) convertView.findViewById(R.id.ck_us);
			viewHolder.ck_uv= (CheckBox) convertView.findViewById(R.id.ck_uv);
		}else{
			 viewHolder = (ViewHolder) convertView.getTag();
		}
		// The else branch sets the user views back to VISIBLE because a recycled row may have
		// hidden them for type 6.
		int at=Host.getAccType();
		if(at==6){ //账号类型6不显示用户报警项
			viewHolder.ck_us.setVisibility(View.GONE);
			viewHolder.ck_uv.setVisibility(View.GONE);
			viewHolder.tv_user.setVisibility(View.GONE);
		}else{
			viewHolder.ck_us.setVisibility(View.VISIBLE);
			viewHolder.ck_uv.setVisibility(View.VISIBLE);
			viewHolder.tv_user.setVisibility(View.VISIBLE);
			// The check is on "un", but the text comes from "ut".
			if(info.getString("un")==null){
				viewHolder.tv_user.setText(context.getString(R.string.weibangdingyonghu));
			}else{
				viewHolder.tv_user.setText(""+info.getString("ut"));
			}
		}
		// Type 6 joins "rtw" and "rn" with a dash, e.g. "A" and "101" show "A-101"; other types
		// show "mn".
		if(context.smsInfoType==6){
			viewHolder.tv_met.setText(""+info.getString("rtw")+"-"+info.getString("rn"));
		}else {
			viewHolder.tv_met.setText("" + info.getString("mn"));
		}
		// A switch is on only when its value is exactly 1; a missing key reads as 0, so the switch
		// is off.
		viewHolder.ck_os.setChecked(info.getIntValue("os")==1);
		viewHolder.ck_ov.setChecked(info.getIntValue("ov")==1);
		viewHolder.ck_us.setChecked(info.getIntValue("us")==1);
		viewHolder.ck_uv.setChecked(info.getIntValue("uv")==1);
		// The tap changes data only when list has an entry with the same "mi". Only the first such
		// entry is written before returning. With no match, neither the row item nor list changes
		// and updateCnt is not called.
		viewHolder.ck_os.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This skips the setChecked calls made during binding, which would otherwise fire
				// the listener left from the row's last item.
				if (!buttonView.isPressed()) return;
				smsSetAdapter.this.info=listTab.get(position);
				for(JSONObject l:list){
					if(l.getLongValue("mi")!=smsSetAdapter.this.info.getLongValue("mi"))continue;
					if(isChecked){
						smsSetAdapter.this.info.put("os",1);  //改本列表
						l.put("os",1);   //改原表
					}else{
						smsSetAdapter.this.info.put("os",0);
						l.put("os",0);
					}
					context.updateCnt();
					return;
				}
			}
		});
		// Same rule as "os", but for the "ov" flag.
		viewHolder.ck_ov.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!buttonView.isPressed()) return;
				smsSetAdapter.this.info=getItem(position);
				for(JSONObject l:list){
					if(l.getLongValue("mi")!=smsSetAdapter.this.info.getLongValue("mi"))continue;
					if(isChecked){
						smsSetAdapter.this.info.put("ov", 1);
						l.put("ov", 1);
					}else{
						smsSetAdapter.this.info.put("ov", 0);
						l.put("ov", 0);
					}
					context.updateCnt();
					return;
				}
			}
		});
		// Same rule as "os", but for the "us" flag.
		viewHolder.ck_us.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!buttonView.isPressed()) return;
				smsSetAdapter.this.info=getItem(position);
				for(JSONObject l:list){
					if(l.getLongValue("mi")!=smsSetAdapter.this.info.getLongValue("mi"))continue;
					if(isChecked){
						smsSetAdapter.this.info.put("us", 1);
						l.put("us",1);
					}else{
						smsSetAdapter.this.info.put("us", 0);
						l.put("us",0);
					}
					context.updateCnt();
					return;
				}
			}
		});
		// Same rule as "os", but for the "uv" flag.
		viewHolder.ck_uv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!buttonView.isPressed()) return;
				smsSetAdapter.this.info=getItem(position);
				for(JSONObject l:list){
					if(l.getLongValue("mi")!=smsSetAdapter.this.info.getLongValue("mi"))continue;
					if(isChecked){
						smsSetAdapter.this.info.put("uv", 1);
						l.put("uv",1);
					}else{
						smsSetAdapter.this.info.put("uv", 0);
						l.put("uv",0);
					}
					context.updateCnt();
					return;
				}
			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView tv_met;
		TextView tv_user;
		CheckBox ck_os;
		CheckBox ck_ov;
		CheckBox ck_us;   //用户设备开关报警短信；
		CheckBox ck_uv;  //用户电压报警
	}
}
