/*
 * Binds lock summaries to rows showing the lock alias and its battery level as a percentage.
 * getView reuses convertView and its cached ViewHolder when available, otherwise inflates the
 * layout and caches both text views. It then fills them from the entry at that position in
 * locksInfoList.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class LocksAdapter extends ArrayAdapter<ttlocksResponse> {

    private int      resource;
    private Context context;
    public  List<ttlocksResponse> locksInfoList;

    public LocksAdapter(Context context, int resource, List<ttlocksResponse> locksInfoList) {
        super(context, resource, locksInfoList);
        this.context = context;
        this.resource = resource;
        this.locksInfoList = locksInfoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ttlocksResponse itemData = null;
        // An empty list gives a null item and the row keeps whatever text it already has; a
        // non-empty list is indexed directly, with no range check.
        if (locksInfoList.size() == 0) {
            itemData = null;
        } else {
            itemData = locksInfoList.get(position);
        }

        View view;
        LocksAdapter.ViewHolder holder;
        // The holder is created only together with a freshly inflated view, so every recycled view
        // passed in is expected to carry a LocksAdapter.ViewHolder tag.
        if (convertView == null) {
            view = LayoutInflater.from(this.getContext()).inflate(
                    resource, null);
            holder = new LocksAdapter.ViewHolder();
            view.setTag(holder);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_vol = (TextView) view.findViewById(R.id.tv_vol);
        } else {
            view = convertView;
            holder = (LocksAdapter.ViewHolder) view.getTag();
        }

        if (itemData != null) {
            try {
                holder.tv_name.setText(itemData.getLockAlias());
                // The electric quantity is appended with a percent sign, so a value of 85 shows as
                // "85%".
                holder.tv_vol.setText(itemData.getElectricQuantity()+"%");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_vol;
    }

}
