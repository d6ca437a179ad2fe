/*
 * Shows one purchase-history row per GetPublicHisOutResponse: meter number and name, start and end
 * times, start, end and used amounts, and for money purchases the price and amount paid. getIsm
 * and getSp choose among three layouts, and MeterTypeUtils.isOnlineWater on the meter id string
 * picks water (m³) or electricity (kWh) titles. The whole bind sits in one try block, so an
 * exception part way leaves the row with whatever fields were set before it.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetPublicHisOutResponse;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.List;
import java.util.Locale;

public class GTHisFbAdapter extends ArrayAdapter<GetPublicHisOutResponse> {
	private Context context;
	private int resource;

	public GTHisFbAdapter(Context context, int resource, List<GetPublicHisOutResponse> objects) {
		super(context, resource, objects);
		this.context = context;
		// Unlike the QR and card-reader adapters, rows are read through getItem, so they follow
		// the list the ArrayAdapter holds.
		this.resource = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetPublicHisOutResponse item = getItem(position);
		ViewHolder viewHolder = null;
		View view;
		if (convertView == null) {
			// New rows are inflated and their views looked up once; recycled rows reuse the holder
			// saved as the tag.
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.tv_mno =  view.findViewById(R.id.tv_mno);
			viewHolder.tv_metname =  view.findViewById(R.id.tv_metname);
			viewHolder.tv_til_sk =  view.findViewById(R.id.tv_til_sk);
			viewHolder.tv_til_ek =  view.findViewById(R.id.tv_til_ek);
			viewHolder.tv_til_uk =  view.findViewById(R.id.tv_til_uk);
			viewHolder.tv_sk =  view.findViewById(R.id.tv_sk);
			viewHolder.tv_ek =  view.findViewById(R.id.tv_ek);
			viewHolder.tv_gt_st =  view.findViewById(R.id.tv_gt_st);
			viewHolder.tv_gt_et =  view.findViewById(R.id.tv_gt_et);
			viewHolder.tv_uk =  view.findViewById(R.id.tv_uk);
			viewHolder.tv_price =  view.findViewById(R.id.tv_price);
			viewHolder.tv_urmb =  view.findViewById(R.id.tv_urmb);
			viewHolder.ll_isrmb =  view.findViewById(R.id.ll_isrmb);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			// With a null item nothing is set, so a recycled view keeps the texts of the row it
			// showed before.
			if (item != null) {
				viewHolder.tv_mno.setText(item.getMi().toString());//表号
				viewHolder.tv_metname.setText(item.getMn());//表名称
				if (item.getSd()==null){
					viewHolder.tv_gt_st.setText("/");//充值时间
				}else {
					viewHolder.tv_gt_st.setText(item.getSd());//充值时间
				}
				viewHolder.tv_gt_et.setText(item.getEd());//到账时间
				// An ism of 0 hides the price and amount block and shows only reading titles and
				// values.
				if (item.getIsm()==0){//0 购电未购金额
					viewHolder.ll_isrmb.setVisibility(View.GONE);
					//抄表数据
					if(MeterTypeUtils.isOnlineWater(item.getMi()+"")){
						viewHolder.tv_til_sk.setText(context.getString(R.string.kaishishuiliang)+"(m³):");
						viewHolder.tv_til_ek.setText(context.getString(R.string.jieshushuiliang)+"(m³):");
						viewHolder.tv_til_uk.setText(context.getString(R.string.shiyongshuiliang)+"(m³):");
					}else{
						viewHolder.tv_til_sk.setText(context.getString(R.string.kaishidianliang)+"(kWh):");
						viewHolder.tv_til_ek.setText(context.getString(R.string.jieshudianliang)+"(kWh):");
						viewHolder.tv_til_uk.setText(context.getString(R.string.shiyongdianliang)+"(kWh):");
					}
					if (item.getSk()==null){
						viewHolder.tv_sk.setText("/");
					}else {
						// Locale.ENGLISH keeps a dot as the decimal separator whatever the device
						// locale, e.g. 3.14159 shows as "3.14".
						viewHolder.tv_sk.setText(String.format(Locale.ENGLISH,"%.2f",item.getSk()));
					}
					viewHolder.tv_ek.setText(String.format(Locale.ENGLISH,"%.2f",item.getEk()));
					viewHolder.tv_uk.setText(String.format(Locale.ENGLISH,"%.2f",item.getUk()));
				}else {
					// Money purchases show the price and amount block, then split on whether a
					// single price is set.
					viewHolder.ll_isrmb.setVisibility(View.VISIBLE);
					// A non-null, non-zero sp is a single price: titles stay as meter readings and
					// the price is printed as is.
					if (item.getSp() != null && item.getSp() != 0) {
						if (MeterTypeUtils.isOnlineWater(item.getMi() + "")) {
							viewHolder.tv_til_sk.setText(context.getString(R.string.kaishishuiliang) + "(m³):");
							viewHolder.tv_til_ek.setText(context.getString(R.string.jieshushuiliang) + "(m³):");
							viewHolder.tv_til_uk.setText(context.getString(R.string.shiyongshuiliang) + "(m³):");
						} else {
							viewHolder.tv_til_sk.setText(context.getString(R.string.kaishidianliang) + "(kWh):");
							viewHolder.tv_til_ek.setText(context.getString(R.string.jieshudianliang) + "(kWh):");
							viewHolder.tv_til_uk.setText(context.getString(R.string.shiyongdianliang) + "(kWh):");
						}
						if (item.getSk() == null) {
							viewHolder.tv_sk.setText("/");
						} else {
							viewHolder.tv_sk.setText(String.format(Locale.ENGLISH, "%.2f", item.getSk()));
						}
						viewHolder.tv_ek.setText(String.format(Locale.ENGLISH, "%.2f", item.getEk()));
						viewHolder.tv_uk.setText(String.format(Locale.ENGLISH, "%.2f", item.getUk()));
						// sp is printed unformatted through string concatenation, unlike the
						// two-decimal values around it.
						viewHolder.tv_price.setText(item.getSp()+"");//电价
						viewHolder.tv_urmb.setText(String.format(Locale.ENGLISH,"%.2f",item.getUm()));//购电金额
					} else {//多费率
						// With sp null or 0 the start and end titles switch to total amounts, the
						// used title keeps its unit, and the price field shows the multi-rate text
						// instead of a number.
						viewHolder.tv_til_sk.setText(context.getString(R.string.开始总金额) + ":");
						viewHolder.tv_til_ek.setText(context.getString(R.string.结束总金额) + ":");
						if (MeterTypeUtils.isOnlineWater(item.getMi() + "")) {
							viewHolder.tv_til_uk.setText(context.getString(R.string.shiyongshuiliang) + "(m³):");
						} else {
							viewHolder.tv_til_uk.setText(context.getString(R.string.shiyongdianliang) + "(kWh):");
						}
						if (item.getSk() == null) {
							viewHolder.tv_sk.setText("/");
						} else {
							viewHolder.tv_sk.setText(String.format(Locale.ENGLISH, "%.2f", item.getSk()));
						}
						viewHolder.tv_ek.setText(String.format(Locale.ENGLISH, "%.2f", item.getEk()));
						viewHolder.tv_uk.setText(String.format(Locale.ENGLISH, "%.2f", item.getUk()));
						viewHolder.tv_price.setText(context.getString(R.string.多费率));//电价
						viewHolder.tv_urmb.setText(String.format(Locale.ENGLISH, "%.2f", item.getUm()));//购电金额
					}
				}
			}
		} catch (Exception e) {
			// Caught here so one bad record cannot stop the list from drawing; the partly filled
			// view is still returned.
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		TextView tv_mno;//表号
		TextView tv_metname;//表名称
		/**
		 * tv_til_* hold the titles next to the values in tv_sk, tv_ek and tv_uk, and each branch
		 * of getView rewrites all three.
		 */
		TextView tv_til_sk;//购电为始数水电费;其他为开始水电费。
		TextView tv_til_ek;
		TextView tv_til_uk;
		TextView tv_sk;
		TextView tv_ek;
		TextView tv_gt_st;//开始时间
		TextView tv_gt_et;//结束时间
		TextView tv_uk;// 使用量
		TextView tv_price;//电价
		TextView tv_urmb;//购电金额
		/**
		 * Hidden when ism is 0 and shown otherwise, so its visibility is reset on every bind of a
		 * recycled row.
		 */
		LinearLayout ll_isrmb;
	}
}
