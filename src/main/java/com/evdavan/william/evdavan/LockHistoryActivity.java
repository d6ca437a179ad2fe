/*
 * Shows one lock's operation records, one month at a time. On create it reads the operation log
 * from the lock through TTLockClient and uploads it with the battery level. Only then does it ask
 * the server for the month's record list, and it asks even when the read or the upload fails. The
 * month string currDayStr is shared by the date button, the back and next buttons and every list
 * request. Network callbacks never touch the views directly: they post to uiHandler, whose codes
 * 0, 1 and 2 pick an error dialog, a list refresh with a toast, or a plain toast.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.LockHistoryAdapter;
import com.evdavan.william.entity.bean.GetLockHistoryResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Keeps one lock, one displayed month and one record list; both requests send Host's loginid
 * together with the lock's id.
 */
public class LockHistoryActivity extends AppCompatActivity {
    /**
     * Built in initView over getLockHistoryResponseList and refilled afterwards only in case 1 of
     * uiHandler.
     */
    private LockHistoryAdapter adapter = null;
    private ListView lv_hist;
    private Button btnRecordBack, btnRecordNext, btnShowDate;
    /**
     * Month text from DateUtils.Date2StrMonth; it is shown on btnShowDate, sent as startDate by
     * getHistList and replaced in place by setDate.
     */
    private String currDayStr;


