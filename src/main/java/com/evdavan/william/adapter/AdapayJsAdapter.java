/*
 * Binds settlement records, given as fastjson objects, to list rows that show a date, amount, card
 * holder, card number and status. getView reuses a recycled row through the ViewHolder kept in its
 * tag, so the five text views are looked up only when a row is first inflated. The status text
 * comes from a string resource for the three known settle_stat values; any other value shows the
 * text after "codeMsg=" in settle_message, or the 失败 string, in red.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class AdapayJsAdapter extends ArrayAdapter<JSONObject> {

    /**
     * The context resolves the status strings, and resource is the row layout inflated for each
     * new row.
     */
    private Context context;
    private int resource;

    class ViewHolder {
        TextView tv_dt;
        TextView tv_stu;
        TextView tv_nam;
        TextView tv_mon;
        TextView tv_id;
    }

    public AdapayJsAdapter(Context context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the item is null the row is returned untouched, so a recycled row keeps the text of
        // the record it showed before.
        JSONObject settlesInfo = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.tv_stu = convertView.findViewById(R.id.tv_stu);
            holder.tv_dt = convertView.findViewById(R.id.tv_dt);
            holder.tv_nam = convertView.findViewById(R.id.tv_nam);
            holder.tv_mon = convertView.findViewById(R.id.tv_mon);
            holder.tv_id = convertView.findViewById(R.id.tv_id);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(settlesInfo!=null){
            // The first eight characters of settle_date are cut 4+2+2 and joined with hyphens. A
            // shorter or missing value, or any other missing key, throws into the catch, and the
            // fields not yet set keep what a recycled row last held.
            try {
                //结算时间
                holder.tv_dt.setText(settlesInfo.getString("settle_date").substring(0,4) + "-"
                        +settlesInfo.getString("settle_date").substring(4,6)+ "-"
                        +settlesInfo.getString("settle_date").substring(6,8));
                //结算金额
                holder.tv_mon.setText(settlesInfo.getString("settle_amt"));
                //持卡人
                holder.tv_nam.setText(settlesInfo.getString("card_name"));
                //卡号
                holder.tv_id.setText(settlesInfo.getString("card_no"));
                //申请结算状态

                holder.tv_stu.setTextColor(Color.BLACK);
                String stu ;
                // A missing settle_stat makes this equals call throw, which is caught below, so
                // the status is not updated.
                if(settlesInfo.getString("settle_stat").equals("succeeded")){
                    //申请成功
                    stu = context.getString(R.string.成功);
                }else if(settlesInfo.getString("settle_stat").equals("pending")){
                    //银行处理中。
                    stu = context.getString(R.string.银行处理中);
                }else if(settlesInfo.getString("settle_stat").equals("no-started")){
                    //等待银行处理
                    stu = context.getString(R.string.等待银行处理);
                }else{
                    //失败
                    if(settlesInfo.containsKey("settle_message")
                            && settlesInfo.getString("settle_message").split("codeMsg=").length > 1){
                        // Only the piece between the first "codeMsg=" and any later one is kept,
                        // so "err codeMsg=Card invalid" shows "Card invalid".
                        stu = settlesInfo.getString("settle_message").split("codeMsg=")[1];
                    }else{
                        stu = context.getString(R.string.失败);
                    }

                    // Red applies only to the unrecognised statuses. The colour is reset to black
                    // earlier on every bind, so a reused row does not stay red.
                    holder.tv_stu.setTextColor(Color.RED);
                }
                holder.tv_stu.setText(stu);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return convertView;
    }
}
