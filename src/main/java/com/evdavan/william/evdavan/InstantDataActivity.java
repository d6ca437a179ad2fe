/*
 * Shows a meter's instant readings as a list, newest first, and fetches a fresh reading from the
 * server when the screen opens, from the toolbar refresh item, and on swipe-down. The meter comes
 * from the "meterInfo" intent extra and fills one request object in initView. Each readInstant
 * call posts that same object as JSON and shows a progress dialog. ReadInstantCallback parses the
 * reply and hands the new reading and a status text to uiHandler, which toasts the text and tells
 * the adapter the shared list changed.
 */
package com.evdavan.william.evdavan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.InstantDataAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.ReadInstantResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.ReadInstantRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class InstantDataActivity extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;//下拉刷新布局
    private ProgressDialog waitingDialog;
    private ListView instantListView;
    private MeterResponse meterInfo;

    private InstantDataAdapter adapter = null;
    /**
     * Backing list shared with the adapter. Readings are inserted at index 0 and nothing in this
     * class removes them, so each successful refresh adds one more row.
     */
    private List<ReadInstantResponse> instantDataList=new ArrayList<>();
    /**
     * Filled once in initView and reused unchanged by every readInstant call.
     */
    private ReadInstantRequest readInstantRequest=new ReadInstantRequest();
    /**
     * Built while the activity is constructed, so messages and posted runnables run on the main
     * looper. what 0 toasts msg.obj when present and refreshes the list; what 1 only refreshes.
     */
    public Handler uiHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String info;
            switch (msg.what) {
                case 0:
                    info = (String) msg.obj;
                    if (info != null) {
                        Toast.makeText(InstantDataActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_data);

        instantListView= (ListView)findViewById(R.id.lv_instant);
        // The adapter holds this same list instance, so later inserts need only
        // notifyDataSetChanged.
        adapter = new InstantDataAdapter(InstantDataActivity.this, R.layout.instantdata_item, instantDataList);
        instantListView.setAdapter(adapter);

        waitingDialog =  new ProgressDialog(this);
        // The dialog must be configured before initView, because initView ends by calling
        // readInstant, which shows it.
        setWaitingDialog();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // If the extra is missing, the request keeps no loginid or metid. If getMeterID() returns
        // null, the exception is swallowed after loginid was set, so only loginid is sent.
        this.meterInfo = (MeterResponse)intent.getSerializableExtra("meterInfo");
        if (this.meterInfo != null) {
            try {
                readInstantRequest.setLoginid(Host.getLoginid());
                readInstantRequest.setMetid(this.meterInfo.getMeterID().toString());
                this.meterInfo.getTypeName();
            } catch (Exception e) {

            }
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_instant_data);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.action_refresh){
                    readInstant();
                }
                return false;
            }
        });

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayoutInstant);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                readInstant();
                // The swipe spinner is stopped at once because the request runs asynchronously;
                // the waiting dialog shows progress instead.
                refreshLayout.setRefreshing(false);
            }
        });

        readInstant();
   }

    /**
     * Back press cancels the dialog but a touch outside does not. The cancel listener and the
     * negative button only dismiss it and leave the request running.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//  取消时关闭对话框
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //设置button
        DialogInterface.OnClickListener listener_ca = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                }
            }
        };
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listener_ca);
    }

    protected void readInstant() {
        waitingDialog.show();
        Toast.makeText(InstantDataActivity.this, R.string.getdata, Toast.LENGTH_SHORT).show();
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this.readInstantRequest);
        OkHttpUtils
                .postString()
                .url(Host.getReadInstantUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .execute(new ReadInstantCallback());
    }

    public class ReadInstantCallback extends Callback<Map>{
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

                waitingDialog.dismiss();
                // what stays 0 on every path, so the handler always toasts msg.obj and refreshes
                // the list, whether the read succeeded or failed.
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                String result;
                String header;
                Map mapResult = null;
                //解析返回报文
                try {
                    result = response.body().string();
                    header = response.headers().toString();
                    mapResult = JSONObject.parseObject(result);
                    // A missing "result" key unboxes null and a non-integer value fails the cast;
                    // both land in the catch and are shown with the exception message.
                    if ((Integer)mapResult.get("result")==200) {
                        ResultBody<ReadInstantResponse> resultBody = JSON.parseObject(result, new TypeReference<ResultBody<ReadInstantResponse>>() {});
                        // The insert is posted before the status message is sent, so on the same
                        // looper it runs first and the refresh sees the new row. Example: list
                        // [r1] and reply r2 give [r2, r1], then the toast.
                        uiHandler.post(() -> instantDataList.add(0,resultBody.getValue()));
                        msg.obj = getString(R.string.dqcg);
                    }else{
                        String errinfo = ErrorCodeUtils.getError(InstantDataActivity.this,(int) mapResult.get("result"),mapResult.get("value"));
                        msg.obj = getString(R.string.dqsszfailed)+errinfo;
                    }
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.obj = getString(R.string.dqsszyc)+e.getMessage();
                    uiHandler.sendMessage(msg);
                }
                return mapResult;

        }
        @Override
        public void onError(Call call, Exception e, int i) {
            // Request failures reported by the library arrive here and take the same what 0 path,
            // which toasts and refreshes an unchanged list.
            waitingDialog.dismiss();
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }
        @Override
        public void onResponse(Map map, int i) {
            // Runs after parseNetworkResponse has already dismissed the dialog, so this second
            // dismiss changes nothing on screen.
            waitingDialog.dismiss();
            Log.e("TAG", "onResponse：complete");//本行代码用于调试观察进度
        }
    }
}
