/*
 * Lists meters for a room, each row showing the meter name and a checkbox for whether it is bound.
 * When the user taps a box, the adapter sets the bind flag on that row's item and on the entry
 * with the same MI in meterInfoList, then asks RoomDeviceSetActivity to recompute its totals
 * through setTotaldata. meterInfoList is not set by the constructor and has to be assigned before
 * a box is tapped.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetRoomDeivcesSetResponse;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RoomDeviceSetActivity;

import java.util.List;

public class RoomDeviceSetAdapter extends ArrayAdapter<GetRoomDeivcesSetResponse> {

    private RoomDeviceSetActivity context;
    private int resource;
    public List<GetRoomDeivcesSetResponse> listTab;
    public List<GetRoomDeivcesSetResponse> meterInfoList;

    public RoomDeviceSetAdapter(RoomDeviceSetActivity context, int resource, List<GetRoomDeivcesSetResponse> listTab) {
        super(context, resource, listTab);
        this.context = context;
        this.resource = resource;
        this.listTab = listTab;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // An out-of-range lookup is swallowed and leaves info null; that row shows no name and
        // gets no listener.
        GetRoomDeivcesSetResponse info = null;
        try{
          info = listTab.get(position);
        }catch (Exception e){

        }

        // convertView is ignored and a new row is inflated on each call, so no checked state or
        // listener carries over from another position.
        convertView = LayoutInflater.from(getContext()).inflate(resource, null);
        ViewHolder viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);

        viewHolder.tv_metername = convertView.findViewById(R.id.tv_metername);
        viewHolder.cb_roomset = convertView.findViewById(R.id.cb_roomset);
        if(info != null){
            try {
                viewHolder.tv_metername.setText(info.getMN());
                // isbind 1 means bound and checks the box; any other value unchecks it. The box is
                // set before the listener is attached, so this does not fire it.
                if(info.getIsbind()==1){
                    viewHolder.cb_roomset.setChecked(true);
                }else{
                    viewHolder.cb_roomset.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.cb_roomset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //只对手动触发的状态变化进行操作（解绑，绑定操作）
                    if(!buttonView.isPressed()){return;}
                    GetRoomDeivcesSetResponse response = listTab.get(position);
                    // Only the first entry with a matching MI is updated; if none matches, neither
                    // flag changes, yet setTotaldata still runs.
                    for(GetRoomDeivcesSetResponse resMi:meterInfoList){
                        if(resMi.getMI()==response.getMI()){
                            if(isChecked) {
                                response.setIsbind(1);
                                resMi.setIsbind(1);
                            }else{
                                response.setIsbind(0);
                                resMi.setIsbind(0);
                            }
                            break;
                        }
                    }
                    context.setTotaldata();
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_metername;
        CheckBox cb_roomset;
    }
}
