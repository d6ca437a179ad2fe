/*
 * Shows a fixed list of ten sample ReceiveDetailInfo entries through ReceiveDetailAdapter; nothing
 * is loaded from the network, and the back arrow only closes the screen.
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

public class PayDetailActivity extends AppCompatActivity {
    private ReceiveDetailAdapter adapter = null;
    private ListView payDetailListView;
    private List<ReceiveDetailInfo> payDetailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pay_detail);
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

        payDetailListView = (ListView) findViewById(R.id.lv_pay_detail);
        // Must run before the adapter is built, because payDetailList stays null until
        // initTestData assigns it.
        initTestData();
        adapter = new ReceiveDetailAdapter(this, R.layout.receive_deail_item, payDetailList);
        payDetailListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds ten entries that differ only in the Date taken as each is created; each has device
     * number "1", status 1 and receive 230.988.
     */
    private void initTestData() {
        payDetailList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ReceiveDetailInfo detailInfo = new ReceiveDetailInfo();
            detailInfo.setDeviceName(getString(R.string.ceshishebei));
            detailInfo.setDeviceNo("1");
            detailInfo.setStatus(1);
            detailInfo.setReceive(230.988);
            detailInfo.setTime(new Date());
            payDetailList.add(detailInfo);
        }
    }
}
