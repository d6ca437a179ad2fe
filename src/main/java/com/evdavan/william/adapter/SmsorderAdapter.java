/*
 * Renders SmsOrderResponse rows showing the fee to two decimals, a type label chosen by the tp
 * code, and the dt text. The icon is reset to R.mipmap.pay on each bind and switched to
 * R.mipmap.clear_kwh only for tp -1. It uses the same ViewHolder recycling as the other adapters,
 * and any exception is printed while the row is still returned.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.SmsOrderResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class SmsorderAdapter extends ArrayAdapter<SmsOrderResponse> {

    /**
     * Layout id inflated as the whole row.
     */
    private int resource;
    private Context context;

    public SmsorderAdapter(Context context, int textViewResourceId, List<SmsOrderResponse> objects) {
        // The list is handed to ArrayAdapter, which getItem reads from.
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmsOrderResponse r = getItem(position);
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.typer = (TextView) view.findViewById(R.id.tv_t_typer);
            holder.tv_fee = (TextView) view.findViewById(R.id.tv_fee);
            holder.tv_t_end = (TextView) view.findViewById(R.id.tv_t_end);
            holder.img_t_typer = (ImageView) view.findViewById(R.id.img_t_typer);
        } else {
            view = convertView;
            // A recycled row may still show another order's icon and text until they are
            // overwritten below.
            holder = (ViewHolder) view.getTag();
        }


        if (r != null) {
            try {
                // The default icon is set on every bind, so a recycled row that showed the tp -1
                // icon goes back to R.mipmap.pay.
                holder.img_t_typer.setImageResource(R.mipmap.pay);

                // Locale.ENGLISH fixes a period as the decimal separator whatever the device
                // locale, e.g. a fee of 12.5 shows as "12.50".
                holder.tv_fee.setText(String.format(Locale.ENGLISH,"%.2f", r.getFee()));

                // The tp code 1 gives R.string.smsali, 2 gives R.string.smswx and -1 gives
                // R.string.smstx with its own icon.
                if (r.getTp() == 1) {
                    holder.typer.setText(context.getString(R.string.smsali));
                } else if (r.getTp() == 2) {
                    holder.typer.setText(context.getString(R.string.smswx));

                } else if (r.getTp() == -1) {
                    holder.typer.setText(context.getString(R.string.smstx));
                    holder.img_t_typer.setImageResource(R.mipmap.clear_kwh);
                    holder.tv_fee.setText(String.format(Locale.ENGLISH,"%.2f", r.getFee()));

                } else {
                    // Any other tp, such as 0 or 3, gets the generic R.string.smsoth label.
                    holder.typer.setText(context.getString(R.string.smsoth));
                }

                holder.tv_t_end.setText(r.getDt());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }


    /**
     * 内部类,用于生成listview 用到的缓存
     */
    class ViewHolder {
        TextView typer, tv_fee, tv_t_end;
        ImageView img_t_typer;
    }

}
