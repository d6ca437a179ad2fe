/*
 * Binds lock history records to rows showing the record type, the operator, the time and a success
 * status. getView reuses convertView and the ViewHolder stored in its tag when one is given.
 * Otherwise it inflates the layout and caches the child views in a new holder. It then writes the
 * record's fields into the text views.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetLockHistoryResponse;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.CommonUtils;
import com.evdavan.william.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class LockHistoryAdapter extends ArrayAdapter<GetLockHistoryResponse> {

    private int      resource;
    private Context context;

    public LockHistoryAdapter(Context context, int resource, List<GetLockHistoryResponse> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read from ArrayAdapter's own list through getItem, so the position has to be within
        // getCount.
        GetLockHistoryResponse itemData = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(this.getContext()).inflate(
                    resource, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.tv_typer = (TextView) view.findViewById(R.id.tv_typer);
            holder.tv_oper = (TextView) view.findViewById(R.id.tv_oper);
            holder.tv_dt = (TextView) view.findViewById(R.id.tv_dt);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.img_t_typer = (ImageView) view.findViewById(R.id.img_t_typer);
        } else {

            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (itemData != null) {
            try {


                // The record type goes through Integer.valueOf and is mapped to display text by
                // CommonUtils.getLockHistType. Any exception in this block stops the remaining
                // setText calls and is printed.
                holder.tv_typer.setText(CommonUtils.getLockHistType(context, Integer.valueOf(itemData.getRecordType())));
                // Only exactly 1 shows R.string.wancheng; every other value, including 0, shows
                // R.string.shibai.
                if (itemData.getSuccess()==1){
                    holder.tv_status.setText(context.getString(R.string.wancheng));
                }else {
                    holder.tv_status.setText(context.getString(R.string.shibai));
                }
                holder.tv_oper.setText(itemData.getUsername());
                // getLockDate is treated as epoch milliseconds and formatted by
                // DateUtils.Date2Str.
                holder.tv_dt.setText(DateUtils.Date2Str(new Date(itemData.getLockDate())));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }

    class ViewHolder {
        TextView tv_typer;
        ImageView img_t_typer;
        TextView tv_oper;
        TextView tv_dt;
        TextView tv_status;
    }
}
