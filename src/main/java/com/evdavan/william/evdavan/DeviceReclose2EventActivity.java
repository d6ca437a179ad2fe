/*
 * Shows recent trip and relay events for one meter. onCreate reads the meter from the Intent and
 * prepares the waiting dialog. initView then sets up the list and starts readreclose, which shows
 * the dialog and POSTs the meter id. The callback pulls one hex string out of the reply and passes
 * it to uiHandler, which dismisses the dialog and either toasts an error or calls updatedata.
 * updatedata decodes the string into records, turns each known event type into a name, value and
 * timestamp row, and refills eventList, the list the adapter was built over.
 */
package com.evdavan.william.evdavan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.evdavan.william.adapter.reclose2EventAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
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

public class DeviceReclose2EventActivity extends AppCompatActivity {
    private reclose2EventAdapter adapter = null;
    private List<JSONObject> eventList = new ArrayList<>();
    private MeterResponse meterInfo;
    private ListView listView;
    private ProgressDialog waitingDialog;


    TextView tv_metid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reclose2_event);

        // initView calls getMeterID on this value without a null check, so the launching Intent
        // must carry "meterInfo".
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");

        // The dialog is created and configured here, before initView, because readreclose shows
        // it.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView(){
        listView = findViewById(R.id.listView);
        tv_metid = (TextView)findViewById(R.id.tv_metid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                DeviceReclose2EventActivity.this.finish();
            }
        });

        tv_metid.setText(meterInfo.getMeterID().toString());
        adapter = new reclose2EventAdapter(this, R.layout.reclose2_event_item, eventList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        readreclose();
    }
    /**
     * Every message first closes the waiting dialog, and the try block absorbs any exception
     * dismiss throws. what 0 toasts msg.obj, or does nothing when it is null. what 1 hands
     * msg.obj, the raw hex string, to updatedata.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                waitingDialog.dismiss();
            } catch (Exception ex) {
            }
            switch (msg.what) {

                case 0:
                    if (msg.obj == null) {
                        return false;
                    }else {
                        Toast.makeText(DeviceReclose2EventActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    updatedata((String) msg.obj);
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Cancelling by the back key or the negative button only closes the dialog. The request keeps
     * running, and its later message still updates the list.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.zhengzaijiazai));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The list is cleared and the dialog shown before the request is sent, so the screen stays
     * empty and covered while waiting. Each timeout is 5000 ms.
     */
    protected void readreclose() {
        eventList.clear();
        waitingDialog.show();
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("metid", meterInfo.getMeterID().toString());

        OkHttpUtils
                .postString()
                .url(Host.reclose2EventUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new readrecloseCallback());
    }

    private class readrecloseCallback extends Callback<Map> {

        /**
         * On result 200 the reply must hold value.oth.otherComVal1, and that string is sent with
         * message 1. Any other result becomes an error text from ErrorCodeUtils. A missing key, a
         * non-integer result or an unreadable body lands in the catch. Both failure paths send
         * message 0.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            eventList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject extendData = null;
            try {

                String ret = response.body().string();
                String header = response.headers().toString();
                extendData = JSONObject.parseObject(ret);

                if ((int) extendData.get("result") == 200) {
                    msg.what = 1;

                    // getJSONObject returns null for a missing key, so the chained call throws a
                    // NullPointerException that the catch reports.
                    String data = extendData.getJSONObject("value").getJSONObject("oth").getString("otherComVal1");
                    msg.obj = data;
                    uiHandler.sendMessage(msg);
                } else {
                    String errorcode = ErrorCodeUtils.getError(DeviceReclose2EventActivity.this,(int) extendData.get("result"),extendData.get("value"));
                    msg.obj = getString(R.string.chanjialiebiaoqingqi) + "! " + errorcode;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.what = 0;
                msg.obj = getString(R.string.chanjialiebiaoqingqi) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return extendData;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    // Each record is 18 hex chars: yy MM dd HH mm ss (1 byte each), type (1 byte), value (2 bytes)
    private void updatedata(String data1) {
        eventList.clear();
        // This reads up to 20 records of 18 hex characters each. It stops early when data1 is
        // null or too short to hold the next whole record.
        for (int i = 0; data1 != null && i < 20 && data1.length() >= i*18+18; i++) {
            String type1;
            String type2;
            String type3;
            String type4;
            String type5;
            String type6;

            // Each two-character field is read as one hex byte and printed as a two-digit decimal,
            // so "18" becomes 24 and "0A" becomes 10. Values over 99 print three digits.
            type1 = String.format("%02d", Integer.parseInt(data1.substring(i*18+0,i*18+2),16));
            type2 = String.format("%02d", Integer.parseInt(data1.substring(i*18+2,i*18+4),16));
            type3 = String.format("%02d", Integer.parseInt(data1.substring(i*18+4,i*18+6),16));
            type4 = String.format("%02d", Integer.parseInt(data1.substring(i*18+6,i*18+8),16));
            type5 = String.format("%02d", Integer.parseInt(data1.substring(i*18+8,i*18+10),16));
            type6 = String.format("%02d", Integer.parseInt(data1.substring(i*18+10,i*18+12),16));

            // The seventh byte of a record is the event type, and bytes eight and nine form a
            // 16-bit value from 0 to 65535. For example, "180304102030010032" gives date fields
            // 24, 03, 04, 16, 32 and 48, type 1 and value 0x0032 = 50. That yields a leakage row
            // "50(mA)" dated "2024-03-04 16:32:48".
            String filter = Integer.parseInt(data1.substring(i*18+12,i*18+14),16)+ "";
            int intFilter = Integer.parseInt(data1.substring(i*18+14,i*18+18),16);
            String typeNum =filter;
            String name;
            String value;

            if (typeNum.equals("1")) {

                name = getString(R.string.漏电流);
                value = intFilter+"(mA)";
            } else if (typeNum.equals("2")) {

                name = getString(R.string.过流);
                value = intFilter+"(A)";
            }else if (typeNum.equals("3")) {

                name = getString(R.string.火线超温度);
                value = intFilter+"(℃)";
            }else if (typeNum.equals("4")) {

                name = getString(R.string.零线超温度);
                value = intFilter+"(℃)";
            }else if (typeNum.equals("5")) {

                name = getString(R.string.高压);
                // Voltage types store hundredths of a volt, so 22000 shows as "220.0(V)".
                value = Float.parseFloat(intFilter +"")/100+"(V)";
            }else if (typeNum.equals("6")) {

                name = getString(R.string.低压);
                value = Float.parseFloat(intFilter +"")/100+"(V)";
            }else if (typeNum.equals("7")) {

                name = getString(R.string.手动控制继电器);
                value = intFilter +"拉闸";
            }else if (typeNum.equals("8")) {

                name = getString(R.string.余额耗尽);
                // The balance-exhausted event ignores the stored value and always shows "0".
                value = "0";
            } else {
                // An unknown type adds no row but still uses up one of the 20 record slots.
                continue;
            }


            JSONObject json = new JSONObject();
            json.put("nam", name);
            json.put("val", getString(R.string.shuzhi_) + value);
            // The year field holds only the last two digits, so "20" is prefixed; a year byte of
            // 24 yields 2024.
            json.put("dt", "20" + type1 + "-" + type2 + "-" + type3
                    + " " + type4 + ":" + type5 + ":" + type6);
            eventList.add(json);
        }
        // eventList is filled in place and never replaced, so the adapter built over it only
        // needs a notify.
        adapter.notifyDataSetChanged();
        // This toast shows even when no rows were decoded, for example when data1 is null.
        Toast.makeText(DeviceReclose2EventActivity.this, getString(R.string.jiazaichenggong), Toast.LENGTH_SHORT).show();
    }

}
