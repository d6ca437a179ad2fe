/*
 * Loads the meters linked and not linked to one room from the server, shows them in a searchable
 * list with a count of linked meters, and posts the chosen links back. onCreate reads the room
 * from the intent, and initView wires the views and starts the first fetch. Each network callback
 * parses the reply and reports to uiHandler through a Message code, so views change only on the
 * handler's thread. meterInfoList keeps the full result and adapter.meterInfoList is pointed at
 * that same list after each load. The adapter shows the subset that serlist picks, and
 * setDevicesLink sends the isbind flag each item holds when the button is pressed.
 */
package com.evdavan.william.evdavan;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.RoomDeviceSetAdapter;
import com.evdavan.william.entity.bean.GetRoomDeivcesSetResponse;
import com.evdavan.william.entity.bean.RoomResponse;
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

public class RoomDeviceSetActivity extends AppCompatActivity {
    private ListView lv_set;
    private Button btn_set_set;
    private TextView tv_cnt;

    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private RoomDeviceSetAdapter adapter;
    private RoomResponse roomInfo;
    /**
     * Full, unfiltered result of the last load. Case 4 in uiHandler replaces it with a new list
     * rather than changing it in place, and searching never removes items from it.
     */
    private List<GetRoomDeivcesSetResponse> meterInfoList = new ArrayList<>();
    //防止多次点击生效
    AntiShake onlyClickOne = new AntiShake();

