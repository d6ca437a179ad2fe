/*
 * Shows one month of room orders at a time: the toolbar back arrow closes the screen, and two
 * buttons step the shown month back or forward. Each step sets the month button's text and calls
 * getHistList, which turns that text into a first-second to last-second range and posts it, with
 * the login id, as JSON. GetHistCallback handles the reply off the UI thread and only sends
 * messages to uiHandler, which shows toasts and refills the list adapter. A request counter shared
 * by the activity and each callback ensures that only the newest request can change the list.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.roomOrderAdapter;
import com.evdavan.william.entity.bean.GetRoomOrderResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RoomOrderActivity extends AppCompatActivity {

    private TextView tv_xuni,tv_ali,tv_wx,tv_bank,tv_tol;

    private Button btnRecordBack;   // 上月记录按钮
    private Button btnRecordNext;   // 下月记录按钮
    private Button btnShowDate;     // 当前记录日期
    private ListView recordListView; // list 表

    private roomOrderAdapter adapter = null;    // list 适配器
    private  List<GetRoomOrderResponse>  getResponseList = new ArrayList<>();     // 请求结果
    /**
     * Bumped once per sent request; a callback keeps the value it was created with, and uiHandler
     * drops list updates whose arg1 no longer matches. If two quick taps send requests 2 and 3, a
     * late reply for 2 is ignored.
     */
    private int histRequestSeq = 0;     // 最近一次请求的序号

    /**
     * 当前显示的日期
     */
    private Date currDate = new Date();



    /**
     * UI 线程更新用的 Handler
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:{
                    // toast
                    String str = (String) msg.obj;
                    // A toast message with no text is skipped.
                    if(str != null)
                        Toast.makeText(RoomOrderActivity.this, str, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Case 3 takes the rows in msg.obj, only for the latest request (arg1), and
                // reloads the adapter from them.
                case 3:{
                    // 清空 adapter 并把最新的数据加载进去
                    if (msg.arg1 != histRequestSeq)
                        break;
                    // The field now holds the latest rows, and the adapter is refilled from them.
                    getResponseList = (List<GetRoomOrderResponse>) msg.obj;
                    adapter.clear();
                    adapter.addAll(getResponseList);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomorder);
        initView();

    }


    private void initView() {
        btnRecordBack = (Button) findViewById(R.id.btn_operate_hist_back);
        btnRecordNext = (Button) findViewById(R.id.btn_operate_hist_next);
        btnShowDate = (Button) findViewById(R.id.btn_operate_hist_date);
        recordListView = (ListView) findViewById(R.id.lv_hist);

        tv_xuni = (TextView)findViewById(R.id.tv_xuni);
        tv_ali = (TextView)findViewById(R.id.tv_ali);
        tv_wx = (TextView)findViewById(R.id.tv_wx);
        tv_bank = (TextView)findViewById(R.id.tv_bank);
        tv_tol = (TextView)findViewById(R.id.tv_tol);


        // Bound to the list that is still empty here; rows arrive later through message 3.
        adapter = new roomOrderAdapter(this, R.layout.roomorder_item, getResponseList);
        recordListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_hist);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar rolls the year, so stepping back from a January date lands in December
                // of the year before, and a day past the end of the target month is clamped to its
                // last day.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currDate);
                calendar.add(Calendar.MONTH, -1);
                currDate = calendar.getTime();

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
                // The button text must be set before getHistList, because the request range is
                // read back from this text.
                btnShowDate.setText(sf.format(currDate));

                getHistList();
            }
        });

        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currDate);
                // Same as the back button, one month forward, again with year rollover and day
                // clamping.
                calendar.add(Calendar.MONTH, 1);
                currDate = calendar.getTime();

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
                btnShowDate.setText(sf.format(currDate));

                getHistList();
            }
        });

        // Account type 6 selects one set of four column titles; every other account type gets the
        // other set.
        if (Host.getAccType() == 6) {
            ((TextView) findViewById(R.id.tv_til_ali)).setText(getString(R.string.dangyuezhifubaozhifu));
            ((TextView) findViewById(R.id.tv_til_wx)).setText(getString(R.string.dangyueweixinzhifu));
            ((TextView) findViewById(R.id.tv_til_bank)).setText(getString(R.string.dangyueyinhangkazhifu));
            ((TextView) findViewById(R.id.tv_til_all)).setText(getString(R.string.dangyuegejizhifu));
        }else {
            ((TextView) findViewById(R.id.tv_til_ali)).setText(getString(R.string.dangyuezhifubaoshoukuan));
            ((TextView) findViewById(R.id.tv_til_wx)).setText(getString(R.string.dangyueweixinshoukuan));
            ((TextView) findViewById(R.id.tv_til_bank)).setText(getString(R.string.dangyueyinhangkashoukuan));
            ((TextView) findViewById(R.id.tv_til_all)).setText(getString(R.string.dangyuegejishoukuan));
        }

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        btnShowDate.setText(sf.format(currDate));
        // First load for the month containing the current date.
        getHistList();
    }

    /**
     * 请求历史记录信息
     */
    protected void getHistList(){
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("loginid", Host.getLoginid());


        // The month shown on the button, e.g. "-03", becomes the start "-03-01 00:00:00".
        jsonObj.put("st", btnShowDate.getText().toString() + "-01 00:00:00");

        Date date = null;
        try {   // 算出第一天
            // Parsing fails only if the button text is not in yyyy-MM form; then a toast is shown
            // and no request is sent, so the counter stays unchanged.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObj.getString("st"));
        } catch (ParseException e) {
            e.printStackTrace();
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + "! ";
            message.what = 0;
            uiHandler.sendMessage(message);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding one month and then subtracting one second gives the last second of the month
        // whatever its length: March ends at "-03-31 23:59:59", and a leap-year February ends on
        // the 29th.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.SECOND, -1);
        date = calendar.getTime();

        jsonObj.put("et", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));


        // The counter is raised before the callback is created, so the callback's seq field takes
        // the new value.
        histRequestSeq++;
        // Each of the connect, read and write timeouts is 5000 ms; a timeout or network failure
        // ends in onError.
        OkHttpUtils.postString()
                .url(Host.getRoomOrderUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetHistCallback());
    }

    /**
     * 请求历史记录的 callback
     */
    public class GetHistCallback extends Callback<Map> {

        /**
         * Set when the callback object is created in getHistList, which happens right after the
         * counter was raised.
         */
        private final int seq = histRequestSeq;

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // A failed or malformed reply posts this empty list, so no stale rows stay on
            // screen.
            List<GetRoomOrderResponse> rows = new ArrayList<>();

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            String result = null;
            Map map = null;
            try {
                // The response body can be read only once, so the text is kept in result and
                // parsed twice below.
                result = response.body().string();
                String headers = response.headers().toString();
                map = JSONObject.parseObject(result);
                // A missing or non-integer "result" field throws, which lands in the catch below,
                // just like malformed JSON.
                if(200 == (int)map.get("result")){  // 成功
                    ResultBody<List<GetRoomOrderResponse>> User = JSON.parseObject(result, new TypeReference<ResultBody<List<GetRoomOrderResponse>>>(){});
                    message.what = 3;
                    // The new list is handed to the UI thread in the message instead of being
                    // stored in the field from this worker thread.
                    message.arg1 = seq;
                    message.obj = User.getValue();
                    uiHandler.sendMessage(message);
                }else{  // 失败的
                    // The message text comes from the numeric error code and the reply's "value"
                    // field.
                    String strError = ErrorCodeUtils.getError(RoomOrderActivity.this, (Integer)map.get("result"), map.get("value"));

                    message.obj = getString(R.string.qingqiushibai) + "! " + strError;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                    // The toast is queued before the empty list, which clears the old month's rows
                    // only if this is still the newest request.
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, seq, 0, rows));
                }
            } catch (Exception e) {
                message.obj = getString(R.string.qingqiushibai) + "! " + e.getMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
                uiHandler.sendMessage(uiHandler.obtainMessage(3, seq, 0, rows));
            }
            // Null when the body could not be parsed; whatever is returned reaches onResponse,
            // which only logs.
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Covers failures before any reply is parsed; like a server error, it shows a toast
            // and then clears the list under this callback's seq.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            uiHandler.sendMessage(uiHandler.obtainMessage(3, seq, 0, new ArrayList<GetRoomOrderResponse>()));
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            // All list and toast work has already been done in parseNetworkResponse, so only
            // completion is logged.
            Log.e("TAG", "onResponse：complete");
        }
    }
}
