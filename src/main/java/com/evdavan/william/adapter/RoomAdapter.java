/*
 * Feeds an expandable list where each group is a named set of rooms and each child is one room.
 * gData holds the group names and iData the room lists at the same indices, so the two must line
 * up. A group header shows how many of its rooms have both rent due and contract end after today,
 * next to the group size. A child row shows room name and town and, when hasRent is set, both end
 * dates cut to the day and coloured red once not after today; otherwise the rent section is hidden
 * and an offline icon shown.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.evdavan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RoomAdapter extends BaseExpandableListAdapter {

    private Context context;
    public ArrayList<String> gData;
    public ArrayList<ArrayList<RoomResponse>> iData;
    /**
     * Set once at construction and applied to every child row: true shows the dates and the normal
     * icon, false hides the rent section.
     */
    boolean hasRent;

    public RoomAdapter(ArrayList<String> gData, ArrayList<ArrayList<RoomResponse>> iData, Context context, boolean hasRent) {
        super();
        this.gData = gData;
        this.iData = iData;
        this.context = context;
        this.hasRent = hasRent;
    }

    @Override
    public int getGroupCount() {
        return gData.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Indexes iData by group position, so iData needs an entry for every group in gData.
        return iData.get(i).size();
    }

    @Override
    public String getGroup(int i) {
        return gData.get(i);
    }

    @Override
    public RoomResponse getChild(int i, int i1) {
        return iData.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Ids are plain positions and child ids repeat across groups, which fits hasStableIds
        // returning false.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ViewHolderGroup vHold;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.room_list_group, viewGroup, false);
            vHold = new ViewHolderGroup();
            vHold.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
            vHold.tv_group_cnt = (TextView) view.findViewById(R.id.tv_group_cnt);
            view.setTag(vHold);
        } else {
            vHold = (ViewHolderGroup) view.getTag();
        }
        vHold.tv_group_name.setText(gData.get(i));
        // Dates are compared as strings. "yyyy-MM-dd" is zero-padded and year first, so text order
        // equals date order. A stored value with a time part on today's date is longer than the
        // 10-character string for today and compares greater, so a value starting with today's
        // date is checked for separately and counts as today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        // Counts rooms whose rent and contract are both still running; a group of 5 rooms with 3
        // such rooms shows "3 / 5".
        int cnt = 0;
        for(int n=0;n<iData.get(i).size();n++){
            // A room whose dates throw, for example a null rent due date, is dropped by the empty
            // catch and not counted, yet it is still included in the total after the slash.
            try {
                //租金到期日和合同到期日都在今天之后的房间才计数
                if( iData.get(i).get(n).getRentDue().compareTo(today)>0 && !iData.get(i).get(n).getRentDue().startsWith(today)
                        && iData.get(i).get(n).getCkout().compareTo(today)>0 && !iData.get(i).get(n).getCkout().startsWith(today)){
                    cnt++;
                }
            }catch(Exception e){

            }

        }
        vHold.tv_group_cnt.setText(cnt+" / "+iData.get(i).size());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ViewHolderItem vhItem;
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.room_list_item,viewGroup,false);
            vhItem = new ViewHolderItem();
            view.setTag(vhItem);
            vhItem.rentEndDate = (TextView) view.findViewById(R.id.tv_rentEndDate);
            vhItem.nam = (TextView) view.findViewById(R.id.tv_roomname);
            vhItem.status = (ImageView) view.findViewById(R.id.img_status);
            vhItem.ckout = (TextView) view.findViewById(R.id.tv_contractEndDate);
            vhItem.town = (TextView) view.findViewById(R.id.tv_townname);
            vhItem.ll_haveRent = (LinearLayout) view.findViewById(R.id.ll_haveRent);


        }else{
            vhItem = (ViewHolderItem) view.getTag();
        }
        // substring(0,10) needs date strings of at least 10 characters. A shorter or null value
        // throws here, is printed, and the row shows "--" for both dates.
        try {
            if(iData.get(groupPosition).get(childPosition)!=null){
                vhItem.nam.setText(iData.get(groupPosition).get(childPosition).getNam().toString());
                vhItem.town.setText(iData.get(groupPosition).get(childPosition).getTown().toString());
                // Used below only to format today's date for each comparison.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if (!hasRent){
                    // Without rent data the date fields still get "--" in black, so a reused row
                    // keeps no dates or red colour from an earlier room.
                    vhItem.ll_haveRent.setVisibility(View.GONE);
                    vhItem.status.setImageResource(R.mipmap.fgoffline);
                    vhItem.rentEndDate.setText("--");
                    vhItem.rentEndDate.setTextColor(Color.BLACK);
                    vhItem.ckout.setText("--");
                    vhItem.ckout.setTextColor(Color.BLACK);
                }else{
                    vhItem.ll_haveRent.setVisibility(View.VISIBLE);
                    vhItem.status.setImageResource(R.mipmap.fgicon);
                    // The first 10 characters are the "yyyy-MM-dd" day part; any time part is left
                    // off the display.
                    vhItem.rentEndDate.setText(iData.get(groupPosition).get(childPosition).getRentDue().toString().substring(0,10));
                    //租金到期日不在今天之后，租金到期日变红
                    if(iData.get(groupPosition).get(childPosition).getRentDue().compareTo(sdf.format(new Date()))<=0
                            || iData.get(groupPosition).get(childPosition).getRentDue().startsWith(sdf.format(new Date()))){
                        vhItem.rentEndDate.setTextColor(Color.RED);
                    }else{
                        vhItem.rentEndDate.setTextColor(Color.BLACK);
                    }
                    vhItem.ckout.setText(iData.get(groupPosition).get(childPosition).getCkout().toString().substring(0,10));
                    //当前时间比checkOut大，合同周期变红
                    if(iData.get(groupPosition).get(childPosition).getCkout().compareTo(sdf.format(new Date()))<=0
                            || iData.get(groupPosition).get(childPosition).getCkout().startsWith(sdf.format(new Date()))){
                        vhItem.ckout.setTextColor(Color.RED);
                    }else{
                        vhItem.ckout.setTextColor(Color.BLACK);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Only the two dates are reset here; name and town set before the failure stay as they
            // are.
            vhItem.rentEndDate.setText("--");
            vhItem.rentEndDate.setTextColor(Color.BLACK);
            vhItem.ckout.setText("--");
            vhItem.ckout.setTextColor(Color.BLACK);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child row is selectable, so child clicks reach the list's click listener.
        return true;
    }

    /**
     * Holders keep the views found in a freshly inflated row, stored as its tag, so recycled rows
     * skip findViewById.
     */
    private static class ViewHolderGroup {
        private TextView tv_group_name;
        private TextView tv_group_cnt;
    }

    private static class ViewHolderItem {
        TextView nam;
        TextView town;
        TextView rentEndDate;
        TextView ckout;
        ImageView status;
        LinearLayout ll_haveRent;
    }
}
