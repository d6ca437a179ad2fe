/*
 * Renders SmsLogResponse items as rows with a type label built from the lt code and the by
 * channel, the st and dt text, and the tel number. R.string.yh is added to the number unless the
 * account type is 6 or sidx matches to. Rows use the same ViewHolder recycling as the other list
 * adapters. All binding runs inside a try block that only prints the exception, so the row is
 * still returned.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.SmsLogResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class SmslogAdapter extends ArrayAdapter<SmsLogResponse> {

    /**
     * Layout id inflated as the whole row.
     */
    private int resource;
    /**
     * Used for the getString lookups behind every label.
     */
    private Context context;

    public SmslogAdapter(Context context, int textViewResourceId, List<SmsLogResponse> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmsLogResponse r = getItem(position);
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            // The holder is tagged first and filled in place, so recycled rows read back these
            // same references.
            view.setTag(holder);
            holder.typer = (TextView) view.findViewById(R.id.tv_t_typer);
            holder.tv_t_tel = (TextView) view.findViewById(R.id.tv_t_tel);
            holder.tv_t_end = (TextView) view.findViewById(R.id.tv_t_end);
            holder.tv_t_dt = (TextView) view.findViewById(R.id.tv_t_dt);
            holder.img_t_typer = (ImageView) view.findViewById(R.id.img_t_typer);
        } else {
            view = convertView;
            // A recycled row keeps the previous item's text until the setText calls below replace
            // it.
            holder = (ViewHolder) view.getTag();
        }


        if (r != null) {
            // If binding throws, the fields set before the failure keep their new text and later
            // ones keep whatever the row showed before.
            try {
                String lt = "";

                // The lt codes 0 to 6 each map to their own string; any other code, e.g. 7 or -1,
                // becomes R.string.smsoth.
                if (r.getLt() == 1) {
                    lt = context.getString(R.string.smsoff);
                } else if (r.getLt() == 2) {
                    lt = context.getString(R.string.smslow);
                } else if (r.getLt() == 3) {
                    lt = context.getString(R.string.smssteal);
                } else if (r.getLt() == 4) {
                    lt = context.getString(R.string.smstrans);
                } else if (r.getLt() == 5) {
                    lt = context.getString(R.string.smslogin);
                } else if (r.getLt() == 6) {
                    lt = context.getString(R.string.roomdue);
                } else if (r.getLt() == 0) {
                    lt = context.getString(R.string.smshebin);
                }
                else {
                    lt = context.getString(R.string.smsoth);
                }

                //类型 0短信，1语音
                String sltype = "";
                // The by code 0 gives R.string.sms and 1 gives R.string.voice, and other values
                // reuse R.string.smsoth. Each is wrapped with a leading space and parentheses, so
                // lt 2 with by 0 shows R.string.smslow + " (" + R.string.sms + ")".
                if (r.getBy() == 0) {
                    sltype = " (" + context.getString(R.string.sms) + ")";
                } else if (r.getBy() == 1) {
                    sltype = " (" + context.getString(R.string.voice) + ")";
                } else {
                    sltype = " (" + context.getString(R.string.smsoth) + ")";
                }

                lt = lt + sltype;

                holder.typer.setText(lt);
                holder.tv_t_end.setText(r.getSt());
                holder.tv_t_dt.setText(r.getDt());

                // The plain number is shown when the account type is 6 or sidx equals to;
                // otherwise R.string.yh is added in parentheses. A null sidx equals only a null to.
                if (Host.getAccType() == 6 || (r.getSidx() == null ? r.getTo() == null : r.getSidx().equals(r.getTo()))) {
                    holder.tv_t_tel.setText(r.getTel());
                } else {
                    // When the check fails, tel 123 shows as "123 (" + R.string.yh + ")".
                    holder.tv_t_tel.setText(r.getTel() + " (" + context.getString(R.string.yh) + ")");
                }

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
        /**
         * Row child views cached per inflated row; getView never sets img_t_typer.
         */
        TextView typer, tv_t_tel, tv_t_end, tv_t_dt;
        ImageView img_t_typer;
    }

}
