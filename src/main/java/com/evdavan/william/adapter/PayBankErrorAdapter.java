/*
 * Renders bank-card billing error records as list rows. getView inflates or recycles a row, copies
 * time, order number, body and fee as text, and turns the numeric payby and trans_flag codes into
 * string resources. Blank error text falls back to zhengzaichuli. All binding runs inside one try
 * block, so an exception stops the remaining fields from being set, but the row is still returned.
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

import cn.jy.ad.sdk.R;

import com.evdavan.william.entity.bean.PayBankErrorInfo;

import java.util.List;

/**
 * 银行卡账单异常记录
 */
public class PayBankErrorAdapter extends ArrayAdapter<PayBankErrorInfo> {
    private int resource;
    /**
     * Used only to resolve the status and fallback string resources.
     */
    private Context context;


    public PayBankErrorAdapter(Context context, int resource, List<PayBankErrorInfo> log) {
        super(context, resource, log);
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PayBankErrorInfo obj = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a newly inflated row looks up its seven TextViews; recycled rows take them from the
        // tag.
        if (convertView == null) {
            //找到布局
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            //设置viewHolder
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            //布局对象
            viewHolder.tv_time = view.findViewById(R.id.tv_time);
            viewHolder.tv_orderno = view.findViewById(com.evdavan.william.evdavan.R.id.tv_orderno);
            viewHolder.tv_body = view.findViewById(com.evdavan.william.evdavan.R.id.tv_body);
            viewHolder.tv_fee = view.findViewById(com.evdavan.william.evdavan.R.id.tv_fee);
            viewHolder.tv_payby = view.findViewById(com.evdavan.william.evdavan.R.id.tv_payby);
            viewHolder.tv_transby = view.findViewById(com.evdavan.william.evdavan.R.id.tv_transby);
            viewHolder.tv_err = view.findViewById(com.evdavan.william.evdavan.R.id.tv_err);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        //数据赋值给布局对象
        try {
            // A null item skips all binding for this call.
            if (obj != null) {
                viewHolder.tv_time.setText(obj.getOrdertime());
                viewHolder.tv_orderno.setText(obj.getOut_trade_no());
                viewHolder.tv_body.setText(obj.getBody());
                viewHolder.tv_fee.setText(obj.getTrans_fee());
                // payby 2 shows alipay, 1 shows wechat, and any other code, e.g. 0, shows jita.
                if (obj.getPayby() == 2) {
                    viewHolder.tv_payby.setText(context.getString(com.evdavan.william.evdavan.R.string.alipay));
                } else if (obj.getPayby() == 1) {
                    viewHolder.tv_payby.setText(context.getString(com.evdavan.william.evdavan.R.string.wechat));
                } else {
                    viewHolder.tv_payby.setText(context.getString(com.evdavan.william.evdavan.R.string.jita));
                }
                // trans_flag -1, 0 and 1 each pick their own settlement string; any other value,
                // e.g. 5, falls to jita.
                if (obj.getTrans_flag() == -1) {
                    viewHolder.tv_transby.setText(context.getString(com.evdavan.william.evdavan.R.string.t1hebingdaozhang));
                } else if (obj.getTrans_flag() == 0) {
                    viewHolder.tv_transby.setText(context.getString(com.evdavan.william.evdavan.R.string.t1danbingdaozhang));
                } else if (obj.getTrans_flag() == 1) {
                    viewHolder.tv_transby.setText(context.getString(com.evdavan.william.evdavan.R.string.shishidaozhang));
                } else {
                    viewHolder.tv_transby.setText(context.getString(com.evdavan.william.evdavan.R.string.jita));
                }
                //错误信息
                String err = obj.getTrans_err();
                // An empty or null error text is shown as "processing".
                if (err == null || err.equals("")) {
                    err = context.getString(com.evdavan.william.evdavan.R.string.zhengzaichuli);
                }
                viewHolder.tv_err.setText(err);
            }
        } catch (Exception ex) {
            // The trace is printed and the view is returned anyway, so the list keeps drawing.
            ex.printStackTrace();
        }
        return view;
    }


    /**
     * Caches one row's seven TextViews between getView calls.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_orderno;
        TextView tv_body;
        TextView tv_fee;
        TextView tv_payby;
        TextView tv_transby;
        TextView tv_err;
    }


}
