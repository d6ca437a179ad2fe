/*
 * Shows one meter's freeze history records for a single calendar month, with buttons that step the
 * month back and forward. initView reads the meter passed in the intent and fills histsRequest
 * with the login id, meter id and the month's first and last day. getHistsList posts that JSON,
 * and GetHistsCallback parses the reply into getFreezeHisResponseList. The callback then passes a
 * message code to uiHandler, which updates the adapter or shows an error toast. histsRequest,
 * currDayStr and the record list are shared state that every reload reads or replaces.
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
import com.evdavan.william.adapter.FreezeHisAdapter;
import com.evdavan.william.entity.bean.GetFreezeHisResponse;
import com.evdavan.william.entity.bean.MeterResponse;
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
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

public class FreezeHisActivity extends AppCompatActivity
{
    /**
     * Wraps getFreezeHisResponseList, but the callback later swaps that field for a new list, so
     * rows reach the adapter only through clear and addAll in uiHandler.
     */
    private FreezeHisAdapter adapter = null;//操作记录列表数据适配
    private List<GetFreezeHisResponse> getFreezeHisResponseList = new ArrayList<GetFreezeHisResponse>();//GetFreezeHisResponse列表

    private ListView optRecordListView;//走字记录列表组件
    private SwipeRefreshLayout refreshLayout;//用SwipeRefreshLayout实现下拉刷新
    private MeterResponse meterInfo;//电表信息包装类

    private Date currMonth = new Date();
    private String currDayStr;
    /**
     * Request body reused by every reload; setDate overwrites only st and et, so loginid, meterID
     * and allprices stay as initView set them.
     */
    private JSONObject histsRequest = new JSONObject();
    private Button btnRecordBack;     //日期减操作按钮
    private Button btnRecordNext;     //日期加操作按钮
    private Button btnShowDate;       //显示当前日期按钮

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezehis);

        initView();
    }

    //初始化功能
    private void initView()
    {
        refreshLayout = findViewById(R.id.swiperefreshlayoutOptRecord);
        btnRecordBack = (Button)findViewById(R.id.btn_operate_record_back);
        btnRecordNext = (Button)findViewById(R.id.btn_operate_record_next);
        btnShowDate = (Button)findViewById(R.id.btn_operate_record_date);
        optRecordListView = findViewById(R.id.lv_operate_record);

        try {
            // The request fields and currDayStr are set only when the "meterInfo" extra is
            // present; otherwise the first load still runs with an empty request.
            meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
            if(meterInfo != null){
                histsRequest.put("loginid", Host.getLoginid());

                currDayStr = DateUtils.Date2StrDay(currMonth);
                // The end date is the month string plus the month's last day from getMonthMaxDay,
                // so a month whose max day is 30 gives an et ending in "-30".
                histsRequest.put("et", DateUtils.Date2StrMonth(currMonth) + "-" + DateUtils.getMonthMaxDay(currDayStr));
                histsRequest.put("st", DateUtils.Date2StrMonth(currMonth) + "-01");
                histsRequest.put("meterID", meterInfo.getMeterID().toString());
                histsRequest.put("allprices", 1);
                btnShowDate.setText(DateUtils.Date2StrMonth(currMonth));
            }
        } catch (Exception e) {

            System.err.println(e.getMessage());
        }

        adapter = new FreezeHisAdapter(this, R.layout.freezehis_item, getFreezeHisResponseList);
        optRecordListView.setAdapter(adapter);
        // The list is still empty here; rows appear once the first getHistsList reply reaches
        // uiHandler.
        adapter.notifyDataSetChanged();

        //标题栏
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);//设置右上角的填充菜单
        toolbar.setNavigationIcon(R.mipmap.back);//设置导航栏图标
        toolbar.setTitle("");//设置主标题
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));//设置标题颜色
        toolbar.setNavigationOnClickListener
            (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                }
            );

        // Runs only after the request fields are filled above, so the first load uses the current
        // month.
        getHistsList();
        //菜单设置
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if(itemId == R.id.action_refresh){
                    getHistsList();
                }
                // Returning false leaves the menu event unconsumed.
                return false;
            }
        });

        btnRecordBack.setOnClickListener
            (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Moves currDayStr one month back and rewrites st and et before the
                        // reload, so the request always matches the month on the button.
                        setDate(0);
                        getHistsList();
                    }
                }
            );

        btnRecordNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setDate(1);
                getHistsList();
            }
        }
        );

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistsList();
                // Clears the spinner as soon as the request is queued, not when the reply arrives.
                refreshLayout.setRefreshing(false);//取消刷新操作
            }
        });
    }

    //0：上一个月，1：下一个月
    protected void setDate(int s){
        if(s == 0){
            currDayStr = DateUtils.dateFormatReduceMonth(currDayStr);
        }
        else if(s == 1)
        {
            currDayStr = DateUtils.dateFormatAssMonth(currDayStr);
        }
        btnShowDate.setText(currDayStr);
        // Uses currDayStr directly as the month prefix, so st becomes currDayStr followed by
        // "-01".
        histsRequest.put("et", currDayStr + "-" + DateUtils.getMonthMaxDay(currDayStr));
        histsRequest.put("st", currDayStr + "-01");
    }

    //获取走字记录数据列表
    protected void getHistsList(){
        // Converts histsRequest to a JSON object so it can be sent as a JSON string in the POST
        // body.
        JSONObject getHistsRequestdata = (JSONObject) JSON.toJSON(histsRequest);
        // Connect, read and write timeouts are each 5000 ms; a timeout is reported through
        // onError.
        OkHttpUtils.postString().url(Host.getFreezeHisUrl()).content(getHistsRequestdata.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new FreezeHisActivity.GetHistsCallback());
    }

    public class GetHistsCallback extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception
        {
            // The list is emptied before parsing, so a failed reply leaves it empty, while the
            // adapter keeps the rows it already shows.
            getFreezeHisResponseList.clear();
            Map<String, Object> jsonMap = null;
            // what starts at 0 (show list); it becomes 2 only when the server's result is not 200
            // or parsing throws.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try
            {
                String string = response.body().string();
                Headers headers = response.headers();
                String headerResult = headers.toString();
                jsonMap = JSONObject.parseObject(string );
                int result = (Integer)jsonMap.get("result");
                if(result == 200){
                    JSONObject jobj = (JSONObject) jsonMap.get("value");
                    // Records are read from the "d" array inside "value" and replace the list
                    // field; uiHandler copies them into the adapter on case 0.
                    getFreezeHisResponseList = JSONObject.parseArray(jobj.get("d").toString(), GetFreezeHisResponse.class);

                }else {
                    // Builds the toast text from the server's result code and value, prefixed with
                    // a string resource.
                    String errorMsg = ErrorCodeUtils.getError(FreezeHisActivity.this, (Integer) jsonMap.get("result"), jsonMap.get("value"));
                    msg.obj =  FreezeHisActivity.this.getString(R.string.caozuojiluliebiaoqin)+ "! " + errorMsg;
                    msg.what = 2;
                }
                uiHandler.sendMessage(msg);
            }catch(Exception e){
                msg.obj = FreezeHisActivity.this.getString(R.string.caozuojiluliebiaoqin) + "! " + e.getMessage();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }
            // The map is passed on to onResponse, which only logs.
            return jsonMap;
        }

        @Override
        public void onError(Call call, Exception e, int i)
        {
            Message msg = uiHandler.obtainMessage();
            // Network failures and timeouts land here and use the same code 2 toast path as server
            // errors.
            msg.obj =  FreezeHisActivity.this.getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 2;
            uiHandler.sendMessage(msg);
            Log.e("TAG", FreezeHisActivity.this.getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i)
        {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Handles work on the main looper, where adapter changes are made, which is why the callback
     * only sends message codes.
     */
    public Handler uiHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what){
                case 0:
                    // Replaces every row with the latest parsed list; this code never sets msg.obj
                    // for code 0, so no toast is shown.
                    adapter.clear();
                    adapter.addAll(getFreezeHisResponseList);
                    adapter.notifyDataSetChanged();
                    String str = (String)msg.obj;
                    if(str != null){
                        Toast.makeText(FreezeHisActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    String errorResult = (String)msg.obj;
                    if(errorResult != null){
                        Toast.makeText(FreezeHisActivity.this, errorResult, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Shows the error only and leaves the adapter unchanged.
                    String errorMsg = (String)msg.obj;
                    if(errorMsg != null){
                        Toast.makeText(FreezeHisActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
