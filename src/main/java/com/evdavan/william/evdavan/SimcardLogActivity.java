/*
 * Shows one month of SIM card sale log rows fetched from the server, with buttons to step back or
 * forward a month and two ways to reload. initView derives the month strings, binds the list to an
 * adapter and issues the first load. Every reload goes through getLogList, which posts the login
 * id and stDate as JSON. getListCallback parses the reply into logList and sends uiHandler a
 * message: what 1 makes the main thread copy logList into the adapter, and what 0 only shows a
 * toast. When the month changes, setDate has to run before getLogList, because the request reads
 * stDate at call time.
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

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.metccidlogAdapter;
import com.evdavan.william.entity.bean.MetccidlogInfo;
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

public class SimcardLogActivity extends AppCompatActivity {
    ListView lv_log;
    private SwipeRefreshLayout refreshLayout;
    private metccidlogAdapter adapter = null;
    /**
     * Handed to the adapter at creation. A successful reply replaces this reference with a newly
     * parsed list, so from then on the adapter keeps its own list and gets rows only through the
     * copy made in uiHandler.
     */
    private List<MetccidlogInfo> logList = new ArrayList<>();
    /**
     * Only read in initView, to seed the month strings from the time the activity is built.
     */
    private Date currMonth = new Date();
    /**
     * Starts as the day string of currMonth, then setDate rewrites it through the DateUtils month
     * shifts. It is both the label text after a change and the input to getMonthMaxDay.
     */
    private String currDayStr;
    private Button btnRecordBack;
    private Button btnRecordNext;
    private Button btnShowDate;
    
    /**
     * Start of the requested range, and the only date getLogList sends, under the key sT.
     */
    private String stDate ;
    private String edDate ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simcardlog);
        // initView looks views up by id, so it has to follow setContentView.
        initView();
    }

    private void initView() {
        lv_log = (ListView) findViewById(R.id.lv_log);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutGTRecord);
        btnRecordBack = (Button) findViewById(R.id.btn_record_back);
        btnRecordNext = (Button) findViewById(R.id.btn_record_next);
        btnShowDate = (Button) findViewById(R.id.btn_record_date);
        
        // If any DateUtils call throws, the error is printed and the strings not yet set stay
        // null, so stDate can be null for the first request.
        try {
            currDayStr = DateUtils.Date2StrDay(currMonth);
            edDate = DateUtils.Date2StrMonth(currMonth)+"-"+DateUtils.getMonthMaxDay(currDayStr);
            stDate = DateUtils.Date2StrMonth(currMonth);
            btnShowDate.setText(DateUtils.Date2StrMonth(currMonth));
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // The adapter is built over logList, so it starts empty, and rows only arrive through
        // uiHandler after a reply.
        adapter = new metccidlogAdapter(this, R.layout.metccidlog_item, logList);

        lv_log.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimcardLogActivity.this.finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Reloads the month already selected without moving it.
                    case R.id.action_refresh:
                        getLogList();
                        break;
                }
                return false;
            }
        });

        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month shifts first so that getLogList reads the new stDate.
                setDate(0);
                getLogList();
            }
        });
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
                getLogList();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLogList();
                // This runs right after the request is queued rather than after it returns, so the
                // spinner stops before the new rows appear.
                refreshLayout.setRefreshing(false);
            }
        });
        getLogList();
    }



    /**
     * 切换月份，并设置显示内容
     *
     * @param flag 0-上一月，1-下一月
     */
    protected void setDate(int flag) {
        // Any flag other than 0 or 1 keeps currDayStr but still rewrites the label and both range
        // strings from it.
        if (flag == 0) {
            currDayStr = DateUtils.dateFormatReduceMonth(currDayStr);
        } else if (flag == 1) {
            currDayStr = DateUtils.dateFormatAssMonth(currDayStr);
        }
        System.out.println(currDayStr);
        btnShowDate.setText(currDayStr);
        // edDate is currDayStr, a hyphen and the last day getMonthMaxDay reports for it; stDate is
        // currDayStr itself.
        edDate = currDayStr + "-" +DateUtils.getMonthMaxDay(currDayStr);
        stDate = currDayStr;
    }

    /**
     * Built with the activity on the main thread. what 0 shows obj as a short toast when it is not
     * null. what 1 ignores obj and replaces the adapter rows with the current logList. Other codes
     * do nothing.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    String showMsg = (String) message.obj;
                    if (showMsg != null) {
                        Toast.makeText(SimcardLogActivity.this, showMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    adapter.clear();
                    adapter.addAll(logList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    protected void getLogList(){
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("loginid", Host.getLoginid());
        body.put("sT", stDate);

        OkHttpUtils.postString().url(Host.load_simcards_selllogUrl())
                .content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000)
                .readTimeOut(5000).writeTimeOut(5000)
                .execute(new getListCallback());
    }

    /**
     * parseNetworkResponse does the work and reports through uiHandler. onError covers failures
     * the library raises instead of calling it, and onResponse only logs.
     */
    public class getListCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // logList is emptied before parsing, so a failed reply leaves it empty.
            logList.clear();
            Message msg = uiHandler.obtainMessage();
            // Defaults to the toast-only path; only a 200 result switches it to 1.
            msg.what = 0;
            Map returnMap = null;
            try {
                String responseStr = response.body().string();
                String headStr = response.headers().toString();
                returnMap = JSONObject.parseObject(responseStr);
                // result is unboxed as an Integer, so a missing key or another number type throws
                // and is reported by the catch below.
                if (((int) returnMap.get("result")) == 200) {
                    // value must hold a JSON array of rows. The parsed list replaces logList
                    // rather than filling it.
                    logList = JSONObject.parseArray(returnMap.get("value").toString(), MetccidlogInfo.class);
                    msg.what = 1;
                    // This success text is set, but the what 1 branch of uiHandler does not show
                    // it.
                    msg.obj = getString(R.string.jiazaichenggong) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    // ErrorCodeUtils turns the result code and value into text that is appended to
                    // the failure message.
                    String errorStr = ErrorCodeUtils.getError(SimcardLogActivity.this, (Integer) returnMap.get("result"), returnMap.get("value"));
                    msg.obj = getString(R.string.jiluliebiaoqingqiush) + "! " + errorStr;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.jiluliebiaoqingqiush) + "! " + e.getMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            // Null when the body could not be read or parsed. It goes to onResponse, which ignores
            // it.
            return returnMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // The failure text with the exception message takes the toast path and is also logged.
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