    TextView tv_roomnam;
    TextView tv_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_dev_set);
        // The rest of the screen needs this extra: initView reads roomInfo.getNam() and
        // getDevicesList reads roomInfo.getIdx(), so starting the activity without a RoomResponse
        // under "roomInfo" fails with a NullPointerException.
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        initView();
    }

    /**
     * msg.what codes used here: 0 shows msg.obj as a toast if it is not null; 1 shows it and
     * closes the screen; 2 does the same but skips a null text; 4 takes a loaded list; 5 puts
     * msg.obj into tv_cnt. Any other code is ignored.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String m;
            switch (msg.what) {
                case 0:
                    m = (String) msg.obj;
                    if (m != null)
                        Toast.makeText(RoomDeviceSetActivity.this, m, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    m = (String) msg.obj;
                    Toast.makeText(RoomDeviceSetActivity.this, m, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    m = (String) msg.obj;
                    if (m != null)
                        Toast.makeText(RoomDeviceSetActivity.this, m, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 4:

                    Toast.makeText(RoomDeviceSetActivity.this, getString(R.string.jiazaichenggong), Toast.LENGTH_SHORT).show();
                    // The list has to be stored before setTotaldataFirst, because that method
                    // counts meterInfoList rather than msg.obj. The adapter is then given the same
                    // list so setDevicesLink and setTotaldata see the new items.
                    meterInfoList = (List<GetRoomDeivcesSetResponse>) msg.obj;
                    setTotaldataFirst();
                    adapter.meterInfoList = meterInfoList;
                    adapter.clear();
                    adapter.addAll(meterInfoList);
                    adapter.notifyDataSetChanged();
                    // Reapplies the current search text, so a refresh keeps any active filter and
                    // updates the no-data view.
                    serlist();

                    break;
                case 5:
                    tv_cnt.setText((String) msg.obj);
            }

            return false;
        }
    });

    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        et_search.setText("");
        //工具栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_gtset);
        //工具栏加载菜单资源
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                RoomDeviceSetActivity.this.finish();

            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The refresh menu item sends the whole fetch again and replaces the list when the
                // reply arrives.
                if (menuItem.getItemId() == R.id.action_refresh) {
                    getDevicesList();
                }
                return false;
            }
        });
        // 初始化页面各种视图
        tv_roomnam = (TextView) findViewById(R.id.tv_roomnam);
        btn_set_set = (Button) findViewById(R.id.btn_set_set);
        tv_cnt = (TextView) findViewById(R.id.tv_cnt);
        tv_roomnam.setText(getString(R.string.fangjian) + ":" + roomInfo.getNam());
        btn_set_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDevicesLink();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serlist();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When onlyClickOne.check() reports a repeat within its interval, the key press is
                // dropped and false lets the editor handle it normally.
                if (onlyClickOne.check()) return false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(RoomDeviceSetActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                    // The keyboard is hidden and focus cleared first, so the filtered list is not
                    // covered while the results are shown.
                    serlist();
                    return true;
                }
                return false;
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and running serlist again brings back the full list and hides
                // this cancel view.
                if (onlyClickOne.check()) return;
                et_search.setText("");
                if (et_search.hasFocus()) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(RoomDeviceSetActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                }
                serlist();
            }
        });

        //列表
        lv_set = (ListView) findViewById(R.id.lv_set);
        // The adapter starts on the still-empty list; its items arrive only when case 4 of
        // uiHandler runs after getDevicesList.
        adapter = new RoomDeviceSetAdapter(this, R.layout.roomdevices_item, meterInfoList);
        lv_set.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        adapter.meterInfoList = meterInfoList;
        getDevicesList();

    }


    /**
     * 列表
     */
    protected void getDevicesList() {
        // The request body is a JSON object holding the login id and the room index under "rid".
        // Each timeout is 5000 ms.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("rid", roomInfo.getIdx());
        Toast.makeText(this, getString(R.string.jiazaizhong), Toast.LENGTH_SHORT).show();
        OkHttpUtils
                .postString()
                .url(Host.getRoomDevicesSetUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetDevicesListCallback());
    }


    /**
     * Rebuilds the adapter's items from meterInfoList using the search box, then counts what is
     * shown to switch between the list and tv_nodata.
     */
    private void serlist() {


        adapter.clear();
        int cnt = 0;
        // An empty search box means no filter: all items are shown and the cancel view is hidden.
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.INVISIBLE);
            adapter.addAll(meterInfoList);
            cnt = meterInfoList.size();
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
            List<GetRoomDeivcesSetResponse> serlist = new ArrayList<>();
            for (GetRoomDeivcesSetResponse d : meterInfoList) {
                // Matching is a case-sensitive substring test on getMN() joined directly to
                // getMI(). For example, with MN "A1" and MI "123" the text is "A1123", so a search
                // for "11" matches across the join.
                if ((d.getMN() + (d.getMI())).contains(et_search.getText())) {
                    serlist.add(d);
                }
            }
            adapter.addAll(serlist);
            cnt = serlist.size();
        }
        adapter.notifyDataSetChanged();

        if (cnt == 0) {
            lv_set.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            lv_set.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the room's meter list and forwards either the merged list (code 4) or an error text
     * (code 0) to uiHandler.
     */
    public class GetDevicesListCallback extends Callback<Map> {


        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            JSONObject data = null;


            String m;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String jsonstr = response.body().string();
                response.headers().toString();
                data = JSONObject.parseObject(jsonstr);
                // A missing or non-integer "result" throws while being read or unboxed and ends in
                // the catch below, which shows the generic failure text.
                Integer res = (Integer) data.get("result");
                if (res == 200) {
                    JSONObject value = (JSONObject) data.get("value");

                    // The flag comes from which array an item arrived in: "s" items get isbind 1
                    // and "us" items get 0.
                    List<GetRoomDeivcesSetResponse> bindlist = JSONObject.parseArray(JSONObject.toJSONString(value.get("s")), GetRoomDeivcesSetResponse.class);
                    for (GetRoomDeivcesSetResponse d : bindlist) {
                        d.setIsbind(1);
                    }
                    List<GetRoomDeivcesSetResponse> unbindlist = JSONObject.parseArray(JSONObject.toJSONString(value.get("us")), GetRoomDeivcesSetResponse.class);
                    for (GetRoomDeivcesSetResponse d : unbindlist) {
                        d.setIsbind(0);
                    }
                    List<GetRoomDeivcesSetResponse> list = new ArrayList<>();
                    //bind插入到unbind顶端
                    list.addAll(bindlist);
                    // Linked items come first, so they sit at the top of the list and of every
                    // filtered view.
                    list.addAll(unbindlist);

                    msg.what = 4;
                    msg.obj = list;
                } else {
                    // A non-200 result is turned into text by ErrorCodeUtils from the result code
                    // and "value", then added to the failure message.
                    String error = ErrorCodeUtils.getError(RoomDeviceSetActivity.this, (Integer) data.get("result"), (Object) (data.get("value")));
                    m = " " + RoomDeviceSetActivity.this.getString(R.string.liebiaoqingqiushibai) + "! " + error;
                    msg.obj = (Object) m;
                }
            } catch (Exception e) {
                // Any parse or cast failure gives the same failure text without details, and the
                // list on screen stays as it was.
                m = " " + RoomDeviceSetActivity.this.getString(R.string.liebiaoqingqiushibai) + "! ";
                msg.obj = (Object) m;
            }
            // Exactly one message is sent per reply: code 4 with the list, or code 0 with text.
            uiHandler.sendMessage(msg);
            // The returned object reaches onResponse, which only logs it; it is null when parsing
            // failed.
            return data;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // Transport failures such as timeouts are shown as a toast with the exception message
            // and also logged.
            String m = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.obj = (Object) m;
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * 显示初始计数
     */
    public void setTotaldataFirst() {
        // Counts only items with isbind 1, splitting them by MeterTypeUtils.isOnlineWater on the
        // MI value; null items are skipped. It sets the text directly, so it must run on the UI
        // thread, as it does from case 4.
        int dianbiao = 0;
        int shuibiao = 0;
        for (GetRoomDeivcesSetResponse meterInfo : meterInfoList) {
            if (meterInfo != null) {
                if (meterInfo.getIsbind() == 1) {
                    if (MeterTypeUtils.isOnlineWater(meterInfo.getMI().toString())) {
                        shuibiao++;
                    } else {
                        dianbiao++;
                    }
                }
            }
        }

        int cnt = dianbiao + shuibiao;
        // Example: three linked items, one of which isOnlineWater accepts, give total 3, dianbiao
        // 2 and shuibiao 1.
        String m = getString(R.string.zongji) + "：" + cnt + " ，" + getString(R.string.dianbiaoshu) + ":" + (dianbiao) + " ，" + getString(R.string.shuibiaoshu) + ":" + (shuibiao);

        tv_cnt.setText(m);
    }

    /**
     * 刷新计数
     */
    public void setTotaldata() {
        // Same count as setTotaldataFirst but over adapter.meterInfoList.
        int dianbiao = 0;
        int shuibiao = 0;
        for (GetRoomDeivcesSetResponse meterInfo : adapter.meterInfoList) {
            if (meterInfo != null) {
                if (meterInfo.getIsbind() == 1) {
                    if (MeterTypeUtils.isOnlineWater(meterInfo.getMI().toString())) {
                        shuibiao++;
                    } else {
                        dianbiao++;
                    }
                }
            }
        }
        int cnt = dianbiao + shuibiao;

        String m = getString(R.string.zongji) + "：" + cnt + " ，" +
                getString(R.string.dianbiaoshu) + ":" + (dianbiao) + " ，" +
                getString(R.string.shuibiaoshu) + ":" + (shuibiao);
        // 修改显示计数
        Message msg = uiHandler.obtainMessage();
        // The text is delivered as code 5 rather than set here, so this method can be called from
        // a thread other than the UI thread.
        msg.obj = m;
        msg.what = 5;
        uiHandler.sendMessage(msg);
    }

    /**
     * Splits adapter.meterInfoList by isbind and sends both groups of MI values for the room in
     * one request.
     */
    protected void setDevicesLink() {
        //提交数据到房间
        JSONArray ss = new JSONArray();
        JSONArray uss = new JSONArray();

        for (GetRoomDeivcesSetResponse d : adapter.meterInfoList) {
            if (d != null) {

                // 是否被选中 1是被标记已绑定，0是已标记未绑定
                if (d.getIsbind() == 1) {
                    // Only isbind 1 counts as linked; 0 or any other value puts the meter in the
                    // "us" group.
                    ss.add(d.getMI());
                } else {
                    uss.add(d.getMI());

                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        // This request names the room with key "rI", whereas the list request uses "rid".
        jsonObject.put("rI", roomInfo.getIdx());
        jsonObject.put("s", ss);
        jsonObject.put("us", uss);
        OkHttpUtils
                .postString()
                .url(Host.setRoomDevicesSetUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new SetPublicLinkCallback());
    }

    /**
     * Reports the result of saving the links: success closes the screen through code 1, and
     * failure only shows a toast through code 0 so the user can try again.
     */
    public class SetPublicLinkCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            JSONObject data = null;


            String m;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String jsonstr = response.body().string();
                response.headers().toString();
                data = JSONObject.parseObject(jsonstr);
                Integer res = (Integer) data.get("result");
                if (res == 200) {
                    msg.what = 1;
                    m = RoomDeviceSetActivity.this.getString(R.string.fangjianbangdingsheb) + "! ";
                    msg.obj = (Object) m;
                    uiHandler.sendMessage(msg);
                } else {
                    // The server's result code and value are turned into readable text and added
                    // after the message prefix.
                    String error = ErrorCodeUtils.getError(RoomDeviceSetActivity.this, (Integer) data.get("result"), (Object) (data.get("value")));
                    m = RoomDeviceSetActivity.this.getString(R.string.fangjianbangdingsheb) + "! " + error;
                    msg.obj = (Object) m;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A body that cannot be parsed, or that lacks an integer "result", leaves the
                // screen open with only the message prefix as text.
                m = RoomDeviceSetActivity.this.getString(R.string.fangjianbangdingsheb) + "! ";
                msg.obj = (Object) m;
                uiHandler.sendMessage(msg);
            }
            return data;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Failed requests are handled as in the list callback: a toast with the exception
            // message and a log entry, and the screen stays open.
            Message msg = uiHandler.obtainMessage();
            String m = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.obj = (Object) m;
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            // Does nothing beyond logging, because parseNetworkResponse has already sent every
            // result to uiHandler.
            Log.e("TAG", "onResponse：complete");
        }

    }

}
