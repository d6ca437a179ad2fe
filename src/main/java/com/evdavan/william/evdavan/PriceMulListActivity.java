/*
 * Fetches the user's multi-price entries and shows them, reloading on resume and on
 * pull-to-refresh, and deletePrice removes one entry on the server. Requests are JSON posts sent
 * through OkHttpUtils. Their callbacks parse the reply away from the main thread and post a
 * Message to uiHandler, which updates the adapter and shows any toast on the main thread. What 0
 * carries list replies and what 1 carries delete replies. deletePrice stores its target in
 * response, so that the handler can remove that exact object once arg1 marks success.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.PriceMulAdapter;
import com.evdavan.william.entity.bean.PriceMulResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class PriceMulListActivity extends AppCompatActivity implements IActivityUpData {

    private PriceMulAdapter adapter = null;

    private SwipeRefreshLayout refreshLayout;
    private ListView priceMulDetailListView;
    private List<PriceMulResponse> priceMulDetailList = new ArrayList<>();
    private IActivityUpData upData;
    private int currIndex;
    /**
     * Holds the entry passed to the latest deletePrice call; uiHandler removes this object from
     * the adapter after a confirmed delete.
     */
    private PriceMulResponse response;


    public IActivityUpData getUpData() {
        return upData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmul_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requested only here. onResume also follows onCreate, so the first display
        // sends one request.
        getPricesMul();
    }

    private void initView(){
        priceMulDetailListView = (ListView) findViewById(R.id.lv_price_detail);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutPriceList);
        TextView textkind= (TextView) findViewById(R.id.tv_tile);
        textkind.setText(R.string.pricemullist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        // The menu is inflated for every account, with no account-type check.
        toolbar.inflateMenu(R.menu.device_list_toolbar_menu);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item opens the same notice instead of an add screen.
                // setCancelable(false) keeps back and outside touches from closing it, so only the
                // OK button, whose null listener just dismisses it, closes it.
                AlertDialog.Builder builder=new AlertDialog.Builder(PriceMulListActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.haode), null);
                // The message is joined from several string resources with fixed separators, so
                // its wording follows the current locale.
                builder.setMessage(getString(R.string.qingsousuobingguanzh)+"/"+getString(R.string.zhifubaogongzhonghao)+"["+getString(R.string.chenyuzhikong)+"]，"+getString(R.string.shuazeyouxiajiaojinr)+"，"+getString(R.string.dengluhoukejinhangdu)+"（"+getString(R.string.lujingtong)+"App）");
                builder.setCancelable(false);
                builder.show();
                return false;
            }
        });


        // Building the adapter before any reply is fine, because replies reach it only through
        // uiHandler on the main thread.
        adapter = new PriceMulAdapter(PriceMulListActivity.this, R.layout.pmul_detail_item, priceMulDetailList);
        priceMulDetailListView.setAdapter(adapter);
        adapter.setUpData(upData);
        adapter.notifyDataSetChanged();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(PriceMulListActivity.this, getString(R.string.shuaxin), Toast.LENGTH_SHORT).show();
                // Clears the list and asks again. The spinner is hidden at once, and the rows
                // return when uiHandler handles the reply.
                if (null != priceMulDetailList && priceMulDetailList.size() != 0) priceMulDetailList.clear();
                getPricesMul();
                refreshLayout.setRefreshing(false);
            }
        });


        priceMulDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    /**
     * Posts only the login id, with 5000 ms connect, read and write timeouts. GetPricesMulCallback
     * handles the reply.
     */
    protected void getPricesMul() {
        JSONObject json =new JSONObject();
        json.put("loginid",Host.getLoginid());
        OkHttpUtils
                .postString()
                .url(Host.getPriceMulUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetPricesMulCallback());
    }

    /**
     * Every outcome of this call becomes a what 1 message; only a success removes the given row.
     */
    protected void deletePrice(PriceMulResponse priceResponse) {
        response = priceResponse;
        JSONObject json = new JSONObject();
        json.put("loginid",Host.getLoginid());
        // The id goes out as a one-element list; for example, an entry with idx 7 sends "id":[7].
        json.put("id",Collections.singletonList(priceResponse.getIdx()));
        OkHttpUtils
                .postString()
                .url(Host.deletePriceMulUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetDeletePriceCallback());
    }

    @Override
    public void updateData() {
    }

    /**
     * The list is cleared in place first and replaced by the parsed entries only on success, so
     * any failure leaves it empty. One what 0 message follows every outcome, with obj set only on
     * failure.
     */
    public class GetPricesMulCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            priceMulDetailList.clear();
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map result = null;
            try {
                String jsonStr = response.body().string();
                String headers = response.headers().toString();
                result = JSONObject.parseObject(jsonStr);
                // "result" must be an Integer, and 200 is success. Another code becomes error text
                // from ErrorCodeUtils, and a missing or non-integer entry throws into the catch.
                if (((Integer) result.get("result")).intValue() == 200) {
                    //json对象，json数组解析   json转集合对象
                    ResultBody<List<PriceMulResponse>> body = JSON.parseObject(jsonStr, new TypeReference<ResultBody<List<PriceMulResponse>>>() {
                    });
                    priceMulDetailList=body.getValue();
                } else {
                    String error = ErrorCodeUtils.getError(PriceMulListActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = " " + getString(R.string.jiageliebiaoqingqius) + "! " + error;
                }
                // Posted for both success and server error, so the adapter always follows the
                // list.
                uiHandler.sendMessage(message);
            } catch (Exception ex) {
                message.obj = " " + getString(R.string.jiageliebiaoqingqiuy) + "! " + ex.getMessage();
                uiHandler.sendMessage(message);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Every outcome posts what 1, and only a reply with result 200 marks arg1 as 1.
     */
    public class GetDeletePriceCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 1;
            Map result = null;
            try {
                String jsonStr = response.body().string();
                String headers = response.headers().toString();
                result = JSONObject.parseObject(jsonStr);
                if (((Integer) result.get("result")).intValue() == 200) {
                    message.obj = getString(R.string.shanchu)+" "+getString(R.string.jiagechenggong)+"! ";
                    // A message from obtainMessage starts with arg1 0. The failure and exception
                    // branches and onError leave it that way, so the handler keeps the row in
                    // those cases.
                    message.arg1 = 1;
                    uiHandler.sendMessage(message);
                } else {
                    String error = ErrorCodeUtils.getError(PriceMulListActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.shanchu)+" "+getString(R.string.jiageshibai)+ "! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                message.obj = getString(R.string.shanchu)+" "+getString(R.string.jiageyichang)+ "! " + ex.getMessage();
                uiHandler.sendMessage(message);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 1;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }


    // what 0: reload the list, what 1: remove the current item; obj is an optional toast text
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clearing and then calling addAll makes the rows mirror priceMulDetailList;
                    // an empty list leaves the view blank.
                    PriceMulListActivity.this.adapter.clear();
                    PriceMulListActivity.this.adapter.addAll(PriceMulListActivity.this.priceMulDetailList);
                    PriceMulListActivity.this.adapter.notifyDataSetChanged();
                    String text = (String) msg.obj;
                    if (text != null)
                        Toast.makeText(PriceMulListActivity.this, text, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Removes the row passed to deletePrice, only when the server confirmed it.
                    if (msg.arg1 == 1)
                        PriceMulListActivity.this.adapter.remove(PriceMulListActivity.this.response);
                    PriceMulListActivity.this.adapter.notifyDataSetChanged();
                    String text1 = (String) msg.obj;
                    if (text1 != null)
                        Toast.makeText(PriceMulListActivity.this, text1, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler. Other what values are ignored.
            return false;
        }
    });
}
