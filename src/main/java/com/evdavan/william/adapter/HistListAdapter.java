/*
 * Shows history points (HistItemInfo) as rows of a value and a timestamp. The value is formatted
 * according to the record type that the owning HistoryActivity currently requests. The adapter
 * holds a HistoryActivity instead of a plain Context because every bind reads that activity's
 * getRecordRequest and chartUnit fields, which therefore must be set before the list draws.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.HistItemInfo;
import com.evdavan.william.evdavan.HistoryActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class HistListAdapter extends ArrayAdapter<HistItemInfo> {
    private int resource;
    /**
     * Read on each bind for the current MType and chartUnit, and for resolving strings.
     */
    private HistoryActivity context;

    public HistListAdapter(HistoryActivity context, int textViewResourceId, List<HistItemInfo> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HistItemInfo itemInfo = getItem(position);
        View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.value = view.findViewById(R.id.tv_hist_value);
            viewHolder.begin = view.findViewById(R.id.tv_hist_begin);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (itemInfo != null) {

            // A value of "-" is shown as-is with no unit; every other value under MType 5–8 must
            // parse as a float.
            if(itemInfo.getValue().equals("-"))
                viewHolder.value.setText("-");
            else {
                if (context.getRecordRequest.getMType().equals("6")) {
                    // Under MType "6" the number is treated as a state: exactly 0 shows the "tong"
                    // string, and any other number shows "duan".
                    if (Float.parseFloat(itemInfo.getValue()) == 0f) {
                        viewHolder.value.setText(context.getString(R.string.tong));
                    } else {
                        viewHolder.value.setText(context.getString(R.string.duan));
                    }
                } else if (context.getRecordRequest.getMType().equals("7")) {
                    // MType "7" rounds to one decimal (for example "12.46" becomes "12.5 <unit>"),
                    // while "8" and "5" round to whole numbers ("12.46" becomes "12 <unit>").
                    viewHolder.value.setText(String.format(Locale.ENGLISH,"%.1f",Float.parseFloat(itemInfo.getValue())) + " " + context.chartUnit);
                } else if (context.getRecordRequest.getMType().equals("8")) {
                    viewHolder.value.setText(String.format(Locale.ENGLISH,"%.0f",Float.parseFloat(itemInfo.getValue())) + " " + context.chartUnit);
                } else if (context.getRecordRequest.getMType().equals("5")) {
                    viewHolder.value.setText(String.format(Locale.ENGLISH,"%.0f",Float.parseFloat(itemInfo.getValue())) + " " + context.chartUnit);
                } else {
                    // Any other MType shows the raw value text followed by the unit.
                    viewHolder.value.setText(itemInfo.getValue().toString() + " " + context.chartUnit);
                }
            }

            // The timestamp is shown exactly as stored, with no formatting.
            viewHolder.begin.setText(itemInfo.getDatetime().toString());
        }

        return view;
    }

    class ViewHolder {
        TextView value;
        TextView begin;
    }
}
