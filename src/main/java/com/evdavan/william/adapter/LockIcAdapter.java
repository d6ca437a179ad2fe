/*
 * Binds the IC card entries listed in LockIcListActivity to two-line rows: a card name and a
 * validity text. getView fetches the entry by position from icList and builds a new row. It tags
 * the name with R.string.yonghutianjia when the "u" number inside getCardName_all is not
 * Host.getOwnerID(). It then writes either a formatted start-to-end range or
 * R.string.yongjiuyouxiao.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.ttlockicResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.LockIcListActivity;
import com.evdavan.william.evdavan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LockIcAdapter extends ArrayAdapter<ttlockicResponse> {

    private int      resource;
    private LockIcListActivity context;
    /**
     * The list handed to the constructor; getView reads entries from it rather than through
     * getItem.
     */
    public  List<ttlockicResponse> icList;

    public LockIcAdapter(LockIcListActivity context, int resource, List<ttlockicResponse> icList) {
        super(context, resource, icList);
        this.context = context;
        this.resource = resource;
        this.icList = icList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ttlockicResponse itemData = null;
        try {
            // An index outside the list, or a null list, is caught silently and leaves itemData
            // null, giving a blank row.
            itemData = icList.get(position);
        } catch (Exception e) {
        }

        // No view recycling: a new row is inflated for every position regardless of convertView.
        View view = LayoutInflater.from(this.getContext()).inflate(
                resource, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.tv_nam = (TextView) view.findViewById(R.id.tv_nam);
        holder.tv_dt = (TextView) view.findViewById(R.id.tv_dt);


        if (itemData != null) {
            try {
                holder.tv_nam.setText(itemData.getCardName());

                // Mark entries added by another user
                if (Host.getAccType()!=6){
                    // Parsing rule: take the text before the first "_", split it on "t", and use
                    // the first piece that starts with "u". For "u7t2_x" that is "u7", giving 7,
                    // and the suffix appears when the owner ID differs from 7. A parse failure or
                    // null full name is caught below, leaving tv_dt without text.
                    String[] str=itemData.getCardName_all().split("_");
                    String usernumstr=str[0];
                    String[] usernumstrs=usernumstr.split("t");
                    for (String st:usernumstrs){
                        if (st.startsWith("u")){
                            int usernum=Integer.parseInt(st.substring(1));
                            if (usernum!=Host.getOwnerID()) {
                                holder.tv_nam.setText(itemData.getCardName() + " (" + context.getString(R.string.yonghutianjia) + ")");
                            }
                            break;
                        }
                    }
                }

                // Both start and end must be non-zero to print a range; a single zero bound
                // already falls through to R.string.yongjiuyouxiao.
                if (itemData.getStartDate()!=0&&itemData.getEndDate()!=0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    holder.tv_dt.setText(simpleDateFormat.format(new Date(itemData.getStartDate())) + " " +
                            context.getString(R.string.zhi) + " " + simpleDateFormat.format(new Date(itemData.getEndDate())) + " " +
                            context.getString(R.string.jijianyouxiao));
                }else {
                    holder.tv_dt.setText(context.getString(R.string.yongjiuyouxiao));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }

    class ViewHolder {
        TextView tv_nam;
        TextView tv_dt;
    }

}
