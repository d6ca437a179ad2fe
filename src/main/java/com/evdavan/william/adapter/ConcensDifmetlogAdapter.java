/*
 * Shows change-log entries for concentrator meters, each a fastjson object, as list rows with
 * type, meter id, name, note, concentrator id, serid and time. getView reuses recycled rows
 * through the ViewHolder kept in each row's tag. A tp of 1 maps to the 新增 string, 2 to 删除, and any
 * other value to 其他.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.ConcenDifmetlogActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class ConcensDifmetlogAdapter extends ArrayAdapter<JSONObject> {

    private ConcenDifmetlogActivity context;
    private int resource;

    class ViewHolder {
        TextView tv_type;
        TextView tv_mid;
        TextView tv_name;
        TextView tv_note;
        TextView tv_cid;
        TextView tv_difid;
        TextView tv_date;
    }

    public ConcensDifmetlogAdapter(ConcenDifmetlogActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no null check on the item; a null item throws inside the try below and is
        // swallowed.
        JSONObject logInfo = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_mid = convertView.findViewById(R.id.tv_mid);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_note = convertView.findViewById(R.id.tv_note);
            holder.tv_cid = convertView.findViewById(R.id.tv_cid);
            holder.tv_difid = convertView.findViewById(R.id.tv_difid);
            holder.tv_date = convertView.findViewById(R.id.tv_date);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception is dropped silently, and fields not yet set keep the text of whatever
        // record a recycled row showed before.
        try {
            //变动类型
            String logType = "";
            // getIntValue reads a missing tp as 0, which falls through to the 其他 label.
            if(logInfo.getIntValue("tp")==1){
                logType = context.getString(R.string.新增);
            }else if(logInfo.getIntValue("tp") ==2){
                logType = context.getString(R.string.删除);
            }else{
                logType = context.getString(R.string.其他);
            }
            holder.tv_type.setText(logType);
            //表号
            holder.tv_mid.setText(logInfo.getString("metid"));
            //表名称
            holder.tv_name.setText(logInfo.getString("nam"));
            //备注
            holder.tv_note.setText(logInfo.getString("note"));
            //集中器id
            holder.tv_cid.setText(logInfo.getString("concenid"));
            // The serid value is shown in the tv_difid view.
            holder.tv_difid.setText(logInfo.getString("serid"));
            //操作时间
            holder.tv_date.setText(logInfo.getString("dt"));
        } catch (Exception e) {
        }


        return convertView;
    }
}
