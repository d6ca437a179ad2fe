/*
 * Shows a room's sale history in a list with swipe-to-refresh. onCreate reads the room and record
 * objects from the intent, builds the views, then posts a JSON request whose room and record ids
 * come from those objects. The callback parses the reply into getRoomSellHisResponseList and sends
 * a Message to uiHandler, which either copies that list into the adapter or shows an error toast.
 * A swipe sends the same request again, so each refresh replaces the whole list rather than
 * appending to it.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.RoomSellHisAdapter;
import com.evdavan.william.entity.bean.GetRoomRecordLisResponse;
import com.evdavan.william.entity.bean.GetRoomSellHisResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.RoomResponse;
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

public class RoomSellHisActivity extends AppCompatActivity {
    RoomResponse roomInfo;
    GetRoomRecordLisResponse gtRoomRecordLisResponse;
    private SwipeRefreshLayout refreshLayout;
    private RoomSellHisAdapter adapter = null;
    private ListView lv_room_sellHis;
    /**
     * Handed to the adapter at creation, but each successful reply points this field at a newly
     * parsed list, so the adapter is refreshed by copying rows into it rather than by sharing this
     * reference.
     */
    private List<GetRoomSellHisResponse> getRoomSellHisResponseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_sellhis);
        // Either extra may be absent; getSellHisList then sends 0 for the matching id instead of
        // failing.
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        gtRoomRecordLisResponse = (GetRoomRecordLisResponse) getIntent().getSerializableExtra("rcdInfo");
        initView();
        // The request is sent only after initView because its handler messages touch the adapter,
        // which initView creates.
        getSellHisList();
    }

    /**
     * Message codes: 0 reloads the adapter from the current list and toasts obj if present, 1
     * toasts and redraws without reloading, 2 only toasts an error. The handler is built with the
     * activity, so adapter changes run on that thread, not inside the network callback.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clear then addAll copies the newly assigned list into the adapter; the
                    // success path leaves obj null, so no toast follows.
                    adapter.clear();
                    adapter.addAll(getRoomSellHisResponseList);
                    adapter.notifyDataSetChanged();
                    String data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(RoomSellHisActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(RoomSellHisActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(RoomSellHisActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
            }
            return false;
        }
    });

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        lv_room_sellHis = (ListView) findViewById(R.id.lv_room_sellHis);
        
        // The adapter starts with the still-empty list; rows arrive only through uiHandler code 0.
        adapter = new RoomSellHisAdapter(this, R.layout.activity_room_sellhis_item, getRoomSellHisResponseList);
        lv_room_sellHis.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);  //设置右上角的填充菜单
        toolbar.setNavigationIcon(R.mipmap.back);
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
                // The spinner is hidden at once; the request completes later and updates the list
                // through uiHandler.
                getSellHisList();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    protected void getSellHisList() {
        //原始json
        JSONObject orderJsonObject = new JSONObject();
        orderJsonObject.put("loginid", Host.getLoginid());
        if (roomInfo == null) {
            orderJsonObject.put("roomId", 0);
        } else {
            orderJsonObject.put("roomId", roomInfo.getIdx());
        }
        if (gtRoomRecordLisResponse == null) {
            orderJsonObject.put("rcdId", 0);
        } else {
            orderJsonObject.put("rcdId", gtRoomRecordLisResponse.getIdx());
        }
        // Each timeout is 5000 ms; a timeout or transport failure ends in onError rather than
        // parseNetworkResponse.
        OkHttpUtils.postString()
                .url(Host.getRoomSellHisUrl())
                .content(orderJsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getSellHisListCallback());
    }

    public class getSellHisListCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Emptied before parsing, so after an error reply the field holds no rows from the
            // previous reply.
            getRoomSellHisResponseList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String jsonStr = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(jsonStr);
                // A missing or non-integer result throws here and is reported through the catch as
                // code 2.
                int result = (int) map.get("result");
                if (result == 200) {
                    TypeReference<ResultBody<List<GetRoomSellHisResponse>>> typeRef = new TypeReference<ResultBody<List<GetRoomSellHisResponse>>>() {
                    };
                    ResultBody resultBody = JSON.parseObject(jsonStr, typeRef);
                    // The field now refers to the parsed list; code 0 tells the handler to copy it
                    // into the adapter.
                    getRoomSellHisResponseList = (List<GetRoomSellHisResponse>) resultBody.getValue();
                    uiHandler.sendMessage(msg);
                } else {
                    // For any code other than 200 the error text is built by ErrorCodeUtils from
                    // the result code and the value field, then prefixed with the string resource.
                    String e = ErrorCodeUtils.getError(RoomSellHisActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.chongzhijiluliebiaoq) + "! " + e;
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhijiluliebiaoq) + "! " + e.getMessage();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }
            // Null when the body could not be parsed as JSON; onResponse receives this map but
            // only logs.
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 2;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {

            Log.e("TAG", "onResponse：complete");
        }
    }

}
