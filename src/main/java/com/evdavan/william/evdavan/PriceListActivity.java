/*
 * Fetches the list of prices for one type, chosen by the intent's "tp" extra, and shows it,
 * reloading on resume and on pull-to-refresh. Requests are JSON posts sent through OkHttpUtils.
 * Their callbacks parse the reply away from the main thread, store the list in priceDetailList or
 * build a toast text, and post a Message to uiHandler. uiHandler runs on the main thread, where it
 * refills or trims the adapter and shows any toast. Message what 0 carries list replies and list
 * failures, and what 1 carries delete replies.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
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
import com.evdavan.william.adapter.PriceAdapter;
import com.evdavan.william.entity.bean.PriceResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.DeletePriceRequest;
import com.evdavan.william.vo.PriceListRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class PriceListActivity extends AppCompatActivity implements IActivityUpData {

    private PriceAdapter adapter = null;

    private SwipeRefreshLayout refreshLayout;
    private ListView priceDetailListView;
    /**
     * Every list reply replaces this field with a new object, so after the first reply it is no
     * longer the list passed to the PriceAdapter constructor.
     */
    private List<PriceResponse> priceDetailList = new ArrayList<>();
    private IActivityUpData upData;
    private int currIndex;
    private PriceResponse response;
    /**
     * Price type read from the launching intent, or -1 when the extra is absent. It selects the
     * title, goes out as ptype in list requests, and is forwarded to PriceAddActivity.
     */
    int tp=-1;

    public IActivityUpData getUpData() {
        return upData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        // This must be read before initView, which uses tp to pick the title and the ptype of the
        // first request.
        tp=getIntent().getIntExtra("tp",-1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPrices();
    }

    private void initView(){
        priceDetailListView = (ListView) findViewById(R.id.lv_price_detail);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutPriceList);
        TextView textkind = (TextView) findViewById(R.id.tv_tile);
        // Values 1, 2 and 3 each pick their own title string. Any other value, including the
        // default -1, falls back to the general pricelist title.
        if(tp==1)
            textkind.setText(R.string.dianjialist);
        else if(tp==2)
            textkind.setText(R.string.shuijialist);
        else if(tp==3)
            textkind.setText(R.string.时间价格);
        else
            textkind.setText(R.string.pricelist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_price_list);
        // The add menu is inflated only for account type 1, or for type 3 whose person limit has
        // price_add equal to 1. For example, type 2, or type 3 with price_add 0, gets no menu and
        // so no way to reach PriceAddActivity from here.
        if(Host.getAccType()==1||(Host.getAccType()==3&&Host.getPersonLimit().price_add==1))
            toolbar.inflateMenu(R.menu.device_list_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.back);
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
                if(item.getItemId() == R.id.action_add_device){
                    Intent intent=new Intent(PriceListActivity.this,PriceAddActivity.class);
                    // Passes tp on, so the add screen works on the same price type.
                    intent.putExtra("tp",tp);
                    startActivity(intent);
                }
                return false;
            }
        });

        // Calling this before the adapter exists works because the reply reaches the adapter only
        // through uiHandler, on the main thread, after initView has returned. Together with
        // onResume, the first display sends two list requests, and each reply fully replaces the
        // adapter's rows.
        getPrices();

        adapter = new PriceAdapter(PriceListActivity.this, R.layout.price_detail_item, priceDetailList);
        priceDetailListView.setAdapter(adapter);
        adapter.setUpData(upData);
        adapter.notifyDataSetChanged();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(PriceListActivity.this, getString(R.string.shuaxin), Toast.LENGTH_SHORT).show();
                // Clears the current list object and asks again. setRefreshing(false) hides the
                // spinner at once, before any reply arrives, and the rows come back later through
                // uiHandler.
                if (null != priceDetailList && priceDetailList.size() != 0) priceDetailList.clear();
                getPrices();
                refreshLayout.setRefreshing(false);
            }
        });


        priceDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only prints the entry to standard output.
                PriceResponse response = adapter.getItem(position);
                System.out.println(response.toString());
            }
        });

    }

    /**
     * Posts the login id and tp as ptype, serialised by fastjson, with 5000 ms connect, read and
     * write timeouts. GetPricesCallback handles the reply.
     */
    protected void getPrices() {
        PriceListRequest priceListRequest=new PriceListRequest();
        priceListRequest.setLoginid(Host.getLoginid());
        priceListRequest.setPtype(tp);
        JSONObject json=(JSONObject) JSON.toJSON(priceListRequest);
        OkHttpUtils
                .postString()
                .url(Host.getPricesUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetPricesCallback());
    }

    /**
     * Sends the login id and the entry's single price id. GetDeletePriceCallback turns the reply
     * into a what 1 message.
     */
    protected void deletePrice(PriceResponse priceResponse) {
        DeletePriceRequest deletePriceRequest=new DeletePriceRequest();
        deletePriceRequest.setLoginid(Host.getLoginid());
        deletePriceRequest.addId(priceResponse.getPriceID());
        JSONObject json=(JSONObject) JSON.toJSON(deletePriceRequest);
        OkHttpUtils
                .postString()
                .url(Host.getDeletePriceUrl())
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
     * Every branch posts a what 0 message, so the adapter is refilled whatever the outcome. obj is
     * set only on failure, so a successful reload shows no toast.
     */
    public class GetPricesCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Replaced by a fresh empty list first, so a failed or unparsable reply leaves an
            // empty list. The what 0 message then shows only the error toast.
            priceDetailList = new ArrayList<>();
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map result = null;
            try {
                String jsonStr = response.body().string();
                String headers = response.headers().toString();
                result = JSONObject.parseObject(jsonStr);
                // "result" must be an Integer, and 200 means success. A missing entry or another
                // type throws, and the catch turns that into a toast with the exception message.
                // On 200 the text is parsed a second time through a TypeReference into a typed
                // ResultBody, whose value becomes the new list.
                if (((Integer) result.get("result")).intValue() == 200) {
                    ResultBody<List<PriceResponse>> body = JSON.parseObject(jsonStr, new TypeReference<ResultBody<List<PriceResponse>>>() {
                    });
                    priceDetailList=body.getValue();
                    uiHandler.sendMessage(message);
                } else {
                    // Any other code, say 500, becomes text from ErrorCodeUtils, built from the
                    // code and the reply's "value" entry.
                    String error = ErrorCodeUtils.getError(PriceListActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.chanjialiebiaoqingqi) + "! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                message.obj = getString(R.string.chanjialiebiaoqingqi) + "! " + ex.getMessage();
                uiHandler.sendMessage(message);
            }
            // The map goes on to onResponse, which only logs completion; the UI work has already
            // been queued on uiHandler.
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
     * Every branch posts a what 1 message whose obj is the success text, the failure text with the
     * server error, or the exception text with its message.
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
                    message.obj = getString(R.string.shanchuchanjiachengg) + "! ";
                    uiHandler.sendMessage(message);
                } else {
                    String error = ErrorCodeUtils.getError(PriceListActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.shanchuchanjiashibai) + "! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                message.obj = getString(R.string.shanchuchanjiayichan) + "! " + ex.getMessage();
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
        // Runs on the main thread, because the Handler is created during activity construction on
        // that thread's looper. That is why callbacks hand their results here instead of touching
        // the adapter themselves.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clearing and then calling addAll makes the rows mirror priceDetailList
                    // exactly; an empty list leaves the view blank.
                    PriceListActivity.this.adapter.clear();
                    PriceListActivity.this.adapter.addAll(PriceListActivity.this.priceDetailList);
                    PriceListActivity.this.adapter.notifyDataSetChanged();
                    String text = (String) msg.obj;
                    if (text != null)
                        Toast.makeText(PriceListActivity.this, text, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    PriceListActivity.this.adapter.remove(PriceListActivity.this.adapter.getItem(currIndex));
                    PriceListActivity.this.adapter.notifyDataSetChanged();
                    String text1 = (String) msg.obj;
                    if (text1 != null)
                        Toast.makeText(PriceListActivity.this, text1, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler. What values other than 0 and 1 have no effect.
            return false;
        }
    });
}
