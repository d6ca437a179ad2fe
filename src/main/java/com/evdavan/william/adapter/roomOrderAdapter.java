/*
 * Formats each room-order object into ten text views: place, name, pledge, money, rent with its
 * unit, rental period, length, creation time, payment method, and status with channel. Rows are
 * recycled through a ViewHolder in the view's tag. The rent unit code picks the same suffix for
 * both the price and the length. The deck code picks the channel label that follows the finished
 * or unfinished word.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetRoomOrderResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class roomOrderAdapter extends ArrayAdapter<GetRoomOrderResponse> {
	private int resource;
	private Context context;
	public roomOrderAdapter(Context context, int resource, List<GetRoomOrderResponse> listTab) {
		super(context, resource, listTab);
		this.context=context;
		this.resource=resource;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent){
		GetRoomOrderResponse info = getItem(position);
		ViewHolder viewHolder   = null;
		// A view is inflated only when none is recycled; otherwise the ViewHolder saved in its tag
		// gives the views without any new lookups.
		if(convertView==null){
			LayoutInflater inflate=LayoutInflater.from(getContext());
			convertView =inflate.inflate(resource, null);
			viewHolder  =   new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.tv_city= (TextView) convertView.findViewById(R.id.tv_city);
			viewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_yajin= (TextView) convertView.findViewById(R.id.tv_yajin);
			viewHolder.tv_zujin= (TextView) convertView.findViewById(R.id.tv_zujin);
			viewHolder.tv_price= (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_fm= (TextView) convertView.findViewById(R.id.tv_fm);
			viewHolder.tv_rent_length= (TextView) convertView.findViewById(R.id.tv_rent_length);
			viewHolder.tv_payby= (TextView) convertView.findViewById(R.id.tv_payby);
			viewHolder.tv_status=(TextView)convertView.findViewById(cj.mobile.R.id.tv_status);
			viewHolder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
		}else{
			 viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item returns the row as it stands, with no fields set.
		if(info!=null) {
			// Any exception stops filling at that field and is only printed. A null pledge, money
			// or rent shows as empty text.
			try {
				// Place is city and town joined with no separator.
				String city = info.getCity() + info.getTown();
				viewHolder.tv_city.setText(city);
				viewHolder.tv_name.setText(info.getNam());
				viewHolder.tv_yajin.setText(textOf(info.getPledge()));
				viewHolder.tv_zujin.setText(textOf(info.getMoney()));
				// Unit 1 appends R.string.月, 2 appends 季, 3 appends 年, and any other value appends
				// 日. For example, rent 1500 with unit 2 shows 1500, then 元, "/" and 季.
				if (info.getRent_unit() == 1) {
					viewHolder.tv_price.setText(textOf(info.getRent()) + getContext().getString(R.string.元) + "/" + getContext().getString(R.string.月));
				} else if (info.getRent_unit() == 2) {
					viewHolder.tv_price.setText(textOf(info.getRent()) + getContext().getString(R.string.元) + "/" + getContext().getString(R.string.季));
				} else if (info.getRent_unit() == 3) {
					viewHolder.tv_price.setText(textOf(info.getRent()) + getContext().getString(R.string.元) + "/" + getContext().getString(R.string.年));
				} else {
					viewHolder.tv_price.setText(textOf(info.getRent()) + getContext().getString(R.string.元) + "/" + getContext().getString(R.string.日));
				}
				// The two ends of the rental period are joined by " 至 ".
				viewHolder.tv_fm.setText(info.getRent_fm() + " 至 " + info.getRent_to());
				if (info.getRent_unit() == 1) {
					// Java evaluates the multiplication before the string concatenation, so
					// rent_num 2 with period 3 and unit 1 shows "6" followed by 月.
					viewHolder.tv_rent_length.setText(info.getRent_num() * info.getPeriod() + getContext().getString(R.string.月));
				} else if (info.getRent_unit() == 2) {
					viewHolder.tv_rent_length.setText(info.getRent_num() * info.getPeriod() + getContext().getString(R.string.季));
				} else if (info.getRent_unit() == 3) {
					viewHolder.tv_rent_length.setText(info.getRent_num() * info.getPeriod() + getContext().getString(R.string.年));
				} else {
					viewHolder.tv_rent_length.setText(info.getRent_num() * info.getPeriod() + getContext().getString(R.string.日));
				}
				viewHolder.tv_date.setText(info.getCreateTime());
				viewHolder.tv_payby.setText(info.getPayby());
				// 电脑端 is the label for any deck value outside 1 to 6.
				String orderStatus = "(" + getContext().getString(R.string.电脑端) + ")";
				if (info.getDeck() == 1) {
					orderStatus = "(" + getContext().getString(R.string.微信公众号) + ")";
				} else if (info.getDeck() == 2) {
					orderStatus = "(" + getContext().getString(R.string.支付宝生活号) + ")";
				} else if (info.getDeck() == 3) {
					orderStatus = "(" + getContext().getString(R.string.手机APP) + ")";
				} else if (info.getDeck() == 4) {
					orderStatus = "(" + getContext().getString(R.string.Wap网站) + ")";
				} else if (info.getDeck() == 5) {
					orderStatus = "(" + getContext().getString(R.string.其他电脑) + ")";
				} else if (info.getDeck() == 6) {
					orderStatus = "(" + getContext().getString(R.string.系统自动) + ")";
				}
				// Only status 2 counts as finished. Status 2 with deck 3 shows 完成(手机APP), and any
				// other status with deck 9 shows 未完成(电脑端).
				if (info.getStatus() == 2) {
					orderStatus = getContext().getString(R.string.完成) + orderStatus;
				} else {
					orderStatus = getContext().getString(R.string.未完成) + orderStatus;
				}
				viewHolder.tv_status.setText(orderStatus);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return convertView;
	}
	/**
	 * Any non-null value is shown through its own toString.
	 */
	private static String textOf(Object value) {
		return value == null ? "" : value.toString();
	}
	class ViewHolder{
		TextView tv_city;
		TextView tv_name;
		TextView tv_yajin;
		TextView tv_zujin;
		TextView tv_price;
		TextView tv_fm;
		TextView tv_rent_length;
		TextView tv_payby;
		TextView tv_status;
		TextView tv_date;
	}
}
