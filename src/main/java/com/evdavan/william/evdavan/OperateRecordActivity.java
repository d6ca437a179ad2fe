/*
 * Shows one meter's operation history for a month and lets the user resend an entry. The meter
 * comes from the "meterInfo" Intent extra. initView builds the shared histsRequest from that meter
 * and the current month's first and last day. Every fetch (start, toolbar refresh, swipe, month
 * buttons) then posts histsRequest through getHistsList. Both callbacks parse replies and only
 * post Messages to uiHandler, which does all adapter and dialog work: code 0 swaps in the new
 * list, 2 shows a toast, and 3 follows a successful resend. setDate must run before getHistsList
 * so the request carries the new month bounds.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.OperateRecordAdapter;
import com.evdavan.william.entity.bean.GetHistsResponse;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.UrlUtils;
import com.evdavan.william.vo.GetHistsRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class OperateRecordActivity extends AppCompatActivity {
    private ListView optRecordListView;
    private Button btnRecordBack;
    private Button btnRecordNext;
    private Button btnShowDate;
    private OperateRecordAdapter adapter = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Written by GetHistsCallback on success and read by uiHandler case 0, which reloads the
     * adapter from it; the adapter itself was built on the initial empty list.
     */
    private List<GetHistsResponse> getHistsResponseList = new ArrayList<>();
    /**
     * Shared request body: loginid, mid and the st/et range are set in initView and setDate, and
     * every history fetch serialises whatever state it holds at that moment.
     */
    private GetHistsRequest histsRequest = new GetHistsRequest();
    /**
     * Only read in initView to derive the starting month; month navigation afterwards works on
     * currDayStr alone.
     */
    private Date currMonth = new Date();
    /**
     * Month cursor used by setDate as the prefix of both range bounds and as the date button's
     * text.
     */
    private String currDayStr;
    /**
     * Meter whose history is shown; it is also read later by the delayed download thread in
     * uiHandler case 3.
     */
    public MeterResponse meterInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_record);
        initView();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.swiperefreshlayoutOptRecord);
        btnRecordBack = (Button) findViewById(R.id.btn_operate_record_back);
        btnRecordNext = (Button) findViewById(R.id.btn_operate_record_next);
        btnShowDate = (Button) findViewById(R.id.btn_operate_record_date);
        optRecordListView = (ListView) findViewById(R.id.lv_operate_record);

        // A missing extra leaves meterInfo null, so only loginid gets set below and mid, st and et
        // stay unset; any exception inside is only printed.
        try {
            Intent newbj = getIntent();
            meterInfo = (MeterResponse) newbj.getSerializableExtra("meterInfo");
            if (meterInfo != null) {
                histsRequest.setLoginid(Host.getLoginid());
                histsRequest.setMid(meterInfo.getMeterID().toString());
                currDayStr = DateUtils.Date2StrDay(currMonth);
                // The char '-' is appended as text because the left operand is already a String;
                // getMonthMaxDay supplies the last day, so for a 31-day month et ends in "-31"
                // while st ends in "-01".
                histsRequest.setEt(DateUtils.Date2StrMonth(currMonth) + '-' + DateUtils.getMonthMaxDay(currDayStr));
                histsRequest.setSt(DateUtils.Date2StrMonth(currMonth) + "-01");
                btnShowDate.setText(DateUtils.Date2StrMonth(currMonth));
            }
        } catch (Exception exp) {
            System.err.println(exp.getMessage());
        }

        // Set again outside the try so the request carries loginid even when the extra was absent
        // or the block above threw.
        histsRequest.setLoginid(Host.getLoginid());

        adapter = new OperateRecordAdapter(this, R.layout.operaterecord_item, getHistsResponseList);
        optRecordListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_operate_record);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");

                finish();
            }
        });

        // The first fetch is issued before the menu, button and swipe listeners are attached; its
        // reply arrives later through uiHandler.
        getHistsList();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_refresh) {
                    getHistsList();
                }
                // Returning false reports the item as not consumed; refresh is the only item acted
                // on.
                return false;
            }
        });

        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDate rewrites the request range first, so the fetch that follows asks for the
                // newly selected month.
                setDate(0);
                getHistsList();
            }
        });
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
                getHistsList();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistsList();
                // The spinner is cleared as soon as the request is queued, not when the reply
                // arrives; the reply still updates the list through uiHandler.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Passes currDayStr through DateUtils.dateFormatReduceMonth for 0 (the back button) or
     * dateFormatAssMonth for 1 (the next button); any other value leaves it unchanged. It then
     * rebuilds st and et from the result. It does not fetch, so callers follow it with
     * getHistsList.
     */
    protected void setDate(int next_0_pre_1) {

        if (next_0_pre_1 == 0) {
            currDayStr = DateUtils.dateFormatReduceMonth(currDayStr);
        } else if (next_0_pre_1 == 1) {
            currDayStr = DateUtils.dateFormatAssMonth(currDayStr);
        }
        System.out.println(currDayStr);
        btnShowDate.setText(currDayStr);
        // Both bounds share the currDayStr prefix: st gets day "-01" and et gets the day returned
        // by getMonthMaxDay for that same string.
        histsRequest.setEt(currDayStr + '-' + DateUtils.getMonthMaxDay(currDayStr));
        histsRequest.setSt(currDayStr + "-01");
    }

    /**
     * Serialises histsRequest with fastjson and posts it as a UTF-8 JSON body with 5-second
     * connect, read and write timeouts; GetHistsCallback handles the reply, and each successful
     * reply replaces the shown list.
     */
    protected void getHistsList() {
        JSONObject jo = (JSONObject) JSON.toJSON(histsRequest);
        OkHttpUtils.postString().url(Host.getHistsUrl()).content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetHistsCallback());
    }

    /**
     * Asks the server to resend one history entry, identified by the entry's T_MNo as metid and
     * T_index as tidx, plus the current loginid; resendTaskCallback turns the reply into uiHandler
     * code 3 or 2.
     */
    public void resendTask(GetHistsResponse task) {
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("metid", task.getT_MNo());
        jo.put("tidx", task.getT_index());
        OkHttpUtils.postString().url(Host.resendTaskUrl()).content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new resendTaskCallback());
    }

    /**
     * Handles history replies. Success keeps the message at code 0 with a success toast. A non-200
     * result, an unparseable body or a missing result field becomes code 2 with the reason
     * appended.
     */
    public class GetHistsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // The field is replaced only on success. On failure, code 2 does not touch the adapter,
            // so the rows already shown stay visible.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            String jsonStr;
            Map resultMap = null;
            try {
                jsonStr = response.body().string();
                String headerStr = response.headers().toString();
                resultMap = JSONObject.parseObject(jsonStr);
                // Unboxing throws when "result" is absent, and the cast throws when it is not an
                // Integer; both land in the catch as code 2. For example, {"result":200,...} takes
                // this branch and {"result":500,...} the else branch.
                if ((Integer) resultMap.get("result") == 200) {
                    // The body is parsed a second time into the typed ResultBody so that "value"
                    // becomes a list of GetHistsResponse objects rather than raw JSON.
                    ResultBody<List<GetHistsResponse>> parseRes =
                            JSON.parseObject(jsonStr, new TypeReference<ResultBody<List<GetHistsResponse>>>() {
                            });
                    getHistsResponseList = parseRes.getValue();

                    msg.obj = getString(R.string.jiazaichenggong)+"! ";
                    uiHandler.sendMessage(msg);
                } else {
                    // ErrorCodeUtils builds the text from the numeric result and the raw "value"
                    // field of the reply.
                    String errorMsg = ErrorCodeUtils.getError(OperateRecordActivity.this, (Integer)resultMap.get("result"), resultMap.get("value"));
                    msg.obj = getString(R.string.caozuojiluliebiaoqin)+"! " + errorMsg;
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.caozuojiluliebiaoqin)+ "! " + e.getMessage();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }
            // The returned map, null when parsing failed, goes to onResponse, which only logs; all
            // UI effects travel through the messages posted above.
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 2;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Handles resend replies. Success posts code 3, which uiHandler turns into either the
     * confirmation dialog or the delayed download; every other outcome posts code 2 with a reason.
     */
    public class resendTaskCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            String jsonStr;
            Map resultMap = null;
            try {
                jsonStr = response.body().string();
                String headerStr = response.headers().toString();
                resultMap = JSONObject.parseObject(jsonStr);
                if ((Integer) resultMap.get("result") == 200) {
                    // Code 3 carries no obj, so no toast appears for a successful resend; the
                    // dialogs in case 3 take its place.
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                } else {
                    String errorMsg = ErrorCodeUtils.getError(OperateRecordActivity.this, (Integer)resultMap.get("result"), resultMap.get("value"));
                    msg.obj = getString(R.string.qingqiushibai)+ "! " + errorMsg;
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai)+ "! " + e.getMessage();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 2;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Created during activity construction, so it runs on the main thread: every adapter change,
     * toast and dialog happens there, whatever thread the callbacks post from. Codes are 0 reload
     * list, 1 notify only, 2 toast only and 3 resend follow-up. Returning false lets the Handler's
     * own handleMessage run afterwards.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Clearing before adding makes the adapter show exactly the latest list, so a
                    // successful reply with an empty value list empties the view.
                    adapter.clear();
                    adapter.addAll(getHistsResponseList);
                    adapter.notifyDataSetChanged();

                    String strResponse = (String) msg.obj;
                    if (strResponse != null) {
                        Toast.makeText(OperateRecordActivity.this, strResponse, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 1: {
                    adapter.notifyDataSetChanged();
                    String strResponse = (String) msg.obj;
                    if (strResponse != null) {
                        Toast.makeText(OperateRecordActivity.this, strResponse, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 2: {
                    String strResponse = (String) msg.obj;
                    if (strResponse != null) {
                        Toast.makeText(OperateRecordActivity.this, strResponse, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 3: {
                    // The resend was accepted. If bluetooth.connectStu is -1 or tcpclient.isstart
                    // is false, the user is asked first and no download starts.
                    if (bluetooth.connectStu == -1 || tcpclient.isstart == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OperateRecordActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.shifoudakailanyatongxun));
                        builder.setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Yes returns result code 10 with "openBlue" set to true
                                        // to the calling activity and closes this one; No only
                                        // dismisses the dialog and stays.
                                        Intent intent = new Intent();
                                        intent.putExtra("openBlue", true);
                                        setResult(10, intent);
                                        finish();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.fou),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setMessage(getString(R.string.dakailanyazhiqianqingxiankaojing));
                        builder.show();
                    } else {
                        // 暂停1秒后在新线程中调用 downTokenAtOnce
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The delay runs on a separate thread, so the UI is not
                                    // blocked. Any exception here, including from a null
                                    // meterInfo, is reported through code 2.
                                    Thread.sleep(1000);
                                    UrlUtils.downTokenAtOnce(meterInfo.getMeterID().toString());
                                } catch (Exception e) {
                                    OperateRecordActivity.this.uiHandler.sendMessage(OperateRecordActivity.this.uiHandler.obtainMessage(2,
                                            getString(R.string.qingqiushibai) + ", " + e.getMessage()));
                                }
                            }
                        }).start();
                        // This notice is shown at once, without waiting for the thread, so it
                        // appears while the thread is still sleeping and before downTokenAtOnce
                        // runs.
                        AlertDialog.Builder builder = new AlertDialog.Builder(OperateRecordActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setPositiveButton(getString(R.string.haode),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 让视图关闭
                                    }
                                });
                        builder.setMessage(getString(R.string.jijiangchongfa)
                                + "，" + getString(R.string.qingnaixindengdaifas) + "，" + getString(R.string.shuaxinxiemian)+"，" + getString(R.string.kechakanfasongjieguo));
                        builder.show();
                    }

                }
                break;
            }
            return false;
        }
    });
}
