/*
 * Shows a searchable list of log records taken from the log endpoint. Each fetch posts the login
 * id and the search text. The callback replaces valList with the reply's "value" array, and
 * handler code 2 copies valList into the adapter. Fetches start from initView, onResume,
 * pull-to-refresh, the search and cancel buttons and the keyboard search key, so the first open
 * sends two requests.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.Context;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.ConcensDifmetlogAdapter;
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

public class ConcenDifmetlogActivity extends AppCompatActivity {
    private ListView listView;
    private ConcensDifmetlogAdapter adapter = null;
    /**
     * Shared by the callback, which clears and reassigns it, and by uiHandler, which copies it
     * into the adapter.
     */
    private List<JSONObject> valList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;

    EditText editId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concen_difmetlog);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any filter so returning to the screen lists every entry.
        et_search.setText("");
        getLogsList();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.swiperefreshlayoutTenant);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        et_search.setText("");

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_token);
        toolBar.setNavigationIcon(R.mipmap.backw);
        toolBar.setTitle("");
        toolBar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcenDifmetlogActivity.this.finish();
            }
        });

        listView = findViewById(R.id.listView);//找到listview

        //下啦刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(ConcenDifmetlogActivity.this, getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                // The list is emptied before the new fetch; the adapter changes only when the
                // reply arrives.
                if (valList != null) {
                    if (valList.size() != 0) {
                        valList.clear();
                    }
                }
                getLogsList();
                // Stops the animation right after sending the request, without waiting for the
                // reply.
                refreshLayout.setRefreshing(false); // 结束刷新动画
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLogsList();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before fetching also hides tv_cancel again inside getLogsList.
                et_search.setText("");
                getLogsList();
            }
        });

        //软键盘搜索事件
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getLogsList();
                    return true;
                }
                return false;
            }
        });

        //设置适配器
        adapter = new ConcensDifmetlogAdapter(ConcenDifmetlogActivity.this, R.layout.concen_difmetlog_item, valList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        getLogsList();
    }

    /**
     * Sends the current search text as "ckv"; an empty string asks for the unfiltered list.
     * tv_cancel is shown only while the text is not empty.
     */
    protected void getLogsList() {
        JSONObject loginobj = new JSONObject();
        loginobj.put("loginid", Host.getLoginid());
        loginobj.put("ckv", et_search.getText().toString());

        if(et_search.getText().toString().equals("")){
            tv_cancel.setVisibility(View.GONE);
        }else{
            tv_cancel.setVisibility(View.VISIBLE);
        }

        OkHttpUtils
                .postString()
                .url(Host.metConcenDifmetlogUrl())
                .content(loginobj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetLogsCallback());
    }

    /**
     * A reply can arrive after the activity is gone, and showing a dialog then would fail, so it
     * is skipped.
     */
    private void showProblem(String s) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConcenDifmetlogActivity.this);
        alertDialog.setTitle(getString(R.string.dishi));
        alertDialog.setPositiveButton(getString(R.string.haode), null);
        alertDialog.setMessage(s);
        if (!isDestroyed()) alertDialog.show();
    }

    /**
     * Code 0 shows the error in a dialog when text is present. Code 2 rebuilds the adapter from
     * valList and toasts the success text.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case 0: // 错误提示
                    message = (String) msg.obj;
                    if(message!=null){
                        showProblem(message);
                    }
                    break;
                case 2: // 列表已获取
                    adapter.clear();
                    adapter.addAll(valList);
                    adapter.notifyDataSetChanged();
                    message = (String) msg.obj;
                    if (message != null) {
                        Toast.makeText(ConcenDifmetlogActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Clears valList before parsing. On result 200, the "value" array becomes a list of JSONObject
     * with code 2; otherwise the error text from ErrorCodeUtils is sent with code 0. Both of those
     * paths send one message after the if; the catch sends its own message for bad or missing
     * fields.
     */
    public class GetLogsCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            valList.clear();
            JSONObject loginobj = null;

            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            try {
                String json = response.body().string();
                String headers = response.headers().toString();
                loginobj = JSONObject.parseObject(json);
                if ((Integer) loginobj.get("result") == 200) {
                    JSONArray values = loginobj.getJSONArray("value");
                    valList = JSONObject.parseArray(values.toJSONString(), JSONObject.class);
                    uiMessage.what = 2;
                    uiMessage.obj = getString(R.string.requestsucceed);
                } else {
                    String error = ErrorCodeUtils.getError(ConcenDifmetlogActivity.this, (Integer) loginobj.get("result"), loginobj.get("value"));
                    uiMessage.obj = getString(R.string.requestfailed) + error;
                }
                uiHandler.sendMessage(uiMessage);
            } catch (Exception e) {
                uiMessage.obj = getString(R.string.requestfailed)+ e.getMessage();
                uiHandler.sendMessage(uiMessage);
            }

            return loginobj;
        }

        /**
         * Request failures show a dialog through code 0 and are logged.
         */
        @Override
        public void onError(Call call, Exception e, int i) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getResources().getString(R.string.requestfailed)+e.getMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
            Log.e("TAG", getResources().getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
