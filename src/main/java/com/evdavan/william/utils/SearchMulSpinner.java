/*
 * Shows a cancelable dialog where the user ticks several entries from a map of JSON objects,
 * narrowed by a search box. The caller loads entries with setMap and attaches the confirm action
 * with setSpinnerOk. setSpinnerSelect records each tick or untick in the public ValListSelect list
 * and rewrites the count label. Every search edit, every show of the dialog and every selection
 * change calls getToShow. getToShow rebuilds the visible list from dtMap and hands it, with
 * ValListSelect, to a fresh MulSpinnerAdapter.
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
import com.evdavan.william.adapter.MulSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMulSpinner extends Dialog {
    private SearchMulSpinner mDialog;
    private Context context_activity;
    private View mLayout;
    private ListView listView;
    private TextView tv_ok,tv_cnt;


    private TextView mTitle;

    private EditText et_search;


    /**
     * Keys are the values that go into ValListSelect, and getToShow reads each object's "name"
     * field for the search.
     */
    public Map<String,JSONObject> dtMap = new HashMap<>();

    /**
     * Values of the ticked entries, handed to each adapter built in getToShow; the string "-10" is
     * kept exclusive here (see setSpinnerSelect).
     */
    public List<String> ValListSelect = new ArrayList<>();

    /**
     * Entries currently listed; getToShow clears and refills it on every call.
     */
    List<JSONObject> StrListShow = new ArrayList<>();
    MulSpinnerAdapter adapter;



    public SearchMulSpinner(Context context) {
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

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refilters on every edit; getToShow rereads the box text itself rather than using
                // the Editable.
                getToShow();
            }
        });
        setContentView(mLayout);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Clearing the box on each show means a reopened dialog starts unfiltered.
                et_search.setText("");
                getToShow();
            }
        });
    }
    public void setTitle(String text) {
        mTitle.setText(text);
        mTitle.setVisibility(View.VISIBLE);
    }
    /**
     * Replaces the reference without refreshing the list; the new entries appear at the next
     * getToShow, for example when the dialog is shown.
     */
    public void setMap(Map<String,JSONObject> set)
    {
        dtMap = set;
    }
    public void setSpinnerOk(View.OnClickListener listener)
    {
        tv_ok.setOnClickListener(listener);
    }
    /**
     * Keeps "-10" exclusive: checking "-10" clears every other value, checking any other value
     * drops "-10", and an emptied list gets "-10" back. For example, ["-10"] becomes ["A"] after
     * checking "A", then [] and so ["-10"] after unchecking "A". A value that is already present
     * is not added twice.
     */
    public void setSpinnerSelect(String value,boolean check)
    {
        if(check) {
            if(value.equals("-10"))
            {
                ValListSelect.clear();
            }else
            {
                ValListSelect.remove("-10");
            }
            if (!ValListSelect.contains(value))
                ValListSelect.add(value);
        }else{
            ValListSelect.remove(value);
        }
        if(ValListSelect.size()==0) {
            ValListSelect.add("-10");
        }
        // While "-10" is present the label shows one string resource; otherwise it shows the
        // selection size between two others, so ["A","B"] shows the count 2.
        if(ValListSelect.contains("-10"))
        {
            tv_cnt.setText("("+getContext().getString(com.evdavan.william.evdavan.R.string.已选全部分组)+")");
        }else
        {
            tv_cnt.setText("("+getContext().getString(com.evdavan.william.evdavan.R.string.已选)+ ValListSelect.size()+getContext().getString(com.evdavan.william.evdavan.R.string.个分组)+")");
        }
        // Rebuilds the list so the new adapter receives the edited selection.
        getToShow();
    }
    /**
     * Iterates dtMap in its own key order. An entry is kept when the search text is empty, when
     * its key is selected, or when its "name" contains the text as a case-sensitive substring. For
     * example, the text "ab" keeps the name "xaby" but not "AB".
     */
    void getToShow()
    {

        StrListShow.clear();
        for (String s : dtMap.keySet()){
            if (et_search.getText().toString().equals("")||ValListSelect.contains(s) ||dtMap.get(s).getString("name").indexOf(et_search.getText().toString())!=-1) {
                StrListShow.add(dtMap.get(s));
            }
        }



        // A new adapter is created on each call instead of updating the old one.
        adapter =new MulSpinnerAdapter(context_activity, com.evdavan.william.evdavan.R.layout.mul_spinner, StrListShow,ValListSelect);
        listView.setAdapter(adapter);
    }
}
