/*
 * Lists group JSONObjects as checkboxes labelled with R.string.fenzumingchen and the group's
 * "nam", checked when "ck" is 1. getView reads the list passed to the constructor. The click
 * handler reads TenantGroupActivity.groupList at the same position, sets its "ck", then copies
 * that flag to the first entry in the activity's groupListNet with the same "idx". That keeps the
 * check flags of the two activity lists in step.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.TenantGroupActivity;

import java.util.Iterator;
import java.util.List;

public class TenantGroupAdapter extends ArrayAdapter<JSONObject> {
    private int resource;
    /**
     * The constructor's list, read directly by position in getView.
     */
    private List<JSONObject> groupList;
    /**
     * Typed as TenantGroupActivity so the click handler can reach its groupList and groupListNet
     * fields.
     */
    private TenantGroupActivity context;

    public TenantGroupAdapter(TenantGroupActivity context, int textViewResourceId, List<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
        this.groupList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject g = groupList.get(position);
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.cb_nam = ((CheckBox) view.findViewById(R.id.cb_nam));
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.cb_nam.setText(context.getString(R.string.fenzumingchen) + ":" + g.getString("nam"));
        // fastjson's getIntValue reads a missing "ck" as 0, so such a group shows unchecked.
        holder.cb_nam.setChecked(g.getIntValue("ck") == 1);
        // A new listener replaces the old one on each bind, so a recycled checkbox acts for its
        // current position.
        holder.cb_nam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject g = context.groupList.get(position);
                if (g != null) {
                    CheckBox checkBox = (CheckBox) v;
                    // The CheckBox toggles before onClick runs, so isChecked already gives the new
                    // state.
                    if (checkBox.isChecked()) {
                        g.put("ck", 1);
                    } else {
                        g.put("ck", 0);

                    }

                    Iterator<JSONObject> iterator = context.groupListNet.iterator();
                    while (iterator.hasNext()) {
                        JSONObject jsonObject = iterator.next();
                        // Entries are matched by "idx", and a missing "idx" reads as 0 on either
                        // side.
                        if (jsonObject.getIntValue("idx") == g.getIntValue("idx")) {
                            if (checkBox.isChecked()) {
                                jsonObject.put("ck", 1);
                            } else {
                                jsonObject.put("ck", 0);
                            }

                            // Only the first match is updated; if nothing matches, groupListNet is
                            // left unchanged.
                            return;
                        }
                    }

                }

            }
        });

        return view;
    }


    /**
     * 内部类,用于生成listview 用到的缓存
     */
    class ViewHolder {
        /**
         * Cached per inflated row so later binds skip findViewById.
         */
        CheckBox cb_nam;
    }
}
