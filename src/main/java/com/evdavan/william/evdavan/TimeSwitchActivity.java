/*
 * Lets the user view and edit the timer entries of one meter, passed in as the "meterInfo" extra.
 * getTimeSwitch loads the entries into infos through GetRecordCallback and uiHandler. The first
 * tap on tv_add enters edit mode and shows submit and cancel; later taps append default rows, up
 * to 24. setTimeSwitch checks that no two enabled timers share a time, strips fields and sends the
 * whole list. On success uiHandler reports it and reCreateView leaves edit mode and reloads;
 * cancel takes the same path, so a reload drops unsaved edits.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.TimeSwitchAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

public class TimeSwitchActivity extends AppCompatActivity {

    private TextView tv_add;
    private Button btn_submit;
    private Button btn_nosubmit;
    private ListView lv_list;
    private TimeSwitchAdapter adapter;
    private MeterResponse meterInfo;
    /**
     * Rows as raw JSON objects, shared with the adapter. Edits and new rows live here until
     * submitted, and a successful load replaces them all.
     */
    public List<JSONObject> infos = new ArrayList<>();
    /**
     * True while in edit mode. It decides what a tap on tv_add does and whether a failed load
     * clears the list.
     */
    public boolean isadd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeswitch);
        initView();

    }

    private void initView() {
        // The extra must be present, because every request reads its meter id; without it the
        // first getTimeSwitch fails on a null meterInfo.
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_add = (TextView) findViewById(R.id.tv_add);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_nosubmit = (Button) findViewById(R.id.btn_nosubmit);

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap only switches mode; no row is added until the next tap.
                if (!isadd) {
                    tv_add.setText(getString(R.string.tianjia));
                    isadd = true;
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_nosubmit.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    // Capped at 24 entries. When 24 rows already exist, a further tap shows a
                    // dialog instead of adding.
                    if (infos.size() >= 24) {
                        showProblem(getString(R.string.zuiduoshezhi) + "24" + getString(R.string.gedingshiqi));
                    } else {
                        // New rows start at time 0 with isopen 0. The duplicate check in
                        // setTimeSwitch skips them until they are switched on.
                        JSONObject json = new JSONObject();
                        json.put("nt", "");
                        json.put("stu", 1);
                        json.put("tim", 0);
                        json.put("ownerid", Host.getId());
                        json.put("metid", meterInfo.getMeterID());
                        json.put("freq", 0);
                        json.put("isopen", 0);
                        infos.add(json);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeSwitch();
            }
        });

        btn_nosubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reCreateView();
            }
        });

        adapter = new TimeSwitchAdapter(this, R.layout.timeswitch_item, infos);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getTimeSwitch();
    }

    /**
     * Returns to view mode and reloads from the server, which replaces infos and so discards
     * unsaved rows or edits.
     */
    private void reCreateView() {
        tv_add.setText(getString(R.string.bianji));
        isadd = false;
        btn_submit.setVisibility(View.GONE);
        btn_nosubmit.setVisibility(View.GONE);
        getTimeSwitch();
    }

    protected void getTimeSwitch() {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("mid", meterInfo.getMeterID());
        // The connect, read and write timeouts are each 5000 ms. Failures come back through
        // onError as case 0.
        OkHttpUtils.postString()
                .url(Host.getTimeSwitchUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetRecordCallback());
    }

    public class GetRecordCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            try {
                String res = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(res);
                if ((Integer) map.get("result") == 200) {
                    message.obj = map.get("value");
                    // Replaces the raw value with a parsed array. If the value is missing or is
                    // not an array, the exception is caught and case 0 shows the failure text
                    // instead.
                    message.obj = JSONArray.parseArray(map.get("value").toString());
                    message.what = 1;
                } else {
                    String error = ErrorCodeUtils.getError(TimeSwitchActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.jiluqingqiushibai) + "! " + error;
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.jiluqingqiushibai) + "! ";
                uiHandler.sendMessage(message);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {

        }
    }

    /**
     * Sends only when all enabled timers have distinct times. On a clash it shows the time in
     * question and returns before any request is made.
     */
    protected void setTimeSwitch() {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("mid", meterInfo.getMeterID());
        JSONArray jsonArray = new JSONArray();

        // Enabled timers must not share the same time
        List<Integer> times = new ArrayList<>();
        // Example: two enabled rows with tim 830. The first adds 830, the second finds it, formats
        // it as "0830" and inserts ":" at index 2 to show "08:30". Disabled rows are not checked,
        // so they may repeat a time.
        for (JSONObject temp : infos) {
            if(temp.getIntValue("isopen")==1) {
                if (times.contains(temp.getIntValue("tim"))) {
                    String str = getString(R.string.xiangtongdeshijianbu);
                    String time = String.format("%04d",temp.getIntValue("tim"));
                    StringBuffer s = new StringBuffer(time);
                    s.insert(2,":");
                    showProblem(str+"："+s.toString());
                    return;
                } else
                    times.add(temp.getIntValue("tim"));
            }
            // The array holds the same objects as infos, so these keys are removed from the listed
            // rows too. This includes rows processed before a clash stops the loop.
            temp.remove("metid");
            temp.remove("ownerid");
            temp.remove("dotime");

            jsonArray.add(temp);
        }


        // The whole list is sent under "zol" in list order, whether or not each row changed.
        json.put("zol", jsonArray);
        OkHttpUtils.postString()
                .url(Host.setTimeSwitchUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new SetRecordCallback());
    }

    public class SetRecordCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            try {
                String res = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(res);
                // Only a 200 result sets what 3. Any other code or a parse error reaches case 0
                // with the failure text.
                if ((Integer) map.get("result") == 200) {
                    message.what = 3;
                } else {
                    String error = ErrorCodeUtils.getError(TimeSwitchActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.jiluqingqiushibai) + "! " + error;

                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.jiluqingqiushibai) + "! ";
                uiHandler.sendMessage(message);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {

        }
    }

    /**
     * Bound to the thread that created the activity, so the network callbacks change infos and the
     * views only through it.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // A failure in view mode leaves the list empty. In edit mode the rows being
                    // edited are kept.
                    if (!isadd) {
                        infos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    String str = (String) message.obj;
                    showProblem(str);
                    break;
                case 1:
                    // Clearing first means a load fully replaces the rows, so local rows the reply
                    // lacks are gone.
                    infos.clear();

                    JSONArray json = (JSONArray) message.obj;
                    for (Object temp : json)
                        infos.add((JSONObject) temp);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    showProblem(getString(R.string.shezhichenggong));
                    Toast.makeText(TimeSwitchActivity.this, getString(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    // After a save the screen leaves edit mode and reloads, so the list again
                    // comes from a fresh server reply.
                    reCreateView();
                    break;
            }
            return false;
        }
    });

    /**
     * A dialog with one button that only dismisses it, used for both errors and confirmations.
     */
    private void showProblem(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.dishi));
        dialog.setPositiveButton(getString(R.string.haode), null);
        dialog.setMessage(msg);
        dialog.show();
    }

}
