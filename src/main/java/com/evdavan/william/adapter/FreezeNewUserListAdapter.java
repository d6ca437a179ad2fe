/*
 * Shows one row per user JSON object with name, phone, note and remaining balance, plus an action
 * strip that opens when the row's main area is tapped. Sell and delete are handed back to
 * FreezeNewUserActivity with the row's own object. Bind, card, QR and edit each start their own
 * activity, carrying the object as a JSON string under the "userInfo" extra. Every listener is set
 * again on each bind, so a reused row always acts on the user it currently shows.
 */
package com.evdavan.william.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.FreezeNewUserActivity;
import com.evdavan.william.evdavan.FreezeNewUserAddActivity;
import com.evdavan.william.evdavan.FreezeNewUserBindmetActivity;
import com.evdavan.william.evdavan.FreezeNewUserQrActivity;
import com.evdavan.william.evdavan.FreezeNewUserRfActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class FreezeNewUserListAdapter extends ArrayAdapter<JSONObject> {
    private FreezeNewUserActivity context;
    private int resource;
    public FreezeNewUserListAdapter(FreezeNewUserActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        final JSONObject jb=getItem(i);

        final ViewHolder holder;

        // A recycled row brings its ViewHolder as its tag, so the twelve child lookups below run
        // only for freshly inflated rows.
        if(convertView!=null){

            holder=(ViewHolder) convertView.getTag();

        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);
            holder=new ViewHolder();
            convertView.setTag(holder);

            holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_tel= (TextView) convertView.findViewById(R.id.tv_tel);
            holder.tv_note= (TextView) convertView.findViewById(R.id.tv_note);
            holder.tv_left= (TextView) convertView.findViewById(R.id.tv_left);
            holder.tv_sell= (TextView) convertView.findViewById(R.id.tv_sell);
            holder.tv_bind= (TextView) convertView.findViewById(R.id.tv_bind);
            holder.tv_ic= (TextView) convertView.findViewById(R.id.tv_ic);
            holder.tv_qr= (TextView) convertView.findViewById(R.id.tv_qr);
            holder.tv_delete= (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tv_edit= (TextView) convertView.findViewById(R.id.tv_edit);

            holder.ll_more = convertView.findViewById(R.id.ll_more);
            holder.ll_main = convertView.findViewById(R.id.ll_main);

        }


        holder.tv_name.setText(jb.getString("Nam"));
        holder.tv_tel.setText(jb.getString("Tel"));
        holder.tv_note.setText(jb.getString("note"));

        holder.tv_note.setText(jb.getString("note") );

        // The colour uses getFloatValue, which reads a missing value as 0, so such a row turns
        // red. Values above 0 and up to 10 are orange (e.g. 5.5), and anything above 10 is black.
        holder.tv_left.setText(jb.getString("leftmoney") );

        if(jb.getFloatValue("leftmoney") <= 0)
        {
            holder.tv_left.setTextColor(Color.RED);
        }
        else if(jb.getFloatValue("leftmoney") <= 10)
        {
            holder.tv_left.setTextColor(Color.parseColor("#FFA500"));
        }
        else
        {
            holder.tv_left.setTextColor(Color.BLACK);
        }

        // Sell and delete pass the same JSONObject this adapter holds, so changes the activity
        // makes to it show on the next bind.
        holder.tv_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.onclickSell(jb);

            }
        });

        holder.tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The started activity gets a serialized copy, so edits made there cannot change
                // jb directly.
                Intent intent = new Intent(getContext(),FreezeNewUserBindmetActivity.class);
                intent.putExtra("userInfo",jb.toJSONString());
                getContext().startActivity(intent);
            }
        });

        holder.tv_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),FreezeNewUserRfActivity.class);
                intent.putExtra("userInfo",jb.toJSONString());
                getContext().startActivity(intent);
            }
        });

        holder.tv_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),FreezeNewUserQrActivity.class);
                intent.putExtra("userInfo",jb.toJSONString());
                getContext().startActivity(intent);

            }
        });

        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),FreezeNewUserAddActivity.class);
                intent.putExtra("userInfo",jb.toJSONString());
                getContext().startActivity(intent);

            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.onclickDelete(jb);

            }
        });
        final ViewHolder finalHolder = holder;
        // Tapping the main area toggles the action strip between VISIBLE and GONE; GONE, unlike
        // INVISIBLE, also frees the strip's space in the row.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalHolder.ll_more.getVisibility()==View.VISIBLE){
                    finalHolder.ll_more.setVisibility(View.GONE);
                }else{
                    finalHolder.ll_more.setVisibility(View.VISIBLE);
                }
            }
        });


        return convertView;
    }

    /**
     * Caches the row's views so rebinding a recycled row needs no findViewById calls.
     */
    class  ViewHolder{
        TextView tv_name;
        TextView tv_tel;
        TextView tv_note;
        TextView tv_left;
        TextView tv_sell;
        TextView tv_bind;
        TextView tv_ic;
        TextView tv_qr;
        TextView tv_delete;
        TextView tv_edit;
        LinearLayout ll_more;
        LinearLayout ll_main;

    }
}
