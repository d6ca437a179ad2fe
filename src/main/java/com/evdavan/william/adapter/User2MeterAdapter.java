/*
 * Shows each linked-meter JSONObject as a row with its mN name and a checkbox reflecting its "is"
 * flag, and writes checkbox changes back into the same object as the string "1" or "0". Rows are
 * inflated fresh on every getView call instead of reusing convertView, and items are read from
 * linkMetersList, the list passed to the constructor.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.TenantEditActivity;

import java.util.List;

/**
 * 描述：User2Meter adapter 适配器
 */
public class User2MeterAdapter extends ArrayAdapter<JSONObject> {

    private int resource;
    private TenantEditActivity context;
    /**
     * Holds the row objects that the checkboxes write their "is" flag into.
     */
    public List<JSONObject> linkMetersList;

    public User2MeterAdapter(TenantEditActivity context, int resource,List<JSONObject> linkMetersList){
        super(context,resource,linkMetersList);
        this.context = context;
        this.resource = resource;
        this.linkMetersList = linkMetersList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject m = null;
        try{
            // A failed lookup is swallowed and leaves m null, so the row is returned unbound and
            // without a listener.
            m = linkMetersList.get(position);
        }catch (Exception ex){

        }
        convertView = LayoutInflater.from(getContext()).inflate(resource,null);
        ViewHolder viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);
        viewHolder.tv_u2m = (TextView) convertView.findViewById(R.id.tv_u2m);
        viewHolder.cb_u2m = (CheckBox) convertView.findViewById(R.id.cb_u2m);
        if (m!=null){
            final JSONObject jb = m;
            try {
                // Any exception while reading mN or "is", such as a missing key, is caught and
                // printed; the row is then partly filled but still gets its listener.
                viewHolder.tv_u2m.setText(jb.get("mN").toString());
                if (jb.get("is").toString().equals("1")){
                    viewHolder.cb_u2m.setChecked(true);
                }else {
                    viewHolder.cb_u2m.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Attached after setChecked, so binding the initial state does not fire it. The
            // handler re-reads the item by position and stores "is" as a string, matching the
            // comparison with "1" above.
            viewHolder.cb_u2m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JSONObject m = linkMetersList.get(position);
                    if (m!=null){
                        if (isChecked){
                            m.put("is","1");
                        }else {
                            m.put("is","0");
                        }
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder{
        TextView tv_u2m;
        CheckBox cb_u2m;
    }


}
