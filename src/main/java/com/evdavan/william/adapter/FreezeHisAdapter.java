/*
 * Fills freeze-history rows from GetFreezeHisResponse items: meter number, payment source, start
 * and end time, a price line and a formatted amount. getView maps field b to one of three payment
 * strings and calls priceformat to turn the price and its two optional surcharges into a breakdown
 * text. Both methods catch exceptions. In getView an exception stops filling the row at the field
 * that failed; in priceformat it falls back to the plain price.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetFreezeHisResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class FreezeHisAdapter extends ArrayAdapter<GetFreezeHisResponse> {
    private Context context;
    private int resource;
    public FreezeHisAdapter(Context context, int resource, List<GetFreezeHisResponse> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        GetFreezeHisResponse item=getItem(position);

        final ViewHolder holder;
        // A reused row keeps its ViewHolder as a tag, so the seven findViewById lookups run once
        // per inflated row, not on every scroll.
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);
            holder=new ViewHolder();
            convertView.setTag(holder);
            holder.tv_st0=(TextView) convertView.findViewById(R.id.tv_st0);
            holder.tv_t_meterno=(TextView) convertView.findViewById(R.id.tv_t_meterno);
            holder.tv_payby=(TextView) convertView.findViewById(R.id.tv_payby);
            holder.tv_start=(TextView) convertView.findViewById(R.id.tv_start);
            holder.tv_end=(TextView) convertView.findViewById(R.id.tv_end);
            holder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_xfje=(TextView) convertView.findViewById(R.id.tv_xfje);
        }


        if(item!=null){

            // Any exception here, such as a null meter number or b, is printed and skips the
            // remaining setText calls for this row. Note that tv_st0 and tv_start both show
            // getD().
            try{

                //b = 0:房东, 1:支付宝, 2:微信充值
                holder.tv_st0.setText(item.getD());
                holder.tv_t_meterno.setText(item.getM().toString());

                // Only 0 and 1 are tested, so any other b value, not just 2, shows the
                // weixinchongzhi string.
                if(item.getB().intValue() == 0)
                {
                    holder.tv_payby.setText(context.getString(R.string.fangdongchongzhi));
                }
                else if (item.getB().intValue() == 1)
                {
                    holder.tv_payby.setText(context.getString(R.string.zhifubaochongzhi));
                }
                else
                    holder.tv_payby.setText(context.getString(R.string.weixinchongzhi));

                holder.tv_start.setText(item.getD());
                holder.tv_end.setText(item.getT());


                holder.tv_price.setText(priceformat(item));

                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                // For example, an amount of 12.5 shows as 12.50.
                holder.tv_xfje.setText(String.format(Locale.ENGLISH, "%.2f", item.getE()));

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return convertView;
    }
    /**
     * Builds "P(=base:X + name1:poth1 + name2:poth2 )", listing only surcharges that are non-null
     * and above zero. X is P minus those surcharges, computed in float and printed with at most
     * seven decimals. For example, P 1.5 with poth1 0.25 and poth2 0.25 gives a base of 1.0,
     * printed as 1. With only poth1 positive, only poth1 is subtracted and listed. With no
     * positive surcharge the result is P's own string.
     */
    private String priceformat(GetFreezeHisResponse response)
    {
        try
        {
            if(response.getPoth1() != null && response.getPoth2() != null && response.getPoth1().floatValue() > 0 && response.getPoth2().floatValue() > 0)
                return response.getP() + "(=" + context.getString(R.string.基础价) + ":" + new java.text
                        .DecimalFormat("0.#######", new java.text.DecimalFormatSymbols(Locale.ENGLISH)).format(
                        response.getP().floatValue() - response.getPoth1().floatValue() - response.getPoth2().floatValue()) + " + " + response
                        .getPothn1() + ":" + response.getPoth1() + " + " + response.getPothn2() + ":" + response
                        .getPoth2() + " )";
            else if(response.getPoth1() != null && response.getPoth1().floatValue() > 0)
                return response.getP() + "(=" + context.getString(R.string.基础价) + ":" + new java.text
                        .DecimalFormat("0.#######", new java.text.DecimalFormatSymbols(Locale.ENGLISH)).format(
                        response.getP().floatValue() - response.getPoth1().floatValue()) + " + " +
                        response.getPothn1() + ":" + response.getPoth1() + " )";
            else if(response.getPoth2() != null && response.getPoth2().floatValue() > 0)
                return response.getP() + "(=" + context.getString(R.string.基础价) + ":" + new java.text
                        .DecimalFormat("0.#######", new java.text.DecimalFormatSymbols(Locale.ENGLISH)).format(
                        response.getP().floatValue() - response.getPoth2().floatValue()) + " + " + response
                        .getPothn2() + ":" + response.getPoth2() + " )";
            else
                return response.getP().toString();
        }catch (Exception ex)
        {
            // Any exception while building the breakdown returns P's plain string instead.
            return response.getP().toString();
        }

    }


    /**
     * Caches the row's text views so getView can rebind a recycled row without searching its
     * layout again.
     */
    class ViewHolder{

        TextView tv_st0;
        TextView tv_t_meterno;
        TextView tv_payby;
        TextView tv_start;
        TextView tv_end;
        TextView tv_price;
        TextView tv_xfje;

    }
}
