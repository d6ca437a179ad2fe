/*
 * Binds the keyboard password entries listed in LockNumPswListActivity to rows showing a name and
 * a validity description. getView reads the entry by position from pswList, inflates a new row and
 * sets the name. It adds R.string.yonghutianjia when the owner number parsed from
 * getKeyboardPwdName_all differs from Host.getOwnerID(). It then chooses the validity text by
 * getKeyboardPwdType: types 1 to 4 each have their own rule, and every other type shows a
 * time-of-day window.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.ttlocknumpswResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.LockNumPswListActivity;
import com.evdavan.william.evdavan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LockNumPswAdapter extends ArrayAdapter<ttlocknumpswResponse> {

    private int      resource;
    private LockNumPswListActivity context;
    public  List<ttlocknumpswResponse> pswList;

    public LockNumPswAdapter(LockNumPswListActivity context, int resource, List<ttlocknumpswResponse> pswList) {
        super(context, resource, pswList);
        this.context = context;
        this.resource = resource;
        this.pswList = pswList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ttlocknumpswResponse itemData = null;
        try {
            // Swallows any lookup failure, so an out-of-range position yields a row with no text.
            itemData = pswList.get(position);
        } catch (Exception e) {
        }

        // Every call inflates a new row; convertView is ignored.
        View view = LayoutInflater.from(this.getContext()).inflate(
                resource, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.tv_nam = (TextView) view.findViewById(R.id.tv_nam);
        holder.tv_dt = (TextView) view.findViewById(R.id.tv_dt);


        if (itemData != null) {
            try {
                holder.tv_nam.setText(itemData.getKeyboardPwdName());

                // Mark entries added by another user
                if (Host.getAccType()!=6){
                    // Example: "u5t9_door" becomes "u5t9", then "u5" and "9"; the first "u" piece
                    // gives 5. The suffix is added only if the owner ID is not 5. Non-numeric text
                    // after "u" or a null full name throws, the exception is printed, and tv_dt
                    // stays empty.
                    String[] str=itemData.getKeyboardPwdName_all().split("_");
                    String usernumstr=str[0];
                    String[] usernumstrs=usernumstr.split("t");
                    for (String st:usernumstrs){
                        if (st.startsWith("u")){
                            int usernum=Integer.parseInt(st.substring(1));
                            if (usernum!=Host.getOwnerID()) {
                                holder.tv_nam.setText(itemData.getKeyboardPwdName() + " (" + context.getString(R.string.yonghutianjia) + ")");
                            }
                            break;
                        }
                    }
                }



                if (itemData.getKeyboardPwdType()==1){/** 一次性密码类型 **/
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Calendar calendar=Calendar.getInstance();
                    calendar.setTime(new Date(itemData.getStartDate()));
                    // The expiry shown is the start time plus six calendar days, rolling into the
                    // next month when needed: a start on the 28th of a 30-day month shows the 4th
                    // of the following month at the same time. It is followed by
                    // R.string.qianguoji, two spaces and R.string.chanci.
                    calendar.add(Calendar.DAY_OF_MONTH,6);
                    holder.tv_dt.setText(simpleDateFormat.format(calendar.getTime())+context.getString(R.string.qianguoji)+"  "+context.getString(R.string.chanci));
                }else if (itemData.getKeyboardPwdType()==2){/** 永久密码类型 **/
                    // getStartDate and getEndDate are not read for this type.
                    holder.tv_dt.setText(context.getString(R.string.yongjiuyouxiao));
                }else if (itemData.getKeyboardPwdType()==3){/** 期限密码类型 **/
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Full date and time range with no spaces around R.string.zhi, unlike the
                    // fingerprint and IC card rows.
                    holder.tv_dt.setText(simpleDateFormat.format(new Date(itemData.getStartDate())) + context.getString(R.string.zhi) + simpleDateFormat.format(new Date(itemData.getEndDate())) + context.getString(R.string.jijianyouxiao));
                }else if (itemData.getKeyboardPwdType()==4){/** 清空密码类型 **/
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Calendar calendar=Calendar.getInstance();
                    calendar.setTime(new Date(itemData.getStartDate()));
                    // One calendar month after the start. Calendar clamps the day, so a start on
                    // the 31st shows the 30th when the next month has 30 days. R.string.qianguoji
                    // and R.string.qingkongma follow.
                    calendar.add(Calendar.MONTH,1);
                    holder.tv_dt.setText(simpleDateFormat.format(calendar.getTime())+context.getString(R.string.qianguoji)+"  "+context.getString(R.string.qingkongma));
                }else{
                    // Types 5 to 14 each pick a repeat prefix resource followed by a space. Any
                    // other type, such as 0 or 15, leaves the prefix empty but still shows the
                    // time window.
                    String week="";
                    if (itemData.getKeyboardPwdType()==5){
                        week=context.getString(R.string.meigezhoumo)+" ";
                    }else if (itemData.getKeyboardPwdType()==6){
                        week=context.getString(R.string.meitian)+" ";
                    }else if (itemData.getKeyboardPwdType()==7){
                        week=context.getString(R.string.meigegongzuori)+" ";
                    }else if (itemData.getKeyboardPwdType()==8){
                        week=context.getString(R.string.meizhouyi)+" ";
                    }else if (itemData.getKeyboardPwdType()==9){
                        week=context.getString(R.string.meizhouer)+" ";
                    }else if (itemData.getKeyboardPwdType()==10){
                        week=context.getString(R.string.meizhousan)+" ";
                    }else if (itemData.getKeyboardPwdType()==11){
                        week=context.getString(R.string.meizhousi)+" ";
                    }else if (itemData.getKeyboardPwdType()==12){
                        week=context.getString(R.string.meizhouwu)+" ";
                    }else if (itemData.getKeyboardPwdType()==13){
                        week=context.getString(R.string.meizhouliu)+" ";
                    }else if (itemData.getKeyboardPwdType()==14){
                        week=context.getString(R.string.meizhouri)+" ";
                    }
                    // Only hours and minutes are formatted, so the dates in the start and end
                    // timestamps are not shown for these repeating types.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    holder.tv_dt.setText(week+simpleDateFormat.format(new Date(itemData.getStartDate())) + context.getString(R.string.zhi) + simpleDateFormat.format(new Date(itemData.getEndDate())) + context.getString(R.string.jijianyouxiao));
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
