/*
 * Renders payment error records with fee, login name and id, order time, description and error
 * text. Like the bank-card adapter, it caches row widgets in a ViewHolder tag. It binds them
 * inside a try block that prints any exception and still returns the row. Body and subject share
 * one TextView.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdavan.william.entity.bean.PayErrorInfo;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class PayErrorAdapter extends ArrayAdapter<PayErrorInfo> {
    private int resource;
    private Context context;


    public PayErrorAdapter(Context context, int resource, List<PayErrorInfo> log ) {
        super(context, resource, log);
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PayErrorInfo obj = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Widgets are looked up only when a row is first inflated; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {

            //找到布局
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            //设置viewHolder
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            //布局对象
            viewHolder.tv_fee = view.findViewById(R.id.tv_fee);
            viewHolder.tv_unam = view.findViewById(R.id.tv_unam);
            viewHolder.tv_uid = view.findViewById(R.id.tv_uid);
            viewHolder.tv_time = view.findViewById(cn.jy.ad.sdk.R.id.tv_time);
            viewHolder.tv_body = view.findViewById(R.id.tv_body);
            viewHolder.tv_err = view.findViewById(R.id.tv_err);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        //数据赋值给布局对象
        try {
            // A null item skips all binding for this call.
            if (obj != null) {
                // A null trans_fee is shown as empty text.
                viewHolder.tv_fee.setText(obj.getTrans_fee() != null ? obj.getTrans_fee().toString() : "");
                viewHolder.tv_unam.setText(obj.getLogin_name());
                viewHolder.tv_uid.setText(obj.getLogin_id());
                viewHolder.tv_time.setText(obj.getOrdertime());
                // Subject is set after body, so it wins when both are present. When both are null,
                // tv_body is left empty.
                viewHolder.tv_body.setText("");
                if (obj.getBody() != null) {
                    viewHolder.tv_body.setText(obj.getBody());
                }
                if (obj.getSubject() != null) {
                    viewHolder.tv_body.setText(obj.getSubject());
                }
                // trans_err is shown as it is, with no fallback text when it is blank.
                viewHolder.tv_err.setText(obj.getTrans_err());
            }
        }catch (Exception ex)
        {
            // Any failure while binding is printed, and the partly filled row is still returned.
            ex.printStackTrace();
        }
        return view;
    }


    /**
     * Caches one row's six TextViews between getView calls.
     */
    class ViewHolder {
        TextView tv_fee;
        TextView tv_unam;
        TextView tv_uid;
        TextView tv_time;
        TextView tv_body;
        TextView tv_err;
    }

}
