/*
 * Binds a list of JSON meter entries to checkbox rows for DeviceSetSigConcenActivity. Each box is
 * labelled with the entry's "name" and ticked when its "ck" equals 1. A click writes the new state
 * back as "ck" 1 or 0 in two places: the activity's submetList entry at that row's position, and
 * the activity's submetListNet entry with the same "metid". This keeps the selection the same in
 * both lists. The click handler reads those activity fields directly rather than going through the
 * adapter.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.DeviceSetSigConcenActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class DeviceSetSigConcenAdapter extends ArrayAdapter<JSONObject> {
    private DeviceSetSigConcenActivity context;
    private int resource;
    private List<JSONObject> submetList;
    public DeviceSetSigConcenAdapter(DeviceSetSigConcenActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context= context;
        this.resource=resource;
        submetList=objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item=submetList.get(position);
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the CheckBox lookup runs
        // only when a row is first inflated.
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);
            holder=new ViewHolder();
            convertView.setTag(holder);

            holder.cb_nam= (CheckBox) convertView.findViewById(R.id.cb_nam);
        }

        holder.cb_nam.setText(item.getString("name"));
        holder.cb_nam.setChecked(item.getIntValue("ck")==1);

        // The listener is set again on every bind, so a reused row acts on the position it now
        // shows, not the one it was inflated for.
        holder.cb_nam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject tmpsetmet=context.submetList.get(position);
                if(tmpsetmet!=null) {
                    CheckBox tmpcb = (CheckBox) v;
                    if (tmpcb.isChecked()) {
                        tmpsetmet.put("ck", 1);
                    } else {
                        tmpsetmet.put("ck", 0);
                    }
                    // Only the first submetListNet entry whose "metid" equals the clicked entry's
                    // is updated, because the break ends the scan at that match.
                    for (JSONObject submet:context.submetListNet){
                        if(submet.getLongValue("metid") == tmpsetmet.getLongValue("metid")){
                            if (tmpcb.isChecked()) {
                                submet.put("ck", 1);
                            } else {
                                submet.put("ck", 0);

                            }

                            break;
                        }
                    }

                }
            }
        });

        return convertView;
    }

    class ViewHolder{

        CheckBox cb_nam;

    }
}
