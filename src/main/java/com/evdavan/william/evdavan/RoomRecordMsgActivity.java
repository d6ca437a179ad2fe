/*
 * Shows the details of one room record, chosen by the "outRid" intent extra. initView binds the
 * text views and the list, reads the id and sends one request to the detail endpoint. The callback
 * stores the parsed detail in roomRecordMsgResponse and sends message 2. The handler then fills
 * the device list, sums the device amounts and writes the times, fees and totals into the text
 * views. Failures reach the same handler and are shown as toasts: server error codes as message 0,
 * and parse or transport errors as message 2.
 */
package com.evdavan.william.evdavan;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.RoomRecordMsgAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.RoomRecordMsgDevicesResponse;
import com.evdavan.william.entity.bean.RoomRecordMsgResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

// 包房记录详情
public class RoomRecordMsgActivity extends AppCompatActivity {
    private ListView gtListView;
    private RoomRecordMsgAdapter adapter = null;
    private TextView tvShowTitle;
    private TextView tvShowDetail;
    /**
     * Written by the callback before it sends message 2 and read by the handler; it stays null
     * until a request succeeds.
     */
    private RoomRecordMsgResponse roomRecordMsgResponse;

    private TextView tv_roomrd_in;  // 开台时间
    private TextView tv_roomrd_out; // 结台时间
    private TextView tv_roomrd_leftfee;  // 房费
    private TextView tv_roomrd_pledge;  // 保证金
    private TextView tv_roomrd_devicetol;   // 机台合计
    private TextView tv_roomrd_alltol;  // 包房合计


    private Button btnRecordBack;
    private Button btnRecordNext;

    /**
     * Id of the record to show; 0 when the intent has no "outRid" extra.
     */
    private Integer outRid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_record_mes);
        initView();
    }

    private void initView() {
        tvShowTitle = (TextView) findViewById(R.id.tv_gthm_title);
        tvShowDetail = (TextView) findViewById(R.id.tv_gthm_detail);
        gtListView = (ListView) findViewById(R.id.lv_gthm);
        tv_roomrd_in = (TextView) findViewById(R.id.tv_roomrd_in);
        tv_roomrd_out = (TextView) findViewById(R.id.tv_roomrd_out);
        tv_roomrd_leftfee = (TextView) findViewById(R.id.tv_roomrd_leftfee);
        tv_roomrd_pledge = (TextView) findViewById(R.id.tv_roomrd_pledge);
        tv_roomrd_devicetol = (TextView) findViewById(R.id.tv_roomrd_devicetol);
        tv_roomrd_alltol = (TextView) findViewById(R.id.tv_roomrd_alltol);

        try {
            this.outRid = this.getIntent().getIntExtra("outRid", 0);

        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }

        // The adapter starts on an empty list, and the handler fills it once the detail arrives.
        adapter = new RoomRecordMsgAdapter(this, R.layout.roomrecordmsg_item, new ArrayList<>());
        gtListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar roomActionBar = (Toolbar) findViewById(R.id.toolbar);
        roomActionBar.setNavigationIcon(R.mipmap.back);
        roomActionBar.setTitle("");
        roomActionBar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        roomActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomRecordMsgActivity.this.finish();
            }
        });

        // Only one request is made per creation, and this screen has no refresh action.
        getRoomRecordMes();
    }

    // 查询开房记录详情
    private void getRoomRecordMes() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("outRid", outRid);

        System.out.println("getPublicHisMesRequest:>> " + jsonObject.toJSONString());

        OkHttpUtils.postString().url(Host.getRoomRecordMsgUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L)
                .execute(new GetRoomRecordMesCallback());
    }

    public class GetRoomRecordMesCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // what stays 0 on the non-200 path, so the handler shows only the toast there and
            // leaves the views alone.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map map = null;
            try {
                String resultStr = response.body().string();
                String heads = response.headers().toString();

                map = JSONObject.parseObject(resultStr);
                // A missing "result" throws on unboxing, and the catch turns it into message 2
                // with the exception text.
                if ((Integer) map.get("result") == 200) {
                    ResultBody<RoomRecordMsgResponse> resultBody = JSON.parseObject(resultStr, new TypeReference<ResultBody<RoomRecordMsgResponse>>() {
                    });
                    // Stored before sendMessage, so the handler sees the new value when message 2
                    // is handled.
                    roomRecordMsgResponse = resultBody.getValue();
                    // obj is left unset here, so the handler shows no toast after a successful
                    // load.
                    message.what = 2;
                    uiHandler.sendMessage(message);
                } else {
                    String errMsg = ErrorCodeUtils.getError(RoomRecordMsgActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = RoomRecordMsgActivity.this.getString(R.string.tuifangjiluqingqiush) + "! " + errMsg;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                message.obj = RoomRecordMsgActivity.this.getString(R.string.tuifangjiluqingqiush) + "! " + ex.getMessage();
                // On this path the handler redraws only if roomRecordMsgResponse was set earlier;
                // while it is null, only the toast appears.
                message.what = 2;
                uiHandler.sendMessage(message);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message message = uiHandler.obtainMessage();
            message.obj = RoomRecordMsgActivity.this.getString(R.string.qingqiushibai)
                    + ", "
                    + e.getMessage();
            message.what = 2;
            uiHandler.sendMessage(message);
            Log.e("TAG", RoomRecordMsgActivity.this.getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    // 接收服务器消息UIHandler
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 纯文本
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        Toast.makeText(RoomRecordMsgActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: // 纯文本
                    String errMsg1 = (String) msg.obj;
                    if (errMsg1 != null) {
                        Toast.makeText(RoomRecordMsgActivity.this, errMsg1, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2: // 刷新数据
                    // Without a device list nothing is drawn, not even the times or fees.
                    if (roomRecordMsgResponse != null && roomRecordMsgResponse.getMets() != null) {
                        adapter.clear();
                        adapter.addAll(roomRecordMsgResponse.getMets());
                        adapter.notifyDataSetChanged();

                        // 统计信息
                        float m = 0.00f;
                        for (RoomRecordMsgDevicesResponse dp : roomRecordMsgResponse.getMets()) {
                            if (dp.getT_Money() == null) {
                                if (dp.getPrice() != null && dp.getEnk() != null) {
                                    m += dp.getPrice() * dp.getEnk();
                                }
                            } else {
                                m += dp.getT_Money() * -1.0F;
                            }
                        }

                        tv_roomrd_in.setText(roomRecordMsgResponse.getInTime());
                        tv_roomrd_out.setText(roomRecordMsgResponse.getOutTime());
                        tv_roomrd_leftfee.setText(roomRecordMsgResponse.getLeftfee().toString());
                        tv_roomrd_pledge.setText(roomRecordMsgResponse.getPledge().toString());
                        tv_roomrd_devicetol.setText(String.valueOf(m));
                        // Overall total = device sum + pledge + room fee. Example: 11 + 100 + 20
                        // shows as "131.0", the float text form.
                        tv_roomrd_alltol.setText(String.valueOf(m + roomRecordMsgResponse.getPledge().floatValue() + roomRecordMsgResponse.getLeftfee().floatValue()));
                    }

                    // Non-null only on the error paths, since the success path sends no text.
                    String errMsg2 = (String) msg.obj;
                    if (errMsg2 != null) {
                        Toast.makeText(RoomRecordMsgActivity.this, errMsg2, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });
}
