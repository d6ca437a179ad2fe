/*
 * Shows a server-provided list for one calendar month, narrowed by a search string and a two-way
 * date-type choice, and reloads it whenever a filter changes. initView binds the views, wires the
 * controls to getvals and starts the first load. getvals turns the visible month label, the search
 * text and mYMD into a JSON body and posts it. getvalsCallback parses the reply and hands either a
 * row list or an error text to uiHandler, which swaps the adapter contents or shows a toast. The
 * query range is read from the month label on btn_dt, so currDate and that label must be kept in
 * step.
 */
package com.evdavan.william.evdavan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.FreezeNewUserCutAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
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

public class FreezeNewUserCutActivity extends AppCompatActivity {

    private FreezeNewUserCutAdapter adapter = null;
    /**
     * Month currently selected; only its year and month matter, because the query range is rebuilt
     * from the yyyy-MM text written to btn_dt.
     */
    private Date currDate = new Date();
    private ListView listView;//容器
    private EditText et_search;
    private TextView tv_search,tv_cancel;
    private SwipeRefreshLayout refreshLayout;//下拉刷新
    Button btn_st,btn_et,btn_dt_back,btn_dt_next,btn_dt;

    /**
     * Sent as dttp in the request; 1 while btn_st is highlighted and 2 while btn_et is, starting
     * at 1.
     */
    private int mYMD = 1;
    /**
     * Set from the server reply on the main thread by uiHandler and copied into the adapter there.
     */
    private List<JSONObject> valList = new ArrayList<>();
    /**
     * Shared by the search, cancel and editor-action listeners set last in initView, which call
     * getvals only when check() returns false.
     */
    AntiShake onlyClickOne = new AntiShake();// 防止抖动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_freezenew_usercut);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display sends a request here in
        // addition to the one at the end of initView; later returns to the screen reload the list.
        getvals();
    }
    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        listView = (ListView)findViewById(R.id.lv_log);

        btn_st = (Button)findViewById(R.id.btn_st);
        btn_et = (Button)findViewById(R.id.btn_et);
        btn_dt_back = (Button)findViewById(R.id.btn_dt_back);
        btn_dt_next = (Button)findViewById(R.id.btn_dt_next);
        btn_dt = (Button)findViewById(R.id.btn_dt);

        // Clearing the text before any query means the first request carries an empty ckv and
        // hides the cancel label.
        et_search.setText("");//重置搜索框
        et_search.clearFocus();//失去焦点

        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });

        //刷新侦听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(FreezeNewUserCutActivity.this,getResources().getString(R.string.refresh),Toast.LENGTH_SHORT).show();
                getvals();//获取数据
                refreshLayout.setRefreshing(false);//设置刷新状态
            }
        });

        //查询单击按钮侦听
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getvals();
            }
        });

        //取消单击按钮侦听
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");//重置搜索框
                getvals();
            }
        });

        // 搜索输入框点击“搜索”键的响应事件
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    //搜索操作
                    getvals();
                    return true;
                }

                return false;
            }
        });

        //时间区间查询
        btn_st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two range buttons form a pair: the tapped one gets white text and the filled
                // shape, the other grey text and the outline shape, so the highlight matches the
                // mYMD value set below.
                btn_st.setTextColor(Color.parseColor("#ffffff"));
                btn_st.setBackgroundResource(R.drawable.button_circle_shape);

                btn_et.setTextColor(Color.parseColor("#666666"));
                btn_et.setBackgroundResource(R.drawable.button_circle_shape2);

                mYMD = 1;
                getvals();
            }
        });
        //时间区间查询
        btn_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_et.setTextColor(Color.parseColor("#ffffff"));
                btn_et.setBackgroundResource(R.drawable.button_circle_shape);

                btn_st.setTextColor(Color.parseColor("#666666"));
                btn_st.setBackgroundResource(R.drawable.button_circle_shape2);

                mYMD = 2;
                getvals();
            }
        });
        btn_dt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Calendar.add keeps the day of month where it can and clamps it otherwise, so day
                // 31 moving into a 30-day month becomes day 30; only the yyyy-MM label is read
                // back, so the day never reaches the query.
                Calendar cal = Calendar.getInstance();
                cal.setTime(currDate);
                cal.add(Calendar.MONTH, -1);
                currDate = cal.getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String dateString = sdf.format(currDate);
                // getvals parses this button text, so the label must be updated before it is
                // called.
                btn_dt.setText(dateString);
                getvals();
            }
        });
        btn_dt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same one-month step as btn_dt_back in the other direction; no limit is
                // placed on how far the month can move.
                Calendar cal = Calendar.getInstance();
                cal.setTime(currDate);
                cal.add(Calendar.MONTH, 1);
                currDate = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String dateString = sdf.format(currDate);
                btn_dt.setText(dateString);
                getvals();

            }
        });
        // setOnClickListener replaces the listener set earlier on tv_search, so clicks now go
        // through the AntiShake check.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!onlyClickOne.check()) {
                    getvals();
                }
            }
        });
        // This replaces the editor-action listener set above, so it is the one that runs; it
        // returns true only for IME_ACTION_SEARCH when check() lets the call through.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                if (!onlyClickOne.check()) {
                    if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                        getvals();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        //取消单击按钮侦听
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            // Replaces the earlier tv_cancel listener; the text is reset before getvals so the
            // request carries an empty ckv and the cancel label is hidden again.
            @Override
            public void onClick(View view) {
                if (!onlyClickOne.check()) {
                    et_search.setText("");//重置搜索框
                    getvals();
                }
            }
        });

        // Seeds the month label from currDate, which starts at the current time, before the first
        // getvals reads it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String dateString = sdf.format(currDate);
        btn_dt.setText(dateString);
        mYMD = 1;
        // The adapter must exist before getvals, because uiHandler fills it when the reply
        // arrives.
        adapter = new FreezeNewUserCutAdapter(FreezeNewUserCutActivity.this, R.layout.freezenew_usercut_item, valList);//使用适配器
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getvals();
    }
    //获取列表数据
    protected void getvals() {
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("ckv", et_search.getText().toString());

        // The range starts on the first day of the labelled month: a label of the form yyyy-MM
        // becomes yyyy-MM-01.
        jo.put("st", btn_dt.getText().toString()+"-01");
        Date date;
        try {
            // Parsing the string back gives a Date at midnight of that first day, which the month
            // arithmetic below needs.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(jo.getString("st"));
        } catch (ParseException e) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) +"! ";
            message.what = 2;
            uiHandler.sendMessage(message);
            return;
        }
        // 所选月份的最后一天
        Calendar cal = Calendar.getInstance();
        // Moving one month forward and then back one second lands on 23:59:59 of the month's last
        // day; formatted as yyyy-MM-dd, a 30-day month gives an et ending in -30 and a non-leap
        // February one ending in -28.
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.SECOND, -1);
        Date date1=cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date1);
        jo.put("et", dateString);
        jo.put("dttp", mYMD);

        //-----------添加搜索框标签处理---------
        if(et_search.getText().toString().equals("")){
            // The cancel label is shown only while there is search text to clear; the request
            // below then posts the JSON body with 5000 ms connect, read and write timeouts and
            // reports to getvalsCallback.
            tv_cancel.setVisibility(View.GONE);
        }else{
            tv_cancel.setVisibility(View.VISIBLE);
        }
        //-----------添加搜索框标签处理---------

        OkHttpUtils
                .postString()
                .url(Host.getWalletSellHisUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getvalsCallback());
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there; what 0 carries a toast string and what 2 a row list.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    String str = (String) msg.obj;
                    if(str!=null)
                        Toast.makeText(FreezeNewUserCutActivity.this, str, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    // The list reference is replaced and then copied into the adapter with clear
                    // and addAll, so the rows from the previous query are dropped.
                    valList = (List<JSONObject>) msg.obj;
                    adapter.clear();
                    adapter.addAll(valList);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // because it is not overridden.
            return false;
        }
    });

    /**
     * Callback for the list request: parseNetworkResponse turns the reply into a uiHandler
     * message, onError reports transport failures, and onResponse only logs completion.
     */
    public class getvalsCallback extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Starts as a toast message (what 0) and becomes what 2 only when a row list is
            // parsed.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            JSONObject jsonObject = null;
            try {
                // body().string() reads the whole body, and OkHttp allows it only once per
                // response.
                String res = response.body().string();
                String headers = response.headers().toString();
                jsonObject = JSONObject.parseObject(res);
                List<JSONObject> rows = new ArrayList<>();
                // A reply counts as success only when result is the integer 200; a missing or
                // non-integer result throws and is reported by the catch block as a failure toast.
                if(((Integer)jsonObject.get("result")).intValue() == 200){
                    // On success the rows arrive as a JSON array stored as text under value.d and
                    // are parsed into a list of JSONObject.
                    rows = JSONObject.parseArray(jsonObject.getJSONObject("value").getString("d"), JSONObject.class);
                    message.obj = rows;
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }else{

                    // For any other result code, the code and value are passed to ErrorCodeUtils
                    // to get a readable message, which is appended to the request-failed text.
                    String errorMsg = ErrorCodeUtils.getError(FreezeNewUserCutActivity.this, (Integer)jsonObject.get("result"),jsonObject.get("value"));
                    message.obj = getString(R.string.requestfailed)+errorMsg;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Malformed JSON or a missing value or d also ends here, shown as the
                // request-failed text plus the exception message.
                message.obj = getString(R.string.requestfailed)+e.getMessage();
                uiHandler.sendMessage(message);
            }
            // The parsed object, or null if parsing failed, becomes the map given to onResponse;
            // fastjson's JSONObject implements Map.
            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Called for transport failures such as exceeding the 5000 ms timeouts; the text is
            // both shown as a toast through uiHandler and logged.
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e( "TAG", getResources().getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            // Only logs, because the list was already delivered through uiHandler during parsing.
            Log.e( "TAG", "onResponse："+"complete");
        }
    }


}
