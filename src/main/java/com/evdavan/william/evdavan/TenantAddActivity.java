/*
 * Collects a new user's nickname, account, phone and a password typed twice, checks them locally,
 * and posts them as JSON to the add-user URL from Host. The user type starts from the "userType"
 * intent extra and then follows the radio group, as 3 for rb_saler and 6 otherwise. The OkHttp
 * callback parses the reply on the network thread and passes results to uiHandler as messages:
 * what 0 shows a toast and what 1 reports success. On success with type 3, a dialog opens
 * TenantLimitActivity with tenantInfoForLimit; any other type shows a toast and finishes.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.AddUserRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class TenantAddActivity extends AppCompatActivity{
    private EditText et_nick;
    private EditText et_account;
    private EditText et_tel;
    private Button btnAdd;
    private EditText et_psw1;
    private EditText et_psw2;
    private RadioButton rb_user;
    private RadioButton rb_saler;
    private TextView tv_t;
    /**
     * Sent as the UT field; the code only ever stores 3 or 6 here.
     */
    private int usertype = 6;
    /**
     * Filled with the account and name in addUser and with the returned value after a successful
     * reply, then passed as the "tenantInfo" extra.
     */
    private TenantInfoResponse tenantInfoForLimit = new TenantInfoResponse();
    RadioGroup rg_tp;
    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the checked id from the group rather than checkedId; any id other than the two
            // buttons leaves usertype unchanged.
            switch(group.getCheckedRadioButtonId()){
                case R.id.rb_saler:
                    usertype = 3;
                    break;
                case R.id.rb_user:
                    usertype = 6;
                    break;
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_add);
        // A missing extra defaults to 6, and any value other than 3 is forced to 6, so later
        // branches see only these two values.
        usertype = getIntent().getIntExtra("userType", 6);
        if (usertype != 3)
            usertype = 6;
        // Runs after usertype is normalized because initView picks the title from it.
        initView();
    }

    private void initView(){
        et_nick = (EditText) findViewById(R.id.et_nick);
        et_account = (EditText) findViewById(R.id.et_account);
        et_tel = (EditText) findViewById(R.id.et_tel);
        btnAdd = (Button) findViewById(R.id.btn_add_tenant);
        et_psw1 = (EditText) findViewById(R.id.et_psw1);
        et_psw2 = (EditText) findViewById(R.id.et_psw2);
        rb_user = (RadioButton) findViewById(R.id.rb_user);
        rb_saler = (RadioButton) findViewById(R.id.rb_saler);
        tv_t = (TextView) findViewById(R.id.tv_t);


        rg_tp = (RadioGroup)findViewById(R.id.rg_tp);
        rg_tp.setOnCheckedChangeListener(listen);


        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar_tenant_add);
        toolbar2.setNavigationIcon(R.mipmap.back);
        if (usertype==3){
            tv_t.setText(R.string.newadmin);
        }else{
            tv_t.setText(R.string.newuser);
        }
        toolbar2.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenantAddActivity.this.finish();
            }
        });
        //设置按钮
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when every local check passes; checkValid shows its own
                // toast on failure.
                if (checkValid()) {
                    //调用服务器进行添加
                    addUser();
                }
            }
        });
    }

    private void addUser(){
        AddUserRequest addUserRequest = new AddUserRequest();
        addUserRequest.setLoginid(Host.getLoginid());
        addUserRequest.setUN(et_nick.getText().toString());
        addUserRequest.setUI(et_account.getText().toString());
        addUserRequest.setTel(et_tel.getText().toString());
        // The int is sent as text, for example 3 becomes "3".
        addUserRequest.setUT(usertype+"");
        addUserRequest.setPsw(et_psw1.getText().toString());
        // fastjson builds the JSON object from the bean's getters, so the key names come from
        // AddUserRequest.
        JSONObject param = (JSONObject) JSON.toJSON(addUserRequest);
        // Saved now so the limit screen can show the new account and name after a successful
        // reply.
        tenantInfoForLimit.setAdminID(addUserRequest.getUI());
        tenantInfoForLimit.setName(addUserRequest.getUN());
        // Each of connect, read and write is limited to 5000 ms; a timeout ends in onError.
        OkHttpUtils.postString()
                .url(Host.getAddUserUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new AddUserCallback());
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. For example, an
     * account of "  abc " trims to "abc" with length 3 and fails the six-character minimum.
     */
    protected boolean checkValid(){
        boolean reValue = true;
        String nick = et_nick.getText().toString();
        String account = et_account.getText().toString();
        String tel = et_tel.getText().toString();
        String psw1 = et_psw1.getText().toString();
        String apsw = et_psw1.getText().toString();
        String psw2 = et_psw2.getText().toString();

        // Runs before the emptiness checks, so two empty passwords pass here and are rejected only
        // by the last check.
        reValue = apsw.equals(psw2);
        if (!reValue){
            Toast.makeText(TenantAddActivity.this, getString(R.string.mimashurubuyizhi)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Input made only of spaces counts as empty because of trim.
        reValue = nick!=null && !nick.trim().equals("");
        if (!reValue){
            Toast.makeText(TenantAddActivity.this, getString(R.string.nichenbunengweikong)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }

        reValue = account!=null && !account.trim().equals("");
        if (!reValue){
            Toast.makeText(TenantAddActivity.this, getString(R.string.zhanghaobunengweikon)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only with a non-blank account, so the length of the trimmed text alone decides.
        if (account!=null && !account.trim().equals("") && account.trim().length()<6){
            Toast.makeText(TenantAddActivity.this, R.string.userleng, Toast.LENGTH_SHORT).show();
            return false;
        }

        reValue = tel!=null && !tel.trim().equals("");
        if (!reValue){
            Toast.makeText(TenantAddActivity.this, getString(R.string.shoujihaomabunengwei)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }

        reValue = psw1!=null && !psw1.trim().equals("");
        if (!reValue){
            Toast.makeText(TenantAddActivity.this, getString(R.string.mimabunengweikong)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only reached after every check has passed, so this is true.
        return reValue;
    }


    /**
     * Built as a field, so it is created with the activity on the main thread and delivers to the
     * main looper, which lets the network callback update the UI. With what 0, obj holds the text
     * to show; with what 1, obj is not read.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    String alertMsg = (String) message.obj;
                    Toast.makeText(TenantAddActivity.this, alertMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (usertype==3){
                        AlertDialog.Builder builder = new AlertDialog.Builder(TenantAddActivity.this);
                        // Not cancelable, so only the positive button closes it; that button opens
                        // the limit screen without finishing this activity.
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(TenantAddActivity.this, TenantLimitActivity.class);
                                intent.putExtra("tenantInfo", tenantInfoForLimit);
                                // Tells the limit screen it was opened right after an add.
                                intent.putExtra("isfromAdd", true);
                                startActivity(intent);

                            }
                        });
                        builder.setMessage(getString(R.string.xinzengchenggong) + "，" + getString(R.string.jijiangqianwangshezh));
                        builder.show();
                    }else{
                        Toast.makeText(TenantAddActivity.this, getString(R.string.xinzengchenggong),
                                Toast.LENGTH_SHORT).show();
                        // Non-admin adds need no further setup, so the form closes.
                        TenantAddActivity.this.finish();
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Handles both the server's JSON reply and transport failures for the add request.
     */
    public class AddUserCallback extends Callback<Map>{

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {

            // Stays null when the body cannot be parsed, so onResponse can receive null.
            Map addUserResult = null;

            Message message = uiHandler.obtainMessage();
            // Defaults to a failure toast; it becomes 1 only when the result is 200.
            message.what = 0;
            try{

                String responseBody = response.body().string();
                String responseHeaders = response.headers().toString();

                addUserResult = JSONObject.parseObject(responseBody);
                // Expects integer "result" and "value" keys; a missing key or a key of another
                // type throws and is reported through the catch block as a failure.
                if ((int)addUserResult.get("result") == 200){
                    message.obj = getString(R.string.tianjiayonghuchenggo)+"! ";
                    message.what = 1;
                    uiHandler.sendMessage(message);
                    // On success, value is read as an integer and kept as the station index for
                    // the limit screen.
                    tenantInfoForLimit.setStation_index((int)addUserResult.get("value"));

                }else{
                    // ErrorCodeUtils turns the result code and value into text that is added after
                    // the failure prefix.
                    String error = ErrorCodeUtils.getError(TenantAddActivity.this, (int)addUserResult.get("result"), addUserResult.get("value"));
                    message.obj = getString(R.string.tianjiayonghuqingqiu)+"! "+error;
                    uiHandler.sendMessage(message);
                }
            }catch (Exception e){
                // Any read, parse or cast error becomes a failure toast that carries the exception
                // message.
                message.obj = getString(R.string.tianjiayonghuqingqiu)+"! "+e.getMessage();
                uiHandler.sendMessage(message);
            }
            return addUserResult;
        }

        @Override
        public void onError(Call call, Exception e, int i) {

            // Reached on transport failures such as timeouts; the error is shown as a toast and
            // also logged.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", "+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {

            // The parsed map is not used further because all UI work already went through
            // uiHandler.
            Log.e("TAG", "onResponse：complete");
        }
    }
}
