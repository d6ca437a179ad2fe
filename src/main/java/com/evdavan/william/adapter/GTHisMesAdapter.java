/*
 * Lists meter payment records as GetPublicHisMesResponse rows: meter number and name, a
 * percentage, amount, status, end time, and a question icon that opens a detail dialog. The
 * constructor sums getT_price over every record into summ0, and getView divides each row's
 * "precent" value, read from its getT_Oth JSON, by that total to get its share. Views are inflated
 * once per row and cached in a ViewHolder tag.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.GetPublicHisMesResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class GTHisMesAdapter extends ArrayAdapter<GetPublicHisMesResponse> {
	private Context context;
	private int resource;
	
	/**
	 * Total of getT_price over the records given to the constructor; nothing in this class
	 * recomputes it when the list later changes.
	 */
	public float summ0 = 0;

	public GTHisMesAdapter(Context context, int resource, List<GetPublicHisMesResponse> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		for(GetPublicHisMesResponse obj : objects) {
			summ0 += obj.getT_price();
		}
		// A zero total becomes 1 so the division in getView cannot divide by zero; every share
		// then equals its raw precent times 100.
		if(summ0 == 0) summ0 = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GetPublicHisMesResponse getPublicHisMesResponse = getItem(position);
		ViewHolder viewHolder = null;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.tMno =  view.findViewById(R.id.tv_gthm_mno);
			viewHolder.metName =  view.findViewById(R.id.tv_gthm_metname);
			viewHolder.tv_precnet =  view.findViewById(R.id.tv_precnet);
			viewHolder.tData =  view.findViewById(R.id.tv_gthm_data);
			viewHolder.status =  view.findViewById(R.id.tv_gthm_status);
			viewHolder.tEnd =  view.findViewById(R.id.tv_gthm_end);
			viewHolder.tv_rmb =  view.findViewById(R.id.tv_rmb);
			viewHolder.img_question =  view.findViewById(R.id.img_question);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Any other exception is printed below; the view is still returned with whatever fields
		// were set before it.
		try {
			if (getPublicHisMesResponse!=null){
				viewHolder.tMno.setText(getPublicHisMesResponse.getT_MNo().toString());
				viewHolder.metName.setText(getPublicHisMesResponse.getMetName());
				// getT_Oth is parsed as JSON on every bind; a missing "precent" key, a null field or
				// invalid JSON reads as 0.
				JSONObject jb=null;
				try {
					jb=JSONObject.parseObject(getPublicHisMesResponse.getT_Oth());
				} catch (Exception e) {
					e.printStackTrace();
				}
				float precent=jb==null?0:jb.getFloatValue("precent");
				// Share of the total as a percentage, e.g. precent 25 with summ0 200 gives 12.5,
				// shown as "12.5%".
				precent=precent*100/summ0;
				viewHolder.tv_precnet.setText(String.format(Locale.ENGLISH,"%.1f",precent)+"%");
				viewHolder.tData.setText(String.format(Locale.ENGLISH,"%.2f",getPublicHisMesResponse.getT_Money()));
				// A null status is shown as the completed text rather than left blank.
				if (getPublicHisMesResponse.getMet_status()==null){
					viewHolder.status.setText(context.getString(R.string.wancheng));
				}else {
					viewHolder.status.setText(getPublicHisMesResponse.getMet_status());
				}
				viewHolder.tEnd.setText(getPublicHisMesResponse.getT_End());
				// The icon appears only when a percentage source meter id is set and non-zero.
				if (getPublicHisMesResponse.getPrecent_metid() != null && getPublicHisMesResponse.getPrecent_metid() != 0) {
					viewHolder.img_question.setVisibility(View.VISIBLE);
				} else {
					viewHolder.img_question.setVisibility(View.GONE);
				}
				// Set even while the icon is hidden; the dialog joins the precent_* fields with
				// string concatenation, so null fields appear as the text "null".
				viewHolder.img_question.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String detail = getContext().getString(R.string.表名称) + "：" + getPublicHisMesResponse.getPrecent_mnan() + "\n";
						detail += getContext().getString(R.string.表号) + "：" + getPublicHisMesResponse.getPrecent_metid() + "\n";
						detail += getContext().getString(R.string.开始时间) + "：" + getPublicHisMesResponse.getPrecent_dtf() + "\n";
						detail += getContext().getString(R.string.结束时间) + "：" + getPublicHisMesResponse.getPrecent_dtt() + "\n";
						detail += getContext().getString(R.string.开始总量) + "：" + getPublicHisMesResponse.getPrecent_tokf() + "\n";
						detail += getContext().getString(R.string.结束总量) + "：" + getPublicHisMesResponse.getPrecent_tokt() + "\n";
						detail += getContext().getString(R.string.使用量) + "：" + getPublicHisMesResponse.getPrecent_uk() + "\n";
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle(getContext().getString(R.string.百分比详情));
						builder.setPositiveButton(context.getString(R.string.haode),null);
						builder.setMessage(detail);
						builder.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		TextView tMno;//编号
		TextView metName;//表名称 
		TextView tData;// 金额
		TextView status;//状态 
		TextView tEnd;//过期时间
		TextView tv_rmb;
		TextView tv_precnet;//百分比
		ImageView img_question;//查看详情
	}
}
