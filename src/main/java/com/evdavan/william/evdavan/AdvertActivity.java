/*
 * Shows an expiry date fetched from the server and lets the user buy or extend a period through
 * Alipay or a WeChat mini program. On creation it requests two permissions, wires the toolbar and
 * submit button, and posts the login id to the server. Every network callback only builds a
 * Message and sends it to uiHandler. The handler dismisses the waiting dialog and then, by message
 * code, shows an error, colours the expiry date, or hands an order to alipayV2 or wxpay. The
 * purchase dialog writes the chosen period and method into payyear and pay_by, which subClick2
 * reads when it builds the order request.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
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
import okhttp3.MediaType;
import okhttp3.Response;

public class AdvertActivity extends AppCompatActivity {
    TextView tv_outtime;
    Button btn_sellsubmit;
    private ProgressDialog waitingDialog;

    /**
     * Length of the period to buy, in years, sent as the request's "year" field. The dialog sets
     * it to 0.5, 1 or 5 and resets it to 1 each time it opens.
     */
    private double payyear = 1;
    /**
     * Payment method read by subClick2: 1 posts to the WeChat order URL and 2 posts to the Alipay
     * one. It is reset to 2 whenever the purchase dialog opens.
     */
    private Integer pay_by = 2;
    /**
     * Guards the submit button: a click is dropped when check() reports true.
     */
    AntiShake onlyClickOne = new AntiShake();

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // 0: error text, 1: alipay order, 3: expiry date, 6: wechat order
            try {waitingDialog.dismiss();} catch (Exception e) { }
            switch (msg.what) {
                case 6:
                    wxpay((JSONObject) msg.obj);
                    break;
                case 0:
                    showProblem((String) msg.obj);
                    break;
                case 1:
                    alipayV2((JSONObject) msg.obj);
                    break;
                case 3:
                    String str = (String)msg.obj;
                    // An empty value means no period has been opened yet. The date is then
                    // replaced by placeholder text, and the button offers opening instead of
                    // renewal.
                    if (str.equals("")) {
                        tv_outtime.setTextColor(Color.BLACK);
                        tv_outtime.setText(getString(R.string.未开通));
                        btn_sellsubmit.setText(getString(R.string.开通));
                    }
                    else{
                        tv_outtime.setText(str);
                        btn_sellsubmit.setText(getString(R.string.续费));
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                            Calendar today = Calendar.getInstance();
                            Calendar outTime = Calendar.getInstance();

                            // Only the date part is parsed, so outTime sits at midnight while
                            // today holds the current time. An expiry dated today therefore
                            // already compares as past and turns red. A value not in yyyy-MM-dd
                            // form throws and is ignored, which leaves the text in its previous
                            // colour.
                            outTime.setTime(simpleDateFormat.parse(str));
                            today.setTime(new Date());
                            if(outTime.compareTo(today)<0)
                                tv_outtime.setTextColor(Color.RED);
                            else
                            {
                                // Moving the expiry back one month tests whether it falls within
                                // the next month. An expiry three weeks away, shifted back a
                                // month, lands before today and turns orange. One two months away
                                // stays black.
                                outTime.add(Calendar.MONTH,-1);
                                if(outTime.compareTo(today)<0)
                                    tv_outtime.setTextColor(Color.parseColor("#ff5900"));
                                else
                                    tv_outtime.setTextColor(Color.BLACK);
                            }

                        } catch (Exception e) {
                        }
                    }

                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_advert);
        initPermissions();
        // initView must run before loaddata so that tv_outtime and btn_sellsubmit exist when the
        // code 3 reply arrives.
        initView();

        // The waiting dialog is built here but only shown by the purchase flow; loaddata runs
        // without it.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        loaddata();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the payment app lands here, so any spinner left from the order request is
        // cleared.
        try {
            waitingDialog.dismiss();
        } catch (Exception e) { }

    }
    protected void setWaitingDialog(){
        waitingDialog.setMessage(getString(R.string.jiazaizhong));
        waitingDialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog. The negative button, whose empty
        // listener relies on the dialog dismissing itself on a button click, is the only way out,
        // and it leaves the request running.
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_outtime = (TextView)findViewById(R.id.tv_outtime);
        btn_sellsubmit = (Button)findViewById(R.id.btn_sellsubmit);
        btn_sellsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                showsellsubmit();
            }
        });

    }
    /**
     * Posts the login id as JSON with 5-second timeouts. loaddataCallback turns the reply into
     * either a code 3 message carrying the expiry string or a code 0 error text.
     */
    protected  void loaddata(){
        JSONObject json= new JSONObject();
        json.put( "loginid", Host.getLoginid());
        OkHttpUtils
                .postString()
                .url(Host.load_ggvipUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new loaddataCallback());
    }
    /**
     * Errors arrive here through uiHandler code 0. Exceptions from building or showing the alert
     * are swallowed.
     */
    public void showProblem(String str) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(str);
            builder.show();
        }
        catch (Exception ee) {}
    }
    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps a still-showing progress dialog from outliving its
        // window.
        if (waitingDialog != null)
        try { waitingDialog.dismiss(); } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * Asks for phone-state and external-storage access through AndPermission. The rationale dialog
     * lets the user either continue the request or push the whole task to the background. A grant
     * shows a toast, and a denial does nothing.
     */
    protected void initPermissions(){
        AndPermission.with(this)
                .permission(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                        // 这里使用一个Dialog询问用户是否继续授权。
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdvertActivity.this);
                        builder.setTitle(R.string.ask);
                        builder.setIcon(R.drawable.ic_error);
                        builder.setMessage(getString(R.string.zhifuxuyaodouqushouj)+"，"+getString(R.string.shifoujixushouquan));
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(  getString(R.string.shi) + " clicked: ");
                                // 如果用户继续：
                                executor.execute();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(  getString(R.string.fou) + " clicked: ");
                                // 如果用户不继续：
                                executor.cancel();
                                dialog.dismiss();
                                // Moves the task behind other apps without finishing the activity.
                                moveTaskToBack(true);
                            }
                        });
                        builder.show();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        Toast.makeText(AdvertActivity.this, R.string.zfqxyjhq, Toast.LENGTH_SHORT).show();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {

                    }
                })
                .start();
    }

    /**
     * Builds a fresh bottom dialog on each click. Row clicks only update the fields and the shown
     * price. The price itself is never sent; the server receives only the year count.
     */
    void showsellsubmit(){
        final Dialog dialog = new Dialog(this,R.style.recharge_showTheme);
        View view = View.inflate(this, R.layout.ggvippay_show, null);
        dialog.setContentView(view);

        // Resetting here keeps the stored choice in step with the defaults drawn below, where the
        // one-year row is checked at 36.6.
        payyear = 1;
        pay_by = 2;

        ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.tv_y1)).setText(getString(R.string.缴费半年));
        ((TextView) dialog.findViewById(R.id.tv_y3)).setText(getString(R.string.缴费1年));
        ((TextView) dialog.findViewById(R.id.tv_y5)).setText(getString(R.string.缴费5年));

        ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.paycheck);
        ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);

        // Formatted with Locale.ENGLISH, so the decimal separator is a dot whatever the device
        // locale.
        float sell =  Float.parseFloat("36.6");

        ((TextView) dialog.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f",sell));

        ((LinearLayout) dialog.findViewById(R.id.ll_y5)).setVisibility(View.GONE);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM );

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The dialog takes the full width and the
        // height of its content, anchored to the bottom by the gravity above.
        dialogWindow.setLayout(-1,-2);

        dialog.show();

        // Dismissing first means the purchase dialog is gone before subClick2 shows the waiting
        // dialog.
        dialog.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                subClick2();
            }
        });
        dialog.findViewById(R.id.ll_y1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Half a year is sent as 0.5, which is why payyear is a double.
                payyear = 0.5;
                ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);

                ((TextView) dialog.findViewById(R.id.tv_mon)).setText("19.9");
            }
        });
        dialog.findViewById(R.id.ll_y3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payyear = 1;
                ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);

                ((TextView) dialog.findViewById(R.id.tv_mon)).setText("36.6");
            }
        });
        // The five-year row is hidden above, so this listener cannot fire unless that visibility
        // changes.
        dialog.findViewById(R.id.ll_y5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payyear = 5;
                ((ImageView) dialog.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y3)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_y5)).setImageResource(R.mipmap.paycheck);

                ((TextView) dialog.findViewById(R.id.tv_mon)).setText("150");
            }
        });

        dialog.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 1;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
            }
        });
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
     * Both payment endpoints get the same body: the login id, the owner id, the chosen year count
     * and a fixed vsion of 1.
     */
    protected void subClick2() {
        waitingDialog.show();
        JSONObject json= new JSONObject();
        json.put( "loginid",  Host.getLoginid());
        json.put( "year", payyear);
        json.put( "vsion", 1);
        json.put( "ownerid", Host.getOwnerID());
        // pay_by is an Integer compared with int literals, so it is unboxed and compared by value.
        if(pay_by==1) {
            postWxpayData(json);
        }
        else if(pay_by==2){
            postAlipayData(json);
        }

    }
    protected void postAlipayData(JSONObject json) {
        // show() is called again after subClick2. Showing an already visible dialog changes
        // nothing, and a direct caller still gets the spinner.
        waitingDialog.show();
        OkHttpUtils
                .postString()
                .url(Host.getAlipayGgvipUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new PosrAlipayDataCallback());
    }
    protected void postWxpayData(JSONObject json) {
        waitingDialog.show();
        OkHttpUtils
                .postString()
                .url(Host.getWxpayGgvipUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new PosrWxpayDataCallback());
    }
    /**
     * Parses the order reply and passes results on only through uiHandler, so no view is touched
     * here. A result of 200 sends code 1 with the whole map; any other result sends code 0 with
     * the server's value text. A missing or non-integer result, a missing value or an unparsable
     * body throws and takes the catch path. onResponse stays empty because the message already
     * carries everything.
     */
    public class PosrAlipayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            // Preset so that the catch path sends the error code even if it fails before the
            // result check.
            message.what = 0;

            Map s = null;
            try {
                s = JSONObject.parseObject(response.body().string());

                if ((Integer) s.get("result") == 200) {
                    message.what = 1;
                    message.obj = s;
                } else {
                    message.what = 0;
                    message.obj = s.get("value").toString();
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.chongzhiqingqiuyicha)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            // The returned map reaches onResponse, which ignores it.
            return s;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onResponse(Map response, int id) {

        }
    }
    /**
     * Same flow as the Alipay callback, except that a result of 200 is sent as code 6 so uiHandler
     * calls wxpay.
     */
    public class PosrWxpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map s = null;
            try {
                s = JSONObject.parseObject(response.body().string());

                if ((Integer) s.get("result") == 200) {
                    message.what = 6;
                    message.obj = s;
                } else {
                    message.what = 0;
                    message.obj = s.get("value").toString();
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.chongzhiqingqiuyicha)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return s;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);

        }

        @Override
        public void onResponse(Map response, int id) {

        }
    }
    /**
     * Receives the full order reply and reads result as a string, so an integer 200 also matches.
     * It launches only when oth equals "2". The value object's typ, api and prepay_id become a
     * query string such as typ=a&api=b&prepay_id=c, which is URL-encoded as one parameter of the
     * mini-program URI. Any exception, including a missing value object, shows a retry message.
     */
    protected void alipayV2(final JSONObject result) {
        try {
            if(!result.getString("result").equals("200")){
                Message message = uiHandler.obtainMessage();
                message.obj = result.getString("value");
                message.what = 0;
                uiHandler.sendMessage(message);
            }else{

                JSONObject param = result.getJSONObject("value");
                String order = "";
                if(result!=null && result.containsKey("oth") && result.getString("oth").equals("2")) {

                    String typ = "typ=" + param.getString("typ");
                    String api = "&api=" + param.getString("api");
                    String pre = "&prepay_id=" + param.getString("prepay_id");
                    order = typ + api + pre;

                    //调用Api跳转
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("alipays://platformapi/startapp?appId="+Host.ali_mini_id+"&page=pages/payapp/payapp&query="+ URLEncoder.encode(order,"UTF-8"));
                    // NEW_TASK lets the payment app open in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    startActivity(intent);

                    // Closes the activity after a two-second pause on a separate thread, leaving
                    // the launched app in front.
                    new Thread(()->{
                        try {
                            Thread.sleep(2000);
                            finish();
                        } catch (Exception ee) { }

                    }).start();

                }

            }
        } catch (Exception e) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+"，" + getString(R.string.qingchongxinzhifu);
            message.what = 0;
            uiHandler.sendMessage(message);
        }

    }
    /**
     * Mirror of alipayV2 for WeChat. The same typ, api and prepay_id query is appended to the
     * mini-program page path without encoding and sent through Host.wxApi. Errors here show a
     * toast instead of a dialog.
     */
    protected void wxpay(final JSONObject result) {

        try {
            if(!result.getString("result").equals("200")){
                Message message = uiHandler.obtainMessage();
                message.obj = result.getString("value");
                message.what = 0;
                uiHandler.sendMessage(message);
            }else{

                JSONObject param = result.getJSONObject("value");
                String order = "";
                if(result!=null && result.containsKey("oth") && result.getString("oth").equals("2")) {

                    String typ = "typ=" + param.getString("typ");
                    String api = "&api=" + param.getString("api");
                    String pre = "&prepay_id=" + param.getString("prepay_id");
                    order = typ + api + pre;

                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = Host.wx_mini_id; // 填小程序原始id
                    req.path = "pages/payapp/payapp?"+order;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    Host.wxApi.sendReq(req);

                    // Closes this screen one second after the request is sent.
                    new Thread(()->{
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception ee) { }

                    }).start();

                }


            }

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.chongzhishibai), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the expiry reply. On 200, the value string, which may be empty, becomes code 3 for
     * uiHandler. Other codes are turned into text by ErrorCodeUtils and sent as code 0.
     */
    public class loaddataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            JSONObject s = null;
            try {
                String str = response.body().string();
                String str2 = response.headers().toString();
                s = JSONObject.parseObject(str);
                // getIntValue yields 0 when result is absent, so a reply without it goes down the
                // error branch.
                if(s.getIntValue("result")==200){
                    message.obj = s.getString("value");
                    message.what = 3;
                    uiHandler.sendMessage(message);
                }
                else {
                    String str3 = ErrorCodeUtils.getError(AdvertActivity.this,
                            (Integer) s.get("result"), s.get("value"));
                    message.obj = getString(R.string.qingqiushibai)+"! " + str3;
                    uiHandler.sendMessage(message);
                }

            } catch (Exception e) {

                message.obj = getString(R.string.qingqiuyichang)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return s;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }


    }

}
