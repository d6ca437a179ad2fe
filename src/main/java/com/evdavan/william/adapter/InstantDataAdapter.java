/*
 * Binds instant meter readings (ReadInstantResponse) to list rows. The layout depends on whether
 * getOtherParam_3p is present. Without it, the row shows single values from getOtherParam_1p and a
 * power computed as current × voltage × power factor. With it, the row shows three comma-separated
 * values per quantity, power factors derived from power, current and voltage, and a summed power.
 * Before each bind the value fields are cleared, and both branches then fill totals, the remaining
 * value, relay status and time in the same way.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.entity.bean.ReadInstantResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;

public class InstantDataAdapter extends ArrayAdapter<ReadInstantResponse> {
    private int resource;
    private Context context;

    public InstantDataAdapter(Context context, int textViewResourceId, List<ReadInstantResponse> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReadInstantResponse instant = getItem(position);
        View view = null;
        ViewHolder viewHolder;
        // Any exception during inflation or binding is logged, and the view is returned as it
        // stands. Its values are cleared before binding, so a recycled row shows none of the
        // previous item's values.
        try {
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resource, null);
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);

                viewHolder.totalValue = (TextView) view.findViewById(R.id.tv_totalvalue);
                viewHolder.enableValue = (TextView) view.findViewById(R.id.tv_enablevalue);
                viewHolder.ib = (TextView) view.findViewById(R.id.tv_ib);
                viewHolder.un = (TextView) view.findViewById(R.id.tv_un);
                viewHolder.pf = (TextView) view.findViewById(R.id.tv_pf);
                viewHolder.status = (TextView) view.findViewById(R.id.tv_status);
                viewHolder.value = (TextView) view.findViewById(R.id.tv_value);
                viewHolder.time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_nam_v =(TextView) view.findViewById(R.id.tv_nam_v);
                viewHolder.tv_nam_i =(TextView) view.findViewById(R.id.tv_nam_i);
                viewHolder.tv_nam_pf =(TextView) view.findViewById(R.id.tv_nam_pf);
                viewHolder.tv_nam_p =(TextView) view.findViewById(R.id.tv_nam_p);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }


            // A null item returns the row without clearing it, so a reused row keeps whatever it
            // showed last.
            if (instant == null) return view;
            // Only the eight value fields are cleared; the four title fields are always rewritten
            // just below.
            clearValues(viewHolder);


            // Titles switch between the single-value and three-value sets based on the same null
            // check that picks the value branch below.
            if (instant.getOtherParam_3p() == null) {
                viewHolder.tv_nam_v.setText(R.string.title_un);
                viewHolder.tv_nam_i.setText(R.string.title_ib);
                viewHolder.tv_nam_pf.setText(R.string.gonglvyinsu);
                viewHolder.tv_nam_p.setText(R.string.title_power);
            } else {
                viewHolder.tv_nam_v.setText(R.string.volABC);
                viewHolder.tv_nam_i.setText(R.string.dainliuABC);
                viewHolder.tv_nam_pf.setText(R.string.glysABC);
                viewHolder.tv_nam_p.setText(R.string.glABC);
            }

            if (instant.getOtherParam_3p() == null)//单相表
            {
                viewHolder.totalValue.setText(String.format(Locale.ENGLISH,"%.2f", instant.getTkwh()) + "(kWh)");

                // An Okrmb of 0 shows Ekwh as the remaining value, and any other Okrmb shows Ermb;
                // both use two decimals and no unit.
                if (instant.getOkrmb() == 0)
                    viewHolder.enableValue.setText("" + String.format(Locale.ENGLISH,"%.2f", instant.getEkwh()));
                else
                    viewHolder.enableValue.setText("" + String.format(Locale.ENGLISH,"%.2f", instant.getErmb()));

                viewHolder.ib.setText(String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_1p().getCur()) + "(A)");
                viewHolder.un.setText(String.format(Locale.ENGLISH,"%.2f", instant.getOtherParam_1p().getVol()) + "(V)");
                viewHolder.pf.setText(String.format(Locale.ENGLISH,"%.2f", instant.getOtherParam_1p().getPf()) + "(cos)");


                // Relay 0 and 10 each map to their own string, and every other relay value shows
                // eleoff.
                if (instant.getRelay() == 0)
                    viewHolder.status.setText(R.string.eleon);
                else if(instant.getRelay() == 10)
                    viewHolder.status.setText(R.string.eleonbao);
                else
                    viewHolder.status.setText(R.string.eleoff);

                //P=U*I*cos
                float dl = instant.getOtherParam_1p().getCur();
                float dy = instant.getOtherParam_1p().getVol();
                float glys = instant.getOtherParam_1p().getPf();
                // Example: 2.000 A × 220.00 V × 0.90 gives "396.000(W)". The product uses the raw
                // floats, not the rounded text shown above.
                float gl = dl * dy * glys;
                viewHolder.value.setText(String.format(Locale.ENGLISH,"%.3f", gl) + "(W)");
                viewHolder.time.setText(instant.getDatetime().toString());
            } else {
                viewHolder.totalValue.setText(String.format(Locale.ENGLISH,"%.2f", instant.getTkwh()) + "(kWh)");
                if (instant.getOkrmb() == 0)
                    viewHolder.enableValue.setText("" + String.format(Locale.ENGLISH,"%.2f", instant.getEkwh()));
                else
                    viewHolder.enableValue.setText("" + String.format(Locale.ENGLISH,"%.2f", instant.getErmb()));

                viewHolder.ib.setText(String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_3p().getA1()) + ", " + String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_3p().getA2()) + ", " + String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_3p().getA3()) + "(A)");
                viewHolder.un.setText(String.format(Locale.ENGLISH,"%.2f", instant.getOtherParam_3p().getV1()) + ", " + String.format(Locale.ENGLISH,"%.2f", instant.getOtherParam_3p().getV2()) + ", " + String.format(Locale.ENGLISH,"%.2f", instant.getOtherParam_3p().getV3()) + "(V)");

                // Per-phase power factor from kW, A and V, clamped to [0, 1]
                float gys1 = instant.getOtherParam_3p().getP1() * 1000 / instant.getOtherParam_3p().getA1() / instant.getOtherParam_3p().getV1();
                // Because the division uses kW × 1000 over A × V, a phase with 0.396 kW, 2 A and
                // 220 V yields 0.90.
                float gys2 = instant.getOtherParam_3p().getP2() * 1000 / instant.getOtherParam_3p().getA2() / instant.getOtherParam_3p().getV2();
                float gys3 = instant.getOtherParam_3p().getP3() * 1000 / instant.getOtherParam_3p().getA3() / instant.getOtherParam_3p().getV3();
                // Zero power with zero current or voltage gives NaN, which is shown as 0. Non-zero
                // power over zero gives infinity, which the check below caps at 1. Only these two
                // cases are adjusted, so a negative quotient passes through unchanged.
                if(Float.isNaN(gys1))
                    gys1=0;
                else if(gys1>1)
                    gys1=1;
                if(Float.isNaN(gys2))
                    gys2=0;
                else if(gys2>1)
                    gys2=1;
                if(Float.isNaN(gys3))
                    gys3=0;
                else if(gys3>1)
                    gys3=1;

                viewHolder.pf.setText(String.format(Locale.ENGLISH,"%.2f", gys1) + ", " + String.format(Locale.ENGLISH,"%.2f", gys2) + ", " + String.format(Locale.ENGLISH,"%.2f", gys3) + "(cos)");

                // The fourth value shown is the sum of the three phase powers, in kW, unlike the
                // single-value branch, which shows W.
                float gl = instant.getOtherParam_3p().getP1() + instant.getOtherParam_3p().getP2() + instant.getOtherParam_3p().getP3();
                viewHolder.value.setText(
                        String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_3p().getP1()) + ", "
                                + String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_3p().getP2()) + ", "
                                + String.format(Locale.ENGLISH,"%.3f", instant.getOtherParam_3p().getP3()) + ", "
                                + String.format(Locale.ENGLISH,"%.3f", gl) + "(kW)");


                if (instant.getRelay() == 0)
                    viewHolder.status.setText(R.string.eleon);
                else if(instant.getRelay() == 10)
                    viewHolder.status.setText(R.string.eleonbao);
                else
                    viewHolder.status.setText(R.string.eleoff);

                viewHolder.time.setText(instant.getDatetime().toString());
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return view;
    }

    /**
     * Blanks the value fields so that a reused row shows nothing from its previous item if binding
     * stops partway. Every holder field it touches must be non-null, which inflating this
     * adapter's layout ensures when those ids exist.
     */
    private void clearValues(ViewHolder h) {
        TextView[] fields = {h.totalValue, h.enableValue, h.ib, h.un, h.pf, h.status, h.value, h.time};
        for (TextView f : fields) {
            f.setText("");
        }
    }

    /**
     * Cached widget references, set once at inflation: eight value fields that clearValues blanks
     * and four title fields that are rewritten on every bind.
     */
    class ViewHolder {
        TextView totalValue;
        TextView enableValue;
        TextView ib;
        TextView un;
        TextView pf;
        TextView status;
        TextView value;
        TextView time;
        TextView tv_nam_v;
        TextView tv_nam_i;
        TextView tv_nam_pf;
        TextView tv_nam_p;
    }
}
