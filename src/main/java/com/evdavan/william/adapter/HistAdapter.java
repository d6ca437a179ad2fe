/*
 * Binds history records (GetHistResponse) to list rows. Each row's layout is inflated once and
 * then reused, with its widgets cached in a ViewHolder stored in the view's tag. For each row,
 * getView first picks an icon from T_type and takes the type label and data text from
 * CommonUtils.recordType2Str. It then resets every title label and lets a T_type branch choose
 * which of the data, price and money sections appear and how the operator line is filled. Price
 * text in the general branch comes from priceformat, which splits the price into parts when T_Oth
 * carries them as JSON.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.GetHistResponse;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.CommonUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class HistAdapter extends ArrayAdapter<GetHistResponse> {
    /**
     * Layout id inflated for each new row; the same id is also handed to ArrayAdapter as its text
     * view resource.
     */
    private int resource;
    /**
     * Used to resolve every string resource shown in the row and passed on to the CommonUtils and
     * Utils helpers.
     */
    private Context context;

    public HistAdapter(Context context, int textViewResourceId, List<GetHistResponse> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GetHistResponse histInfo = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // all widget lookups are done once here rather than on every bind.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            // The holder is tagged before its fields are filled; this works because the tag holds
            // the same object that the lookups below populate.
            view.setTag(viewHolder);

            viewHolder.typer = view.findViewById(R.id.tv_t_typer);
            viewHolder.meterno = view.findViewById(R.id.tv_t_meterno);
            viewHolder.data = view.findViewById(R.id.tv_t_data);
            viewHolder.tv_t_dataTil = view.findViewById(R.id.tv_t_dataTil);
            viewHolder.tv_showmore = view.findViewById(R.id.tv_showmore);
            viewHolder.price = view.findViewById(R.id.tv_t_price);
            viewHolder.tv_t_priceTil = view.findViewById(R.id.tv_t_priceTil);
            viewHolder.money = view.findViewById(R.id.tv_t_money);
            viewHolder.tv_t_moneyTil = view.findViewById(R.id.tv_t_moneyTil);
            viewHolder.end = view.findViewById(R.id.tv_t_end);
            viewHolder.status = view.findViewById(R.id.tv_t_status);
            viewHolder.metName = view.findViewById(R.id.tv_t_metName);
            viewHolder.tv_t_metNameTil = view.findViewById(R.id.tv_t_metNameTil);
            viewHolder.payBy = view.findViewById(R.id.tv_t_payBy);
            viewHolder.payBy_til = view.findViewById(R.id.tv_t_payBy_til);
            viewHolder.ll_t_money = view.findViewById(R.id.ll_t_money);
            viewHolder.ll_t_price = view.findViewById(R.id.ll_t_price);
            viewHolder.rl_t_data = view.findViewById(R.id.rl_t_data);
            viewHolder.img_t_typer = view.findViewById(R.id.img_t_typer);
        } else {
            view = convertView;
            // A reused row still shows the previous record's text, visibility and icon until the
            // steps below overwrite them.
            viewHolder = (ViewHolder) view.getTag();
        }


        if (histInfo != null) {
            try {

                // The icon is cleared first, so a type with no branch below (4 or 5, for example)
                // shows no icon rather than one left over from a reused row.
                viewHolder.img_t_typer.setImageDrawable(null);
                if(histInfo.getT_type()==1||histInfo.getT_type()==21)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.pay);
                else if(histInfo.getT_type()==3||histInfo.getT_type()==20)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.clear_kwh);
                else if(histInfo.getT_type()==6)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.power_gate);
                else if(histInfo.getT_type()==7)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.ratio);
                else if(histInfo.getT_type()==8)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.bindingele);
                else if(histInfo.getT_type()==9)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.data);
                else if(histInfo.getT_type()==10)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.gtrecord);
                else if(histInfo.getT_type()==12)
                    if(MeterTypeUtils.isOnlineWater(histInfo.getT_MNo().toString()))
                    {
                        // Only a T_Data of exactly 21 or 11 selects the "on" image; any other
                        // value, including 0, selects the "off" image. The same rule applies to
                        // the non-water branch.
                        if(histInfo.getT_Data().floatValue()==21||histInfo.getT_Data().floatValue()==11)//21 online water on
                            viewHolder.img_t_typer.setImageResource(R.mipmap.switch_onw);
                        else
                            viewHolder.img_t_typer.setImageResource(R.mipmap.switch_offw);
                    }
                    else
                    {
                        if (histInfo.getT_Data().floatValue() == 21 || histInfo.getT_Data().floatValue() == 11)
                            viewHolder.img_t_typer.setImageResource(R.mipmap.switch_on);
                        else
                            viewHolder.img_t_typer.setImageResource(R.mipmap.switch_off);
                    }
                else if(histInfo.getT_type()==19)
                    viewHolder.img_t_typer.setImageResource(R.mipmap.ctrly);



                // Index 0 becomes the type label and index 1 the data text, so the returned array
                // needs at least two entries.
                String[] listdata = CommonUtils.recordType2Str(context, histInfo.getT_type(), histInfo.getT_MNo().toString(),histInfo.getT_Data());

                viewHolder.typer.setText(listdata[0]);
                viewHolder.meterno.setText(histInfo.getT_MNo().toString());

                //换字符
                if (MeterTypeUtils.isOnlineWater(histInfo.getT_MNo().toString())) {
                    // The meter-name title is chosen from the meter number: the online-water check
                    // runs first, then the gas check, and anything else gets the generic meter
                    // title.
                    viewHolder.tv_t_metNameTil.setText(context.getString(R.string.water));
                } else if (MeterTypeUtils.isGas_meter(histInfo.getT_MNo().toString())) {
                    viewHolder.tv_t_metNameTil.setText(context.getString(R.string.ranqibiao));
                } else {
                    viewHolder.tv_t_metNameTil.setText(context.getString(R.string.meter));
                }

                // Every title is reset to its default on each bind because the type branches below
                // replace some of them. Without this, a reused row that last showed type 20 would
                // carry its titles onto a type 1 record.
                viewHolder.tv_t_dataTil.setText(context.getString(R.string.data2));
                viewHolder.tv_t_priceTil.setText(context.getString(R.string.price2));
                viewHolder.tv_t_moneyTil.setText(context.getString(R.string.sellmon));
                viewHolder.payBy_til.setText(context.getString(R.string.operater));
                viewHolder.tv_showmore.setVisibility(View.GONE);
                // The data text is made visible on every bind, whatever the type.
                viewHolder.data.setVisibility(View.VISIBLE);

                if (histInfo.getMetName() == null) {
                    // A record whose MetName is null shows the "deleted" string in place of a
                    // name.
                    viewHolder.metName.setText(context.getString(R.string.deleted));
                } else {
                    viewHolder.metName.setText(histInfo.getMetName().toString());
                }



                // Type 10 shows all three sections but has no unit price, so price is a dash.
                // Money and operator use their own titles, and the operator line shows the public
                // id and name as "<id> (<name>)".
                if (histInfo.getT_type() == 10) {

                    viewHolder.rl_t_data.setVisibility(View.VISIBLE);
                    viewHolder.ll_t_money.setVisibility(View.VISIBLE);
                    viewHolder.ll_t_price.setVisibility(View.VISIBLE);

                    //换标签
                    viewHolder.tv_t_moneyTil.setText(context.getString(R.string.jiner));
                    viewHolder.payBy_til.setText(context.getString(R.string.dygb));

                    viewHolder.money.setText(histInfo.getT_Money().toString());
                    viewHolder.data.setText(listdata[1]);
                    viewHolder.price.setText("-");
                    viewHolder.payBy.setText(histInfo.getPublicId() + " (" + histInfo.getPublicName() + ")");
                }
                else if (histInfo.getT_type() == 6 || histInfo.getT_type() == 7 || histInfo.getT_type() == 8||histInfo.getT_type()==19) {
                    // Types 6, 7, 8 and 19 keep only the data section and hide money and price.
                    // Their operator line is the stat1 text returned by Utils.getPayBy.
                    viewHolder.data.setText(listdata[1]);

                    viewHolder.rl_t_data.setVisibility(View.VISIBLE);
                    viewHolder.ll_t_money.setVisibility(View.GONE);
                    viewHolder.ll_t_price.setVisibility(View.GONE);
                    viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));

                    // Every branch that calls getPayBy passes the same nine record fields plus the
                    // context, so a change to that call's signature has to be made in each of
                    // them.
                    viewHolder.payBy.setText(
                            Utils.getPayBy(context, histInfo.getT_deck(),
                                    histInfo.getTask_index(),
                                    histInfo.getTask_index_wx(),
                                    histInfo.getBank_tp(),
                                    histInfo.getStation_index(),
                                    histInfo.getUserId(),
                                    histInfo.getOperator(),
                                    histInfo.getT_type(),
                                    histInfo.getOperName()).getStat1()
                    );
                }
                else if (histInfo.getT_type() == 4 || histInfo.getT_type() == 5 || histInfo.getT_type() == 9||histInfo.getT_type() == 12) {
                    // Types 4, 5, 9 and 12 hide all three sections. The row then shows only type,
                    // meter, name, operator method, end and status.
                    viewHolder.rl_t_data.setVisibility(View.GONE);
                    viewHolder.ll_t_money.setVisibility(View.GONE);
                    viewHolder.ll_t_price.setVisibility(View.GONE);

                    viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
                    viewHolder.payBy.setText(
                            Utils.getPayBy(context, histInfo.getT_deck(),
                                    histInfo.getTask_index(),
                                    histInfo.getTask_index_wx(),
                                    histInfo.getBank_tp(),
                                    histInfo.getStation_index(),
                                    histInfo.getUserId(),
                                    histInfo.getOperator(),
                                    histInfo.getT_type(),
                                    histInfo.getOperName()).getStat1()
                    );
                }
                else {
                    // All remaining types show data, price and money. The inner branches only
                    // change titles and the operator source for types 1, 3, 20 and 21.
                    viewHolder.rl_t_data.setVisibility(View.VISIBLE);
                    viewHolder.ll_t_money.setVisibility(View.VISIBLE);
                    viewHolder.ll_t_price.setVisibility(View.VISIBLE);

                    viewHolder.data.setText(listdata[1]);
                    // The price text may be expanded into its parts; see priceformat.
                    viewHolder.price.setText(priceformat(histInfo));
                    viewHolder.money.setText(histInfo.getT_Money().toString());

                    if(histInfo.getT_type()==1) {
                        // Type 1 changes only the data title. Price, money and operator titles
                        // keep the defaults set above.
                        viewHolder.tv_t_dataTil.setText(context.getString(R.string.sellval));
                        viewHolder.payBy.setText(
                                Utils.getPayBy(context, histInfo.getT_deck(),
                                        histInfo.getTask_index(),
                                        histInfo.getTask_index_wx(),
                                        histInfo.getBank_tp(),
                                        histInfo.getStation_index(),
                                        histInfo.getUserId(),
                                        histInfo.getOperator(),
                                        histInfo.getT_type(),
                                        histInfo.getOperName()).getStat1()
                        );
                    }else if(histInfo.getT_type()==3) {
                        // Type 3 changes the data and money titles, and its operator line still
                        // comes from getPayBy.
                        viewHolder.tv_t_dataTil.setText(context.getString(R.string.backval));
                        viewHolder.tv_t_moneyTil.setText(context.getString(R.string.backmon));
                        viewHolder.payBy.setText(
                                Utils.getPayBy(context, histInfo.getT_deck(),
                                        histInfo.getTask_index(),
                                        histInfo.getTask_index_wx(),
                                        histInfo.getBank_tp(),
                                        histInfo.getStation_index(),
                                        histInfo.getUserId(),
                                        histInfo.getOperator(),
                                        histInfo.getT_type(),
                                        histInfo.getOperName()).getStat1()
                        );
                    }else if(histInfo.getT_type()==20){
                        // Types 20 and 21 replace all four titles and take the operator text from
                        // the "n" key of the T_Oth JSON instead of from getPayBy.
                        viewHolder.tv_t_dataTil.setText(context.getString(R.string.zsdl));
                        viewHolder.tv_t_priceTil.setText(context.getString(R.string.zswp));
                        viewHolder.tv_t_moneyTil.setText(context.getString(R.string.djje));
                        viewHolder.payBy_til.setText(context.getString(R.string.djsb));

                        // If T_Oth does not parse to a JSON object, the operator text is left
                        // empty and end and status are still set in this bind.
                        try {
                            JSONObject jo=JSONObject.parseObject(histInfo.getT_Oth());
                            viewHolder.payBy.setText(jo.getString("n"));
                        } catch (Exception e) {
                            viewHolder.payBy.setText("");
                        }
                    }else if(histInfo.getT_type()==21){
                        viewHolder.tv_t_dataTil.setText(context.getString(R.string.zssl));
                        viewHolder.tv_t_priceTil.setText(context.getString(R.string.zswep));
                        viewHolder.tv_t_moneyTil.setText(context.getString(R.string.dcje));
                        viewHolder.payBy_til.setText(context.getString(R.string.dcdb));

                        // Same JSON lookup as for type 20, with the same empty-text fallback.
                        try {
                            JSONObject jo=JSONObject.parseObject(histInfo.getT_Oth());
                            viewHolder.payBy.setText(jo.getString("n"));
                        } catch (Exception e) {
                            viewHolder.payBy.setText("");
                        }
                    } else {
                        // Any other type in this branch, 2 for example, uses the generic
                        // operator-method title and getPayBy.
                        viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
                        viewHolder.payBy.setText(
                                Utils.getPayBy(context, histInfo.getT_deck(),
                                        histInfo.getTask_index(),
                                        histInfo.getTask_index_wx(),
                                        histInfo.getBank_tp(),
                                        histInfo.getStation_index(),
                                        histInfo.getUserId(),
                                        histInfo.getOperator(),
                                        histInfo.getT_type(),
                                        histInfo.getOperName()).getStat1()
                        );
                    }

                }


                // End time and status are set for every type after the branch. If any earlier step
                // throws, they are skipped for this bind.
                viewHolder.end.setText(histInfo.getT_End().toString());
                viewHolder.status.setText(Utils.HisMeterStatus(
                        context, histInfo.getT_Status(),
                        histInfo.getResult()
                ).getStat1());

            } catch (Exception ex) {
                // Errors are only printed, and the row is returned bound up to the step that
                // failed.
                ex.printStackTrace();
            }

        }

        return view;
    }


    /**
     * Builds the price text. When T_Oth is JSON with poth1 and/or poth2, it appends a breakdown
     * into a base value (the price minus those parts) and the named parts. Example: price 2.5 with
     * poth1 0.5, pothN1 "A", poth2 0.25 and pothN2 "B" gives "2.5(=<基础价>:1.75 + A:0.5 + B:0.25 )".
     * The base uses a dot separator and up to seven decimals with trailing zeros dropped, so 1.75
     * is not shown as 1.7500000.
     */
    private String priceformat(GetHistResponse histInfo) {
        if (histInfo.getT_Oth() == null || histInfo.getT_Oth() == "") {
            return histInfo.getT_price().toString();
        }
        try {
            JSONObject jsonobj = JSON.parseObject(histInfo.getT_Oth());

            // With both parts present, both are subtracted from the price for the base value. The
            // branches below subtract only the one part that is present.
            if (jsonobj.get("poth1") != null && jsonobj.get("poth2") != null) {
                return histInfo.getT_price() + "(=" + context.getString(R.string.基础价) +
                        ":" + new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(histInfo.getT_price().floatValue() - jsonobj.getFloatValue("poth1") - jsonobj.getFloatValue("poth2")) +
                        " + " + jsonobj.getString("pothN1") + ":" + jsonobj.getFloatValue("poth1") + " + " + jsonobj.getString("pothN2") + ":" + jsonobj.getFloatValue("poth2") + " )";
            } else if (jsonobj.get("poth1") != null) {
                return histInfo.getT_price() + "(=" + context.getString(R.string.基础价) +
                        ":" + new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(histInfo.getT_price().floatValue() - jsonobj.getFloatValue("poth1")) +
                        " + " + jsonobj.getString("pothN1") + ":" + jsonobj.getFloatValue("poth1") + " )";
            } else if (jsonobj.get("poth2") != null) {
                return histInfo.getT_price() + "(=" + context.getString(R.string.基础价) +
                        ":" + new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(histInfo.getT_price().floatValue() - jsonobj.getFloatValue("poth2")) +
                        " + " + jsonobj.getString("pothN2") + ":" + jsonobj.getFloatValue("poth2") + " )";
            } else {
                // JSON without either poth key falls back to the plain price.
                return histInfo.getT_price().toString();
            }
        } catch (Exception e) {
            // Any parse or lookup failure also falls back to the plain price, so a malformed T_Oth
            // never empties the price field.
            return histInfo.getT_price().toString();
        }
    }

    /**
     * Cached widget references for one row, filled once at inflation and read back from the view's
     * tag when the row is reused.
     */
    class ViewHolder {
        TextView typer;
        TextView meterno;
        TextView data;
        TextView tv_t_dataTil;
        TextView tv_showmore;
        TextView price, tv_t_priceTil;
        TextView money, tv_t_moneyTil;
        TextView end;
        TextView status;
        TextView metName, tv_t_metNameTil;
        TextView payBy, payBy_til;
        LinearLayout ll_t_money;
        LinearLayout ll_t_price;
        RelativeLayout rl_t_data;
        ImageView img_t_typer;
    }
}
