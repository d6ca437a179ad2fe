/*
 * Shows a searchable list of accounts fetched from the server, and lets permitted accounts open
 * TenantAddActivity to add one. getUsers posts the login id, the search text and userType as JSON.
 * GetUsersCallback parses the reply and hands the new rows and a status text to uiHandler, which
 * copies them into the adapter and updates the count. Every fetch replaces the whole list:
 * searching, cancelling, swiping, the keyboard's search key and resuming the screen all end in
 * getUsers.
 */
package com.evdavan.william.evdavan;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.TenantInfoAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

public class TenantListActivity extends AppCompatActivity {

    private TextView tv_usercnt;
    private SwipeRefreshLayout refreshLayout;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private TextView tv_title;
    private TenantInfoAdapter adapter=null;
    private ListView tenantListView;
    /**
     * Starts as the adapter's backing list. A successful reply makes this field point at the
     * parsed rows instead, and the handler copies from the field into the adapter.
     */
    private List<TenantInfoResponse> tenantInfoList=new ArrayList<>();

    /**
     * Sent to the server as "typ". It is -1 when the intent has no extra, a value of 3 selects the
     * sdylist title, and it is overwritten with 6 whenever Host.getAccType() is not 1.
     */
    int userType = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant);

        userType = getIntent().getIntExtra("userType",-1);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the search box makes every resume, including the return from TenantAddActivity,
        // reload the unfiltered list. On first start initView has already called getUsers, so two
        // requests go out.
        et_search.setText("");
        getUsers();
    }

    private void initView(){

        tv_usercnt = (TextView) findViewById(R.id.tv_usercnt);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutTenant);

        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_title = (TextView) findViewById(R.id.tv_title);

        et_search.setText("");
        if (Host.getAccType() == 1) {
            if(userType == 3){
                tv_title.setText(R.string.sdylist);
            }
            else
            {
                tv_title.setText(R.string.userlist);
            }
        }
        else
        {
            tv_title.setText("R.string.userlist");
            userType = 6;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_token);
        // The add menu is inflated only for account type 1, or for type 3 whose person limit has
        // user_add set to 1.
        if (Host.getAccType() == 1 || (Host.getAccType() == 3 && Host.getPersonLimit().user_add == 1)) {
            toolbar.inflateMenu(R.menu.device_list_toolbar_whitemenu);
        }
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tenantListView = (ListView) findViewById(R.id.lv_tenant_detail);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_add_device) {
                    Intent intent = new Intent(TenantListActivity.this, TenantAddActivity.class);
                    intent.putExtra("userType",userType);
                    TenantListActivity.this.startActivity(intent);
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String str = getResources().getString(R.string.refresh);
                Toast.makeText(TenantListActivity.this, str, Toast.LENGTH_SHORT).show();
                // Only the backing field is emptied here. The rows on screen change when uiHandler
                // rebuilds the adapter.
                if(tenantInfoList!=null&&tenantInfoList.size()!=0){
                    tenantInfoList.clear();
                }
                getUsers();
                // getUsers returns before the reply arrives, so the spinner stops at once rather
                // than when the data lands.
                refreshLayout.setRefreshing(false);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUsers();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                getUsers();
            }
        });


        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) TenantListActivity.this.getSystemService(INPUT_METHOD_SERVICE);

                // The keyboard is toggled for any editor action. Only the search action fetches
                // and consumes the event; other actions return false so default handling still
                // runs.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getUsers();
                    return true;
                }
                return false;
            }
        });



        adapter = new TenantInfoAdapter( this, R.layout.tenant_info_item, tenantInfoList);
        tenantListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getUsers();
    }


    /**
     * Bound to the thread that created the activity, so view updates from the network callback
     * happen here. Case 0 covers both success and failure. On failure the field is unchanged, so
     * the old rows are redrawn and only the toast text differs.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // The callback can post a new list into tenantInfoList. The rows are therefore
                    // rebuilt from the field, not from the list the adapter was built with.
                    adapter.clear();
                    adapter.addAll(tenantInfoList);
                    adapter.notifyDataSetChanged();
                    tv_usercnt.setText(tenantInfoList.size()+"");
                    String str1=(String)message.obj;

                    if(null!=str1){
                        Toast.makeText(TenantListActivity.this,str1 , Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    String str2=(String)message.obj;

                    if(null!=str2){
                        Toast.makeText(TenantListActivity.this,str2 , Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }


            return false;
        }
    });

    /**
     * The body is built before the title block below, so "typ" carries userType as it was on
     * entry. For accounts whose type is not 1, initView has already set it to 6.
     */
    protected void getUsers() {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("ckv", et_search.getText().toString());
        json.put("typ", userType);
        if (Host.getAccType() == 1) {
            if(userType == 3){
                tv_title.setText(R.string.sdylist);
            }
            else
            {
                tv_title.setText(R.string.userlist);
            }
        }
        else
        {
            tv_title.setText(R.string.userlist);
            userType = 6;
        }
        // The cancel button is shown only while there is search text to clear.
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else
            tv_cancel.setVisibility(View.VISIBLE);

        OkHttpUtils.postString()
                .url(Host.getUsersUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new TenantListActivity.GetUsersCallback());
    }




    public class GetUsersCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map map = null;
            try {
                String res = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(res);
                // Unboxing throws when "result" is missing or not an integer. That lands in the
                // catch, which shows the ulerror text with the exception message.
                if ((Integer) map.get("result") == 200) {
                    ResultBody<List<TenantInfoResponse>> body =  JSON.parseObject(res, new TypeReference<ResultBody<List<TenantInfoResponse>>>(){});
                    List<TenantInfoResponse> rows = body.getValue();
                    message.obj=getString(R.string.ulsucceed);
                    // Posted ahead of the message on the same queue, so the field already holds
                    // the new rows when case 0 copies them into the adapter.
                    uiHandler.post(() -> tenantInfoList = rows);
                    uiHandler.sendMessage(message);
                } else {
                    // ErrorCodeUtils turns a non-200 code and the reply's value into readable
                    // text. The list is left as it was.
                    String error = ErrorCodeUtils.getError(TenantListActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.ulfailed)+error;
                    uiHandler.sendMessage(message);
                }

            } catch (Exception e) {
                message.obj = getString(R.string.ulerror)+e.getMessage();
                uiHandler.sendMessage(message);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures, including the 5000 ms timeouts, also use case 0. The current
            // rows are redrawn and the failure text is toasted.
            Message message = uiHandler.obtainMessage();
            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {

            Log.e("TAG", "onResponse："+"complete");
        }
    }

}
