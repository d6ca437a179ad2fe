/*
 * Shows one row per float[] item as an index label, a price, a quantity and their product. Rows
 * are recycled through a ViewHolder kept in the view tag. isWater is read on each bind to choose
 * the title of the quantity column.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class billMonthJtAdapter extends ArrayAdapter<float[]> {

    private int resource;
    private List<float[]> responseList;
    private Context context;
    private int index;
    public boolean isWater=false;

    public billMonthJtAdapter(Context context, int resource, List<float[]> objects){
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.responseList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        // The item must hold at least two floats: index 0 is the price and index 1 is the
        // quantity.
        float[] item = getItem(position);
        ViewHolder viewHolder;
        if(convertView==null)
        {
            view = LayoutInflater.from(getContext()).inflate(resource, null);

            viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.tv_idx = (TextView) view.findViewById(R.id.tv_idx);
            viewHolder.tv_kwh = (TextView) view.findViewById(R.id.tv_kwh);
            viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            viewHolder.tv_kwh_til = (TextView) view.findViewById(R.id.tv_kwh_til);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if(isWater)
            viewHolder.tv_kwh_til.setText(context.getString(R.string.shiyongshuiliang));
        else
            viewHolder.tv_kwh_til.setText(context.getString(R.string.shiyongdianliang));
        // Unlike the pair layout, the index label is always shown, numbered from 1.
        viewHolder.tv_idx.setText(context.getString(R.string.jieti) + (position+1));
        // Locale.ENGLISH forces '.' as the separator. The price is shown with three decimals and
        // the quantity with two.
        viewHolder.tv_price.setText(String.format(Locale.ENGLISH, "%.3f", item[0]));
        viewHolder.tv_kwh.setText(String.format(Locale.ENGLISH, "%.2f", item[1]));
        // The amount is price times quantity in float. For example, 0.52 and 200 give "104.00".
        viewHolder.tv_money.setText(String.format(Locale.ENGLISH, "%.2f", item[0]*item[1]));

        return view;
    }
    class ViewHolder{
        TextView tv_idx;
        TextView tv_price;
        TextView tv_kwh;
        TextView tv_money;
        TextView tv_kwh_til;
    }
}
