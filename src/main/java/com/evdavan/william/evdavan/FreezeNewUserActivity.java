/*
 * Lists the users returned by a server query, filtered by the search box text, and lets the user
 * add, delete or top up the balance of each one. Every server call is a JSON POST built from
 * Host.getLoginid() plus its own fields, sent through OkHttpUtils with 5000 ms connect, read and
 * write timeouts. Each callback parses the reply and posts a Message to uiHandler, whose what code
 * picks the UI step: 0 shows an error dialog, 2 refills the adapter from respList, and 3 shows a
 * success dialog and then reloads the list. respList is shared state: getListCallback fills it,
 * and uiHandler copies it into the adapter and counts it.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.FreezeNewUserListAdapter;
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

public class FreezeNewUserActivity extends AppCompatActivity {
    /**
     * 定义所有控件
     */
    private SwipeRefreshLayout refreshLayout;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private ListView listView;
    /**
     * Built in initView over respList. uiHandler case 2 calls clear and addAll on it, so it must
     * exist before any list reply arrives; initView sets it before making its own getList call.
     */
    private FreezeNewUserListAdapter adapter = null;
    /**
     * Shows respList.size() after each successful load, for example 12 for twelve returned users.
     */
    private TextView tv_usercnt;
    /**
     * 定义所有参数
     */
    private List<JSONObject> respList = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user);
        initView();
    }

    /**
     * onResume also runs right after onCreate, so on first start the list is requested both from
     * initView and from here. On every later return, for example back from the add screen, the
     * search box is cleared and the unfiltered list is fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        et_search.setText("");
        getList();
    }

    private void initView() {
        tv_usercnt = (TextView) findViewById(R.id.tv_usercnt);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutTenant);

        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search.setText("");
        // 添加menu
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_token);
        // 设置右上角的填充菜单
        if (Host.getAccType() == 1 || Host.getAccType() == 3 && Host.getPersonLimit().user_add == 1) {
            toolbar.inflateMenu(R.menu.device_list_toolbar_whitemenu);
        }
        // 设置导航栏图标
        toolbar.setNavigationIcon(R.mipmap.backw);
        // 设置主标题
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // 设置导航栏图标的点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_list);
        // 菜单点击事件
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                //noinspection SimplifiableIfStatement
                if (id == R.id.action_add_device) {
                    Intent intent = new Intent(FreezeNewUserActivity.this, FreezeNewUserAddActivity.class);
                    startActivity(intent);
                }
                // The add screen has already been started; returning false reports the click as
                // not consumed.
                return false;
            }
        });

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(FreezeNewUserActivity.this,
                        getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                // The old rows are dropped before the reload so that uiHandler's refill starts
                // from the new reply only.
                if (respList != null && respList.size() != 0) {
                    respList.clear();
                }
                getList();
                // The request is asynchronous, so the spinner is stopped at once rather than when
                // the reply arrives.
                refreshLayout.setRefreshing(false);//停止加载
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                getList();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is toggled on every editor action. Only the search action reloads
                // the list and consumes the event; any other action returns false so the default
                // handling still runs.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getList();
                    return true;
                }
                return false;
            }
        });
        adapter = new FreezeNewUserListAdapter(FreezeNewUserActivity.this, R.layout.freezenew_user_list_item, respList);
        listView.setAdapter(adapter);  //给listView设置adapter
        adapter.notifyDataSetChanged();
        getList();
    }

    /**
     * Sends the search text as ckv. An empty box sends an empty string and hides tv_cancel, and
     * any text shows it, so the cancel button is visible exactly while a filter is applied. The
     * reply is handled by getListCallback.
     */
    protected void getList() {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("loginid", Host.getLoginid());
        jsonParam.put("ckv", et_search.getText().toString());
        if (et_search.getText().toString().equals(""))
            tv_cancel.setVisibility(View.GONE);
        else
            tv_cancel.setVisibility(View.VISIBLE);

        OkHttpUtils
                .postString()
                .url(Host.freezeNew_user_listUrl())
                .content(jsonParam.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getListCallback());
    }

    // 获取用户列表
    public class getListCallback extends Callback<Map> {
        /**
         * Parses the reply and reports it to uiHandler as a Message instead of touching views
         * directly; onResponse only logs.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {


            // The list is emptied first so a failed or unparseable reply leaves no stale rows.
            // msg.what starts at 0 so that every path except full success is reported as an error.
            respList.clear();

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resMap = null;
            try {
                String respbody = response.body().string();
                String headers = response.headers().toString();
                resMap = JSONObject.parseObject(respbody);
                // result is unboxed from Integer, so a missing result throws and lands in the
                // catch, which reports what 0 with the exception text.
                if ((Integer) resMap.get("result") == 200) {
                    // value arrives as a nested object: it is serialized and parsed again, and its
                    // user array is copied into a new list of JSONObject that replaces respList.
                    // For example, {"result":200,"value":{"user":[{…},{…}]}} yields two rows and
                    // what 2.
                    JSONObject rootData = JSONObject.parseObject(
                            resMap.get("value").toString());
                    JSONArray jsonArray = rootData.getJSONArray("user");
                    // 将查询结果转换为List
                    respList = JSONObject.parseArray(jsonArray.toJSONString(),
                            JSONObject.class);
                    msg.what = 2;
                    msg.obj = getString(R.string.requestsucceed);
                } else {
                    // For a non-200 code, ErrorCodeUtils turns the code and value into text, and
                    // what stays 0.
                    String error = ErrorCodeUtils.getError(FreezeNewUserActivity.this,
                            (Integer) resMap.get("result"),
                            resMap.get("value"));
                    msg.obj = getString(R.string.requestfailed) + error;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.ulerror) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return resMap;
        }

        /**
         * Request failures are shown the same way as server errors, through what 0, and are also
         * logged.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Takes one user record with Nam and idx fields and asks for confirmation; only the positive
     * button calls deleteUser. idx is read before the dialog is shown, so the listener captures a
     * plain int.
     */
    public void onclickDelete(final JSONObject userInfo) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(FreezeNewUserActivity.this);
        dialog.setTitle(getString(R.string.shanchuchongdianzhunagyonghu));
        dialog.setIcon(R.drawable.ic_error);
        dialog.setMessage(getString(R.string.yonghumingcheng) + ": " + userInfo.getString("Nam") + "\n");
        final int uid = userInfo.getIntValue("idx");
        dialog.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUser(uid);
            }
        });
        dialog.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 删除用户
    protected void deleteUser(int uid) {
        // Deletes by the server user id. deleteCallback turns success into uiHandler case 3, which
        // reloads the list.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("loginid", Host.getLoginid());
        jsonParam.put("uid", uid);
        OkHttpUtils
                .postString()
                .url(Host.freezenew_user_deleteUrl())
                .content(jsonParam.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new deleteCallback());
    }

    // 删除用户
    public class deleteCallback extends Callback<Map> {
        /**
         * A 200 result becomes what 3 (success dialog, then reload). Another code, or any parse
         * exception, becomes what 0 with the deletion-failed text; the catch path adds no
         * exception message.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map resMap = null;
            try {
                String respbody = response.body().string();
                String headers = response.headers().toString();
                resMap = JSONObject.parseObject(respbody);

                Message msg = uiHandler.obtainMessage();
                if ((Integer) resMap.get("result") == 200) {
                    msg.obj = getString(R.string.shanchuchenggong) + "! ";
                    msg.what = 3;
                } else {
                    String error = ErrorCodeUtils.getError(FreezeNewUserActivity.this,
                            (Integer) resMap.get("result"),
                            resMap.get("value"));
                    msg.obj = getString(R.string.shanchushibai) + "! " + error;
                    msg.what = 0;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shanchushibai) + "! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            return resMap;
        }

        /**
         * Request failures here are only logged; no dialog is shown.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * A two-step top-up: first an input dialog with a numeric keyboard asks for the amount, then a
     * confirmation dialog names the user and the amount. sell runs only after both positive
     * buttons are pressed.
     */
    public void onclickSell(final JSONObject userInfo) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(getString(R.string.qingshuruchongzhijin));
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle(R.string.chongdianzhuangyuerchongzhi).setView(editText);
        inputDialog.setMessage(getString(R.string.chongzhiyonghu) + "：" + userInfo.getString("Nam"));
        inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String chargeEMoney = editText.getText().toString();
                try {
                    // The accepted range is 1 to 9999999 inclusive: 0 and 10000000 get the range
                    // dialog, while 500 goes on to confirmation. An empty box, or digits beyond
                    // int range, make parseInt throw, and the catch shows the same range message.
                    final int money = Integer.parseInt(chargeEMoney);
                    if (money <= 0 || money > 9999999) {
                        showProblem(getString(R.string.gonglvmenxianyingzai) + "1~9999999" +
                                getString(R.string.zhijian) + "! ");
                    } else {
                        // 确认是否充值
                        AlertDialog.Builder dialog = new AlertDialog.Builder(FreezeNewUserActivity.this);
                        dialog.setTitle(getString(R.string.chognzhiqueren));
                        dialog.setMessage(getString(R.string.quedingweiyonghu) + "：" +
                                userInfo.getString("Nam") + "," + getString(R.string.chongzhi) + " " + money + " " +
                                getString(R.string.yuan) + "？");
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // idx is read when the user confirms, from the same record the
                                // first dialog was opened with.
                                sell(userInfo.getIntValue("idx"), money);
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    showProblem(getString(R.string.gonglvmenxianyingzai) + "1~9999999" +
                            getString(R.string.zhijian) + "! ");
                }
            }
        }).show();
    }

    // 充值用户
    protected void sell(int uid, int val) {
        // Sends uid and the whole amount as val. The reply goes to sellCallback.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("loginid", Host.getLoginid());
        jsonParam.put("uid", uid);
        jsonParam.put("val", val);
        OkHttpUtils
                .postString()
                .url(Host.freezeNew_user_ownersellUrl())
                .content(jsonParam.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new sellCallback());
    }

    // 充值用户
    public class sellCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map resMap = null;
            try {
                String respbody = response.body().string();
                String headers = response.headers().toString();
                resMap = JSONObject.parseObject(respbody);

                Message msg = uiHandler.obtainMessage();
                // Works the same way as deleteCallback: 200 gives what 3 and a reload. Anything
                // else, including a missing result or an unparseable body, gives what 0 with the
                // top-up-failed text.
                if ((Integer) resMap.get("result") == 200) {
                    msg.obj = getString(R.string.chongzhichenggong) + "! ";
                    msg.what = 3;
                } else {
                    String error = ErrorCodeUtils.getError(FreezeNewUserActivity.this,
                            (Integer) resMap.get("result"),
                            resMap.get("value"));
                    msg.obj = getString(R.string.chongzhishibai) + "! " + error;
                    msg.what = 0;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.chongzhishibai) + "! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            return resMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // As with delete, a request failure is only logged.
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * The handler is created during field initialization on the main thread, so it is bound to the
     * main looper and every branch may touch views. Callbacks reach the UI only through it, and
     * any what value not listed is ignored.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String msgobj = (String) msg.obj;
                    if (msgobj != null) {
                        showProblem(msgobj);
                    }
                    break;
                case 2:
                    // The adapter is emptied and refilled from the current respList, so its rows
                    // match the last successful reply; the count label reads the same list.
                    adapter.clear();
                    adapter.addAll(respList);
                    adapter.notifyDataSetChanged();
                    tv_usercnt.setText("" + respList.size());

                    msgobj = (String) msg.obj;
                    if (msgobj != null) {
                        Toast.makeText(FreezeNewUserActivity.this, msgobj, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Case 3 follows a successful delete or top-up. The dialog is shown, then getList
                // reloads with the current search text so the change appears.
                case 3:
                    String msg_ = (String) msg.obj;
                    if (msg_ != null) {
                        showProblem(msg_);
                    }
                    getList();
                    break;
            }
            return false;
        }
    });

    /**
     * Shows msg in a dialog with one dismiss button. It serves error replies, the range check and
     * success notices.
     */
    private void showProblem(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                FreezeNewUserActivity.this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(msg);
        // Replies can arrive after the activity is destroyed. Showing a dialog then would fail
        // because its window is gone, so it is skipped.
        if (!isDestroyed()) builder.show();
    }
}
