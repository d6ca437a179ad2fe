/*
 * Shows a searchable list of QR records, filtered to one user when a "userInfo" JSON extra is
 * supplied, and lets a record be deleted or a new one added from the toolbar menu. getvals posts
 * the login id, optional user idx and search text as JSON, and getvalsCallback parses the reply
 * into valList. Network callbacks reach the screen only through uiHandler Messages, whose what
 * code picks the action: 0 shows a toast, 2 copies valList into the adapter, and 3 shows a toast
 * and reloads. Deletion runs through onclickDelete's confirm dialog, then deleteQr and
 * deleteCallback, whose success message triggers a fresh getvals.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import com.evdavan.william.adapter.FreezeNewUserQrAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class FreezeNewUserQrActivity extends AppCompatActivity {

    /**
     * Parsed from the launch extra and null when absent; it decides whether the list is filtered
     * by "uid" and whether the name banner is shown.
     */
    private JSONObject userInfo;

    private ListView listView;
    private TextView tv_nam;
    private FreezeNewUserQrAdapter adapter = null;
    /**
     * Replaced wholesale by getvalsCallback on each successful fetch, so the adapter is refilled
     * from it by uiHandler rather than kept bound to this reference.
     */
    private List<JSONObject> valList = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;//刷新
    private EditText et_search; //搜索
    private TextView tv_search;//搜索按钮
    private TextView tv_cancel;//取消搜索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user_qr);
        // Must run before initView, which reads userInfo for the banner and fires the first
        // getvals.
        if (getIntent().hasExtra("userInfo"))
            userInfo = JSONObject.parseObject(getIntent().getStringExtra("userInfo"));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns, for example after FreezeNewUserQrAddActivity
        // closes; on a fresh start this follows the request already made by initView.
        getvals();
    }

    private void initView() {

        refreshLayout = findViewById(R.id.swiperefreshlayoutTenant);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        listView = (ListView) findViewById(R.id.lv);
        tv_nam = (TextView) findViewById(R.id.tv_nam);
        // Starting with empty text means the first request sends an empty "ckv" and the cancel
        // button starts hidden.
        et_search.setText("");
        if (userInfo == null)
            tv_nam.setVisibility(View.GONE);
        else {
            tv_nam.setVisibility(View.VISIBLE);
            tv_nam.setText(getString(R.string.chongdianzhuangyonghu) + ":" + userInfo.getString("Nam"));
        }

        Toolbar toolbar = findViewById(R.id.toolbar_token);
        /**
         * 左侧图标以及其点击事件
         */
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.inflateMenu(R.menu.device_list_toolbar_whitemenu);// 设置右上角的填充菜单
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(FreezeNewUserQrActivity.this, getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                getvals();
                // The spinner stops as soon as the request is queued, not when the reply arrives,
                // because the request is asynchronous.
                refreshLayout.setRefreshing(false);//停止刷新
            }
        });

        // 设置右上角的填充菜单
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Only the add item opens the add screen, passing the same userInfo so new records
                // belong to the same user; returning false leaves the event unconsumed.
                if (item.getItemId() == R.id.action_add_device) {

                    Intent intent = new Intent(FreezeNewUserQrActivity.this, FreezeNewUserQrAddActivity.class);
                    if (userInfo != null)
                        intent.putExtra("userInfo", userInfo.toJSONString());
                    startActivity(intent);
                }
                return false;
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvals();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                getvals();
            }
        });
        //添加search监听事件
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is toggled for any editor action, but only the IME search action
                // runs a query and consumes the event.
                InputMethodManager imm = (InputMethodManager) FreezeNewUserQrActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // “软键盘搜索”按键的响应
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getvals();

                    return true;
                }
                return false;
            }

        });

        // The adapter starts on the empty valList and is filled later by uiHandler case 2.
        adapter = new FreezeNewUserQrAdapter(this, R.layout.freezenew_user_qr_item, valList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getvals();
    }

    /**
     * Each call sends the current search box text, so search, cancel, refresh and resume all rerun
     * the same query with whatever text is present.
     */
    protected void getvals() {
        JSONObject jsStr = new JSONObject();
        jsStr.put("loginid", Host.getLoginid());
        // Without userInfo no "uid" key is sent at all, rather than a zero.
        if (userInfo != null)
            jsStr.put("uid", userInfo.getIntValue("idx"));
        jsStr.put("ckv", et_search.getText().toString());
        // The cancel button is visible only while a non-empty search is active; for example, text
        // "A1" shows it and an empty box hides it.
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }

        RequestCall request = null;
        // Connect, read and write timeouts are each 5 * 1000 = 5000 ms; a timeout ends in the
        // callback's onError.
        request = OkHttpUtils.postString()
                .url(Host.freezeNew_openid_listUrl())
                .content(jsStr.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5 * 1000).readTimeOut(5 * 1000).writeTimeOut(5 * 1000);

        request.execute(new getvalsCallback());
    }

    /**
     * The UI is updated only through messages posted to uiHandler, never from these callback
     * methods directly.
     */
    public class getvalsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            JSONObject map = null;
            String string = null;
            // what starts at 0, the toast case, and becomes 2 only on a successful result, so
            // every failure path shows a toast.
            Message msg = uiHandler.obtainMessage();

            msg.what = 0;
            try {
                string = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(string);
                // The field is emptied before the result check, so after a failed reply valList is
                // empty while the adapter still shows the old rows until a later case 2.
                valList.clear();
                if (((Integer) map.get("result")) == 200) {
                    // A result of 200 makes "value" parse as an array of objects; a missing or
                    // non-numeric "result" fails the cast or unboxing and ends in the catch below.
                    valList = (JSONObject.parseArray(map.getString("value"), JSONObject.class));
                    {
                        msg.what = 2;//刷新列表
                        uiHandler.sendMessage(msg);
                    }
                } else {

                    // Any non-200 code, with the server's "value", is turned into readable text by
                    // ErrorCodeUtils and appended to the request-failed prefix.
                    String errstr = ErrorCodeUtils.getError(FreezeNewUserQrActivity.this, ((Integer) map.get("result")), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + errstr;
                    uiHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // May return null when parsing failed; onResponse only logs and does not read it.
            return map;

        }

        /**
         * Transport failures, including the 5 second timeouts, also reach the user as a case 0
         * toast.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());

        }


        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * Shows the record's "nam" in a confirm dialog; nothing is sent unless the delete button is
     * pressed.
     */
    public void onclickDelete(JSONObject valueObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FreezeNewUserQrActivity.this);
        builder.setTitle(getString(R.string.删除充电桩二维码));
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.二维码) + ": " + valueObj.getString("nam") + "\n");
        // The idx is read once here and captured for the button listener, so the request uses the
        // value the dialog was opened with.
        final int  qrid = valueObj.getIntValue("idx");
        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteQr(qrid);
            }
        });
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        builder.show();
    }

    /**
     * The body carries only the login id and the record idx, and the reply goes to deleteCallback.
     */
    protected void deleteQr(int id) {

        JSONObject jsStr = new JSONObject();
        jsStr.put("loginid", Host.getLoginid());
        jsStr.put("idx", id);

        RequestCall request = null;
        request = OkHttpUtils.postString()
                .url(Host.freezenew_openid_deleteUrl())
                .content(jsStr.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5 * 1000).readTimeOut(5 * 1000).writeTimeOut(5 * 1000);

        request.execute(new deleteCallback());
    }

    /**
     * A successful delete posts case 3, which reloads the list; failures post case 0, which only
     * shows a toast.
     */
    public class deleteCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            String string = null;

            try {
                string = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(string);
                Message msg = uiHandler.obtainMessage();
                {
                    // For example result 200 gives the success text with what 3, while any other
                    // code gives the failure text plus ErrorCodeUtils detail with what 0.
                    if (((Integer) map.get("result")) == 200) {

                        msg.obj = getString(R.string.shanchuchenggong) + "! ";
                        msg.what = 3;

                    } else {
                        String errstr = ErrorCodeUtils.getError(FreezeNewUserQrActivity.this, ((Integer) map.get("result")), map.get("value"));

                        msg.obj = getString(R.string.shanchushibai) + "! " + errstr;
                        msg.what = 0;
                    }

                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse errors here show only the generic failure text, without the exception
                // message.
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shanchushibai) + "! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

            return map;

        }

        /**
         * Unlike the list callback, a transport failure on delete is only logged and shows nothing
         * on screen.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());

        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper,
     * where touching views and the adapter is allowed.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A null obj shows no toast.
                case 0:
                    String desc = (String) msg.obj;
                    if (desc != null)
                        Toast.makeText(FreezeNewUserQrActivity.this, desc, Toast.LENGTH_SHORT).show();
                    break;
                // Clears the adapter first, so an empty valList leaves an empty list on screen.
                case 2:
                    adapter.clear();
                    adapter.addAll(valList);
                    adapter.notifyDataSetChanged();
                    break;
                // Reloads through getvals so the deleted record disappears using the current
                // search text.
                case 3:
                    Toast.makeText(FreezeNewUserQrActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    getvals();
                    break;
                // Shows a success toast and a dialog whose button closes the screen.
                case 1:
                    Toast.makeText(FreezeNewUserQrActivity.this, FreezeNewUserQrActivity.this.getString(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(FreezeNewUserQrActivity.this);
                    builder.setTitle(FreezeNewUserQrActivity.this.getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setMessage(FreezeNewUserQrActivity.this.getString(R.string.shezhichenggong));
                    builder.show();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });
}
