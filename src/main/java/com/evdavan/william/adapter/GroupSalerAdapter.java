/*
 * Binds each JSON entry in the list to a checkbox row showing its "nam" field, checked when "ck"
 * equals 1. A tap writes the new checked state back as ck 1 or 0 into the activity's slaerList
 * entry at that position. It then writes the same state into the first slaerListNet entry whose
 * "idx" matches.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.GroupSalerActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class GroupSalerAdapter extends ArrayAdapter<JSONObject> {

    private GroupSalerActivity context;
    private int resource;

    /**
     * The list passed to the constructor. getView reads labels from it, while clicks write to the
     * activity's lists.
     */
    private List<JSONObject> slaerList;
    private int index;

    public GroupSalerAdapter(GroupSalerActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.slaerList =objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Read straight from the stored list rather than through getItem. Both refer to the same
        // list handed to the superclass.
        final JSONObject adgent = slaerList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.cb_nam= (CheckBox) convertView.findViewById(R.id.cb_nam);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cb_nam.setText(adgent.getString("nam"));
        // getIntValue treats a missing "ck" as 0, so such rows start unchecked.
        holder.cb_nam.setChecked(adgent.getIntValue("ck") == 1);
        holder.cb_nam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据data的ck和源集合的ck都要修改，他们可能不是同一个内存对象
                // 根据干员id匹配，没有考虑重名
                JSONObject data = context.slaerList.get(position);
                // A null entry in the activity's list stops the click before either list is
                // changed.
                if (data == null) return;
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    data.put("ck", 1);
                } else {
                    data.put("ck", 0);
                }

                // Walks the network copy in order and matches on getIntValue("idx"), which gives 0
                // when the field is missing.
                for (JSONObject item: context.slaerListNet) {
                    if (item.getIntValue("idx") == data.getIntValue("idx")) {
                        if (checkBox.isChecked()) {
                            item.put("ck", 1);
                        } else {
                            item.put("ck", 0);
                        }
                        // Stops after the first match, so if several entries share an idx only the
                        // earliest one is updated.
                        return;
                    }
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox cb_nam;
    }
}
