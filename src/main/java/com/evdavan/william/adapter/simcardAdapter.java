/*
 * Lists records with a name, a metid and an expiry date, each with a checkbox. Ticking a box
 * writes "ck" as 1 or 0 into the entry at the same position in the activity's lists_tab, then
 * calls the activity's updateCnt. The expiry text is drawn red once the parsed "dt_expire" date is
 * earlier than the current moment. Rows are recycled through a ViewHolder, so every state is set
 * again on each bind.
 */
package com.evdavan.william.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.SimcardActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class simcardAdapter extends ArrayAdapter<JSONObject> {
	private int resource;
	private SimcardActivity context;
	/**
	 * Holds the entry most recently toggled. The local info in getView hides it.
	 */
	private JSONObject info;
	public simcardAdapter(SimcardActivity context, int resource, List<JSONObject> listTab) {
		super(context, resource, listTab);
		this.context=context;
		this.resource=resource;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent){
		JSONObject info = getItem(position);
		ViewHolder viewHolder   = null;		
		if(convertView==null){
			LayoutInflater inflate=LayoutInflater.from(getContext());
			convertView =inflate.inflate(resource, null);
			viewHolder  =   new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.tv_metnam= (TextView) convertView.findViewById(R.id.tv_metnam);
			viewHolder.tv_metid= (TextView) convertView.findViewById(R.id.tv_metid);
			viewHolder.ck_m= (CheckBox) convertView.findViewById(R.id.ck_m);
			viewHolder.tv_outtime=(TextView) convertView.findViewById(R.id.tv_outtime);
		}else{
			 viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_metnam.setText(info.getString("Name"));
		// Each item needs a metid. If it is missing, getLong returns null and toString throws.
		viewHolder.tv_metid.setText(info.getLong("metid").toString());
		viewHolder.tv_outtime.setText(info.getString("dt_expire"));

		// The box is checked only when "ck" is exactly 1. It is set explicitly either way, because
		// a recycled row keeps the state of its last item.
		if(info.containsKey("ck")){
			if(info.getIntValue("ck")==1){
				viewHolder.ck_m.setChecked(true);
			}else{
				viewHolder.ck_m.setChecked(false);
			}
		}else{
			viewHolder.ck_m.setChecked(false);
		}
		try{
			// Starts black, so a date that fails to parse can't leave a recycled row red.
			viewHolder.tv_outtime.setTextColor(Color.BLACK);
			SimpleDateFormat sdf1   =   new   SimpleDateFormat("yyyy-MM-dd");
			Calendar c_e      = Calendar.getInstance();
			// The parsed date falls at midnight and is compared with the current time, so an
			// expiry of today already shows red once the day has begun.
			c_e.setTime(sdf1.parse(info.getString("dt_expire")));
			Calendar c_n      =Calendar.getInstance();
			c_n.setTime(new Date());
			if (c_e.compareTo(c_n)<0) {
				viewHolder.tv_outtime.setTextColor(Color.RED);
			}else{
				viewHolder.tv_outtime.setTextColor(Color.BLACK);
			}
		}catch (Exception e){}
		viewHolder.ck_m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only real taps are handled. setChecked above runs while the previous binding's
				// listener is still attached, and without this guard it would write to that old
				// position.
				if (!buttonView.isPressed()) return;
				simcardAdapter.this.info=context.lists_tab.get(position);
				if(isChecked){
					simcardAdapter.this.info.put("ck", 1);
				}else{
					simcardAdapter.this.info.put("ck", 0);
				}
				context.updateCnt();
			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView tv_metnam;
		TextView tv_metid;
		TextView tv_outtime;
		CheckBox ck_m;      //需要复选框
	}
}
