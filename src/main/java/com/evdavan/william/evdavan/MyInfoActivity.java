/*
 * Lets the signed-in user change their nickname, password and phone number, and sends the change
 * to the server. initView fills the fields from Host and decides which phone-change rows are
 * visible. It bases this on Host.getWarmtag, Host.getAccType and whether the current number is an
 * 11-character value other than 12345678900. The two code buttons call sendOldTel or sendNewTel
 * after a confirmation dialog, and the OK button calls editLogin; each posts a JSON body through
 * OkHttpUtils. Each callback parses the reply in parseNetworkResponse and hands a Message to
 * uiHandler instead of touching views. The message's what code (0 to 4) picks the dialog or view
 * change made there.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class MyInfoActivity extends AppCompatActivity {
    /**
     * Input fields: the et_tel_* fields hold the old-number code, the new number and the
     * new-number code; tv_old_tel shows the current number and is the value every phone check
     * reads.
     */
    private EditText edtUsername, edtPassowrd, et_tel_yzm, et_tel_new, et_tel_new_yzm;
    private TextView tv_old_tel, tv_tel_new, tv_tel_yzm;
    private Button btnOK, btn_gettel0, btn_gettel1;
    /**
     * Shown by sendOldTel and sendNewTel and dismissed by uiHandler on every message, so each code
     * request keeps it up until its callback reports back.
     */
    private ProgressDialog waitingDialog;
    ImageView img_edit_tel;
    /**
     * ll_edtel wraps the phone-change inputs; its visibility alone decides whether editLogin
     * validates and sends a new number.
     */
    LinearLayout ll_edtel, ll_old_yzm, ll_new_yzm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_person_info_edit);
        // initView relies on findViewById, so it must run after setContentView has inflated the
        // layout.
        initView();
    }

    /**
     * Binds the views, fills nickname and number from Host, opens the phone section for warmtag 2
     * or 3, and wires all four click handlers.
     */
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edtUsername = findViewById(R.id.et_edt_username);
        tv_old_tel = findViewById(R.id.tv_old_tel);
        edtPassowrd = findViewById(R.id.et_edt_password);
        btnOK = findViewById(R.id.btn_edt_Login);
        ll_edtel  = findViewById(R.id.ll_edtel);
        ll_old_yzm= findViewById(R.id.ll_old_yzm);
        ll_new_yzm= findViewById(R.id.ll_new_yzm);

        btn_gettel0 = findViewById(R.id.btn_gettel0);
        btn_gettel1 = findViewById(R.id.btn_gettel1);
        et_tel_yzm  = findViewById(R.id.et_tel_yzm);
        et_tel_new  = findViewById(R.id.et_tel_new);
        et_tel_new_yzm = findViewById(R.id.et_tel_new_yzm);
        tv_tel_new = findViewById(R.id.tv_tel_new);
        tv_tel_yzm = findViewById(R.id.tv_tel_yzm);
        // The dialog is built and configured once here, so later show calls reuse the same
        // instance.
        waitingDialog = new ProgressDialog(this);
        this.setWaitingDialog();
        edtUsername.setText(Host.getNick());
        tv_old_tel.setText(Host.getTel());

        // For warmtag 2 or 3 the phone section is opened at start; for any other value it keeps
        // the visibility the layout gives it until the edit icon is tapped.
        if(Host.getWarmtag()==2 || Host.getWarmtag()==3) {
            // A current number whose length is not 11, or that equals 12345678900, counts as
            // having no usable old number: the old-code row is hidden and the labels switch. For
            // example, a 10-character number hides the old-code row.
            if(tv_old_tel.getText().toString().length() != 11 || tv_old_tel.getText().toString().equals("12345678900")){
                tv_tel_new.setText(getString(R.string.smstel));
                tv_tel_yzm.setText(getString(R.string.shoujiyanzm_));
                ll_old_yzm.setVisibility(View.GONE);
            }
            if(Host.getAccType()!=1){                           // only account type 1 enters SMS codes
                // Hiding both code rows leaves non-type-1 accounts only the new-number field, and
                // editLogin then sends ntel without nyzm or oyzm.
                ll_new_yzm.setVisibility(View.GONE);
                tv_tel_new.setText(getString(R.string.smstel));
                tv_tel_yzm.setText(getString(R.string.shoujiyanzm_));
                ll_old_yzm.setVisibility(View.GONE);
            }
            ll_edtel.setVisibility(View.VISIBLE);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLogin();
            }
        });
        // Toggles the phone section. Opening it repeats the row-hiding rules from initView, so the
        // section looks the same however it was opened; closing only hides the container.
        findViewById(R.id.img_edit_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ll_edtel.getVisibility() == View.GONE) {
                    if(tv_old_tel.getText().toString().length() != 11 || tv_old_tel.getText().toString().equals("12345678900")){
                        tv_tel_new.setText(getString(R.string.smstel));
                        tv_tel_yzm.setText(getString(R.string.shoujiyanzm_));
                        ll_old_yzm.setVisibility(View.GONE);
                    }
                    if(Host.getAccType()!=1){                           // only account type 1 enters SMS codes
                        tv_tel_new.setText(getString(R.string.smstel));
                        tv_tel_yzm.setText(getString(R.string.shoujiyanzm_));
                        ll_new_yzm.setVisibility(View.GONE);
                        ll_old_yzm.setVisibility(View.GONE );
                    }
                    ll_edtel.setVisibility(View.VISIBLE);
                }else {
                    ll_edtel.setVisibility(View.GONE);
                }
            }
        });

        // Asks for confirmation before requesting a code for the current number; the negative
        // button does nothing beyond closing the dialog.
        btn_gettel0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
                builder.setTitle(getString(R.string.quedingfasong) + "?");
                builder.setMessage(getString(R.string.meifasongyitiiaodxin));
                builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyInfoActivity.this.sendOldTel();
                    }
                });
                builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        btn_gettel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run before requesting a code for the new number. The old code is needed
                // only when the old number is usable. The new number must be 11 characters and
                // differ from the old one. For example, an 11-character old number with an empty
                // code field stops here with a prompt. sendNewTel then sends the old code together
                // with the new number.
                if(tv_old_tel.getText().toString().length() == 11 && !tv_old_tel.getText().toString().equals("12345678900") && et_tel_yzm.getText().toString().equals("")){
                    MyInfoActivity.this.showProblem(getString(R.string.qingshuruyuanshoujiyzm));
                    return;
                }
                if(et_tel_new.getText().toString().length() != 11){
                    MyInfoActivity.this.showProblem(getString(R.string.qingshuru11weixinshouji));
                    return;
                }
                if(et_tel_new.getText().toString().equals(tv_old_tel.getText().toString())){
                    MyInfoActivity.this.showProblem(getString(R.string.yuanshoujihaohexinshoujixiangtong));
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
                builder.setTitle(getString(R.string.quedingfasong) + "?");
                builder.setMessage(getString(R.string.meifasongyitiiaodxin));
                builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyInfoActivity.this.sendNewTel();
                    }
                });
                builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

    }

    /**
     * The waiting dialog closes on the back key or its negative button, but not on an outside
     * touch. Closing it only dismisses it: the request keeps running, and its result still reaches
     * uiHandler.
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
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Validates the form, builds the JSON body and posts it; EditLoginCallback turns the reply
     * into a uiHandler message.
     */
    protected void editLogin() {
        if(Host.getAccType()==1){
            // A type-1 account whose current number is not 11 characters cannot save while the
            // phone section is closed, so it must enter a new number first.
            if(tv_old_tel.getText().toString().length() != 11 && ll_edtel.getVisibility() == View.GONE) {
                MyInfoActivity.this.showProblem(getString(R.string.qingxiugaishoujihao));
                return;
            }
        }

        // loginid, na and ps are always sent, even when a field is an empty string.
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("na", edtUsername.getText().toString());
        jo.put("ps", edtPassowrd.getText().toString());

        // Phone keys are added only while the section is open. Any open section needs an
        // 11-character new number, whatever the account type.
        if(ll_edtel.getVisibility() != View.GONE) {
            if(et_tel_new.getText().toString().equals("") || et_tel_new.getText().toString().length() != 11) {
                MyInfoActivity.this.showProblem(getString(R.string.qingshuru11weixinshouji));
                return;
            }
            jo.put("ntel", et_tel_new.getText().toString());

            if(Host.getAccType()==1) {               // only account type 1 sends SMS codes
                // The new-number code is required here. The old code is added as oyzm only when
                // the old number is usable, matching the check the btn_gettel1 handler makes
                // before a code is requested.
                if(et_tel_new_yzm.getText().toString().equals("")) {
                    MyInfoActivity.this.showProblem(getString(R.string.qingshuruxinshoujiyzm));
                    return;
                }
                jo.put("nyzm", et_tel_new_yzm.getText().toString());
                if(tv_old_tel.getText().toString().length() == 11 && !tv_old_tel.getText().toString().equals("12345678900")){
                    if(et_tel_yzm.getText().toString().equals("")){
                        MyInfoActivity.this.showProblem(getString(R.string.qingshuruyuanshoujiyzm));
                        return;
                    }
                    jo.put("oyzm", et_tel_yzm.getText().toString());
                }
            }

        }
        // Connect, read and write each time out after 5000 ms. editLogin does not show
        // waitingDialog, so uiHandler's dismiss has nothing to close for this request.
        OkHttpUtils
                .postString()
                .url(Host.getEditLoginUrl())
               .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new EditLoginCallback());
    }

    /**
     * smstp 1 goes with the code request for the current number. runOnUiThread shows the dialog at
     * once when already on the main thread, as it is when called from the dialog click.
     */
    protected void sendOldTel() {
        runOnUiThread(() -> waitingDialog.show());

        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("smstp", 1);

        OkHttpUtils
                .postString()
                .url(Host.getEdit_YzmUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new sendOldTelCallback());
    }

    /**
     * Unlike sendOldTel, this posts the typed old code and the new number, with no smstp, to a
     * different URL.
     */
    protected void sendNewTel() {
        runOnUiThread(() -> waitingDialog.show());

        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("oldYzm", et_tel_yzm.getText().toString());
        jo.put("newTel", et_tel_new.getText().toString());

        OkHttpUtils
                .postString()
                .url(Host.getNewTel_YzmUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new sendNewTelCallback());
    }

    /**
     * Reads result from the reply. Result 200 puts value.t in msg.obj with code 2. A value of
     * "nocredit" gives code 3. Any other result gets error text from ErrorCodeUtils with code 0. A
     * parse or cast failure gets a generic failure text with code 0.
     */
    public class sendOldTelCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // what starts at 0, so the error branches only need to set the text.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map map = null;
            try {
                String body = response.body().string();
                String header = response.headers().toString();
                map = (JSONObject) JSONObject.parseObject(body);
                // A reply with no result key makes this unboxing throw, which the catch reports as
                // a generic failure.
                int result = (int) map.get("result");
                if (result == 200) {
                    msg.obj =  ((JSONObject) map.get("value")).getString("t");
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                } else {
                    if(map.containsKey("value")) {
                        // The nocredit case returns early so it skips the ErrorCodeUtils text and
                        // the dialog offers SmsActivity instead.
                        if (map.get("value").equals("nocredit")) {
                            msg.what = 3;
                            uiHandler.sendMessage(msg);
                            return map;
                        }
                    }
                    String s = ErrorCodeUtils.getError(MyInfoActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + s;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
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
     * Same handling as sendOldTelCallback, but success uses code 4, so uiHandler hides btn_gettel1
     * instead of btn_gettel0.
     */
    public class sendNewTelCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map map = null;
            try {
                String body = response.body().string();
                String header = response.headers().toString();
                map = (JSONObject) JSONObject.parseObject(body);
                int result = (int) map.get("result");
                if (result == 200) {
                    msg.obj = ((JSONObject) map.get("value")).getString("t");
                    msg.what = 4;
                    uiHandler.sendMessage(msg);
                } else {
                    if(map.containsKey("value")) {
                        if (map.get("value").equals("nocredit")) {
                            msg.what = 3;
                            uiHandler.sendMessage(msg);
                            return map;
                        }
                    }
                    String s = ErrorCodeUtils.getError(MyInfoActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + s;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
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
     * Success needs both result 200 and no value key in the reply. Result 200 with a value still
     * reports the save as failed with code 0. A thrown exception uses its own failure string
     * rather than the request-failed text.
     */
    public class EditLoginCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map map = null;
            try {
                String body = response.body().string();
                String header = response.headers().toString();
                map = (JSONObject) JSONObject.parseObject(body);
                int result = (int) map.get("result");
                if (result == 200) {
                    if(map.get("value") == null){
                        msg.obj = getString(R.string.xiugaigerenxinxichen) + "! ";
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }else {
                        msg.obj =  getString(R.string.xiugaigerenxinxishib) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    String s = ErrorCodeUtils.getError(MyInfoActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.xiugaigerenxinxishib) + "! " + s;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.xiugaigerenxinxiyich) + "! ";
                uiHandler.sendMessage(msg);
            }

            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Built as a field on the thread that creates the activity, so handleMessage runs on the main
     * thread, where the dialogs must be shown.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try{
                // Dismissing a dialog that is not showing has no effect; the try keeps any failure
                // here from blocking the message below.
                waitingDialog.dismiss();
            }catch (Exception e){}
            // Codes: 0 shows msg.obj as an error; 1 confirms the save; 2 and 4 report a sent code;
            // 3 reports nocredit.
            switch (msg.what) {
                case 0:
                    showProblem((String) msg.obj);
                    break;
                case 1:{
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After a save, Host.clearBuffer runs before LoginActivityEx starts,
                            // so the user signs in again with the new details. This activity is
                            // not finished here.
                            Intent intent = new Intent(MyInfoActivity.this, LoginActivityEx.class);
                            Host.clearBuffer();
                            startActivity(intent);
                        }
                    });
                    builder.setMessage(getString(R.string.xiugaigerenxinxichen) + "! " + getString(R.string.qingchongxindengliu) );
                    builder.show();
                }
                break;
                case 2:
                    // Hiding the button blocks a second request for the old number's code. msg.obj
                    // is the value.t string from the reply, placed inside the notice.
                    btn_gettel0.setVisibility(View.GONE);
                    showProblem(getString(R.string.注意验证码已下发至) + msg.obj + "，" + getString(R.string.请查收));
                    break;
                case 3:{
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
                    builder.setTitle(getString(R.string.duanxinyuebuzu));
                    builder.setMessage(getString(R.string.quedingqianwangchongzhi) + "？");
                    // Only the positive button leads anywhere, opening SmsActivity; the negative
                    // button just closes the dialog.
                    builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyInfoActivity.this, SmsActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                break;
                case 4:
                    // Hides the new-number code button once its code is sent, matching code 2 for
                    // the old number.
                    btn_gettel1.setVisibility(View.GONE);
                    showProblem(getString(R.string.注意验证码已下发至) + msg.obj + "，" + getString(R.string.请查收));
                    break;

            }

            // Returning false also passes the message to the Handler's own handleMessage, which
            // does nothing here.
            return false;
        }
    });
    /**
     * Shows msg in a dialog with a single button. Exceptions are ignored, so a late response
     * arriving after the window is gone does not crash the app.
     */
    public void showProblem(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(msg);
            builder.show();
        } catch (Exception e) {
        }
    }

}
