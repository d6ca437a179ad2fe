/*
 * Renders deduction records for FreezeNewUserCutActivity, one JSON object per row: user name,
 * meter id, payment description, start and end time, price and fee. The payment text is chosen
 * from "sellby" first, then "b". For card payments it also includes a card number cut out of
 * "ber". Shared-deduction rows, with sellby 1, show a dash for price and a negative fee.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.FreezeNewUserCutActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class FreezeNewUserCutAdapter extends ArrayAdapter<JSONObject> {
    private int resource;
    private  List<JSONObject> valList;
    private FreezeNewUserCutActivity context;
    public FreezeNewUserCutAdapter(FreezeNewUserCutActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
        valList=objects;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        JSONObject item=valList.get(i);

        final ViewHolder holder;
        // Reuses the ViewHolder stored as the row's tag, so the lookups happen only when a row is
        // inflated.
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);

            holder=new ViewHolder();
            convertView.setTag(holder);

            holder.tv_name=  convertView.findViewById(R.id.tv_name);
            holder.tv_mid=  convertView.findViewById(R.id.tv_mid);
            holder.tv_payby=convertView.findViewById(R.id.tv_payby);
            holder.tv_sdt = convertView.findViewById(R.id.tv_sdt);
            holder.tv_edt =  convertView.findViewById(R.id.tv_edt);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_fee = convertView.findViewById(R.id.tv_fee);
        }

        // A null "n" shows the 已删除 string instead of an empty name.
        if(item.getString("n") == null){
            holder.tv_name.setText(context.getString(R.string.已删除));
        }
        else
            holder.tv_name.setText(item.getString("n"));
        holder.tv_mid.setText(item.getLong("m").toString());
        // The text defaults to 房东充值 when sellby is not 1 and b is none of 1, 2 or 4. sellby 1 is
        // tested first and wins over any b.
        String payby = context.getString(R.string.房东充值);
        if(item.getIntValue("sellby") == 1)//sellby =1
        {
            payby = context.getString(R.string.用户) + "(" + item.getString("fnu") + ")";
            payby = payby +context.getString(R.string.公摊扣费);
        }
        else if(item.getIntValue("b") == 1)
            payby = context.getString(R.string.支付宝充值);
        else if(item.getIntValue("b") == 2)
            payby = context.getString(R.string.微信充值);
        else if(item.getIntValue("b") == 4)
        {
            payby = context.getString(R.string.用户) + "(" + item.getString("fnu") + ")";
            // For card payments the shown card text is the part of "ber" before the first
            // underscore, minus its four-character RFID prefix; e.g. "RFID1234_x" gives 1234. Any
            // other ber is shown as 扫码.
            if (item.getString("ber").startsWith("RFID"))
                payby = payby +  context.getString(R.string.刷卡) + "(" +item.getString("ber").split("_")[0].substring
                        (4) + ")";
            else
                payby += context.getString(R.string.扫码);
            payby += context.getString(R.string.扣余额);
        }
        holder.tv_payby.setText(payby);

        holder.tv_sdt.setText(item.getString("d"));
        holder.tv_edt.setText(item.getString("t"));

        // When sellby is 1 the price shows a dash and the fee gets a leading minus; e.g. fee 3.5
        // shows as -3.5.
        String m = "";
        if(item.getIntValue("sellby") == 1)
            m = "-";
        else
            m = item.getString("p");
        holder.tv_price.setText(m);

        m = item.getString("e");
        if(item.getIntValue("sellby") == 1)
            m = "-" + m;
        holder.tv_fee.setText(m);
        return convertView;
    }

    class ViewHolder{

        TextView tv_name;
        TextView tv_mid;
        TextView tv_payby;
        TextView tv_sdt;
        TextView tv_edt;
        TextView tv_price;
        TextView tv_fee;

    }
}
