/*
 * Lists name/value fee entries held as JSON objects with keys "n" and "v". Each row lets the user
 * edit both fields and delete the entry. Edits and deletes go straight back to the owning
 * editRoomActivity by row position. The fee field accepts only non-negative integers without
 * leading zeros and reports 0 for anything else.
 */
package com.evdavan.william.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.editRoomActivity;

import java.util.List;
import java.util.regex.Pattern;

 public class feeOthListAdapter extends ArrayAdapter<JSONObject> {

    private int resource;
    editRoomActivity context;

    public feeOthListAdapter(editRoomActivity context, int resource, List<JSONObject> objects){
        super(context, resource, objects);

        this.resource = resource;
        this.context = context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        JSONObject item = getItem(position);

        // A new row is inflated on every call and convertView is ignored, so text watchers never
        // pile up on a reused EditText.
        View view = LayoutInflater.from(getContext()).inflate(resource, null);
        ViewHolder viewHolder;

        viewHolder = new ViewHolder();
        view.setTag(viewHolder);

        viewHolder.et_feen = (EditText) view.findViewById(R.id.et_feen);
        viewHolder.et_fee1 = (EditText) view.findViewById(R.id.et_fee1);
        viewHolder.img_delete = (ImageView) view.findViewById(R.id.img_delete);

        // The stored values are filled in before the watchers are attached, so showing them does
        // not report a change to the activity.
        viewHolder.et_feen.setText(item.getString("n"));
        viewHolder.et_fee1.setText(item.getString("v"));

        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onclickDelete(position);
            }
        });

        viewHolder.et_feen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The whole current name text is reported after every edit, including when it is
                // empty.
                context.onChangeFeeN(position, s.toString());
            }
        });

        viewHolder.et_fee1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                int feevalue;

                // Empty text skips validation and falls through to report 0.
                if(s.toString().length() > 0) {
                    // The pattern accepts "0" or digits with no leading zero. "12" passes, while
                    // "012" and "1.5" are cleared.
                    if (Pattern.compile("^(0|([1-9][0-9]*))$").matcher(s.toString()).matches()) {
                        String text_in = s.toString();
                        try {
                            // Digits too large for an int, such as "99999999999", match the
                            // pattern but make parseInt throw. The field is then cleared and 0 is
                            // reported.
                            feevalue = Integer.parseInt(text_in);
                            context.onChangeFeeV(position, feevalue);
                            return;
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            // Clearing fires this watcher again with empty text, which itself
                            // reports 0 before this call also reaches the report below.
                            s.clear();
                        }
                    }
                    else {
                        s.clear();
                    }
                }
                context.onChangeFeeV(position, 0);
            }
        });

        return view;
    }
    class ViewHolder{
        EditText et_feen;
        EditText et_fee1;
        ImageView img_delete;
    }
}
