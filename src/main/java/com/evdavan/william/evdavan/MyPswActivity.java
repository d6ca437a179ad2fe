/*
 * Lets a signed-in user change their password, optionally guarded by an SMS code sent to the old
 * phone number. Input is checked locally by checkPassword, then editPassword or sendOldTel posts
 * JSON through OkHttpUtils. Each callback turns the server reply into a Message for uiHandler,
 * whose what value picks the dialog to show. uiHandler is the only path from the network callbacks
 * back to the screen, and it dismisses the shared waitingDialog before handling anything. Whether
 * the code row is shown is decided once in initView, and that later decides whether editPassword
 * requires a code.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class MyPswActivity extends AppCompatActivity {

    /**
     * Gate for the confirm button: when check() returns true the click is dropped before any
     * validation or request.
     */
    AntiShake onlyClickOne = new AntiShake();

    private EditText edtOldPwd, edtNewPwd, edtConfirmPwd;
    private EditText et_tel_yzm;
    private Button btnOK;
    private Button btn_gettel0;
    LinearLayout ll_old_yzm;
    private ProgressDialog waitingDialog;

    /**
     * Created while the activity is constructed, so it runs on the main looper. The what codes are
     * 0 to show msg.obj as a plain message, 1 for a changed password, 2 for a code sent to the
     * phone number in msg.obj, and 3 for no SMS credit.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Runs for every message, whether or not the dialog is showing; any exception is
                // ignored so the message is still handled.
                waitingDialog.dismiss();
            } catch (Exception e) {}

            switch (msg.what) {
                case 0: {
                    showProblem((String) msg.obj);
                }
                break;
                case 1: {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyPswActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Host.clearBuffer() runs just before LoginActivityEx is started; this
                            // activity itself is not finished.
                            Intent intent = new Intent(MyPswActivity.this, LoginActivityEx.class);
                            Host.clearBuffer();
                            startActivity(intent);
                        }
                    });
                    builder.setMessage(getString(R.string.xiugaimimachenggong) + "! " +
                            getString(R.string.qingchongxindengliu));
                    try {
                        builder.show();
                    } catch (Exception e) {}

                }
                break;
                case 2:
                    // The send button is hidden once a code has been sent, so a second code cannot
                    // be requested from this screen instance.
                    btn_gettel0.setVisibility(View.GONE);
                    showProblem(getString(R.string.注意验证码已下发至) + msg.obj + "，" + getString(R.string.请查收));
                    break;
                case 3: {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyPswActivity.this);
                    builder.setTitle(getString(R.string.duanxinyuebuzu));
                    builder.setMessage(getString(R.string.quedingqianwangchongzhi) + "？");
                    builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts; cancelling leaves the user on this
                            // screen.
                            Intent intent = new Intent(MyPswActivity.this, SmsActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    try {
                        builder.show();
                    } catch (Exception e) {}
                }
                break;
            }
            /**
             * Return True if message is processed.
             * Return False to pass along the message for more handling.
             * @see android.os.Handler.Callback#handleMessage(android.os.Message)
             */
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_password_set);
        initView();
    }

    /**
     * 初始化组件
     */

    protected void initView() {

        // Init top toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        edtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        edtConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btnOK = (Button) findViewById(R.id.btn_edt_psw);
        btn_gettel0 = (Button) findViewById(R.id.btn_gettel0);
        ll_old_yzm = (LinearLayout) findViewById(R.id.ll_old_yzm);
        et_tel_yzm = (EditText) findViewById(R.id.et_tel_yzm);
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs only if the gate lets the click through, and the request is sent
                // only when every check passes.
                if (onlyClickOne.check()) return;
                if (checkPassword())
                    editPassword(); // 修改密码
            }
        });

        btn_gettel0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user confirms in this dialog; the negative button does
                // nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyPswActivity.this);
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


        // Show the verification code row only for account type 1 with a real phone number.
        if (Host.getAccType() == 1 && !Host.getTel().equals("12345678900"))
        {
            // This visibility is read again in editPassword: while the row is visible, a non-empty
            // code must be entered before the request goes out.
            ll_old_yzm.setVisibility(View.VISIBLE);
        } else
            ll_old_yzm.setVisibility(View.GONE);
    }

    /**
     * Configures the shared waitingDialog and must run after the dialog is constructed in
     * initView. The back key cancels it but outside touches do not. Both the cancel listener and
     * the negative button only dismiss it, without stopping a request already in flight.
     */
    protected void setWaitingDialog() {

        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Checks run in this order and stop at the first failure, showing its message: old password
     * blank, new password blank, new password under 7 characters after trimming, confirmation
     * blank, new and confirmation not identical, new equal to old. Blank means empty after trim,
     * so "   " counts as blank.
     */
    private boolean checkPassword() {

        String oldPwd = edtOldPwd.getText().toString();
        String pwd = edtNewPwd.getText().toString();
        String confirm = edtConfirmPwd.getText().toString();

        if ("".equals(oldPwd.trim())) {
            showProblem(getString(R.string.jiumimabunengweikong) + "! ");
            return false;
        }
        if ("".equals(pwd.trim())) {
            showProblem(getString(R.string.xinmimabunengweikong) + "! ");
            return false;
        }
        // For example "abc1234" has length 7 and passes, "abc123" fails, and " abc123 " trims to 6
        // and also fails.
        if (pwd.trim().length() < 7) {
            showProblem(getString(R.string.mimachangdubixu7wei) + "! ");
            return false;
        }
        if ("".equals(confirm.trim())) {
            showProblem(getString(R.string.querenmimabunengweik) + "! ");
            return false;
        }
        // Compared without trimming, so "abcdefg " and "abcdefg" are rejected as different even
        // though both pass the trimmed checks above.
        if (!pwd.equals(confirm)) {
            showProblem(getString(R.string.xinmimayuquerenmimab) + "! ");
            return false;
        }
        if (oldPwd.equals(pwd)) {
            showProblem(getString(R.string.xinjiumimabunengxian) + "! ");
            return false;
        }
        return true;
    }

    /**
     * Sends the untrimmed text of all three fields, with telyzm left empty unless the code row is
     * visible.
     */
    protected void editPassword() {

        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("opsw", edtOldPwd.getText().toString());
        param.put("npsw", edtNewPwd.getText().toString());
        param.put("npsw2", edtConfirmPwd.getText().toString());
        param.put("telyzm", "");

        if (ll_old_yzm.getVisibility() != View.GONE) {

            // Only the exact empty string is rejected here; a code made of spaces is sent as
            // typed.
            if (et_tel_yzm.getText().toString().equals("")) {

                showProblem(getString(R.string.qingshuruyanzhengma));
                return;
            }
            param.put("telyzm", et_tel_yzm.getText().toString());
        }


        // Posts JSON with 5000 ms connect, read and write timeouts; the reply is handled in
        // EditPasswordCallback, which reports to uiHandler.
        OkHttpUtils.postString()
                .url(Host.getEditPsw())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new EditPasswordCallback());
    }

    /**
     * Turns the edit-password reply into one uiHandler message; msg.what stays 0 (plain message)
     * unless the change succeeded.
     */
    public class EditPasswordCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // what defaults to 0, so every failure path only needs to set msg.obj.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map jo = null;
            String str = null;

            try {
                str = response.body().string();
                String headStr = response.headers().toString();
                jo = JSONObject.parseObject(str);
                // A missing "result" key or a non-number value throws here and lands in the catch,
                // giving the generic error message.
                int code = (int) jo.get("result");

                if (code == 200) {  // result = success.

                    // Success needs both result 200 and no "value". For example {"result":200}
                    // sends what 1, while {"result":200,"value":"x"} is reported as a failure with
                    // what 0.
                    if (jo.get("value") == null) { // No string obj. edit password success.
                        msg.obj = getString(R.string.xiugaimimachenggong) + "! ";
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    } else { // Has string obj indicate edit password failed.
                        msg.obj = getString(R.string.xiugaimimashibai) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {   // result = failed
                    // Other result codes are turned into text by ErrorCodeUtils from the code and
                    // the "value" entry, then appended after the failure message.
                    String error = ErrorCodeUtils.getError(MyPswActivity.this, ((Integer) jo.get("result")), jo.get("value"));
                    msg.obj = getString(R.string.xiugaimimashibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.xiugaimimayichang) + "! ";
                uiHandler.sendMessage(msg);
            }
            // May be null if parsing failed; onResponse only logs and does not use it.
            return jo;
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }

        /**
         * Called for transport failures such as timeouts, when parseNetworkResponse did not run;
         * the exception message is appended to the request-failed text.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);

        }
    }


    /**
     * The waiting dialog is posted with runOnUiThread and dismissed by uiHandler when any reply or
     * error arrives.
     */
    protected void sendOldTel() {

        runOnUiThread(() -> waitingDialog.show());

        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("smstp", 1); //1:旧号码发送验证码

        OkHttpUtils.postString()
                .url(Host.getEdit_YzmUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new MyPswActivity.sendOldTelCallback());
    }

    /**
     * Maps the send-code reply to what 2 (phone number from value.t), 3 (no credit) or 0 (error
     * text).
     */
    public class sendOldTelCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map jo = null;
            String str = null;

            try {
                str = response.body().string();
                String headStr = response.headers().toString();
                jo = JSONObject.parseObject(str);
                int code = (int) jo.get("result");
                if (code == 200) {  // result = success.
                    // "value" must be an object with a "t" field; any other shape throws and falls
                    // through to the generic request-failed message.
                    String tel = ((JSONObject) jo.get("value")).getString("t");
                    msg.obj = tel;
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                } else if (jo.containsKey("value") && jo.get("value").equals("nocredit")) //余额不足
                {
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                } else {   // result = failed
                    String error = ErrorCodeUtils.getError(MyPswActivity.this, ((Integer) jo.get("result")), jo.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }
            return jo;
        }

        /**
         * Left empty because all UI work was already queued from parseNetworkResponse.
         */
        @Override
        public void onResponse(Map response, int id) {
        }

        /**
         * Network errors become what 0 with the exception message appended.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);

        }
    }

    /**
     * The argument is shown as the dialog body, not its title; the title is a fixed string. Any
     * exception while building or showing the dialog is ignored.
     */
    public void showProblem(String title) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyPswActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(title);
            builder.show();
        } catch (Exception e) {

        }
    }


}
