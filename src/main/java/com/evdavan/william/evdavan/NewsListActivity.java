/*
 * Shows a swipe-to-refresh list of news items fetched for the current login and client id.
 * getNewss posts the request, and GetNewssCallback fills the shared NewsDetailList from the reply
 * and then sends what 0 to uiHandler. uiHandler copies that list into the adapter and shows any
 * error text as a toast. A pull-to-refresh empties the list and repeats the request.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.NewsAdapter;
import com.evdavan.william.entity.bean.NewsResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.NewsListRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class NewsListActivity extends AppCompatActivity implements IActivityUpData {
    private SwipeRefreshLayout refreshLayout;
    private NewsAdapter adapter = null;
    /**
     * Shared between the network callback, which clears or replaces it, and uiHandler, which
     * copies it into the adapter. After a successful reply it refers to a new list object, not the
     * one handed to the adapter at construction.
     */
    private List<NewsResponse> NewsDetailList = new ArrayList<>();
    private int currIndex;
    private ListView NewsDetailListView;
    private IActivityUpData upData;

    public IActivityUpData getUpData() {
        return upData;
    }

    /**
     * Handles only what 0: the adapter is emptied and refilled from NewsDetailList's current
     * contents, so success, failure and network errors all redraw the list. A toast appears only
     * when msg.obj is set, which successful replies leave null.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.clear();
                adapter.addAll(NewsDetailList);
                adapter.notifyDataSetChanged();
                String obj = (String) msg.obj;
                if (obj != null)
                    Toast.makeText(NewsListActivity.this, obj, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        NewsDetailListView = (ListView) findViewById(R.id.lv_news_detail);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayoutnewsList);

        // Init top toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_news_list);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // Back navigation starts HomePageActivity rather than finishing this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                Intent intent = new Intent(NewsListActivity.this, HomePageActivity.class);
                startActivity(intent);
            }
        });


        // The request starts before the adapter exists; the list is only copied into the adapter
        // when uiHandler receives the reply.
        getNewss();

        adapter = new NewsAdapter(this, R.layout.news_detail_item, NewsDetailList);
        NewsDetailListView.setAdapter(adapter);
        adapter.setUpData(upData);
        adapter.notifyDataSetChanged();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(NewsListActivity.this, getString(R.string.shuaxin), Toast.LENGTH_SHORT).show();
                if (NewsDetailList != null && NewsDetailList.size() != 0) {
                    NewsDetailList.clear();
                }
                // Clears the list and asks again. setRefreshing(false) follows at once, so the
                // spinner stops before the new reply arrives, because the request is asynchronous.
                getNewss();
                refreshLayout.setRefreshing(false);
            }
        });

        NewsDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only prints the tapped item; there is no navigation.
                NewsResponse item = adapter.getItem(position);
                System.out.println(item.toString());
            }
        });


    }

    /**
     * Send request to get the news list.
     */
    protected void getNewss() {

        // The body is the NewsListRequest bean converted to JSON by fastjson, carrying Host's
        // login id and client id; each timeout is 5000 ms.
        NewsListRequest newsListRequest = new NewsListRequest();
        newsListRequest.setLoginid(Host.getLoginid());
        newsListRequest.setGetuiid(Host.getClientid());
        // 将Java对象转换为JSON对象
        JSONObject jsonObject = (JSONObject) JSON.toJSON(newsListRequest);

        OkHttpUtils.postString()
                .url(Host.getNewsUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetNewssCallback());
    }

    public class GetNewssCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // Cleared first, so a failed or unparsable reply leaves an empty list, which uiHandler
            // then displays along with the error toast.
            NewsDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map jo = null;
            String str = null;

            try {
                str = response.body().string();
                String headStr = response.headers().toString();
                jo = JSONObject.parseObject(str);
                // With result 200, the whole body is parsed again as
                // ResultBody<List<NewsResponse>> and its value becomes the new list. Any other
                // code gets ErrorCodeUtils text after a fixed prefix string.
                int code = (int) jo.get("result");
                if (code == 200) { // result = success.

                    ResultBody<List<NewsResponse>> resultBody = JSON.parseObject(str, new TypeReference<ResultBody<List<NewsResponse>>>() {
                    });
                    NewsDetailList = resultBody.getValue();

                    uiHandler.sendMessage(msg);
                } else { // result = failed
                    String error = ErrorCodeUtils.getError(NewsListActivity.this, ((Integer) jo.get("result")), jo.get("value"));
                    msg.obj = getString(R.string.tongzhiliebiaoqingqi) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse errors and a missing result key land here, with the exception's message
                // appended.
                msg.obj = getString(R.string.tongzhiliebiaoqingqi) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return jo;
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }

        /**
         * Transport errors skip parseNetworkResponse, so NewsDetailList is not cleared and the
         * list redraws with what it already held.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }
    }

    /**
     * Left empty; it is required by IActivityUpData.
     */
    @Override
    public void updateData() {

    }
}
