/*
 * Shows a list of log records for one meter. The meter passed in the launching Intent under
 * "meterInfo" fills the header and supplies the id for a JSON POST, and the rows in the reply
 * replace the list. Calls run in order onCreate, initView, getLogList. The request callback parses
 * the reply and hands results to uiHandler, which alone touches the adapter and shows toasts.
 * logList is shared: the callback refills it and the handler copies it into the adapter.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.metccidlogAdapter;
import com.evdavan.william.entity.bean.MetccidlogInfo;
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

public class DeviceCCidLogActivity extends AppCompatActivity {
    private metccidlogAdapter adapter = null;
    private List<MetccidlogInfo> logList = new ArrayList<>();
    /**
     * Static, so every instance of this activity shares it; onCreate overwrites it with the Intent
     * extra before initView reads it.
     */
    private static MeterResponse meterInfo = new MeterResponse();

    ListView lv_log;
    TextView tv_til;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metccidlog);

        // No null check follows: initView calls getName and getMeterID on this value, so the
        // launching Intent must carry a MeterResponse under "meterInfo".
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
        initView();
    }

    private void initView() {
        lv_log = (ListView)findViewById(R.id.lv_log);
        tv_til = (TextView)findViewById(R.id.tv_til);
        // The adapter starts over the still-empty logList; rows arrive later through uiHandler
        // message 1.
        adapter = new metccidlogAdapter(DeviceCCidLogActivity.this, R.layout.metccidlog_item, logList);
        lv_log.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceCCidLogActivity.this.finish();
            }
        });


        tv_til.setText(getString(R.string.表名称) + "：" + meterInfo.getName()+"("+meterInfo.getMeterID()+")");
        getLogList();
    }

    /**
     * Built on the thread that constructs the activity, so the callback posts here to touch views.
     * what 0 shows msg.obj as a toast when it is non-null, what 1 reloads the adapter from
     * logList, and other codes are ignored.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        Toast.makeText(DeviceCCidLogActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Clearing before addAll keeps rows from an earlier response from staying in
                    // the list.
                    adapter.clear();
                    adapter.addAll(logList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Sends {"loginid", "metid"} as a JSON string with 5000 ms connect, read and write timeouts;
     * getErrorListCallback handles the reply.
     */
    protected void getLogList() {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("metid", meterInfo.getMeterID());

        OkHttpUtils
                .postString()
                .url(Host.getmetccidlogUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getErrorListCallback());
    }
    public class getErrorListCallback extends Callback<Map> {

        /**
         * Expects a JSON object with an integer "result" and a "value". A result of 200 means
         * value is a JSON array of MetccidlogInfo, which replaces logList before message 1 is
         * sent. Any other result is turned into text by ErrorCodeUtils and shown with message 0. A
         * bad body also ends in message 0, through the catch.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            logList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map extendData = null;
            try {

                String ret = response.body().string();
                String header = response.headers().toString();
                extendData = JSONObject.parseObject(ret);
                // The cast unboxes the map's Object, so a missing or non-integer "result" throws
                // here and falls to the catch.
                if ((int) extendData.get("result") == 200) {
                    logList = JSONObject.parseArray(extendData.get("value").toString(), MetccidlogInfo.class);
                    msg.what = 1;
                    msg.obj = getString(R.string.jiazaichenggong) + "! ";
                    uiHandler.sendMessage(msg);
                } else {

                    String errorcode = ErrorCodeUtils.getError(DeviceCCidLogActivity.this,(int) extendData.get("result"),extendData.get("value"));
                    msg.obj = getString(R.string.jiluliebiaoqingqiush) + "! " + errorcode;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.jiluliebiaoqingqiush) + "! " + ex.getMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            return extendData;
        }

        /**
         * Transport failures, such as a timeout after 5000 ms, arrive here instead of
         * parseNetworkResponse; they are shown as a toast and logged.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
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
