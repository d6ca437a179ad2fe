/*
 * Builds checkbox rows for a multi-select list of JSON items. Each row shows the item's "name" and
 * is checked when the item's "idx" is in selectsList. Toggling a box reports that "idx" and the
 * new state to the HistActivity that created the adapter, which keeps the selection.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.evdavan.HistActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class MulSpinnerAdapter extends ArrayAdapter<JSONObject> {

    private HistActivity contextactivity;
    private int resource;
    public List<JSONObject> gInfoList;
    public List<String> selectsList;

    private MeterResponse meterResponse;

    /**
     * The context is cast to HistActivity, so any other context makes the constructor throw
     * ClassCastException.
     */
    public MulSpinnerAdapter(Context context, int resource, List<JSONObject> gInfoList,List<String> selectlsit) {
        super(context, resource,gInfoList);
        this.contextactivity = (HistActivity)context;
        this.resource = resource;
        this.gInfoList = gInfoList;
        this.selectsList = selectlsit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject method2instance = null;
        // A position outside gInfoList leaves the item null, giving an empty row with no listener
        // instead of an exception.
        try {
            method2instance = gInfoList.get(position);
        }catch (Exception e){
            method2instance = null;
        }

        // Each call inflates a fresh row and ignores convertView, so a row never carries a
        // listener left over from another item.
        View view = LayoutInflater.from(getContext()).inflate(resource, null);
        ViewHolder holder;
        holder = new ViewHolder();
        view.setTag(holder);
        holder.tv_nam = (TextView) view.findViewById(R.id.tv_nam);
        holder.cb_ck = (CheckBox) view.findViewById(R.id.cb_ck);
        if (method2instance != null) {
            try {
                holder.tv_nam.setText(method2instance.getString("name"));
                // The match compares strings, so selectsList must hold each idx in the same string
                // form that getString returns.
                if(selectsList.contains(method2instance.getString("idx"))){
                    holder.cb_ck.setChecked(true);
                }else {
                    holder.cb_ck.setChecked(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The listener is attached only after setChecked, so setting the initial state does
            // not call back into the activity. At click time it reads the item again by position.
            holder.cb_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JSONObject temp = gInfoList.get(position);
                    contextactivity.spinner_cbOnclick(temp.getString("idx"),isChecked);
                }
            });


        }
        return view;
    }

    class ViewHolder {
        TextView tv_nam;
        CheckBox cb_ck;
    }

}
