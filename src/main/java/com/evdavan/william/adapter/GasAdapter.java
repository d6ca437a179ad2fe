/*
 * Shows a list of gasResponse meter records as status rows with name, meter number, a balance
 * figure, a signal icon and one or two status labels. getView reuses convertView when one is
 * given, keeping its ViewHolder in the view tag, and rebinds the fields from the record each time.
 * The status code from getS picks one branch. Branches 3, 4 and 6 turn the flags in getA into an
 * alarm label, and 3 and 4 also test the meter number with MeterTypeUtils to pick an on or off
 * label. The signal icon from getX is set first, and some status branches then replace it with
 * signal0.
 */
package com.evdavan.william.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.gasResponse;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.List;
import java.util.Locale;

public class GasAdapter extends ArrayAdapter<gasResponse> {
    private int resource;
    public List<gasResponse> gasInfoList;
    /**
     * Used for the string lookups that build the labels.
     */
    private Context context;

    public GasAdapter(Context context, int resource, List<gasResponse> gasInfoList) {
        super(context, resource, gasInfoList);
        this.context = context;
        this.resource = resource;
        this.gasInfoList = gasInfoList;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        gasResponse gas = null;
        // With an empty list gas stays null. The row then comes back unfilled, or still showing
        // whatever a recycled view already held.
        if (gasInfoList.size() == 0){
        }else {
            gas = gasInfoList.get(position);
        }
        // The holder is created only with a newly inflated row and is read back from the tag on
        // reuse. This needs every convertView passed in to have come from this adapter's own
        // inflation.
        if(convertView==null){
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_name=(TextView)view.findViewById(R.id.tv_name);
            viewHolder.tv_met_status=(TextView)view.findViewById(R.id.tv_met_status);
            viewHolder.tv_met_rs=(TextView)view.findViewById(R.id.tv_met_rs);
            viewHolder.tv_meterno=(TextView)view.findViewById(R.id.tv_meterno);
            viewHolder.tv_usedvalue=(TextView)view.findViewById(R.id.tv_usedvalue);
            viewHolder.img_xinhao=(ImageView)view.findViewById(R.id.img_xinhao);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (gas != null){
            try {
                viewHolder.tv_name.setText(gas.getMn());
                viewHolder.tv_meterno.setText(gas.getI().toString());
                // A null signal shows signal0. Otherwise a value above 66 gives signal3, below 33
                // gives signal1, and 33 to 66 inclusive gives signal2; for example, 50 gives
                // signal2.
                if (gas.getX() == null){
                    viewHolder.img_xinhao.setImageResource(R.mipmap.signal0);
                }else {
                    if (gas.getX() > 66) {
                        viewHolder.img_xinhao.setImageResource(R.mipmap.signal3);
                    } else if (gas.getX() < 33) {
                        viewHolder.img_xinhao.setImageResource(R.mipmap.signal1);
                    } else {
                        viewHolder.img_xinhao.setImageResource(R.mipmap.signal2);
                    }
                }
                // The balance is shown with two decimals and the R.string.yuan suffix. It is red
                // at or below zero, orange when positive but under getWk, and black otherwise.
                // With getWk of 10, a balance of 5 is orange and 12 is black.
                if (gas.getEnm() != null) {
                    viewHolder.tv_usedvalue.setText(String.format(Locale.ENGLISH, "%.2f", gas.getEnm()) + " " + context.getString(R.string.yuan));
                    if (gas.getEnm() <= 0)
                        viewHolder.tv_usedvalue.setTextColor(Color.RED);
                    else if (gas.getEnm() > 0 && gas.getEnm() < gas.getWk())
                        viewHolder.tv_usedvalue.setTextColor(Color.parseColor("#F79B49"));
                    else
                        viewHolder.tv_usedvalue.setTextColor(Color.BLACK);
                } else {
                    viewHolder.tv_usedvalue.setText("");
                    viewHolder.tv_usedvalue.setTextColor(Color.BLACK);
                }

                // Statuses 1, 2 and 5 clear tv_met_rs and force signal0, replacing the icon chosen
                // from getX above.
                if (gas.getS() == 1) {
                    //未联网
                    viewHolder.tv_met_status.setText(context.getString(R.string.lxb));
                    viewHolder.tv_met_rs.setText("");
                    viewHolder.tv_met_status.setTextColor(Color.RED);
                    viewHolder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (gas.getS() == 2) {
                    //掉线
                    viewHolder.tv_met_status.setText(context.getString(R.string.offline));
                    viewHolder.tv_met_rs.setText("");
                    viewHolder.tv_met_status.setTextColor(Color.RED);
                    viewHolder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (gas.getS() == 3 || gas.getS() == 4) {
                    //正常
                    String Ajie = "";
                    // Only the flag values 1, 2, 32 and 64 of getA are tested, by division and
                    // modulo. Each set flag adds its label and turns the status red, and a counts
                    // them. No flags shows R.string.online in blue, one flag keeps its label with
                    // a trailing space, and two or more are replaced by R.string.duogebaojing. For
                    // getA of 33, the flags 1 and 32 are set, so a becomes 2 and that combined
                    // string is shown.
                    int a = 0;
                    if (gas.getA() % 2 == 1) {
                        Ajie += context.getString(R.string.cichang) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (gas.getA() / 2 % 2 == 1) {
                        Ajie += context.getString(R.string.kaigai) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (gas.getA() / 32 % 2 == 1) {
                        Ajie += context.getString(R.string.ranqilouqi) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (gas.getA() / 64 % 2 == 1) {
                        Ajie += context.getString(R.string.ranqichuanganqihuai) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (a == 0) {
                        Ajie = context.getString(R.string.online);
                        viewHolder.tv_met_status.setTextColor(Color.parseColor("#006AB7"));
                    }else if(a>1){
                        Ajie = context.getString(R.string.duogebaojing);
                    }
                    viewHolder.tv_met_status.setText(Ajie);
                    // Status 3 shows an on label in blue and status 4 an off label in red. The
                    // label kind is chosen by testing the meter number with isOnlineWater first,
                    // then isGas_meter, and falling back to the ele strings.
                    if (gas.getS() == 3) {

                        //判断是水还是气
                            if(MeterTypeUtils.isOnlineWater(gas.getI().toString())){
                                viewHolder.tv_met_rs.setText("(" + context.getString(R.string.wateron) + ")");
                            }else if(MeterTypeUtils.isGas_meter(gas.getI().toString())){
                                viewHolder.tv_met_rs.setText("(" + context.getString(R.string.gason) + ")");
                            }else {
                                viewHolder.tv_met_rs.setText("(" + context.getString(R.string.eleon) + ")");
                            }
                        viewHolder.tv_met_rs.setTextColor(Color.parseColor("#006AB7"));
                    } else {
                        if(MeterTypeUtils.isOnlineWater(gas.getI().toString())){
                            viewHolder.tv_met_rs.setText("(" + context.getString(R.string.wateroff) + ")");
                        }else if(MeterTypeUtils.isGas_meter(gas.getI().toString())){
                            viewHolder.tv_met_rs.setText("(" + context.getString(R.string.gasoff) + ")");
                        }else {
                            viewHolder.tv_met_rs.setText("(" + context.getString(R.string.eleoff) + ")");
                        }
                        viewHolder.tv_met_rs.setTextColor(Color.RED);
                    }
                } else if (gas.getS() == 5) {
                    viewHolder.tv_met_status.setText(R.string.neverconnected);
                    viewHolder.tv_met_status.setTextColor(Color.RED);
                    viewHolder.tv_met_rs.setText("");
                    viewHolder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (gas.getS() == 6) {
                    // Uses the same flag decoding as statuses 3 and 4, but clears tv_met_rs
                    // instead of showing an on or off label, and keeps the icon chosen from getX.
                    int a = 0;
                    String Ajie = "";
                    if (gas.getA() % 2 == 1) {
                        Ajie += context.getString(R.string.cichang) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (gas.getA() / 2 % 2 == 1) {
                        Ajie += context.getString(R.string.kaigai) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (gas.getA() / 32 % 2 == 1) {
                        Ajie += context.getString(R.string.ranqilouqi) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (gas.getA() / 64 % 2 == 1) {
                        Ajie += context.getString(R.string.ranqichuanganqihuai) + " ";
                        a += 1;
                        viewHolder.tv_met_status.setTextColor(Color.RED);
                    }
                    if (a == 0) {
                        Ajie = context.getString(R.string.online);
                        viewHolder.tv_met_status.setTextColor(Color.parseColor("#006AB7"));
                    }else if(a>1){
                        Ajie = context.getString(R.string.duogebaojing);
                    }
                    viewHolder.tv_met_status.setText(Ajie);
                    viewHolder.tv_met_rs.setText("");
                } else if (gas.getS() == 7) {
                    // Status 7 keeps the signal icon chosen from getX.
                    viewHolder.tv_met_status.setText(context.getString(R.string.czerror));
                    viewHolder.tv_met_rs.setText("");
                    viewHolder.tv_met_status.setTextColor(Color.RED);
                } else {
                    // Any other status clears both labels but leaves their colours as they were
                    // last set, which on a recycled row may come from another record.
                    viewHolder.tv_met_status.setText("");
                    viewHolder.tv_met_rs.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }


    /**
     * Child views are looked up once per inflated row and reused on every later rebind of that
     * view.
     */
    class ViewHolder {
        TextView tv_name,tv_met_status,tv_met_rs,tv_meterno,tv_usedvalue;
        ImageView img_xinhao;
    }
}
