/*
 * Shows the user's concentrator list from a server and lets them search, add, edit, delete and
 * inspect entries. Each request is posted as JSON through OkHttpUtils. Its callback parses the
 * reply off the UI thread and sends a Message to uiHandler, whose what code picks the reaction: 0
 * shows an error dialog, 2 installs fetched rows into the adapter, and 3 shows a result and then
 * fetches the list again. A counter is bumped on every list fetch and copied into each list
 * callback, so the handler can drop list replies that are no longer the latest. The add dialog's
 * ID box is kept in a field so a QR scan result arriving in onActivityResult can be written into
 * it.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.ConcensListAdapter;
import com.evdavan.william.entity.bean.ConcensListResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

public class ConcenListActivity extends AppCompatActivity {
    /**
     * Built once in initView over the first concensList instance; later list replies reach it
     * through its clear and addAll calls in uiHandler, not through reassignment of concensList.
     */
    private ConcensListAdapter adapter = null;
    private EditText et_search;
    private TextView tv_search,tv_cancel,tv_usercnt;
    private SwipeRefreshLayout refreshLayout;
    private ListView concenListView;
    /**
     * Holds the rows most recently applied by uiHandler; its size is the number written into
     * tv_usercnt.
     */
    private List<ConcensListResponse> concensList = new ArrayList<>();
    /**
     * Bumped by every getConcensList call. Example: the fetch from initView takes 1 and the
     * onResume fetch takes 2, so if reply 1 arrives after reply 2 its arg1 is 1, not 2, and case 2
     * ignores it.
     */
    private int concensRequestSeq = 0;

    /**
     * A field rather than a local so onActivityResult can put a scanned code into the add dialog;
     * onclickEdit declares its own local of the same name, so a scan never reaches the edit
     * dialog.
     */
    EditText editId;
    private TextView tv_diflog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concen);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        et_search.setText("");
        getConcensList();
    }

    private void initView() {
        tv_usercnt = findViewById(R.id.tv_usercnt);
        refreshLayout =  findViewById(R.id.swiperefreshlayoutTenant);
        et_search =  findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancel =  findViewById(R.id.tv_cancel);
        tv_diflog = findViewById(R.id.tv_diflog);
        et_search.setText("");
        Toolbar toolbar = findViewById(R.id.toolbar_token);
        // The add-device menu is inflated only for account type 1, or for type 3 whose person
        // limit has ele_add equal to 1; without it the toolbar has no add item and onclickAdd is
        // unreachable from here.
        if(Host.getAccType() == 1
                    ||(Host.getAccType() == 3 && Host.getPersonLimit().ele_add == 1)){
            toolbar.inflateMenu(R.menu.device_list_toolbar_whitemenu);
        }
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConcenListActivity.this.finish();
                    }
                });
        concenListView = (ListView) findViewById(R.id.lv_concen_detail);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() ==  R.id.action_add_device){
                    onclickAdd();
                }
                return false;
            }
        });
        // Pull-to-refresh empties the local rows and requests again; the spinner is stopped as
        // soon as the request is queued, not when the reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(ConcenListActivity.this,getResources().getString(R.string.refresh),Toast.LENGTH_SHORT).show();
                if(concensList!=null&&concensList.size()!=0){
                    concensList.clear();
                }
                getConcensList();
                refreshLayout.setRefreshing(false);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConcensList();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                getConcensList();
            }
        });
        // The soft keyboard is toggled with HIDE_NOT_ALWAYS for any editor action, but only the
        // search action starts a fetch and consumes the event; other actions return false so
        // default handling continues.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    getConcensList();
                    return true;
                }
                return false;
            }
        });
        // tv_diflog opens ConcenDifmetlogActivity; uiHandler makes it visible only after a list
        // contains an ID beginning with 107.
        tv_diflog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConcenListActivity.this,ConcenDifmetlogActivity.class);
                startActivity(intent);
            }
        });
        // The adapter is given concensList while it is still empty, so the list view starts blank
        // until the first what 2 message arrives.
        adapter = new ConcensListAdapter(this, R.layout.concen_list_item, concensList);
        concenListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getConcensList();
    }
    

    /**
     * Sends the login id and the current search text as ckv; empty search text is sent as an empty
     * ckv and hides the cancel button, otherwise the button is shown.
     */
    protected void getConcensList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("ckv",et_search.getText().toString());
        if(et_search.getText().toString().equals("")){
            tv_cancel.setVisibility(View.GONE);
        }else {
            tv_cancel.setVisibility(View.VISIBLE);
        }
        // The increment comes before execute because the new GetConcensCallback copies
        // concensRequestSeq into its seq field while it is constructed in the statement below.
        concensRequestSeq++;
        // Connect, read and write timeouts are each 5000 ms; a timeout arrives through
        // GetConcensCallback.onError.
        OkHttpUtils.postString().url(Host.getConcensList()).
                content(jsonObject.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetConcensCallback());
    }

    // 获取集中器列表的回调
    public class GetConcensCallback extends Callback<Map> {
        /**
         * Initialised when the callback object is created, which is right after the increment in
         * getConcensList, and carried as arg1 on the success message.
         */
        private final int seq = concensRequestSeq;

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String array = response.body().string();
                Headers headers = response.headers();
                String string1 = headers.toString();
                map = JSONObject.parseObject(array);
                // The reply carries a result code and a value; on 200 the value is JSON text
                // parsed a second time, with the rows under d. A missing result key makes the int
                // cast throw, which lands in the catch as what 0.
                if((int)map.get("result")==200) {
                    String s = map.get("value").toString();
                    JSONObject info = JSONObject.parseObject(s);
                    JSONArray array1 = (JSONArray) info.get("d");
                    // The parsed rows travel in msg.obj and case 2 of uiHandler installs them as a
                    // new list instance. The adapter was built on the first instance, so it only
                    // sees the new rows through the clear and addAll there.
                    List<ConcensListResponse> rows = JSON.parseObject(array1.toJSONString(), new TypeReference<List<ConcensListResponse>>() {
                    });
                    msg.what = 2;
                    msg.arg1 = seq;
                    msg.obj = rows;
                }else{
                    // For codes other than 200, ErrorCodeUtils turns the code and value into text
                    // appended to the request-failed string, and what stays 0.
                    String error = ErrorCodeUtils.getError(ConcenListActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj = getString(R.string.requestfailed)+error;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.ulerror) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The map returned here is what onResponse receives, and onResponse only logs.
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed)+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler runs on that
     * thread's looper and may touch views and the adapter. Returning false lets Handler's own
     * handleMessage run as well, which does nothing because it is not overridden.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String messageon = (String) msg.obj;
                    if (messageon != null)
                        showProblem(messageon);
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    String message = (String) msg.obj;
                    if (message != null)
                        Toast.makeText(ConcenListActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Drops a list reply when a newer getConcensList call has bumped the counter
                    // since this reply's request was made.
                    if (msg.arg1 != concensRequestSeq)
                        break;
                    concensList = (List<ConcensListResponse>) msg.obj;
                    // Any row whose ID begins with 107 makes tv_diflog visible; nothing in this
                    // class hides it again, so it stays visible for the life of the activity.
                    for (ConcensListResponse concensListResponse:concensList){
                        if(concensListResponse.getI().toString().substring(0,3).equals("107")){
                            tv_diflog.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.clear();
                    adapter.addAll(concensList);
                    adapter.notifyDataSetChanged();
                    // The count is the number of rows in the applied reply, written as text.
                    tv_usercnt.setText(concensList.size()+"");
                    String messageStr = getString(R.string.requestsucceed);
                    if (messageStr != null)
                        Toast.makeText(ConcenListActivity.this, messageStr, Toast.LENGTH_SHORT).show();
                    break;
                // Only the success paths of add, edit and delete send what 3; the message is shown
                // and the list is fetched again so the change appears.
                case 3:
                    String messageadd = (String) msg.obj;
                    if (messageadd != null)
                        showProblem(messageadd);
                    getConcensList();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds the add dialog from concen_add_item with the QR button shown. The ID box goes into
     * the editId field, so a later scan fills this dialog.
     */
    private void onclickAdd(){
        LayoutInflater layoutInflater = LayoutInflater.from(ConcenListActivity.this);
        @SuppressLint("InflateParams") View view =  layoutInflater.inflate(R.layout.concen_add_item,null);

        editId = view.findViewById(R.id.edit_id);
        final EditText editName = view.findViewById(R.id.edit_name);
        final EditText editNote = view.findViewById(R.id.edit_note);
        ImageButton btn_qr = view.findViewById(R.id.btn_qr);
        btn_qr.setVisibility(View.VISIBLE);
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQR();
            }
        });

        AlertDialog.Builder addDetailsDialog = new AlertDialog.Builder(ConcenListActivity.this);
        addDetailsDialog.setTitle(getString(R.string.xinzengjizhongqi));
        // 将布局设置给Dialog
        addDetailsDialog.setView(view);
        // Sets mShowing back to true before dismiss, because a failed confirm may have left it
        // false and dismiss would then not close the dialog.
        addDetailsDialog.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // 反射获取mShowing变量
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        // Checks the name first and then the ID; a later failure overwrites errorString, so only
        // the last problem is shown. Example: empty name and a 10-character ID show only the
        // length message.
        addDetailsDialog.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean error = false;
                String errorString = "";
                //获取输入
                String editIdStr = editId.getText().toString();
                String editNameStr = editName.getText().toString();
                String editNoteStr = editNote.getText().toString();

                if(editNameStr.equals("")){
                    error = true;
                    errorString = getString(R.string.jizhongqimingchenshu);
                }

                // The ID must be exactly 11 characters and then pass
                // MeterTypeUtils.isConcentrators; the second message tells the user the number
                // starts with 10.
                if(editIdStr.length()!=11){
                    error = true;
                    errorString = getString(R.string.jizhongqihaochangdus);
                }else if(!MeterTypeUtils.isConcentrators(editIdStr)){
                    error = true;
                    errorString = getString(R.string.jizhongqihaoshi)+ "10" + getString(R.string.kaitoudexuhao);

                }

                // The dialog dismisses itself after a button's onClick returns; with mShowing set
                // to false that dismiss does nothing, so the dialog stays open for correction
                // after showProblem.
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    if (error) {// 存在错误，设为false使对话框不自动关闭
                        showProblem(errorString);
                        field.set(dialog, false);
                        return;
                    }
                    field.set(dialog, true);
                } catch (Exception e) {
                }

                // Reached on valid input with mShowing true, so the dialog closes and the add
                // request goes out.
                addConcen(editIdStr,editNameStr,editNoteStr);
            }
        });
        addDetailsDialog.show();
    }

    /**
     * Posts loginid, cI, cN and note to the add URL with the same 5000 ms timeouts;
     * AddConcenCallback reports the outcome through uiHandler.
     */
    private void addConcen(String concen_id,String editNameStr,String editNoteStr){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("cI",concen_id);
        jsonObject.put("cN",editNameStr);
        jsonObject.put("note",editNoteStr);
        OkHttpUtils.postString().url(Host.concenAdd()).
                content(jsonObject.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new ConcenListActivity.AddConcenCallback());

    }

    // 添加集中器的回调
    public class AddConcenCallback extends Callback<Map> {

        /**
         * Success sends what 3, which shows the message and refreshes the list; a non-200 result
         * or a parse failure sends what 0 with the error text.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String array = response.body().string();
                map = JSONObject.parseObject(array);
                if ((int)map.get("result") == 200) {
                    msg.what = 3;
                    msg.obj = getString(R.string.tianjiajizhongqichen) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String error = ErrorCodeUtils.getError(ConcenListActivity.this,(int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.tianjiajizhongqiqing) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.tianjiajizhongqiqing) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "："+ e.getMessage());
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Reuses the add layout, filled in from the given row. The ID box is disabled and the QR
     * button hidden, so only the name and note can change; the local editId hides the field of the
     * same name.
     */
    public void onclickEdit(ConcensListResponse entity){
        LayoutInflater layoutInflater = LayoutInflater.from(ConcenListActivity.this);
        @SuppressLint("InflateParams") View view =  layoutInflater.inflate(R.layout.concen_add_item,null);
        final EditText editId = view.findViewById(R.id.edit_id);
        final EditText editName = view.findViewById(R.id.edit_name);
        final EditText editNote = view.findViewById(R.id.edit_note);
        ImageButton btn_qr = view.findViewById(R.id.btn_qr);
        btn_qr.setVisibility(View.GONE);
        editId.setText(entity.getI().toString());
        editId.setEnabled(false);
        editName.setText(entity.getN());
        editNote.setText(entity.getT());
        AlertDialog.Builder editdialog = new AlertDialog.Builder(ConcenListActivity.this);
        editdialog.setTitle(getString(R.string.xiugaijizhongqi));
        // 将布局设置给Dialog
        editdialog.setView(view);
        editdialog.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        editdialog.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean error = false;
                String errorString = "";
                //获取输入
                String editIdStr = editId.getText().toString();
                String editNameStr = editName.getText().toString();
                String editNoteStr = editNote.getText().toString();

                if(editNameStr.equals("")){
                    error = true;
                    errorString = getString(R.string.jizhongqimingchenshu);
                }

                // Applies the same ID checks as the add dialog even though the ID comes from the
                // row and cannot be edited; only the wording of the second message differs.
                if(editIdStr.length()!=11){
                    error = true;
                    errorString = getString(R.string.jizhongqihaochangdus);
                }else if(!MeterTypeUtils.isConcentrators(editIdStr)){
                    error = true;
                    errorString = getString(R.string.jizhongqihaoshurucuo);
                }

                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    if (error) {// 存在错误，设为false使对话框不自动关闭
                        showProblem(errorString);
                        field.set(dialog, false);
                        return;
                    }
                    field.set(dialog, true);
                } catch (Exception e) {
                }

                editConcen(editIdStr,editNameStr,editNoteStr);
            }
        });
        editdialog.show();
    }

    /**
     * Sends the same body shape as addConcen to the edit URL; EditConcenCallback handles the reply
     * the same way AddConcenCallback does.
     */
    private void editConcen(String concen_id,String editNameStr,String editNoteStr){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("cI",concen_id);
        jsonObject.put("cN",editNameStr);
        jsonObject.put("note",editNoteStr);
        OkHttpUtils.postString().url(Host.concenEdit()).
                content(jsonObject.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new ConcenListActivity.EditConcenCallback());

    }

    // 修改集中器的回调
    public class EditConcenCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String array = response.body().string();
                map = JSONObject.parseObject(array);
                if ((int)map.get("result") == 200) {
                    msg.what = 3;
                    msg.obj = getString(R.string.xiugaijizhongqicheng) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String error = ErrorCodeUtils.getError(ConcenListActivity.this,(int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.xiugaijizhongqiqingq) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.xiugaijizhongqiqingq) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "："+ e.getMessage());
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Asks for confirmation, showing the row's name and ID; the ID is copied into cid so the
     * listener can use it after this method returns.
     */
    public void onclickDelete(ConcensListResponse entity){
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(ConcenListActivity.this);
        alterDiaglog.setTitle(getString(R.string.shanchujizhongqi)+"?");
        alterDiaglog.setMessage(getString(R.string.jizhongqimingchen)+": "+entity.getN()+"\n"+getString(R.string.jizhongqibianhao)+":"+entity.getI().toString());
        final String cid = entity.getI().toString();
        alterDiaglog.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteConcen(cid);
            }
        });
        alterDiaglog.setNegativeButton(getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alterDiaglog.show();
    }


    /**
     * The single ID is wrapped in a one-element array under id.
     */
    protected void deleteConcen(String concen_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        JSONArray array = new JSONArray();
        array.add(concen_id);
        jsonObject.put("id",array);
        OkHttpUtils.postString().url(Host.concenDelete()).
                content(jsonObject.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetDeleteConcenCallback());
    }
    // 删除集中器的回调
    public class GetDeleteConcenCallback extends Callback<Map> {

        /**
         * Any exception, including a missing result key, sends a generic delete-failed message
         * without the exception text.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            try {
                String success = response.body().string();//收到信息
                Headers headers = response.headers();//收到头
                String string1 = headers.toString();
                map = JSONObject.parseObject(success);
                Message message = uiHandler.obtainMessage();
                if ((int) map.get("result") == 200) {
                    message.obj = getString(R.string.shanchujizhongqichen)+"! ";
                    message.what = 3;
                } else {//有错误
                    String error = ErrorCodeUtils.getError(ConcenListActivity.this,(int)map.get("result"),map.get("value"));
                    message.obj = getString(R.string.shanchujizhongqishib)+"! " + error;
                    message.what = 0;
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = uiHandler.obtainMessage();
                message.obj = getString(R.string.shanchujizhongqishib)+"! ";
                message.what = 0;
                uiHandler.sendMessage(message);
            }
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("TAG",getString(R.string.qingqiushibai)+"："+e.getMessage());
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Builds a read-only detail text. The type line is chosen from the ID:
     * MeterTypeUtils.isConcentrators_485 is checked first, then isConcentrators_LoRa, and any
     * other ID is labelled with the jita string. The getC, getX and getP values follow under their
     * labels.
     */
    public void onclickMsg(ConcensListResponse entity){
        String messag = "";
        messag += getString(R.string.mingchen)+"："+entity.getN()+"\n";
        if(MeterTypeUtils.isConcentrators_485(entity.getI().toString())){  //如果是485的
            messag += getString(R.string.leixing)+"："+"RS485"+getString(R.string.tongxun)+"\n";
        }else if(MeterTypeUtils.isConcentrators_LoRa(entity.getI().toString())){  //如果是lora
            messag += getString(R.string.leixing)+"："+"LoRa"+getString(R.string.tongxun)+"\n";
        }else{  //其他
            messag += getString(R.string.leixing)+"："+getString(R.string.jita)+"\n";
        }
        messag += getString(R.string.xuliehao)+"："+entity.getI()+"\n";
        messag += getString(R.string.chuanhao)+"："+entity.getC()+"\n";
        messag += getString(R.string.xinhaojiangdu)+"："+entity.getX()+"\n";
        messag += getString(R.string.biaoneiwendu)+"："+entity.getP()+"\n";

        AlertDialog.Builder alertselect = new AlertDialog.Builder(ConcenListActivity.this);
        alertselect.setTitle(getString(R.string.xiangqing));
        alertselect.setPositiveButton(getString(R.string.zhidaole), null);
        alertselect.setMessage(messag);
        alertselect.show();
    }


    /**
     * Shows a titled alert with one button that only closes it; every what 0 and what 3 text and
     * every validation error goes through here.
     */
    private void showProblem(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConcenListActivity.this);
        alertDialog.setTitle(getString(R.string.dishi));
        alertDialog.setPositiveButton(getString(R.string.haode), null);
        alertDialog.setMessage(message);
        alertDialog.show();
    }
    //////////////////////////////扫二维码  /////////////////////////////
    private void startQR(){
        // 申请权限
        AndPermission.with(this)
                .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //intent to qrscan
                        Intent intent = new Intent(ConcenListActivity.this, CaptureActivity.class);
                        // Request code 100 is the case onActivityResult handles.
                        startActivityForResult(intent, 100);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 用户否给权限。
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        // When the camera or storage permission is denied, the app details
                        // settings page is opened in a new task and this activity finishes, with a
                        // long toast explaining that scanning needs the permission.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ConcenListActivity.this.finish();
                        Toast.makeText(ConcenListActivity.this,getString(R.string.meiyouquanxianmofasa),Toast.LENGTH_LONG).show();
                    }
                })
                .start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == -1 && data != null) {
                    String result = data.getStringExtra("codedContent");
                    System.out.println(getString(R.string.saomiaojieguowei)+": " + result);
                    editId.setText(result);
                }
                break;
        }
    }
    //////////////////////////////扫二维码  /////////////////////////////
}
