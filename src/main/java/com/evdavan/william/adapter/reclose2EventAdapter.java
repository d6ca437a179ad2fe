/*
 * Binds alarm records into rows: each JSON object supplies the "nam", "dt" and "val" strings,
 * which are shown as they are in three text views. When the list hands back a recycled row, it is
 * reused through the ViewHolder stored in its tag.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;

import java.util.List;

/**
 * 显示记录关闭的2级报警
 *
 */
public class reclose2EventAdapter extends ArrayAdapter<JSONObject> {
	private int resource;
	private Context context;
	private List<JSONObject>list;
	public reclose2EventAdapter(Context context, int resource, List<JSONObject> listTab) {
		super(context, resource, listTab);
		this.context=context;
		this.resource=resource;
		this.list=listTab;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent){
		JSONObject info = getItem(position);
		ViewHolder viewHolder   = null;
		// A new row is inflated only when none is recycled. Any recycled row must come from this
		// adapter, because its tag is cast back to this ViewHolder.
		if(convertView==null){
			LayoutInflater inflate=LayoutInflater.from(getContext());
			convertView =inflate.inflate(resource, null);
			viewHolder  =   new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.tv_nam= (TextView) convertView.findViewById(R.id.tv_nam);
			viewHolder.tv_date= (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_val= (TextView) convertView.findViewById(R.id.tv_val);
		}else{
			 viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every call, so a recycled row never keeps text from its
		// previous record.
		viewHolder.tv_nam.setText(info.getString("nam"));
		viewHolder.tv_date.setText(info.getString("dt"));
		viewHolder.tv_val.setText(info.getString("val"));
		return convertView;
	}
	class ViewHolder{
		TextView tv_nam;
		TextView tv_date;
		TextView tv_val;
	}
}
