/*
 * Loads a list from the server, optionally filtered by a search string, and shows it in a ListView
 * with pull-to-refresh. initView binds the views, attaches listeners that call getvals, creates
 * the adapter and sends the first request. getvals posts the login id and the search text as JSON.
 * getvalsCallback parses the reply and sends uiHandler either a row list or an error text, and the
 * handler swaps the adapter contents or shows a toast.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.FreezeNewUserPresellAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class FreezeNewUserPresellActivity extends AppCompatActivity {

    private FreezeNewUserPresellAdapter adapter = null;
    private ListView listView;//容器
    private EditText et_search;
    private TextView tv_search,tv_cancel;
    private SwipeRefreshLayout refreshLayout;//下拉刷新

    /**
     * Set on the main thread by uiHandler from the list parsed by the network callback, then
     * copied into the adapter.
     */
    private List<JSONObject> valList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_freezenew_user_presell);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first display sends a request here as well as one
        // from initView; each later return to the screen reloads the list.
        getvals();
    }


    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutTenant);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        listView = (ListView)findViewById(R.id.lv);

        // The screen starts unfiltered, so the first request sends an empty ckv and hides the
        // cancel label.
        et_search.setText("");//重置搜索框

        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar_token);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });

        //刷新侦听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(FreezeNewUserPresellActivity.this,getResources().getString(R.string.refresh),Toast.LENGTH_SHORT).show();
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
                // Clearing the text first makes the following request unfiltered.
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
                // Hides the keyboard on any editor action; only the search action starts a query
                // and consumes the event by returning true.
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

        // Created before the first getvals, because uiHandler writes the reply rows into this
        // adapter.
        adapter = new FreezeNewUserPresellAdapter(FreezeNewUserPresellActivity.this, R.layout.freezenew_user_presell_item, valList);//使用适配器
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getvals();
    }
    //获取列表数据
    protected void getvals() {
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        // ckv is the raw search text, empty when no filter is set.
        jo.put("ckv", et_search.getText().toString());

        //-----------添加搜索框标签处理---------
        if(et_search.getText().toString().equals("")){
            // The cancel label is hidden when nothing is typed, so it appears only while there is
            // a filter to clear; the request then goes out with 5000 ms connect, read and write
            // timeouts.
            tv_cancel.setVisibility(View.GONE);
        }else{
            tv_cancel.setVisibility(View.VISIBLE);
        }
        //-----------添加搜索框标签处理---------

        OkHttpUtils
                .postString()
                .url(Host.freezeNew_presellUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getvalsCallback());    }

    /**
     * Created while the activity is constructed on the main thread, so list and toast updates run
     * there; what 0 carries a message string and what 2 a row list.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    String str = (String) msg.obj;
                    if(str!=null)
                        Toast.makeText(FreezeNewUserPresellActivity.this, str, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    // Replacing the reference and copying it in with clear and addAll drops the
                    // previous rows before the new ones are shown.
                    valList = (List<JSONObject>) msg.obj;
                    adapter.clear();
                    adapter.addAll(valList);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    public class getvalsCallback extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Starts as a toast (what 0) and switches to what 2 only when the rows parse.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            JSONObject jsonObject = null;
            try {
                String res = response.body().string();
                String headers = response.headers().toString();
                jsonObject = JSONObject.parseObject(res);
                // Success requires result to be the integer 200; a missing or non-integer field
                // throws and falls to the catch block.
                if(((Integer)jsonObject.get("result")).intValue() == 200){
                    // Here the rows are the value field itself, a JSON array parsed into
                    // JSONObject items.
                    message.obj = JSONObject.parseArray(jsonObject.getString("value"), JSONObject.class);
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }else{
                    // Other result codes get a readable message from ErrorCodeUtils, built from
                    // the code and the value field.
                    String errorMsg = ErrorCodeUtils.getError(FreezeNewUserPresellActivity.this, (Integer)jsonObject.get("result"),jsonObject.get("value"));
                    message.obj = getString(R.string.requestfailed)+errorMsg;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Bad JSON, or a value that is not an array, ends here as the request-failed text
                // plus the exception message.
                message.obj = getString(R.string.requestfailed)+e.getMessage();
                uiHandler.sendMessage(message);
            }
            // Null when parsing failed; otherwise the fastjson object, which is a Map, is passed
            // on to onResponse.
            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures, including timeouts, are shown as a toast and logged.
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e( "TAG", getResources().getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            // Only logs, because the rows were already handed to uiHandler during parsing.
            Log.e( "TAG", "onResponse："+"complete");
        }
    }


}
