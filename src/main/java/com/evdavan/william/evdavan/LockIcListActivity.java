/*
 * Displays the IC cards enrolled on one lock. Cards are fetched from the server, filtered by name
 * on the device, and can be wiped through a reset action. getIcList posts a JSON request. Its
 * callback replaces the shared icList_net and sends a message to uiHandler, which dismisses the
 * waiting dialog and re-renders through searchOffline. Reset first clears the cards on the lock
 * through the TTLock SDK; only when that succeeds is the server told to clear its records, after
 * which the list is reloaded. The add and edit screens are opened for a result, and every return
 * reloads the list.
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
import com.evdavan.william.adapter.LockIcAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.ttlockicResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.swipeflushview.SwipeFlushView;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ClearAllICCardCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockIcListActivity extends AppCompatActivity {

    // UI
    private SwipeFlushView swiperefreshlayout_list;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private ListView lv_list;
    private Button btn_add;
    private ProgressDialog waitingDialog;

    // Data
    private LockIcAdapter adapter;
    /**
     * Full card list from the last fetch. It is emptied when each fetch response is parsed and
     * replaced by the server's list on success. Because it can become a new list object,
     * searchOffline builds a new adapter rather than relying on the one created in initView.
     */
    private List<ttlockicResponse> icList_net = new ArrayList<ttlockicResponse>();
    /**
     * Replaced in onCreate by the "lockInfo" extra. It supplies the lock id for requests, the lock
     * data and MAC for the SDK reset, and the alias for error text. It is forwarded to the add and
     * edit screens.
     */
    private ttlocksResponse lockInfo = new ttlocksResponse();

    /**
     * A single throttle shared by the back, search, keyboard-search and cancel handlers. A tap is
     * ignored whenever check() returns true.
     */
    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_ic_list);
        // The caller must pass a "lockInfo" extra, because getIcList reads its lock id straight
        // away.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        // initView has to run first: it creates waitingDialog, which getIcList shows.
        initView();
        getIcList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the query before reloading makes the refreshed list, which is rendered through
        // searchOffline, show every named card again. This runs for any request or result code, so
        // both the add and edit screens trigger a reload.
        et_search.setText("");
        getIcList();
    }

    /**
     * @description: Initialize UI
     */
    private void initView() {
        swiperefreshlayout_list = (SwipeFlushView) findViewById(R.id.swiperefreshlayout_list);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_list = (ListView) findViewById(R.id.lv_list);
        btn_add = (Button) findViewById(R.id.btn_add);

        et_search.setText("");
        waitingDialog = new ProgressDialog(this);
        // Configures the dialog before getIcList first shows it.
        setWaitingDialog();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onlyClickOne.check()) {
                    return;
                } else {
                    finish();
                }
            }
        });
        // The reset menu is only offered to accounts allowed to configure room devices
        if (Host.getAccType() == 1 || Host.getAccType() == 3 && Host.getPersonLimit().room_devset == 1) {
            // && binds tighter than ||, so account type 1 always gets the reset menu, while type 3
            // gets it only when room_devset is 1.
            toolbar.inflateMenu(R.menu.lock_rst_toolbar_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_rst) {
                        clearIc();
                    }
                    // Returns false even for the reset item, so the click is never reported as
                    // consumed.
                    return false;
                }
            });
        }
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onlyClickOne.check()) {
                    return;
                } else {
                    searchOffline();
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A throttled keyboard action returns false, leaving the key event to default
                // handling.
                if (onlyClickOne.check()) {
                    return false;
                }
                // 3 is EditorInfo.IME_ACTION_SEARCH, the search key on the soft keyboard.
                if (actionId == 3) {
                    searchOffline();
                    return true;
                }
                return false;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onlyClickOne.check()) {
                    return;
                } else {
                    // Searching with an empty query hides the cancel label and lists every card
                    // that has a name.
                    et_search.setText("");
                    searchOffline();
                }
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not throttled. Request code 0 is shared with the edit screen, and
                // onActivityResult does not tell them apart.
                Intent intent = new Intent(LockIcListActivity.this, LockIcAddActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                startActivityForResult(intent, 0);
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, which may be the filtered search result, so
                // the tapped row maps to the right card. The row position is passed on as well.
                ttlockicResponse icInfo = adapter.icList.get(position);
                Intent intent = new Intent(LockIcListActivity.this, LockIcEditActivity.class);
                intent.putExtra("icInfo", icInfo);
                intent.putExtra("lockInfo", lockInfo);
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);
            }
        });

        swiperefreshlayout_list.setOnFlushListener(new SwipeFlushView.OnFlushListener() {
            @Override
            public void onFlush() {
                getIcList();
                // Stops the pull indicator immediately without waiting for the request;
                // waitingDialog shows progress instead.
                swiperefreshlayout_list.setFlushing(false);
            }
        });

        swiperefreshlayout_list.setOnLoadListener(new SwipeFlushView.OnLoadListener() {
            @Override
            public void onLoad() {
                // There is no paging; a load gesture just resets the indicator.
                swiperefreshlayout_list.setLoading(false);
            }
        });

        // Starts bound to the empty icList_net until the first fetch result re-renders the list.
        adapter = new LockIcAdapter(this, R.layout.lock_ic_item, icList_net);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        // The back key can cancel the dialog but a touch outside cannot. Cancelling only hides it
        // and does not stop the running request.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
     * @description: Local search
     */
    private void searchOffline() {
        // Hides the keyboard before filtering so the whole list is visible.
        InputMethodManager manager = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }
        List<ttlockicResponse> searchList = new ArrayList<ttlockicResponse>();
        for (ttlockicResponse item : icList_net) {
            if (item.getCardName() != null) {
                // This is a case-sensitive substring match. An empty query matches every non-null
                // name, and cards with a null name are never shown.
                if (item.getCardName().contains(et_search.getText().toString())) {
                    searchList.add(item);
                }
            }
        }
        // A fresh adapter over the filtered copy, so the row positions used by the item click
        // match this list.
        adapter = new LockIcAdapter(this, R.layout.lock_ic_item, searchList);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * @description: Obtain IC List
     */
    protected void getIcList() {
        waitingDialog.show();
        JSONObject jsonobject = new JSONObject();

        // The body is {"loginid", "lockId"}. Each timeout phase is limited to 5000 ms.
        jsonobject.put("loginid", Host.getLoginid());
        jsonobject.put("lockId", lockInfo.getLockId());

        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_ic_listUrl())
                .content(jsonobject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getIcListCallback());
    }

    /**
     * @description: clear IC
     */
    private void clearIc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.qingkong) + "?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.gaisuodesuoyou) + "IC" + getString(R.string.kadoujiangbeishanchu));
        builder.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The click already runs on the UI thread, so both runOnUiThread blocks execute
                // immediately and in order: the dialog appears before the SDK call starts.
                runOnUiThread(() -> {
                    waitingDialog.show();
                });
                // SDK
                runOnUiThread(() -> {
                    // The lock is cleared first using its lock data and MAC. The server request is
                    // sent only from the success callback, so a failed lock operation leaves the
                    // server records untouched.
                    TTLockClient.getDefault().clearAllICCard(lockInfo.getLockData(), lockInfo.getLockMac(), new ClearAllICCardCallback() {
                        @Override
                        public void onClearAllICCardSuccess() {
                            // LockServer
                            JSONObject jsonobject = new JSONObject();
                            jsonobject.put("loginid", Host.getLoginid());
                            jsonobject.put("lockId", lockInfo.getLockId());
                            OkHttpUtils
                                    .postString()
                                    .url(Host.tt_clearLock_icUrl())
                                    .content(jsonobject.toJSONString())
                                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                    .build()
                                    .connTimeOut(5000)
                                    .readTimeOut(5000)
                                    .writeTimeOut(5000)
                                    .execute(new clearIcCallback());
                        }

                        @Override
                        public void onFail(LockError error) {
                            Message msg = uiHandler.obtainMessage();
                            // Builds "<lock label>（alias）<translated SDK error>". The what code 0
                            // shows it in a dialog and then re-renders the list.
                            msg.obj = getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）" +
                                    ErrorCodeUtils.getTTLockError(LockIcListActivity.this, error.getIntErrorCode(), error.getDescription());
                            msg.what = 0;
                            uiHandler.sendMessage(msg);
                        }
                    });
                });
            }
        });
        // This does nothing, so the dialog simply closes.
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Every message dismisses the dialog first. Any exception from dismissing, for
                // example after the window is gone, is ignored.
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            switch (msg.what) {
                // Case 0 intentionally falls into case 1, so an error dialog is always followed by
                // a re-render from icList_net.
                case 0:
                    String str = (String) msg.obj;
                    showProblem(str);
                    // falls through: refresh the list after showing the error
                case 1:
                    searchOffline();
                    break;
                // Case 2 only shows a toast, with no re-render. Reloading after a successful clear
                // is triggered separately.
                case 2:
                    String str2 = (String) msg.obj;
                    if (str2 != null) {
                        Toast.makeText(LockIcListActivity.this, str2, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:

            }
            return false;
        }
    });

    /**
     * @description: AlertDialog of problem
     */
    public void showProblem(String str) {
        // Exceptions while building or showing the dialog are swallowed, so an error report never
        // crashes the screen.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LockIcListActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(str);
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Obtain IC List
     */
    public class getIcListCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Clearing before parsing means a failed or unreadable response leaves the list empty,
            // and the what 0 re-render then shows no rows.
            icList_net.clear();
            Message msg = uiHandler.obtainMessage();
            // Defaults to the error path; the code becomes 1 only after a successful parse.
            msg.what = 0;
            Map map = null;
            try {
                String data = response.body().string();
                String headString = response.headers().toString();
                map = JSONObject.parseObject(data);
                // The "result" field is unboxed as an Integer. If it is missing or has another
                // type, the exception is caught and only the generic failure text is shown.
                if (((Integer) map.get("result")) == 200) {
                    ResultBody<List<ttlockicResponse>> resultBody =
                            JSON.parseObject(data, new TypeReference<ResultBody<List<ttlockicResponse>>>() {});
                    // Replaces the list object itself with the "value" array parsed as card
                    // entries.
                    icList_net = resultBody.getValue();
                    msg.what = 1;
                } else {
                    // Any code other than 200 is translated by ErrorCodeUtils from the code and
                    // the "value" field.
                    String error = ErrorCodeUtils.getError(LockIcListActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + error;
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
            }
            // Exactly one message is sent per response, whichever branch ran.
            uiHandler.sendMessage(msg);
            // The parsed map is passed on to onResponse, which only logs.
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A transport failure does not clear icList_net, so after the error dialog the
            // previous list is shown again.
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
     * Clear IC
     */
    public class clearIcCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String data = response.body().string();
                String headString = response.headers().toString();
                map = JSONObject.parseObject(data);
                if (((Integer) map.get("result")) == 200) {
                    // On a 200 result the reload is posted to the UI thread, and the what 2
                    // message shows the success toast. The reload's own response later re-renders
                    // the list.
                    runOnUiThread(() -> getIcList());
                    msg.what = 2;
                    msg.obj = getString(R.string.qingchuchenggong);
                } else {
                    // Same error translation as the list fetch: the code and value go through
                    // ErrorCodeUtils.
                    String error = ErrorCodeUtils.getError(LockIcListActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + error;
                }
            } catch (Exception e) {
                // A body that cannot be parsed, or a result that cannot be cast, falls back to the
                // generic failure text.
                msg.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(msg);
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed server clear after a successful lock clear shows the error and re-renders
            // the current, unchanged list.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            // Only logs; all user-visible handling happens in parseNetworkResponse or onError.
            Log.e("TAG", "onResponse：complete");
        }
    }
}
