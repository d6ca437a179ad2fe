/*
 * Shows a searchable, pull-to-refresh list of IC card records fetched from the server. The list
 * can be scoped to one user passed in as a JSON intent extra. Rows can be deleted after
 * confirmation, and the toolbar opens the add screen. getvals posts the login id, optional user
 * idx and search text as JSON; the OkHttp callbacks parse each reply and hand the result to
 * uiHandler as a Message whose what code picks the UI action. A successful delete posts code 3,
 * which calls getvals again so the list matches the server.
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
import com.evdavan.william.adapter.FreezeNewUserRfAdapter;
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

public class FreezeNewUserRfActivity extends AppCompatActivity {



    /**
     * Built in initView over valList; handler case 2 replaces its contents with each fetched list.
     */
    private FreezeNewUserRfAdapter adapter=null;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter at construction; it stays empty until the first
     * successful list reply.
     */
    private List<JSONObject> valList = new ArrayList<>();
    /**
     * Shows the scoped user's Nam value, and is hidden when no userInfo extra was given.
     */
    private TextView tv_nam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user_rf);

        // Without this extra userInfo stays null, so list requests omit uid, the name label hides
        // and the add screen gets no user.
        if (getIntent().hasExtra("userInfo")) {
            userInfo = JSONObject.parseObject(getIntent().getStringExtra("userInfo"));
        }

        // initView ends with a getvals call and onResume follows onCreate, so a fresh start sends
        // two list requests.
        initView();
    }




    @Override
    protected void onResume() {
        // Reloading on every resume picks up cards added in FreezeNewUserRfAddActivity once that
        // screen returns here.
        super.onResume();
        getvals();            //获取列表
    }

    private void initView() {
        refreshLayout=findViewById(R.id.swiperefreshlayoutTenant);

        et_search=findViewById(R.id.et_search);
        tv_search=findViewById(R.id.tv_search);
        tv_cancel=findViewById(R.id.tv_cancel);
        listView= findViewById(R.id.lv);
        tv_nam= findViewById(R.id.tv_nam);
        // Starting with an empty field means the first request sends an empty ckv and getvals
        // hides the cancel button.
        et_search.setText("");


        if (userInfo == null) {
            tv_nam.setVisibility(View.GONE);
        } else {
            tv_nam.setVisibility(View.VISIBLE);
            // The label reads the chongdianzhuangyonghu string, a colon, then the user's Nam
            // field.
            tv_nam.setText(getString(R.string.chongdianzhuangyonghu)+":"+userInfo.getString("Nam"));
        }

        Toolbar toolbar = findViewById(R.id.toolbar_token);

        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");

        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        // The inflated menu supplies action_add_device, the only item the click listener acts on.
        toolbar.inflateMenu(R.menu.device_list_toolbar_whitemenu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreezeNewUserRfActivity.this.finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(FreezeNewUserRfActivity.this,getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                getvals();
                // The spinner is switched off as soon as the request is queued, not when the reply
                // lands; the list changes later through uiHandler.
                refreshLayout.setRefreshing(false);

            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add_device) {

                    Intent userInfoIntent = new Intent(FreezeNewUserRfActivity.this, FreezeNewUserRfAddActivity.class);
                    if (userInfo != null) {
                        userInfoIntent.putExtra("userInfo", userInfo.toJSONString());
                    }
                    startActivity(userInfoIntent);

                }
                // Returning false for every item, the add action included, reports the click as
                // not consumed.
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
                // Emptying the field before getvals makes the reload unfiltered and hides this
                // cancel button again.
                et_search.setText("");
                getvals();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard toggle runs for every editor action, not only the search key.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                //判断是否是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getvals();

                    // True consumes the search action; other actions return false so default
                    // handling still runs.
                    return true;
                }
                return false;
            }
        });

        adapter = new FreezeNewUserRfAdapter(this,
                R.layout.freezenew_user_rf_item, valList);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        getvals();    //获取列表

    }



    /**
     * Parsed from the userInfo extra; its idx becomes uid in list requests and it is forwarded as
     * JSON text to the add screen.
     */
    private JSONObject userInfo=null;

    //请求IC卡列表，ckv为搜索框内容
    protected void getvals() {

        // Example body with a user and search text "A1": {"loginid":…,"uid":<idx>,"ckv":"A1"};
        // without a user the uid key is absent.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        if(userInfo!=null) {
            jsonObject.put("uid", userInfo.getIntValue("idx"));
        }
        jsonObject.put("ckv", et_search.getText().toString());

        // Cancel is shown only while a search term is present, so searching "A1" shows it and an
        // empty field hides it.
        if(et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }

        // Connect, read and write timeouts are each 5000 ms; a request that fails at the transport
        // level ends in getvalsCallback.onError.
        OkHttpUtils
                .postString()
                .url(    Host.freezeNew_rf_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new FreezeNewUserRfActivity.getvalsCallback());
    }

    /**
     * Created during activity construction on the main thread, so messages from the callbacks are
     * handled on the UI thread, where toasts, dialogs and adapter changes happen. Code 0 toasts
     * msg.obj when it is a non-null String; code 1 toasts and shows a dialog whose OK button
     * finishes the activity.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
//在不同状态下的显示
            switch (msg.what) {
                case 0:String json = (String) msg.obj;
                    if (json != null) {
                        Toast.makeText(FreezeNewUserRfActivity.this, json, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Toast.makeText(FreezeNewUserRfActivity.this, getString(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(FreezeNewUserRfActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FreezeNewUserRfActivity.this.finish();
                        }
                    });
                    builder.setMessage(getString(R.string.shezhichenggong));
                    // 显示
                    builder.show();
                    break;
                // Case 2 fills the adapter from the list in msg.obj; case 3 is what a successful
                // delete sends, so it shows the message and reloads the list.
                case 2: adapter.clear();
                    // The cast relies on msg.obj being the List<JSONObject> that getvalsCallback
                    // builds for code 2.
                    adapter.addAll((List<JSONObject>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    Toast.makeText(FreezeNewUserRfActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // The reload re-sends the current search text, so a filtered view stays
                    // filtered after a delete.
                    getvals();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });


    /**
     * Turns a list reply into a Message: code 2 carrying the parsed records when result is 200,
     * otherwise code 0 carrying error text.
     */
    public class getvalsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message msg = uiHandler.obtainMessage();

            // Defaulting to 0 means every path that misses the success branch ends as a toast.
            msg.what = 0;
            JSONObject respObj = null;

            try {
                String str = response.body().string();

                response.headers().toString();

                respObj = JSONObject.parseObject(str);

                // result is read as an Integer, and 200 means value holds a JSON array of records.
                if ((Integer) respObj.get("result") == 200) {
                    // The parsed list travels in msg.obj, and case 2 copies it into the adapter
                    // on the UI thread.
                    msg.obj = JSONObject.parseArray(respObj.getString("value"), JSONObject.class);
                    msg.what = 2;
                    uiHandler.sendMessage(msg);

                } else {                    //据返回值判断错误进行
                    // Other result codes become text through ErrorCodeUtils from the code and
                    // value; the toast is the requestfailed string followed by that text.
                    String error = ErrorCodeUtils.getError(FreezeNewUserRfActivity.this, (Integer) respObj.get("result"), respObj.get("value"));
                    msg.obj = getString(R.string.requestfailed)  + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A body read failure, unparsable JSON or a missing result lands here, and the
                // toast appends the exception message.
                msg.obj = getString(R.string.requestfailed)  + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // Returns null when parsing failed before respObj was set; onResponse only logs, so
            // the value goes no further.
            return respObj;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // Transport failures such as a timeout arrive here instead of parseNetworkResponse, so
            // the text goes to case 0 and is also logged.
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
     * Asks for confirmation before deleting one row, showing its rfnam; nothing is sent to the
     * server unless the positive button is pressed.
     */
    public void onclickDelete(JSONObject jsonObject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FreezeNewUserRfActivity.this);
        builder.setTitle(getString(R.string.删除充电桩IC卡));
        builder.setIcon(R.drawable.ic_error);

        builder.setMessage(getString(R.string.IC卡) + ": " + jsonObject.getString("rfnam") + "\n");

        // idx is read before the dialog opens and captured as final, so the listener passes this
        // row's id to deleteRf.
        final int rfid = jsonObject.getIntValue("idx");
        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteRf(rfid);
            }
        });

        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; the list is left as it is.
                dialog.dismiss();
            }
        });

        builder.show();

    }

    //请求删除指定idx的IC卡
    protected void deleteRf(int idx) {

        // Example body for row 42: {"loginid":…,"idx":42}; the same 5000 ms timeouts as the list
        // request apply.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("idx", idx);

        OkHttpUtils
                .postString()
                .url(    Host.freezenew_rf_deleteUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new FreezeNewUserRfActivity.deleteCallback());
    }

    /**
     * Turns a delete reply into a Message: code 3 with a success string when result is 200,
     * otherwise code 0 with failure text.
     */
    public class deleteCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map respObj = null;
            try {

                String str = response.body().string();
                response.headers().toString();

                respObj = JSONObject.parseObject(str);

                Message msg = uiHandler.obtainMessage();
                if ((Integer) respObj.get("result") == 200) {
                    msg.obj = getString(R.string.shanchuchenggong) + "! ";
                    msg.what = 3;
                } else {
                    // The failure toast is the shanchushibai string, "! " and the ErrorCodeUtils
                    // text built from result and value.
                    String error = ErrorCodeUtils.getError(FreezeNewUserRfActivity.this, (Integer) respObj.get("result"), respObj.get("value"));

                    msg.obj = getString(R.string.shanchushibai) + "! " + error;
                    msg.what = 0;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                // Unlike the list callback, the exception message is left out here and the toast
                // carries only the failure string.
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shanchushibai) + "! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            // Returns null when parsing failed before respObj was set; onResponse only logs.
            return respObj;

        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A transport failure on delete is logged and shown as a toast.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.shanchushibai) + "! " + e.getMessage();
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
