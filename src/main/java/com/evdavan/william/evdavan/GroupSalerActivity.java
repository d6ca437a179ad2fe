/*
 * Lets the user choose which sellers belong to one group and save that choice. Loading runs as a
 * chain: getSalers posts for every seller, and its callback stores them in allsalers before it
 * calls getSalerForGroup. That second callback marks the group's current members and builds
 * slaerListNet, with selected rows first. The visible slaerList is a filtered copy of
 * slaerListNet, rebuilt on uiHandler whenever updatelistview posts message 2, and each row keeps
 * its checkbox state in its ck field. Submitting sends the idx of every checked row in
 * slaerListNet, and a success reply closes the screen.
 */
package com.evdavan.william.evdavan;

import android.content.Context;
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
import com.evdavan.william.adapter.GroupSalerAdapter;
import com.evdavan.william.entity.bean.GroupResponse;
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

public class GroupSalerActivity extends AppCompatActivity {

    /**
     * Group being edited, taken from the launching intent. Its name labels the screen, and its idx
     * is sent as gid in both group requests.
     */
    private GroupResponse groupInfo;
    private GroupSalerAdapter adapter = null;
    /**
     * Rows currently shown. This is the adapter's own list object, so it is only ever cleared and
     * refilled, never reassigned. Each row holds idx, nam and ck.
     */
    public List<JSONObject> slaerList = new ArrayList<>();
    /**
     * Every row for the group, in display order. The search filter reads from it and submission
     * reads its ck flags, so a row hidden by the filter still keeps and sends its choice.
     */
    public List<JSONObject> slaerListNet = new ArrayList<>();

