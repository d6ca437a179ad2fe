/*
 * Shows and edits one zone's time entries, one row per JSON object whose "t" packs a time as
 * hour*100+minute and whose "p" is a 1-based price choice. Each row lets the user delete the entry
 * through the activity, pick a new time in a dialog, or choose a price from the spinner. Every
 * edit is written into one of the activity's three lists (list_zone_day, list_zone_end or
 * list_zone_hol), picked by whatzone and indexed by the row position. The listeners read whatzone
 * when they fire, not when the row is bound, so it must name the right zone whenever the user
 * acts.
 */
package com.evdavan.william.adapter;

import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jy.ad.sdk.R;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.PriceMulAddActivity;

import java.util.List;

public class pmulZoneAdapter extends ArrayAdapter<JSONObject> {
	private int resource;
	PriceMulAddActivity context;
	/**
	 * Set by the activity: 0 selects list_zone_day, 1 list_zone_end. The spinner treats any other
	 * value as list_zone_hol, but time edits need exactly 2.
	 */
	public int whatzone;
	public pmulZoneAdapter(PriceMulAddActivity context, int resource, List<JSONObject> listTab) {
		super(context, resource, listTab);
		this.context=context;
		this.resource=resource;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent){
		JSONObject info = getItem(position);
		LayoutInflater inflate=LayoutInflater.from(getContext());
		// A new row is inflated on every call, so each row gets its own holder and its own
		// listeners, bound to this position.
		convertView =inflate.inflate(resource, null);
		ViewHolder viewHolder   = null;
		try{
			viewHolder  =   new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.spinner_price= (Spinner) convertView.findViewById(com.evdavan.william.evdavan.R.id.spinner_price);
			viewHolder.ib_del= (ImageButton) convertView.findViewById(com.evdavan.william.evdavan.R.id.ib_del);
			// Splits the packed time into hours and minutes, e.g. t=930 gives "09" and "30" and
			// shows "09:30"; t=1745 shows "17:45".
			String h=String.format("%02d", info.getIntValue("t")/100);
			String min=String.format("%02d", info.getIntValue("t")%100);
			viewHolder.tv_time.setText(h+":"+min);
			// "p" counts from 1 and the spinner counts from 0, so p=3 selects index 2; the
			// listener below adds the 1 back.
			viewHolder.spinner_price.setSelection(info.getIntValue("p")-1);
			viewHolder.ib_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.onclickDeleteZone(whatzone,position);
				}
			});
			viewHolder.tv_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTime(v,whatzone,position);
				}
			});
			viewHolder.spinner_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					if(whatzone==0){
						// Writes the choice straight into the activity's list, so a price change
						// needs no save step in this adapter.
						context.list_zone_day.get(position).put("p",pos+1);
					}else if(whatzone==1){
						context.list_zone_end.get(position).put("p",pos+1);
					}else{
						context.list_zone_hol.get(position).put("p",pos+1);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}catch(Exception e){}
		return convertView;
	}
	class ViewHolder{
		TextView tv_time;  //时间
		Spinner spinner_price;  //价格
		ImageButton ib_del;    //删除
	}
	/**
	 * 更新某一时间
	 */
	private void updateTime(View v,final int tp,final int position) {
		int h;
		int min;
		// Starts the picker from the time the row shows, not from the list. Text that doesn't
		// split into two integers around ":" reports shijianshurucuowu and opens no dialog.
		final TextView tv=(TextView)v;
		try{
			h=Integer.valueOf(tv.getText().toString().split(":")[0]);
			min=Integer.valueOf(tv.getText().toString().split(":")[1]);
		}catch(Exception e){
			context.showProblem(context.getString(com.evdavan.william.evdavan.R.string.shijianshurucuowu));
			return;
		}
		// The last argument makes the picker use a 24-hour clock, which matches the
		// hour*100+minute packing.
		TimePickerDialog dlg = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute){
				String hs=String.format("%02d", hourOfDay);
				String mins=String.format("%02d", minute);
				String val=hs+":"+mins;
				if(tp==0){
					int org=context.list_zone_day.get(position).getIntValue("t");
					// Packs the picked time the same way as "t", e.g. 8:05 becomes 805.
					int newo=hourOfDay*100+minute;
					// Picking the time the row already has changes nothing. This early return also
					// stops the loop below from matching the row against itself.
					if(org==newo)return;
					// Times must be unique within a zone. If any other entry already holds newo,
					// the problem is shown and neither the list nor the text changes.
					for(JSONObject d:context.list_zone_day){
						if(newo==d.getIntValue("t")){
							context.showProblem(context.getString(com.evdavan.william.evdavan.R.string.pingrishioushurudesh));
							return;
						}
					}
					// The list is written before the text, and both change only after the
					// duplicate check passes.
					context.list_zone_day.get(position).put("t",newo);
					tv.setText(val);
				}else if(tp==1){
					int org=context.list_zone_end.get(position).getIntValue("t");
					int newo=hourOfDay*100+minute;
					if(org==newo)return;
					for(JSONObject d:context.list_zone_end){
						if(newo==d.getIntValue("t")){
							context.showProblem(context.getString(com.evdavan.william.evdavan.R.string.zhoumoshioushurudesh));
							return;
						}
					}
					context.list_zone_end.get(position).put("t",newo);
					tv.setText(val);
				}else if(tp==2){
					int org=context.list_zone_hol.get(position).getIntValue("t");
					int newo=hourOfDay*100+minute;
					if(org==newo)return;
					for(JSONObject d:context.list_zone_hol){
						if(newo==d.getIntValue("t")){
							context.showProblem(context.getString(com.evdavan.william.evdavan.R.string.jiarishioushurudeshi));
							return;
						}
					}
					context.list_zone_hol.get(position).put("t",newo);
					tv.setText(val);
				}
			}
		}, h,min, true);
		dlg.setTitle(context.getString(com.evdavan.william.evdavan.R.string.shiduanbiaoshezhi));
		dlg.show();
	}
}
