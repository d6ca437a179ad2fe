/*
 * Binds a list of ReceiveDetailInfo records to list rows, one row per record, showing device name,
 * device number, status, receive value and time in five text views. Rows are reused: a newly
 * inflated row gets a ViewHolder stored as its tag, and later calls take that holder back instead
 * of searching the layout again.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.ReceiveDetailInfo;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class ReceiveDetailAdapter  extends ArrayAdapter<ReceiveDetailInfo> {

    private int resource;
    private Context context;

    public ReceiveDetailAdapter(Context context, int resource, List<ReceiveDetailInfo> accountInfo) {
        super(context, resource, accountInfo);
        this.context = context;
        this.resource = resource;
    }


    public View getView(int position, View convertView, ViewGroup parent){
        // getItem reads from the list given to the constructor, so position must fall inside that
        // list.
        ReceiveDetailInfo info = getItem(position);
        ViewHolder viewHolder ;
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.deviceName = convertView.findViewById(R.id.tv_rd_devicename);
            viewHolder.deviceNo =  convertView.findViewById(R.id.tv_rd_deviceno);
            viewHolder.status = convertView.findViewById(R.id.tv_rd_status);
            viewHolder.receive = convertView.findViewById(R.id.tv_rd_receive);
            viewHolder.time = convertView.findViewById(R.id.tv_rd_time);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // toString() is called on each of the five getter results, so every one of those fields
        // must be non-null for the row to bind.
        viewHolder.deviceName.setText(info.getDeviceName().toString());
        viewHolder.deviceNo.setText(info.getDeviceNo().toString());
        viewHolder.status.setText(info.getStatus().toString());
        viewHolder.receive.setText(info.getReceive().toString() );
        viewHolder.time.setText(info.getTime().toString() );
        return convertView;
    }
    class ViewHolder{
        TextView deviceName;
        TextView deviceNo;
        TextView status;
        TextView receive;
        TextView time;
    }
}
