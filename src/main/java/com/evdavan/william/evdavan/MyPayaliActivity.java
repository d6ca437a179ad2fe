/*
 * Lets the user bind, rebind or close an Alipay payee account, and shows totals of failed
 * withdrawals for Alipay and WeChat. onCreate builds the views, fills the fields from Host and
 * requests the failure list. Rebinding is a chain: validation and a confirm dialog lead to
 * editPay; its success stores an order number in payidx; postAlipayData then fetches a pay string
 * into aliPayValue; and alipayV2 runs the Alipay PayTask on a worker thread. Every HTTP callback
 * parses the reply itself and posts a Message to uiHandler, whose what code selects the next UI
 * step. The shared fields payerrstr, payidx, aliPayValue and editPayRequest carry data between
 * these steps, so each step depends on the one before it having written them.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.PayResult;
import com.evdavan.william.vo.EditPayRequest;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Screen state lives in the fields below and is read by both the click listeners and uiHandler.
 * Messages from the network callbacks reach the screen only through uiHandler.
 */
public class MyPayaliActivity extends AppCompatActivity {
    private ProgressDialog waitingDialog;
    private EditText edtAlipayAccount;// 支付宝账号
    private EditText edtAlipayRealname;// 支付宝实名
    private EditText edtPassword;// 支付密码
    private Button btnAlipayEdit; // 修改支付宝
    private TextView tvAlipayStatus;// 验证状态
    private TextView tv_payerr;// 支付宝提现异常
    private TextView tv_payerrwx;// 微信提现异常
    private Button btn_alipay_close;// 关闭收款
    private Button btn_gettel0;
    LinearLayout ll_old_yzm;
    private EditText et_tel_yzm;
    /**
     * Replaced on each editPay call. postAlipayData later reads its account and name, so the bind
     * request sends exactly what was submitted in the edit step.
     */
    private EditPayRequest editPayRequest = new EditPayRequest();
    /**
     * Holds the raw JSON text of the "value" field from the failure-list reply. The empty string
     * means no failure data, and both failure labels check for it before opening the detail
     * screen.
     */
    private String payerrstr = "";
    /**
     * Starts as "0" and is overwritten by EditPayCallback before message 14 triggers
     * postAlipayData, which sends it as "payidx".
     */
    String payidx = "0";    // 缓存支付宝支付订单号
    /**
     * Filled only by PostAlipayDataCallback with the raw reply body, and read by alipayV2 after
     * message 11.
     */
    private String aliPayValue = "";   // 缓存阿里支付串
    /**
     * When its check() returns true, the edit button's click is ignored, so a quick double tap
     * cannot open two confirm dialogs.
     */
    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views that initView
        // looks up. loadPayError then fills the failure labels later, through message 4.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay_ali);
        initView();
        initData();
        loadPayError();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Also run again by message 3, so it reads the account, real name and status fresh from
        // Host each time.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edtAlipayAccount.setText(Host.getAlipayAccount());
        edtAlipayRealname.setText(Host.getAlipayRealName());
        // Status 0 means unbound, 1 approved and -1 closed. The close button is shown only for 1.
        // Any other value leaves the label and button as the layout set them.
        switch (Host.getAlipayStatus()) {
            case 0:// 未绑定
                tvAlipayStatus.setText(getString(R.string.weibangding));
                btn_alipay_close.setVisibility(View.GONE);
                break;
            case 1:// 已通过审核
                tvAlipayStatus.setText(getString(R.string.tongguoshenhe));
                btn_alipay_close.setVisibility(View.VISIBLE);
                break;
            case -1:// 已关闭
                tvAlipayStatus.setText(getString(R.string.yiguanbi));
                btn_alipay_close.setVisibility(View.GONE);
                break;
        }
    }

    private void initView() {
        // The dialog is created here and configured by setWaitingDialog further down; every
        // request path shows or dismisses this one instance.
        waitingDialog = new ProgressDialog(this);
        edtAlipayAccount = findViewById(R.id.et_edt_alipay_account);
        edtAlipayRealname = findViewById(R.id.et_edt_alipay_realname);
        edtPassword = findViewById(R.id.et_edt_alipay_password);
        btnAlipayEdit = findViewById(R.id.btn_edt_alipay_edit);
        tvAlipayStatus = findViewById(R.id.tv_alipay_status);
        tv_payerr = findViewById(R.id.tv_payerr);
        tv_payerrwx = findViewById(R.id.tv_payerrwx);
        btn_alipay_close = findViewById(R.id.btn_alipay_close);
        btn_gettel0 = findViewById(R.id.btn_gettel0);
        ll_old_yzm = findViewById(R.id.ll_old_yzm);
        et_tel_yzm = findViewById(R.id.et_tel_yzm);

        // When no failure data is loaded, clicking just hides the label. Otherwise the raw failure
        // JSON goes to PayErrorActivity, with tp telling it which channel's list to show.
        tv_payerr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payerrstr.equals("")) {
                    tv_payerr.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(MyPayaliActivity.this, PayErrorActivity.class);
                    intent.putExtra("payerr", payerrstr);  //自定义字段
                    intent.putExtra("tp", 1);  //自定义字段 1-表示支付宝
                    startActivity(intent);
                }
            }
        });

        // Same as the Alipay label, but with tp 2. Both labels pass the same payerrstr, which
        // holds both the "ali" and "wx" lists.
        tv_payerrwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payerrstr.equals("")) {
                    tv_payerrwx.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(MyPayaliActivity.this, PayErrorActivity.class);
                    intent.putExtra("payerr", payerrstr);  //自定义字段
                    intent.putExtra("tp", 2);  //自定义字段 2-表示微信
                    startActivity(intent);
                }
            }
        });

        btnAlipayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                // The confirm dialog appears only after all three fields pass checkValidData;
                // editPay runs only on the positive button.
                if (checkValidData()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyPayaliActivity.this);
                    builder.setMessage(R.string.alipaynotice);
                    builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editPay();
                        }
                    });
                    builder.show();
                }
            }
        });

        btn_alipay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password is required before the dialog opens, because closeAlipay sends it as
                // "ps". An empty or blank field only shows a toast and moves focus to it.
                if (edtPassword.getText() != null && !edtPassword.getText().toString().trim().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyPayaliActivity.this);
                    builder.setTitle(getString(R.string.guanbishoukuan));
                    builder.setIcon(R.drawable.ic_error);
                    builder.setMessage(getString(R.string.quedingguanbizhifuba) + "？" + getString(R.string.guanbihoufangkemofas));
                    builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeAlipay();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(MyPayaliActivity.this, getString(R.string.qingxianshuruzhixian) + "! ", Toast.LENGTH_SHORT).show();
                    edtPassword.requestFocus();
                }
            }
        });

        // This must come after the ProgressDialog is constructed above; the dialog setup is
        // applied to that instance.
        setWaitingDialog();

        // After confirmation, sendOldTel asks the server to text a code to the phone on file. On
        // success, message 22 hides this button.
        btn_gettel0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyPayaliActivity.this);
                builder.setTitle(getString(R.string.quedingfasong) + "?");
                builder.setMessage(getString(R.string.meifasongyitiiaodxin));
                builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendOldTel();
                    }
                });
                builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        // The code row, and with it the code check in editPay, applies only to account type 1
        // whose stored phone differs from that literal.
        if (Host.getAccType() == 1 && !Host.getTel().equals("12345678900")) {
            ll_old_yzm.setVisibility(View.VISIBLE);
        } else {
            ll_old_yzm.setVisibility(View.GONE);
        }
    }


    /**
     * 验证用户输入的支付信息是否合法
     *
     * @return true - 合法   false - 非法
     */
    protected boolean checkValidData() {
        // Checks run in order and stop at the first blank field, so only one toast shows.
        // Whitespace-only input counts as blank because of trim().
        if (edtAlipayAccount.getText() == null || edtAlipayAccount.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.zhifubaozhanghubunen) + "! ", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtAlipayRealname.getText() == null || edtAlipayRealname.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.zhifubaoshimingbunen) + "! ", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtPassword.getText() == null || edtPassword.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.mimabunengweikong) + "! ", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 发送修改支付宝账号信息给服务器
     */
    protected void editPay() {
        // Each call starts from a new request object, so nothing from an earlier failed attempt
        // carries over. PT "2" and isAlipay 1 mark the channel.
        editPayRequest = new EditPayRequest();
        editPayRequest.setLoginid(Host.getLoginid());
        editPayRequest.setPI(edtAlipayAccount.getText().toString());
        editPayRequest.setPN(edtAlipayRealname.getText().toString());
        editPayRequest.setPT("2");// 2--支付宝
        editPayRequest.setIsAlipay(1); // 1-表示支付宝
        editPayRequest.setPs(edtPassword.getText().toString());
        editPayRequest.setTelyzm("");
        // The code is required only while the code row is visible. Returning here skips the
        // waiting dialog and the request, so the user can enter the code and retry.
        if (ll_old_yzm.getVisibility() != View.GONE) {
            if (et_tel_yzm.getText().toString().equals("")) {
                showProblem(getString(R.string.qingshuruyanzhengma));
                return;
            } else {
                editPayRequest.setTelyzm(et_tel_yzm.getText().toString());
            }
        }

        waitingDialog.show();
        // fastjson turns the request bean into JSON through its properties. The reply goes to
        // EditPayCallback, which on success posts message 14 to continue the bind.
        JSONObject body = (JSONObject) JSON.toJSON(editPayRequest);
        String url = Host.getEditPayUrl();
        OkHttpUtils.postString().url(url).content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new EditPayCallback());
    }

    /**
     * 提现错误说明
     */
    protected void loadPayError() {
        // Cleared first, so the labels read as empty until a successful reply stores new data and
        // posts message 4.
        payerrstr = "";
        JSONObject body = new JSONObject();
        body.put("loginid", Host.getLoginid());
        String url = Host.getPayErrorUrl();
        OkHttpUtils.postString().url(url).content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new loadPayErrorCallback());
    }


    /**
     * 发送旧手机验证码
     */
    protected void sendOldTel() {
        // Shown through runOnUiThread. The handler dismisses it when any reply or error message
        // arrives.
        this.runOnUiThread(() -> waitingDialog.show());
        JSONObject body = new JSONObject();
        body.put("loginid", Host.getLoginid());
        // smstp 1 selects sending to the old phone number. A reply of 200 carries the target in
        // value.t, and "nocredit" leads to the top-up prompt.
        body.put("smstp", 1);//1-向旧手机号发送验证码
        String url = Host.getEdit_YzmUrl();
        OkHttpUtils.postString().url(url).content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new sendOldTelCallback());
    }

    /**
     * 初始化权限申请
     */
    protected void initPermissions() {
        // Asks for phone-state and external-storage permissions. While the rationale dialog is
        // shown, "yes" resumes the request through executor.execute, and "no" cancels it and sends
        // the whole task to the background.
        AndPermission.with(this).permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyPayaliActivity.this);
                builder.setTitle(getString(R.string.xunwen) + "?");
                builder.setIcon(R.drawable.ic_error);
                builder.setMessage(getString(R.string.shifoujixushouquan) + "? ");
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(getString(R.string.shi) + " clicked: ");
                        executor.execute();
                    }
                });

                builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        System.out.println(getString(R.string.fou) + " clicked: ");
                        executor.cancel();
                        dialog.dismiss();
                        // moveTaskToBack(true) sends the activity's whole task to the background
                        // rather than finishing it.
                        moveTaskToBack(true);
                    }
                });
                builder.show();
            }
        }).onGranted(new Action<List<String>>() {

            @Override
            public void onAction(List<String> permissions) {
                Toast.makeText(MyPayaliActivity.this, getString(R.string.zhifuquanxianyijingh), Toast.LENGTH_SHORT).show();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).start();
    }

    /**
     * 设置一个全局的等待对话框
     */
    protected void setWaitingDialog() {
        // Cancel by back key or by the negative button both just dismiss the dialog. A request
        // already in flight keeps running, and its message still reaches uiHandler.
        waitingDialog.setMessage(getString(R.string.qingdengdai) + "...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        // Taps outside are ignored, so the dialog closes only by back key, the cancel button or a
        // handler message.
        waitingDialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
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
     * 关闭支付宝收款，发送请求给服务器
     */
    protected void closeAlipay() {
        // The password typed on screen is sent as "ps". The 15-second timeouts match the bind
        // request; the other requests here use 5 seconds.
        JSONObject body = new JSONObject();
        body.put("loginid", Host.getLoginid());
        body.put("ps", edtPassword.getText().toString());
        String url = Host.getCloseAlipayUrl();
        OkHttpUtils.postString().url(url).content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(15000).readTimeOut(15000).writeTimeOut(15000).execute(new closeAlipayCallback());
    }

    /**
     * 向服务器发送支付宝收款账号绑定请求
     */
    protected void postAlipayData() {
        // Runs on message 14. Before the request, the stored Alipay status is reset to 0 (unbound)
        // in Host, so a failed bind leaves the account unbound locally.
        waitingDialog.show();
        // 重置支付宝账号状态
        Host.setAlipayStatus(0);

        JSONObject body = new JSONObject();
        // Order number from the edit step, and account and name from editPayRequest as submitted.
        // The bind reply is a pay string, not JSON, unless the server reports an error.
        body.put("payidx", payidx);
        body.put("subject", getString(R.string.bangdingzhifubaoshou));
        body.put("ownerid", Host.getOwnerID());
        body.put("account", editPayRequest.getPI());
        body.put("name", editPayRequest.getPN());
        // 请求服务器接口
        OkHttpUtils.postString().url(Host.getAlipayBindPayUrl()).content(body.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(15000).readTimeOut(15000).writeTimeOut(15000).execute(new PostAlipayDataCallback());
    }

    /**
     * Triggered by message 11 once aliPayValue is filled. PayTask.payV2 blocks until the Alipay
     * flow ends, so it runs on a new thread, and its result map comes back to the UI as message
     * 12.
     */
    protected void alipayV2() {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyPayaliActivity.this);
                // The second argument asks the SDK to show its own loading screen. The returned
                // map holds the status code that PayResult reads.
                Map<String, String> result = alipay.payV2(aliPayValue, true);
                Log.i("msp", result.toString());

                // obtainMessage takes a message from the handler's pool, already aimed at
                // uiHandler, so sendMessage needs no target.
                Message msg = uiHandler.obtainMessage();
                msg.what = 12;
                msg.obj = result;
                uiHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取验证码，设置异常提示的回调函数
     */
    public class sendOldTelCallback extends Callback<Map> {
        @Override
        public void onResponse(Map response, int id) {

        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            // Defaults to 0 so that every failure path below shows an error dialog through
            // showProblem.
            msg.what = 0;
            Map result = null;
            try {
                String str = response.body().string();
                String contentEncoding = response.headers().toString();
                result = (Map) JSONObject.parseObject(str);
                // The cast unboxes the value as an Integer. A missing or non-integer "result"
                // throws, and the catch below turns that into a generic failure message.
                final int n = (int) result.get("result");
                if (n == 200) {
                    JSONObject value = (JSONObject) result.get("value");
                    msg.obj = value.getString("t");
                    msg.what = 22;
                    uiHandler.sendMessage(msg);
                } else {  //获取失败
                    // Checked before generic error mapping, so a "nocredit" value leads to the
                    // top-up dialog instead of an error text.
                    if (result.containsKey("value") && result.get("value").equals("nocredit")) {
                        msg.what = 23;
                        uiHandler.sendMessage(msg);
                    } else {
                        String error = ErrorCodeUtils.getError(MyPayaliActivity.this, (int) result.get("result"), result.get("value"));
                        msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                        uiHandler.sendMessage(msg);
                    }
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }
            // Null when the body was not valid JSON.
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 获取历史提现错误设置回调函数
     */
    public class loadPayErrorCallback extends Callback<Map> {
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map result = null;
            try {
                String str = response.body().string();
                String contentEncoding = response.headers().toString();
                result = (Map) JSONObject.parseObject(str);
                final int n = (int) result.get("result");
                if (n == 200) {//成功
                    // Written before message 4 is sent, so the handler always sees the new value.
                    // A null value throws here and is reported through the catch.
                    payerrstr = result.get("value").toString();
                    msg.what = 4;
                    uiHandler.sendMessage(msg);
                } else {  //失败
                    String error = ErrorCodeUtils.getError(MyPayaliActivity.this, (int) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.qingqiuyichang) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return result;
        }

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
     * 关闭支付宝设置回调函数
     */
    public class closeAlipayCallback extends Callback<Map> {
        @Override
        public void onResponse(Map response, int id) {

        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map result = null;
            try {
                String str = response.body().string();
                String contentEncoding = response.headers().toString();
                result = (Map) JSONObject.parseObject(str);
                final int n = (int) result.get("result");
                if (n == 200) {
                    msg.what = 5;
                    uiHandler.sendMessage(msg);
                } else {
                    String error = ErrorCodeUtils.getError(MyPayaliActivity.this, (int) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.qingqiuyichang) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 绑定支付宝收款请求的回调函数，获取支付串
     */
    public class PostAlipayDataCallback extends Callback<Map> {
        @Override
        public void onResponse(Map response, int id) {
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // A JSON body is an error reply and is shown as message 0. Any other readable body,
            // even an empty one, becomes the pay string and triggers message 11.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                final String str = response.body().string();
                if (str.trim().startsWith("{")) {
                    Map result = (Map) JSONObject.parseObject(str);
                    String error = ErrorCodeUtils.getError(MyPayaliActivity.this, (int) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                    return null;
                }
                // Written before message 11, which alipayV2 reacts to by passing this exact string
                // to PayTask.
                aliPayValue = str;
                msg.what = 11;
                uiHandler.sendMessage(msg);
            } catch (Exception ex) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha) + "! " + ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 修改支付宝收款回调函数
     */
    public class EditPayCallback extends Callback<Map> {
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            // The dialog is closed before the body is read, and message 14 shows it again when the
            // bind request starts.
            waitingDialog.dismiss();
            Map result = null;
            try {
                String str = response.body().string();
                String contentEncoding = response.headers().toString();
                result = (Map) JSONObject.parseObject(str);
                final int n = (int) result.get("result");
                if (n == 200) {//成功
                    if (result.get("value") != null) {
                        msg.what = 14;
                        // Set before sending 14, because postAlipayData reads payidx as soon as
                        // the message is handled.
                        payidx = result.get("value").toString();
                        uiHandler.sendMessage(msg);// 获取到单号后提交绑定请求
                    } else {
                        msg.obj = getString(R.string.xiugaizhifubaozhangh) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {  //失败
                    String error = ErrorCodeUtils.getError(MyPayaliActivity.this, (int) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.xiugaizhifubaozhangh) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.xiugaizhifubaozhangh) + "! ";
                uiHandler.sendMessage(msg);
            }
            return result;
        }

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
     * Shows a one-button notice. Any exception while building or showing it is swallowed, so a
     * failed notice never reaches uiHandler.
     */
    public void showProblem(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyPayaliActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(msg);
            builder.show();
        } catch (Exception ee) {

        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that builds
     * the activity, and all UI changes below run there. The what codes are: 0 error, 3 reload, 4
     * failure totals, 5 closed, 11 start pay, 12 pay result, 13 close dialog, 14 bind, 22 code
     * sent, 23 no SMS credit.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Every message closes the waiting dialog first, so no single path has to remember
                // to. postAlipayData reopens it on 14.
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            switch (msg.what) {
                case 0:
                    MyPayaliActivity.this.showProblem((String) msg.obj);
                    break;
                case 3: //初始化
                    initData();
                    break;
                case 4: //提现错误说明
                    // Empty payerrstr hides both labels. Otherwise each label is shown only when
                    // its own list is present and not empty.
                    if (payerrstr.equals("")) {
                        tv_payerr.setVisibility(View.GONE);
                        tv_payerrwx.setVisibility(View.GONE);
                    } else {
                        // Each list's trans_fee values are summed as BigDecimal. For example, entries
                        // "1.5" and "2" give 3.5. Every entry must carry a numeric trans_fee.
                        BigDecimal fee = BigDecimal.ZERO;
                        JSONObject payerr = JSONObject.parseObject(payerrstr);
                        JSONArray ali = (JSONArray) payerr.get("ali");
                        JSONArray wx = (JSONArray) payerr.get("wx");

                        if (ali == null || ali.size() == 0) {
                            tv_payerr.setVisibility(View.GONE);
                        } else {
                            for (Object jsobj : ali) {
                                fee = fee.add(new BigDecimal(((JSONObject) jsobj).get("trans_fee").toString()));
                            }
                            // toPlainString keeps the total out of exponent form; for example, a
                            // sum of 1E+2 prints as 100.
                            tv_payerr.setText(getString(R.string.zhifubaobufenzijinzh) + "：" + fee.toPlainString() + getString(R.string.yuan) + "，" + getString(R.string.dianjichakan));
                            tv_payerr.setVisibility(View.VISIBLE);
                        }

                        // Reset here so the WeChat total does not include the Alipay sum.
                        fee = BigDecimal.ZERO;
                        if (wx == null || wx.size() == 0) {
                            tv_payerrwx.setVisibility(View.GONE);
                        } else {
                            for (Object jsobj : wx) {
                                fee = fee.add(new BigDecimal(((JSONObject) jsobj).get("trans_fee").toString()));
                            }
                            tv_payerrwx.setText(getString(R.string.weixinbufenzijinzhua) + "：" + fee.toPlainString() + getString(R.string.yuan) + "，" + getString(R.string.dianjichakan) + "(" + getString(R.string.weixingongzhonghao) + "/" + getString(R.string.wangxiebangding) + ")");
                            tv_payerrwx.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 5://关闭支付宝成功
                    // Clears the stored and on-screen account and sets status 0, but the label
                    // reads "closed". Hiding the close button stops a second close request.
                    Host.setAlipayType(1);
                    Host.setAlipayAccount("");
                    Host.setAlipayRealName("");
                    Host.setAlipayStatus(0);
                    edtAlipayAccount.setText("");
                    edtAlipayRealname.setText("");
                    tvAlipayStatus.setText(getString(R.string.yiguanbi));
                    btn_alipay_close.setVisibility(View.GONE);
                    Toast.makeText(MyPayaliActivity.this, getString(R.string.guanbichenggong), Toast.LENGTH_SHORT).show();
                    break;
                case 11://服务器返回了支付数据，则调用支付
                    MyPayaliActivity.this.alipayV2();
                    break;
                case 12://支付宝支付结束后的回调处理
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" opens a dialog that cannot be cancelled. Its only button
                    // clears Host's buffered data and opens LoginActivityEx, so the user must log
                    // in again to see the bind result.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyPayaliActivity.this);
                        builder.setTitle(getString(R.string.zhuyi));
                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.ic_error);
                        builder.setMessage(getString(R.string.qingchongxindengruji) + "，" + getString(R.string.chaxunjieguo) + "!");
                        builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MyPayaliActivity.this, LoginActivityEx.class);
                                Host.clearBuffer();
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "4000")) {
                            // Status "4000" gets its own toast; every other status shows the
                            // failure toast with the SDK memo.
                            Toast.makeText(MyPayaliActivity.this, getString(R.string.weianzhuangzhifubao) + "APP! ", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MyPayaliActivity.this, getString(R.string.zhifushibai) + "! " + payResult.getMemo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 13://关闭ProgressDialog
                    MyPayaliActivity.this.waitingDialog.dismiss();
                    break;
                case 14:
                    MyPayaliActivity.this.postAlipayData();
                    break;
                case 22:
                    // Hiding the button stops a second SMS request; msg.obj is the target text the
                    // server returned in value.t.
                    btn_gettel0.setVisibility(View.GONE);
                    MyPayaliActivity.this.showProblem(getString(R.string.注意验证码已下发至) + msg.obj + "，" + getString(R.string.请查收));
                    break;
                case 23:
                    // Reached on a "nocredit" reply. Confirming opens SmsActivity, and cancelling
                    // does nothing further.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(MyPayaliActivity.this);
                    builder2.setTitle(getString(R.string.duanxinyuebuzu));
                    builder2.setMessage(getString(R.string.quedingqianwangchongzhi) + "？");
                    builder2.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyPayaliActivity.this, SmsActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder2.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder2.show();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });
}
