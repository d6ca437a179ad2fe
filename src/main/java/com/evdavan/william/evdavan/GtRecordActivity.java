/*
 * Lists the shared-meter billing periods of one meter for one calendar month and lets the user
 * step from month to month. A single request object holds the login id, the meter id and the
 * month's first and last day. setDate rewrites the two date bounds and getPublicHisList posts the
 * request. The callback stores the parsed rows and signals uiHandler, which swaps them into the
 * adapter on what 0 or toasts an error on what 2. Back, next, the toolbar refresh item and
 * pull-to-refresh all end in getPublicHisList.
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
import com.evdavan.william.adapter.GTRecordAdapter;
import com.evdavan.william.entity.bean.GetPublicHistLisResponse;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.GetPublicHisListRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class GtRecordActivity extends AppCompatActivity {
    private Button btnRecordBack,btnRecordNext,btnShowDate;
    private MeterResponse meterInfo;

    private GTRecordAdapter adapter = null;
    private ListView gtListView;
    /**
     * Rows for the adapter; the callback reassigns this field to the parsed list before it signals
     * the handler.
     */
    private List<GetPublicHistLisResponse> getPublicHistLisResponseList = new ArrayList<GetPublicHistLisResponse>();

    /**
     * One request object is reused for every call; only its date bounds change between months.
     */
    private GetPublicHisListRequest getPublicHisListRequest = new GetPublicHisListRequest();
    private Date currMonth = new Date();
    /**
     * Month string used as the prefix of both date bounds; after the first step it is also the
     * date button label.
     */
    private String currDayStr;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_record);

        initView();
    }

    private void initView() {

        //初始化SwipeRefreshLayout 下拉刷新设置
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutGTRecord);
        btnRecordBack = (Button) findViewById(R.id.btn_gt_record_back);
        btnRecordNext = (Button) findViewById(R.id.btn_gt_record_next);
        btnShowDate = (Button) findViewById(R.id.btn_gt_record_date);

        gtListView = (ListView) findViewById(R.id.lv_gt_record);

        try {
            // Without the "meterInfo" extra, the meter id and dates stay unset and the date button
            // keeps its layout text; an exception in this block is printed and setup continues.
            if (null != (meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo"))){
                getPublicHisListRequest.setLoginid(Host.getLoginid());
                getPublicHisListRequest.setMeterID(meterInfo.getMeterID().toString());
                currDayStr = DateUtils.Date2StrDay(currMonth);
                // The bounds cover the whole current month: day 01 through the last day that
                // DateUtils.getMonthMaxDay reports, so a 30-day month ends on -30.
                getPublicHisListRequest.setEtime(DateUtils.Date2StrMonth(currMonth)+"-"+DateUtils.getMonthMaxDay(currDayStr));
                getPublicHisListRequest.setStime(DateUtils.Date2StrMonth(currMonth)+"-01");
                btnShowDate.setText(DateUtils.Date2StrMonth(currMonth));
            }
        }catch (Exception e){
            System.err.println(e.getMessage());
        }

        // The login id is set again outside the try, so it is present even when the extra was
        // missing.
        getPublicHisListRequest.setLoginid(Host.getLoginid());

        adapter = new GTRecordAdapter(GtRecordActivity.this, R.layout.gtrecord_item, getPublicHistLisResponseList);
        gtListView.setAdapter(adapter);
        //通知ListView集合已经发生改变
        adapter.notifyDataSetChanged();

        //设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_gt_record);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);

        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                GtRecordActivity.this.finish();
            }
        });

        //默认获取一次
        getPublicHisList();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    //刷新
                    case R.id.action_refresh:
                        getPublicHisList();
                        break;

                }
                return false;
            }
        });

        //后退
        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setDate must run before the request so that the new bounds are serialized into
                // it.
                setDate(0);
                getPublicHisList();
            }
        });


        //前进
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDate(1);
                getPublicHisList();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getPublicHisList();
                // The spinner is hidden as soon as the request is started, not when the reply
                // arrives.
                refreshLayout.setRefreshing(false);          //显示或者隐藏刷新进度条
            }
        });
    }

    /**
     * 0 steps one month back and 1 one month forward; any other value keeps the month but still
     * rewrites the label and both bounds. The string returned by the DateUtils shift is used as-is
     * as the month prefix, so the bounds become that string plus -01 and that string plus the
     * month's last day.
     */
    protected void setDate(int addDir) {
        if (addDir==0){
            currDayStr = DateUtils.dateFormatReduceMonth(currDayStr);
        }else if(addDir==1){
            currDayStr = DateUtils.dateFormatAssMonth(currDayStr);
        }

        System.out.println(currDayStr);
        btnShowDate.setText(currDayStr);
        getPublicHisListRequest.setEtime(currDayStr+"-"+DateUtils.getMonthMaxDay(currDayStr));
        getPublicHisListRequest.setStime(currDayStr+"-01");
    }

    private void getPublicHisList() {


        // fastjson turns the request bean into a JSONObject, so the bean's getters decide the
        // body's keys; each timeout is 5000 ms.
        JSONObject publicHisListRequest = (JSONObject) JSON.toJSON(getPublicHisListRequest);
        System.out.println("getPublicHisListRequest:>> "+publicHisListRequest.toJSONString());

        OkHttpUtils
            .postString()
            .url(Host.getPublicHisListUrl())
            .content(publicHisListRequest.toJSONString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .connTimeOut(5000)
            .readTimeOut(5000)
            .writeTimeOut(5000)
            .execute(new GtRecordActivity.GetPublicHisListCallback());
    }

    /**
     * what 0 swaps in the latest rows and toasts only when obj is set; what 2 toasts a failure and
     * leaves the rows on screen untouched.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case 0:                    //刷新列表
                    adapter.clear();
                    //添加数据
                    adapter.addAll(getPublicHistLisResponseList);
                    //通知ListView集合已经发生改变
                    adapter.notifyDataSetChanged();

                    String showTest = (String)msg.obj;
                    if(showTest!=null)
                        Toast.makeText(GtRecordActivity.this,showTest,Toast.LENGTH_SHORT).show();

                    break;

                case 2:                    //请求失败提示
                    String showTest2 = (String)msg.obj;
                    if(showTest2!=null)
                        Toast.makeText(GtRecordActivity.this,showTest2,Toast.LENGTH_SHORT).show();

                    break;
                case 1:
                    String showTest1 = (String)msg.obj;
                    if(showTest1!=null)
                        Toast.makeText(GtRecordActivity.this,showTest1,Toast.LENGTH_SHORT).show();
                    //通知更新ui
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    public class GetPublicHisListCallback extends Callback<Map> {

        /**
         * Empties the row field first, then parses. Only result 200 sends what 0 with no text, so
         * a success shows no toast. Other codes, or any exception while reading or parsing, send
         * what 2 with the list-request failure prefix.
         */
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {

            getPublicHistLisResponseList.clear();

            Message msgTemp = uiHandler.obtainMessage();
            msgTemp.what = 0;

            JSONObject json = null;
            try {
                String jsonString = response.body().string() ;

                response.headers().toString() ;

                json = JSONObject.parseObject(jsonString);

                // A missing or non-integer "result" throws here and is caught below as a failure.
                int result = (int)json.get("result");
                if ( result == 200) {

                    ResultBody<List<GetPublicHistLisResponse>> getOptRecordListResponseResultBody = JSON.parseObject(jsonString, new TypeReference<ResultBody<List<GetPublicHistLisResponse>>>() {
                    });

                    // The field is reassigned before sendMessage, so the handler adds the rows
                    // from this reply.
                    getPublicHistLisResponseList = getOptRecordListResponseResultBody.getValue();


                    uiHandler.sendMessage(msgTemp);

                } else {
                    String showMsg = ErrorCodeUtils.getError(GtRecordActivity.this, (Integer) json.get("result"),json.get("value"));

                    msgTemp.obj = getString(R.string.caozuojiluliebiaoqin)+"! " + showMsg;
                    msgTemp.what = 2;
                    uiHandler.sendMessage(msgTemp);
                }

            } catch (Exception e) {
                msgTemp.obj = getString(R.string.caozuojiluliebiaoqin)+"! " + e.getMessage();
                msgTemp.what = 2;
                uiHandler.sendMessage(msgTemp);
            }
            return json;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msgTemp = uiHandler.obtainMessage();
            msgTemp.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msgTemp.what = 2;
            uiHandler.sendMessage(msgTemp);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+ e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
