/*
 * Shows the groups fetched from the server as a checkable, searchable list, and lets the user
 * submit which of them are assigned to the station of the tenantInfo passed in the intent. Loading
 * is a chain: getGroups fills allgroups, its callback then calls getGroupForSaler, and that
 * callback marks the already-assigned groups and replaces groupListNet. groupListNet holds every
 * row, while groupList holds only the rows matching the search text and backs the adapter.
 * updatelistview rebuilds groupList through uiHandler. Submitting sends the idx of each checked
 * row in groupListNet, and on success the screen closes.
 */
package com.evdavan.william.evdavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.TenantGroupAdapter;
import com.evdavan.william.entity.bean.TenantInfoResponse;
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

/**
 * Network callbacks parse replies in parseNetworkResponse and pass every result to the views as
 * messages on uiHandler: what 0 shows an error toast, 1 handles a successful save, and 2 refilters
 * the list.
 */
public class TenantGroupActivity extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    private TenantGroupAdapter adapter=null;
    private ListView tenantListView;
    private TextView tv_cnt;
    private EditText et_search;
    private TextView tv_search,tv_nam;
    private TextView tv_cancel;
    private Button btn_submit;
    private CheckBox cb_all;

    /**
     * The adapter holds this exact list, so it must only be changed in place (clear/addAll) and
     * never reassigned. Its rows are the same JSONObject instances found in groupListNet, so a
     * "ck" change made through either list shows in both.
     */
    public List<JSONObject> groupList = new ArrayList<>();
    /**
     * Full result of the last successful load. Each row is {idx: group id as int, nam: group name,
     * ck: 1 if assigned, 0 if not}. It is replaced only on uiHandler's thread.
     */
    public List<JSONObject> groupListNet = new ArrayList<>();
    /**
     * Map from group id (as a string key) to group name, filled by GetGroupsCallback and read by
     * GetGroupForSalerCallback to build the rows.
     */
    public JSONObject allgroups = new JSONObject();
    private TenantInfoResponse tenantInfo;
    /**
     * When true, a successful save reopens TenantListActivity before this screen finishes.
     */
    boolean isfromAdd=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_group);
        // The "tenantInfo" extra is required: initView reads its name and admin id at once, and
        // the requests read its station index.
        tenantInfo = (TenantInfoResponse) this.getIntent().getSerializableExtra("tenantInfo");
        isfromAdd=this.getIntent().getBooleanExtra("isfromAdd",false);
        initView();
    }

    private void initView() {
        tv_cnt = (TextView) findViewById(R.id.tv_cnt);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutTenant);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        tenantListView = (ListView) findViewById(R.id.lv);

        tv_nam = (TextView) findViewById(R.id.tv_nam);
        // Header text is the label string followed by the tenant name and, in parentheses, its
        // admin id.
        tv_nam.setText(getString(R.string.shoudianyuan)+":"+tenantInfo.getName()+"("+tenantInfo.getAdminID()+")");

        et_search.setText("");

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_token);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TenantGroupActivity.this.finish();
            }
        });

        // The spinner is stopped as soon as the request is sent, not when the reply arrives, so it
        // gives no sign of when loading ends.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(TenantGroupActivity.this, getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();
                getGroups();
                refreshLayout.setRefreshing(false);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatelistview();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                updatelistview();
            }
        });

        // The keyboard is toggled on any editor action. Only the search action refilters the list
        // and consumes the event; every other action returns false so default handling still runs.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) TenantGroupActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    updatelistview();
                    return true;
                }
                return false;
            }
        });

        // Only rows in groupList are changed, so with a search filter active, select-all ticks or
        // unticks just the matching groups and leaves hidden rows in groupListNet as they were.
        // The inner loop finds the row in groupListNet with the same idx.
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(JSONObject o:groupList) {
                    if (isChecked) {
                        o.put("ck",1);
                    } else {
                        o.put("ck",0);
                    }
                    for (JSONObject x : groupListNet) {
                        if (x.getIntValue("idx") == o.getIntValue("idx")) {
                            if (isChecked) {
                                x.put("ck",1);
                            } else {
                                x.put("ck",0);
                            }
                            break;
                        }
                    }
                }
                updatelistview();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGroupForSaler();
            }
        });

        adapter = new TenantGroupAdapter(TenantGroupActivity.this, R.layout.tenant_group_item, groupList);
        tenantListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getGroups();
    }

    /**
     * Starts the load chain. needCnt is sent as 0, and each timeout is 5 seconds. The reply is
     * handled by GetGroupsCallback, which goes on to call getGroupForSaler.
     */
    protected void getGroups()
    {
        final JSONObject jsonAll = new JSONObject();
        jsonAll.put("loginid", Host.getLoginid());
        jsonAll.put("needCnt",0);
        OkHttpUtils
                .postString()
                .url(Host.getMetsGroup_CntUrl())
                .content(jsonAll.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new GetGroupsCallback());
    }


    /**
     * Asks for the groups already assigned to this station (sid). It must run after allgroups is
     * filled, because its callback builds the rows from that map.
     */
    protected void getGroupForSaler()
    {
        final JSONObject jsonAll = new JSONObject();
        jsonAll.put("loginid", Host.getLoginid());
        jsonAll.put("sid",tenantInfo.getStation_index());
        OkHttpUtils
                .postString()
                .url(Host.getGroupForSalerUrl())
                .content(jsonAll.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new GetGroupForSalerCallback());
    }


    /**
     * Sends the full list of checked group ids for the station, taken from groupListNet rather
     * than the filtered groupList, so rows hidden by the search still count. If no row is checked,
     * "ary" is sent as an empty array.
     */
    protected void setGroupForSaler()
    {
        final JSONObject jsonAll = new JSONObject();
        jsonAll.put("loginid", Host.getLoginid());
        jsonAll.put("sid",tenantInfo.getStation_index());
        JSONArray sk=new JSONArray();
        for (JSONObject x : groupListNet) {
            if (x.getIntValue("ck") == 1) {
                sk.add(x.getIntValue("idx"));
            }
        }
        jsonAll.put("ary",sk);

        OkHttpUtils
                .postString()
                .url(Host.setGroupForSalerUrl())
                .content(jsonAll.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new SetGroupForSalerCallback());
    }


    /**
     * Stores the server's group map in allgroups and, only on result 200, starts the second
     * request. Any non-200 result or parse exception becomes a what-0 error toast.
     */
    public class GetGroupsCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            allgroups.clear();
            Map json = null;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            try {
                String string = response.body().string();
                String rawstr = response.headers().toString();
                json = JSONObject.parseObject(string);
                // Unboxing "result" throws if it is missing; the catch then reports the exception
                // message instead.
                if ((Integer) json.get("result") == 200) {
                    allgroups = ((JSONObject) json.get("value")).getJSONObject("group");
                    // "0" is dropped only when the map has exactly two keys, and "-1" is always
                    // dropped. For example, {"-1","0","5"} has size 3, so only "-1" goes and "0"
                    // stays, while {"-1","0"} has size 2 and ends up empty.
                    if (allgroups.size()==2)
                        allgroups.remove("0");
                    allgroups.remove("-1");
                    // Chained here so that the assigned-group lookup starts only once allgroups
                    // holds the new map.
                    getGroupForSaler();
                } else {
                    String errorcode= ErrorCodeUtils.getError(TenantGroupActivity.this,(Integer)json.get("result"),json.get("value"));
                    message.obj =getString(R.string.huoquzhishoudianyuan)+"："+errorcode;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.huoquzhishoudianyuan)+"："+e.getMessage();
                uiHandler.sendMessage(message);
            }
            return json;
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }
    }


    /**
     * Merges the assigned group ids from the server with allgroups into rows for groupListNet,
     * then asks for a redraw.
     */
    public class GetGroupForSalerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            List<JSONObject> rows = new ArrayList<>();
            Map json = null;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            try {
                String string = response.body().string();
                String rawstr = response.headers().toString();
                json = JSONObject.parseObject(string);
                if ((Integer) json.get("result") == 200) {
                    // "value" is expected to be an array of objects, each carrying an integer
                    // "gid".
                    JSONArray ssk=JSONObject.parseArray(json.get("value").toString());

                    List<Integer> gidList=new ArrayList<>();
                    for(int i=0;i<ssk.size();i++){
                        gidList.add(ssk.getJSONObject(i).getIntValue("gid"));
                    }

                    // groups already assigned come first (checked), the rest follow unchecked
                    List<JSONObject> cklist=new ArrayList<>();
                    for (Map.Entry<String, Object> entry : allgroups.entrySet()) {
                        // Every group key must parse as an int. Otherwise the catch reports an
                        // error and groupListNet keeps its previous rows.
                        int gid= Integer.parseInt(entry.getKey().toString());
                        // The int is boxed and compared by value. For example, gid 5 matches a
                        // reply entry with gid 5 and becomes a checked row.
                        if(gidList.contains(gid)){
                            JSONObject xxx=new JSONObject();
                            xxx.put("idx",Integer.parseInt(entry.getKey().toString()));
                            xxx.put("nam",entry.getValue());
                            xxx.put("ck",1);
                            rows.add(xxx);
                        }else{
                            JSONObject xxx=new JSONObject();
                            xxx.put("idx",Integer.valueOf(entry.getKey().toString()));
                            xxx.put("nam",entry.getValue());
                            xxx.put("ck",0);
                            cklist.add(xxx);
                        }
                    }
                    for(JSONObject bbb:cklist){
                        rows.add(bbb);
                    }

                    // Both the list swap and the redraw message go to the same queue, and the
                    // runnable is posted first. So groupListNet is replaced before case 2 copies
                    // from it, and it is only ever changed on the handler's thread.
                    uiHandler.post(() -> { groupListNet.clear(); groupListNet.addAll(rows); });
                    updatelistview();


                } else {
                    String errorcode= ErrorCodeUtils.getError(TenantGroupActivity.this,(Integer)json.get("result"),json.get("value"));
                    message.obj =getString(R.string.huoquzhishoudianyuan)+"："+errorcode;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.huoquzhishoudianyuan)+"："+e.getMessage();
                uiHandler.sendMessage(message);
            }
            return json;
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }
    }




    /**
     * Result 200 sends what 1, which confirms the save and closes the screen. Any other result or
     * exception sends what 0 with the save-failure text.
     */
    protected class SetGroupForSalerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // allgroups is emptied before the reply is read. A later getGroups call refills it.
            allgroups.clear();
            Map json = null;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            try {
                String string = response.body().string();
                String rawstr = response.headers().toString();
                json = JSONObject.parseObject(string);
                if ((Integer) json.get("result") == 200) {
                    message.what = 1;
                    uiHandler.sendMessage(message);

                } else {
                    String errorcode= ErrorCodeUtils.getError(TenantGroupActivity.this,(Integer)json.get("result"),json.get("value"));
                    message.obj =getString(R.string.shezhishoudianyuanfe)+"："+errorcode;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.shezhishoudianyuanfe)+"："+e.getMessage();
                uiHandler.sendMessage(message);
            }
            return json;
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }
    }


    /**
     * Created during activity construction without an explicit Looper, so messages are handled on
     * that thread's looper. This lets background callbacks call updatelistview and send messages
     * safely.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null obj shows nothing.
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        Toast.makeText(TenantGroupActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;


                case 1:
                    Toast.makeText(TenantGroupActivity.this, getString(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing TenantListActivity and
                    // removes the activities above it; userType 3 is passed to it.
                    if(isfromAdd) {
                        Intent overIntent = new Intent(TenantGroupActivity.this, TenantListActivity.class);
                        overIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overIntent.putExtra("userType", 3);
                        startActivity(overIntent);
                    }

                    TenantGroupActivity.this.finish();
                    break;

                case 2:
                    // Rebuilt from groupListNet on every update, so changes in the search box show
                    // only after search, cancel or select-all triggers this case.
                    groupList.clear();

                    if(et_search.getText().toString().equals("")){
                        groupList.addAll(groupListNet);
                        tv_cancel.setVisibility(View.GONE);
                    }else{
                        tv_cancel.setVisibility(View.VISIBLE);
                        for(JSONObject x:groupListNet){
                            // Case-sensitive substring match on the name. For example, "A" matches
                            // "Group A" but not "group a".
                            if(x.getString("nam").indexOf(et_search.getText().toString())!=-1){
                                groupList.add(x);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // Shows the count of visible (filtered) rows, not the total.
                    tv_cnt.setText(groupList.size()+"");

                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * Sends a message instead of touching views directly, so it can be called from network
     * callback threads, as GetGroupForSalerCallback does.
     */
    public void updatelistview(){
        Message message=uiHandler.obtainMessage();
        message.what=2;
        uiHandler.sendMessage(message);
    }
}
