/*
 * Shows one meter's wireless card details (card id, name and expiry) and lets the user buy a
 * renewal of 1, 3 or 5 years through a WeChat or Alipay mini program. onCreate reads the meter
 * from the launching Intent, requests permissions, builds the views and posts the meter id to the
 * card-info endpoint. Every network callback turns its outcome into a Message for uiHandler.
 * uiHandler dismisses the waiting dialog and dispatches on msg.what: 0 for an error, 3 for card
 * info, 1 for an Alipay order and 6 for a WeChat order. The renew button opens a bottom sheet
 * whose choices are kept in payyear and pay_by, and its confirm button posts the order for the
 * chosen channel. A successful order whose oth field is "2" hands off to the payment mini program,
 * and this screen closes shortly afterwards.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 *
 * 功   能：无线卡信息
 */
public class DeviceCCidActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity and replaced on each onCreate;
     * the launching Intent must carry a MeterResponse under "meterInfo", or initView fails when it
     * reads the meter id.
     */
    private static MeterResponse meterInfo = new MeterResponse();
    /**
     * Filled from the card-info response in handleMessage case 3, except tv_metid, which is set
     * from meterInfo in initView.
     */
    TextView tv_metnam, tv_metid, tv_ccid, tv_outtime;
    /**
     * btn_sellsubmit opens the renewal sheet; btn_js opens the card log screen.
     */
    Button btn_sellsubmit, btn_js;

    /**
     * Created in onCreate before loaddata runs, and dismissed by every uiHandler message, by
     * onResume and by onDestroy.
     */
    private ProgressDialog waitingDialog;
    /**
     * Renewal term in years: 1, 3 or 5, set by the sheet rows and reset to 3 each time the sheet
     * opens.
     */
    private Integer payyear = 3;
    /**
     * Payment channel: 1 posts to the WeChat endpoint and 2 to the Alipay endpoint; subClick2
     * sends nothing for any other value.
     */
    private Integer pay_by = 2;
    /**
     * One debouncer shared by both buttons, so a quick tap on one can also swallow a tap on the
     * other.
     */
    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // meterInfo has to be read before initView, because initView shows the meter id straight
        // away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_ccid);

        //获取设备信息
        meterInfo = (MeterResponse)getIntent().getSerializableExtra("meterInfo");

        initPermissions(); //动态权限申请
        initView();

        // The dialog is built after the views and before loaddata; the request callbacks dismiss
        // it through uiHandler.
        this.waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        // Starts the card-info request; the screen shows only the meter id until message 3
        // arrives.
        loaddata();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes a waiting dialog that may still be showing after returning from a payment app;
        // any failure to dismiss is ignored.
        try {
            waitingDialog.dismiss();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Makes the dialog modal: back and outside taps do not close it.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.jiazaizhong));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        // The listener does nothing, so pressing this button only closes the dialog; a request
        // already sent keeps running and still posts its result to uiHandler.
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }


    /**
     * Binds the views and click handlers; it needs meterInfo to be set already.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");

        ((Toolbar)findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back icon simply closes this screen.
                finish();
            }
        });

        tv_metnam = (TextView) findViewById(R.id.tv_metnam);
        tv_metid = (TextView) findViewById(R.id.tv_metid);
        tv_ccid = (TextView) findViewById(R.id.tv_ccid);
        tv_outtime = (TextView) findViewById(R.id.tv_outtime);

        btn_sellsubmit = (Button) findViewById(R.id.btn_sellsubmit);
        btn_js = (Button) findViewById(R.id.btn_js);


        btn_js.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the shared debouncer reports a repeated click, the tap is ignored.
                if (onlyClickOne.check())
                    return;

                Intent logIntent = new Intent(DeviceCCidActivity.this, DeviceCCidLogActivity.class);
                // The same meter object is passed on so the log screen works on the same meter.
                logIntent.putExtra("meterInfo",meterInfo);
                startActivity(logIntent);
            }
        });


        btn_sellsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same debounce check as the log button, through the same AntiShake instance.
                if (onlyClickOne.check())
                    return;

                showsellsubmit();


            }
        });

        // Uses toString, so a meter with no id throws here during onCreate.
        tv_metid.setText(meterInfo.getMeterID().toString());


    }

    /**
     * @category 刷新
     */
    protected void loaddata() {
        // 2. 创建服务访问的地址、请求参数
        JSONObject json = new JSONObject();
        // Request body is {"loginid": ..., "metid": ...}; connect, read and write timeouts are
        // 5000 ms each.
        json.put("loginid", Host.getLoginid());
        json.put("metid", meterInfo.getMeterID());

        // 3. 执行POST请求、绑定回调
        OkHttpUtils.postString()
                .url(Host.getmetccidUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new loaddataCallback());
    }
    /**
     * Parses the card-info reply without touching any view; each outcome is sent to uiHandler,
     * which does the screen updates.
     */
    public class loaddataCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Defaults to what 0 (error), so both the failure branch and the exception path show a
            // problem dialog.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject data = null;

            try {
                // The body can be read only once, so it is kept in resp for parsing.
                String resp = response.body().string();

                Headers headers = response.headers();
                String scs = headers.toString();

                data = JSONObject.parseObject(resp);
                // Only result 200 counts as success; its "value" object carries ccid, dt_expire
                // and metnam for case 3.
                if (data.getIntValue("result") == 200) {
                    JSONObject tmp = data.getJSONObject("value");

                    msg.obj = tmp;
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                }
                else {
                    // Other codes are turned into readable text by ErrorCodeUtils from both the
                    // code and the value; a missing result field throws and ends up in the catch
                    // below.
                    String error = ErrorCodeUtils.getError(DeviceCCidActivity.this, (Integer) data.get("result"), data.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            }
            catch (Exception ex) {
                // Covers unreadable bodies, invalid JSON and a null data object, and reports the
                // exception message.
                msg.obj = getString(R.string.qingqiuyichang) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }

            // The returned map goes unused, since onResponse only logs.
            return data;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Network or timeout failure: shown through the same what 0 path, which also hides the
            // renew button.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }



    //更新UI
    public Handler uiHandler = new Handler(new Handler.Callback() {
        // Runs each callback's result on the thread that created the activity; each message first
        // closes the waiting dialog.
        @Override
        public boolean handleMessage(Message msg) {

            try {
                waitingDialog.dismiss();
            }
            catch (Exception e) {
            }
            switch (msg.what) {
                case 0: //错误提示
                    // An error hides the renew button, so the user cannot renew without valid card
                    // data.
                    btn_sellsubmit.setVisibility(View.GONE);
                    showProblem((String) msg.obj);
                    break;
                case 3:
                    JSONObject response = (JSONObject)msg.obj;
                    //更新页面数据

                    tv_ccid.setText(response.getString("ccid"));
                    // dt_expire is expected as yyyy-MM-dd; the same string is parsed below for
                    // colouring.
                    tv_outtime.setText(response.getString("dt_expire"));
                    tv_metnam.setText(response.getString("metnam"));
                    tv_ccid.setText(response.getString("ccid"));

                    // Renewal is offered only after card info has loaded successfully.
                    btn_sellsubmit.setVisibility(View.VISIBLE);

                    try {
                        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar out_date = Calendar.getInstance();
                        // The parsed date is at midnight, so a card that expires today already
                        // counts as earlier than now and is shown in red.
                        out_date.setTime(dtf.parse(response.getString("dt_expire")));

                        Calendar now = Calendar.getInstance();
                        now.setTime(new Date());
                        // Red when expired. Otherwise the date is moved back one month: with 20
                        // days left that point is already past, so the text is orange; with 40
                        // days left it is not, so the text is black.
                        if (out_date.compareTo(now) < 0) {
                            tv_outtime.setTextColor(Color.RED);
                        }
                        else {
                            out_date.add(Calendar.MONTH,-1);
                            if (out_date.compareTo(now) < 0) {
                                // Orange warns that the card expires within one month.
                                tv_outtime.setTextColor(Color.parseColor("#ff5900"));
                            }
                            else {
                                // Black is set on purpose, so a colour left from an earlier
                                // refresh does not stay.
                                tv_outtime.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                    // A dt_expire that fails to parse leaves the colour unchanged and the raw text
                    // shown.
                    break;
                case 1:
                    // msg.obj holds the whole parsed reply (result, value, oth), not only its
                    // value.
                    alipayV2((JSONObject)msg.obj);
                    break;

                case 6:
                    wxpay((JSONObject)msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * Shows text in a single-button dialog; failures such as a finished activity are ignored.
     */
    public void showProblem(String text) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(text);
            builder.show();
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away.
        if (waitingDialog != null) {
            try {
                waitingDialog.dismiss();
            }
            catch (Exception e) {
            }
        }

        super.onDestroy();

    }
    /**
     * @category 动态权限申请
     */
    protected void initPermissions() {
        //权限申请
        AndPermission.with(this)
                .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new Rationale<List<String>>() {
                    // Shown when the permission library asks for a rationale: yes continues the
                    // request, no cancels it.
                    @Override
                    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceCCidActivity.this);
                        builder.setTitle(R.string.ask);
                        builder.setIcon(R.drawable.ic_error);
                        builder.setMessage(getString(R.string.zhifuxuyaodouqushouj)+"，"+getString(R.string.shifoujixushouquan));
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(getString(R.string.shi)+" clicked: ");
                                // Continues the pending permission request.
                                executor.execute();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(getString(R.string.fou)+" clicked: ");
                                executor.cancel();
                                dialog.dismiss();
                                // Declining cancels the request and sends the whole task to the
                                // background; the activity is not finished.
                                DeviceCCidActivity.this.moveTaskToBack(true);
                            }
                        });
                        builder.show();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    // Runs only when both permissions are granted, and shows a toast.
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // 权限申请成功
                        Toast.makeText(DeviceCCidActivity.this, R.string.zfqxyjhq, Toast.LENGTH_SHORT).show();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    // A denial is accepted silently; the screen keeps working.
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                    }
                })
                .start();
    }

    /**
     * Builds the renewal sheet fresh on each call, with 3 years and Alipay pre-selected.
     */
    void showsellsubmit() {
        final Dialog dialog = new Dialog(this , R.style.recharge_showTheme);

        View revise_View = View.inflate(this, R.layout.ccidpay_show, null);
        dialog.setContentView(revise_View);

        //设置默认续费年限和支付方式
        payyear = 3;
        // The choices are reset here, so values picked in an earlier, dismissed sheet are not
        // carried into a new order.
        pay_by = 2;

        ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.tv_y1)).setText(getString(R.string.xufei1nian));
        ((TextView) dialog.findViewById(R.id.tv_y3)).setText(getString(R.string.xufei3nian));
        ((TextView) dialog.findViewById(R.id.tv_y5)).setText(getString(R.string.xufei5nian));

        ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.paycheck);
        ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);

        ((TextView) dialog.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat("12")));

        // Pins the sheet to the bottom of the screen at full width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Confirm closes the sheet before posting, so it cannot be pressed twice for one sheet.
        dialog.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is built from payyear and pay_by as they are at the moment of this
                // tap.
                dialog.dismiss();
                subClick2();
            }
        });
        dialog.findViewById(R.id.ll_y1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the 1-year row sets the term and the amount shown.
                payyear = 1;

                ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);

                ((TextView) dialog.findViewById(R.id.tv_mon)).setText("5");
            }
        });
        dialog.findViewById(R.id.ll_y3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the 3-year row restores the default term and amount.
                payyear = 3;

                ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);

                ((TextView) dialog.findViewById(R.id.tv_mon)).setText("12");
            }
        });
        dialog.findViewById(R.id.ll_y5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the 5-year row sets the longest term and its amount.
                payyear = 5;

                ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.paycheck);

                ((TextView) dialog.findViewById(R.id.tv_mon)).setText("15");
            }
        });

        // Selects WeChat; the check icons only mirror pay_by.
        dialog.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 1;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
            }
        });
        // Selects Alipay, the default.
        dialog.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 2;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.paycheck);
            }
        });

    }

    /**
     * Builds the order body, for example {"loginid": ..., "year": 3, "vsion": 1, "meters": [meter
     * id]}, and sends it to the endpoint for the chosen channel.
     */
    protected void subClick2() {
        waitingDialog.show();

        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("year", payyear);
        json.put("vsion", 1);
        JSONArray meters_array = new JSONArray();

        // Always a one-element array holding only this meter.
        meters_array.add(meterInfo.getMeterID());

        json.put("meters", meters_array);


        // pay_by 1 goes to WeChat and 2 to Alipay; any other value sends nothing and leaves the
        // waiting dialog showing.
        if (pay_by == 1) { //微信支付
            postWxpayData(json);
        }
        else if (pay_by == 2) { //支付宝支付
            postAlipayData(json);
        }
    }

    /**
     * @category 执行POST请求-支付宝支付
     */
    protected void postAlipayData(JSONObject json) {
        // Sends the order with 15000 ms connect, read and write timeouts, and logs the request
        // body.
        waitingDialog.show();
        // 执行POST请求
        Log.d("1", json.toJSONString());
        OkHttpUtils.postString()
                .url(Host.getAlipaySimcardUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000) //连接超时时间
                .readTimeOut(15000) //读取超时时间
                .writeTimeOut(15000)    //写入超时时间
                .execute(new PosrAlipayDataCallback());
    }
    /**
     * Maps the order reply to uiHandler: result 200 becomes what 1 with the whole reply, anything
     * else becomes what 0 with the value text.
     */
    public class PosrAlipayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map data = null;
            try {
                String resp = response.body().string();
                Log.d("2", resp);
                data = JSONObject.parseObject(resp);
                // A missing result field causes a NullPointerException here, which the catch
                // reports as a request error.
                if (((Integer) data.get("result")).intValue() == 200) {
                    msg.what = 1;
                    msg.obj = data;
                }
                else {
                    msg.what = 0;
                    // A missing value field throws here as well and takes the same catch path.
                    msg.obj = data.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            }
            catch (Exception ex) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return data;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures show as problem dialogs, which also hides the renew button.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }

    /**
     * @category 执行POST请求-微信支付
     */
    protected void postWxpayData(JSONObject json) {
        // The same order body and timeouts as the Alipay path, sent to the WeChat endpoint.
        waitingDialog.show();
        OkHttpUtils.postString()
                .url(Host.getWxpaySimcardUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000) //连接超时时间
                .readTimeOut(15000) //读取超时时间
                .writeTimeOut(15000)    //写入超时时间
                .execute(new PosrWxpayDataCallback());
    }
    /**
     * Same mapping as the Alipay callback, except that success uses what 6 so uiHandler calls
     * wxpay.
     */
    public class PosrWxpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map data = null;
            try {
                String resp = response.body().string();
                data = JSONObject.parseObject(resp);
                // Missing result or value fields throw and are reported through the catch.
                if (((Integer) data.get("result")).intValue() == 200) {
                    msg.what = 6;
                    msg.obj = data;
                }
                else {
                    msg.what = 0;
                    msg.obj = data.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            }
            catch (Exception ex) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return data;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Failures also go to case 0, where the renew button is hidden.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }


    /**
     * Runs on the handler thread with the full order reply and launches the payment mini program
     * through a deep link.
     */
    protected void alipayV2(JSONObject data) {
        try {
            // Checks the result again as text; a non-200 reply is sent back as an error message.
            if (!data.getString("result").equals("200")) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = data.getString("value");
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }

            JSONObject pay = data.getJSONObject("value");

            String query;
            // Only oth equal to "2" starts a payment; any other or missing oth does nothing, and
            // the screen stays open without a message.
            if (data != null && data.containsKey("oth") && data.getString("oth").equals("2")) {
                // Hiding the button stops a second order while the mini program is opening.
                btn_sellsubmit.setVisibility(View.INVISIBLE);

                // Builds a query such as typ=a&api=b&prepay_id=c from the order's value object.
                query = "typ" + "=" + pay.getString("typ");
                query += "&api" + "=" + pay.getString("api");
                query += "&prepay_id" + "=" + pay.getString("prepay_id");

                // 跳转支付宝小程序支付
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The inner query is URL-encoded, so typ=a&api=b&prepay_id=c becomes
                // typ%3Da%26api%3Db%26prepay_id%3Dc and reaches the mini page as one query
                // parameter.
                query = "alipays://platformapi/startapp?appId="+ Host.ali_mini_id +"&page=pages/payapp/payapp&query="+ URLEncoder.encode(query,"UTF-8");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(query));
                // Throws when no app handles the alipays scheme; the catch then reports a failed
                // request.
                startActivity(intent);

                // 启动一个线程延迟一段时间,不然期间还是可以点击
                new Thread(() -> {
                    try {
                        // Waits 2000 ms before closing, so the screen cannot take taps while the
                        // payment app starts.
                        Thread.sleep(2000);
                        finish();//finish掉当前的activity
                    } catch (Exception ignored) {
                    }
                }).start();
            }

        }
        catch (Exception e) {
            Message msg = uiHandler.obtainMessage();
            // Any failure while parsing or launching becomes a retry prompt in a problem dialog.
            msg.obj = getString(R.string.qingqiushibai) + "，"+ getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * WeChat counterpart of alipayV2: it checks the reply and opens the payment mini program
     * through the WeChat SDK.
     */
    protected void wxpay(JSONObject data) {

        try {
            // Same non-200 handling as the Alipay path.
            if (!data.getString("result").equals("200")) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = data.getString("value");
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }


            JSONObject pay = data.getJSONObject("value");

            String query;

            // Again only oth equal to "2" starts a payment; otherwise nothing happens.
            if (data != null && data.containsKey("oth") && data.getString("oth").equals("2")) {

                // Same typ, api and prepay_id fields as the Alipay path.
                query = "typ" + "=" + pay.getString("typ");
                query += "&api" + "=" + pay.getString("api");
                query += "&prepay_id" + "=" + pay.getString("prepay_id");


                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = Host.wx_mini_id; // 填小程序原始id
                // Unlike the Alipay deep link, the query is appended to the page path without
                // encoding.
                req.path = "pages/payapp/payapp" + "?" + query;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                // Sends the launch request through the shared API object held by Host.
                Host.wxApi.sendReq(req);

                // 启动一个线程延迟一段时间,不然期间还是可以点击
                new Thread(() -> {
                    try {
                        // Closes after 1000 ms, a shorter wait than the Alipay path.
                        Thread.sleep(1000);
                        finish();//finish掉当前的activity
                    } catch (Exception ignored) {
                    }
                }).start();

            }

        }
        catch (Exception e) {
            // Failures here show a short toast instead of the problem dialog, so the renew button
            // stays visible.
            Toast.makeText(DeviceCCidActivity.this, getString(R.string.chongzhishibai), Toast.LENGTH_SHORT).show();
        }
    }
}
