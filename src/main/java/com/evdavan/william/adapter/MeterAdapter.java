/*
 * Shows MeterResponseSimple records as list rows for electric and water meters. getView inflates
 * the row layout for each new view, keeps its child views in a ViewHolder stored as the view's
 * tag, and reads that holder back when a view is reused. Each record is split on
 * MeterTypeUtils.isOnlineWater of getI()'s string. The code then picks a model icon from the
 * number's prefix, a reading and its colour from the mode fields, and a temperature. It then sets
 * a signal icon, plus status and relay texts from getS(), getA() and getR().
 * gotoDeviceDetailActivity opens DeviceDetailActivity with one record and its position as extras.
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

import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.List;
import java.util.Locale;

public class MeterAdapter extends ArrayAdapter<MeterResponseSimple> {
    /**
     * Used both for getString on labels and units and for startActivity, so it has to be a context
     * that can resolve this app's resources.
     */
    private Context context;
    /**
     * The layout id inflated for every new row, taken from the constructor's textViewResourceId
     * argument.
     */
    private int resource;
    /**
     * The same list reference is handed to super, so the adapter's count and these rows come from
     * one list. getView reads rows from this field rather than through getItem().
     */
    public List<MeterResponseSimple> meterInfoList;

    /**
     * Caches the ten child views that are looked up once per inflated row, so reused rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView meterName;
        TextView meterNo;
        TextView metStatus;
        TextView metRS;
        TextView usedValue;
        ImageView status;
        ImageView img_xinhao;
        TextView tv_kwhnam;
        TextView temper;
        ImageView img_power;
    }

    /**
     * Stores the context, layout id and list for getView, after passing them to ArrayAdapter.
     */
    public MeterAdapter(Context context, int textViewResourceId,
                        List<MeterResponseSimple> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resource = textViewResourceId;
        meterInfoList = objects;
    }

    /**
     * Binds one row. Convert views are reused, so every field set in one branch must also be set
     * in the others, or values from an earlier row stay on screen. Any exception during binding is
     * printed, and the row's readings, icons and status texts are cleared.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeterResponseSimple meterInfoSimple = null;
        // With an empty list no record is read, and the view further down is returned without any
        // binding.
        if (meterInfoList.size() == 0) {
            meterInfoSimple = null;
        } else {
            meterInfoSimple = meterInfoList.get(position);
        }
        // 若不存在则通过LayoutInflater动态产生对象
        View myView = null;
        ViewHolder holder = null;
        if (convertView == null) {
            // A fresh row is inflated only when the list has no view to recycle; otherwise the old
            // view and its holder are reused.
            myView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            // The tag holds the very holder object filled in by the lookups that follow, so the
            // order of setTag and findViewById does not matter. Later calls read it back in the
            // else branch.
            myView.setTag(holder);

            holder.meterName = (TextView) myView.findViewById(R.id.tv_metername);
            holder.meterNo = (TextView) myView.findViewById(R.id.tv_meterno);
            holder.status = (ImageView) myView.findViewById(R.id.img_status);

            holder.usedValue = (TextView) myView.findViewById(R.id.tv_usedvalue);

            holder.img_xinhao = (ImageView) myView.findViewById(R.id.img_xinhao);
            holder.metStatus = (TextView) myView.findViewById(R.id.tv_met_status);
            holder.metRS = (TextView) myView.findViewById(R.id.tv_met_rs);
            holder.tv_kwhnam = (TextView) myView.findViewById(R.id.tv_kwhnam);
            holder.temper = (TextView) myView.findViewById(R.id.tv_temper);
            holder.img_power = (ImageView) myView.findViewById(R.id.img_power);

        } else {
            myView = convertView;
            holder = (ViewHolder) myView.getTag();
        }

        if (meterInfoSimple != null) {
            try {
                // getI() is dereferenced here first; if it is null, toString() throws, and control
                // goes straight to the catch block before any other field is set.
                holder.meterNo.setText(meterInfoSimple.getI().toString());
                holder.meterName.setText(meterInfoSimple.getN());
                // Everything that differs by meter kind is chosen inside this split: the icon,
                // units, temperature colour rule and power icon. isOnlineWater is asked again on
                // the same string when the relay text is chosen.
                if (!MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {// 电表
                    // The power icon is hidden here because a recycled view may come from a water
                    // row, where it was made visible.
                    holder.img_power.setVisibility(View.GONE);
                    // The prefixes are cut without a length check, so a getI() string shorter than
                    // four characters throws StringIndexOutOfBoundsException. The catch below then
                    // clears the readings, icons and status texts.
                    String model0 = meterInfoSimple.getI().toString().substring(0, 1);
                    String model2 = meterInfoSimple.getI().toString().substring(0, 2);
                    String model3 = meterInfoSimple.getI().toString().substring(0, 3);
                    String model4 = meterInfoSimple.getI().toString().substring(0, 4);
                    // 按表号前缀选择图标
                    if (model4.equals("3990") || model4.equals("3991")) {
                        holder.status.setImageResource(R.mipmap.e3990);
                    } else if (model4.equals("3992")) {
                        holder.status.setImageResource(R.mipmap.e3992);
                    } else if (model4.equals("2025")) {
                        holder.status.setImageResource(R.mipmap.e2025);
                    } else if (model3.equals("110")) {
                        holder.status.setImageResource(R.mipmap.e110);
                    } else if (model3.equals("171") || model3.equals("172")
                            || model3.equals("175") || model3.equals("176")
                            || model3.equals("177")) {
                        holder.status.setImageResource(R.mipmap.e171);
                    } else if (model3.equals("200") || model3.equals("201")) {
                        holder.status.setImageResource(R.mipmap.e200);
                    } else if (model3.equals("390") || model3.equals("391")) {
                        holder.status.setImageResource(R.mipmap.e390);
                    } else if (model3.equals("392")) {
                        holder.status.setImageResource(R.mipmap.e392);
                    } else if (model2.equals("38")) {
                        holder.status.setImageResource(R.mipmap.e380);
                    } else if (model2.equals("19")) {
                        holder.status.setImageResource(R.mipmap.e191);
                    } else if (model2.equals("18")) {
                        holder.status.setImageResource(R.mipmap.e180);
                    } else if (model2.equals("17")) {
                        holder.status.setImageResource(R.mipmap.e170);
                    } else if (model2.equals("16")) {
                        holder.status.setImageResource(R.mipmap.e160);
                    } else if (model2.equals("15")) {
                        holder.status.setImageResource(R.mipmap.e150);
                    } else if (model0.equals("7")) {
                        holder.status.setImageResource(R.mipmap.e700);
                    } else if (model0.equals("6")) {
                        holder.status.setImageResource(R.mipmap.e600);
                    } else {
                        holder.status.setImageResource(R.mipmap.e0);
                    }
                    // getM() picks which reading is shown. 1 shows the total from getT(), and 4
                    // shows the remaining time from getE(). Any other value shows a balance,
                    // chosen by getC() and getPim().
                    if (meterInfoSimple.getM() == 1) {
                        holder.tv_kwhnam.setText(R.string.zongdianl);
                        if (meterInfoSimple.getT() != null) {
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getT()) + " kWh");
                            holder.usedValue.setTextColor(Color.BLACK);
                        } else {
                            holder.usedValue.setText("");
                        }
                    } else if (meterInfoSimple.getM() == 4) {
                        holder.tv_kwhnam.setText(R.string.剩余时间_);
                        if (meterInfoSimple.getE() != null) {
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getE()) + " " + context.getString(R.string.小时));
                            // getW() is the warning threshold for the value. With E=0 the text
                            // turns red. With E=5 and W=10 it turns orange (#F79B49), and with
                            // E=12 and W=10 it is black.
                            if (meterInfoSimple.getE() <= 0) {
                                holder.usedValue.setTextColor(Color.RED);
                            } else if (meterInfoSimple.getE() > 0 && meterInfoSimple.getE() < meterInfoSimple.getW()) {
                                holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                            } else {
                                holder.usedValue.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.usedValue.setText("");
                        }
                    } else {
                        // A money balance (getEm() in yuan) is shown when getC() is 0 or getPim()
                        // is not 0. Only getC() non-zero with getPim() 0 shows the energy balance
                        // in kWh.
                        if (meterInfoSimple.getC() == 0) {
                            holder.tv_kwhnam.setText(R.string.rest_m);
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getEm()) + " " + context.getString(R.string.yuan));
                            if (meterInfoSimple.getEm() <= 0) {
                                holder.usedValue.setTextColor(Color.RED);
                            } else if (meterInfoSimple.getEm() > 0 && meterInfoSimple.getEm() < meterInfoSimple.getW()) {
                                holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                            } else {
                                holder.usedValue.setTextColor(Color.BLACK);
                            }
                        } else {
                            // This inner split gives the same three colour bands as the money
                            // case, but measures getE() against getW().
                            if (meterInfoSimple.getPim() == 0) {
                                holder.tv_kwhnam.setText(R.string.rest_e);
                                if (meterInfoSimple.getE() != null) {
                                    holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getE()) + " kWh");
                                    if (meterInfoSimple.getE() <= 0) {
                                        holder.usedValue.setTextColor(Color.RED);
                                    } else if (meterInfoSimple.getE() > 0 && meterInfoSimple.getE() < meterInfoSimple.getW()) {
                                        holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                    } else {
                                        holder.usedValue.setTextColor(Color.BLACK);
                                    }
                                } else {
                                    holder.usedValue.setText("");
                                }
                            } else {
                                holder.tv_kwhnam.setText(R.string.rest_m);
                                holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getEm()) + " " + context.getString(R.string.yuan));
                                if (meterInfoSimple.getEm() <= 0) {
                                    holder.usedValue.setTextColor(Color.RED);
                                } else if (meterInfoSimple.getEm() > 0 && meterInfoSimple.getEm() < meterInfoSimple.getW()) {
                                    holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                } else {
                                    holder.usedValue.setTextColor(Color.BLACK);
                                }
                            }
                        }

                    }
                    // Values of 999 or more are shown as "--" in black. Otherwise values of 80 or
                    // more are red. For example, 85 is red and 79 is black, with the number
                    // printed through getP()'s own toString.
                    if (meterInfoSimple.getP() != null) {
                        holder.temper.setText(meterInfoSimple.getP().toString() + "℃");
                        if (meterInfoSimple.getP() >= 999) {
                            holder.temper.setText("--");
                            holder.temper.setTextColor(Color.BLACK);
                        } else if (meterInfoSimple.getP() >= 80) {
                            holder.temper.setTextColor(Color.RED);
                        } else {
                            holder.temper.setTextColor(Color.BLACK);
                        }
                    } else {
                        holder.temper.setText("");
                    }
                } else {//水表
                    // Shown for water rows and hidden for electric ones, so a recycled view always
                    // ends up with the right visibility.
                    holder.img_power.setVisibility(View.VISIBLE);
                    // "51" and "504" share one icon and are tested before the single-digit "4".
                    // For example, "5041" gives w510, "4123" gives w400 and "5000" gives w500.
                    // These substrings also throw on short numbers, which the catch handles.
                    if (meterInfoSimple.getI().toString().substring(0, 2).equals("51") || meterInfoSimple.getI().toString().substring(0, 3).equals("504")) {
                        holder.status.setImageResource(R.mipmap.w510);
                    } else if (meterInfoSimple.getI().toString().substring(0, 1).equals("4")) {
                        holder.status.setImageResource(R.mipmap.w400);
                    } else {
                        holder.status.setImageResource(R.mipmap.w500);
                    }
                    // Same mode rules as the electric branch, with cubic metres in place of kWh
                    // and the rest_w and tol_w labels.
                    if (meterInfoSimple.getM() == 1) {
                        holder.tv_kwhnam.setText(R.string.tol_w);
                        if (meterInfoSimple.getT() != null) {
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getT()) + " m³");
                            holder.usedValue.setTextColor(Color.BLACK);
                        } else {
                            holder.usedValue.setText("");
                        }
                    } else if (meterInfoSimple.getM() == 4) {
                        holder.tv_kwhnam.setText(R.string.剩余时间_);
                        if (meterInfoSimple.getE() != null) {
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getE()) + " " + context.getString(R.string.小时));
                            if (meterInfoSimple.getE() <= 0) {
                                holder.usedValue.setTextColor(Color.RED);
                            } else if (meterInfoSimple.getE() > 0 && meterInfoSimple.getE() < meterInfoSimple.getW()) {
                                holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                            } else {
                                holder.usedValue.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.usedValue.setText("");
                        }
                    } else {
                        // As for electric rows, money is shown when getC() is 0 or getPim() is not
                        // 0, and getE() in m³ only when getC() is non-zero and getPim() is 0.
                        if (meterInfoSimple.getC() == 0) {//金额表
                            holder.tv_kwhnam.setText(R.string.rest_m);
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getEm()) + " " + context.getString(R.string.yuan));
                            if (meterInfoSimple.getEm() <= 0) {
                                holder.usedValue.setTextColor(Color.RED);
                            } else if (meterInfoSimple.getEm() > 0 && meterInfoSimple.getEm() < meterInfoSimple.getW()) {
                                holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                            } else {
                                holder.usedValue.setTextColor(Color.BLACK);
                            }
                        } else {
                            if (meterInfoSimple.getPim() == 0) {
                                holder.tv_kwhnam.setText(R.string.rest_w);
                                if (meterInfoSimple.getE() != null) {
                                    holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getE()) + " m³");
                                    if (meterInfoSimple.getE() <= 0) {
                                        holder.usedValue.setTextColor(Color.RED);
                                    } else if (meterInfoSimple.getE() > 0 && meterInfoSimple.getE() < meterInfoSimple.getW()) {
                                        holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                    } else {
                                        holder.usedValue.setTextColor(Color.BLACK);
                                    }
                                } else {
                                    holder.usedValue.setText("");
                                }
                            } else {
                                holder.tv_kwhnam.setText(R.string.rest_m);
                                holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", meterInfoSimple.getEm()) + " " + context.getString(R.string.yuan));
                                if (meterInfoSimple.getEm() <= 0){
                                    holder.usedValue.setTextColor(Color.RED);
                                }else if (meterInfoSimple.getEm() > 0 && meterInfoSimple.getEm() < meterInfoSimple.getW()){
                                    holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                }else{
                                    holder.usedValue.setTextColor(Color.BLACK);
                                }
                            }
                        }

                    }
                    if (meterInfoSimple.getP() != null) {
                        // Unlike electric rows, the temperature is formatted with one decimal. At
                        // or below zero it is red, and 999 or more shows "--".
                        holder.temper.setText(String.format(Locale.ENGLISH, "%.1f", meterInfoSimple.getP()) + "℃");
                        if (meterInfoSimple.getP() >= 999) {
                            holder.temper.setText("--");
                            holder.temper.setTextColor(Color.BLACK);
                        } else if (meterInfoSimple.getP() <= 0) {
                            holder.temper.setTextColor(Color.RED);
                        } else {
                            holder.temper.setTextColor(Color.BLACK);
                        }
                    } else {
                        holder.temper.setText("");
                    }
                    // Two tests give four icons. getO() decides the 0x or 1x family, where null
                    // counts the same as 1, and getV() of at least 3.0 picks the x1 variant. For
                    // example, O=0 with V=3.2 gives power01, and a null O with V=2.9 gives
                    // power10. A null V counts as below 3.0.
                    if (meterInfoSimple.getO() != null && meterInfoSimple.getO() != 1) {
                        if (meterInfoSimple.getV() != null && meterInfoSimple.getV() >= 3.0) {
                            holder.img_power.setImageResource(R.mipmap.power01);
                        } else {
                            holder.img_power.setImageResource(R.mipmap.power00);
                        }
                    } else {
                        if (meterInfoSimple.getV() != null && meterInfoSimple.getV() >= 3.0) {
                            holder.img_power.setImageResource(R.mipmap.power11);
                        } else {
                            holder.img_power.setImageResource(R.mipmap.power10);
                        }
                    }
                }
                // Bands: above 66 gives signal3, below 33 gives signal1, and 33 to 66 inclusive
                // gives signal2. For example, X=50 gives signal2. The status branches for S of 1,
                // 2 and 5 then overwrite this with signal0.
                if (meterInfoSimple.getX() == null) {
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (meterInfoSimple.getX() > 66) {
                    holder.img_xinhao.setImageResource(R.mipmap.signal3);
                } else if (meterInfoSimple.getX() < 33) {
                    holder.img_xinhao.setImageResource(R.mipmap.signal1);
                } else {
                    holder.img_xinhao.setImageResource(R.mipmap.signal2);
                }
                // ss collects alarm labels and c counts them; only the branches for S of 3, 4, 8
                // and 6 use them.
                String ss = "";
                int c = 0;

                // getS() decides the status texts. 1, 2, 5 and 7 show a fixed message, 3, 4, 8 and
                // 6 decode alarms, and any other value clears both texts.
                if (meterInfoSimple.getS() == 1) {
                    holder.metStatus.setText(context.getString(R.string.lxb));
                    holder.metRS.setText("");
                    holder.metStatus.setTextColor(Color.RED);
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (meterInfoSimple.getS() == 2) {
                    holder.metStatus.setText(context.getString(R.string.offline));
                    holder.metRS.setText("");
                    holder.metStatus.setTextColor(Color.RED);
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (meterInfoSimple.getS() == 3||meterInfoSimple.getS() == 4||meterInfoSimple.getS()==8) {
                    // getA() 的每一位对应一种报警
                    if ((meterInfoSimple.getA() % 2) == 1) {

                        ss += context.getString(R.string.cichang) + " ";
                        holder.metStatus.setTextColor(Color.RED);

                        c++;
                    }
                    // A / 2 % 2 reads bit 1, and so on up to bit 4 (A / 16). Higher bits are never
                    // checked, so A=32 alone leaves c at 0. For a negative A, Java's % gives 0 or
                    // -1, never 1, so no alarm is added.
                    if ((meterInfoSimple.getA() / 2 % 2) == 1) {

                        ss += context.getString(R.string.kaigai) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if ((meterInfoSimple.getA() / 4 % 2) == 1) {
                        ss += context.getString(R.string.chaogonglv) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if ((meterInfoSimple.getA() / 8 % 2) == 1) {
                        ss += context.getString(R.string.gaoyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if ((meterInfoSimple.getA() / 16 % 2) == 1) {
                        ss += context.getString(R.string.diyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    // With no alarm bits the row reads as online in blue. With exactly one, its
                    // label stays, including its trailing space. With two or more, one combined
                    // message replaces them. For example, A=4 shows only the chaogonglv label, and
                    // A=5 (bits 0 and 2) gives c=2 and the duogebaojing text.
                    if (c == 0) {
                        ss = context.getString(R.string.online);
                        // An ARGB int with full alpha, passed directly rather than parsed from a
                        // string.
                        holder.metStatus.setTextColor(0xFF006AB7);
                    } else {
                        if (c == 1) {
                        } else {
                            ss = context.getString(R.string.duogebaojing);
                        }
                    }
                    holder.metStatus.setText(ss);
                    // S of 3 shows the on text and S of 8 the onbao text, both blue. The remaining
                    // case here, S of 4, shows the off text in red. Each uses the water or
                    // electric wording from isOnlineWater.
                    if (meterInfoSimple.getS() == 3) {
                        if (MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {
                            holder.metRS.setText("(" + context.getString(R.string.wateron) + ")");
                        } else {
                            holder.metRS.setText("(" + context.getString(R.string.eleon) + ")");
                        }
                        holder.metRS.setTextColor(0xFF006AB7);
                    }else if (meterInfoSimple.getS() == 8){
                        if (MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {
                            holder.metRS.setText("(" + context.getString(R.string.wateronbao) + ")");
                        } else {
                            holder.metRS.setText("(" + context.getString(R.string.eleonbao) + ")");
                        }
                        holder.metRS.setTextColor(0xFF006AB7);
                    } else {
                        if (MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {
                            holder.metRS.setText("(" + context.getString(R.string.wateroff) + ")");
                        } else {
                            holder.metRS.setText("(" + context.getString(R.string.eleoff) + ")");
                        }
                        holder.metRS.setTextColor(Color.RED);
                    }
                } else if (meterInfoSimple.getS() == 5) {
                    holder.metStatus.setText(R.string.neverconnected);
                    holder.metStatus.setTextColor(Color.RED);
                    holder.metRS.setText("");
                    holder.img_xinhao.setImageResource(R.mipmap.signal0);
                } else if (meterInfoSimple.getS() == 6) {
                    // Alarm decoding is the same as for S of 3, 4 and 8, but the relay text below
                    // comes from getR() instead of getS().
                    if ((meterInfoSimple.getA() % 2) == 1) {

                        ss += context.getString(R.string.cichang) + " ";
                        holder.metStatus.setTextColor(Color.RED);

                        c++;
                    }
                    if ((meterInfoSimple.getA() / 2 % 2) == 1) {

                        ss += context.getString(R.string.kaigai) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if ((meterInfoSimple.getA() / 4 % 2) == 1) {
                        ss += context.getString(R.string.chaogonglv) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if ((meterInfoSimple.getA() / 8 % 2) == 1) {
                        ss += context.getString(R.string.gaoyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if ((meterInfoSimple.getA() / 16 % 2) == 1) {
                        ss += context.getString(R.string.diyatiaozha) + " ";
                        holder.metStatus.setTextColor(Color.RED);
                        c++;
                    }
                    if (c == 0) {
                        ss = context.getString(R.string.online);
                        holder.metStatus.setTextColor(0xFF006AB7);
                    } else {
                        if (c == 1) {
                        } else {
                            ss = context.getString(R.string.duogebaojing);
                        }
                    }
                    holder.metStatus.setText(ss);
                    // getR() of 0 gives the on text and 10 the onbao text, both blue. Every other
                    // value gives the off text in red.
                    if (meterInfoSimple.getR() == 0) {
                        if (MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {
                            holder.metRS.setText("(" + context.getString(R.string.wateron) + ")");
                        } else {
                            holder.metRS.setText("(" + context.getString(R.string.eleon) + ")");
                        }
                        holder.metRS.setTextColor(0xFF006AB7);
                    } else if (meterInfoSimple.getR() == 10) {
                        if (MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {
                            holder.metRS.setText("(" + context.getString(R.string.wateronbao) + ")");
                        } else {
                            holder.metRS.setText("(" + context.getString(R.string.eleonbao) + ")");
                        }
                        holder.metRS.setTextColor(0xFF006AB7);
                    } else {
                        if (MeterTypeUtils.isOnlineWater(meterInfoSimple.getI().toString())) {
                            holder.metRS.setText("(" + context.getString(R.string.wateroff) + ")");
                        } else {
                            holder.metRS.setText("(" + context.getString(R.string.eleoff) + ")");
                        }
                        holder.metRS.setTextColor(Color.RED);
                    }
                } else if (meterInfoSimple.getS() == 7) {
                    // The signal icon is not reset here, so it keeps the band chosen from getX().
                    holder.metStatus.setText(context.getString(R.string.czerror));
                    holder.metRS.setText("");
                    holder.metStatus.setTextColor(Color.RED);
                } else {
                    // Only the texts are cleared; the text colours and the signal icon keep the
                    // values already set on this view.
                    holder.metStatus.setText("");
                    holder.metRS.setText("");
                }
            } catch (Exception e) {
                // Exceptions from anywhere in the binding land here, such as a null getI() or a
                // number too short for the prefix substrings. The number and name views are not
                // touched in this block.
                e.printStackTrace();
                holder.status.setImageDrawable(null);
                holder.img_power.setImageDrawable(null);
                holder.img_xinhao.setImageResource(R.mipmap.signal0);
                holder.tv_kwhnam.setText("");
                holder.usedValue.setText("");
                holder.temper.setText("");
                holder.metStatus.setText("");
                holder.metRS.setText("");
            }
        }
        // A null record reaches this point unbound, so a reused view still shows what it held
        // before.
        return myView;
    }


    /**
     * Packs the record and its position into the intent under the keys "meterInfo" and "position".
     * putExtra compiles for MeterResponseSimple only if it is Serializable or Parcelable. The
     * intent is built with getContext() but started through the stored context; both come from the
     * constructor.
     */
    void gotoDeviceDetailActivity(MeterResponseSimple meterInfo, int position) {
        Intent intent = new Intent(getContext(), DeviceDetailActivity.class);
        intent.putExtra("meterInfo", meterInfo);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

}
