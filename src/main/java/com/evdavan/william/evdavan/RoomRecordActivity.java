/*
 * Shows one month of room records in a list, fetched from the server for a start and end date.
 * initView computes the current month's first and last day, then wires the toolbar refresh item,
 * the previous and next month buttons and swipe refresh, and each of these calls getRoomRecord.
 * getRoomRecord posts a JSON body asynchronously, and its callback parses the reply and passes the
 * result or an error text to uiHandler as a Message. A request counter shared by getRoomRecord,
 * the callback and the handler makes sure only the latest request's list reaches the adapter,
 * while errors from any request are shown as toasts.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.RoomRecordAdapter;
import com.evdavan.william.entity.bean.GetRoomRecordLisResponse;
import com.evdavan.william.entity.bean.ResultBody;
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

public class RoomRecordActivity extends AppCompatActivity {
    /**
     * Sent as "st" and "et"; each is built from a month string plus "-01" for the start, or plus
     * "-" and the month's last day for the end.
     */
    private String stDate;
    private String edDate;
    /**
     * Month text that setDate shifts back or forward and then uses as the base for stDate, edDate
     * and the date button label.
     */
    private String currDayStr;
    private RoomRecordAdapter adapter = null;
    private ListView gtListView;
    private Date currMonth = new Date();
    /**
     * Raised once per request, and each GetRoomRecordCallback copies the value it has when
     * created, so the handler can tell stale replies from the current one.
     */
    private int requestSeq = 0;

    /**
     * Backing list given to the adapter, which the handler later points at the newest records.
     */
    private List<GetRoomRecordLisResponse> getRoomRecordLisResponse = new ArrayList<>();

    private Button btnRecordBack;
    private Button btnRecordNext;
    private Button btnShowDate;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_record);
        initView();
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutGTRecord);
        btnRecordBack = (Button) findViewById(R.id.btn_room_record_back);
        btnRecordNext = (Button) findViewById(R.id.btn_room_record_next);
        btnShowDate = (Button) findViewById(R.id.btn_room_record_date);
        gtListView = (ListView) findViewById(R.id.lv_room_record);

        // If any DateUtils call throws, the exception is only printed, and stDate and edDate stay
        // null for the first request.
        try {
            this.currDayStr = DateUtils.Date2StrDay(currMonth);
            this.edDate = DateUtils.Date2StrMonth(currMonth) + "-" + DateUtils.getMonthMaxDay(this.currDayStr);
            this.stDate = DateUtils.Date2StrMonth(currMonth) + "-01";
            btnShowDate.setText(DateUtils.Date2StrMonth(currMonth));
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }

        adapter = new RoomRecordAdapter(this, R.layout.roomrecord_item, getRoomRecordLisResponse);
        gtListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar roomActionBar = (Toolbar) findViewById(R.id.toolbar);
        roomActionBar.inflateMenu(R.menu.operate_record_toolbar_menu);
        roomActionBar.setNavigationIcon(R.mipmap.back);
        roomActionBar.setTitle("");
        roomActionBar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        roomActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomRecordActivity.this.finish();
            }
        });

        // The first fetch runs on every create, before the listeners below are attached.
        getRoomRecord();

        roomActionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (item.getItemId() == R.id.action_refresh) {
                    getRoomRecord();
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });

        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 steps one month back. setDate has to run before getRoomRecord, or the request
                // would still carry the old range.
                setDate(0);
                getRoomRecord();
            }
        });
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
                getRoomRecord();
            }
        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRoomRecord();
                // The spinner is stopped at once, because the request is asynchronous and its
                // result arrives later through uiHandler.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    // 同时改变startTime 和 endTime
    protected void setDate(int addOrRed) {
        // Any value other than 0 or 1 leaves the month unchanged, but the label and both dates are
        // still rebuilt.
        if (addOrRed == 0)
            this.currDayStr = DateUtils.dateFormatReduceMonth(this.currDayStr);
        else if (addOrRed == 1)
            this.currDayStr = DateUtils.dateFormatAssMonth(this.currDayStr);

        System.out.println(this.currDayStr);
        btnShowDate.setText(this.currDayStr);
        // For a month string M with 30 days, edDate becomes M + "-30" and stDate becomes M +
        // "-01".
        this.edDate = this.currDayStr + "-" + DateUtils.getMonthMaxDay(this.currDayStr);
        this.stDate = this.currDayStr + "-01";
    }

    // 开房记录
    private void getRoomRecord() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("ckv", "");
        jsonObject.put("st", stDate);
        jsonObject.put("et", edDate);
        Toast.makeText(RoomRecordActivity.this, getString(R.string.huoquzhong), Toast.LENGTH_SHORT).show();
        // The counter is raised before execute, so the callback created in the call below captures
        // this request's number.
        requestSeq++;

        // Connect, read and write each time out after 5000 ms; a timeout or transport failure ends
        // in onError.
        OkHttpUtils.postString().url(Host.getRoomRecordUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L)
                .execute(new GetRoomRecordCallback());
    }

    public class GetRoomRecordCallback extends Callback<Map> {
        /**
         * Initialised when getRoomRecord builds the callback, right after requestSeq was raised,
         * so it holds this request's number.
         */
        private final int seq = requestSeq;

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            getRoomRecordLisResponse.clear();
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map map = null;
            try {
                String resultStr = response.body().string();
                String heads = response.headers().toString();

                map = JSONObject.parseObject(resultStr);
                // Only result 200 counts as success. If "result" is missing, unboxing null throws,
                // and the catch below reports that as message 2.
                if ((Integer) map.get("result") == 200) {
                    ResultBody<List<GetRoomRecordLisResponse>> resultBody = JSON.parseObject(resultStr, new TypeReference<ResultBody<List<GetRoomRecordLisResponse>>>() {
                    });
                    message.what = 3;
                    // The parsed list goes in msg.obj with the request number, and the handler
                    // copies it into the adapter on message 3 if no newer request was made.
                    message.obj = resultBody.getValue();
                    message.arg1 = seq;
                    uiHandler.sendMessage(message);
                } else {
                    // Other result codes are turned into text by ErrorCodeUtils together with the
                    // reply's "value" field.
                    String errMsg = ErrorCodeUtils.getError(RoomRecordActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.czjlfailed) + errMsg;
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                message.obj = getString(R.string.czjlfailed)
                        + ex.getMessage();
                message.what = 2;
                uiHandler.sendMessage(message);
            }
            // Null when the body could not be parsed; onResponse receives it but only logs.
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 2;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    // 接收服务器消息UIHandler
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        Toast.makeText(RoomRecordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    String errOpen = (String) msg.obj;
                    if (errOpen != null) {
                        Toast.makeText(RoomRecordActivity.this, errOpen, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Example: month A is requested as 1 and month B as 2; if A's reply arrives last
                // with arg1 1 while requestSeq is 2, it is dropped.
                case 3:
                    // The content is copied in only for the latest request, so the list matches
                    // the month shown. msg.obj carries the list on that path, so no toast follows.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    List<GetRoomRecordLisResponse> records = (List<GetRoomRecordLisResponse>) msg.obj;
                    // The adapter's contents are replaced rather than appended to, so switching
                    // months never mixes records.
                    adapter.clear();
                    adapter.addAll(records);
                    adapter.notifyDataSetChanged();
                    getRoomRecordLisResponse = records;

                    String errOpen3 = msg.obj instanceof String ? (String) msg.obj : null;
                    if (errOpen3 != null) {
                        Toast.makeText(RoomRecordActivity.this, errOpen3, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
