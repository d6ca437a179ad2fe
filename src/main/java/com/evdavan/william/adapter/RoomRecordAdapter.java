/*
 * Binds room occupancy records to list rows showing name, town, remaining fee and creation time,
 * plus a check link. The link's label and visibility depend on whether the record is a check-in
 * (outIn 1) and on Host's account type and permission flags. Tapping the link opens
 * RoomSellHisActivity with the whole record for a check-in, or RoomRecordMsgActivity with the
 * record's idx otherwise.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetRoomRecordLisResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RoomRecordMsgActivity;
import com.evdavan.william.evdavan.RoomSellHisActivity;

import java.util.List;

public class RoomRecordAdapter extends ArrayAdapter<GetRoomRecordLisResponse> {
    private int resource;
    private Context context;
    public RoomRecordAdapter(Context context, int resource, List<GetRoomRecordLisResponse> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GetRoomRecordLisResponse getRoomRecordLisResponse=getItem(position);
        ViewHolder viewHolder;
        View view;
        // Views are inflated and looked up once per new row; recycled rows reuse the holder from
        // the tag.
        if (convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder=new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_rm_nam=(TextView)view.findViewById(R.id.tv_rm_nam);
            viewHolder.tv_rm_town=(TextView)view.findViewById(R.id.tv_rm_town);
            viewHolder.tv_rm_leftfee=(TextView)view.findViewById(R.id.tv_rm_leftfee);
            viewHolder.tv_rm_createTime=(TextView)view.findViewById(R.id.tv_rm_createTime);
            viewHolder.tv_rm_outIn=(TextView)view.findViewById(R.id.tv_rm_outIn);
            viewHolder.tv_rm_check=(TextView)view.findViewById(R.id.tv_rm_check);
        }else{
            view=convertView;
            viewHolder=(ViewHolder)view.getTag();
        }
        if(getRoomRecordLisResponse!=null) {
            try {
                viewHolder.tv_rm_nam.setText(getRoomRecordLisResponse.getNam());
                viewHolder.tv_rm_town.setText(getRoomRecordLisResponse.getTown());
                // A null fee or time shows an empty string, so a recycled row doesn't keep the
                // previous record's text.
                viewHolder.tv_rm_leftfee.setText(getRoomRecordLisResponse.getLeftfee() == null ? "" : getRoomRecordLisResponse.getLeftfee().toString());
                viewHolder.tv_rm_createTime.setText(getRoomRecordLisResponse.getCreateTime() == null ? "" : getRoomRecordLisResponse.getCreateTime().toString());
                // A null outIn counts as not checked in and takes the else branch.
                if (getRoomRecordLisResponse.getOutIn() != null && getRoomRecordLisResponse.getOutIn() == 1) {
                    viewHolder.tv_rm_outIn.setText(context.getString(R.string.ruzhu));
                    viewHolder.tv_rm_check.setText(context.getString(R.string.jiaofeijilu));
                    // For a check-in, the link is hidden only for account type 3 whose
                    // room_sellhis flag is 0. Visibility is set in both branches because the row
                    // may be recycled from one where it was hidden.
                    if (Host.getAccType() == 3 && Host.getPersonLimit().room_sellhis == 0)
                        viewHolder.tv_rm_check.setVisibility(View.GONE);
                    else
                        viewHolder.tv_rm_check.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_rm_outIn.setText(context.getString(R.string.tuifang));
                    viewHolder.tv_rm_check.setText(context.getString(R.string.tuifangxiangqing));
                    // For other records, the link shows only for account type 1, or for type 3
                    // with room_bill set to 1. For example, type 2 sees the link on check-in rows
                    // but not here.
                    if (Host.getAccType() == 1 || (Host.getAccType() == 3 && Host.getPersonLimit().room_bill == 1))
                        viewHolder.tv_rm_check.setVisibility(View.VISIBLE);
                    else
                        viewHolder.tv_rm_check.setVisibility(View.GONE);
                }
                viewHolder.tv_rm_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the item again at click time and does nothing when it or its idx
                        // is null.
                        GetRoomRecordLisResponse getRoomRecordLisResponse = getItem(position);
                        if (getRoomRecordLisResponse != null && getRoomRecordLisResponse.getIdx() != null) {
                            /*如果是入住直接显示*/
                            if (getRoomRecordLisResponse.getOutIn() != null && getRoomRecordLisResponse.getOutIn() == 1) {
                                Intent intent = new Intent(getContext(), RoomSellHisActivity.class);
                                intent.putExtra("rcdInfo", getRoomRecordLisResponse);
                                getContext().startActivity(intent);
                            }
                            /*如果是退房，先查询流水号对应的出租流水*/
                            else {
                                Intent intent = new Intent(getContext(), RoomRecordMsgActivity.class);
                                intent.putExtra("outRid", getRoomRecordLisResponse.getIdx());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }catch (Exception ex){
                // Any failure while binding is printed, and the row is returned with only the
                // views set before the failure updated.
                ex.printStackTrace();
            }
        }
        return view;
    }
    class ViewHolder{
        TextView tv_rm_nam;
        TextView tv_rm_town;
        TextView tv_rm_leftfee; /* 这个是余额 */
        TextView tv_rm_createTime;
        TextView tv_rm_outIn;/* 这个标识是否入住 */
        TextView tv_rm_check;  /* 这个是查看按钮 */
    }
}
