/*
 * Runs the recharge screen for one meter passed in the intent: it shows the meter's balance and
 * price, checks the typed amount, then either sells units directly or creates a user order and
 * sends it to one of several payment channels. Network replies arrive in the nested Callback
 * classes, which only parse JSON and post a numbered Message to uiHandler; handleMessage then
 * starts the next step for that number. The usual order is fee lookup on create (10), button
 * click, optional marketing lookup (12), payment sheet, order creation (4), channel parameters (1,
 * 6, 7, 8, 9, 19), channel launch, and the success screen. Fields such as pay_by, taskId,
 * billData, the fee_user_* rates and the two request objects carry state between these steps.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.example.caller.BankABCCaller;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.utils.PayResult;
import com.evdavan.william.vo.AlipayRequest;
import com.evdavan.william.vo.SellKwhRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yitong.zjrcu.pay_sdk.ZjrcuPay;
import com.yitong.zjrcu.pay_sdk.callback.ZjrcPayCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Implements View.OnClickListener so the six quick-amount buttons and the recharge button all go
 * to onClick, which switches on the view id.
 */
public class RechargeCenterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Meter read from the "meterInfo" intent extra in initView; nearly every later step reads its
     * id, price fields or model from here, so the flow needs it to be set.
     */
    private MeterResponse meterInfo;
    private EditText edtMoney;
    /**
     * Body of the sell requests: initView fills login, meter id and wifi flag, and calcKwh and the
     * payment sheet overwrite sellKwh and sellMoney each time the amount or the chosen row
     * changes, so it holds the values of the last selection when it is sent.
     */
    private SellKwhRequest sellKwhRequest = new SellKwhRequest();
    /**
     * Shared body for every channel's parameter request, not only the Alipay one; initView sets
     * identity fields, case 4 sets taskindex, and each post*Data method resets subject, trade
     * number and the two seller fields before sending.
     */
    private AlipayRequest alipayRequest = new AlipayRequest();
    /**
     * Single progress dialog shown before each request; it is closed by cases 0, 3, 4 (on a bad
     * order) and 99 of uiHandler, by the marketing callback, and by onResume.
     */
    private ProgressDialog waitingDialog;
    private TextView tv_nam;
    private TextView tv_id;
    private TextView tv_left;
    private TextView tv_unit_left;
    private TextView tv_oth;
    private TextView tv_price;
    private TextView tv_unit_price;
    private TextView tv_sellmin;
    private LinearLayout ll_sellmin;
    private LinearLayout ll_oth;
    /**
     * Order index from the last sell response; onClick resets it to empty before each attempt so
     * case 4 rejects an order whose reply did not set it.
     */
    private String taskId = "";
    /**
     * Bill identifier from a sell or channel reply, handed to the success screen or the web
     * payment screen; onClick resets it to null on each recharge attempt.
     */
    private String billData;
    /**
     * Made visible by case 10 once the fee lookup finishes without jumping away, and hidden by
     * alipayV2 in its mini-program mode.
     */
    private Button btnRecharge;
    private Button btn_r50;
    private Button btn_r100;
    private Button btn_r200;
    private Button btn_r300;
    private Button btn_r500;
    private Button btn_r1000;
    /**
     * Account type copied from Host in initView; type 6, or type 3 with the person limit's payby
     * 0, turns on the minimum-amount rule and the owner id in channel requests.
     */
    private int accType;
    private static final int SDK_PAY_FLAG = 2;//支付宝SDK支付结果消息
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    private boolean edtMoneyFocused = false;
    /**
     * Channel chosen in the payment sheet: 1 for the ll_wx row, 2 for ll_ali, 3 for ll_abc, 5 for
     * ll_ccbsb, 8 for ll_zrub and 9 for ll_zrub2; showsellKwhByUser starts it at 2, and
     * sellKwhByUser and case 4 branch on it, treating any other value as 3.
     */
    private int pay_by = 0;
    /**
     * Set from "aliSellby" by getpayfeeCallback and 0 when the key is absent; only the value 2 is
     * tested, in needShowAliMarketing.
     */
    private int ali_sellby = 0;
    /**
     * Per-channel fee rates from the pay-way reply. Null means the reply had no key for that
     * channel, which hides its row or refuses the order; zero shows the channel without a rate
     * label; a positive rate such as 0.006 is shown as 0.60% and deducted from the amount.
     */
    private BigDecimal fee_user_ali = null;
    private BigDecimal fee_user_wx = null;
    private BigDecimal fee_user_abc = null;
    private BigDecimal fee_user_ccbsb = null;
    private BigDecimal fee_user_alilife= null;
    private BigDecimal fee_user_zrub = null;
    private BigDecimal fee_user_zrub2 = null;
    /**
     * Handles the short marketing request: whatever happens it posts message 12 with the
     * alimarketing text or an empty string, so the payment sheet still opens on a timeout, a parse
     * failure or a non-200 result.
     */
    public class needShowAliMarketingCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Closed here because case 12 opens the sheet directly and does not close the progress
            // dialog itself.
            waitingDialog.dismiss();
            String ad = "";
            JSONObject map = null;
            try {
                // Parse errors and a missing value leave ad empty; the catch swallows them so the
                // sheet opens with no marketing line.
                map = (JSONObject) JSONObject.parseObject(response.body().string());
                if (map.getIntValue("result") == 200) {// 200 为成功
                    JSONObject jb =  JSONObject.parseObject(map.getString("value"));
                    ad = jb.getString("alimarketing");
                }
            } catch (Exception e) {
            }

            Message msg = uiHandler.obtainMessage();
            msg.obj = ad;
            msg.what = 12;
            uiHandler.sendMessage(msg);

            return  map;
        }


        @Override
        public void onError(Call call, Exception e, int id) {
            waitingDialog.dismiss();
            Message msg = uiHandler.obtainMessage();
            msg.obj = "";
            msg.what = 12;
            uiHandler.sendMessage(msg);
        }

        /**
         * Left empty: parseNetworkResponse has already posted the outcome to uiHandler, and the
         * same holds for every callback class below.
         */
        @Override
        public void onResponse(Map response, int id) {

        }
    }
    /**
     * Handles the direct sell from sellKwh: on result 200 it stores idx as taskId and bill as
     * billData and posts 99, which opens the success screen; any other result becomes an error
     * dialog (message 0) with text from ErrorCodeUtils.
     */
    public class SellKwhCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String body = response.body().string();
                String headstr = response.headers().toString();
                map = (Map) JSONObject.parseObject(body);
                // The cast needs an integer result; a missing or non-numeric result throws and
                // ends in the catch below, shown as a request-exception message.
                if ((int) map.get("result") == 200) {// 200 为成功
                    JSONObject jb =  JSONObject.parseObject(map.get("value").toString());
                    // Both idx and bill must be present; a missing one throws on toString and
                    // takes the catch path even though the server reported 200.
                    taskId = jb.get("idx").toString();
                    billData = jb.get("bill").toString();
                    msg.what = 99;
                    msg.obj = getString(R.string.chongzhichenggong) +"! ";
                    uiHandler.sendMessage(msg);
                } else {
                    msg.what = 0;
                    // ErrorCodeUtils receives the numeric result and the raw value and returns the
                    // text appended after the failure prefix.
                    String errstr = ErrorCodeUtils.getError(RechargeCenterActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.chongzhishibai)+"! "+ errstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = 0;
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Handles order creation from sellKwhByUser: on 200 the whole value becomes taskId and message
     * 4 asks for the chosen channel's payment parameters; otherwise message 0 shows the translated
     * error.
     */
    public class SellKwhByUserCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String body = response.body().string();
                String headstr = response.headers().toString();
                map = (Map) JSONObject.parseObject(body);
                if ((int) map.get("result") == 200) {// 200 为成功
                    // The value is stored as text, so a numeric value such as 123 becomes "123";
                    // case 4 later treats "0" or "" as no usable order.
                    taskId = map.get("value").toString();
                    try {
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    }
                    catch (Exception e) {
                        msg.what = 0;
                        msg.obj = getString(R.string.chongzhishibai)+"! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    String errstr = ErrorCodeUtils.getError(RechargeCenterActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.chongzhishibai)+"! "+ errstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * The six channel callbacks share one shape: on 200 they forward the whole parsed map to
     * uiHandler under their own code (1 here, then 6, 7, 8, 9 and 19), and otherwise send the
     * value's text as an error dialog.
     */
    public class PosrAlipayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    msg.what = 1;
                    // The map is a fastjson JSONObject, which is why case 1 can cast it back to
                    // JSONObject for alipayV2.
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    // A non-200 reply must carry value; without it toString throws and the catch
                    // sends the generic exception text instead.
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Same as PosrAlipayDataCallback but posts code 6, which case 6 passes to wxpay.
     */
    public class PosrWxpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    msg.what = 6;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Same shape, posting code 7, which case 7 passes to abcpay.
     */
    public class PostAbcpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    msg.what = 7;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Same shape, posting code 8, which case 8 passes to ccbsbpay.
     */
    public class postCcbsbpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    msg.what = 8;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Same shape, posting code 9, which case 9 passes to zrubpay.
     */
    public class postZrubpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    msg.what = 9;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Same shape, posting code 19; the separate code lets handleMessage route it to zrub2pay
     * rather than zrubpay.
     */
    public class postZrub2payDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    msg.what = 19;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }
    /**
     * Loads which channels can be used and their rates: each key present in value sets its fee
     * field to a BigDecimal, each absent key sets it to null, and message 10 then chooses between
     * jumping straight to the alilife link and showing the recharge button.
     */
    public class getpayfeeCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                map = (Map) JSONObject.parseObject(response.body().string());
                if ((int) map.get("result") == 200) {// 200 为成功
                    JSONObject jb = JSONObject.parseObject(map.get("value").toString());
                    if (!jb.containsKey("alipay")) {
                        fee_user_ali = null;
                    } else {
                        // Rates are built from the string form, so "0.006" keeps its exact decimal
                        // value; a non-numeric string throws, the reply is reported as a request
                        // exception, and the fields after it keep their earlier values.
                        fee_user_ali = new BigDecimal(jb.getString("alipay"));
                    }
                    if (!jb.containsKey("aliSellby")) {
                        ali_sellby = 0;
                    } else {
                        // getIntValue gives 0 for a null value, the same as when the key is
                        // absent.
                        ali_sellby = jb.getIntValue("aliSellby");
                    }
                    if (!jb.containsKey("wxpay")) {
                        fee_user_wx = null;
                    } else {
                        fee_user_wx = new BigDecimal(jb.getString("wxpay"));
                    }
                    if (jb.containsKey("alilife")) {
                        fee_user_alilife = new BigDecimal(jb.getString("alilife"));
                    } else {
                        fee_user_alilife = null;
                    }
                    if (jb.containsKey("abcpay")) {
                        fee_user_abc = new BigDecimal(jb.getString("abcpay"));
                    } else {
                        fee_user_abc = null;
                    }
                    if (jb.containsKey("ccbsb")) {
                        fee_user_ccbsb = new BigDecimal(jb.getString("ccbsb"));
                    } else {
                        fee_user_ccbsb = null;
                    }
                    if (jb.containsKey("zrub")) {
                        fee_user_zrub = new BigDecimal(jb.getString("zrub"));
                    } else {
                        fee_user_zrub = null;
                    }
                    if (jb.containsKey("zrub2")) {
                        fee_user_zrub2 = new BigDecimal(jb.getString("zrub2"));
                    } else {
                        fee_user_zrub2 = null;
                    }
                    // Message 10 is sent only after all seven fields are assigned, so its test
                    // sees the full set from this reply.
                    msg.what = 10;
                    uiHandler.sendMessage(msg);
                }
                else {
                    msg.what = 0;
                    String errstr = ErrorCodeUtils.getError(RechargeCenterActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.qingqiushibai)+"! "+ errstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = 0;
                msg.obj = getString(R.string.qingqiuyichang)+"! "+ e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_center);
        // Permissions are requested for every account type except 1, which onClick also sends down
        // the direct sell path.
        if (Host.getAccType() != 1) {
            initPermissions();
        }
        // initView must run before getpayfee, which reads the meter id from the meterInfo loaded
        // there.
        initView();
        getpayfee();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Closes a progress dialog still open when the user comes back from a payment app; the
            // empty catch keeps a failing dismiss from stopping onResume.
            waitingDialog.dismiss();
        } catch (Exception e) {
        }
        // Host.IsWxpayOk is cleared before navigating, so the success screen opens once for each
        // time the flag is set.
        if (Host.IsWxpayOk) {
            Host.IsWxpayOk = false;
            Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifuchenggong)+"! ", Toast.LENGTH_SHORT).show();
            gotoRechargeSuccessActivicity(true);
        }
        // When the activity's intent carries the "from_bankabc_param" extra, case 11 checks its
        // text for success; this repeats on every resume while that intent stays the current one.
        if (getIntent().hasExtra("from_bankabc_param")) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 11;
            msg.obj = getIntent().getStringExtra("from_bankabc_param");
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is tested: both the success screen and the web payment screen are
        // started with request code 0, and a result of 1 from either also closes this screen.
        switch (resultCode) {
            case 1:
                finish();
                break;
        }
    }

    //region 初始化视图

    private void initView() {
        // Binds views and listeners, then fills the meter panel and prefills both request objects
        // from meterInfo; the meter block sits in one try, so a bad field prints a stack trace and
        // skips the rest of that block, while the toolbar and dialog setup below still run.
        waitingDialog = new ProgressDialog(this);
        edtMoney = findViewById(R.id.et_rm);
        tv_nam = findViewById(R.id.tv_nam);
        tv_id = findViewById(R.id.tv_id);
        tv_left = findViewById(R.id.tv_left);
        tv_unit_left = findViewById(R.id.tv_unit_left);
        tv_price = findViewById(R.id.tv_price);
        tv_unit_price = findViewById(R.id.tv_unit_price);
        btnRecharge = findViewById(R.id.btn_recharge);

        ll_sellmin = findViewById(R.id.ll_sellmin);
        tv_sellmin = findViewById(R.id.tv_sellmin);
        tv_oth = findViewById(R.id.tv_oth);
        ll_oth = findViewById(R.id.ll_oth);
        btn_r50 = findViewById(R.id.btn_r50);
        btn_r100 = findViewById(R.id.btn_r100);
        btn_r200 = findViewById(R.id.btn_r200);
        btn_r300 = findViewById(R.id.btn_r300);
        btn_r500 = findViewById(R.id.btn_r500);
        btn_r1000 = findViewById(R.id.btn_r1000);
        btn_r50.setOnClickListener(this);
        btn_r100.setOnClickListener(this);
        btn_r200.setOnClickListener(this);
        btn_r300.setOnClickListener(this);
        btn_r500.setOnClickListener(this);
        btn_r1000.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        // The watcher's three methods are empty, so edits to the amount, including the reformat in
        // checkValid, trigger nothing.
        edtMoney.addTextChangedListener(textWatcher);
        accType = Host.getAccType();
        edtMoney.requestFocus();
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
        if (meterInfo != null) {
            try {
                // MeterTypeUtils decides from the meter id: water and gas meters use the dun unit
                // strings, all other meters use du.
                if (MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()) || MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())) {
                    tv_unit_price.setText(getString(R.string.yuan)+"/"+getString(R.string.dun));
                    tv_unit_left.setText(getString(R.string.dun));
                } else {
                    tv_unit_price.setText(getString(R.string.yuan)+"/"+getString(R.string.du));
                    tv_unit_left.setText(getString(R.string.du));
                }
                tv_nam.setText((String) meterInfo.getName());
                tv_id.setText("" + meterInfo.getMeterID());
                // priceID 0 marks multi-rate pricing: the extra-fee row is hidden, the price field
                // shows the duofeilv text and the balance is money from getEnm with two decimals,
                // e.g. 12.3 shows as "12.30".
                if (meterInfo.getPriceID() == 0) {
                    ll_oth.setVisibility(View.GONE);
                    tv_unit_left.setText(getString(R.string.yuan));
                    tv_unit_price.setText("");
                    tv_price.setText(getString(R.string.duofeilv));
                    String yethstr = String.format(Locale.ENGLISH,"%.2f", meterInfo.getEnm());
                    tv_left.setText(yethstr);
                } else {
                    // The pattern keeps up to seven decimals and drops trailing zeros, so 0.85
                    // prints as "0.85" and 1.0 as "1"; the English symbols keep the decimal point
                    // a dot on any device locale.
                    tv_price.setText((new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH))).format(meterInfo.getPrice()));
                    // priceInMet 0 shows the remaining units from getS_enablekwh; otherwise the
                    // balance is money from getEnm and the unit label becomes yuan.
                    if (meterInfo.getPriceInMet() == 0) {
                        String yethstr = String.format(Locale.ENGLISH,"%.2f", meterInfo.getS_enablekwh());
                        tv_left.setText(yethstr);
                    }
                    else {
                        tv_unit_left.setText(getString(R.string.yuan));
                        String yethstr = String.format(Locale.ENGLISH,"%.2f", meterInfo.getEnm());
                        tv_left.setText(yethstr);
                    }
                    ll_oth.setVisibility(View.VISIBLE);
                    // The base price shown is the total less both extra fees, e.g. 1.2 - 0.2 - 0.1
                    // displays as "0.9"; the note lists only the extras above zero, and the row is
                    // hidden when neither is.
                    Float jiagefloat = meterInfo.getPrice()-meterInfo.getPriceOth()-meterInfo.getPriceOth2();
                    String jiagestr = (new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH))).format(jiagefloat);
                    String dun_str = getString(R.string.du);
                    String priceOthName = getString(R.string.dan);
                    // Device type 0 switches the unit word used in the fee note to the dun string.
                    if (Host.getDeviceType() == 0) {
                        dun_str = getString(R.string.dun);
                    }
                    if (meterInfo.getPriceOth() > 0 && meterInfo.getPriceOth2() > 0) {
                        tv_oth.setText(getString(R.string.zhu)+": "+ getString(R.string.zenggefeiyong)+":"+meterInfo.getPrice()+getString(R.string.yuan)+"/"+dun_str+" = "+priceOthName+getString(R.string.jia)+":"+jiagestr+getString(R.string.yuan)+"/"+dun_str+" + "+meterInfo.getPriceOthN()+":"+meterInfo.getPriceOth()+getString(R.string.yuan)+"/"+dun_str+" + "+meterInfo.getPriceOthN2()+":"+meterInfo.getPriceOth2()+getString(R.string.yuan)+"/"+dun_str);
                    }
                    else if (meterInfo.getPriceOth() > 0) {
                        tv_oth.setText(getString(R.string.zhu)+": "+ getString(R.string.zenggefeiyong)+":"+meterInfo.getPrice()+getString(R.string.yuan)+"/"+dun_str+" = "+priceOthName+getString(R.string.jia)+":"+jiagestr+getString(R.string.yuan)+"/"+dun_str+" + "+meterInfo.getPriceOthN()+":"+meterInfo.getPriceOth()+getString(R.string.yuan)+"/"+dun_str+" ");
                    }
                    else if (meterInfo.getPriceOth2() > 0) {
                        tv_oth.setText(getString(R.string.zhu)+": "+ getString(R.string.zenggefeiyong)+":"+meterInfo.getPrice()+getString(R.string.yuan)+"/"+dun_str+" = "+priceOthName+getString(R.string.jia)+":"+jiagestr+getString(R.string.yuan)+"/"+dun_str+" + "+meterInfo.getPriceOthN2()+":"+meterInfo.getPriceOth2()+getString(R.string.yuan)+"/"+dun_str+" ");
                    }
                    else {
                        ll_oth.setVisibility(View.GONE);
                    }
                }
                // && binds tighter than ||, so this reads accType 6, or accType 3 with payby 0;
                // checkValid and the owner id below use the same test, which keeps the minimum
                // note and button hiding in step with the amount check.
                if ((accType == 6 || accType == 3 && Host.getPersonLimit().payby == 0) && (Float.parseFloat(meterInfo.getSellMin()) > 0)) {
                    ll_sellmin.setVisibility(View.VISIBLE);
                    // A minimum of 99999 or more is shown in red as a closed notice instead of as
                    // an amount.
                    if (Float.parseFloat(meterInfo.getSellMin()) >= 99999) {
                        tv_sellmin.setText(getString(R.string.wenxindishi)+":"+ getString(R.string.管理员已关闭自助充值请联系管理员代付));
                        tv_sellmin.setTextColor(Color.RED);
                    }
                    else {
                        tv_sellmin.setText(getString(R.string.wenxindishi)+":"+ getString(R.string.fangdongshezhilezuid)+meterInfo.getSellMin() + getString(R.string.yuan));
                    }

                    // Quick buttons below the minimum are made INVISIBLE, which keeps their space
                    // in the layout; e.g. a minimum of 150 hides 50 and 100 and leaves 200 to
                    // 1000.
                    float sellminfloat = Float.parseFloat(meterInfo.getSellMin());
                    if (sellminfloat > 50)
                        btn_r50.setVisibility(View.INVISIBLE);
                    if (sellminfloat > 100)
                        btn_r100.setVisibility(View.INVISIBLE);
                    if (sellminfloat > 200)
                        btn_r200.setVisibility(View.INVISIBLE);
                    if (sellminfloat > 300)
                        btn_r300.setVisibility(View.INVISIBLE);
                    if (sellminfloat > 500)
                        btn_r500.setVisibility(View.INVISIBLE);
                    if (sellminfloat > 1000)
                        btn_r1000.setVisibility(View.INVISIBLE);
                }
                else {
                    ll_sellmin.setVisibility(View.GONE);
                }

                // These request fields do not depend on the amount, so they are set once here; the
                // amount fields come later from calcKwh and the payment sheet.
                sellKwhRequest.setIswifi(meterInfo.getIswifimeter().toString());
                sellKwhRequest.setLoginid(Host.getLoginid());
                sellKwhRequest.setMetid(meterInfo.getMeterID().toString());
                alipayRequest.setLoginid(Host.getLoginid());
                alipayRequest.setMeterno(meterInfo.getMeterID().toString());
                alipayRequest.setBody("");

                alipayRequest.setFangdongname(Host.getAlipayRealName());
                alipayRequest.setTransflag("1");
                alipayRequest.setSelleremail(Host.getAlipayAccount());
                // Only the minimum-rule accounts send the owner login id with channel requests.
                if (accType == 6 || accType == 3 && Host.getPersonLimit().payby == 0) {
                    alipayRequest.setFangdongid(Host.getOwnerLoginID());
                }
                alipayRequest.setLoginname(Host.getNick());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_recharge_center);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        // The back arrow only finishes this screen and sets no result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeCenterActivity.this.finish();
            }
        });
        // Styles the waitingDialog created at the top of this method, so it has to follow that
        // construction.
        setWaitingDialog();
    }

    // 获取房东可以使用的支付方式
    protected void getpayfee() {
        // Posts login id and meter id to the pay-way URL with 15-second timeouts;
        // getpayfeeCallback fills the fee fields, and case 10 then shows the recharge button
        // unless it jumps to the alilife link.
        JSONObject jsonObj=new JSONObject();
        jsonObj.put("loginid", Host.getLoginid());
        jsonObj.put("metid", meterInfo.getMeterID().toString());

        OkHttpUtils.postString()
                .url(Host.getpayWayUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new getpayfeeCallback());
    }

    // 判断权限
    protected void initPermissions() {
        // Uses AndPermission to ask for phone state and external storage; the rationale dialog
        // lets the user go on with the request or cancel it, and cancelling also sends the whole
        // task to the background with moveTaskToBack.
        AndPermission.with(this)
                .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                        builder.setTitle(R.string.ask);
                        builder.setMessage(getString(R.string.zhifuxuyaodouqushouj)+"，"+ getString(R.string.shifoujixushouquan));
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(getString(R.string.shi)+" clicked: ");
                                executor.execute();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(getString(R.string.fou) + " clicked: ");
                                executor.cancel();
                                dialog.dismiss();
                                moveTaskToBack(true);
                            }
                        });
                        builder.show();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Granting only shows a toast; the denied handler below is empty, so the
                        // recharge flow carries on either way.
                        Toast.makeText(RechargeCenterActivity.this, R.string.zfqxyjhq, Toast.LENGTH_SHORT).show();

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .start();

    }
    //endregion

    //region 点击事件
    @Override
    public void onClick(View v) {
        // Quick buttons only set the amount text; the recharge button validates it, then picks the
        // path: meter model 3, account type 1, or type 3 with payby 1 sell directly through
        // sellKwh, and all others go through needShowAliMarketing to the payment sheet.
        switch (v.getId()) {
            case R.id.btn_r50:
                edtMoney.setText("50");
                break;
            case R.id.btn_r100:
                edtMoney.setText("100");
                break;
            case R.id.btn_r200:
                edtMoney.setText("200");
                break;
            case R.id.btn_r300:
                edtMoney.setText("300");
                break;
            case R.id.btn_r500:
                edtMoney.setText("500");
                break;
            case R.id.btn_r1000:
                edtMoney.setText("1000");
                break;
            case R.id.btn_recharge:
                if (checkValid()) {
                    // A xinhao value of 33 or less first shows a notice dialog, and the same path
                    // choice runs only when the user confirms it; above 33 it runs at once.
                    if (meterInfo.getXinhao() > 33) {
                        if (meterInfo.getMeterModel() == 3 || Host.getAccType() == 1 || (Host.getAccType() == 3 && Host.getPersonLimit().payby == 1)) {
                            // billData and taskId are cleared so values from an earlier attempt
                            // cannot reach the success screen or case 4.
                            billData = null;
                            taskId = "";
                            sellKwh();
                        }
                        else {
                            billData = null;
                            taskId = "";
                            needShowAliMarketing();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (meterInfo.getMeterModel() == 3 || Host.getAccType() == 1 || (Host.getAccType() == 3 && Host.getPersonLimit().payby == 1)) {
                                    billData = null;
                                    taskId = "";
                                    sellKwh();
                                }
                                else {
                                    billData = null;
                                    taskId = "";
                                    needShowAliMarketing();
                                }
                            }
                        });
                        builder.setMessage(getString(R.string.dangqianshebeixinhao)+"，"+getString(R.string.xiafakenenghuiyouyan)+"，"+getString(R.string.qingnaixindengdai)+"。");
                        builder.show();
                    }

                }
                break;
            default:
                break;
        }
    }
    //endregion

    //region 检查金额输入是否合法
    protected boolean checkValid() {
        // Returns true only when the text is a number, meets the minimum for accounts of type 6 or
        // type 3 with payby 0, and is at least 0.3; each rejection shows a toast or an error
        // dialog through message 0, except a non-numeric entry, which returns false with no
        // message.
        String cash = edtMoney.getText().toString();
        if (cash == null || cash.equals("")) {
            Toast.makeText(this, getString(R.string.qingshurujine)+"! ", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // Rewrites the field with two decimals, e.g. "50" becomes "50.00", so the sheet's
            // BigDecimal math and amount line see a fixed scale; cash still holds the original
            // text.
            edtMoney.setText(String.format(Locale.ENGLISH,"%.2f", Float.parseFloat(edtMoney.getText().toString())));
        } catch (NumberFormatException e) {
            return false;
        }
        // Compares the minimum with the typed amount, e.g. minimum 100 and entry 80 fails; a
        // minimum of 99999 or more gets the closed notice instead of the amount.
        if ((accType == 6 || accType == 3 && Host.getPersonLimit().payby == 0) && (Float.parseFloat(meterInfo.getSellMin()) > Float.parseFloat(cash))) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            if (Float.parseFloat(meterInfo.getSellMin()) >= 99999) {
                msg.obj = getString(R.string.管理员已关闭自助充值请联系管理员代付);
            } else {
                msg.obj = getString(R.string.fangdongshezhilezuix) + "：" + meterInfo.getSellMin() + getString(R.string.yuan);
            }
            uiHandler.sendMessage(msg);
            return false;
        }
        try {
            // 0.3 is the floor for every account type, e.g. 0.25 is refused with an error dialog
            // naming 0.3.
            if (Float.parseFloat(cash) < 0.3) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = getString(R.string.zuixiaoqichongjinewe) + "：0.3"+getString(R.string.yuan);
                uiHandler.sendMessage(msg);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    //endregion

    //region 根据所充电金额计算电量
    protected void calcKwh(float cash) {
        // Fills sellKwh with one decimal and sellMoney with two from a money amount: multi-rate
        // meters (priceID 0) send the amount as both, a zero price sends the amount as units and
        // "0" as money, and otherwise units are amount / price, e.g. 99.40 at 0.5 gives "198.8"
        // and "99.40". Exceptions are swallowed and leave the earlier values.
        try {
            if (meterInfo != null) {
                if (meterInfo.getPriceID() == 0) {
                    String ethstr = String.format(Locale.ENGLISH,"%1.1f", cash);
                    sellKwhRequest.setSellKwh(ethstr);
                    String cashstr = String.format(Locale.ENGLISH,"%1.2f", cash);
                    sellKwhRequest.setSellMoney(cashstr);
                } else {
                    if (meterInfo.getPrice() == 0) {
                        String ethstr = String.format(Locale.ENGLISH,"%1.1f", cash);
                        sellKwhRequest.setSellKwh(ethstr);
                        sellKwhRequest.setSellMoney("0");
                    } else {
                        float kwh = (float) (cash / meterInfo.getPrice());
                        String ethstr = String.format(Locale.ENGLISH,"%1.1f", kwh);
                        sellKwhRequest.setSellKwh(ethstr);
                        String cashstr = String.format(Locale.ENGLISH,"%1.2f", cash);
                        sellKwhRequest.setSellMoney(cashstr);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    //endregion

    //region 设置加载框
    protected void setWaitingDialog() {
        // The back key and the cancel button only close the dialog; the running request is not
        // stopped, so its callback still posts its message later.
        waitingDialog.setTitle(getString(R.string.chongzhi));
        waitingDialog.setMessage(getString(R.string.qingdengdai)+"...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        // Touches outside the dialog do not close it, leaving back and cancel as the only ways to
        // close it by hand.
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

    // 判断是否需要显示阿里营销页面
    protected void needShowAliMarketing() {
        // Asks for marketing text only when aliSellby is 2 and no alilife rate is loaded, with
        // 2-second timeouts so the sheet is not held up for long; otherwise the sheet opens at
        // once with empty text.
        if (ali_sellby == 2 && fee_user_alilife == null) {
            waitingDialog.show();

            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("deviceid", Host.getClientid());
            // allfee is the full typed amount, before any fee deduction.
            jsonObj.put("allfee", Float.parseFloat(edtMoney.getText().toString()));

            OkHttpUtils.postString()
                    .url(Host.getAlipayMarketingUrl())
                    .content(jsonObj.toJSONString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .connTimeOut(2 * 1000)
                    .readTimeOut(2 * 1000)
                    .writeTimeOut(2 * 1000)
                    .execute(new needShowAliMarketingCallback());
        } else {
             showsellKwhByUser("");
        }
    }

    //endregion

    //region 请求卖电
    // 此为卖电请求方法
    protected void sellKwh() {
        // Direct sell: shows the progress dialog, computes units and money from the full amount
        // with no fee deduction, and posts with bill set to 1; SellKwhCallback then leads to case
        // 99.
        waitingDialog.show();
        // 根据表型号调用不同的url
        String url = Host.getSellKwhUrl();
        // Meter models 3 and 4 post to the freeze-sell URL; all other models use the normal sell
        // URL.
        if (meterInfo.getMeterModel() == 3 || meterInfo.getMeterModel() == 4) {
            url = Host.getFreezeSellUrl();
        }

        float cash = Float.parseFloat(edtMoney.getText().toString());
        calcKwh(cash);
        // JSON.toJSON turns the request bean into a JSONObject, so extra keys such as bill can be
        // added without changing SellKwhRequest.
        JSONObject jsonObj = (JSONObject) JSON.toJSON(sellKwhRequest);
        jsonObj.put("bill",1);
        OkHttpUtils.postString()
                .url(url)
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new SellKwhCallback());
    }
    //region 显示充值弹出层
    void showsellKwhByUser(String ad) {
        // Builds the bottom payment sheet: it shows the amount, the marketing text ad, and the
        // channel rows with their rates, preselects the ll_ali row (pay_by 2), and recomputes the
        // net amount each time a row is tapped; its button hands off to sellKwhByUser.
        final Dialog dialog = new Dialog(this, R.style.recharge_showTheme);
        dialog.setContentView(View.inflate(this, R.layout.recharge_show, null));

        // Host's Alipay status 1 folds the extra channels under tv_morepayway until it is tapped;
        // any other status shows them at once.
        if (Host.getAlipayStatus() == 1) {
            dialog.findViewById(R.id.tv_morepayway).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_morepayway).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_morepayway).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.findViewById(R.id.tv_morepayway).setVisibility(View.GONE);
                    dialog.findViewById(R.id.ll_morepayway).setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            dialog.findViewById(R.id.tv_morepayway).setVisibility(View.GONE);
            dialog.findViewById(R.id.ll_morepayway).setVisibility(View.VISIBLE);
        }
        // The sheet opens with pay_by 2 and its check mark, so confirming without tapping a row
        // uses that channel.
        pay_by = 2;
        ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.paycheck);
        ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.payuncheck);
        ((TextView) dialog.findViewById(R.id.tv_alimarketing)).setText(ad);
        ((TextView) dialog.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f", Float.parseFloat(edtMoney.getText().toString())));
        // For fee_user_wx and fee_user_ali only the rate label rows ll_fl1 and ll_fl0 are toggled;
        // the ll_wx and ll_ali rows stay in the layout. A rate of 0.006 shows as 0.60%.
        if (fee_user_wx == null) {
            dialog.findViewById(R.id.ll_fl1).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_fl1)).setText("");
        }
        else if (fee_user_wx.compareTo(new BigDecimal("0")) > 0) {
            dialog.findViewById(R.id.ll_fl1).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_fl1)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_wx.floatValue()*100) + "%");
        }
        else {
            dialog.findViewById(R.id.ll_fl1).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_fl1)).setText("");
        }
        if (fee_user_ali == null) {
            dialog.findViewById(R.id.ll_fl0).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_fl0)).setText("");
        }
        else if (fee_user_ali.compareTo(new BigDecimal("0")) > 0) {
            dialog.findViewById(R.id.ll_fl0).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_fl0)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_ali.floatValue()*100) + "%");
        }
        else {
            dialog.findViewById(R.id.ll_fl0).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_fl0)).setText("");
        }
        // A loaded alilife rate replaces the ll_fl0 label and clears the marketing text; with it
        // set, sellKwhByUser opens the alilife link for pay_by 2 instead of creating an order.
        if (fee_user_alilife != null) {
            if (fee_user_alilife.compareTo(new BigDecimal("0")) > 0) {
                dialog.findViewById(R.id.ll_fl0).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.tv_fl0)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_alilife.floatValue()*100) + "%");
            }
            else {
                dialog.findViewById(R.id.ll_fl0).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.tv_fl0)).setText("");
            }
            ((TextView) dialog.findViewById(R.id.tv_alimarketing)).setText("");
        }
        // For the other four channels a null rate hides the whole row, zero shows the row without
        // a rate label, and a positive rate shows both.
        if (fee_user_abc == null) {
            dialog.findViewById(R.id.ll_abc).setVisibility(View.GONE);
        }
        else if (fee_user_abc.compareTo(new BigDecimal("0")) > 0) {
            dialog.findViewById(R.id.ll_abc).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flabc).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_flabc)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_abc.floatValue()*100) + "%");
        }
        else {
            dialog.findViewById(R.id.ll_abc).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flabc).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_flabc)).setText("");
        }
        if (fee_user_ccbsb == null) {
            dialog.findViewById(R.id.ll_ccbsb).setVisibility(View.GONE);
        }
        else if (fee_user_ccbsb.compareTo(new BigDecimal("0")) > 0) {
            dialog.findViewById(R.id.ll_ccbsb).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flccbsb).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_flccbsb)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_ccbsb.floatValue()*100) + "%");
        }
        else {
            dialog.findViewById(R.id.ll_ccbsb).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flccbsb).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_flccbsb)).setText("");
        }
        if (fee_user_zrub == null) {
            dialog.findViewById(R.id.ll_zrub).setVisibility(View.GONE);
        }
        else if (fee_user_zrub.compareTo(new BigDecimal("0")) > 0) {
            dialog.findViewById(R.id.ll_zrub).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flzrub).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_flzrub)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_zrub.floatValue()*100) + "%");
        }
        else {
            dialog.findViewById(R.id.ll_zrub).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flzrub).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_flzrub)).setText("");
        }
        if (fee_user_zrub2 == null) {
            dialog.findViewById(R.id.ll_zrub2).setVisibility(View.GONE);
        }
        else if (fee_user_zrub2.compareTo(new BigDecimal("0")) > 0) {
            dialog.findViewById(R.id.ll_zrub2).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flzrub2).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_flzrub2)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f", fee_user_zrub2.floatValue()*100) + "%");
        }
        else {
            dialog.findViewById(R.id.ll_zrub2).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_flzrub2).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tv_flzrub2)).setText("");
        }
        // The first net amount uses the ali rate to match the preselected row: net = amount -
        // round(amount × rate, 2 places, half up), e.g. 100.00 at 0.006 gives 100.00 - 0.60 =
        // 99.40; a null rate counts as 0, and the alilife rate is not used here.
        BigDecimal sumail = new BigDecimal("0");
        if (fee_user_ali != null) {
            sumail = fee_user_ali;
        }
        String pay_money = edtMoney.getText().toString();
        BigDecimal pay_money_f = new BigDecimal(pay_money);
        pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(sumail).setScale(2, BigDecimal.ROUND_HALF_UP)));
        sellKwhRequest.setSellMoney(pay_money);
        // calcKwh recomputes units from the net amount and writes sellMoney again in the same
        // two-decimal form, or as "0" for a zero price.
        calcKwh(Float.parseFloat(pay_money));
        // The fee note shows the typed amount minus the net amount, 0.60 in the example above, and
        // is hidden when the rate is zero or absent.
        if (sumail.compareTo(new BigDecimal("0")) > 0) {
            ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
        }
        else {
            ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
            ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
        }
        // Bottom gravity with full width and wrapped height makes the dialog sit along the bottom
        // edge; both are set before show.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // The confirm button closes the sheet before sellKwhByUser shows its own progress dialog.
        dialog.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sellKwhByUser();
            }
        });
        // Each row listener repeats one pattern: set pay_by, move the check mark, and recompute
        // sellMoney, units and the fee note with that row's rate. The ll_wx and ll_ali rows treat
        // a null rate as 0.
        dialog.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 1;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.payuncheck);
                BigDecimal user_feil_float = new BigDecimal("0");
                if (fee_user_wx != null) {
                    user_feil_float = fee_user_wx;
                }
                String pay_money = edtMoney.getText().toString();
                BigDecimal pay_money_f = new BigDecimal(pay_money);
                pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(user_feil_float).setScale(2, BigDecimal.ROUND_HALF_UP)));
                sellKwhRequest.setSellMoney(pay_money);
                calcKwh(Float.parseFloat(pay_money));
                if (user_feil_float.compareTo(new BigDecimal("0")) > 0) {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
                }
                else {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 2;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.payuncheck);
                BigDecimal user_feil_float = new BigDecimal("0");
                if (fee_user_ali != null) {
                    user_feil_float = fee_user_ali;
                }
                String pay_money = edtMoney.getText().toString();
                BigDecimal pay_money_f = new BigDecimal(pay_money);
                pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(user_feil_float).setScale(2, BigDecimal.ROUND_HALF_UP)));
                sellKwhRequest.setSellMoney(pay_money);
                calcKwh(Float.parseFloat(pay_money));
                if (user_feil_float.compareTo(new BigDecimal("0")) > 0) {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
                }
                else {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }
            }
        });
        // The ll_abc, ll_ccbsb, ll_zrub and ll_zrub2 listeners use their rate directly; those rows
        // are hidden when the rate is null, so a tap on them comes with a loaded rate.
        dialog.findViewById(R.id.ll_abc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 3;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.payuncheck);
                String pay_money = edtMoney.getText().toString();
                BigDecimal pay_money_f = new BigDecimal(pay_money);
                pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(fee_user_abc).setScale(2, BigDecimal.ROUND_HALF_UP)));
                sellKwhRequest.setSellMoney(pay_money);
                calcKwh(Float.parseFloat(pay_money));
                if (fee_user_abc.compareTo(new BigDecimal("0")) > 0) {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
                }
                else {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ll_ccbsb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 5;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.payuncheck);
                String pay_money = edtMoney.getText().toString();
                BigDecimal pay_money_f = new BigDecimal(pay_money);
                pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(fee_user_ccbsb).setScale(2, BigDecimal.ROUND_HALF_UP)));
                sellKwhRequest.setSellMoney(pay_money);
                calcKwh(Float.parseFloat(pay_money));
                if (fee_user_ccbsb.compareTo(new BigDecimal("0")) > 0) {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
                }
                else {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ll_zrub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 8;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.payuncheck);
                String pay_money = edtMoney.getText().toString();
                BigDecimal pay_money_f = new BigDecimal(pay_money);
                pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(fee_user_zrub).setScale(2, BigDecimal.ROUND_HALF_UP)));
                sellKwhRequest.setSellMoney(pay_money);
                calcKwh(Float.parseFloat(pay_money));
                if (fee_user_zrub.compareTo(new BigDecimal("0")) > 0) {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
                }
                else {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ll_zrub2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 9;
                ((ImageView) dialog.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dialog.findViewById(R.id.img_zrub2)).setImageResource(R.mipmap.paycheck);
                String pay_money = edtMoney.getText().toString();
                BigDecimal pay_money_f = new BigDecimal(pay_money);
                pay_money = String.format(Locale.ENGLISH,"%.2f", pay_money_f.subtract(pay_money_f.multiply(fee_user_zrub2).setScale(2, BigDecimal.ROUND_HALF_UP)));
                sellKwhRequest.setSellMoney(pay_money);
                calcKwh(Float.parseFloat(pay_money));
                if (fee_user_zrub2.compareTo(new BigDecimal("0")) > 0) {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("("+getString(R.string.baohanshouxufei)+String.format(Locale.ENGLISH,"%.2f", (Float.parseFloat(edtMoney.getText().toString())-Float.parseFloat(pay_money)))+getString(R.string.yuan)+")");
                }
                else {
                    ((TextView) dialog.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dialog.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }
            }
        });
        // Tapping a rate label opens a notice whose button calls show on the sheet again; the
        // ll_flzrub and ll_flzrub2 notices use the same message.
        dialog.findViewById(R.id.ll_fl0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.zhidaole), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.show();
                    }
                });
                builder.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.youzhifubaoshouqu));
                builder.show();
            }
        });
        dialog.findViewById(R.id.ll_fl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.zhidaole), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.show();
                    }
                });
                builder.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.youweixinshouqu));
                builder.show();
            }
        });
        dialog.findViewById(R.id.ll_flabc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.zhidaole), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.show();
                    }
                });
                builder.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.younonghangshouqu));
                builder.show();
            }
        });
        dialog.findViewById(R.id.ll_flccbsb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.zhidaole), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.show();
                    }
                });
                builder.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.youyinhangshouqu));
                builder.show();
            }
        });
        dialog.findViewById(R.id.ll_flzrub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.zhidaole), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.show();
                    }
                });
                builder.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.younongshangshouqu));
                builder.show();
            }
        });
        dialog.findViewById(R.id.ll_flzrub2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.zhidaole), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.show();
                    }
                });
                builder.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.younongshangshouqu));
                builder.show();
            }
        });
    }
    //endregion
    // 租客自助下单，按所选支付方式卖电
    protected void sellKwhByUser() {
        // Creates the user order for the chosen channel: it copies sellKwhRequest as last updated
        // by the sheet, adds by matching pay_by, and posts it; SellKwhByUserCallback then triggers
        // case 4. A channel without a loaded rate or a missing app ends in message 0, which also
        // closes the progress dialog shown first.
        waitingDialog.show();

        JSONObject jsonObj = (JSONObject) JSON.toJSON(sellKwhRequest);
        if (pay_by == 1) {
            // A null fee_user_wx means the pay-way reply had no wxpay key; the order is refused
            // before any request.
            if (fee_user_wx == null) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.房东未开通微信收款);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            else {
                jsonObj.put("by",1);
            }
        }
        else if (pay_by == 2) {
            // With an alilife rate loaded, the ll_ali choice skips order creation: it opens the
            // alipays link carrying the meter id, and a background thread finishes this screen
            // after one second; any failure to start it is swallowed.
            if (fee_user_alilife != null) {
                try {
                    Intent alipy = new Intent(Intent.ACTION_VIEW);
                    Uri a_url = Uri.parse("alipays://platformapi/startapp?appId=ALIPAY_APP_ID_PLACEHOLDER&page=pages%2Findex%2Findex&query=consNo%3D"+meterInfo.getMeterID().toString()+"%26chInfo%3Doffline%26serviceId%3DEXAMPLE_ISV%26callSource%3Dcrcode");
                    alipy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alipy.setData(a_url);
                    startActivity(alipy);
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                catch (Exception e) {}
                return;
            }
            else if (fee_user_ali == null) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.房东未开通支付宝收款);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            else {
                jsonObj.put("by",2);
            }
        }
        else if (pay_by == 5) {
            jsonObj.put("by",5);
        }
        else if (pay_by == 8) {
            jsonObj.put("by",8);
        }
        else if (pay_by == 9) {
            jsonObj.put("by",9);
        }
        else {
            // Any pay_by other than 1, 2, 5, 8 and 9 is sent as 3, and BankABCCaller must report
            // the app available before the order is posted.
            jsonObj.put("by",3);
            if (!BankABCCaller.isBankABCAvaiable(this)) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.qingxianxiazainongha)+"APP，"+ getString(R.string.cainengshiyongnongha);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        // Same 15-second timeouts as the other order and parameter requests.
        OkHttpUtils.postString()
                .url(Host.getSellKwhUserUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new SellKwhByUserCallback());
    }
    //endregion

    //region 请求支付参数
    // 缴费充值：请求服务器生成农行支付参数Post
    protected void postAbcpayData() {
        // The five non-ali parameter requests share this shape: show the progress dialog, set a
        // subject from meter name, meter id and net amount, take a new trade number from
        // DateUtils, blank the two seller fields, and add payfee with the full typed amount before
        // posting to the channel's URL.
        waitingDialog.show();
        // 商品名称：表名+表号+充值金额
        String subject =  getString(R.string.biaoming)+":"+meterInfo.getName().toString()+","+getString(R.string.biaohao)+":"+meterInfo.getMeterID().toString()+","+getString(R.string.chongzhijine)+":"+(Float.parseFloat(sellKwhRequest.getSellMoney()));
        // The net amount is parsed as a float for the subject text, so "99.40" appears as 99.4.
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        // alipayRequest is shared across attempts, so blanking these fields keeps seller values
        // set by an earlier postAlipayData out of this request.
        alipayRequest.setFangdongname("");
        alipayRequest.setSelleremail("");

        JSONObject jsonObj = (JSONObject) JSON.toJSON(alipayRequest);
        // payfee carries the gross amount, while sellMoney inside the bean is the net amount after
        // the fee.
        jsonObj.put("payfee",Float.parseFloat(edtMoney.getText().toString()));

        OkHttpUtils.postString()
                .url(Host.getAbcpayUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PostAbcpayDataCallback());
    }
    /**
     * Same as postAbcpayData, posting to the ccbsb URL; the reply comes back as code 8.
     */
    protected void postCcbsbpayData() {
        waitingDialog.show();
        // 商品名称：表名+表号+充值金额
        String subject =  getString(R.string.biaoming)+":"+meterInfo.getName().toString()+","+getString(R.string.biaohao)+":"+meterInfo.getMeterID().toString()+","+getString(R.string.chongzhijine)+":"+(Float.parseFloat(sellKwhRequest.getSellMoney()));
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        alipayRequest.setFangdongname("");
        alipayRequest.setSelleremail("");

        JSONObject jsonObj = (JSONObject) JSON.toJSON(alipayRequest);
        jsonObj.put("payfee",Float.parseFloat(edtMoney.getText().toString()));

        OkHttpUtils.postString()
                .url(Host.getCcbsbpayUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new postCcbsbpayDataCallback());
    }
    /**
     * Same as postAbcpayData, posting to the zrub URL; the reply comes back as code 9.
     */
    protected void postzrubpayData() {
        waitingDialog.show();
        // 商品名称：表名+表号+充值金额
        String subject =  getString(R.string.biaoming)+":"+meterInfo.getName().toString()+","+getString(R.string.biaohao)+":"+meterInfo.getMeterID().toString()+","+getString(R.string.chongzhijine)+":"+(Float.parseFloat(sellKwhRequest.getSellMoney()));
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        alipayRequest.setFangdongname("");
        alipayRequest.setSelleremail("");

        JSONObject jsonObj = (JSONObject) JSON.toJSON(alipayRequest);
        jsonObj.put("payfee",Float.parseFloat(edtMoney.getText().toString()));

        OkHttpUtils.postString()
                .url(Host.getZrubpayUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new postZrubpayDataCallback());
    }
    /**
     * Same as postAbcpayData, posting to the zrub2 URL; the reply comes back as code 19.
     */
    protected void postzrub2payData() {
        waitingDialog.show();
        // 商品名称：表名+表号+充值金额
        String subject =  getString(R.string.biaoming)+":"+meterInfo.getName().toString()+","+getString(R.string.biaohao)+":"+meterInfo.getMeterID().toString()+","+getString(R.string.chongzhijine)+":"+(Float.parseFloat(sellKwhRequest.getSellMoney()));
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        alipayRequest.setFangdongname("");
        alipayRequest.setSelleremail("");

        JSONObject jsonObj = (JSONObject) JSON.toJSON(alipayRequest);
        jsonObj.put("payfee",Float.parseFloat(edtMoney.getText().toString()));

        OkHttpUtils.postString()
                .url(Host.getZrub2payUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new postZrub2payDataCallback());
    }
    /**
     * Differs from the other parameter requests only in filling the seller name and account from
     * Host instead of blanking them; the reply comes back as code 1.
     */
    protected void postAlipayData() {
        waitingDialog.show();
        // 商品名称：表名+表号+充值金额
        String subject =  getString(R.string.biaoming)+":"+meterInfo.getName().toString()+","+getString(R.string.biaohao)+":"+meterInfo.getMeterID().toString()+","+getString(R.string.chongzhijine)+":"+(Float.parseFloat(sellKwhRequest.getSellMoney()));
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        alipayRequest.setFangdongname(Host.getAlipayRealName());
        alipayRequest.setSelleremail(Host.getAlipayAccount());

        JSONObject jsonObj = (JSONObject) JSON.toJSON(alipayRequest);
        jsonObj.put("payfee",Float.parseFloat(edtMoney.getText().toString()));

        OkHttpUtils.postString()
                .url(Host.getAlipayUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PosrAlipayDataCallback());
    }
    //endregion

    //region 请求微信支付
    // 缴费充值：请求服务器生成微信参数Post
    protected void postWxpayData() {
        // Same shape as postAbcpayData, posting to Host's wxpay URL; the reply reaches wxpay
        // through code 6.
        waitingDialog.show();
        // 商品名称：表名+表号+充值金额
        String subject =  getString(R.string.biaoming)+":"+meterInfo.getName().toString()+","+getString(R.string.biaohao)+":"+meterInfo.getMeterID().toString()+","+getString(R.string.chongzhijine)+":"+(Float.parseFloat(sellKwhRequest.getSellMoney()));
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        alipayRequest.setFangdongname("");
        alipayRequest.setSelleremail("");

        JSONObject jsonObj = (JSONObject) JSON.toJSON(alipayRequest);
        jsonObj.put("payfee",Float.parseFloat(edtMoney.getText().toString()));

        OkHttpUtils.postString()
                .url(Host.getWxpayUrl())
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PosrWxpayDataCallback());
    }
    //endregion

    //region 界面消息处理
    public Handler uiHandler = new Handler(new Handler.Callback() {

        // Central dispatcher: the Handler is built in a field initializer with no Looper argument,
        // so it uses the looper of the thread creating the activity and every case runs there.
        // Codes: 0 error dialog, 1/6/7/8/9/19 channel parameters, 2 Alipay SDK result, 3 close
        // progress, 4 order created, 10 fees loaded, 11 ABC return text, 12 marketing text, 99
        // direct sell done.
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 11: // 农行支付回调
                    // The return text is uppercased first, so STT=0000 matches in any letter case;
                    // anything else is reported as a payment failure.
                    if (((String)message.obj).toUpperCase().contains("STT=0000")) {
                        Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifuchenggong)+"! ", Toast.LENGTH_SHORT).show();
                        gotoRechargeSuccessActivicity(true);
                    }
                    else {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj=getString(R.string.zhifushibai);
                        msg.what=0;
                        uiHandler.sendMessage(msg);
                    }
                    break;
                case 12: // 阿里营销
                    String allmoney = (String)message.obj;
                    // The marketing text becomes the ad line of the payment sheet; an empty string
                    // leaves that line blank.
                    showsellKwhByUser(allmoney);
                    break;
                case 10: // 支付方式判定：只开通支付宝生活缴费时直接跳转支付宝
                    // Jumps straight to the alilife link only when the account would otherwise use
                    // the sheet path and alilife is the only channel loaded; e.g. alilife and
                    // wxpay both present keeps the screen and shows the recharge button.
                    // fee_user_ali is not part of this test.
                    if (meterInfo.getMeterModel() != 3 && Host.getAccType() != 1 && (Host.getAccType() != 3 || Host.getPersonLimit().payby != 1)
                            && fee_user_alilife != null && fee_user_wx == null && fee_user_abc == null
                            && fee_user_ccbsb == null && fee_user_zrub == null && fee_user_zrub2 == null) {
                        try {
                            Intent alipy = new Intent(Intent.ACTION_VIEW);
                            Uri a_url = Uri.parse("alipays://platformapi/startapp?appId=ALIPAY_APP_ID_PLACEHOLDER&page=pages%2Findex%2Findex&query=consNo%3D"+meterInfo.getMeterID().toString()+"%26chInfo%3Doffline%26serviceId%3DEXAMPLE_ISV%26callSource%3Dcrcode");
                            alipy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alipy.setData(a_url);
                            startActivity(alipy);
                            Thread th = new Thread(() -> {
                                try {
                                    Thread.sleep(1000);
                                    finish();
                                } catch (Exception e) {
                                }
                            });
                            th.start();
                        }
                        catch (Exception e) {}
                    }
                    else {
                        // Every other outcome of the fee lookup, including direct-sell accounts,
                        // shows the recharge button.
                        btnRecharge.setVisibility(View.VISIBLE);
                    }
                    break;
                case 19: // 农商支付2
                    // Codes 19, 9, 8, 7 and 6 each carry one channel callback's parsed map to that
                    // channel's launcher.
                    zrub2pay((JSONObject) message.obj);
                    break;
                case 9: // 农商支付
                    zrubpay((JSONObject) message.obj);
                    break;
                case 8: // 建行支付
                    ccbsbpay((JSONObject) message.obj);
                    break;
                case 7: // 农行支付
                    abcpay((JSONObject) message.obj);
                    break;
                case 6: // 微信
                    wxpay((JSONObject) message.obj);
                    break;
                case 4: // 下单成功后，按所选支付方式请求支付参数
                    // taskId comes from SellKwhByUserCallback; "0" or an empty value means no
                    // usable order, so the dialog closes and no parameter request is sent.
                    alipayRequest.setTaskindex(taskId);
                    if (alipayRequest.getTaskindex().equals("0") || alipayRequest.getTaskindex().equals("")) {
                        waitingDialog.dismiss();
                        Toast.makeText(RechargeCenterActivity.this, getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongshi)+"。", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // pay_by still holds the row chosen in the sheet, since nothing between order
                    // creation and this message changes it.
                    if (pay_by == 1) {
                        postWxpayData();
                    }
                    else if (pay_by == 2) {
                        postAlipayData();
                    }
                    else if (pay_by == 5) {
                        postCcbsbpayData();
                    }
                    else if (pay_by == 8) {
                        postzrubpayData();
                    }
                    else if (pay_by == 9) {
                        postzrub2payData();
                    }
                    else { // 农行
                        // Any pay_by not listed above requests ABC parameters, matching the by
                        // value 3 that sellKwhByUser sent for it.
                        postAbcpayData();
                    }
                    break;
                case 1: // 支付宝
                    // Case 1 carries the whole parameter reply; alipayV2 reads result, oth and
                    // value from it.
                    alipayV2((JSONObject) message.obj);

                    break;
                case 2:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) message.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only resultStatus is used: "9000" opens the success screen as a new bill,
                    // "4000" gets its own toast, and any other value shows a failure toast with
                    // the memo.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifuchenggong)+"! ", Toast.LENGTH_SHORT).show();
                        gotoRechargeSuccessActivicity(true);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        Toast.makeText(RechargeCenterActivity.this, getString(R.string.weianzhuangzhifubao)+"APP! ", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifushibai)+"! " + payResult.getMemo(), Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 0:
                    // Every error path ends here: the progress dialog closes and message.obj,
                    // which must be a String, becomes the dialog text.
                    waitingDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RechargeCenterActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), null);
                    String msgstr = (String) message.obj;
                    builder.setMessage(msgstr);
                    builder.show();
                    break;
                case 3:
                    waitingDialog.dismiss();
                    break;
                case 99:
                    // Direct sells show the success text and open the success screen with the
                    // meter's pricing flags rather than as a new bill.
                    String rstr = (String) message.obj;
                    waitingDialog.dismiss();
                    Toast.makeText(RechargeCenterActivity.this, rstr, Toast.LENGTH_SHORT).show();
                    gotoRechargeSuccessActivicity(false);
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards; it is not overridden, so
            // nothing more happens.
            return false;
        }
    });

    // 跳转充值成功页面
    private void gotoRechargeSuccessActivicity(boolean isalinewbill) {
        // Opens RechargeSuccessActivity with billData; channel payments pass newbill true, while
        // direct sells pass isPmul (priceID 0) and isPInMet (priceInMet not 0). It is started for
        // a result so onActivityResult can close this screen when it returns 1.
        Intent intent = new Intent(this,RechargeSuccessActivity.class);
        if (isalinewbill) {
            intent.putExtra("billData", billData);
            intent.putExtra("newbill", true);
        }
        else {
            intent.putExtra("billData", billData);
            if (meterInfo.getPriceID() == 0) {
                intent.putExtra("isPmul", true);
            }
            else {
                intent.putExtra("isPmul", false);
            }
            if (meterInfo.getPriceInMet() == 0) {
                intent.putExtra("isPInMet", false);
            } else {
                intent.putExtra("isPInMet", true);
            }
        }
        startActivityForResult(intent, 0);
    }

    // 支付宝支付
    protected void alipayV2(JSONObject json) {
        try {
            // Repeats the 200 check on the forwarded map, then picks a launch mode from oth: "2"
            // opens a mini-program payment page, "3" opens param as a link inside the Alipay app,
            // and any other value pays through PayTask with the order string in param.
            if (!((String) json.getString("result")).equals("200")) {// 200 为成功
                Message msg = uiHandler.obtainMessage();
                msg.obj = (json.getString("value"));
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                final JSONObject jb =  json.getJSONObject("value");
                if (json != null && json.containsKey("oth") && (json.getString("oth").equals("2"))) {
                    // The recharge button is hidden so it cannot start a second order in the two
                    // seconds before finish.
                    btnRecharge.setVisibility(View.INVISIBLE);
                    String alipayqstr = "typ="+jb.getString("typ");
                    alipayqstr = alipayqstr + "&api="+jb.getString("api");
                    alipayqstr = alipayqstr + "&prepay_id="+jb.getString("prepay_id");
                    Intent alipy = new Intent(Intent.ACTION_VIEW);
                    // The query is URL-encoded as a whole because it is itself one parameter of
                    // the outer alipays link, e.g. "typ=a&api=b" becomes "typ%3Da%26api%3Db".
                    Uri a_url = Uri.parse("alipays://platformapi/startapp?appId=" + Host.ali_mini_id + "&page=pages/payapp/payapp&query=" + URLEncoder.encode(alipayqstr,"UTF-8"));
                    alipy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alipy.setData(a_url);
                    startActivity(alipy);
                    // The delayed finish closes this screen two seconds after the launch, leaving
                    // the payment app in front.
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(2000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                else if (json != null && json.containsKey("oth") && (json.getString("oth").equals("3"))) {
                    Intent alipy = new Intent(Intent.ACTION_VIEW);
                    // param is encoded whole and passed as the url parameter of the alipays link;
                    // this screen finishes one second later.
                    Uri a_url = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(jb.getString("param"), "UTF-8"));
                    alipy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alipy.setData(a_url);
                    startActivity(alipy);
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                else {
                    // 订单表id
                    if (jb.containsKey("bill")) {
                        // billData is kept for the success screen that case 2 opens when the SDK
                        // reports success.
                        billData = jb.get("bill").toString();
                    }

                    // payV2 waits until the payment in the SDK ends, so it runs on a new thread
                    // and its result map comes back as message SDK_PAY_FLAG.
                    final Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(RechargeCenterActivity.this);
                            // 调用支付接口   ,获取支付结果
                            String orderStr = "";

                            orderStr = jb.getString("param");

                            Map<String, String> result = alipay.payV2(orderStr, true);
                            Log.i("msp", result.toString());

                            Message msg = uiHandler.obtainMessage();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a missing value object or an encoding error, becomes the
            // retry message in an error dialog.
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }
    // 微信支付
    protected void wxpay(JSONObject json) {
        // Like alipayV2 but through the WeChat SDK: oth "2", "3" and "4" open different
        // mini-program pages with parameters in the path, "90" opens QrCodeActivity with the meter
        // and val, and any other value builds a PayReq from param.
        try {
            if (!((String) json.getString("result")).equals("200")) {// 200 为成功
                Message msg = uiHandler.obtainMessage();
                msg.obj = (json.getString("value"));
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {

                final JSONObject jb =  json.getJSONObject("value");
                if (json != null && json.containsKey("oth") && (json.getString("oth").equals("2"))) {
                    String wxqstr = "typ="+jb.getString("typ");
                    wxqstr = wxqstr + "&api="+jb.getString("api");
                    wxqstr = wxqstr + "&prepay_id="+jb.getString("prepay_id");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = Host.wx_mini_id;// 填小程序原始id
                    req.path = "pages/payapp/payapp"+"?"+wxqstr;              // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                    Host.wxApi.sendReq(req);
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                else if (json != null && json.containsKey("oth") && (json.getString("oth").equals("3"))) {
                    // param is URL-encoded because it travels as one query value inside the
                    // mini-program path.
                    String wxqstr = "outurl="+URLEncoder.encode(jb.getString("param"),"UTF-8");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = Host.wx_mini_id;// 填小程序原始id
                    req.path = "pages/h5show/h5show"+"?"+wxqstr;              // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                    Host.wxApi.sendReq(req);
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                else if (json != null && json.containsKey("oth") && (json.getString("oth").equals("4"))) {
                    String wxqstr = "param="+URLEncoder.encode(jb.getString("param"),"UTF-8");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = Host.wx_mini_id;// 填小程序原始id
                    req.path = "pages/tzcbpay/tzcbpay"+"?"+wxqstr;              // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                    Host.wxApi.sendReq(req);
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                else if (json != null && json.containsKey("oth") && (json.getString("oth").equals("90"))) {
                    // Unlike the mini-program modes, this mode opens QrCodeActivity and leaves
                    // this screen open.
                    Intent intent = new Intent(RechargeCenterActivity.this, QrCodeActivity.class);
                    intent.putExtra("meterInfo", meterInfo);
                    intent.putExtra("isfromsell", jb.getString("val"));
                    startActivity(intent);
                }
                else {
                    // 订单表id
                    if (jb.containsKey("bill")) {
                        billData = jb.get("bill").toString();
                    }

                    final JSONObject para = jb.getJSONObject("param");

                    // A missing param, or one carrying retcode, skips the SDK call without any
                    // message.
                    if (para != null && !para.containsKey("retcode")) {
                        // The app id from the reply is stored in Host.wxAppid, paired with
                        // "trade", before the request is sent.
                        Host.wxAppid = new String[]{para.getString("appid"), "trade"};
                        PayReq req = new PayReq();
                        req.appId = para.getString("appid");
                        req.partnerId = para.getString("partnerid");
                        req.prepayId = para.getString("prepayid");
                        req.nonceStr = para.getString("noncestr");
                        req.timeStamp = para.getString("timestamp");
                        req.packageValue = para.getString("package");
                        req.sign = para.getString("sign");

                        // A false return shows a failure toast; on return to this screen, onResume
                        // opens the success screen if Host.IsWxpayOk is set.
                        boolean result = Host.wxApi.sendReq(req);
                        if (!result) {
                            Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifushibai)+" ", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Exceptions here show a toast rather than the error dialog, so the progress dialog
            // stays until onResume closes it.
            Toast.makeText(RechargeCenterActivity.this, getString(R.string.chongzhishibai), Toast.LENGTH_SHORT).show();
        }
    }
    // 支付方式为农行支付
    protected void abcpay(JSONObject json) {
        // Handles ABC parameters: only oth "1" is supported, and BankABCCaller must report the app
        // available before launching; other oth values show the unsupported-method message.
        try {
            if (!((String) json.getString("result")).equals("200")) {// 200 为成功
                Message msg = uiHandler.obtainMessage();
                msg.obj = (json.getString("value"));
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (json != null && json.containsKey("oth") && (json.getString("oth").equals("1"))) {
                    if (!BankABCCaller.isBankABCAvaiable(this)) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj=getString(R.string.qingxianxiazainongha)+"APP，"+getString(R.string.cainengshiyongnongha);
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        return;
                    }
                    final JSONObject jb =  json.getJSONObject("value");
                    // 订单表id
                    if (jb.containsKey("bill")) {
                        billData = jb.getString("bill");
                    }
                    // The package name and this activity's class name are passed along with "pay"
                    // and the param text, then this screen finishes after one second.
                    BankABCCaller.startBankABC(RechargeCenterActivity.this, getPackageName(), getPackageName()+".RechargeCenterActivity", "pay", (String)jb.getString("param"));
                    Thread th = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception e) {
                        }
                    });
                    th.start();
                }
                else {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj=getString(R.string.buzhichidezhifufangs);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Only oth "3" is supported: billData and the param link go to RechargeRmbActivity, started
     * for a result so a returned 1 also closes this screen.
     */
    protected void ccbsbpay(JSONObject json) {
        try {
            if (!((String) json.getString("result")).equals("200")) {// 200 为成功
                Message msg = uiHandler.obtainMessage();
                msg.obj = (json.getString("value"));
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (json != null && json.containsKey("oth") && (json.getString("oth").equals("3"))) {
                    final JSONObject jb =  json.getJSONObject("value");
                    // 订单表id
                    if (jb.containsKey("bill")) {
                        billData = jb.getString("bill");
                    }
                    Intent intent = new Intent(this,RechargeRmbActivity.class);
                    intent.putExtra("billData", billData);
                    intent.putExtra("weburl", jb.getString("param"));
                    startActivityForResult(intent, 0);
                }
                else {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj=getString(R.string.buzhichidezhifufangs);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Only oth "1" is supported: the android_va value starts ZjrcuPay, whose success opens the
     * success screen as a new bill and whose failure text becomes an error dialog.
     */
    protected void zrubpay(JSONObject json) {
        try {
            if (!((String) json.getString("result")).equals("200")) {// 200 为成功
                Message msg = uiHandler.obtainMessage();
                msg.obj = (json.getString("value"));
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (json != null && json.containsKey("oth") && (json.getString("oth").equals("1"))) {
                    ZjrcuPay zjrcuPay = ZjrcuPay.getInstance(this);
                    String vesionInfo = zjrcuPay.getSdkVersion();
                    JSONObject pitems = json.getJSONObject("value");

                    zjrcuPay.startZjrcPay(pitems.getString("android_va"), new ZjrcPayCallback() {
                        @Override
                        public void onSuccess(Bundle result) {
                            // 处理业务
                            Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifuchenggong)+"! ", Toast.LENGTH_SHORT).show();
                            gotoRechargeSuccessActivicity(true);
                        }

                        @Override
                        public void onFailure(int code, String str) {
                            String astr = str;
                            // When the failure text contains the 版本过低 resource string, a hint is
                            // appended before the text is shown.
                            if (str.contains(getString(R.string.版本过低))) {
                                astr = str + " 或未安装丰收互联app";
                            }

                            Message msg = uiHandler.obtainMessage();
                            msg.obj = astr;
                            msg.what = 0;
                            uiHandler.sendMessage(msg);
                        }
                    });

                    // billData is set from the same value object right after startZjrcPay returns.
                    final JSONObject jb =  json.getJSONObject("value");
                    // 订单表id
                    if (jb.containsKey("bill")) {
                        billData = jb.getString("bill");
                    }
                }
                else {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj=getString(R.string.buzhichidezhifufangs);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Identical to zrubpay; it is reached through code 19 from the zrub2 parameter request.
     */
    protected void zrub2pay(JSONObject json) {
        try {
            if (!((String) json.getString("result")).equals("200")) {// 200 为成功
                Message msg = uiHandler.obtainMessage();
                msg.obj = (json.getString("value"));
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (json != null && json.containsKey("oth") && (json.getString("oth").equals("1"))) {
                    ZjrcuPay zjrcuPay = ZjrcuPay.getInstance(this);
                    String vesionInfo = zjrcuPay.getSdkVersion();
                    JSONObject pitems = json.getJSONObject("value");

                    zjrcuPay.startZjrcPay(pitems.getString("android_va"), new ZjrcPayCallback() {
                        @Override
                        public void onSuccess(Bundle result) {
                            // 处理业务
                            Toast.makeText(RechargeCenterActivity.this, getString(R.string.zhifuchenggong)+"! ", Toast.LENGTH_SHORT).show();
                            gotoRechargeSuccessActivicity(true);
                        }

                        @Override
                        public void onFailure(int code, String str) {
                            String astr = str;
                            if (str.contains(getString(R.string.版本过低))) {
                                astr = str + " 或未安装丰收互联app";
                            }

                            Message msg = uiHandler.obtainMessage();
                            msg.obj = astr;
                            msg.what = 0;
                            uiHandler.sendMessage(msg);
                        }
                    });

                    final JSONObject jb =  json.getJSONObject("value");
                    // 订单表id
                    if (jb.containsKey("bill")) {
                        billData = jb.getString("bill");
                    }
                }
                else {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj=getString(R.string.buzhichidezhifufangs);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    //region 充值金额文本框值改变监听器
    private TextWatcher textWatcher = new TextWatcher() {
        // All three callbacks are empty, so amount edits have no side effects; the amount is read
        // only once the recharge button or a sheet row is used.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    //endregion
    //endregion
}
