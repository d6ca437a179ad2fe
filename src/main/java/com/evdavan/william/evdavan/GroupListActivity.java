/*
 * Shows the signed-in user's groups in a filterable list and lets the user create new groups
 * through a toolbar menu dialog. getGroups posts a JSON request, and GetGroupsCallback turns the
 * reply's group map into GroupResponse items stored in groupDetailListNet. Those callbacks never
 * touch widgets themselves; they send messages to uiHandler, which shows toasts (what 0), opens
 * the follow-up dialog after a group is added (what 1) or re-filters the list (what 2). The
 * adapter is bound once to groupDetailList, so that list is only cleared and refilled, never
 * replaced. AddGroup stores the new name in groupInfoForSaler before sending, so
 * GroupSalerActivity can be opened with it after a successful add.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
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
import com.alibaba.fastjson.parser.Feature;
import com.evdavan.william.adapter.GroupAdapter;
import com.evdavan.william.entity.bean.GroupResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.BaseRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class GroupListActivity extends AppCompatActivity implements IActivityUpData {

    private GroupAdapter adapter=null;
    private ListView groupDetailListView;
    /**
     * Backing list of the adapter, holding only the items that match the search text; it must keep
     * the same instance because the adapter was built around it.
     */
    private List<GroupResponse> groupDetailList=new ArrayList<>();
    /**
     * Full, unfiltered result of the last group request; the filter in uiHandler copies from here
     * into groupDetailList.
     */
    private List<GroupResponse> groupDetailListNet=new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private int currIndex;
    private EditText et_search;
    private TextView tv_search,tv_cancel;
    TextView tv_cnt;
    private IActivityUpData upData;
    /**
     * Collects the new group's name in AddGroup and its server index in AddGroupCallback, then is
     * passed as the "groupInfo" extra to GroupSalerActivity.
     */
    private GroupResponse groupInfoForSaler=new GroupResponse();

    public IActivityUpData getUpData() {
        return upData;
    }



    /**
     * Central point for UI updates coming from the network callbacks and from updatelistview; the
     * value of message.what picks the action, and unknown values fall through with no effect.
     */
    public Handler uiHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what)
            {
                case 0:
                    Toast.makeText(GroupListActivity.this,message.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                // Reached only when an add succeeded for an account whose type is 1; the dialog
                // cannot be cancelled, so the user must press the button that opens
                // GroupSalerActivity.
                case 1:
                    Toast.makeText(GroupListActivity.this,getString(R.string.xinzengchenggong),Toast.LENGTH_SHORT).show();

                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupListActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                           Intent intent=new Intent();
                           intent.setClass(GroupListActivity.this,GroupSalerActivity.class);
                           intent.putExtra("groupInfo",groupInfoForSaler);
                           startActivity(intent);
                        }
                    });
                    builder.setMessage(getString(R.string.xinzengchenggong)+"，"+getString(R.string.jijiangqianwangshezh));
                    builder.show();
                    break;
                // Rebuilds the visible list from the full list using a case-sensitive substring
                // match on the name, e.g. with names "North", "Northeast" and "South", the text
                // "North" keeps the first two and the count shows 2.
                case 2:
                    groupDetailList.clear();
                    // Empty search text shows every group and hides the cancel button, which is
                    // only needed while a filter is active.
                    if(et_search.getText().toString().equals(""))
                    {
                        tv_cancel.setVisibility(View.GONE);
                        groupDetailList.addAll(groupDetailListNet);
                    }
                    else
                    {
                        tv_cancel.setVisibility(View.VISIBLE);
                        for(GroupResponse groupResponse:groupDetailListNet)
                        {
                            if(groupResponse.getName().indexOf(et_search.getText().toString())!=-1)
                                groupDetailList.add(groupResponse);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    tv_cnt.setText(""+groupDetailList.size());
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_list);
        initView();

    }

    /**
     * Reloads the groups each time the screen returns to the foreground, so a group set up in
     * GroupSalerActivity shows without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getGroups();
    }

    /**
     * 初始化控件及属性
     */
    private void initView()
    {
        groupDetailListView= (ListView) findViewById(R.id.lv_group_detail);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swiperefreshlayoutGroupList);
        et_search=(EditText)findViewById(R.id.et_search);
        tv_search=(TextView)findViewById(R.id.tv_search);
        tv_cancel=(TextView)findViewById(R.id.tv_cancel);
        tv_cnt=(TextView)findViewById(R.id.tv_cnt);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.device_list_toolbar_whitemenu);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The only toolbar menu action asks for a group name in a dialog and sends it with
        // AddGroup; the name is not checked, so an empty string is sent as it is.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final EditText editText = new EditText(GroupListActivity.this);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setText("");
                AlertDialog.Builder inputDialog =
                        new AlertDialog.Builder(GroupListActivity.this);
                inputDialog.setTitle(R.string.newgroupname).setView(editText);
                inputDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String groupName = editText.getText().toString();
                                try
                                {
                                    AddGroup(groupName);
                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(GroupListActivity.this, R.string.dataerror, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).show();

                return false;
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatelistview();
            }
        });
        // Clears the search text before re-filtering, which makes the handler show the full list
        // and hide this button again.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
                updatelistview();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    updatelistview();
                    return true;
                }
                return false;
            }
        });
        // The adapter keeps a reference to groupDetailList, so later notifyDataSetChanged calls
        // see the handler's in-place changes.
        adapter=new GroupAdapter(GroupListActivity.this,R.layout.group_detail_item,groupDetailList);
        groupDetailListView.setAdapter(adapter);
        adapter.setUpData(upData);
        adapter.notifyDataSetChanged();
        // Clears the cached full list and starts a new request; because getGroups only queues the
        // request, the spinner is stopped at once rather than when the reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(GroupListActivity.this,R.string.refresh,Toast.LENGTH_SHORT).show();
                if(groupDetailListNet!=null&&groupDetailListNet.size()!=0)
                {
                    groupDetailListNet.clear();
                }
                getGroups();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 获取群组列表
     */
    public void getGroups()
    {
        // Only the login id is sent; the reply carries every group for that login, and filtering
        // is done locally.
        BaseRequest baseRequest=new BaseRequest();
        baseRequest.setLoginid(Host.getLoginid());
        JSONObject jsonobject = (JSONObject) JSONObject.toJSON(baseRequest);
        // All three timeouts are 5000 ms; a failure or timeout ends in GetGroupsCallback.onError.
        OkHttpUtils.postString().url(Host.getMetsGroup_CntUrl()).content(jsonobject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetGroupsCallback());
    }

    /**
     * Filtering is routed through uiHandler so it runs on the handler's thread even when called
     * from a network callback.
     */
    public void updatelistview()
    {
        Message message=uiHandler.obtainMessage();
        message.what=2;
        uiHandler.sendMessage(message);
    }

    /**
     * The name is stored in groupInfoForSaler before the request so it is already set when a
     * successful reply fills in the index.
     */
    protected void AddGroup(String name) {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("loginid", Host.getLoginid());
        jsonobject.put("name", name);
        groupInfoForSaler.setName(name);
        OkHttpUtils.postString().url(Host.getAddGroupUrl()).content(jsonobject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new AddGroupCallback());


    }


    /**
     * Parses the group-list reply and reports the outcome to uiHandler; onResponse only logs, so
     * all list changes happen during parsing.
     */
    public class GetGroupsCallback extends Callback<Map>
    {

        /**
         * 解析响应信息
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception
        {
            //初始化
            JSONObject jsonObject = null;
            // Starts from a new empty list, so a failed parse leaves the screen with no cached
            // groups until the next successful request.
            groupDetailListNet = new ArrayList<>();
            Message msg = uiHandler.obtainMessage();
            msg.what=0;
            try{
                //获得回复消息 解析成jsonobject对象
                String response_str = response.body().string();
                String message_response_header = response.headers().toString();

                jsonObject = JSONObject.parseObject(response_str, Feature.OrderedField);
                // A missing "result" field makes this cast throw, and the catch block then reports
                // the abnormal-list message.
                int result=(Integer) jsonObject.get("result");

                if(result == 200)
                {
                    // The groups arrive as an object under value.group whose keys are indexes and
                    // whose values are names; OrderedField keeps the keys in the order they appear
                    // in the reply text.
                    Map map = JSONObject.parseObject(JSONObject.parseObject(jsonObject.get("value").toString(), Feature.OrderedField).get("group").toString(), Feature.OrderedField);
                    JSONArray jsonArray=new JSONArray();

                    // Turns each key/value pair into an {idx, name} object so fastjson can map it
                    // to GroupResponse, e.g. {"-1":"All","3":"A","5":"B"} becomes
                    // [{idx:"3",name:"A"},{idx:"5",name:"B"}].
                    for(Object o:map.entrySet())
                    {
                        Map.Entry<String,Object> map_entry = (Map.Entry<String,Object>)o;
                        if(map_entry.getKey().equals("-1"))
                            continue;

                        JSONObject jsonObject_map_entry=new JSONObject();
                        jsonObject_map_entry.put("idx",map_entry.getKey());
                        jsonObject_map_entry.put("name",map_entry.getValue());
                        jsonArray.add(jsonObject_map_entry);

                    }
                    // After parsing, the first remaining entry is also dropped, so the example
                    // above ends with only group "5"; if nothing is left after skipping "-1",
                    // remove(0) throws and the catch shows the abnormal-list toast.
                    groupDetailListNet = JSONObject.parseArray(jsonArray.toJSONString(),GroupResponse.class);
                    groupDetailListNet.remove(0);
                    updatelistview();
                }
                else
                {
                    // For a non-200 result, ErrorCodeUtils turns the code and value into text that
                    // is appended to the failure message.
                    String errorinfo = ErrorCodeUtils.getError(GroupListActivity.this, (Integer) jsonObject.get("result"),jsonObject.get("value"));
                    msg.obj=getString(R.string.grouplistfailed)+errorinfo;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception e)
            {
                msg.obj=getString(R.string.grouplistabnormal)+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return jsonObject;
        }

        /**
         * Called for transport failures such as timeouts; it shows the error text as a toast
         * through uiHandler.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", "2131757028"+e.getMessage());
            return;

        }

        @Override
        public void onResponse(Map jsonObject, int id) {
            Log.e("TAG","onResponse：complete");
            return;

        }
    }

    /**
     * The IActivityUpData callback does nothing here; the list reloads only through onResume,
     * pull-to-refresh or a successful add.
     */
    @Override
    public void updateData() {
        return;
    }


    /**
     * Parses the add-group reply; what 0 means a plain toast, and what 1 opens the
     * GroupSalerActivity dialog.
     */
    public class AddGroupCallback extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            //初始化
            Message msg = uiHandler.obtainMessage();
            msg.what=0;
            JSONObject jsonObject = null;
            try{
                //获得回复消息 解析成jsonobject对象
                String response_str = response.body().string();
                String message_response_header = response.headers().toString();

                jsonObject = JSONObject.parseObject(response_str, Feature.OrderedField);
                int result=(Integer) jsonObject.get("result");

                if(result == 200)
                {
                    // Accounts of type 1 get the new index stored and are sent on to
                    // GroupSalerActivity; all other accounts see a toast and a reload of the list.
                    if(Host.getAccType()==1)
                    {
                        // On success the "value" field is taken as the integer index of the new
                        // group.
                        groupInfoForSaler.setIdx((Integer) jsonObject.get("value"));
                        msg.what=1;
                    }
                    else
                    {
                        msg.obj=getString(R.string.xinzengcg);
                        getGroups();
                    }
                }
                else
                {
                    String errorinfo = ErrorCodeUtils.getError(GroupListActivity.this, (Integer) jsonObject.get("result"),jsonObject.get("value"));
                    msg.obj=getString(R.string.xinzengqqsb)+errorinfo;
                }
                // Sent once for the success and error branches alike, carrying whichever what and
                // obj were set above.
                uiHandler.sendMessage(msg);
            }catch (Exception e)
            {
                // Parsing failures, such as a missing or non-integer "result", end here with the
                // add-failed message plus the exception text.
                msg.obj=getString(R.string.xinzengqqsb)+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return jsonObject;
        }

        /**
         * Transport failures during the add are shown as a request-failed toast, and the list is
         * not reloaded.
         */
        @Override
        public void onError(Call call, Exception e, int id) {

            //发消息通知UI线程更新UI

            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
            return;
        }

        @Override
        public void onResponse(Map jsonObject, int id) {

            Log.e("TAG","onResponse：complete");
            return;
        }
    }
}
