/*
 * Shows a cancelable single-choice dialog listing the texts of a key-to-text map, filtered by a
 * search box. Each search edit and each show call getToShow with the current text. getToShow fills
 * two parallel lists, ValListShow with keys and StrListShow with texts, and binds the texts to a
 * plain ArrayAdapter. The position of a clicked row, passed to the listener given to setListen,
 * lines up with ValListShow, so the caller can look up the chosen key there.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cj.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSpinner extends Dialog {
    private SearchSpinner mDialog;
    private Context context;
    private View mLayout;
    private ListView listView;

    private TextView mTitle;

    private EditText et_search;


    /**
     * Maps keys to display texts; only the texts are searched.
     */
    Map<String,String> dtMap = new HashMap<>();

    /**
     * Same length and order as StrListShow after each getToShow; public so click handlers can turn
     * a row position into its key.
     */
    public List<String> ValListShow = new ArrayList<>();

    List<String> StrListShow = new ArrayList<>();
    ArrayAdapter<String> adapter;



    public SearchSpinner(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayout = inflater.inflate(com.evdavan.william.evdavan.R.layout.searchspinner, null, false);
        this.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = (ListView)mLayout.findViewById(com.evdavan.william.evdavan.R.id.lv_dt);

        mTitle = (TextView) mLayout.findViewById(com.evdavan.william.evdavan.R.id.tv_til);
        et_search = (EditText) mLayout.findViewById(com.evdavan.william.evdavan.R.id.et_search);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Passes the new text directly as the filter.
                getToShow(editable.toString());
            }
        });
        setContentView(mLayout);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Resetting the box on show means each opening starts with the full list.
                et_search.setText("");
                getToShow("");
            }
        });
    }
    public void setTitle(String text) {
        mTitle.setText(text);
        mTitle.setVisibility(View.VISIBLE);
    }
    /**
     * Replaces the map without refreshing; the entries appear on the next show or search edit.
     */
    public void setMap(Map<String,String> set)
    {
        dtMap = set;
    }


    public void setListen(AdapterView.OnItemClickListener listener)
    {


        listView.setOnItemClickListener(listener);

    }
    /**
     * Both lists are cleared together and appended in the same step, so index i in one matches
     * index i in the other. Matching is a case-sensitive substring test, and indexOf("") is 0, so
     * an empty s lists every entry. For example, s "12" keeps "A120" but drops "B21".
     */
    void getToShow(String s)
    {
        ValListShow.clear();
        StrListShow.clear();
        for (String s1 : dtMap.keySet()){
            if (dtMap.get(s1).indexOf(s)!=-1) {
                ValListShow.add(s1);
                StrListShow.add(dtMap.get(s1));
            }
        }



        // Rows use the support library's dropdown item layout and show only the texts.
        adapter =new  ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, StrListShow);
        listView.setAdapter(adapter);
    }
}
