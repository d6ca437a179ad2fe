/*
 * Shows the activity's meters as checkbox rows labelled with meter id and name, ticked when "ck"
 * is 1. A click sets "ck" on the clicked entry in the activity's metList and on every matching
 * entry in its metListNet. It then recounts the ticked entries in metListNet and writes the total
 * into the activity's tv_cnt. The adapter reads rows from the activity's metList, not from the
 * list passed to the constructor.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.FreezeNewUserBindmetActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class FreezeNewUserBindmetAdapter extends ArrayAdapter<JSONObject> {
    private FreezeNewUserBindmetActivity context;
    private int resource;
    public FreezeNewUserBindmetAdapter(FreezeNewUserBindmetActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context= context;
        this.resource=resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row is looked up by position in context.metList, so that list must line up with what
        // the ListView was told to display.
        final JSONObject item=context.metList.get(position);
        final ViewHolder holder;
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);
            holder=new ViewHolder();
            convertView.setTag(holder);

            holder.cb_nam= (CheckBox) convertView.findViewById(R.id.cb_nam);
        }

        // The label joins MeterID and Name with a full-width colon, e.g. "1001：Room A".
        holder.cb_nam.setText(item.getString("MeterID")+"："+item.getString("Name"));
        holder.cb_nam.setChecked(item.getIntValue("ck")==1);

        holder.cb_nam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject tmpdevice=context.metList.get(position);
                if(tmpdevice!=null) {
                    CheckBox tmpcb = (CheckBox) v;
                    if (tmpcb.isChecked()) {
                        tmpdevice.put("ck", 1);
                    } else {
                        tmpdevice.put("ck", 0);
                    }
                    int ck = 0;
                    // Every metListNet entry whose MeterID equals the clicked one is updated, with
                    // no early exit. The same pass counts all entries whose ck is 1 across the
                    // whole of metListNet, whatever metList holds. For example, two ticked entries
                    // show 2 in tv_cnt.
                    for (JSONObject device:context.metListNet){

                        if(device.getString("MeterID").equals(tmpdevice.getString("MeterID"))){

                            if (tmpcb.isChecked()) {
                                device.put("ck", 1);
                            } else {
                                device.put("ck", 0);

                            }

                        }
                        if(device.getIntValue("ck")==1){
                            ck++;
                        }
                    }

                    context.tv_cnt.setText(""+ck);

                }
            }
        });


        return convertView;
    }

    class ViewHolder{

        CheckBox cb_nam;

    }
}
