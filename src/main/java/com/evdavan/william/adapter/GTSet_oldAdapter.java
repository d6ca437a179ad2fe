/*
 * Binds a list of GetMets2PublicResponse records to editable rows, each with the meter text, a
 * percentage field and three check boxes. getView builds a row for each call, fills it from the
 * record at that position, then attaches listeners that write the user's changes back into the
 * shared meterInfoList. After each check-box change the adapter calls cbOnclick on the owning
 * GtSet_oldActivity, and after each percentage edit it calls setTotalbianbidata. This lets the
 * activity read the updated list instead of the views. The ishun flag, fixed at construction,
 * decides whether cb_isout can be shown.
 */
package com.evdavan.william.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetMets2PublicResponse;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.evdavan.GtSet_oldActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GTSet_oldAdapter extends ArrayAdapter<GetMets2PublicResponse> {
    private int resource;
    /**
     * Shared with the activity by reference, and the listeners change its elements in place, so
     * edits are visible to whoever holds this list.
     */
    public List<GetMets2PublicResponse> meterInfoList;
    private GtSet_oldActivity context;
    private MeterResponse meterResponse;
    /**
     * When false, cb_isout stays GONE even on checked rows.
     */
    private boolean ishun;

    public GTSet_oldAdapter(GtSet_oldActivity context, int resource, List<GetMets2PublicResponse> meterInfoList, boolean ishun) {
        super(context, resource, meterInfoList);
        this.context = context;
        this.resource = resource;
        this.meterInfoList = meterInfoList;
        this.ishun = ishun;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        GetMets2PublicResponse meterInfo = null;
        // An index outside the list leaves meterInfo null, and the row is then returned with only
        // its inflated defaults and no listeners.
        try {
            meterInfo = meterInfoList.get(position);
        } catch (Exception e) {

        }
        // A new row and holder are made on every call and convertView is not used, so listeners
        // from earlier bindings never sit on the returned view.
        view = LayoutInflater.from(getContext()).inflate(resource, null);
        final ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);
        viewHolder.meterName = (TextView) view.findViewById(R.id.tv_gtset_metername);
        viewHolder.cbGTSet = (CheckBox) view.findViewById(R.id.cb_gtset);
        viewHolder.edtPrecent = (EditText) view.findViewById(R.id.et_gtset_precent);
        viewHolder.cb_gtuse = (CheckBox) view.findViewById(R.id.cb_gtuse);
        viewHolder.cb_isout = (CheckBox) view.findViewById(R.id.cb_isout);

        if (meterInfo != null) {
            try {
                viewHolder.meterName.setText(meterInfo.getMeterInfo());
                viewHolder.edtPrecent.setText(String.format(Locale.US, "%.2f", meterInfo.getPrecent()));
                viewHolder.cbGTSet.setChecked(meterInfo.isChecked());

                // Unchecked rows make cb_gtuse INVISIBLE, which keeps its space, but make cb_isout
                // GONE, which removes it from the layout.
                if (meterInfo.isChecked()) {
                    viewHolder.cb_gtuse.setVisibility(View.VISIBLE);
                    if (ishun)
                        viewHolder.cb_isout.setVisibility(View.VISIBLE);
                    else
                        viewHolder.cb_isout.setVisibility(View.GONE);
                } else {
                    viewHolder.cb_gtuse.setVisibility(View.INVISIBLE);
                    viewHolder.cb_isout.setVisibility(View.GONE);
                }

                // Any nonzero inuse shows as checked; a stored 2 displays checked, but toggling
                // writes back only 1 or 0.
                if (meterInfo.getInuse() == 0)
                    viewHolder.cb_gtuse.setChecked(false);
                else
                    viewHolder.cb_gtuse.setChecked(true);

                if (meterInfo.getIsout() == 0)
                    viewHolder.cb_isout.setChecked(false);
                else
                    viewHolder.cb_isout.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listeners are attached only after the initial setChecked and setText calls, so
            // filling the row does not fire them. Each one looks the record up again by the
            // captured position.
            viewHolder.cbGTSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GetMets2PublicResponse meterInfo = meterInfoList.get(position);
                    if (meterInfo != null) {
                        meterInfo.setChecked(isChecked);
                    }
                    // Only cb_gtuse visibility follows this box here; cb_isout keeps its
                    // visibility until the row is rebuilt.
                    if (isChecked) {
                        viewHolder.cb_gtuse.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.cb_gtuse.setVisibility(View.INVISIBLE);
                    }
                    context.cbOnclick();
                }
            });

            viewHolder.cb_gtuse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GetMets2PublicResponse meterInfo = meterInfoList.get(position);
                    if (meterInfo != null) {
                        if (isChecked)
                            meterInfo.setInuse(1);
                        else meterInfo.setInuse(0);
                    }
                    context.cbOnclick();
                }
            });
            viewHolder.cb_isout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GetMets2PublicResponse meterInfo = meterInfoList.get(position);
                    if (meterInfo != null) {
                        if (isChecked)
                            meterInfo.setIsout(1);
                        else meterInfo.setIsout(0);
                    }
                    context.cbOnclick();
                }
            });

            viewHolder.edtPrecent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Empty text skips validation and leaves the stored percentage unchanged, but
                    // the activity is still told to recompute.
                    if (s.toString().length() > 0) {
                        // Accepts 0, or an integer without a leading zero, optionally followed by
                        // a dot and up to two digits. 12.5, 0.05 and 12. pass, while 05 and 1.234
                        // fail.
                        Pattern p = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
                        Matcher m = p.matcher(s.toString());
                        if (m.matches()) {
                            String n = s.toString();
                            Float precent = 0f;
                            //如果精度变换，这些如果有问题，请改这些位置
                            try {
                                precent = Float.parseFloat(n);
                                // Bounds are 0 to 100 inclusive. For example, 100.5 passes the
                                // pattern but is rejected here and the field is cleared.
                                if (precent >=0f && precent <=100f) {
                                    GetMets2PublicResponse meterInfo1 = meterInfoList.get(position);
                                    if (meterInfo1 != null) {
                                        meterInfo1.setPrecent(precent);
                                    }
                                } else {
                                    // Clearing the Editable fires afterTextChanged again with
                                    // empty text, which then takes the empty-text path.
                                    s.clear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                s.clear();
                            }
                        } else {
                            s.clear();
                        }
                    }
                    context.setTotalbianbidata();
                }
            });
        }

        return view;
    }

    /**
     * Kept as the row's tag, and captured by the listeners so they can change cb_gtuse visibility.
     */
    class ViewHolder {
        TextView meterName;
        CheckBox cbGTSet;
        EditText edtPrecent;
        CheckBox cb_gtuse, cb_isout;
    }

}
