/*
 * Shows SMS order rows for one month, which two buttons step back and forth. It uses the same
 * request and reply shape as the SMS log screen, with a different endpoint and row type.
 * currDayStr is the month being shown, and getSmsList posts the login id with that month's
 * first-to-last-day range. GetSmsCallback parses the d array from value into a local list. It
 * hands that list to the main thread by posting a field swap on uiHandler ahead of the what 1
 * message.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.SmsorderAdapter;
import com.evdavan.william.entity.bean.SmsOrderResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class SmsOrderActivity extends AppCompatActivity {

    private SmsorderAdapter adapter = null;
    /**
     * Given to the adapter at creation. Each successful parse is swapped in on the main thread just
     * before the handler copies it into the adapter.
     */
    private List<SmsOrderResponse> getSmsResponseList = new ArrayList<>();
    /**
     * Only read in initView, to seed currDayStr and the label with the month in which the activity
     * is built.
     */
    private Date currMonth = new Date();
    /**
     * Month string that setDate shifts; getSmsList builds both ends of the requested range from
     * it.
     */
    private String currDayStr;
    private Button btnRecordBack;
    private Button btnRecordNext;
    private Button btnShowDate;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsorder);
        initView();

    }

    private void initView() {
        btnRecordBack = (Button) findViewById(R.id.btn_operate_hist_back);
        btnRecordNext = (Button) findViewById(R.id.btn_operate_hist_next);
        btnShowDate = (Button) findViewById(R.id.btn_operate_hist_date);
        listView = (ListView) findViewById(R.id.lv_sms);
        // If a DateUtils call throws, the error is printed and currDayStr stays null, and that
        // null then goes into the first request's range.
        try {
            currDayStr = DateUtils.Date2StrMonth(currMonth);
            btnShowDate.setText(DateUtils.Date2StrMonth(currMonth));
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // The adapter starts over the empty list held in getSmsResponseList, and its rows change
        // only in uiHandler.
        adapter = new SmsorderAdapter(this, R.layout.smsorder_item, getSmsResponseList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_hist);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsOrderActivity.this.finish();
            }
        });
        // The first load is queued before the buttons get listeners. The request is asynchronous,
        // so this order does not hold up the setup.
        getSmsList();
        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDate must come first, since getSmsList reads currDayStr when building the
                // range.
                setDate(0);
                getSmsList();
            }
        });
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
                getSmsList();
            }
        });
    }

    /**
     * 切换月份，并设置显示内容
     *
     * @param flag 0-上一月，1-下一月
     */
    protected void setDate(int flag) {
        // A flag other than 0 or 1 keeps the month and only resets the label to it.
        if (flag == 0) {
            currDayStr = DateUtils.dateFormatReduceMonth(currDayStr);
        } else if (flag == 1) {
            currDayStr = DateUtils.dateFormatAssMonth(currDayStr);
        }
        btnShowDate.setText(currDayStr);
    }


    /**
     * Built on the main thread during construction. what 0 shows a toast and empties the rows, as
     * the month shown has none loaded. what 1 shows the success toast and reloads the rows.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    String showMsg = (String) message.obj;
                    if (showMsg != null) {
                        Toast.makeText(SmsOrderActivity.this, showMsg, Toast.LENGTH_SHORT).show();
                    }
                    adapter.clear();
                    break;
                case 1:
                    String showMsg1 = (String) message.obj;
                    if (showMsg1 != null) {
                        Toast.makeText(SmsOrderActivity.this, showMsg1, Toast.LENGTH_SHORT).show();
                    }
                    adapter.clear();
                    adapter.addAll(getSmsResponseList);
                    adapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    protected void getSmsList() {
        JSONObject body = new JSONObject();
        body.put("loginid", Host.getLoginid());
        // For a month string M, st is M-01 and et is M, a hyphen and the day getMonthMaxDay
        // returns, so the whole month is covered.
        body.put("et", currDayStr + "-" + DateUtils.getMonthMaxDay(currDayStr));
        body.put("st", currDayStr + "-01");


        // Each call is a separate POST with 5000 ms connect, read and write timeouts.
        OkHttpUtils.postString().url(Host.getSmsOrderUrl())
                .content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000)
                .readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetSmsCallback());
    }


    public class GetSmsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // what starts at 0, so every path except a 200 result ends on the toast-and-clear
            // branch.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map returnMap = null;
            try {
                String responseStr = response.body().string();
                String headStr = response.headers().toString();
                returnMap = JSONObject.parseObject(responseStr);
                // result is unboxed as an Integer, so a missing key or a different number type
                // throws into the catch below.
                if (((int) returnMap.get("result")) == 200) {
                    // value must be a JSON object with an array under d; a different shape throws
                    // and is reported by the catch.
                    List<SmsOrderResponse> rows = JSONObject.parseArray(((com.alibaba.fastjson.JSONObject)returnMap.get("value")).get("d").toString(), SmsOrderResponse.class);
                    msg.what = 1;
                    msg.obj = getString(R.string.jiazaichenggong) + "! ";
                    // post and sendMessage enqueue on the same handler in call order, so the swap
                    // runs before case 1 reads the field. The parsed list is never assigned to the
                    // field from this callback's thread.
                    uiHandler.post(() -> getSmsResponseList = rows);
                    uiHandler.sendMessage(msg);
                } else {
                    // ErrorCodeUtils turns the result code and value into text that is appended to
                    // the failure message.
                    String errorStr = ErrorCodeUtils.getError(SmsOrderActivity.this, (Integer) returnMap.get("result"), returnMap.get("value"));
                    msg.obj = getString(R.string.jiluliebiaoqingqiush) + "! " + errorStr;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Read, parse and cast failures all report the exception message through the
                // toast-and-clear branch.
                msg.obj = getString(R.string.jiluliebiaoqingqiush) + "! " + e.getMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            // Null if the body could not be read or parsed. onResponse gets it but only logs.
            return returnMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Failures the library reports also take what 0, so the rows are cleared, and the text
            // is logged as well.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
