/*
 * Shows JSON records from a chart history as list rows. getView inflates the row layout only when
 * no recycled view is passed in, and caches its two TextViews in a ViewHolder kept as the view's
 * tag. On every call it then fills them from the record's "d" string and "uk" number.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.MyChartActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class MyChartAdapter extends ArrayAdapter<JSONObject> {
    private int resource;
    private MyChartActivity context;


    public MyChartAdapter(MyChartActivity context, int resource, List<JSONObject> dataList) {
        super(context, resource, dataList);
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // When getItem returns null, the binding block at the end is skipped and no text is set on
        // this call.
        JSONObject obj = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a new row looks up its TextViews; a recycled row takes them from its tag, so the
        // tag must be set before the row is ever reused.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            //布局对象
            viewHolder.value = view.findViewById(R.id.tv_hist_value);
            viewHolder.begin = view.findViewById(R.id.tv_hist_begin);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        //json对象赋值给布局对象
        if (obj != null) {
            viewHolder.value.setText(((JSONObject) obj).getString("d"));
            // getFloatValue turns "uk" into a float, and joining it to "" makes it text, e.g. 12.5
            // becomes "12.5"; fastjson gives 0 for a missing key, shown as "0.0".
            viewHolder.begin.setText("" + ((JSONObject) obj).getFloatValue("uk"));
        }
        return view;
    }

    /**
     * Holds the row's TextViews so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView value;
        TextView begin;
    }

}
