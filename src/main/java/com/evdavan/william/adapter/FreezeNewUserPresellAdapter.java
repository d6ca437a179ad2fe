/*
 * Lists prepayment orders for FreezeNewUserPresellActivity, one JSON object per row, showing order
 * time, user name, amount, description and payment method. getView reads each row from the list
 * passed to the constructor and maps the numeric "payby" field to one of four localized strings.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.FreezeNewUserPresellActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class FreezeNewUserPresellAdapter extends ArrayAdapter<JSONObject> {
    private int resource;
    private  List<JSONObject> valList;
    private FreezeNewUserPresellActivity context;
    public FreezeNewUserPresellAdapter(FreezeNewUserPresellActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
        valList=objects;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // Rows come straight from valList, the constructor's list, by index.
        JSONObject item=valList.get(i);

        final ViewHolder holder;
        // Reuses the ViewHolder kept as the row's tag, so the lookups run only when a row is first
        // inflated.
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);

            holder=new ViewHolder();
            convertView.setTag(holder);

            holder.tv_date=  convertView.findViewById(R.id.tv_date);
            holder.tv_name=  convertView.findViewById(R.id.tv_name);
            holder.tv_fee=convertView.findViewById(R.id.tv_fee);
            holder.tv_body = convertView.findViewById(R.id.tv_body);
            holder.tv_payby =  convertView.findViewById(R.id.tv_payby);

        }


        holder.tv_name.setText(item.getString("unam"));
        holder.tv_fee.setText(item.getString("total_fee"));
        holder.tv_body.setText(item.getString("body"));
        // payby 0 shows 虚拟充值, 1 shows 微信充值, 2 shows 支付宝充值, and any other value shows 其他方式. A
        // missing payby reads as 0 through getIntValue, so it shows 虚拟充值. Here 1 means 微信, whereas
        // FreezeHisAdapter maps 1 to its zhifubao string.
        String payby =  context.getString(R.string.其他方式);
        if(item.getIntValue("payby") == 0)
            payby =  context.getString(R.string.虚拟充值);
        else if(item.getIntValue("payby") == 1)
            payby = context.getString(R.string.微信充值);
        else if(item.getIntValue("payby") == 2)
            payby = context.getString(R.string.支付宝充值);
        holder.tv_payby.setText(payby);
        holder.tv_date.setText(item.getString("ordertime"));

        return convertView;
    }

    class ViewHolder{

        TextView tv_date;
        TextView tv_name;
        TextView tv_fee;
        TextView tv_body;
        TextView tv_payby;
    }
}
