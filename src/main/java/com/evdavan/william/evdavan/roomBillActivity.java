/*
 * Shows one room's bill. It parses the JSON string in the launching intent's "billData" extra with
 * fastjson and writes each field's text into a matching TextView, with the room name taken from
 * the "roomname" extra. It also adds four of the amounts into a total for tv_rentall. All the work
 * runs once from onCreate, after setContentView has inflated the layout that the views are looked
 * up in.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;

public class roomBillActivity extends AppCompatActivity {

    /**
     * These view references are null until initView binds them.
     */
    TextView tv_inTime,tv_leftKwh,tv_leftM3,tv_leftfee,tv_pledge,tv_useKwh;
    TextView tv_useM3,tv_warms,tv_leftKwhMoney,tv_leftM3Money,tv_rentall,tv_roomname;
    Button btnFinish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roombill);
        initView();
    }

    private void initView() {
        //顶标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 设置左边的返回按钮
        toolbar.setNavigationIcon(R.mipmap.back);
        // 设置标题
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // 设置返回按钮的点击事件监听器
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back icon only closes this screen.
                finish();
            }
        });

        tv_inTime = (TextView) findViewById(R.id.tv_inTime);
        tv_leftKwh = (TextView) findViewById(R.id.tv_leftKwh);
        tv_leftM3 = (TextView) findViewById(R.id.tv_leftM3);
        tv_leftfee = (TextView) findViewById(R.id.tv_leftfee);
        tv_pledge = (TextView) findViewById(R.id.tv_pledge);
        tv_useKwh = (TextView) findViewById(R.id.tv_useKwh);
        tv_useM3 = (TextView) findViewById(R.id.tv_useM3);
        tv_warms = (TextView) findViewById(R.id.tv_warms);
        tv_leftKwhMoney = (TextView) findViewById(R.id.tv_leftKwhMoney);
        tv_leftM3Money = (TextView) findViewById(R.id.tv_leftM3Money);
        tv_rentall = (TextView) findViewById(R.id.tv_rentall);
        tv_roomname = (TextView) findViewById(R.id.tv_roomname);

        // The extra must hold a JSON object with every key read below, because each value is
        // turned into text with toString.
        String json = getIntent().getStringExtra("billData");
        JSONObject bill = JSONObject.parseObject(json);

        String roomname = getIntent().getStringExtra("roomname");

        tv_inTime.setText(bill.get("inTime").toString());
        tv_roomname.setText(roomname);
        tv_leftKwh.setText(bill.get("leftKwh").toString());
        tv_leftM3.setText(bill.get("leftM3").toString());
        tv_leftfee.setText(bill.get("leftfee").toString());
        tv_pledge.setText(bill.get("pledge").toString());
        tv_useKwh.setText(bill.get("useKwh").toString());
        tv_useM3.setText(bill.get("useM3").toString());
        tv_warms.setText(bill.get("warms").toString());
        tv_leftKwhMoney.setText(bill.get("leftKwhMoney").toString());
        tv_leftM3Money.setText(bill.get("leftM3Money").toString());

        // The total adds leftfee, pledge, leftKwhMoney and leftM3Money as floats, leaving out the
        // usage and warms values. For example, 100 + 500 + 12.5 + 7.5 gives 620.0. Each of the
        // four values must parse as a number.
        float rent = Float.parseFloat(bill.get("leftfee").toString()) + Float.parseFloat(bill.get("pledge").toString())
                    + Float.parseFloat(bill.get("leftKwhMoney").toString()) + Float.parseFloat(bill.get("leftM3Money").toString());
        tv_rentall.setText(String.valueOf(rent));
    }
}
