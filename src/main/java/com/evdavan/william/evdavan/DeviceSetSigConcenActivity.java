/*
 * Lets the user choose which sub-meters belong to the concentrator passed in the "meterInfo"
 * extra, and submits that choice. Loading is a chain of JSON POSTs. The sub-meter request fills
 * allsubmets and starts the link request. The link callback builds rows, linked ones first and
 * checked, and posts code 3 to uiHandler. Code 3 replaces submetListNet, refilters and starts the
 * read request, whose reply re-marks each row's "ck" flag from a string of 11-character IDs.
 * submetListNet holds every row; submetList holds the rows matching the search box and backs the
 * adapter, and both hold the same row objects. Submitting sends every checked metid from the full
 * list, and on result 200 the screen closes.
 */
package com.evdavan.william.evdavan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.DeviceSetSigConcenAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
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

public class DeviceSetSigConcenActivity extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    private ListView submetListView;
    private TextView tv_search;
    private CheckBox cb_all;
    private EditText et_search;
    private TextView tv_nam, tv_cancel;
    /**
     * Built over submetList in initView, so list changes only appear after notifyDataSetChanged,
     * which handler codes 2 and 3 call.
     */
    private DeviceSetSigConcenAdapter adapter = null;
    /**
     * Every request sends this meter's ID and the heading shows its name, so the intent must
     * supply the extra or initView fails on it.
     */
    private MeterResponse meterInfo;
    /**
     * Shown by readSigmetConcen and handler code 3, dismissed on every readSigmetConcenCallback
     * path and in onDestroy; the other requests run without it.
     */
    private ProgressDialog waitingDialog;
    private Button btn_submit;
    /**
     * Rows on screen: either all of submetListNet or only those whose metid followed by name
     * contains the search text.
     */
    public List<JSONObject> submetList = new ArrayList<>();
    /**
     * Every row of the last successful load, each with metid (long), name and ck (1 checked, 0
     * not); submit reads ck from here.
     */
    public List<JSONObject> submetListNet = new ArrayList<>();
    /**
     * Raw sub-meter array from the first request; emptied when that request or a submit reply is
     * parsed, and refilled only by a successful getSigmetSub reply.
     */
    public JSONArray allsubmets=new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setsigconcen);
        meterInfo = (MeterResponse) this.getIntent().getSerializableExtra("meterInfo");
        initView();
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
    }

    /**
     * 初始化view
     */
    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutTenant);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        submetListView = findViewById(R.id.lv);
        tv_nam = findViewById(R.id.tv_nam);
        et_search.setText("");
        // Shows the localised label, then the name and meter ID in brackets.
        tv_nam.setText(this.getString(R.string.dianbiaomingchen) + ":" + meterInfo.getName() + " (" + meterInfo.getMeterID() + ")");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_token);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //在这里写刷新后的操作
                Toast.makeText(DeviceSetSigConcenActivity.this, getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                // The spinner stops at once rather than when the reload ends; rows are replaced
                // only if both list requests succeed.
                getSigmetSub();
                refreshLayout.setRefreshing(false);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatelistview();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text makes code 2 show the full list and hide this cancel button again.
                et_search.setText("");
                updatelistview();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is toggled for any editor action, but only the search action
                // filters and consumes the event; other actions return false so default handling
                // still runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索，进行自己要的操作...
                    updatelistview();
                    return true;
                }
                return false;
            }
        });

        //全选checkbox
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Only rows now shown change: with a filter showing 2 of 5 rows, checking sets ck=1 on
            // those 2 and leaves the hidden 3 as they were, and submit still sends any hidden row
            // already checked.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (JSONObject js : submetList) {
                    if (isChecked) {
                        js.put("ck", 1);
                    } else {
                        js.put("ck", 0);
                    }

                    // Rows in submetList are the same objects as in submetListNet, so this match
                    // normally finds js itself; the loop stops at the first equal metid.
                    for (JSONObject js22 : submetListNet) {
                        if (js22.getLongValue("metid") == js.getLongValue("metid")) {
                            if (isChecked) {
                                js22.put("ck", 1);
                            } else {
                                js22.put("ck", 0);
                            }
                            break;
                        }
                    }
                }
                updatelistview();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSigmetConcenn();
            }
        });
        adapter = new DeviceSetSigConcenAdapter(this, R.layout.group_saler_item, submetList);
        //给listview添加适配器
        submetListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Starts the load chain; the list stays empty until its code 3 message arrives.
        getSigmetSub();

    }

    @Override
    protected void onDestroy() {
        // Any exception from dismiss is ignored so super.onDestroy still runs.
        if (waitingDialog != null) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    protected void setWaitingDialog() {
        waitingDialog.setMessage(this.getString(R.string.jiazaizhong));
        waitingDialog.setIndeterminate(true);
        // Back and outside touches cannot close the dialog; the negative button, whose listener
        // does nothing, closes it through the usual AlertDialog button handling, while the request
        // keeps running.
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    //获取从机信息
    protected void getSigmetSub() {
        // Body is loginid plus the meter ID as concenid; connect, read and write timeouts are 5000
        // ms each, and the reply goes to getSigmetSubCallback.
        String param = "";
        JSONObject reqData = new JSONObject();

        reqData.put("loginid", Host.getLoginid());
        reqData.put("concenid", meterInfo.getMeterID());
        param = reqData.toJSONString();

        OkHttpUtils.postString().url(Host.getSigmetSubUrl()).content(param).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new getSigmetSubCallback());
    }

    //获取分集信息
    protected void getSigmetConcen() {
        // Same body as getSigmetSub but another endpoint; called only after allsubmets is set,
        // because its callback builds rows from that array.
        String param = "";
        JSONObject reqData = new JSONObject();

        reqData.put("loginid", Host.getLoginid());
        reqData.put("concenid", meterInfo.getMeterID());
        param = reqData.toJSONString();

        OkHttpUtils.postString().url(Host.getSigmetConcenUrl()).content(param).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new getSigmetConcenCallback());
    }

    //设置分集信息，也就是分配从机列表
    protected void setSigmetConcenn() {
        String param = "";
        JSONObject reqData = new JSONObject();

        reqData.put("loginid", Host.getLoginid());
        reqData.put("concenid", meterInfo.getMeterID());

        // Collects the metid of every checked row in the full list, filtered out or not; an empty
        // array is still sent when nothing is checked.
        JSONArray arr = new JSONArray();
        for (JSONObject js : submetListNet) {
            if (js.getIntValue("ck") == 1) {
                arr.add(js.getLongValue("metid"));
            }
        }
        reqData.put("ary", arr);
        param = reqData.toJSONString();

        OkHttpUtils.postString().url(Host.setSigmetConcenUrl()).content(param).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new setSigmetConcennCallback());
    }

    //读取分集信息
    protected void readSigmetConcen() {
        // Unlike the other requests this sends the meter ID under metid, and shows the dialog
        // first.
        waitingDialog.show();
        String param = "";
        JSONObject reqData = new JSONObject();

        reqData.put("loginid", Host.getLoginid());
        reqData.put("metid", meterInfo.getMeterID());
        param = reqData.toJSONString();

        OkHttpUtils.postString().url(Host.readSigmetConcenUrl()).content(param).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new readSigmetConcenCallback());
    }

    /**
     * Bound to the looper of the thread that creates the activity, so callbacks post here and list
     * and view work run on that thread. Code 0 toasts obj as error text (null skipped), 1 toasts
     * success and finishes, 2 refilters, 3 replaces the full list from obj and then starts the
     * read.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        Toast.makeText(DeviceSetSigConcenActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    //设置成功
                    Toast.makeText(DeviceSetSigConcenActivity.this, DeviceSetSigConcenActivity.this.getString(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    DeviceSetSigConcenActivity.this.finish();
                    break;
                case 2: //查询修改
                    DeviceSetSigConcenActivity.this.submetList.clear();
                    // A row is kept when its metid followed by its name contains the text: metid
                    // 12345 with name "12345(Hall)" gives "1234512345(Hall)", which "Hall"
                    // matches.
                    if (et_search.getText().toString().equals("")) {
                        DeviceSetSigConcenActivity.this.submetList.addAll(DeviceSetSigConcenActivity.this.submetListNet);
                        tv_cancel.setVisibility(View.GONE);
                    } else {
                        tv_cancel.setVisibility(View.VISIBLE);
                        for (JSONObject js : submetListNet) {
                            if ((js.getString("metid") + js.getString("name")).indexOf(et_search.getText().toString()) != -1) {
                                DeviceSetSigConcenActivity.this.submetList.add(js);
                            }
                        }
                    }
                    DeviceSetSigConcenActivity.this.adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // obj is the row list built by getSigmetConcenCallback; the filter below
                    // repeats code 2 because the full list has just changed.
                    DeviceSetSigConcenActivity.this.submetListNet.clear();
                    DeviceSetSigConcenActivity.this.submetListNet.addAll((List<JSONObject>) msg.obj);
                    DeviceSetSigConcenActivity.this.submetList.clear();
                    if (et_search.getText().toString().equals("")) {
                        DeviceSetSigConcenActivity.this.submetList.addAll(DeviceSetSigConcenActivity.this.submetListNet);
                        tv_cancel.setVisibility(View.GONE);
                    } else {
                        tv_cancel.setVisibility(View.VISIBLE);
                        for (JSONObject js : submetListNet) {
                            if ((js.getString("metid") + js.getString("name")).indexOf(et_search.getText().toString()) != -1) {
                                DeviceSetSigConcenActivity.this.submetList.add(js);
                            }
                        }
                    }
                    DeviceSetSigConcenActivity.this.adapter.notifyDataSetChanged();
                    // The read request that follows overwrites every ck with what the concentrator
                    // reports; row order stays as built.
                    DeviceSetSigConcenActivity.this.waitingDialog.show();
                    DeviceSetSigConcenActivity.this.readSigmetConcen();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    protected class setSigmetConcennCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // allsubmets is emptied once the submit reply arrives; on success the activity
            // finishes right after.
            DeviceSetSigConcenActivity.this.allsubmets.clear();
            Message msg = DeviceSetSigConcenActivity.this.uiHandler.obtainMessage();
            msg.what = 0;
            Map responseEntity = null;
            try {
                String jsonStr = response.body().string();
                response.headers().toString();
                responseEntity = JSONObject.parseObject(jsonStr);
                // A missing or non-numeric result throws into the catch, which shows the exception
                // message after the request-failed text.
                if ((Integer) responseEntity.get("result") == 200) {
                    msg.what = 1;
                    DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
                } else {
                    // ErrorCodeUtils turns the result code and value into text that follows the
                    // request-failed prefix in the code 0 toast.
                    String errorstr = ErrorCodeUtils.getError(DeviceSetSigConcenActivity.this, (Integer) responseEntity.get("result"), responseEntity.get("value"));
                    msg.obj = DeviceSetSigConcenActivity.this.getString(R.string.requestfailed) + errorstr;
                    DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = DeviceSetSigConcenActivity.this.getString(R.string.requestfailed) + e.getMessage();
                DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
            }
            // The returned map reaches onResponse, which only logs; all UI work has already been
            // queued on uiHandler.
            return responseEntity;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = DeviceSetSigConcenActivity.this.uiHandler.obtainMessage();
            // A failed submit leaves the screen open with an error toast, so the user can submit
            // again.
            msg.obj = DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
            Log.e("TAG", DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class readSigmetConcenCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            try {
                // Dismissed before parsing, so the dialog closes even if the reply cannot be read.
                DeviceSetSigConcenActivity.this.waitingDialog.dismiss();
            } catch (Exception ex) {

            }
            JSONObject responseEntity = null;
            try {
                String jsonStr = response.body().string();
                response.headers().toString();
                responseEntity = JSONObject.parseObject(jsonStr);
                // On a non-200 result or a parse error nothing changes and no toast is shown; the
                // ck flags from the link request stay.
                if ((Integer) responseEntity.get("result") == 200) {
                    JSONObject js = (JSONObject) responseEntity.get("value");
                    JSONObject js2 = js.getJSONObject("oth");
                    String readstr = js2.getString("readsigmetconcen");
                    // 每 11 个字符是一个表号
                    List<Long> mids = new ArrayList<>();
                    // Only whole 11-character blocks are read: a 25-character string yields IDs
                    // from characters 0–10 and 11–21 and drops the last 3. A block that is not a
                    // number throws into the catch before any ck is changed.
                    for (int i2 = 0; i2 < readstr.length() / 11; i2++) {
                        mids.add(Long.valueOf(readstr.substring(i2 * 11, i2 * 11 + 11)));
                    }
                    // Every row in the full list is set, visible or not: checked when its metid is
                    // among the read IDs, unchecked otherwise; read IDs without a row are ignored.
                    for (JSONObject js22 : DeviceSetSigConcenActivity.this.submetListNet) {
                        if (mids.contains(js22.getLong("metid"))) {
                            js22.put("ck", 1);
                        } else {
                            js22.put("ck", 0);
                        }
                    }
                    // Posts code 2 so the visible rows are rebuilt from the updated full list.
                    DeviceSetSigConcenActivity.this.updatelistview();
                }
            } catch (Exception e) {
            }
            return responseEntity;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            try {
                // A transport failure only closes the dialog and logs; rows keep their ck flags
                // from the link request.
                DeviceSetSigConcenActivity.this.waitingDialog.dismiss();
            } catch (Exception ex) {

            }
            Log.e("TAG", DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            try {
                // Called again after a parsed reply; the dismiss is guarded like the others.
                DeviceSetSigConcenActivity.this.waitingDialog.dismiss();
            } catch (Exception ex) {

            }
            Log.e("TAG", "onResponse：complete");
        }
    }
    public class getSigmetSubCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Cleared first, so a failed reply leaves allsubmets empty until the next successful
            // load.
            DeviceSetSigConcenActivity.this.allsubmets.clear();
            Message msg = DeviceSetSigConcenActivity.this.uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject responseEntity = null;
            try {
                String jsonStr = response.body().string();
                response.headers().toString();
                responseEntity = JSONObject.parseObject(jsonStr);
                if ((Integer) responseEntity.get("result") == 200) {
                    // value must be an array of sub-meter objects; the link request starts only
                    // now because its callback reads this array.
                    DeviceSetSigConcenActivity.this.allsubmets = (JSONArray) responseEntity.get("value");
                    DeviceSetSigConcenActivity.this.getSigmetConcen();
                } else {
                    String errorstr = ErrorCodeUtils.getError(DeviceSetSigConcenActivity.this, (Integer) responseEntity.get("result"), responseEntity.get("value"));
                    msg.obj = DeviceSetSigConcenActivity.this.getString(R.string.requestfailed) + errorstr;
                    DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = DeviceSetSigConcenActivity.this.getString(R.string.requestfailed) + e.getMessage();
                DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
            }
            return responseEntity;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = DeviceSetSigConcenActivity.this.uiHandler.obtainMessage();
            msg.obj = DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
            // Transport failures, including a 5000 ms timeout, stop the chain with a code 0 toast
            // and leave the current rows as they were.
            Log.e("TAG", DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class getSigmetConcenCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message msg = DeviceSetSigConcenActivity.this.uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject responseEntity = null;
            try {
                String jsonStr = response.body().string();
                response.headers().toString();
                responseEntity = JSONObject.parseObject(jsonStr);
                if ((Integer) responseEntity.get("result") == 200) {
                    // value is re-serialised and parsed as an array of objects whose metid marks a
                    // sub-meter already linked to this concentrator.
                    JSONArray ss = JSONObject.parseArray(responseEntity.get("value").toString());
                    List<Long> linkmids = new ArrayList<>();
                    for (int i2 = 0; i2 < ss.size(); i2++) {
                        JSONObject js2 = ss.getJSONObject(i2);
                        linkmids.add(js2.getLongValue("metid"));
                    }
                    // Built here and swapped into submetListNet by code 3 on the UI thread, so a
                    // failed reply keeps the previous rows.
                    List<JSONObject> rows = new ArrayList<>();
                    // 已分配的排在前面，未分配的排在后面
                    List<JSONObject> falsem = new ArrayList<>();
                    // The double cast lets the JSONArray be walked as JSONObjects; an element of
                    // another type throws into the catch and shows an error toast.
                    for (JSONObject js2 : (Iterable<JSONObject>) (Iterable) DeviceSetSigConcenActivity.this.allsubmets) {
                        if (linkmids.contains(js2.getLongValue("metid"))) {
                            JSONObject meterInfo = new JSONObject();
                            meterInfo.put("metid", js2.getLongValue("metid"));
                            // The shown name is the metid followed by the server name in brackets,
                            // e.g. 12345 and Hall give "12345(Hall)"; a missing metid reads as 0.
                            meterInfo.put("name", js2.getLongValue("metid") + "(" + js2.getString("name") + ")");
                            meterInfo.put("ck", 1);
                            rows.add(meterInfo);
                        } else {
                            JSONObject meterInfo2 = new JSONObject();
                            meterInfo2.put("metid", js2.getLongValue("metid"));
                            meterInfo2.put("name", js2.getLongValue("metid") + "(" + js2.getString("name") + ")");
                            meterInfo2.put("ck", 0);
                            falsem.add(meterInfo2);
                        }
                    }
                    // Unlinked rows go after linked ones, keeping allsubmets order in each group:
                    // with A, B, C and only B linked, rows are B (ck 1), A (ck 0), C (ck 0).
                    for (JSONObject mi : falsem) {
                        rows.add(mi);
                    }
                    // Code 3 carries the finished list; the dialog is shown only when the handler
                    // runs it.
                    msg.what = 3;
                    msg.obj = rows;
                    DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
                } else {
                    String errorstr = ErrorCodeUtils.getError(DeviceSetSigConcenActivity.this, (Integer) responseEntity.get("result"), responseEntity.get("value"));
                    msg.obj = DeviceSetSigConcenActivity.this.getString(R.string.requestfailed) + errorstr;
                    DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = DeviceSetSigConcenActivity.this.getString(R.string.requestfailed) + e.getMessage();
                DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
            }
            return responseEntity;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = DeviceSetSigConcenActivity.this.uiHandler.obtainMessage();
            msg.obj = DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            // Same failure path as the sub-meter request: a toast, and the rows shown so far stay.
            DeviceSetSigConcenActivity.this.uiHandler.sendMessage(msg);
            Log.e("TAG", DeviceSetSigConcenActivity.this.getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
    /**
     * Every caller filters through code 2, so the list is always rebuilt on the handler's thread
     * whichever thread calls this.
     */
    public void updatelistview() {
        // 按搜索框内容刷新列表
        Message msg = uiHandler.obtainMessage();
        msg.what = 2;
        uiHandler.sendMessage(msg);
    }
}
