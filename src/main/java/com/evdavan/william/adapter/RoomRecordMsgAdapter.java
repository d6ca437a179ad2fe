/*
 * Binds per-meter rows of a room record: meter name and id, the two timestamps, the start-to-end
 * reading range and the usage derived from it. Meters with meterModel 1 get the houfufei suffix
 * and the ll_prem section hidden. Other meters get the yufufei suffix and show supply, unit price
 * and cost in ll_prem. Any missing value is shown as the weihuoqu text.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.william.entity.bean.RoomRecordMsgDevicesResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class RoomRecordMsgAdapter extends ArrayAdapter<RoomRecordMsgDevicesResponse> {
    private int resource;
    private Context context;
    public RoomRecordMsgAdapter(Context context, int resource, List<RoomRecordMsgDevicesResponse> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomRecordMsgDevicesResponse roomRecordMsgDevicesResponse=getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView==null){
            view=LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder=new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_roomrcd_name=(TextView)view.findViewById(R.id.tv_roomrcd_name);
            viewHolder.tv_roomrcd_metid=(TextView)view.findViewById(R.id.tv_roomrcd_metid);
            viewHolder.tv_roomrcd_dt0=(TextView)view.findViewById(R.id.tv_roomrcd_dt0);
            viewHolder.tv_roomrcd_dt1=(TextView)view.findViewById(R.id.tv_roomrcd_dt1);
            viewHolder.tv_roomrcd_tok=(TextView)view.findViewById(R.id.tv_roomrcd_tok);
            viewHolder.tv_roomrcd_usekwh=(TextView)view.findViewById(R.id.tv_roomrcd_usekwh);
            viewHolder.tv_roomrcd_enk=(TextView)view.findViewById(R.id.tv_roomrcd_enk);
            viewHolder.tv_roomrcd_price=(TextView)view.findViewById(R.id.tv_roomrcd_price);
            viewHolder.tv_roomrcd_enm=(TextView)view.findViewById(R.id.tv_roomrcd_enm);
            viewHolder.ll_prem=(LinearLayout)view.findViewById(R.id.ll_prem);
        }else{
            view=convertView;
            viewHolder=(ViewHolder)view.getTag();
        }
        if(roomRecordMsgDevicesResponse!=null) {
            try {
                viewHolder.tv_roomrcd_name.setText(roomRecordMsgDevicesResponse.getName());
                // Both timestamps default to the weihuoqu text and are replaced only when present.
                String s1 = context.getString(R.string.weihuoqu);
                String s2 = context.getString(R.string.weihuoqu);
                if (roomRecordMsgDevicesResponse.getDt0() != null)
                    s1 = roomRecordMsgDevicesResponse.getDt0();
                if (roomRecordMsgDevicesResponse.getDt() != null)
                    s2 = roomRecordMsgDevicesResponse.getDt();
                viewHolder.tv_roomrcd_dt0.setText(s1);
                viewHolder.tv_roomrcd_dt1.setText(s2);
                //格式: 起始值 至 结束值
                s1 = context.getString(R.string.weihuoqu);
                s2 = context.getString(R.string.weihuoqu);
                if (roomRecordMsgDevicesResponse.getTok0() != null) s1 = roomRecordMsgDevicesResponse.getTok0().toString();
                if (roomRecordMsgDevicesResponse.getTok() != null) s2 = roomRecordMsgDevicesResponse.getTok().toString();
                // A positive oldUsed adds the jijianshanchuguo note after the range.
                if (roomRecordMsgDevicesResponse.getOldUsed() > 0)
                    viewHolder.tv_roomrcd_tok.setText(s1 + " " + context.getString(R.string.zhi) + " " + s2 + "(" + context.getString(R.string.jijianshanchuguo) + ")");
                else
                    viewHolder.tv_roomrcd_tok.setText(s1 + " " + context.getString(R.string.zhi) + " " + s2);

                // Usage is only computed when both readings were present, as end minus start plus
                // oldUsed. For example, tok0 100, tok 130.5 and oldUsed 2 give 32.5. A reading
                // that isn't a float makes Float.valueOf throw, which the catch at the end
                // absorbs.
                if (s1.equals(context.getString(R.string.weihuoqu)) || s2.equals(context.getString(R.string.weihuoqu)))
                    viewHolder.tv_roomrcd_usekwh.setText(context.getString(R.string.weihuoqu));
                else
                    viewHolder.tv_roomrcd_usekwh.setText(String.valueOf(Float.valueOf(s2).floatValue() - Float.valueOf(s1).floatValue() + roomRecordMsgDevicesResponse.getOldUsed()));

                if (roomRecordMsgDevicesResponse.getMeterModel() == 1) {//如果是后付费
                    viewHolder.tv_roomrcd_metid.setText(roomRecordMsgDevicesResponse.getMetid() + "(" + context.getString(R.string.houfufei) + ")");
                    // Hiding ll_prem here and showing it in the other branch keeps recycled rows
                    // correct.
                    viewHolder.ll_prem.setVisibility(View.GONE);
                } else {//如果是预付费
                    viewHolder.tv_roomrcd_metid.setText(roomRecordMsgDevicesResponse.getMetid() + "(" + context.getString(R.string.yufufei) + ")");
                    viewHolder.ll_prem.setVisibility(View.VISIBLE);
                    // T_Data, when present, wins over enk and is shown negated, so -12.5 shows as
                    // 12.5; enk alone gets the jingongcankao suffix.
                    if (roomRecordMsgDevicesResponse.getT_Data() == null) {
                        if (roomRecordMsgDevicesResponse.getEnk() == null)
                            viewHolder.tv_roomrcd_enk.setText(context.getString(R.string.weihuoqu));
                        else
                            viewHolder.tv_roomrcd_enk.setText(roomRecordMsgDevicesResponse.getEnk().toString() + "(" + context.getString(R.string.jingongcankao) + ")");
                    } else
                        viewHolder.tv_roomrcd_enk.setText(String.valueOf(roomRecordMsgDevicesResponse.getT_Data().floatValue() * -1.0f));
                    // T_price is preferred over price. When both are null the weihuoqu text is
                    // shown.
                    if (roomRecordMsgDevicesResponse.getT_price() == null)
                        viewHolder.tv_roomrcd_price.setText(roomRecordMsgDevicesResponse.getPrice() == null ? context.getString(R.string.weihuoqu) : roomRecordMsgDevicesResponse.getPrice().toString());
                    else
                        viewHolder.tv_roomrcd_price.setText(roomRecordMsgDevicesResponse.getT_price().toString());
                    // Cost follows the same pattern: T_Money negated when present, otherwise price
                    // times enk with the jingongcankao suffix. For example, price 0.5 and enk 10
                    // give 5.0; without both, the weihuoqu text is shown.
                    if (roomRecordMsgDevicesResponse.getT_Money() == null) {
                        if (roomRecordMsgDevicesResponse.getPrice() == null || roomRecordMsgDevicesResponse.getEnk() == null)
                            viewHolder.tv_roomrcd_enm.setText(context.getString(R.string.weihuoqu));
                        else
                            viewHolder.tv_roomrcd_enm.setText(String.valueOf(roomRecordMsgDevicesResponse.getPrice().floatValue() * roomRecordMsgDevicesResponse.getEnk().floatValue()) + "(" + context.getString(R.string.jingongcankao) + ")");
                    } else
                        viewHolder.tv_roomrcd_enm.setText(String.valueOf(roomRecordMsgDevicesResponse.getT_Money().floatValue() * -1.0f));
                }
            }catch (Exception ex){
                // A failure leaves the row with only the views set before it updated.
                ex.printStackTrace();
            }
        }
        return view;
    }
    class ViewHolder{
        TextView tv_roomrcd_name ; /* 表名称*/
        TextView tv_roomrcd_metid ;/*表编号*/
        TextView tv_roomrcd_dt0 ;/* 记录时间 */
        TextView tv_roomrcd_dt1;/* 更新时间 */
        TextView tv_roomrcd_tok ;/* 开始值至结束值 */
        TextView tv_roomrcd_usekwh;        /* 使用电量 */
        TextView tv_roomrcd_enk ;/* 供电量 */
        TextView tv_roomrcd_price ;/*单价*/ //如果是后付费，不用显示
        TextView tv_roomrcd_enm ;/*费用*/ //如果是后付费，不用显示
        /**
         * Wraps the prepaid-only views; it is the only view whose visibility getView changes.
         */
        LinearLayout ll_prem;
    }
}