    /**
     * Shown only by updateLocksHist; uiHandler dismisses it on every message, so the first list
     * result or error closes it.
     */
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_history);
        // Overwrites the default assigned at the field declaration; it must be set before
        // updateLocksHist, which reads the lock data, MAC, id and battery from it.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        initView();
        // Starts the read, upload and list chain; the list request goes out whichever way the lock
        // read ends.
        updateLocksHist();
    }

    private List<GetLockHistoryResponse> getLockHistoryResponseList = new ArrayList<>();
    /**
     * Only seeds currDayStr; later month steps work on the string, not on this Date.
     */
    private Date currMonth = new Date();
    /**
     * When check() returns true, the toolbar navigation and menu listeners ignore the tap; the
     * month buttons do not consult it.
     */
    AntiShake onlyClickOne = new AntiShake();

    private void initView() {
        btnRecordBack = (Button) findViewById(R.id.btn_back);
        btnRecordNext = (Button) findViewById(R.id.btn_next);
        btnShowDate = (Button) findViewById(R.id.btn_date);
        lv_hist = findViewById(R.id.lv_hist);
        waitingDialog = new ProgressDialog(this);

        setWaitingDialog();
        try {
            // If formatting throws, the message is printed and currDayStr stays null, which is
            // then what setDate and getHistList receive.
            currDayStr = DateUtils.Date2StrMonth(currMonth);
            btnShowDate.setText(currDayStr);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        adapter = new LockHistoryAdapter(this, R.layout.lockhistory_item,
                getLockHistoryResponseList);
        lv_hist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = findViewById(R.id.toolbar_hist);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                //返回上一个页面
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (onlyClickOne.check()) return false;
                if (item.getItemId() == R.id.action_refresh) {
                    // Refresh reloads the server list only; it does not read the lock again.
                    getHistList();//更新当前状态
                }
                return false;
            }
        });
        // Back steps the month with setDate(0) and next with setDate(1), then reloads; neither
        // shows the waiting dialog.
        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(0);
                getHistList();
            }
        });
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(1);
                getHistList();
            }
        });
    }

    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        // Cancelling by back key or the negative button only hides the dialog; the request in
        // flight still completes and its result still reaches uiHandler.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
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

    /**
     * trend 0 passes currDayStr through DateUtils.dateFormatReduceMonth and 1 through
     * dateFormatAssMonth; any other value leaves it unchanged but still rewrites the button text.
     */
    protected void setDate(int trend) {
        if (trend == 0)
            currDayStr = DateUtils.dateFormatReduceMonth(currDayStr);
        else if (trend == 1)
            currDayStr = DateUtils.dateFormatAssMonth(currDayStr);
        btnShowDate.setText(currDayStr);
    }

    /**
     * Posts loginid, lockId and the current month as JSON with 5000 ms connect, read and write
     * timeouts; every outcome returns through GetHistCallback.
     */
    protected void getHistList() {
        JSONObject jb = new JSONObject();
        jb.put("loginid", Host.getLoginid());
        jb.put("lockId", lockInfo.getLockId());
        jb.put("startDate", currDayStr);
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_record_listUrl())
                .content(jb.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new GetHistCallback());
    }

    /**
     * This initializer runs at construction, before onCreate replaces the value from the intent.
     */
    private ttlocksResponse lockInfo = new ttlocksResponse();

    private void updateLocksHist() {
        // Both steps are queued to the UI thread in order, so the dialog is showing before the log
        // read begins; the log is posted as records together with the battery level already held
        // in lockInfo.
        runOnUiThread(() -> waitingDialog.show());
        //先从锁读取操作记录并上传，然后再拉取记录列表
        runOnUiThread(() -> TTLockClient.getDefault().getOperationLog(0, lockInfo.getLockData(), lockInfo.getLockMac(), new GetOperationLogCallback() {
            @Override
            public void onGetLogSuccess(String operateLog) {
                JSONObject jb = new JSONObject();
                jb.put("loginid", Host.getLoginid());
                jb.put("lockId", lockInfo.getLockId());
                jb.put("records", operateLog);
                jb.put("battery", lockInfo.getElectricQuantity());
                OkHttpUtils
                        .postString()
                        .url(Host.tt_updateLock_recordUrl())
                        .content(jb.toJSONString())
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new updateLocksHistCallback());
            }

            @Override
            public void onFail(LockError error) {
                // A failed lock read skips the upload but still loads the server's list.
                getHistList();
            }
        }));
    }

    /**
     * Created during activity construction with the single-argument constructor, so it runs on the
     * main looper; network callbacks reach the views only through it.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            waitingDialog.dismiss();
            // For example, a reply with result 200 arrives as what 1 carrying a success string,
            // while a non-200 result or a parse error arrives as what 0.
            switch (message.what) {
                case 0:
                    String msg = (String) message.obj;
                    showProblem(msg);
                    break;
                case 1:
                    // Clear and addAll copy the field's current list; the posted assignment has
                    // already replaced it, because posts and messages on one handler run in order.
                    adapter.clear();
                    adapter.addAll(getLockHistoryResponseList);
                    adapter.notifyDataSetChanged();
                    msg = (String) message.obj;
                    if (msg != null) {
                        Toast.makeText(LockHistoryActivity.this, (String) msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 2:
                    Object obj = message.obj;
                    if (obj != null) {
                        Toast.makeText(LockHistoryActivity.this, (String) obj, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Does its work in parseNetworkResponse; onResponse only logs, and onError reports a transport
     * failure as message 0.
     */
    public class GetHistCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Runs once per list request and reports back only through uiHandler. The list is
            // cleared first on the UI thread, so a failed load leaves no rows from the previous
            // month behind.
            uiHandler.post(() -> getLockHistoryResponseList.clear());
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map jsonObject = null;
            try {
                String responseBody = response.body().string();
                response.headers().toString();
                jsonObject = JSONObject.parseObject(responseBody);
                // A missing result makes this cast throw, which falls into the catch below as a
                // what 0 error.
                int result = (int) jsonObject.get("result");

                if (result == 200) {
                    ResultBody<List<GetLockHistoryResponse>> lockInfoRBResult = JSON.parseObject(responseBody, new TypeReference<ResultBody<List<GetLockHistoryResponse>>>() {
                    });
                    message.what = 1;
                    // This replaces the field, on the UI thread before the message is handled, with
                    // a new list rather than filling the one given to the adapter at construction.
                    // That is why case 1 of uiHandler copies the current list into the adapter with
                    // clear and addAll.
                    final List<GetLockHistoryResponse> newList = lockInfoRBResult.getValue();
                    uiHandler.post(() -> getLockHistoryResponseList = newList);
                    message.obj = getString(R.string.jiazaichenggong) + "! ";
                    uiHandler.sendMessage(message);

                } else {
                    // Non-200 replies pass the result code and the value field to ErrorCodeUtils
                    // to build the text shown in the error dialog.
                    String exString = ErrorCodeUtils.getError(LockHistoryActivity.this, (Integer) jsonObject.get("result"), jsonObject.get("value"));
                    message.obj = getString(R.string.caozuojiluliebiaoqin) + "! " + exString;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                //catch json error
                message.obj = getString(R.string.caozuojiluliebiaoqin) + "! " + e.getMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int i) {//请求网络失败的回调
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {//请求网络成功的回调
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Handles the upload reply without acting on it: parsed or not, answered or failed, it always
     * goes on to getHistList.
     */
    public class updateLocksHistCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            uiHandler.obtainMessage();
            Map jsonObject = null;
            try {
                String responseBody = response.body().string();
                response.headers().toString();
                jsonObject = JSONObject.parseObject(responseBody);
                int result = (int) jsonObject.get("result");
            } catch (Exception e) {

            }
            // Called from the parse step, so the list request is issued whatever the upload reply
            // held; onError covers the case where no reply arrives.
            getHistList();
            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int i) {//请求网络失败的回调
            getHistList();
        }

        @Override
        public void onResponse(Map map, int i) {//请求网络成功的回调

        }
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so the message is simply
     * dropped.
     */
    public void showProblem(String message) {
        try {
            //显示弹窗
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.dishi));
            alert.setPositiveButton(getString(R.string.haode), null);
            alert.setMessage(message);
            alert.show();
        } catch (Exception e) {
        }
    }
}