    /**
     * Raw seller array from the all-sellers reply, where each element is an object with sid, nam
     * and lid. The group callback reads it to build the rows.
     */
    public JSONArray allsalers = new JSONArray();
    private TextView tv_cnt, tv_search, tv_cancel,tv_nam;
    private ListView tenantListView;
    private EditText et_search;
    private Button btn_submit;
    private CheckBox cb_all;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created while the activity is constructed, so it runs on the main thread, and network
     * callbacks send messages here to touch views. Message 0 shows msg.obj as a toast, 1 reports
     * success and closes, and 2 refilters the list.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //msg.obj
                    String error = (String) msg.obj;
                    if (error != null)
                        Toast.makeText(GroupSalerActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;
                case 1://设置成功,提示后关闭页面
                    Toast.makeText(GroupSalerActivity.this,getString( R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:

                    slaerList.clear();

                    // An empty query shows every row and hides the cancel button. Otherwise a row
                    // is kept when its nam and lid values joined together contain the query as a
                    // case-sensitive substring.
                    if(et_search.getText().toString().equals("")){
                        slaerList.addAll(slaerListNet);
                        tv_cancel.setVisibility(View.GONE);
                    }else{
                        tv_cancel.setVisibility(View.VISIBLE);
                        for (JSONObject tenant : slaerListNet) {
                            if((tenant.getString("nam")+tenant.getString("lid")).indexOf(et_search.getText().toString())!=-1){
                                slaerList.add(tenant);
                            }
                        }
                    }


                    // The count label shows the number of rows after filtering, not the full
                    // total.
                    adapter.notifyDataSetChanged();
                    tv_cnt.setText(slaerList.size()+"");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_saler);

        // Must be read before initView, which uses it for the label at once and starts the
        // requests that need its idx.
        groupInfo = (GroupResponse) getIntent().getSerializableExtra("groupInfo");
        initView();
    }

    private void initView() {

        tv_cnt = findViewById(R.id.tv_cnt);
        refreshLayout = findViewById(R.id.swiperefreshlayoutTenant);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancel=findViewById(R.id.tv_cancel);

        btn_submit=findViewById(R.id.btn_submit);
        cb_all=findViewById(R.id.cb_all);

        tenantListView = findViewById(R.id.lv);
        tv_nam=findViewById(R.id.tv_nam);
        // Starting with an empty query makes the first refilter show all rows.
        et_search.setText("");
        tv_nam.setText(getString(R.string.fenzumingchen)+":"+groupInfo.getName());

        Toolbar toolbar = findViewById(R.id.toolbar_token);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override public void onRefresh() {

                Toast.makeText(GroupSalerActivity.this, getResources().getString(R.string.refresh), Toast.LENGTH_SHORT).show();

                //请求全部经销商,执行成功后调用【请求byID查询已选经销商】执行成功后再updatelistview
                getSalers();

                // getSalers only starts an asynchronous request, so the spinner stops right away
                // rather than when the data arrives.
                refreshLayout.setRefreshing(false);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatelistview();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
                updatelistview();
            }
        });
        //对键盘搜索事件的监听
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Toggles the soft keyboard on any editor action. Only the search action is
                // consumed; other actions return false and fall through to default handling.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                //按下搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    updatelistview();
                    return true;
                }
                return false;
            }
        });

        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only rows that pass the current filter are changed, so select-all after a search
                // affects just the matches.
                for (JSONObject thisitem : slaerList) {
                    if (isChecked) {
                        thisitem.put("ck",1);
                    } else {
                        thisitem.put("ck",0);
                    }

                    // Submission reads ck from slaerListNet, so the same flag is also written to
                    // the row there with an equal idx.
                    for (JSONObject thisitemNet : slaerListNet ) {
                        if (thisitemNet.getIntValue("idx") == thisitem.getIntValue("idx")) {
                            if (isChecked) {
                                thisitemNet.put("ck",1);
                            } else {
                                thisitemNet.put("ck",0);
                            }
                            break;
                        }
                    }
                }
                // Refilters so the adapter redraws the new check marks and the count.
                updatelistview();

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSalerForGroup();
            }
        });

        // The adapter is given slaerList itself, which is why message 2 refills that list in
        // place.
        adapter = new GroupSalerAdapter(this, R.layout.group_saler_item, slaerList);

        tenantListView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //上来即加载
        getSalers();
    }

    //查询所有经销商
    protected void getSalers() {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());

        // JSON POST carrying only the login id, with 5000 ms limits on connect, read and write.
        // GetSalersCallback handles the reply.
        OkHttpUtils.postString()
                .url(Host.getAllSalerUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GroupSalerActivity.GetSalersCallback());
    }

    //根据分组 查询已选经销商
    protected void getSalerForGroup() {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());
        // gid is the group's idx. The reply lists the current members, each identified by sid.
        obj.put("gid", groupInfo.getIdx());

        OkHttpUtils.postString()
                .url(Host.getSalerForGroupUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GroupSalerActivity.GetSalerForGroupCallback());
    }

    //根据分组 设置已选经销商
    protected void setSalerForGroup() {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());
        obj.put("gid", groupInfo.getIdx());
        // For example, rows idx 3 with ck 1, idx 5 with ck 0 and idx 8 with ck 1 give ary [3, 8].
        // If nothing is checked, an empty array is sent.
        JSONArray array = new JSONArray();
        for (JSONObject jsonObject : slaerListNet) {
            if(jsonObject.getIntValue("ck") ==1){
                array.add(jsonObject.getIntValue("idx"));
            }
        }
        obj.put("ary", array);

        OkHttpUtils.postString()
                .url(Host.setSalerForGroupUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GroupSalerActivity.SetSalerForGroupCallback());
    }


    //设置经销商 回调
    protected class SetSalerForGroupCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Empties the shared seller array. Only the group callback reads it, and the next
            // getSalers refills it.
            allsalers.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map obj = null;
            try {
                String json = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(json);
                if ((Integer) obj.get("result") == 200) {
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                } else {
                    String error = ErrorCodeUtils.getError(GroupSalerActivity.this, (Integer) obj.get("result"),obj.get("value"));
                    msg.obj =getString(R.string.shezhishoudianyuanqi)+"："+ error;
                    uiHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                msg.obj = getString(R.string.shezhishoudianyuanqi)+"："+e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return obj;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed)+ e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //查询所有经销商 回调
    public class GetSalersCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared first, so a failed reply leaves no old sellers behind. On failure the
            // chained group request is not made.
            allsalers.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            JSONObject obj = null;
            try {
                String json = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(json);
                if ((Integer) obj.get("result") == 200) {

                    // value must be a JSON array; otherwise the cast throws and the catch reports
                    // it. The group request starts only after this assignment, because its
                    // callback iterates allsalers.
                    allsalers = (JSONArray) obj.get("value");

                    //请求byID查询已选经销商,执行成功后再更新UI
                    getSalerForGroup();
                } else {
                    String error = ErrorCodeUtils.getError(GroupSalerActivity.this, (Integer) obj.get("result"),obj.get("value"));
                    msg.obj = getString(R.string.shoudianyuanliebiaoq)+"："+ error;
                    uiHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                msg.obj = getString(R.string.shoudianyuanliebiaoq)+"："+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return obj;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed)+ e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //根据分组查询经销商 回调
    public class GetSalerForGroupCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // Built here and swapped in on the handler's thread. If this request fails, the full
            // list keeps its previous rows.
            List<JSONObject> rows = new ArrayList<>();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            JSONObject obj = null;
            try {
                String json = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(json);
                if ((Integer) obj.get("result") == 200) {
                    //返回的value 是个json的array
                    JSONArray array = JSONObject.parseArray(obj.get("value").toString());

                    List list1 = new ArrayList();
                    List numbers = new ArrayList();

                    // Collects member sids. contains on boxed Integers compares them by value, so
                    // the test on each seller's sid matches equal numbers.
                    for (int m = 0; m < array.size(); m++) {
                        numbers.add(array.getJSONObject(m).getIntValue("sid"));
                    }
                    //已选的排在前面,未选的排在后面
                    for (JSONObject saler1 : (Iterable<JSONObject>) (Iterable) allsalers){
                        if(numbers.contains(saler1.getIntValue("sid"))){
                            JSONObject jo = new JSONObject();
                            jo.put("idx",saler1.getIntValue("sid"));
                            jo.put("nam",getString(R.string.shoudianyuan)+":"+saler1.getString("nam")+"("+saler1.getString("lid")+")");
                            jo.put("ck",1);
                            rows.add(jo);
                        }else{
                            JSONObject jo = new JSONObject();
                            jo.put("idx",saler1.getIntValue("sid"));
                            jo.put("nam",getString(R.string.shoudianyuan)+":"+saler1.getString("nam")+"("+saler1.getString("lid")+")");
                            jo.put("ck",0);
                            list1.add(jo);
                        }
                    }

                    for (int i = 0; i < list1.size(); i++) {
                        rows.add((JSONObject) list1.get(i));
                    }
                    // The swap is posted before updatelistview sends message 2. Both go to the
                    // same queue in that order, so the refilter sees the new rows.
                    uiHandler.post(() -> { slaerListNet.clear(); slaerListNet.addAll(rows); });

                    updatelistview();
                } else {
                    // A non-200 result leaves slaerListNet untouched and only shows the error
                    // text.
                    String error = ErrorCodeUtils.getError(GroupSalerActivity.this, (Integer) obj.get("result"),obj.get("value"));
                    msg.obj =getString(R.string.shoudianyuanliebiaoq)+"："+ error;
                    uiHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                msg.obj =getString(R.string.shoudianyuanliebiaoq)+"："+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return obj;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed)+ e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Posts message 2 instead of changing views directly, so it can be called from a network
     * callback. The filter then runs on the handler's thread.
     */
    public void updatelistview(){

        Message msg = uiHandler.obtainMessage();
        msg.what = 2;
        uiHandler.sendMessage(msg);
    }
}
