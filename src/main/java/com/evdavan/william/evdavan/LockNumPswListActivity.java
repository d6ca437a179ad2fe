/*
 * Shows the numeric passcodes of one lock, passed in as the "lockInfo" extra, with a local name
 * filter and a reset of all passcodes. getPswList posts the login id and lock id to the server,
 * and its callback swaps the result into pswList_net and messages uiHandler. uiHandler then
 * dismisses the waiting dialog and calls searchOffline, which rebuilds the adapter from that list
 * and the search text. A reset clears the passcodes on the lock through the TTLock client, uploads
 * the lock's new data, then reloads the list. Add and edit screens are opened for a result, and
 * any return from them clears the search and reloads.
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
import com.evdavan.william.adapter.LockNumPswAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.ttlocknumpswResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.swipeflushview.SwipeFlushView;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockNumPswListActivity extends AppCompatActivity {

    private SwipeFlushView swiperefreshlayout_list;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private ListView lv_list;
    private Button btn_add;

    /**
     * Last list loaded from the server. The callbacks replace this reference rather than filling
     * it, so the adapter made in initView over the first, empty list never sees a load, and
     * searchOffline must build a new adapter each time.
     */
    private List<ttlocknumpswResponse> pswList_net = new ArrayList<>();
    /**
     * Replaced in onCreate by the "lockInfo" extra. Its lockData is overwritten after a successful
     * reset, so later calls use the new data.
     */
    private ttlocksResponse lockInfo = new ttlocksResponse();
    private LockNumPswAdapter adapter;

    private ProgressDialog waitingDialog;
    /**
     * Shared by the back button and the search controls; when check() returns true, the event is
     * dropped. The add button and list taps do not go through it.
     */
    AntiShake onlyClickOne = new AntiShake();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_numpsw_list);
        // Everything that talks to the lock or the server reads lockId, lockData, lockMac or the
        // alias from this object, so the caller must supply the extra.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        initView();
        getPswList();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the query first means the searchOffline run after the reload shows the whole
        // list.
        et_search.setText("");
        getPswList();
    }


    private void initView() {
        swiperefreshlayout_list = (SwipeFlushView) findViewById(R.id.swiperefreshlayout_list);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_list = (ListView) findViewById(R.id.lv_list);
        btn_add = (Button) findViewById(R.id.btn_add);


        et_search.setText("");
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(this.getResources().getColor(
                android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps so the activity is not finished twice.
                if (onlyClickOne.check()) {
                    return;
                }
                finish();
            }
        });
        /*重置菜单仅对有权限的账号显示*/
        if (Host.getAccType() == 1 ||
                Host.getAccType() == 3 && Host.getPersonLimit().room_devset == 1) {
            // Reached for account type 1, or for type 3 only when room_devset is 1, since && binds
            // tighter than ||; for example, type 3 with room_devset 0 gets no reset menu.
            toolbar.inflateMenu(R.menu.lock_rst_toolbar_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.action_rst) {
                        clearPsw();
                    }
                    // Returning false leaves the item unconsumed; the reset has already been
                    // started by clearPsw.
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
                // The guard runs before the action check, so a rejected editor action returns
                // false and is left to default handling.
                if (onlyClickOne.check()) {
                    return false;
                }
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
                // Emptying the query before filtering restores the full list and hides this cancel
                // button.
                et_search.setText("");
                searchOffline();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockNumPswListActivity.this, LockNumPswAddActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                // Request code 0 is shared with the edit screen; onActivityResult does not look at
                // it.
                startActivityForResult(intent, 0);
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter may be the filtered one from searchOffline, so position indexes the
                // visible, filtered list, not pswList_net; the position extra likewise refers to
                // it.
                ttlocknumpswResponse pswInfo = adapter.pswList.get(position);
                Intent intent = new Intent(LockNumPswListActivity.this, LockNumPswEditActivity.class);
                intent.putExtra("pswInfo", pswInfo);
                intent.putExtra("lockInfo", lockInfo);
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);
            }
        });

        swiperefreshlayout_list.setOnFlushListener(new SwipeFlushView.OnFlushListener() {
            @Override
            public void onFlush() {
                getPswList();
                // Cleared at once because getPswList only starts the request; the waiting dialog
                // it shows serves as the progress indicator until uiHandler dismisses it.
                swiperefreshlayout_list.setFlushing(false);
            }
        });
        swiperefreshlayout_list.setOnLoadListener(new SwipeFlushView.OnLoadListener() {
            @Override
            public void onLoad() {
                // No paging: a pull-up load is ended immediately.
                swiperefreshlayout_list.setLoading(false);
            }
        });
        // Built over the empty initial list; the first real content arrives through searchOffline.
        adapter = new LockNumPswAdapter(this, R.layout.lock_numpsw_item, pswList_net);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    protected void setWaitingDialog() {
        waitingDialog.setMessage(this.getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        // Back can cancel the dialog but outside touches cannot. Either way only the dialog
        // closes: the request keeps running and its message still reaches uiHandler.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        //设置取消按钮
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void searchOffline() {
        InputMethodManager inputManager = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard, since this runs after a search action or tap.
        inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        // The cancel button is shown only while the query is non-empty.
        if (et_search.getText().toString().equals(""))
            tv_cancel.setVisibility(View.GONE);
        else
            tv_cancel.setVisibility(View.VISIBLE);
        List<ttlocknumpswResponse> searchList = new ArrayList<>();
        for (ttlocknumpswResponse pswInfo : pswList_net) {
            // Entries without a name get their passcode copied into the name field. This changes
            // the shared objects in pswList_net, so the name stays filled for later searches and
            // for the edit screen.
            if (pswInfo.getKeyboardPwdName() == null)
                pswInfo.setKeyboardPwdName(pswInfo.getKeyboardPwd());
            // A plain, case-sensitive substring test; an empty query matches every entry. For
            // example, "12" keeps the names "123" and "A12" but not "1 2".
            if (!pswInfo.getKeyboardPwdName().contains(et_search.getText().toString()))
                continue;
            searchList.add(pswInfo);
        }
        // A new adapter is needed because the filtered list is a fresh ArrayList.
        adapter = new LockNumPswAdapter(this, R.layout.lock_numpsw_item, searchList);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    protected void getPswList() {
        // Goes through runOnUiThread because clearPswCallback calls this from inside
        // parseNetworkResponse. runOnUiThread runs the show at once on the main thread and
        // otherwise posts it there.
        runOnUiThread(() -> waitingDialog.show());

        JSONObject studentObject = new JSONObject();
        studentObject.put("loginid", Host.getLoginid());
        studentObject.put("lockId", lockInfo.getLockId());

        // Connect, read and write timeouts are 5000 ms each. A timeout or connection error goes to
        // getPswListCallback.onError, and an HTTP reply goes to its parseNetworkResponse.
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_keyboardPwd_listUrl())
                .content(studentObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getPswListCallback());
    }

    private void clearPsw() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Nothing happens until the positive button is pressed; the negative button's empty
        // listener just lets the dialog close.
        dialog.setTitle(getString(R.string.qingkong) + "?");
        dialog.setIcon(R.drawable.ic_error);
        dialog.setMessage(getString(R.string.gaisuodesuoyoushuzim));
        dialog.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(() -> waitingDialog.show());
                // Resets all passcodes on the lock through the lock SDK, using the stored lockData
                // and MAC. The server is told only on success, so a failed reset changes nothing
                // there.
                runOnUiThread(() -> TTLockClient.getDefault().resetPasscode(lockInfo.getLockData(), lockInfo.getLockMac(), new ResetPasscodeCallback() {
                    @Override
                    public void onResetPasscodeSuccess(String lockData) {
                        // The reset returns new lock data, which is kept locally before the
                        // upload, so a later reset uses it even if the upload fails.
                        lockInfo.setLockData(lockData);
                        JSONObject studentObject = new JSONObject();
                        studentObject.put("loginid", Host.getLoginid());
                        studentObject.put("lockId", lockInfo.getLockId());
                        try {
                            // The data is URL-encoded before it goes into the JSON body; if
                            // encoding throws, the body is sent without lockData.
                            studentObject.put("lockData", URLEncoder.encode(lockData, "UTF-8"));  //对数据进行URL编码
                        } catch (Exception e) {
                        }
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_updateLock_dataUrl())
                                .content(studentObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new clearPswCallback());
                    }

                    @Override
                    public void onFail(LockError error) {
                        Message message = uiHandler.obtainMessage();
                        // The text is the lock label, the alias in full-width parentheses, then
                        // the translated TTLock error for this code and description.
                        message.obj = LockNumPswListActivity.this.getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）" +
                                ErrorCodeUtils.getTTLockError(LockNumPswListActivity.this, error.getIntErrorCode(), error.getDescription());
                        // what 0 makes uiHandler show this text and then refilter the current
                        // list.
                        message.what = 0;
                        uiHandler.sendMessage(message);
                    }
                }));
            }
        });
        dialog.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so it never propagates into
     * uiHandler.
     */
    public void showProblem(String info) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(this.getString(R.string.dishi));
            dialog.setPositiveButton(this.getString(R.string.haode), null);
            dialog.setMessage(info);
            dialog.show();
        } catch (Exception ne) {
        }
    }

    /**
     * Handles the list request. parseNetworkResponse does the work and sends uiHandler what 1 on
     * success, or what 0 with error text.
     */
    public class getPswListCallback extends Callback<Map> {
        /*用于响应http请求*/
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // The new list is built here and handed to the UI thread before the message. Any failure
            // below, including a non-200 result, leaves pswList_net empty.
            List<ttlocknumpswResponse> newList = new ArrayList<>();
            Message message = uiHandler.obtainMessage();
            message.what = 0;// 0通讯异常
            Map map = null;
            try {
                // The body string can be read only once, so it is kept for both the map parse and
                // the typed parse.
                String jsonstr = response.body().string();
                String headers = response.headers().toString();
                map = JSONObject.parseObject(jsonstr);
                // The cast throws if result is missing or not an integer, which lands in the catch
                // as a generic failure. For example, {"result":200,"value":[...]} takes this
                // branch with value parsed as the list, while {"result":500,...} gets error text
                // from ErrorCodeUtils.
                if ((int) map.get("result") == 200) {
                    ResultBody<List<ttlocknumpswResponse>> ret = JSON.parseObject(jsonstr, new TypeReference<ResultBody<List<ttlocknumpswResponse>>>() {
                    });// 转成bean

                    newList = ret.getValue();

                    message.what = 1;
                } else {
                    // 通讯正常 数据异常
                    String codemsg = ErrorCodeUtils.getError(LockNumPswListActivity.this, (int) map.get("result"), map.get("value"));
                    message.obj = LockNumPswListActivity.this.getString(R.string.requestfailed) + codemsg;/*通讯失败（）*/
                }
            } catch (Exception e) {
                message.obj = LockNumPswListActivity.this.getString(R.string.requestfailed);/*通讯失败*/ // 通讯失败
            }
            final List<ttlocknumpswResponse> result = newList;
            uiHandler.post(() -> pswList_net = result);
            uiHandler.sendMessage(message);
            // The map is passed on to onResponse, which only logs.
            return map;
        }

        /*用于异常响应http请求原因*/
        @Override
        public void onError(Call call, Exception e, int id) {
            // pswList_net is not touched here, so the fall-through in uiHandler refilters whatever
            // list was loaded before.
            Message message = uiHandler.obtainMessage();
            message.obj = LockNumPswListActivity.this.getString(R.string.requestfailed) + e.getMessage();/*通讯失败（）*/
            message.what = 0;// 通讯异常
            uiHandler.sendMessage(message);
            Log.e("TAG", LockNumPswListActivity.this.getString(R.string.requestfailed) + e.getMessage());
        }

        /*用于响应http请求完成*/
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Created on the thread that constructs the activity, which is the main thread, so dialogs,
     * toasts and the list swap happen there. Codes: 0 is error text, 1 is list loaded, 2 is toast
     * text.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Every message closes the waiting dialog first, whether or not it is showing; any
                // exception is ignored.
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            // Case 0 has no break on purpose: after the error dialog it runs searchOffline as
            // well. Both callbacks leave pswList_net empty on failure, so a failed load or reset
            // leaves the list on screen empty rather than stale.
            switch (msg.what) {
                case 0:
                    String problem = (String) msg.obj;
                    showProblem(problem);
                    // 显示错误后继续刷新列表
                case 1:
                    searchOffline();
                    break;
                // Case 2 only shows a toast. The list refresh after a reset comes from the
                // getPswList call that clearPswCallback makes.
                case 2:
                    String info = (String) msg.obj;
                    if (info != null)
                        Toast.makeText(LockNumPswListActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            // Returning false lets Handler.handleMessage run after this callback; this Handler
            // does not override it.
            return false;
        }
    });

    /**
     * Handles the upload of the new lock data after a reset. Success sends what 2 with the success
     * text; failure sends what 0.
     */
    public class clearPswCallback extends Callback<Map> {
        /*用于响应http请求*/
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Posted before the result is checked, so the stored list is emptied on the UI thread
            // whatever the server answers.
            uiHandler.post(() -> pswList_net = new ArrayList<>());
            Message message = uiHandler.obtainMessage();
            message.what = 0;// 0通讯异常
            Map map = null;
            try {
                String jsonstr = response.body().string();
                String headers = response.headers().toString();
                map = JSONObject.parseObject(jsonstr);
                if ((int) map.get("result") == 200) {
                    // Starts a fresh list request from this callback. Its own message arrives
                    // later and refills the list, while what 2 here only shows a toast.
                    getPswList();
                    message.what = 2;// 展示
                    message.obj = LockNumPswListActivity.this.getString(R.string.qingchuchenggong);/*清除成功*/
                } else {
                    // 通讯正常 数据异常
                    String codemsg = ErrorCodeUtils.getError(LockNumPswListActivity.this, (int) map.get("result"), map.get("value"));
                    message.obj = LockNumPswListActivity.this.getString(R.string.requestfailed) + codemsg;/*通讯失败（）*/
                }
            } catch (Exception e) {
                // Reached when reading or parsing throws, including a missing or non-integer
                // result; reports a generic failure with what 0.
                message.obj = LockNumPswListActivity.this.getString(R.string.requestfailed);/*通讯失败*/ // 通讯失败
            }
            uiHandler.sendMessage(message);
            return map;
        }

        /*用于异常响应http请求原因*/
        @Override
        public void onError(Call call, Exception e, int id) {
            // parseNetworkResponse did not run, so the list is not emptied, and case 0 refilters
            // the list already loaded.
            Message message = uiHandler.obtainMessage();
            message.obj = LockNumPswListActivity.this.getString(R.string.requestfailed) + e.getMessage();/*通讯失败（）*/
            message.what = 0;// 通讯异常
            uiHandler.sendMessage(message);
            Log.e("TAG", LockNumPswListActivity.this.getString(R.string.requestfailed) + e.getMessage());
        }

        /*用于响应http请求完成*/
        @Override
        public void onResponse(Map response, int id) {
            // Runs after parseNetworkResponse returns and only logs.
            Log.e("TAG", "onResponse：complete");
        }
    }
}
