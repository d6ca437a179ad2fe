/*
 * Shows one log record per row: a time, an order number, a subject, a fee, a count and two range
 * values. getView recycles rows through a ViewHolder kept in the view tag. It copies the record's
 * getters into the text views and cuts each range value to ten characters with first10.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.jy.ad.sdk.R;

import com.evdavan.william.entity.bean.MetccidlogInfo;

import java.util.List;

public class metccidlogAdapter extends ArrayAdapter<MetccidlogInfo> {

    private int resource;
    private Context context;
    public metccidlogAdapter(Context context, int resource, List<MetccidlogInfo> objects){
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MetccidlogInfo item = getItem(position);
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // from their tag.
        if(convertView==null)
        {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_orderno = (TextView) view.findViewById(com.evdavan.william.evdavan.R.id.tv_orderno);
            viewHolder.tv_body = (TextView) view.findViewById(com.evdavan.william.evdavan.R.id.tv_body);
            viewHolder.tv_fee = (TextView) view.findViewById(com.evdavan.william.evdavan.R.id.tv_fee);
            viewHolder.tv_num = (TextView) view.findViewById(com.evdavan.william.evdavan.R.id.tv_num);
            viewHolder.tv_fm = (TextView) view.findViewById(com.evdavan.william.evdavan.R.id.tv_fm);
            viewHolder.tv_to = (TextView) view.findViewById(com.evdavan.william.evdavan.R.id.tv_to);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // A null item writes nothing, so a recycled row keeps the previous record's text.
        if(item!=null) {
            // An exception from a getter or setText is printed and stops the remaining fields for
            // this row. The row is still returned.
            try {
                viewHolder.tv_time.setText(item.getOrdertime());
                viewHolder.tv_orderno.setText(item.getOut_trade_no());
                viewHolder.tv_fee.setText(item.getTotal_fee());
                // String.valueOf turns the count into text before it is shown.
                viewHolder.tv_num.setText(String.valueOf(item.getNum()));
                // Only the first 10 characters of the from and to values are shown. A shorter
                // value is shown whole and a null value leaves the field empty.
                viewHolder.tv_fm.setText(first10(item.getDt_fm()));
                viewHolder.tv_to.setText(first10(item.getDt_to()));
                viewHolder.tv_body.setText(item.getSubject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    private static String first10(String s) {
        if (s == null) return "";
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    class ViewHolder{
        TextView
         tv_time
        ,tv_orderno
        ,tv_body
        ,tv_fee
        ,tv_num
        ,tv_fm
        ,tv_to
        ;
    }
}
