/*
 * Lists PayBankErrorInfo records fetched for the logged-in user and shows the total of their
 * trans_fee values above the list. initView wires the adapter and toolbar, then getErrorList
 * blanks the total and posts loginid. getErrorListCallback parses the reply and posts to
 * uiHandler, which toasts for every outcome. Only on success does it recompute the total and
 * reload the adapter. Success is message code 1; every failure path uses code 0, which only
 * toasts.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.PayBankErrorAdapter;
import com.evdavan.william.entity.bean.PayBankErrorInfo;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class PayBankErrorActivity extends AppCompatActivity {

    private PayBankErrorAdapter adapter = null;
    /**
     * Replaced wholesale by the callback on success and read by uiHandler case 1, both for the fee
     * total and to reload the adapter.
     */
    private List<PayBankErrorInfo> payErrorList = new ArrayList<>();
    ListView lv_error;
    TextView tv_til;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paybankerror);
        initView();
    }

    private void initView() {
        lv_error = findViewById(R.id.lv_error);
        tv_til = findViewById(R.id.tv_til);
        adapter = new PayBankErrorAdapter(this, R.layout.paybankerror_item, payErrorList);
        lv_error.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getErrorList();
    }

    protected void getErrorList() {
        // The total is blanked before each request and refilled only by a successful reply, so
        // after a failure it stays empty.
        tv_til.setText("");
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());

        OkHttpUtils.postString().url(Host.loadAdapay_noOutUrl()).content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new getErrorListCallback());
    }

    public class getErrorListCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Runs before the body is read, so this field list is empty even when the reply then
            // fails to parse or reports an error.
            payErrorList.clear();
            Message msg = uiHandler.obtainMessage();
            // obtainMessage starts at what 0, and the error branches below never change it, so
            // failures reach the toast-only case.
            msg.what = 0;
            String jsonStr;
            Map resultMap = null;
            try {
                jsonStr = response.body().string();
                String headerStr = response.headers().toString();
                resultMap = JSONObject.parseObject(jsonStr);
                // A missing or non-Integer "result" throws here and is reported through the catch
                // as a code 0 toast.
                if ((Integer) resultMap.get("result") == 200) {
                    // "value" is turned back into a JSON string and parsed as an array of
                    // PayBankErrorInfo; a missing value throws and falls to the catch.
                    payErrorList = JSONObject.parseArray(resultMap.get("value").toString(), PayBankErrorInfo.class);
                    msg.what = 1;
                    msg.obj = getString(R.string.jiazaichenggong)+"! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String errorMsg = ErrorCodeUtils.getError(PayBankErrorActivity.this, (Integer) resultMap.get("result"), resultMap.get("value"));
                    msg.obj = getString(R.string.jiluliebiaoqingqiush)+"! " + errorMsg;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.jiluliebiaoqingqiush)+"! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            // Sent with what still 0, so network errors and timeouts only toast and leave the list
            // and the total unchanged.
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String strResponse = (String) msg.obj;
                    if (strResponse != null) {
                        Toast.makeText(PayBankErrorActivity.this, strResponse, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 1: {
                    String strResponse = (String) msg.obj;
                    if (strResponse != null) {
                        Toast.makeText(PayBankErrorActivity.this, strResponse, Toast.LENGTH_SHORT).show();
                    }
                    // Sums the fee strings as doubles, so each one must parse. For example, "1.10"
                    // and "2.25" give 3.35, shown with two decimals.
                    double sf = 0;
                    for (PayBankErrorInfo info : payErrorList) {
                        sf = sf + Double.parseDouble(info.getTrans_fee());
                    }
                    // Locale.ENGLISH keeps the decimal separator a point whatever the device
                    // locale.
                    tv_til.setText(getString(R.string.bufenzijinweidaozhang)+":" + (String.format(Locale.ENGLISH, "%.2f", sf)));
                    // The adapter is reloaded from the same payErrorList the total was just summed
                    // from, so rows and total match.
                    adapter.clear();
                    adapter.addAll(payErrorList);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            return false;
        }
    });
}
