/*
 * Shows the fingerprints enrolled on one TTLock lock, loaded from the server, with local filtering
 * by name and a confirmed clear-all action. The lock arrives as the "lockInfo" intent extra.
 * onCreate wires the views, then getFingerList posts a JSON request whose callback parses the
 * reply and hands the result to uiHandler. uiHandler dismisses the waiting dialog and, for list
 * results and errors alike, calls searchOffline, which filters fingerList_net by the search text
 * and binds a new adapter. Clearing wipes the fingerprints on the lock through the TTLock SDK,
 * then tells the server, then reloads the list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.LockFingerAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.ttlockFingerResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.swipeflushview.SwipeFlushView;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockFingerListActivity extends AppCompatActivity {


    private EditText et_search;
    private TextView tv_search, tv_cancel;
    private SwipeFlushView swiperefreshlayout_list;
    private ListView lv_list;
    private Button btn_add;

    /**
     * Holds the unfiltered list from the latest fetch. searchOffline reads it each time, so
     * filtering never refetches. The callback replaces this list rather than changing it.
     */
    private List<ttlockFingerResponse> fingerList_net = new ArrayList<>();
    private ttlocksResponse lockInfo = new ttlocksResponse();
    /**
     * Refers to whichever adapter searchOffline built last, so its fingerList matches the rows on
     * screen. The item click handler relies on that.
     */
    private LockFingerAdapter adapter;
    private ProgressDialog waitingDialog;
    /**
     * One guard is shared by the back button, the search button, the IME search action and the
     * cancel button; when check() returns true the tap is dropped. The add button and list clicks
     * are not guarded.
     */
    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_finger_list);
        // Replaces the placeholder from the field initializer. Every request and child screen uses
        // this lock's id, data, MAC and alias.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        initView();
        // initView must run first, because getFingerList shows waitingDialog and the callback
        // later uses the views.
        getFingerList();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    //添加/编辑界面返回后刷新列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for any requestCode and resultCode, so a cancelled add or edit still reloads. The
        // search text is cleared first, so the reloaded list is shown unfiltered once the fetch's
        // message reaches searchOffline.
        et_search.setText("");
        getFingerList();
    }


    private void initView() {
        swiperefreshlayout_list = (SwipeFlushView) findViewById(R.id.swiperefreshlayout_list);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_list = (ListView) findViewById(R.id.lv_list);
        btn_add = (Button) findViewById(R.id.btn_add);

        et_search.setText("");
        waitingDialog = new ProgressDialog(LockFingerListActivity.this);
        // The dialog must exist before onCreate calls getFingerList, since that calls show() on
        // it.
        setWaitingDialog();

        //菜单按钮
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor((android.R.color.white)));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                finish();
            }
        });

        //清空按钮
        if (Host.getAccType()==1||(Host.getAccType()==3&&Host.getPersonLimit().room_devset==1)) {
            toolbar.inflateMenu(R.menu.lock_rst_toolbar_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_rst) {
                        clearFinger();
                    }
                    // Returning false leaves the event unconsumed; nothing else here handles it.
                    return false;
                }
            });
        }


        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                searchOffline();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onlyClickOne.check()) {
                    return false;
                }
                // Other IME actions return false, so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOffline();
                    return true;
                }
                return false;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                // Emptying the text before filtering restores every named entry and hides the
                // cancel button.
                et_search.setText("");
                searchOffline();
            }
        });

        //添加按钮
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockFingerListActivity.this, LockFingerAddActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                startActivityForResult(intent, 0);
            }
        });


        //列表点击进入详情
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes the filtered list of the current adapter, not fingerList_net.
                // After a search, row 0 is the first match, and that same index is passed on as
                // "position".
                ttlockFingerResponse finger = adapter.fingerList.get(position);
                Intent intent = new Intent(LockFingerListActivity.this, LockFingerEditActivity.class);
                intent.putExtra("fingerInfo", finger);
                intent.putExtra("lockInfo", lockInfo);
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);

            }


        });


        swiperefreshlayout_list.setOnFlushListener(new SwipeFlushView.OnFlushListener() {
            @Override
            public void onFlush() {
                getFingerList();
                // The swipe spinner stops at once; waitingDialog shows the fetch's progress
                // instead.
                swiperefreshlayout_list.setFlushing(false);
            }
        });
        swiperefreshlayout_list.setOnLoadListener(new SwipeFlushView.OnLoadListener() {
            @Override
            public void onLoad() {
                //不做分页加载
                swiperefreshlayout_list.setLoading(false);
            }
        });


        // The first binding is to the still-empty fingerList_net; the first fetch's message
        // rebinds through searchOffline.
        adapter = new LockFingerAdapter(LockFingerListActivity.this, R.layout.lock_finger_item, fingerList_net);
        lv_list.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();


    }

    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        // The dialog can be cancelled with back but not by touching outside it. The cancel
        // listener and the negative button (-2 is BUTTON_NEGATIVE) only dismiss it; the request
        // keeps running and its message still reaches uiHandler.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(-2, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void searchOffline() {
        InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every filter, including reloads and the cancel button.
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        // The cancel button shows only while there is a query to clear.
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }

        List<ttlockFingerResponse> fingerList = new ArrayList<ttlockFingerResponse>();
        ttlockFingerResponse finger;
        for (int i = 0; i < fingerList_net.size(); i++) {
            finger = fingerList_net.get(i);
            // Entries without a name are left out even when the query is empty.
            if (finger.getFingerprintName() == null) {
                continue;
            }
            // The match is a case-sensitive substring test. An empty query matches every named
            // entry, and "Fin" matches "Finger 2" but not "finger 2".
            if (finger.getFingerprintName().contains(et_search.getText().toString())) {
                fingerList.add(finger);
            }
        }

        // Each search builds a new adapter instead of updating the old one, which keeps the
        // adapter field in step with the rows shown.
        adapter = new LockFingerAdapter(LockFingerListActivity.this, R.layout.lock_finger_item, fingerList);
        lv_list.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();

    }


    /**
     * 查询指纹列表
     */
    protected void getFingerList() {
        // The dialog stays up until uiHandler handles the callback's message, which dismisses it
        // on success and on failure.
        waitingDialog.show();

        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("lockId", lockInfo.getLockId());
        // The body carries only loginid and lockId. Each of the three timeouts below is 5000 ms.
        final String postFile = json.toJSONString();

        //从网络获取指纹列表
        OkHttpUtils.postString().url(Host.tt_getLock_finger_listUrl())
                .content(postFile)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getFingerListCallback());


    }

    /**
     * 清空指纹
     */
    private void clearFinger() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.qingkong)+"?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.gaisuodesuoyouzhiwen));
        // Only the positive button starts anything; the negative one just closes the dialog.
        builder.setPositiveButton(getString(R.string.reset),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        runOnUiThread(() -> waitingDialog.show());

                        // The lock is cleared first. The server is told only after the SDK reports
                        // success, so a failure on the lock leaves the server records as they
                        // were.
                        runOnUiThread(() -> TTLockClient.getDefault().clearAllFingerprints(lockInfo.getLockData(),lockInfo.getLockMac(), new ClearAllFingerprintCallback() {
                            @Override
                            public void onClearAllFingerprintSuccess() {
                                JSONObject json = new JSONObject();
                                json.put("loginid", Host.getLoginid());
                                json.put("lockId", lockInfo.getLockId());
                                final String postFile = json.toJSONString();

                                //通知服务器清空指纹
                                OkHttpUtils.postString().url(Host.tt_clearLock_fingerUrl())
                                        .content(postFile)
                                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                        .build()
                                        .connTimeOut(5000)
                                        .readTimeOut(5000)
                                        .writeTimeOut(5000)
                                        .execute(new clearFingerCallback());
                            }

                            @Override
                            public void onFail(LockError error) {
                                Message msg = uiHandler.obtainMessage();
                                // The text names the lock by its alias and adds the message for
                                // the SDK error code. what 0 shows it and then redraws the list.
                                msg.obj = getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）" + ErrorCodeUtils.getTTLockError(LockFingerListActivity.this, error.getIntErrorCode(), error.getDescription());
                                msg.what = 0;
                                uiHandler.sendMessage(msg);
                            }
                        }));

                    }
                });
        builder.setNegativeButton(getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();


    }


    /**
     * 获取指纹列表的请求回掉
     */
    public class getFingerListCallback extends Callback<Map> {

        @Override
        public  Map parseNetworkResponse(Response response, int id)  throws Exception {
            // The parsed list starts empty. Any failure below leaves it empty, so the list
            // on screen ends up empty rather than keeping stale entries.
            List<ttlockFingerResponse> fetched = new ArrayList<>();
            // what starts at 0, so any path that misses the 200 branch is reported as an error,
            // with its text in obj.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map res = null;
            try {
                String string = response.body().string();
                response.headers().toString();
                res = JSONObject.parseObject(string);
                // A missing or non-integer "result" throws here and falls into the catch, which
                // gives the plain request-failed text.
                int ret = (Integer) res.get("result");
                if (ret == 200) {
                    ResultBody<List<ttlockFingerResponse>> bean = JSON.parseObject(string, new TypeReference<ResultBody<List<ttlockFingerResponse>>>() {
                    });
                    // The list object is replaced on the UI thread, so the adapter built in initView
                    // keeps the old list. New data reaches the screen only through searchOffline,
                    // which builds a fresh adapter.
                    fetched = bean.getValue();
                    message.what = 1;
                } else {
                    Integer result = (Integer) res.get("result");
                    Object value = res.get("value");
                    // A reply other than 200 becomes a readable tip built from the result code and
                    // the "value" field.
                    String mErrTips = ErrorCodeUtils.getError(LockFingerListActivity.this, result, value);
                    message.obj = getString(R.string.requestfailed) + mErrTips;
                }

            } catch (Exception e) {//异常捕捉
                message.obj = getString(R.string.requestfailed);
            }

            final List<ttlockFingerResponse> loaded = fetched;
            // post and sendMessage queue onto the same handler in order. fingerList_net is
            // therefore replaced before this message's searchOffline filters it.
            uiHandler.post(() -> fingerList_net = loaded);
            uiHandler.sendMessage(message);
            // The return value only reaches onResponse, which just logs. The UI is driven entirely
            // by the messages.
            return res;

        }


        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // A network failure adds the exception's message. what 0 also redraws the list from
            // whatever fingerList_net holds.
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


    /**
     * 清空指纹
     */
    public class clearFingerCallback extends Callback<Map> {

        @Override
        public  Map parseNetworkResponse(Response response, int id)  throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map res = null;
            try {
                String string = response.body().string();
                response.headers().toString();
                res = JSONObject.parseObject(string);
                int ret = (Integer) res.get("result");
                if (ret == 200) {
                    //若请求成功，重新请求一次指纹列表
                    runOnUiThread(() -> getFingerList());

                    message.what = 2;
                    // what 2 only shows a toast; the list refresh comes from the reload above.
                    message.obj = getString(R.string.qingchuchenggong);

                } else {
                    Integer result = (Integer) res.get("result");
                    Object value = res.get("value");
                    String mErrTips = ErrorCodeUtils.getError(LockFingerListActivity.this, result, value);
                    message.obj = getString(R.string.requestfailed) + mErrTips;
                }

            } catch (Exception e) {//异常捕捉
                // A parse or cast failure gives the bare request-failed text, with no detail.
                message.obj = getString(R.string.requestfailed);
            }

            uiHandler.sendMessage(message);
            return res;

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


    /**
     * The handler is built in a field initializer on the main thread, so messages are handled
     * there. Every message first dismisses waitingDialog. Then what 0 shows an error dialog, 1
     * redraws the list, and 2 shows a toast.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // dismiss can throw once the window is gone, so any failure here is ignored.
                waitingDialog.dismiss();
            } catch (Exception e) {

            }
            switch (msg.what) {
                case 0:
                    String msgStr = (String) msg.obj;
                    // There is no break, so an error falls through to case 1 and searchOffline
                    // redraws the list as well.
                    showProblem(msgStr);
                    //出错后也刷新列表

                case 1://指纹列表
                    searchOffline();
                    break;
                case 2://清空指纹成功
                    String submsgStr = (String) msg.obj;
                    // A toast is shown only when obj carries text.
                    if (submsgStr != null) {
                        Toast.makeText(LockFingerListActivity.this, submsgStr, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });


    /**
     * 错误提示弹框
     */
    public void showProblem(String message) {
        // Any exception while building or showing the dialog is swallowed; the message is then
        // simply not shown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LockFingerListActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(message);
            builder.show();
        } catch (Exception e) {

        }
    }

}
