/*
 * Shows the meters linked to one concentrator and posts the ticked and unticked meter numbers back
 * to the server. onResume calls getMeterList. GetMeterListCallback parses the reply, tags every
 * row with a ck flag and fills meterList through uiHandler. The handler's callback dismisses the
 * waiting dialog, then shows an alert, shows a toast, or rebuilds the filtered view through
 * searchOffline. searchOffline displays a filtered copy of meterList and updates the ticked count,
 * while setMetForConcen sends every loaded row. After a successful save, a dialog appears and its
 * OK button closes the activity.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.ConcenSetAdapter;
import com.evdavan.william.entity.bean.ConcensListResponse;
import com.evdavan.william.entity.bean.GetMets2PublicResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 下载表到集中器
 */
public class ConcenSetActivity extends AppCompatActivity {

    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private LinearLayout ll_question1;
    private LinearLayout ll_difmetwarm;
    private ProgressDialog waitingDialog;
    private ListView lv_concenset;
    private TextView tv_concens;
    private TextView tv_concenset_cnt;
    /**
     * GetMeterListCallback gives every row a boolean ck: true for meters from the server's s array
     * and false for those from us. searchOffline, cbOnclick and setMetForConcen all read that
     * flag.
     */
    public List<JSONObject> meterList = new ArrayList<>();
    private ConcenSetAdapter adapter;
    //集中器对象
    public ConcensListResponse concenInfo;
    private Button btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concen_set);

        //接收传递的集中器对象
        concenInfo = (ConcensListResponse) getIntent().getSerializableExtra(
                "concenInfo");
        //初始化控件
        initView();
    }

    /**
     * Loading in onResume rather than onCreate means the first load refetches the meters. So does
     * every return to this screen, including coming back from the add screen that the toolbar
     * opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //获取集中器下的所有表
        getMeterList();

    }

    //初始化控件
    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        ll_question1 = (LinearLayout) findViewById(R.id.ll_question1);
        ll_difmetwarm = (LinearLayout) findViewById(R.id.ll_difmetwarm);
        // An empty query makes the first searchOffline run keep every row and hide the cancel
        // button.
        et_search.setText("");
        //等待框
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        //顶部工具栏
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // The back arrow closes the activity unless onlyClickOne.check() returns true, in which
        // case the click is dropped.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                finish();
            }
        });


        // Refresh is guarded by onlyClickOne and add-device is not; the listener returns false for
        // both items.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_refresh) {
                    if (onlyClickOne.check()) return false;
                    getMeterList();
                }
                /*
                 * 添加集中器下的表
                 * */
                if (id == R.id.action_add_device) {
                    //跳转到添加界面
                    Intent intent = new Intent(ConcenSetActivity.this, ConcenAdddifmetActivity.class);
                    //传递集中器对象到添加界面
                    intent.putExtra("concenInfo", concenInfo);
                    startActivity(intent);
                }
                return false;
            }
        });

        tv_concens = (TextView) findViewById(R.id.tv_concens);
        tv_concenset_cnt = (TextView) findViewById(R.id.tv_concenset_cnt);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Any exception while filling the header is only printed to stderr, and it can leave the
        // toolbar without an inflated menu.
        try {
            // When concenInfo is null, both the header text and the toolbar menu are skipped.
            if (concenInfo != null) {
                tv_concens.setText(getString(R.string.jzq1) + ":" + concenInfo.getI().toString() + "(" + concenInfo.getN() + ")");

                /*
                 * 查看该集中器型号是不是差异型集中器,款式不一样
                 * */
                if (MeterTypeUtils.isConcentrators_differ(concenInfo.getI().toString())) {
                    // For the differing concentrator type, the filter row and submit button are
                    // hidden and the warning layout is shown. A different toolbar menu is also
                    // inflated than for other types.
                    ll_question1.setVisibility(View.GONE);
                    ll_difmetwarm.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.GONE);
                    toolbar.inflateMenu(R.menu.device_list_toolbar_menu);

                } else {
                    toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        //搜索按钮
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                searchOffline();

            }
        });

        // onlyClickOne is checked before the action type. Only the keyboard search action filters
        // the list; other actions return false and keep their default handling.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onlyClickOne.check()) return false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOffline();
                    return true;
                }
                return false;
            }
        });


        //取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                // Clearing the text before searching makes every row visible again and hides the
                // cancel button.
                et_search.setText("");
                searchOffline();

            }
        });

        //筛选条件
        //出厂表编号
        ll_question1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                // Sends the full meterList, not the rows currently shown by a search.
                setMetForConcen(meterList);
            }
        });
        lv_concenset = (ListView) findViewById(R.id.lv_concenset);
        // The adapter starts out wrapping meterList itself, so the in-place clear and addAll in
        // GetMeterListCallback show up after notifyDataSetChanged. searchOffline later swaps in
        // adapters over filtered copies.
        adapter = new ConcenSetAdapter(ConcenSetActivity.this, R.layout.concenset_item, meterList);
        lv_concenset.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //隐藏软件盘
        InputMethodManager manager = ((InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);//hide
    }

    /*
     * 等待框
     * */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        //允许返回键事件
        waitingDialog.setCancelable(true);
        // The back key may cancel the dialog, but a touch outside may not. Both cancel paths only
        // dismiss it, so the HTTP request keeps running and its handler message still arrives.
        waitingDialog.setCanceledOnTouchOutside(false);
        //为弹层取消事件增加事件
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /*
     * 在列表中搜索表
     * */
    private void searchOffline() {
        //隐藏软件盘
        InputMethodManager imm = ((InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

        //控制显示取消按钮
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }
        // selects is a new list, so filtering never removes rows from meterList. cnt counts ticked
        // rows across all of meterList, since every ticked row is kept.
        List<JSONObject> selects = new ArrayList<>();
        int cnt = 0;
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }
        // 表号筛选条件
        for (JSONObject user : this.meterList) {
            // Ticked rows are kept whatever the query, so a search never hides a meter that will
            // be sent as ticked. Unticked rows are kept only when their text matches.
            if (user.getBoolean("ck")) {
                // 统计勾选数量
                cnt++;
                selects.add(user);
            } else {
                // For example, mI 1002 with mN "A7" gives "1002A7", which matches "02A" but not
                // "7A". An empty query is contained in every string, so all rows pass.
                if ((user.getLong("mI").toString() + user.getString("mN")).contains(et_search.getText().toString())) {
                    selects.add(user);
                }
            }
        }

        tv_concenset_cnt.setText(getString(R.string.dangqianjizhongqixia) + " " + cnt + " " + getString(R.string.zhizibiao));
        // A fresh adapter over selects replaces the current one, while the row objects themselves
        // stay shared with meterList.
        adapter = new ConcenSetAdapter(ConcenSetActivity.this, R.layout.concenset_item, selects);
        lv_concenset.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /*
     *获取表
     */
    protected void getMeterList() {
        //展示加载框
        waitingDialog.show();
        // The body carries loginid, cid as the string form of concenInfo.getI(), and stu fixed at
        // 1. concenInfo must already be set from the intent here.
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        // 集中器编号
        json.put("cid", concenInfo.getI().toString());
        json.put("stu", 1);
        // Connect, read and write timeouts are each 5000 ms, and GetMeterListCallback reports the
        // outcome through uiHandler.
        OkHttpUtils.postString().url(Host.getMetForConcens())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new ConcenSetActivity.GetMeterListCallback());
    }

    /*
    下载表
    */
    protected void setMetForConcen(List<JSONObject> meterList) {
        //展示加载框
        waitingDialog.show();
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        // 已绑定表编号
        JSONArray s = new JSONArray();
        // 未绑定表编号
        JSONArray us = new JSONArray();
        // Reads the field this.meterList, so rows hidden by a search are still sent. Every row
        // goes by its ck flag into exactly one array, s for ticked and us for the rest.
        for (JSONObject user : this.meterList) {
            if (user.getBoolean("ck")) {
                s.add(user.getLong("mI"));
            } else {
                us.add(user.getLong("mI"));
            }
        }
        json.put("s", s);
        json.put("us", us);
        // 集中器id
        json.put("cI", concenInfo.getI());
        // Unlike getMeterList, the concentrator goes in as cI using concenInfo.getI() itself
        // rather than its string form.
        OkHttpUtils.postString().url(Host.setMetToConcens())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new ConcenSetActivity.SetMetToConcensCallback());
    }

    /**
     * Every message first dismisses the waiting dialog. Then what selects the reaction: 0 shows an
     * alert with obj, 2 shows the success dialog, 3 shows a toast, and 6 shows an optional toast
     * and then reruns searchOffline.
     */
    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            waitingDialog.dismiss();
            switch (msg.what) {
                //网络请求错误
                case 0:
                    // A null obj skips the alert, leaving only the dismissed dialog.
                    String val = (String) msg.obj;
                    if (val != null) {
                        showProblem(val);
                    }
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConcenSetActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    // The activity closes only when the user taps OK, so the success dialog stays
                    // up until acknowledged.
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击PositiveButton按钮事件
                            finish();
                        }
                    });
                    builder.setMessage(getString(R.string.xgcg));
                    builder.show();
                    break;
                case 3:
                    String val3 = (String) msg.obj;
                    if (val3 != null) {
                        Toast.makeText(ConcenSetActivity.this, val3, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    String val6 = (String) msg.obj;
                    if (val6 != null) {
                        Toast.makeText(ConcenSetActivity.this, val6, Toast.LENGTH_SHORT).show();
                    }
                    // searchOffline reapplies the current query to the freshly loaded meterList
                    // and refreshes the ticked count.
                    searchOffline();
            }
            return false;
        }
    };
    /**
     * The handler is created as a field while the activity is built on the main thread, so its
     * callback runs there even for messages sent from network callbacks.
     */
    public Handler uiHandler = new Handler(callback);

    /**
     * Recounts the ticked rows in the given list and updates the same label that searchOffline
     * sets, without changing which rows are shown.
     */
    public void cbOnclick(List<JSONObject> meterList) {
        int cnt = 0;
        for (JSONObject user : meterList) {
            if (user.getBoolean("ck")) {
                // 统计勾选数量
                cnt++;

            }
        }
        tv_concenset_cnt.setText(getString(R.string.dangqianjizhongqixia) + " " + cnt + " " + getString(R.string.zhizibiao));

    }

    /*
     * 获取表回调
     * */
    public class GetMeterListCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // msg defaults to what 0, so any path that misses the success branch is reported as an
            // error alert.
            Message msg = uiHandler.obtainMessage();
            String str = "";
            msg.what = 0;
            Map result = null;
            try {
                // The body can be read only once, so it is kept in str and reused for both parses.
                str = response.body().string();
                response.headers().toString();
                result = JSONObject.parseObject(str);
                String error;
                // The cast needs result to be an Integer. A missing result, value, s or us throws
                // and lands in the catch, and so does any other type.
                if ((int) result.get("result") == 200) {

                    ResultBody resultBody = JSON.parseObject(str,
                            new TypeReference<ResultBody<List<GetMets2PublicResponse>>>() {
                            });
                    // 在结果中获取表列表
                    JSONObject value = (JSONObject) result.get("value");
                    // Built here and swapped into meterList on the UI thread only on success, so a
                    // failed reload keeps the previous meters.
                    List<JSONObject> rows = new ArrayList<>();
                    JSONArray arrayAll = (JSONArray) value.get("s");
                    JSONArray arrayNone = (JSONArray) value.get("us");
                    // Rows from s get ck true and rows from us get ck false, and the s rows go
                    // first, so ticked meters head the list.
                    for (JSONObject user : (Iterable<JSONObject>) (Iterable) arrayAll) {
                        user.put("ck", true);
                        rows.add(user);
                    }
                    for (JSONObject user : (Iterable<JSONObject>) (Iterable) arrayNone) {
                        user.put("ck", false);
                        rows.add(user);
                    }
                    // Runs on the UI thread before the code 6 message below, which reads meterList.
                    uiHandler.post(() -> {
                        meterList.clear();
                        meterList.addAll(rows);
                        adapter.notifyDataSetChanged();
                    });
                    // obj stays null on success, so code 6 shows no toast and only reruns
                    // searchOffline.
                    msg.what = 6;
                } else {
                    // The text returned by ErrorCodeUtils.getError for this code and value is
                    // appended to the request-failed prefix and shown in an alert.
                    error = ErrorCodeUtils.getError(ConcenSetActivity.this, (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.requestfailed) + error;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception ex) {
                // A parse or cast failure drops any detail and reports only the generic
                // request-failed text.
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            // The returned map goes to onResponse, which only logs; all UI work has already been
            // queued on uiHandler.
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Request failures arrive here instead of parseNetworkResponse and appear as an alert
            // with the exception message appended.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /*
     * 下载表回调
     * */
    public class SetMetToConcensCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Follows the same flow as GetMeterListCallback, but success is code 2 with nothing to
            // parse, and a parse failure reports glgterror instead.
            Message msg = uiHandler.obtainMessage();
            String str = "";
            msg.what = 0;
            Map result = null;
            try {
                str = response.body().string();
                response.headers().toString();
                result = JSONObject.parseObject(str);
                String error;
                if ((int) result.get("result") == 200) {
                    msg.what = 2;
                } else {
                    error = ErrorCodeUtils.getError(ConcenSetActivity.this, (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.requestfailed) + error;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception ex) {
                msg.obj = getString(R.string.glgterror);
                uiHandler.sendMessage(msg);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }


    //操作防抖
    AntiShake onlyClickOne = new AntiShake();

    /*
     * 讯息窗口
     */
    private void showProblem(String problem) {

        // A plain alert whose OK button has no action, used for code 0 errors.
        AlertDialog.Builder builder = new AlertDialog.Builder(ConcenSetActivity.this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(problem);
        builder.show();
    }

}
