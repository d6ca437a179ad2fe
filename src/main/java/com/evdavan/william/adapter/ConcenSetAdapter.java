/*
 * Lists the meters of a concentrator for ConcenSetActivity: each row shows "mI：mN", a status
 * derived from keys s and a, and a checkbox bound to key ck. Ticking or unticking a row flips ck
 * on the adapter's item and on every entry in the activity's meterList with the same mI. It then
 * passes the adapter's list back through context.cbOnclick. The checkbox is hidden when
 * MeterTypeUtils.isConcentrators_differ accepts the text of context.concenInfo.getI(), and every
 * call inflates a new row instead of reusing convertView.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.ConcenSetActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.List;

public class ConcenSetAdapter extends ArrayAdapter<JSONObject> {

    private ConcenSetActivity context;
    private int resource;
    /**
     * This is the list reference given to the constructor; the checkbox listener reads and writes
     * its items by position.
     */
    private List<JSONObject> meterList;

    class ViewHolder {
        TextView tv_metername;
        TextView tv_stu;
        CheckBox cb_concenset;
    }

    public ConcenSetAdapter(ConcenSetActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.meterList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject meterInfo = null;
        try{
            // An out-of-range position is swallowed, leaving meterInfo null, so the row keeps its
            // inflated defaults and gets no checkbox listener.
            meterInfo = meterList.get(position);
        }catch (Exception e){

        }
        convertView = LayoutInflater.from(getContext()).inflate(resource, null);
        ViewHolder holder = new ViewHolder();
        convertView.setTag(holder);
        holder.tv_metername = convertView.findViewById(R.id.tv_metername);
        holder.tv_stu = convertView.findViewById(R.id.tv_stu);
        holder.cb_concenset = convertView.findViewById(R.id.cb_concenset);
        // This runs outside the try, so context.concenInfo and its getI() must be non-null for any
        // row to be built.
        if (MeterTypeUtils.isConcentrators_differ(context.concenInfo.getI().toString())){
            holder.cb_concenset.setVisibility(View.GONE);
        }
        if (meterInfo != null) {
            // setChecked runs before any listener is attached to this newly inflated box, so
            // restoring the stored ck value does not call cbOnclick.
            try {
                //表编号
                holder.tv_metername.setText(meterInfo.getLong("mI").toString()+"："+meterInfo.getString("mN") );
                //是否已经选中
                holder.cb_concenset.setChecked(meterInfo.getBoolean("ck"));
                //表状态
                if (meterInfo.containsKey("s")){
                    // Statuses 1, 2 and 5 to 7 each map to one string resource. Statuses 3 and 4
                    // combine an account part and a valve part.
                    switch (meterInfo.getIntValue("s")) {
                        case 1:
                            holder.tv_stu.setText(context.getString(R.string.lixianbiao));
                            break;
                        case 2:
                            holder.tv_stu.setText(context.getString(R.string.lixian));
                            break;
                        case 3:
                        case 4:
                            // The account part defaults to zaixian. An a value of 1 gives cichang
                            // and 2 gives kaigai, and a missing a reads as 0 and keeps the
                            // default.
                            String accountStatus = context.getString(R.string.zaixian);
                            if( meterInfo.getIntValue("a")==1){
                                accountStatus = context.getString(R.string.cichang);
                            }else if( meterInfo.getIntValue("a")==2){
                                accountStatus = context.getString(R.string.kaigai);
                            }
                            String valveStatus = "";
                            // An s of 3 picks tongshui or tongdian and an s of 4 picks duanshui or
                            // duandian. Which of the pair is used depends on
                            // MeterTypeUtils.isOnlineWater applied to the text of mI.
                            if( meterInfo.getIntValue("s")==3){//同电同水
                                if (MeterTypeUtils.isOnlineWater(meterInfo.getLong("mI").toString())) {
                                    valveStatus = context.getString(R.string.tongshui);
                                }else{
                                    valveStatus = context.getString(R.string.tongdian);
                                }
                            }else{
                                if (MeterTypeUtils.isOnlineWater(meterInfo.getLong("mI").toString())) {
                                    valveStatus = context.getString(R.string.duanshui);
                                }else{
                                    valveStatus = context.getString(R.string.duandian);
                                }
                            }
                            // For example, s=3 and a=1 on a meter that isOnlineWater rejects gives
                            // the cichang text, then " (", the tongdian text, then ") ".
                            holder.tv_stu.setText(accountStatus+" ("+valveStatus+") ");
                            break;
                        case 5:
                            holder.tv_stu.setText(context.getString(R.string.weilianjieguo));
                            break;
                        case 6:
                            holder.tv_stu.setText(context.getString(R.string.dengdaixiafa));
                            break;
                        case 7:
                            holder.tv_stu.setText(context.getString(R.string.caozuoshibai));
                            break;
                        // Unlisted s values show "-", the same as when s is missing.
                        default:
                            holder.tv_stu.setText("-");
                            break;
                    }
                }else{
                    holder.tv_stu.setText("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the row is new on every call, only this listener for the current position is
            // ever on the box.
            holder.cb_concenset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The position captured at bind time is used, so the list must not be
                    // reordered or shrunk while the row is on screen.
                    JSONObject meterObj = meterList.get(position);
                    if (meterObj !=null){
                        // The new state comes from toggling the stored ck rather than from the
                        // checkbox's boolean, so stored state and box must already agree.
                        if(!meterObj.getBoolean("ck")){
                            //标记这个表被选中了
                            meterObj.put("ck",true);
                            //把该表在list中的状态同步更新
                            for (JSONObject mobj: context.meterList ) {
                                // Entries are matched by the string form of mI, so every entry
                                // sharing that id is updated and each must have mI present.
                                if(mobj.getLong("mI").toString().equals(meterObj.getLong("mI").toString())){
                                    mobj.put("ck",true);
                                }
                            }
                        }else{
                            //表示取消了选择
                            //标记这个表被取消选择了
                            meterObj.put("ck",false);
                            //把该表在list中的状态同步更新
                            for (JSONObject mobj: context.meterList ) {
                                if(mobj.getLong("mI").toString().equals(meterObj.getLong("mI").toString())){
                                    mobj.put("ck",false);
                                }
                            }
                        }
                    }
                    // The callback runs on every toggle, even when the item at this position is
                    // null.
                    context.cbOnclick(meterList);
                }
            });
        }


        return convertView;
    }

}
