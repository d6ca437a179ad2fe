/*
 * Lists the meters returned by the server for one user, shows the meters already linked to that
 * user first and checked, and posts the checked set back to the server. getmets fetches the data,
 * and GetmetsCallback builds metListNet, the full row set. A type-2 message to uiHandler then
 * rebuilds metList, the adapter's filtered view, and recounts the checked rows. Rows, the
 * select-all box and search all change the "ck" flag on the same row objects, which setmet later
 * reads from metListNet. Replies and errors go through uiHandler messages: 0 shows an error toast,
 * 1 shows the success dialog and 2 refreshes the list.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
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
import com.evdavan.william.adapter.FreezeNewUserBindmetAdapter;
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

//FreezeNew用户绑定的户表
public class FreezeNewUserBindmetActivity extends AppCompatActivity {

    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    /**
     * Shows how many rows in metListNet have ck == 1. Only handler case 2 writes it, so it stays
     * blank until the first list update.
     */
    public TextView tv_cnt;
    private Button btn_submit;
    private CheckBox cb_all;
    private ListView listView;
    private TextView tv_nam;


    private SwipeRefreshLayout refreshLayout;

    /**
     * Bound to metList, so every change to that list must be followed by notifyDataSetChanged,
     * which handler case 2 does.
     */
    private FreezeNewUserBindmetAdapter adapter = null;
    /**
     * The rows on screen. They are added from metListNet by reference, so changing "ck" on a row
     * here also changes the matching object in metListNet.
     */
    public List<JSONObject> metList = new ArrayList<JSONObject>();
    /**
     * Every meter from the last good reply, with bound meters before unbound ones. Filtering, the
     * checked count and the submitted IDs are all taken from this list, not from metList.
     */
    public List<JSONObject> metListNet = new ArrayList<JSONObject>();
    /**
     * Parsed from the "userInfo" extra. Its "Nam" fills the header, and its "idx" is sent as uid
     * in both requests.
     */
    private JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user_bindmet);
        String param = getIntent().getStringExtra("userInfo");
        userInfo = JSONObject.parseObject(param);
        initView();
    }

    private void initView() {
        tv_cnt = findViewById(R.id.tv_cnt);
        refreshLayout = findViewById(R.id.swiperefreshlayoutTenant);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        btn_submit = findViewById(R.id.btn_submit);
        cb_all = findViewById(R.id.cb_all);
        listView = findViewById(R.id.lv);
        tv_nam = findViewById(R.id.tv_nam);
        et_search.setText("");
        // Needs userInfo to be set already, which is why onCreate parses it before calling
        // initView.
        tv_nam.setText(getString(R.string.chongdianzhuangyonghu)+":"+userInfo.getString("Nam"));

        Toolbar toolbar = findViewById(R.id.toolbar_token);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(FreezeNewUserBindmetActivity.this, getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                // The request is asynchronous, so the spinner is stopped right away rather than
                // when the reply arrives.
                getmets();
                refreshLayout.setRefreshing(false);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatelistview();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text makes the next list update show all rows again and hide this
                // cancel link.
                et_search.setText("");
                updatelistview();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is toggled on every editor action, but only the search action is
                // consumed and filters the list.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    updatelistview();
                    return true;
                }
                return false;
            }
        });
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the rows currently shown are changed. Rows hidden by the search text keep
                // their "ck", so select-all followed by a search can leave a mixed selection.
                for (JSONObject met : metList) {
                    if (isChecked) {
                        met.put("ck", 1);
                    } else {
                        met.put("ck", 0);
                    }
                    // Copies the same flag onto the metListNet entry with an equal MeterID,
                    // stopping at the first match. This is the list that setmet and the count
                    // read.
                    for (JSONObject met1 : metListNet) {
                        if (met1.getLongValue("MeterID") == met.getLongValue("MeterID")) {
                            if (isChecked) {
                                met1.put("ck", 1);
                            } else {
                                met1.put("ck", 0);
                            }
                            break;
                        }
                    }

                }
                // Sends message 2 so the adapter and tv_cnt reflect the new flags.
                updatelistview();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmet();
            }
        });
        // The adapter starts with an empty list. Rows appear only after getmets returns and
        // handler case 2 fills metList.
        adapter = new FreezeNewUserBindmetAdapter(this, R.layout.freezenew_user_bindmet_item, metList);
        listView.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
        getmets();
    }

    /**
     * Posts loginid and the user's idx as JSON, with 5000 ms connect, read and write timeouts.
     * GetmetsCallback handles the reply.
     */
    protected void getmets() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("uid", userInfo.getIntValue("idx"));
        String url = Host.freezenew_user_bindmetlistUrl();
        OkHttpUtils.postString().url(url).content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetmetsCallback());
    }

    /**
     * Sends the MeterID of every metListNet row with ck == 1, including rows hidden by the current
     * search. If no rows are checked, "mets" goes out as an empty array.
     */
    protected void setmet() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("uid", userInfo.getIntValue("idx"));
        JSONArray jsonArray = new JSONArray();
        for (JSONObject json : metListNet) {
            if (json.getIntValue("ck") == 1) {
                jsonArray.add(json.getLongValue("MeterID"));
            }
        }
        jsonObject.put("mets", jsonArray);
        String url = Host.freezenew_user_bindmetUrl();
        OkHttpUtils.postString().url(url).content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new setmetCallback());
    }

    /**
     * Reports the outcome through uiHandler: what = 1 on result 200, and what = 0 with a message
     * otherwise.
     */
    protected class setmetCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // The message starts as what = 0, so any path that does not set it to 1 ends up as an
            // error toast.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map jsonObject = null;
            try {
                String str = response.body().string();
                response.headers().toString();
                jsonObject = JSONObject.parseObject(str);
                // Unboxing the Integer under "result" throws if the field is missing or not an
                // int. The catch below turns that into a request-failed toast.
                int result = (int) jsonObject.get("result");
                if (result == 200) {
                    message.what = 1;
                    uiHandler.sendMessage(message);
                } else {
                    // Builds the error text from the result code and the reply's "value".
                    String error = ErrorCodeUtils.getError(FreezeNewUserBindmetActivity.this, (Integer) jsonObject.get("result"),
                            jsonObject.get("value"));
                    message.obj = getString(R.string.requestfailed) + "：" + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.requestfailed) + "：" + e.getMessage();
                uiHandler.sendMessage(message);
            }
            // The returned map goes to onResponse, which only logs it. All user feedback has
            // already been sent as a message.
            return jsonObject;
        }

        /**
         * Called for transport failures such as timeouts. It uses the same what = 0 toast path as
         * a bad reply.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map jsonObject, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Parses the meter list reply and hands the rows to uiHandler, so metListNet and the adapter
     * are changed only on the handler's thread.
     */
    public class GetmetsCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            JSONObject jsonObject = null;
            try {
                String str = response.body().string();
                response.headers().toString();
                jsonObject = JSONObject.parseObject(str);
                // The rows are built in a local list and swapped in on the handler's thread, so a
                // non-200 or broken reply keeps the meters shown and sent so far.
                List<JSONObject> rows = new ArrayList<JSONObject>();
                // The same checks as setmetCallback apply: a missing or non-int "result" goes to
                // the catch as an error toast.
                int result = (int) jsonObject.get("result");
                if (result == 200) {
                    JSONObject value = (JSONObject) jsonObject.get("value");
                    JSONArray jsonArrayS = value.getJSONArray("s");
                    // Collects the "metid" values from "s", the meters already linked to this
                    // user. An id listed there but missing from "all" produces no row.
                    List<Long> tempList = new ArrayList<Long>();
                    for (JSONObject jo : (Iterable<JSONObject>) (Iterable) jsonArrayS) {
                        tempList.add(jo.getLongValue("metid"));
                    }
                    // Runs over "all" twice so that linked meters come first. For example, s =
                    // [{metid:7}] and all = [{MeterID:5,Name:"A"},{MeterID:7,Name:"B"}] give rows
                    // 7/B with ck 1, then 5/A with ck 0.
                    JSONArray jsonArrayAll = value.getJSONArray("all");
                    for (JSONObject jo : (Iterable<JSONObject>) (Iterable) jsonArrayAll) {
                        if (tempList.contains(jo.getLongValue("MeterID"))) {
                            JSONObject temp = new JSONObject();
                            temp.put("MeterID", jo.getLongValue("MeterID"));
                            temp.put("Name", jo.getString("Name"));
                            temp.put("ck", 1);
                            rows.add(temp);
                        }
                    }
                    for (JSONObject jo : (Iterable<JSONObject>) (Iterable) jsonArrayAll) {
                        if (tempList.contains(jo.getLongValue("MeterID"))) continue;
                        JSONObject temp = new JSONObject();
                        temp.put("MeterID", jo.getLongValue("MeterID"));
                        temp.put("Name", jo.getString("Name"));
                        temp.put("ck", 0);
                        rows.add(temp);
                    }
                    // The swap is posted before updatelistview queues message 2 on the same
                    // handler. Because the queue runs in order, the filter pass in case 2 already
                    // sees the new rows.
                    uiHandler.post(() -> { metListNet.clear(); metListNet.addAll(rows); });
                    updatelistview();
                } else {
                    String error = ErrorCodeUtils.getError(FreezeNewUserBindmetActivity.this, (Integer) jsonObject.get("result"),
                            jsonObject.get("value"));
                    message.obj = getString(R.string.requestfailed) + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.requestfailed) + e.getMessage();
                uiHandler.sendMessage(message);
            }

            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map jsonObject, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Every change to metList, metListNet and the views in this class funnels through
     * it.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // An error message with no text (obj null) is dropped silently.
                case 0:
                    String errormsg = (String) msg.obj;
                    if (errormsg != null) {
                        Toast.makeText(FreezeNewUserBindmetActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Success shows a toast and a dialog whose OK button closes the activity. The
                // dialog sets no cancel handler, so it can also be dismissed without closing.
                case 1:
                    Toast.makeText(FreezeNewUserBindmetActivity.this, getString(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(FreezeNewUserBindmetActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setMessage(getString(R.string.shezhichenggong));
                    builder.show();
                    break;
                case 2:
                    metList.clear();
                    // With no search text, every row is shown and the cancel link is hidden.
                    // Otherwise a row matches when its MeterID followed by its Name contains the
                    // text as a case-sensitive substring. For example, the text "7B" matches
                    // MeterID 7 with Name "B".
                    if (et_search.getText().toString().equals("")) {
                        metList.addAll(metListNet);
                        tv_cancel.setVisibility(View.GONE);
                    } else {
                        tv_cancel.setVisibility(View.VISIBLE);
                        for (JSONObject tmp : metListNet) {
                            String s = tmp.getLongValue("MeterID") + tmp.getString("Name");
                            if (s.indexOf(et_search.getText().toString()) != -1) {
                                metList.add(tmp);
                            }
                        }
                    }
                    // The count covers all of metListNet, not just the filtered rows. With the
                    // earlier example and a search for "A", one row is shown and tv_cnt reads 1.
                    int cnt = 0;
                    for (JSONObject tmp : metListNet) {
                        int ck = tmp.getIntValue("ck");
                        if (ck == 1) ++cnt;
                    }
                    adapter.notifyDataSetChanged();
                    tv_cnt.setText(cnt + "");
                    break;
            }
            // Returning false also runs Handler's own handleMessage. That method is not overridden
            // here, so it does nothing.
            return false;
        }
    });

    /**
     * Any thread can call this. It only queues message 2, so the list rebuild always happens on
     * uiHandler's thread.
     */
    public void updatelistview() {
        Message message = uiHandler.obtainMessage();
        message.what = 2;//更新户表列表界面
        uiHandler.sendMessage(message);
    }

}
