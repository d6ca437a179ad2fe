/*
 * Loads a SmsResponse settings record and money balance for the logged-in account, shows them, and
 * sends edits, clear requests and top-up orders back to the server. Every request is a JSON POST
 * through OkHttpUtils. Its callback parses the reply off the UI thread and reports to uiHandler
 * with a what code, and uiHandler closes waitingDialog before acting on it. smsInfo is the shared
 * state: GetSmsCallback fills it, the views read it, it is passed to SmsSetActivity, and editSms
 * rebuilds it into the edit payload. A top-up runs in this order: showsell checks the amount, sell
 * creates an order, the returned payidx goes to the Alipay or WeChat pay endpoint chosen by
 * isWxpay, and that reply is handed to the matching payment SDK.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evdavan.william.entity.bean.SmsResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class SmsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Shared by the back arrow and the refresh item. When check() returns true the tap is dropped.
     */
    AntiShake onlyClickOne = new AntiShake();
    /**
     * Null until the first reply with result 200. The row and checkbox handlers test it before
     * use, and every use in editSms and case 2 of uiHandler comes after it is set.
     */
    private SmsResponse smsInfo;
    LinearLayout ll_transmain,ll_off,ll_low,ll_steal,ll_roomdue,ll_trans,ll_tel;
    CheckBox ck_login;
    private ImageView img_question10,img_question20,img_question30,img_question40,img_question50;
    private Button bt_clear,bt_sell;
    TextView tv_mon,tv_tel;
    private ProgressDialog waitingDialog;
    /**
     * Written by PosrAlipayDataCallback with the raw order string and read by the thread started
     * in alipayV2. Case 5 of uiHandler starts that thread only after the string is stored.
     */
    private String aliPayValue="";
    /**
     * Set by the dialog button before sell runs. It is read twice: by sell to choose the "by"
     * value, and again by sellCallback when the order reply arrives to choose the pay endpoint. It
     * must therefore stay unchanged between the two.
     */
    private boolean isWxpay=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        //初始化界面
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Host.IsWxpayOk is a process-wide flag. Clearing it before showing the notice means the
        // notice appears once per set flag, not on every later resume.
        if(Host.IsWxpayOk){
            Host.IsWxpayOk=false;
            Toast.makeText(SmsActivity.this,getString(R.string.zhifuchenggong)+"! ",Toast.LENGTH_SHORT).show();
            showProblem(getString(R.string.zhifuchenggong)+"，"+getString(R.string.yuji) + "1" + getString(R.string.fenzhongdaozhang) + "，" + getString(R.string.qingshuaxin));

        }
        // Runs on every resume, not only in onCreate, so the balance and checkbox are reloaded
        // each time this screen returns to the front, for example after SmsSetActivity closes.
        getSms();
    }

    private void initView(){
        ll_transmain=(LinearLayout)findViewById(R.id.ll_transmain);
        bt_clear=(Button)findViewById(R.id.bt_clear);
        bt_sell=(Button)findViewById(R.id.bt_sell);
        tv_mon=(TextView) findViewById(R.id.tv_mon);
        ll_off=(LinearLayout)findViewById(R.id.ll_off);
        ll_low=(LinearLayout)findViewById(R.id.ll_low);
        ll_steal=(LinearLayout)findViewById(R.id.ll_steal);
        ll_roomdue=(LinearLayout)findViewById(R.id.ll_roomdue);
        ll_trans=(LinearLayout)findViewById(R.id.ll_trans);
        tv_tel=(TextView) findViewById(R.id.tv_tel);
        ll_tel=(LinearLayout)findViewById(R.id.ll_tel);

        ck_login=(CheckBox)findViewById(R.id.ck_login);

        img_question10=(ImageView) findViewById(R.id.img_question10);
        img_question20=(ImageView) findViewById(R.id.img_question20);
        img_question30=(ImageView) findViewById(R.id.img_question30);
        img_question40=(ImageView) findViewById(R.id.img_question40);
        img_question50=(ImageView) findViewById(R.id.img_question50);

        bt_clear.setOnClickListener(this);
        bt_sell.setOnClickListener(this);
        img_question10.setOnClickListener(this);
        img_question20.setOnClickListener(this);
        img_question30.setOnClickListener(this);
        img_question40.setOnClickListener(this);
        img_question50.setOnClickListener(this);
        ll_low.setOnClickListener(this);
        ll_steal.setOnClickListener(this);
        ll_roomdue.setOnClickListener(this);
        ll_trans.setOnClickListener(this);
        ck_login.setOnClickListener(this);
        ll_tel.setOnClickListener(this);
        //实例化进度对话框
        waitingDialog = new ProgressDialog(this);
        // Must come after the ProgressDialog is created. Every request method calls show() on it
        // and uiHandler calls dismiss() on it.
        setWaitingDialog();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refreshw_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a double tap that would call finish twice.
                if(onlyClickOne.check()){
                    return;
                }
                SmsActivity.this.finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_refresh) {
                    if(onlyClickOne.check()){
                        return false;
                    }
                    // Returns false both when the tap is dropped and when the refresh is started.
                    // Ids other than action_refresh fall through with no action.
                    getSms();
                }
                return false;
            }
        });

        // When Host.getAccType() is not 1, the section holding ll_trans is hidden, so its row
        // cannot be tapped.
        if(Host.getAccType()!=1){
            ll_transmain.setVisibility(View.GONE);
        }
        tv_tel.setText(Host.getTel());
    }

    /**
     * Cancelling with back or with the cancel button only hides the spinner. Nothing here cancels
     * the request, so its callback still reaches uiHandler later.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog){
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
    }

    /**
     * Single click router for every view wired in initView. Ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_clear:
                showclear();
                break;
            case R.id.bt_sell:
                showsell();
                break;
            case R.id.img_question10:
                showProblem(getString(R.string.shebeilixianshijiang));
                break;
            case R.id.img_question20:
                showProblem(getString(R.string.shengyu)+getString(R.string.liang)+getString(R.string.xiaoyushebeishezhide)+"("+getString(R.string.shui)+")"+getString(R.string.liang));

                break;
            case R.id.img_question30:
                showProblem(getString(R.string.changjianqiedian)+"("+getString(R.string.shui)+")"+getString(R.string.youkaigai) + "，" + getString(R.string.citiedeng) + "，" + getString(R.string.jutishidianbiaoshuim));
                break;
            case R.id.img_question40:
                showProblem(getString(R.string.yonghutongguoweixinh)+"，"+getString(R.string.zhuaizhanggeifangdon)+"，"+getString(R.string.fashengzhuaizhangyic)+"（"+getString(R.string.rufangdongshimingbuf)+"，"+getString(R.string.shoukuanzhanghaobucu)+"）"+getString(R.string.dixing));
                break;
            case R.id.img_question50:
                showProblem(getString(R.string.ruguojitongmimawangj) + "，" + getString(R.string.keyifasongmimadaoben));
                break;
            case R.id.ll_low:
                if(smsInfo==null) break; // the settings have not loaded
                // Each settings row opens SmsSetActivity with the loaded record and its own type
                // number: 2 here, 3 for ll_steal, 6 for ll_roomdue and 4 for ll_trans.
                Intent intent=new Intent(SmsActivity.this,SmsSetActivity.class);
                intent.putExtra("smsInfo",smsInfo);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.ll_steal:
                if(smsInfo==null) break;
                Intent intent1=new Intent(SmsActivity.this,SmsSetActivity.class);
                intent1.putExtra("smsInfo",smsInfo);
                intent1.putExtra("type",3);
                startActivity(intent1);
                break;
            case R.id.ll_roomdue:
                if(smsInfo==null) break;
                Intent intent2=new Intent(SmsActivity.this,SmsSetActivity.class);
                intent2.putExtra("smsInfo",smsInfo);
                intent2.putExtra("type",6);
                startActivity(intent2);
                break;
            case R.id.ll_trans:
                if(smsInfo==null) break;
                Intent intent3=new Intent(SmsActivity.this,SmsSetActivity.class);
                intent3.putExtra("smsInfo",smsInfo);
                intent3.putExtra("type",4);
                startActivity(intent3);
                break;
            case R.id.ck_login:
                // The new state is saved straight away through editSms; there is no separate save
                // step. Before the settings have loaded there is nothing to save, so the tap is undone.
                if(smsInfo==null){ ck_login.setChecked(!ck_login.isChecked()); break; }
                if(ck_login.isChecked()){
                    smsInfo.setLogin(1);
                }else{
                    smsInfo.setLogin(0);
                }
                editSms();
                break;
            // Does not depend on smsInfo, so it works before the settings load.
            case R.id.ll_tel:
                Intent intentli=new Intent(SmsActivity.this,MyInfoActivity.class);
                startActivity(intentli);
                break;
        }
    }

    /**
     * Sends only loginid with a 5 second timeout. The reply is handled by GetSmsCallback, and
     * uiHandler always dismisses the spinner shown here, whether the reply succeeds, fails or is
     * empty.
     */
    protected void getSms() {
        waitingDialog.show();
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        String jsonStr = params.toJSONString();
        OkHttpUtils.postString()
                .url(Host.getSmsUrl())
                .content(jsonStr)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetSmsCallback());
    }
    /**
     * Both buttons run the same check on the typed amount. They differ only in isWxpay, which sell
     * uses to pick the payment route.
     */
    protected void showsell() {
        final EditText editText = new EditText(SmsActivity.this);
        // A number-class input keeps out letters typed on the soft keyboard. parseInt still
        // catches anything else, such as an empty field.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("");
        editText.setHint(getString(R.string.shuruchongzhijine));
        AlertDialog.Builder builder = new AlertDialog.Builder(SmsActivity.this);
        builder.setTitle(getString(R.string.duanxinyuyinchongzhi)).setView(editText);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.zhifubao), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                isWxpay =false;
                String maStr = editText.getText().toString();
                int errMsg = 0;
                String errStr = "";
                try {
                    // Worked cases: "0" gives val 0, which is less than 1, so the minimum-amount
                    // message is shown. "" or "99999999999" makes parseInt throw, which overflows
                    // int in the second case, so the not-a-number message is shown. "20" passes
                    // and sell("20") posts the string as typed.
                    int val = Integer.parseInt(maStr);
                    if (val < 1) {
                        errMsg = 1;
                        errStr = getString(R.string.chongzhijinedayu)+"1! ";
                    }
                    else {
                        sell(maStr);
                    }
                }
                catch (Exception e) {
                    errMsg = 1;
                    errStr = getString(R.string.chongzhijineweishuzi)+"! ";
                }
                // Reflection looks up mShowing on the dialog class's superclass. Any failure in
                // the lookup or the set is swallowed, and then the dialog closes as the builder
                // normally would, even when the amount was rejected.
                Field field = null;
                try {
                    //通过mShowing控制输入有误时对话框不关闭
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (errMsg != 0) {
                        showProblem(errStr);
                        field.set(dialog, false);
                    }
                    else {
                        field.set(dialog, true);
                    }
                }
                catch (Exception e) {
                }
            }
        });
        builder.setNegativeButton(getString(R.string.weixin), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // Same path as the positive button, except that isWxpay is true, so the order is
                // later routed to postWxpayData.
                isWxpay =true;
                String maStr = editText.getText().toString();
                int errMsg = 0;
                String errStr = "";
                try {
                    int val = Integer.parseInt(maStr);
                    if (val < 1) {
                        errMsg = 1;
                        errStr = getString(R.string.chongzhijinedayu)+"1! ";
                    }
                    else {
                        sell(maStr);
                    }
                }
                catch (Exception e) {
                    errMsg = 1;
                    errStr = getString(R.string.chongzhijineweishuzi)+"! ";
                }
                Field field = null;
                try {
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (errMsg != 0) {
                        showProblem(errStr);
                        field.set(dialog, false);
                    }
                    else {
                        field.set(dialog, true);
                    }
                }
                catch (Exception e) {
                }

            }
        });
        // The buttons exist only after show(), so their layout must be changed after this call,
        // not on the builder.
        AlertDialog mDialog = builder.show();
        Button positiveButton =mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        positiveButtonLL.gravity = Gravity.CENTER;
        positiveButtonLL.setMargins(10, 10, 10, 10);
        // Width 0 with equal weights of 500 splits the button row into two equal halves.
        positiveButtonLL.width = 0;
        positiveButtonLL.weight = 500;

        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        negativeButtonLL.gravity = Gravity.CENTER;
        negativeButtonLL.setMargins(10, 10, 10, 10);
        negativeButtonLL.width = 0;
        negativeButtonLL.weight = 500;

        positiveButton.setLayoutParams(positiveButtonLL);
        negativeButton.setLayoutParams(negativeButtonLL);

        positiveButton.setBackgroundColor(Color.parseColor("#3478F6"));
        positiveButton.setTextColor(Color.parseColor("#FFFFFF"));
        negativeButton.setBackgroundColor(Color.parseColor("#5FCD73"));
        negativeButton.setTextColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Creates a top-up order. "by" is 2 when isWxpay is set and 1 otherwise. "mon" is the
     * validated amount string. The reply goes to sellCallback.
     */
    protected void sell(String mon) {
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        if(isWxpay){
            params.put("by", 2);
        }else{
            params.put("by", 1);
        }
        params.put("mon", mon);
        waitingDialog.show();
        String jsonStr = params.toJSONString();
        OkHttpUtils.postString()
                .url(Host.getSmsSellUrl())
                .content(jsonStr)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new sellCallback());
    }

    /**
     * Handles the order reply. On result 200 it sends no message itself. Instead it reads
     * value.payidx and starts the second request for the chosen pay route from this background
     * parse step.
     */
    public class sellCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            final Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            JSONObject obj = null;
            try {
                String retStr = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(retStr);
                // A missing "result" or one that is not an Integer throws here, so the reply is
                // reported through the catch as a request error.
                int result = (int) obj.get("result");
                if (result == 200) {
                    if(isWxpay){
                        // Example: a reply like {"result":200,"value":{"payidx":57}} posts payidx
                        // 57 to the WeChat endpoint when isWxpay is true and to the Alipay
                        // endpoint otherwise. A missing payidx or a non-numeric one throws and is
                        // shown as an error.
                        postWxpayData(Integer.parseInt(((JSONObject) obj.get("value")).get("payidx").toString()));

                    }else{
                        postAlipayData(Integer.parseInt(((JSONObject) obj.get("value")).get("payidx").toString()));

                    }
                } else {
                    String explanation = ErrorCodeUtils.getError(SmsActivity.this, (int) obj.get("result"), obj.get("value"));
                    uiMessage.obj = getString(R.string.chongzhishibai)+"! " + explanation;
                    uiHandler.sendMessage(uiMessage);
                }
            }
            catch (Exception e) {
                uiMessage.obj = getString(R.string.chongzhiqingqiuyicha)+"! " + e.getMessage();
                uiHandler.sendMessage(uiMessage);
            }
            // The returned map reaches onResponse, whose empty what 0 message only dismisses the
            // spinner.
            return obj;
        }

        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.qingqiushibai)+", " + arg1.getMessage();
            uiMessage.what=0;
            uiHandler.sendMessage(uiMessage);
        }

        /**
         * A what 0 message with no obj is only used to close waitingDialog, because case 0 ignores
         * a null text.
         */
        @Override
        public void onResponse(Map obj, int arg1) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    }

    /**
     * Called from sellCallback's parse step, which is not on the UI thread, so the spinner is
     * shown through runOnUiThread. The Alipay reply is handled by PosrAlipayDataCallback.
     */
    protected void postAlipayData(Integer payidx) {
        runOnUiThread(() -> waitingDialog.show());
        JSONObject params = new JSONObject();
        params.put("payidx", payidx);
        String jsonStr = params.toJSONString();
        OkHttpUtils.postString()
                .url(Host.getAlipaySmsPayUrl())
                .content(jsonStr)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new PosrAlipayDataCallback());
    }
    /**
     * Same as postAlipayData but posts to the WeChat pay endpoint. The reply goes to
     * PosrWxpayDataCallback.
     */
    protected void postWxpayData(Integer payidx) {
        runOnUiThread(() -> waitingDialog.show());
        JSONObject params = new JSONObject();
        params.put("payidx", payidx);
        String jsonStr = params.toJSONString();
        OkHttpUtils.postString()
                .url(Host.getWxpaySmsPayUrl())
                .content(jsonStr)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new PosrWxpayDataCallback());
    }

    /**
     * Turns the pay-endpoint reply into either an error text (what 0) or a stored order string
     * followed by what 5, which starts the Alipay SDK.
     */
    public class PosrAlipayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            final Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            try {
                String retStr = response.body().string();
                // A JSON body is an error reply and is shown as what 0. Any other body is kept
                // verbatim as the order string for alipayV2, which reads it on its own thread
                // after what 5 arrives.
                if (retStr.trim().startsWith("{")) {
                    Map result = (Map) JSONObject.parseObject(retStr);
                    String error = ErrorCodeUtils.getError(SmsActivity.this, (int) result.get("result"), result.get("value"));
                    uiMessage.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(uiMessage);
                    return null;
                }
                aliPayValue=retStr;
                // Sent only after aliPayValue is assigned, so alipayV2 reads the new order string.
                uiMessage.what = 5;
                uiHandler.sendMessage(uiMessage);
            }catch (Exception e) {

                uiMessage.obj = getString(R.string.chongzhiqingqiuyicha)+"! " + e.getMessage();
                uiHandler.sendMessage(uiMessage);
            }
            return null;
        }

        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.qingqiushibai)+", " + arg1.getMessage();
            uiMessage.what=0;
            uiHandler.sendMessage(uiMessage);
        }

        @Override
        public void onResponse(Map object, int id) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    }
    /**
     * The WeChat pay reply is plain text. A body starting with "error" is a failure. Any other
     * body is passed whole as the message obj for wxpay to parse.
     */
    public class PosrWxpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            final Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            try {
                String retStr = response.body().string();
                if (retStr.startsWith("error")) {
                    // Every "error" in the body is removed, not only the leading one. For example
                    // "error timeout" becomes " timeout" after the fixed prefix.
                    uiMessage.obj = getString(R.string.chongzhiqingqiuyicha)+"  " + retStr.replace("error", "");
                    uiHandler.sendMessage(uiMessage);
                }
                else {
                    uiMessage.what = 6;
                    uiMessage.obj = retStr;
                    uiHandler.sendMessage(uiMessage);
                }
            }
            catch (Exception e) {
                uiMessage.obj = getString(R.string.chongzhiqingqiuyicha)+"! " + e.getMessage();
                uiHandler.sendMessage(uiMessage);
            }
            return null;
        }

        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.qingqiushibai)+", " + arg1.getMessage();
            uiMessage.what=0;
            uiHandler.sendMessage(uiMessage);
        }

        @Override
        public void onResponse(Map obj, int arg1) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
        }
    }

    /**
     * Bound to the main looper because the activity field is created on the UI thread, so all view
     * work from the network callbacks is done here. The what codes are: 0 for an error text or a
     * bare spinner close, 2 for settings loaded, 3 for cleared, 4 for the Alipay result, 5 to
     * start Alipay, 6 for the WeChat order, and 7 for the edit saved.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message stateMessage) {
            // Runs for every code first, so each request's spinner closes when its first message
            // arrives, including the empty what 0 messages sent from onResponse.
            waitingDialog.dismiss();
            switch (stateMessage.what){
                case 2:
                    // smsInfo was assigned before this message was sent, so it is set here.
                    // Example: a balance of 12.5 is shown as "12.50" followed by a space and the
                    // currency string. ENGLISH locale keeps the decimal point a dot.
                    tv_mon.setText(String.format(Locale.ENGLISH,"%.2f",smsInfo.getMon())+" "+getString(R.string.yuan));
                    if(smsInfo.getLogin()==0){
                        ck_login.setChecked(false);
                    }else{
                        ck_login.setChecked(true);

                    }
                    break;
                case 0:
                    // A null obj is the bare close-spinner message and shows no dialog.
                    String errorval = (String)stateMessage.obj;
                    if (errorval == null) {
                        break;
                    }
                    showProblem(errorval);
                    break;
                case 7:
                    //修改成功
                    Toast.makeText(SmsActivity.this,getString(R.string.xiugaichenggong)+"！",Toast.LENGTH_SHORT).show();

                    break;
                case 3:
                    //清零成功
                    showProblem(getString(R.string.dixianchenggong));
                    // Reloads after a clear so the shown balance and checkbox match the server.
                    getSms();
                    break;
                case 5:
                    //支付宝
                    alipayV2();
                    break;
                case 6:
                    wxpay((String) stateMessage.obj);
                    break;
                case 4: {
                    // obj is the map returned by PayTask.payV2 in alipayV2. Only resultStatus and
                    // memo are read to choose the message.
                    PayResult payResult = new PayResult((Map<String, String>) stateMessage.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();// 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SmsActivity.this,getString(R.string.zhifuchenggong)+"! ", Toast.LENGTH_SHORT).show();
                        showProblem(getString(R.string.zhifuchenggong)+"，"+getString(R.string.yuji) + "1" + getString(R.string.fenzhongdaozhang) + "，" + getString(R.string.qingshuaxin));

                    } else {
                        // Status "4000" gets its own message built from the weianzhuangzhifubao
                        // string. Every status other than "9000" and "4000" is shown as a failure
                        // with the memo.
                        if (TextUtils.equals(resultStatus, "4000")) {
                            Toast.makeText(SmsActivity.this,getString(R.string.weianzhuangzhifubao)+"APP! ", Toast.LENGTH_SHORT).show();
                            showProblem(getString(R.string.weianzhuangzhifubao)+"APP!");
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(SmsActivity.this,getString(R.string.zhifushibai)+"! "+payResult.getMemo(), Toast.LENGTH_SHORT).show();
                            showProblem(getString(R.string.zhifushibai)+"! "+payResult.getMemo());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for this anonymous handler.
            return false;
        }
    });
    /**
     * payV2 blocks until the payment screen returns its result, so it runs on a new thread. The
     * result comes back to the UI thread as what 4.
     */
    protected void alipayV2() {
        Runnable payRunnable =new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(SmsActivity.this);
                // 调用支付接口，获取支付结果
                Map<String,String> result=alipay.payV2(aliPayValue,true);
                Log.i("msp", result.toString());
                Message msg = uiHandler.obtainMessage();
                msg.what = 4;
                msg.obj = result;
                uiHandler.sendMessage(msg);

            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Turns the WeChat order JSON into a PayReq and hands it to Host.wxApi. A reply that parses to
     * null or contains "retcode" is dropped silently, with no toast and no dialog. A parse failure
     * shows the top-up-failed toast.
     */
    protected void wxpay(String data) {
        try {
            JSONObject obj = JSONObject.parseObject(data);
            if (obj != null && !obj.containsKey("retcode")) {
                // Host.wxAppid is shared state. It is stored before sending, with the app id taken
                // from this same reply.
                Host.wxAppid= new String[]{obj.getString("appid"),"trade"};
                PayReq req = new PayReq();
                req.appId = obj.getString("appid");
                req.partnerId = obj.getString("partnerid");
                req.prepayId = obj.getString("prepayid");
                req.nonceStr = obj.getString("noncestr");
                req.timeStamp = obj.getString("timestamp");
                req.packageValue = obj.getString("package");
                req.sign = obj.getString("sign");
                // A false result means the request was not handed to the WeChat SDK. A true result
                // only means it was sent. The payment outcome arrives through Host.IsWxpayOk,
                // which onResume checks.
                boolean isok = Host.wxApi.sendReq(req);
                if (!isok) {
                    Toast.makeText(SmsActivity.this, getString(R.string.zhifushibai)+" ", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(SmsActivity.this, getString(R.string.chongzhishibai), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation step for clear. Only the positive button sends the request, and the negative
     * button just closes the dialog.
     */
    private void showclear(){
        AlertDialog.Builder builder=new AlertDialog.Builder(SmsActivity.this);
        builder.setTitle(getString(R.string.dixian));
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.quedingxuyaodixianma)+"？");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clear();
            }
        });
        builder.setNegativeButton(getString(R.string.fou),  new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * Sends loginid with a 10 second timeout. clearSmsCallback reports what 3 on result 200, and
     * uiHandler then shows a notice and reloads.
     */
    protected void clear() {
        waitingDialog.show();
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        String jsonStr = params.toJSONString();
        OkHttpUtils.postString()
                .url(Host.getSmsClearUrl())
                .content(jsonStr)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new clearSmsCallback());
    }

    /**
     * Rebuilds the whole settings payload from smsInfo instead of sending only the changed field.
     * So each call also sends the current low, steal, rmdue and trans lists and the login flag.
     * "off" is always 0 with an empty offmet.
     */
    protected void editSms() {
        //请求修改短信设置
        waitingDialog.show();
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        //下线提醒
        params.put("off", 0);
        JSONArray offmet = new JSONArray();
        params.put("offmet", offmet);
        //余量不足提醒
        params.put("low", 0);
        JSONArray lowmet = new JSONArray();
        params.put("lowmet", lowmet);
        // When low is 0 the array stays empty. Otherwise the nonzero flag is sent, and each row is
        // copied only if at least one of os, ov, us or uv equals 1.
        if(smsInfo.getLow()==0){
            params.put("low", 0);
        }else{
            params.put("low", smsInfo.getLow());
            for(JSONObject jsonObject:(Iterable<JSONObject>) (Iterable) smsInfo.getMetslow()){
                // Rows with all four flags off are left out. In kept rows every flag is normalised
                // to 0 or 1. Example: {mi:7, os:1, ov:2, us:0, uv:0} is sent as {mi:7, os:1, ov:0,
                // us:0, uv:0}, because only exactly 1 counts as on.
                if(jsonObject.getIntValue("os")==1||jsonObject.getIntValue("ov")==1||jsonObject.getIntValue("us")==1||jsonObject.getIntValue("uv")==1){
                    JSONObject jsonslow = new JSONObject();
                    // getLongValue returns 0 when "mi" is absent, so a kept row always has a
                    // numeric mi.
                    jsonslow.put("mi",jsonObject.getLongValue("mi"));
                    if(jsonObject.getIntValue("os")==1){
                        jsonslow.put("os",1);
                    }else{
                        jsonslow.put("os",0);
                    }
                    if(jsonObject.getIntValue("ov")==1){
                        jsonslow.put("ov",1);
                    }else{
                        jsonslow.put("ov",0);
                    }
                    if(jsonObject.getIntValue("us")==1){
                        jsonslow.put("us",1);
                    }else{
                        jsonslow.put("us",0);
                    }
                    if(jsonObject.getIntValue("uv")==1){
                        jsonslow.put("uv",1);
                    }else{
                        jsonslow.put("uv",0);
                    }
                    lowmet.add(jsonslow);
                }
            }
            params.put("lowmet", lowmet);
        }
        //窃电提醒
        JSONArray stealmet = new JSONArray();
        // Same filtering as the low list, applied to getMetsste and sent under "steal" and
        // "stealmet".
        params.put("stealmet", stealmet);
        if(smsInfo.getSteal()==0){
            params.put("steal", 0);
        }else{
            params.put("steal", smsInfo.getSteal());
            for(JSONObject jsonObject:(Iterable<JSONObject>) (Iterable) smsInfo.getMetsste()){
                if(jsonObject.getIntValue("os")==1||jsonObject.getIntValue("ov")==1||jsonObject.getIntValue("us")==1||jsonObject.getIntValue("uv")==1){
                    JSONObject jsonsteal = new JSONObject();
                    jsonsteal.put("mi",jsonObject.getLongValue("mi"));
                    if(jsonObject.getIntValue("os")==1){
                        jsonsteal.put("os",1);
                    }else{
                        jsonsteal.put("os",0);
                    }
                    if(jsonObject.getIntValue("ov")==1){
                        jsonsteal.put("ov",1);
                    }else{
                        jsonsteal.put("ov",0);
                    }
                    if(jsonObject.getIntValue("us")==1){
                        jsonsteal.put("us",1);
                    }else{
                        jsonsteal.put("us",0);
                    }
                    if(jsonObject.getIntValue("uv")==1){
                        jsonsteal.put("uv",1);
                    }else{
                        jsonsteal.put("uv",0);
                    }
                    stealmet.add(jsonsteal);
                }
            }
            params.put("stealmet", stealmet);
        }
        JSONArray rmdue = new JSONArray();
        // The list goes out under "romdue" while its flag goes out under "rmdue". The rows come
        // from getRomdue and are filtered like the low list.
        params.put("romdue", rmdue);
        if(smsInfo.getRmdue()==0){
            params.put("rmdue", 0);
        }else{
            params.put("rmdue", smsInfo.getRmdue());
            for(JSONObject jsonObject:(Iterable<JSONObject>) (Iterable) smsInfo.getRomdue()){
                if(jsonObject.getIntValue("os")==1||jsonObject.getIntValue("ov")==1||jsonObject.getIntValue("us")==1||jsonObject.getIntValue("uv")==1){
                    JSONObject jsonrmdue = new JSONObject();
                    jsonrmdue.put("mi",jsonObject.getLongValue("mi"));
                    if(jsonObject.getIntValue("os")==1){
                        jsonrmdue.put("os",1);
                    }else{
                        jsonrmdue.put("os",0);
                    }
                    if(jsonObject.getIntValue("ov")==1){
                        jsonrmdue.put("ov",1);
                    }else{
                        jsonrmdue.put("ov",0);
                    }
                    if(jsonObject.getIntValue("us")==1){
                        jsonrmdue.put("us",1);
                    }else{
                        jsonrmdue.put("us",0);
                    }
                    if(jsonObject.getIntValue("uv")==1){
                        jsonrmdue.put("uv",1);
                    }else{
                        jsonrmdue.put("uv",0);
                    }
                    rmdue.add(jsonrmdue);
                }
            }
            params.put("romdue", rmdue);
        }
        //转账提醒
        JSONArray transmet = new JSONArray();
        params.put("transmet", transmet);
        // Unlike the other lists, trans always sends exactly one row when its flag is nonzero,
        // with mi, us and uv fixed at 0.
        if(smsInfo.getTrans()==0){
            params.put("trans", 0);
        }else{
            params.put("trans", smsInfo.getTrans());
            JSONObject jsontrans = new JSONObject();
            jsontrans.put("mi",0);
            jsontrans.put("os",0);
            jsontrans.put("ov",0);
            jsontrans.put("us",0);
            jsontrans.put("uv",0);
            // os and ov are copied only when getMetstrans holds exactly one row and that row has
            // os or ov equal to 1. With zero rows, several rows, or both flags off, the all-zero
            // default row is sent. If getMetstrans is null, size() throws before the request is
            // sent.
            if (smsInfo.getMetstrans().size() == 1) {
                JSONObject info=smsInfo.getMetstrans().getJSONObject(0);
                if (info.getIntValue("os") == 1 || info.getIntValue("ov") == 1) {
                    jsontrans.put("mi", 0);
                    if (info.getIntValue("os") == 1) {
                        jsontrans.put("os", 1);
                    } else {
                        jsontrans.put("os", 0);
                    }
                    if (info.getIntValue("ov") == 1) {
                        jsontrans.put("ov", 1);
                    } else {
                        jsontrans.put("ov", 0);
                    }
                    jsontrans.put("us", 0);
                    jsontrans.put("uv", 0);
                }
            }
            transmet.add(jsontrans);
            params.put("transmet", transmet);
        }
        // Carries the checkbox state that the ck_login case just wrote into smsInfo.
        params.put("login", smsInfo.getLogin());
        String jsonStr = params.toJSONString();
        OkHttpUtils.postString()
                .url(Host.getSmsEditUrl())
                .content(jsonStr)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new editSmsCallback());
    }

    /**
     * On result 200 it reports what 7, which shows a short toast. Other results and parse failures
     * report what 0 with the requestfailed text.
     */
    public class editSmsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            final Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            JSONObject obj = null;
            try {
                String retStr = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(retStr);

                // A missing or non-Integer result throws, and the catch reports only the
                // requestfailed text, with no detail.
                int result = (int) obj.get("result");
                if (result == 200) {
                    uiMessage.what = 7;
                    uiMessage.obj = getString(R.string.xiugaichenggong)+"\uFF01";
                } else {
                    String explanation = ErrorCodeUtils.getError(SmsActivity.this, (int) obj.get("result"), obj.get("value"));
                    uiMessage.obj = getString(R.string.requestfailed) + explanation;
                }
                uiHandler.sendMessage(uiMessage);

            }
            catch (Exception e) {
                uiMessage.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(uiMessage);
            }
            return obj;
        }

        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.requestfailed)+arg1.getMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
            Log.e("TAG", getString(R.string.requestfailed)+arg1.getMessage());
        }

        @Override
        public void onResponse(Map m, int arg1) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Same reply handling as editSmsCallback, except that success is what 3, which triggers a
     * reload.
     */
    public class clearSmsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            final Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            JSONObject obj = null;
            try {
                String retStr = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(retStr);

                int result = (int) obj.get("result");
                if (result == 200) {
                    uiMessage.what = 3;
                } else {
                    String explanation = ErrorCodeUtils.getError(SmsActivity.this, (int) obj.get("result"), obj.get("value"));
                    uiMessage.obj = getString(R.string.requestfailed) + explanation;
                }
                uiHandler.sendMessage(uiMessage);

            }
            catch (Exception e) {
                uiMessage.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(uiMessage);
            }
            return obj;
        }

        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.requestfailed)+arg1.getMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
            Log.e("TAG", getString(R.string.requestfailed)+arg1.getMessage());
        }

        @Override
        public void onResponse(Map m, int arg1) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * On result 200, value is deserialised into SmsResponse and stored in smsInfo before what 2 is
     * sent. On other results smsInfo keeps its previous value, which is still null if nothing has
     * loaded yet.
     */
    public class GetSmsCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            final Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            JSONObject obj = null;
            try {
                String retStr = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(retStr);
                int result = (int) obj.get("result");
                if (result == 200) {
                    // If value fails to map onto SmsResponse, the exception leaves smsInfo
                    // unchanged and is reported as requestfailed.
                    smsInfo= JSON.parseObject(obj.get("value").toString(),SmsResponse.class);
                    uiMessage.what = 2;
                } else {
                    String explanation = ErrorCodeUtils.getError(SmsActivity.this, (int) obj.get("result"), obj.get("value"));
                    uiMessage.obj = getString(R.string.requestfailed) + explanation;
                }
                uiHandler.sendMessage(uiMessage);

            }
            catch (Exception e) {
                uiMessage.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(uiMessage);
            }
            return obj;
        }

        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.requestfailed)+arg1.getMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
            Log.e("TAG", getString(R.string.requestfailed)+arg1.getMessage());

        }

        @Override
        public void onResponse(Map m, int arg1) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * Shared by all the help icons, the error paths and the success notices. It has a single OK
     * button with no action.
     */
    private void showProblem(String tip){
        AlertDialog.Builder builder=new AlertDialog.Builder(SmsActivity.this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(tip);
        // Replies can arrive after the activity is gone, and showing a dialog on a destroyed
        // activity's window fails, so it is skipped then.
        if (!isDestroyed()) builder.show();
    }


}
