/*
 * Shows one bill row per float[] item, with six quantity–price pairs, their products and two
 * totals. getView reuses a recycled row when it gets one, or inflates a new row and caches its
 * views in a ViewHolder. It then rewrites every field from the item and from the public fields
 * ptype, ptnum and isWater. Those fields are read at bind time, so they must be set before rows
 * are drawn. A later change appears only on rows bound after it.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class billMonthJfAdapter extends ArrayAdapter<float[]> {

    private int resource;
    private List<float[]> responseList;
    private Context context;
    private int index;
    /**
     * ptype 1 hides the index row and any other value shows it, so the default 0 shows it. ptnum 4
     * picks the four-label layout, and any other value picks the alternate labels and shows
     * ll_punm6.
     */
    public int ptype, ptnum=4;
    /**
     * Selects which string titles tv_kwh_til: shiyongshuiliang when true, shiyongdianliang
     * otherwise.
     */
    public boolean isWater=false;

    public billMonthJfAdapter(Context context, int resource, List<float[]> objects){
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.responseList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        // The item must hold at least 12 floats. Indices 0 to 11 are read below without a length
        // check, so a shorter array throws ArrayIndexOutOfBoundsException.
        float[] item = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once and kept in the holder stored as the view's tag.
        if(convertView==null)
        {
            view = LayoutInflater.from(getContext()).inflate(resource, null);

            viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.ll_idx = (LinearLayout) view.findViewById(R.id.ll_idx);
            viewHolder.tv_idx = (TextView) view.findViewById(R.id.tv_idx);
            viewHolder.tv_p0 = (TextView) view.findViewById(R.id.tv_p0);
            viewHolder.tv_p1 = (TextView) view.findViewById(R.id.tv_p1);
            viewHolder.tv_p2 = (TextView) view.findViewById(R.id.tv_p2);
            viewHolder.tv_p3 = (TextView) view.findViewById(R.id.tv_p3);
            viewHolder.tv_p4 = (TextView) view.findViewById(R.id.tv_p4);
            viewHolder.tv_p5 = (TextView) view.findViewById(R.id.tv_p5);
            viewHolder.tv_k = (TextView) view.findViewById(R.id.tv_k);
            viewHolder.tv_k0 = (TextView) view.findViewById(R.id.tv_k0);
            viewHolder.tv_k1 = (TextView) view.findViewById(R.id.tv_k1);
            viewHolder.tv_k2 = (TextView) view.findViewById(R.id.tv_k2);
            viewHolder.tv_k3 = (TextView) view.findViewById(R.id.tv_k3);
            viewHolder.tv_k4 = (TextView) view.findViewById(R.id.tv_k4);
            viewHolder.tv_k5 = (TextView) view.findViewById(R.id.tv_k5);
            viewHolder.tv_m = (TextView) view.findViewById(R.id.tv_m);
            viewHolder.tv_m0 = (TextView) view.findViewById(R.id.tv_m0);
            viewHolder.tv_m1 = (TextView) view.findViewById(R.id.tv_m1);
            viewHolder.tv_m2 = (TextView) view.findViewById(R.id.tv_m2);
            viewHolder.tv_m3 = (TextView) view.findViewById(R.id.tv_m3);
            viewHolder.tv_m4 = (TextView) view.findViewById(R.id.tv_m4);
            viewHolder.tv_m5 = (TextView) view.findViewById(R.id.tv_m5);
            viewHolder.tv_n0 = (TextView) view.findViewById(R.id.tv_n0);
            viewHolder.tv_n1 = (TextView) view.findViewById(R.id.tv_n1);
            viewHolder.tv_n2 = (TextView) view.findViewById(R.id.tv_n2);
            viewHolder.tv_n3 = (TextView) view.findViewById(R.id.tv_n3);
            viewHolder.tv_kwh_til = (TextView) view.findViewById(R.id.tv_kwh_til);
            viewHolder.ll_punm6 = (LinearLayout) view.findViewById(R.id.ll_punm6);

        }
        else
        {
            // A recycled row still shows the previous item. That is harmless because every text
            // and visibility below is set on each bind.
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if(isWater)
            viewHolder.tv_kwh_til.setText(context.getString(R.string.shiyongshuiliang));
        else
            viewHolder.tv_kwh_til.setText(context.getString(R.string.shiyongdianliang));

        if(ptype==1)
        {
            viewHolder.tv_idx.setText("");
            viewHolder.ll_idx.setVisibility(View.GONE);
        }
        else
        {
            // The index label is the jieti string followed by a 1-based position, so position 0
            // shows the jieti text plus "1".
            viewHolder.tv_idx.setText(context.getString(R.string.jieti) + (position + 1));
            viewHolder.ll_idx.setVisibility(View.VISIBLE);
        }
        // Locale.ENGLISH keeps '.' as the decimal separator on any device locale. Entries 0 to 5
        // are shown with three decimals.
        viewHolder.tv_p0.setText(String.format(Locale.ENGLISH, "%.3f", item[0]));
        viewHolder.tv_p1.setText(String.format(Locale.ENGLISH, "%.3f", item[1]));
        viewHolder.tv_p2.setText(String.format(Locale.ENGLISH, "%.3f", item[2]));
        viewHolder.tv_p3.setText(String.format(Locale.ENGLISH, "%.3f", item[3]));
        viewHolder.tv_p4.setText(String.format(Locale.ENGLISH, "%.3f", item[4]));
        viewHolder.tv_p5.setText(String.format(Locale.ENGLISH, "%.3f", item[5]));

        // Entries 6 to 11 are the second value of each pair and are shown with two decimals.
        viewHolder.tv_k0.setText(String.format(Locale.ENGLISH, "%.2f", item[6]));
        viewHolder.tv_k1.setText(String.format(Locale.ENGLISH, "%.2f", item[7]));
        viewHolder.tv_k2.setText(String.format(Locale.ENGLISH, "%.2f", item[8]));
        viewHolder.tv_k3.setText(String.format(Locale.ENGLISH, "%.2f", item[9]));
        viewHolder.tv_k4.setText(String.format(Locale.ENGLISH, "%.2f", item[10]));
        viewHolder.tv_k5.setText(String.format(Locale.ENGLISH, "%.2f", item[11]));

        // Each tv_m field is item[6+i] times item[i]. For example, item[0] = 0.5 and item[6] = 120
        // give "60.00".
        viewHolder.tv_m0.setText(String.format(Locale.ENGLISH, "%.2f", item[6]*item[0]));
        viewHolder.tv_m1.setText(String.format(Locale.ENGLISH, "%.2f", item[7]*item[1]));
        viewHolder.tv_m2.setText(String.format(Locale.ENGLISH, "%.2f", item[8]*item[2]));
        viewHolder.tv_m3.setText(String.format(Locale.ENGLISH, "%.2f", item[9]*item[3]));
        viewHolder.tv_m4.setText(String.format(Locale.ENGLISH, "%.2f", item[10]*item[4]));
        viewHolder.tv_m5.setText(String.format(Locale.ENGLISH, "%.2f", item[11]*item[5]));

        // tv_k totals entries 6 to 11. tv_m totals the six float products and rounds only once
        // when formatted, so it can differ by a cent from the sum of the rounded tv_m0 to tv_m5
        // values.
        viewHolder.tv_k.setText(String.format(Locale.ENGLISH, "%.2f", item[6]+item[7]+item[8]+item[9]+item[10]+item[11]));
        viewHolder.tv_m.setText(String.format(Locale.ENGLISH, "%.2f", item[6]*item[0]+item[7]*item[1]+item[8]*item[2]+item[9]*item[3]+item[10]*item[4]+item[11]*item[5]));

        if(ptnum==4) {
            viewHolder.tv_n0.setText(context.getString(R.string.jian));
            viewHolder.tv_n1.setText(context.getString(R.string.feng));
            viewHolder.tv_n2.setText(context.getString(R.string.ping));
            viewHolder.tv_n3.setText(context.getString(R.string.gu));
            // Visibility is set in both branches because a recycled row may carry the other
            // branch's state.
            viewHolder.ll_punm6.setVisibility(View.GONE);
        }
        else {
            viewHolder.tv_n0.setText(context.getString(R.string.jian));
            viewHolder.tv_n1.setText(context.getString(R.string.gaofeng));
            viewHolder.tv_n2.setText(context.getString(R.string.feng));
            viewHolder.tv_n3.setText(context.getString(R.string.ping));
            viewHolder.ll_punm6.setVisibility(View.VISIBLE);
        }
        return view;
    }
    class ViewHolder{
        LinearLayout ll_idx, ll_punm6;
        TextView
         tv_idx
        ,tv_p0,tv_p1,tv_p2,tv_p3,tv_p4,tv_p5
        ,tv_k,tv_k0,tv_k1,tv_k2,tv_k3,tv_k4,tv_k5
        ,tv_m,tv_m0,tv_m1,tv_m2,tv_m3,tv_m4,tv_m5
        ,tv_n0,tv_n1,tv_n2,tv_n3
        ,tv_kwh_til
        ;
    }
}
