/*
 * Binds each MeterResponse in a list to a row that shows the meter ID, name, type icon, remaining
 * or total reading, temperature, signal strength and a status line. getView reuses rows through a
 * ViewHolder kept in the view's tag. It then takes one of two display branches, depending on
 * whether MeterTypeUtils.isOnlineWater accepts the meter ID: that branch uses m³ units and shows
 * the power icon, while the other uses kWh and picks an icon from the ID prefix. Signal and status
 * are bound after either branch, and the status step may overwrite the signal icon, so that order
 * matters. gotoDeviceDetailActivity opens DeviceDetailActivity with a meter and its position as
 * extras.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.List;
import java.util.Locale;

/**
 * Rows are built from meterInfoList by position, with the layout given as resource.
 */
public class MeterRoomAdapter extends ArrayAdapter<MeterResponse> {

    /**
     * Kept for getString lookups and for starting DeviceDetailActivity.
     */
    private Context context;
    /**
     * Layout inflated for every row that has no recycled view to reuse.
     */
    private int resource;
    /**
     * getView reads entries straight from this list, so it must hold an entry for every position
     * the list view asks for.
     */
    public List<MeterResponse> meterInfoList;

    public MeterRoomAdapter(Context context, int resource,List<MeterResponse> meterInfoList) {
        super(context, resource,meterInfoList);
        this.context = context;
        this.resource = resource;
        this.meterInfoList = meterInfoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MeterResponse method2instance = null;
        // With an empty list no item is fetched, and the row comes back without any data bound.
        if (meterInfoList.size() == 0){
            method2instance = null;
        }else {
            method2instance = meterInfoList.get(position);
        }

        View view;
        //复用convertView
        ViewHolder holder;
        // With no recycled row, the layout is inflated without a parent and each child view is
        // looked up once into a new ViewHolder stored in the tag. Recycled rows get the holder
        // back from the tag and skip the lookups. A recycled row still shows the text and colors
        // it last had, so each branch below has to set every field it relies on.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.meterName = (TextView) view.findViewById(R.id.tv_metername);
            holder.meterNo = (TextView) view.findViewById(R.id.tv_meterno);
            holder.status = (ImageView) view.findViewById(R.id.img_status);
            holder.usedValue = (TextView) view.findViewById(R.id.tv_usedvalue);
            holder.img_xinhao = (ImageView) view.findViewById(R.id.img_xinhao);
            holder.metStatus = (TextView) view.findViewById(R.id.tv_met_status);
            holder.metRS = (TextView) view.findViewById(R.id.tv_met_rs);
            holder.tv_kwhnam = (TextView) view.findViewById(R.id.tv_kwhnam);
            holder.temper = (TextView) view.findViewById(R.id.tv_temper);
            holder.img_power = (ImageView) view.findViewById(R.id.img_power);


        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A null item returns the row as it is, so a recycled row keeps showing its previous
        // content.
        if (method2instance != null) {
            // Any exception inside is printed, and the rest of the binding is skipped, which
            // leaves the row partly updated. One example is an ID too short for the substring
            // calls below.
            try{
                holder.meterNo.setText(method2instance.getMeterID().toString());
                holder.meterName.setText(method2instance.getName());
                // Water branch: readings in m³, power icon shown, icon chosen from a short set of
                // prefixes.
                if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                    holder.img_power.setVisibility(View.VISIBLE);

                    // Prefixes are tested in order: "51" or "504" give w510, a leading "4" gives
                    // w400, and anything else gives w500. For example, "5041…" gets w510 and
                    // "5001…" gets w500.
                    if (method2instance.getMeterID().toString().substring(0,2).equals("51") || method2instance.getMeterID().toString().substring(0,3).equals("504") ){
                        holder.status.setImageResource(R.mipmap.w510);
                    }else if (method2instance.getMeterID().toString().substring(0,1).equals("4")){
                        holder.status.setImageResource(R.mipmap.w400);
                    }else{
                        holder.status.setImageResource(R.mipmap.w500);
                    }

                    // Meter model 0 shows a remaining amount; every other model shows the total
                    // reading instead.
                    if(method2instance.getMeterModel() == 0){
                        // When PriceInMet is 0, the remaining volume comes from S_enablekwh;
                        // otherwise the remaining money comes from Enm.
                        if(method2instance.getPriceInMet() == 0){
                            holder.tv_kwhnam.setText(R.string.rest_w);
                            if(method2instance.getS_enablekwh() != null){
                                // Locale.ENGLISH keeps the decimal point as '.' whatever the
                                // device locale, so 12.3 shows as "12.30 m³".
                                holder.usedValue.setText(String.format(Locale.ENGLISH,"%.2f",method2instance.getS_enablekwh())+" m³");
                                // Color rule: zero or below is red, a positive value below WarmKwh
                                // is #F79B49, and anything else is black. With WarmKwh 5, a value
                                // of 0 is red, 3.5 is #F79B49 and 12 is black.
                                if(method2instance.getS_enablekwh() <= 0){
                                    holder.usedValue.setTextColor(Color.RED);
                                }else{
                                    if(method2instance.getS_enablekwh() < method2instance.getWarmKwh() ){
                                        holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                    }else{
                                        holder.usedValue.setTextColor(Color.BLACK);
                                    }

                                }

                            }else {
                                // With no value, only the text is cleared; the color is left as
                                // the row had it.
                                holder.usedValue.setText("");
                            }
                        }else{
                            holder.tv_kwhnam.setText(R.string.rest_m);
                            // Money is shown with two decimals plus the R.string.yuan suffix. It
                            // is compared against the same WarmKwh threshold as the volume.
                            holder.usedValue.setText(String.format(Locale.ENGLISH,"%.2f",method2instance.getEnm())+" "+context.getString(R.string.yuan));
                            if(method2instance.getEnm() <= 0){
                                holder.usedValue.setTextColor(Color.RED);
                            }else{
                                if(method2instance.getEnm() < method2instance.getWarmKwh() ){
                                    holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                }else{
                                    holder.usedValue.setTextColor(Color.BLACK);
                                }
                            }
                        }

                    }else{
                        // Models other than 0 show the total volume in black, or empty text when
                        // S_totalkwh is null.
                        holder.tv_kwhnam.setText(R.string.tol_w);
                        if(method2instance.getS_totalkwh() != null){
                            holder.usedValue.setText(String.format(Locale.ENGLISH,"%.2f",method2instance.getS_totalkwh())+" m³");
                            holder.usedValue.setTextColor(Color.BLACK);
                        }else {
                            holder.usedValue.setText("");
                        }

                    }

                    // Temperature is shown with one decimal and ℃. A value of 999 or more is
                    // replaced by "--" in black, and zero or below is red. For example, -2.5 shows
                    // "-2.5℃" in red.
                    if(method2instance.getTemper() != null){
                        holder.temper.setText(String.format(Locale.ENGLISH,"%.1f",method2instance.getTemper())+"℃");
                        if(method2instance.getTemper() >= 999){
                            holder.temper.setText("--");
                            holder.temper.setTextColor(Color.BLACK);
                        }else{
                            if(method2instance.getTemper() <= 0){
                                holder.temper.setTextColor(Color.RED);
                            }else{
                                holder.temper.setTextColor(Color.BLACK);
                            }
                        }
                    }else {
                        holder.temper.setText("");
                    }

                }else{
                    // Electric branch: the power icon is hidden, and the status icon comes from
                    // the meter ID prefix.
                    holder.img_power.setVisibility(View.GONE);
                    //按仪表编号前缀选择状态图标
                    String mid = method2instance.getMeterID().toString().substring(0,1);
                    String mid2 = method2instance.getMeterID().toString().substring(0,2);
                    String mid3 = method2instance.getMeterID().toString().substring(0,3);
                    String mid4 = method2instance.getMeterID().toString().substring(0, 4);

                    // Longer prefixes are tested before shorter ones, so specific matches win.
                    // "1715…" hits "171" and gets e171 before the two-digit "17" test is reached,
                    // while "1735…" falls through to "17" and gets e170. Any unmatched ID gets e0.
                    if(mid4.equals("3990") || mid4.equals("3991")){
                        holder.status.setImageResource(R.mipmap.e3990);
                    } else if (mid4.equals("3992")){
                        holder.status.setImageResource(R.mipmap.e3992);
                    } else if (mid4.equals("2025")){
                        holder.status.setImageResource(R.mipmap.e2025);
                    } else if (mid3.equals("110")){
                        holder.status.setImageResource(R.mipmap.e110);
                    } else if (mid3.equals("171") || mid3.equals("172") || mid3.equals("176")
                            || mid3.equals("175") || mid3.equals("177")){
                        holder.status.setImageResource(R.mipmap.e171);
                    } else if (mid3.equals("200") || mid3.equals("201")){
                        holder.status.setImageResource(R.mipmap.e200);
                    } else if (mid3.equals("390") || mid3.equals("391")){
                        holder.status.setImageResource(R.mipmap.e390);
                    } else if (mid3.equals("392")){
                        holder.status.setImageResource(R.mipmap.e392);
                    } else if (mid2.equals("38")){
                        holder.status.setImageResource(R.mipmap.e380);
                    } else if (mid2.equals("19")){
                        holder.status.setImageResource(R.mipmap.e191);
                    } else if (mid2.equals("18")){
                        holder.status.setImageResource(R.mipmap.e180);
                    } else if (mid2.equals("17")){
                        holder.status.setImageResource(R.mipmap.e170);
                    } else if (mid2.equals("16")){
                        holder.status.setImageResource(R.mipmap.e160);
                    } else if (mid2.equals("15")){
                        holder.status.setImageResource(R.mipmap.e150);
                    } else if (mid.equals("7")){
                        holder.status.setImageResource(R.mipmap.e700);
                    } else if (mid.equals("6")){
                        holder.status.setImageResource(R.mipmap.e600);
                    } else {
                        holder.status.setImageResource(R.mipmap.e0);
                    }
                    // Models 0 and 3 show a remaining amount; all other models show the total
                    // energy.
                    if(method2instance.getMeterModel() == 0 || method2instance.getMeterModel() == 3){
                        if(method2instance.getPriceInMet() == 0){
                            holder.tv_kwhnam.setText(R.string.rest_e);
                            if(method2instance.getS_enablekwh() != null){
                                // The kWh unit sits inside the format string, so 7.5 shows as
                                // "7.50 kWh".
                                holder.usedValue.setText(String.format(Locale.ENGLISH,"%.2f kWh",method2instance.getS_enablekwh()));
                                if(method2instance.getS_enablekwh() <= 0){
                                    holder.usedValue.setTextColor(Color.RED);
                                }else{
                                    // Same three-color rule as the water branch: with WarmKwh 10,
                                    // a value of 4 is #F79B49, -1 is red and 20 is black.
                                    if(method2instance.getS_enablekwh() > 0 && method2instance.getS_enablekwh() < method2instance.getWarmKwh() ){
                                        holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                    }else{
                                        holder.usedValue.setTextColor(Color.BLACK);
                                    }

                                }

                            }else {
                                holder.usedValue.setText("");
                            }
                        }else{
                            holder.tv_kwhnam.setText(R.string.rest_m);
                            // Remaining money is formatted and colored the same way as in the
                            // water branch.
                            holder.usedValue.setText(String.format(Locale.ENGLISH,"%.2f",method2instance.getEnm())+" "+context.getString(R.string.yuan));
                            if(method2instance.getEnm() <= 0){
                                holder.usedValue.setTextColor(Color.RED);
                            }else{
                                if(method2instance.getEnm() > 0 && method2instance.getEnm() < method2instance.getWarmKwh() ){
                                    holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                }else{
                                    holder.usedValue.setTextColor(Color.BLACK);
                                }
                            }
                        }

                    }else{
                        // The total energy is black when present. When S_totalkwh is null, the
                        // text is cleared and set to red.
                        holder.tv_kwhnam.setText(R.string.zongdianl);
                        if(method2instance.getS_totalkwh() != null){
                            holder.usedValue.setTextColor(Color.BLACK);
                            holder.usedValue.setText(String.format(Locale.ENGLISH,"%.2f",method2instance.getS_totalkwh())+" kWh");
                        }else {
                            holder.usedValue.setText("");
                            holder.usedValue.setTextColor(Color.RED);
                        }
                    }



                    // Temperature uses the value's own toString, not a fixed number of decimals. A
                    // value of 999 or more shows "--", 80 or more is red, and everything else,
                    // including negatives, is black.
                    if(method2instance.getTemper() != null){
                        holder.temper.setText(method2instance.getTemper().toString()+"℃");
                        if(method2instance.getTemper() >= 999){
                            holder.temper.setText("--");
                            holder.temper.setTextColor(Color.BLACK);
                        }else if(method2instance.getTemper() >= 80){
                            holder.temper.setTextColor(Color.RED);
                        }else{
                            holder.temper.setTextColor(Color.BLACK);
                        }
                    }else {
                        holder.temper.setText("");
                    }
                }

                // Signal strength: null gives signal0, above 66 gives signal3, below 33 gives
                // signal1, and 33 to 66 inclusive gives signal2. For example, 66 gives signal2 and
                // 67 gives signal3.
                if (method2instance.getXinhao() == null) {
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else {
                    if (method2instance.getXinhao() > 66) {
                        holder.img_xinhao.setImageResource(R.mipmap.signal3);
                    } else if (method2instance.getXinhao() < 33) {
                        holder.img_xinhao.setImageResource(R.mipmap.signal1);
                    } else {
                        holder.img_xinhao.setImageResource(R.mipmap.signal2);
                    }

                }


                // Status codes 1, 2 and 5 also force signal0, overriding the icon just chosen
                // above, which is why this step comes after the signal step.
                if (method2instance.getS() == 1) {
                    holder.metStatus.setText(context.getString(R.string.lxb));
                    holder.metRS.setText("");
                    holder.metStatus.setTextColor(Color.RED);
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (method2instance.getS() == 2) {
                    holder.metStatus.setText(context.getString(R.string.offline));
                    holder.metRS.setText("");
                    holder.metStatus.setTextColor(Color.RED);
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (method2instance.getS() == 3 || method2instance.getS() == 4 || method2instance.getS() == 8) {

                    String temp = "";
                    int colnum = 0;
                    // Each of the five low bits of Steal adds one alarm name, sets the status to
                    // red and counts it. Bit 0 adds R.string.cichang, bit 1 R.string.kaigai, bit 2
                    // R.string.chaogonglv, bit 3 R.string.gaoyatiaozha and bit 4
                    // R.string.diyatiaozha. For example, Steal 5 (binary 101) sets bits 0 and 2.
                    if (method2instance.getSteal() % 2 == 1) {
                        temp += context.getString(R.string.cichang) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 2 % 2 == 1) {
                        temp += context.getString(R.string.kaigai) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 4 % 2 == 1) {
                        temp += context.getString(R.string.chaogonglv) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 8 % 2 == 1) {
                        temp += context.getString(R.string.gaoyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 16 % 2 == 1) {
                        temp += context.getString(R.string.diyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    // With no alarm, R.string.online is shown in #006AB7. A single alarm keeps its
                    // own name. Two or more are replaced by R.string.duogebaojing, so Steal 5 ends
                    // up showing that string in red.
                    if(colnum == 0){
                        temp = context.getString(R.string.online);
                        holder.metStatus.setTextColor(Color.parseColor("#006AB7"));
                    } else if (colnum != 1) {
                        temp = context.getString(R.string.duogebaojing);
                    }
                    holder.metStatus.setText(temp);

                    // Code 3 shows the on text, water or electric according to isOnlineWater, in
                    // #006AB7.
                    if (method2instance.getS() == 3) {
                        if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                            holder.metRS.setText("(" + context.getString(R.string.wateron) + ")");
                        }else{
                            holder.metRS.setText("(" + context.getString(R.string.eleon) + ")");
                        }
                        holder.metRS.setTextColor(Color.parseColor("#006AB7"));
                    }else {
                        // Codes 4 and 8 show the off text in red.
                        if (method2instance.getS() != 3) {
                            if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                                holder.metRS.setText("(" + context.getString(R.string.wateroff) + ")");
                            }else{
                                holder.metRS.setText("(" + context.getString(R.string.eleoff) + ")");
                            }

                            holder.metRS.setTextColor(Color.RED);
                        } else {
                            if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                                holder.metRS.setText("(" + context.getString(R.string.wateronbao) + ")");
                            }else{
                                holder.metRS.setText("(" + context.getString(R.string.eleonbao) + ")");
                            }

                            holder.metRS.setTextColor(Color.parseColor("#006AB7"));
                        }
                    }


                } else if (method2instance.getS() == 5) {
                    // Code 5 shows R.string.neverconnected in red, clears the relay text and
                    // forces signal0.
                    holder.metStatus.setText(R.string.neverconnected);
                    holder.metStatus.setTextColor(Color.RED);
                    holder.metRS.setText("");
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (method2instance.getS() == 6){
                    // Code 6 decodes the Steal alarm bits exactly as codes 3, 4 and 8 do above.
                    String temp = "";
                    int colnum = 0;
                    if (method2instance.getSteal() % 2 == 1) {
                        temp += context.getString(R.string.cichang) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 2 % 2 == 1) {
                        temp += context.getString(R.string.kaigai) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 4 % 2 == 1) {
                        temp += context.getString(R.string.chaogonglv) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 8 % 2 == 1) {
                        temp += context.getString(R.string.gaoyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if (method2instance.getSteal() / 16 % 2 == 1) {
                        temp += context.getString(R.string.diyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        colnum+=1;
                    }
                    if(colnum == 0){
                        temp = context.getString(R.string.online);
                        holder.metStatus.setTextColor(Color.parseColor("#006AB7"));
                    } else if (colnum != 1) {
                        temp = context.getString(R.string.duogebaojing);
                    }
                    holder.metStatus.setText(temp);

                    // The relay text comes from S_rs: 0 gives the on text, 10 gives the onbao text
                    // (both in #006AB7), and any other value gives the off text in red.
                    if (method2instance.getS_rs() == 0) {
                        if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                            holder.metRS.setText("(" + context.getString(R.string.wateron) + ")");
                        }else{
                            holder.metRS.setText("(" + context.getString(R.string.eleon) + ")");
                        }

                        holder.metRS.setTextColor(Color.parseColor("#006AB7"));
                    } else if(method2instance.getS_rs() == 10) {
                        if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                            holder.metRS.setText("(" + context.getString(R.string.wateronbao) + ")");
                        }else{
                            holder.metRS.setText("(" + context.getString(R.string.eleonbao) + ")");
                        }

                        holder.metRS.setTextColor(Color.parseColor("#006AB7"));
                    }else {
                        if(MeterTypeUtils.isOnlineWater(method2instance.getMeterID().toString())){
                            holder.metRS.setText("(" + context.getString(R.string.wateroff) + ")");
                        }else{
                            holder.metRS.setText("(" + context.getString(R.string.eleoff) + ")");
                        }

                        holder.metRS.setTextColor(Color.RED);
                    }

                }else if(method2instance.getS() == 7){
                    // Code 7 shows R.string.czerror in red and clears the relay text; the signal
                    // icon is left as chosen above.
                    holder.metStatus.setText(context.getString(R.string.czerror));
                    holder.metRS.setText("");
                    holder.metStatus.setTextColor(Color.RED);
                } else {
                    // Unknown codes clear both texts but leave their colors as the row had them.
                    holder.metStatus.setText("");
                    holder.metRS.setText("");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // The row is returned even when the item was null or binding stopped partway through.
        return view;
    }

    /**
     * Starts DeviceDetailActivity with the meter under "meterInfo" and its list position under
     * "position". The intent is built from getContext(), but it is started with the stored
     * context, and both are the context passed to the constructor.
     */
    void gotoDeviceDetailActivity(MeterResponse response,int position) {
        Intent intent=new Intent(getContext(), DeviceDetailActivity.class);
        intent.putExtra("meterInfo",response);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView meterName;
        TextView meterNo;
        ImageView status;
        TextView usedValue;
        ImageView img_xinhao;
        TextView metStatus;
        TextView metRS;
        TextView tv_kwhnam;
        TextView temper;
        ImageView img_power;
    }
}
