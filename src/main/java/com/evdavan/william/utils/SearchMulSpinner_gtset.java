/*
 * Presents a multi-select dialog whose search box matches each JSON entry's "MeterInfo" field.
 * Callers load entries with setMap and attach the confirm action with setSpinnerOk.
 * setSpinnerSelect records ticks in the public ValListSelect list and rewrites the count label
 * from its size. Search edits and each show call getToShow, which rebuilds the visible list from
 * dtMap and gives it, with ValListSelect, to a new MulSpinnerGtsetAdapter. No value in the
 * selection is reserved, so the list may be empty and the count may read 0.
 */
package com.evdavan.william.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cj.mobile.R;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.MulSpinnerGtsetAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMulSpinner_gtset extends Dialog {
    private SearchMulSpinner_gtset mDialog;
    private Context context_activity;
    private View mLayout;
    private ListView listView;
    private TextView tv_ok,tv_cnt;


    private TextView mTitle;

    private EditText et_search;


    /**
     * Keyed by the value that goes into ValListSelect; getToShow reads each object's "MeterInfo"
     * string.
     */
    public Map<String,JSONObject> dtMap = new HashMap<>();

    /**
     * Ticked keys; its size is the number printed in the count label.
     */
    public List<String> ValListSelect = new ArrayList<>();

    List<JSONObject> StrListShow = new ArrayList<>();
    MulSpinnerGtsetAdapter adapter;



    public SearchMulSpinner_gtset(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        this.context_activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayout = inflater.inflate(com.evdavan.william.evdavan.R.layout.searchmulspinner, null, false);
        this.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = (ListView)mLayout.findViewById(com.evdavan.william.evdavan.R.id.lv_dt);

        mTitle = (TextView) mLayout.findViewById(com.evdavan.william.evdavan.R.id.tv_til);
        et_search = (EditText) mLayout.findViewById(com.evdavan.william.evdavan.R.id.et_search);
        tv_ok = (TextView)mLayout.findViewById(com.evdavan.william.evdavan.R.id.tv_ok);
        tv_cnt = (TextView)mLayout.findViewById(com.evdavan.william.evdavan.R.id.tv_cnt);

        // Sets the label before the first show; ValListSelect is still empty at this point, so the
        // count reads 0.
        tv_cnt.setText("("+getContext().getString(com.evdavan.william.evdavan.R.string.已选)+ ValListSelect.size()+getContext().getString(com.evdavan.william.evdavan.R.string.台)+")");
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refilters on every edit by rereading the box text in getToShow.
                getToShow();
            }
        });
        setContentView(mLayout);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Clearing the box on each show lists every entry again.
                et_search.setText("");
                // Recomputes the label on show because ValListSelect is public and may have been
                // changed directly since the last setSpinnerSelect.
                tv_cnt.setText("("+getContext().getString(com.evdavan.william.evdavan.R.string.已选)+ ValListSelect.size()+getContext().getString(com.evdavan.william.evdavan.R.string.台)+")");
                getToShow();
            }
        });



    }
    public void setTitle(String text) {
        mTitle.setText(text);
        mTitle.setVisibility(View.VISIBLE);
    }
    public void setMap(Map<String,JSONObject> set)
    {
        // Only the reference is replaced; the list refreshes at the next show or search edit.
        dtMap = set;
    }
    public void setSpinnerOk(View.OnClickListener listener)
    {
        tv_ok.setOnClickListener(listener);
    }
    /**
     * Adds the value at most once or removes it, then rewrites the count. For example, checking
     * "A", "A" again and then "B" leaves ["A","B"] and a count of 2. It does not call getToShow,
     * so the list is rebuilt only on the next search edit or show.
     */
    public void setSpinnerSelect(String value,boolean check)
    {
        if(check) {

            if (!ValListSelect.contains(value))
                ValListSelect.add(value);
        }else{
            ValListSelect.remove(value);
        }
        tv_cnt.setText("("+getContext().getString(com.evdavan.william.evdavan.R.string.已选)+ ValListSelect.size()+getContext().getString(com.evdavan.william.evdavan.R.string.台)+")");
    }
    /**
     * Keeps an entry when the search text is empty, when its key is selected, or when its
     * "MeterInfo" contains the text as a case-sensitive substring. Ticked entries therefore stay
     * listed under any filter, and the order follows dtMap's key iteration.
     */
    void getToShow()
    {

        StrListShow.clear();
        for (String s : dtMap.keySet()){
            if (et_search.getText().toString().equals("")||ValListSelect.contains(s) ||dtMap.get(s).getString("MeterInfo").indexOf(et_search.getText().toString())!=-1) {
                StrListShow.add(dtMap.get(s));
            }
        }

        // A new adapter is built each time and shares the current ValListSelect with the rows.
        adapter =new MulSpinnerGtsetAdapter(context_activity, com.evdavan.william.evdavan.R.layout.mul_spinner, StrListShow,ValListSelect);
        listView.setAdapter(adapter);
    }
}
