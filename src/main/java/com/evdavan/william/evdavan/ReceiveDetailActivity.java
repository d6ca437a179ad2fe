/*
 * Shows a list of receive-detail rows in a ListView under a toolbar whose back icon closes the
 * screen. initView builds the list with initTestData first, because the ReceiveDetailAdapter is
 * given that list when it is constructed.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdavan.william.adapter.ReceiveDetailAdapter;
import com.evdavan.william.entity.ReceiveDetailInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiveDetailActivity extends AppCompatActivity {

    private ListView receiveDetailListView;
    private List<ReceiveDetailInfo> receiveDetailList;
    private ReceiveDetailAdapter adapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_detail);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_receive_detail);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });
        receiveDetailListView = (ListView) findViewById(R.id.lv_receive_detail);
        initTestData();
        adapter = new ReceiveDetailAdapter(ReceiveDetailActivity.this, R.layout.receive_deail_item, receiveDetailList);
        receiveDetailListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces receiveDetailList with ten identical entries: a fixed device number, status 1,
     * amount 230.988 and the current time. Because it assigns a new list to the field, it must run
     * before the adapter is built on it; calling it afterwards would leave the adapter holding the
     * old list.
     */
    private void initTestData() {
        receiveDetailList = new ArrayList<>();
        ReceiveDetailInfo ri;
        for (int i = 0;i < 10;i++){
            ri = new ReceiveDetailInfo();
            ri.setDeviceName(getString(R.string.ceshishebei));
            ri.setDeviceNo("111122222222111");
            ri.setStatus(1);
            ri.setReceive(230.988);
            ri.setTime(new Date());
            receiveDetailList.add(ri);
        }

    }
}
