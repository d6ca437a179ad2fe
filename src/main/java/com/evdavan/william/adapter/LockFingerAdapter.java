/*
 * Binds the fingerprint entries listed in LockFingerListActivity to rows that show a name and a
 * validity text. For each position, getView reads the entry from fingerList, inflates a new row
 * and sets tv_nam to the fingerprint name. When the owner number encoded in the entry's full name
 * differs from Host.getOwnerID(), it adds a R.string.yonghutianjia suffix. It then sets tv_dt to
 * either a start-to-end range or R.string.yongjiuyouxiao.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.ttlockFingerResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.LockFingerListActivity;
import com.evdavan.william.evdavan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LockFingerAdapter extends ArrayAdapter<ttlockFingerResponse> {

    private int      resource;
    private LockFingerListActivity context;
    /**
     * Holds the list passed to the constructor, which getView indexes by position; it is public,
     * so callers can reach it directly.
     */
    public  List<ttlockFingerResponse> fingerList;

    public LockFingerAdapter(LockFingerListActivity context, int resource, List<ttlockFingerResponse> fingerList) {
        super(context, resource, fingerList);
        this.context = context;
        this.resource = resource;
        this.fingerList = fingerList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ttlockFingerResponse itemData = null;
        try {
            // A bad position or a null list is swallowed here, so itemData stays null and the row
            // is returned with empty text views.
            itemData = fingerList.get(position);
        } catch (Exception e) {
        }

        // Each call inflates a fresh row and never looks at convertView; the holder is attached as
        // a tag but is not read back in this class.
        View view = LayoutInflater.from(this.getContext()).inflate(
                resource, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.tv_nam = (TextView) view.findViewById(R.id.tv_nam);
        holder.tv_dt = (TextView) view.findViewById(R.id.tv_dt);


        if (itemData != null) {
            try {
                holder.tv_nam.setText(itemData.getFingerprintName());

                // Mark entries added by another user
                if (Host.getAccType()!=6){
                    // Example: a full name "u12t3_abc" splits to "u12t3", then to "u12" and "3".
                    // The first token starting with "u" gives 12, and if Host.getOwnerID() is not
                    // 12 the suffix is added. Only that first token is checked. A null full name
                    // or a non-numeric part after "u" throws, the exception is printed, and tv_dt
                    // is left unset.
                    String[] str=itemData.getFingerprintName_all().split("_");
                    String usernumstr=str[0];
                    String[] usernumstrs=usernumstr.split("t");
                    for (String st:usernumstrs){
                        if (st.startsWith("u")){
                            int usernum=Integer.parseInt(st.substring(1));
                            if (usernum!=Host.getOwnerID()) {
                                holder.tv_nam.setText(itemData.getFingerprintName() + " (" + context.getString(R.string.yonghutianjia) + ")");
                            }
                            break;
                        }
                    }
                }

                // A range is shown only when both timestamps are non-zero, read as epoch
                // milliseconds. If either one is 0, the entry counts as R.string.yongjiuyouxiao.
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
