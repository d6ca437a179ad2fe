/*
 * Signs the user in and starts the logged-in part of the app. initView restores the account name
 * and the agreement box from the default SharedPreferences. It also wires the language spinner,
 * the two text links and the login button. login checks the fields locally, then posts a JSON
 * LoginRequest. LoginCallback parses the answer and sends uiHandler message 0 (toast, button
 * enabled again) or 1 (push registered, HomePageActivity opened). A new language choice is saved
 * and the activity is recreated to redraw in it.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.MyApplication;
import com.evdavan.william.entity.bean.LoginResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.LanguageUtil;
import com.evdavan.william.vo.LoginRequest;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Log-in screen every start and re-login path opens. It posts the account and password, keeps the
 * returned session in Host, stores the preferences StartPageActivity reads (agreeme, guanggao_max,
 * guanggao_supplier, language), registers push and opens the home page.
 */
public class LoginActivityEx extends AppCompatActivity {
    /**
     * Indexed like the language spinner: 0 Chinese, 1 English, 2 Vietnamese, as LanguageUtil
     * numbers them in Host.lanuage.
     */
    private static final String[] LANGUAGES = {"zh", "en", "vi"};
    /**
     * Bound once in initView. login reads the inputs, and uiHandler enables btn_login again after
     * a failure.
     */
    private EditText et_login_name, et_login_psw;
    private CheckBox cb_agree;
    private Button btn_login;

    /**
     * what 0 toasts msg.obj, what 1 opens the home page after a successful log-in.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // LoginCallback builds these messages off the main thread. This handler was created
            // with the activity on the main thread, so the view work below runs there.
            switch (message.what) {
                case 0:
                    // Every failure path sends what 0, so the button that login disabled is usable
                    // again. A null obj only skips the toast.
                    btn_login.setEnabled(true);
                    if (message.obj != null) {
                        Toast.makeText(LoginActivityEx.this, message.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Push is registered only here, after parseNetworkResponse has put the new
                    // session into Host. The log-in screen is finished so Back does not return to
                    // it.
                    MyApplication.myApplication.registerPush();
                    startActivity(new Intent(LoginActivityEx.this, HomePageActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ex);
        initView();
    }

    private void initView() {
        et_login_name = (EditText) findViewById(R.id.et_login_name);
        et_login_psw = (EditText) findViewById(R.id.et_login_psw);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        btn_login = (Button) findViewById(R.id.btn_login);
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the last account that logged in successfully. agreeme is saved as true only on
        // a successful log-in, so the box starts ticked from then on.
        et_login_name.setText(settings.getString("loginname", ""));
        cb_agree.setChecked(settings.getBoolean("agreeme", false));

        Spinner sp_language = (Spinner) findViewById(R.id.sp_language);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{"中文", "English", "Tiếng Việt"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_language.setAdapter(adapter);
        // Host.lanuage indexes both the spinner and LANGUAGES. The check below ignores any
        // selection of the current index, such as the one a spinner reports for its starting item.
        sp_language.setSelection(Host.lanuage);
        sp_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == Host.lanuage) {
                    return;
                }
                // Saved before recreate so the choice outlives this screen; for example position 2
                // stores vi.
                settings.edit().putString("language", LANGUAGES[position]).apply();
                LanguageUtil.changeAppLanguage(LoginActivityEx.this, LANGUAGES[position]);
                // recreate rebuilds the screen so its strings load in the newly set language.
                recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ((TextView) findViewById(R.id.tv_privacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy("0");
            }
        });
        ((TextView) findViewById(R.id.tv_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy("1");
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * The tp extra tells PrivacyActivity which text to show: 0 from tv_privacy, 1 from
     * tv_agreement.
     */
    private void showPrivacy(String tp) {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("tp", tp);
        startActivity(intent);
    }

    protected void login() {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        String name = et_login_name.getText().toString().trim();
        String psw = et_login_psw.getText().toString();
        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.zhanghaobunengweikon), Toast.LENGTH_SHORT).show();
            return;
        }
        if (psw.equals("")) {
            Toast.makeText(this, getString(R.string.mimabunengweikong), Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order, so only the first problem is toasted. The box must be ticked on
        // every attempt.
        if (!cb_agree.isChecked()) {
            Toast.makeText(this, getString(R.string.qingxiantongyixieyi), Toast.LENGTH_SHORT).show();
            return;
        }
        // Besides the credentials, the request carries the app's version name and the language
        // index, for example 1 for English.
        LoginRequest request = new LoginRequest();
        request.setNam(name);
        request.setPsw(psw);
        request.setAndroidV(BuildConfig.VERSION_NAME);
        request.setLanuage(Host.lanuage);
        // Disabled to stop a second request; uiHandler enables it again on what 0, and on success
        // the activity finishes instead.
        btn_login.setEnabled(false);
        // Connect, read and write each time out after 10 seconds, and a timeout reaches onError.
        OkHttpUtils.postString()
                .url(Host.getLoginUrl())
                .content(JSON.toJSONString(request))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(10 * 1000)
                .readTimeOut(10 * 1000)
                .writeTimeOut(10 * 1000)
                .execute(new LoginCallback(name));
    }

    /**
     * Keeps the session in Host and the preferences on the network thread, then asks uiHandler to
     * open the home page.
     */
    public class LoginCallback extends Callback<Map> {
        /**
         * The trimmed account from login, kept so it is saved as loginname only after the server
         * accepts it.
         */
        private final String name;

        LoginCallback(String name) {
            this.name = name;
        }

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // what starts as 0, so any path that does not reach the success branch is reported as
            // a failure.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map map = null;
            try {
                // Any exception here lands in the catch below and becomes a toast, from an
                // unreadable body to JSON without a result.
                String string = response.body().string();
                map = JSONObject.parseObject(string);
                // 200 is success. Any other result is passed with value to ErrorCodeUtils to build
                // the message.
                if ((int) map.get("result") == 200) {
                    LoginResponse login = JSONObject.parseObject(map.get("value").toString(), LoginResponse.class);
                    Host.clearBuffer();
                    Host.setApikey(login.getApiKey());
                    Host.setLoginid(login.getLoginID());
                    Host.setId(login.getID());
                    Host.setNick(login.getName());
                    Host.setTel(login.getTel());
                    Host.setAccType(login.getAccType());
                    Host.setOwnerID(login.getOwnerID());
                    Host.setOwnerLoginID(login.getOwnerLoginID());
                    Host.setPersonLimit(login.getPersonLimit());
                    Host.setNoticeText(login.getNoticeText());
                    Host.setCcid_showpay(login.getCcid_showpay());
                    Host.setWarmtag(login.getWarmtag());
                    Host.setWxMerchIdx(login.getWxAppIdx());
                    // The two Alipay fields are written only when the server sends them, so a null
                    // leaves Host's current value in place.
                    if (login.getAlipayType() != null) {
                        Host.setAlipayType(login.getAlipayType());
                    }
                    if (login.getAlipayStatus() != null) {
                        Host.setAlipayStatus(login.getAlipayStatus());
                    }
                    Host.setAlipayAccount(login.getAlipayAccount());
                    Host.setAlipayRealName(login.getAlipayRealName());
                    Host.setIsNewsLogin(true);
                    Host.isfirst_start = false;
                    // The WeChat API object is created with the first entry of Host.wxAppid.
                    Host.wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), Host.wxAppid[0]);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivityEx.this).edit();
                    editor.putString("loginname", name);
                    editor.putBoolean("agreeme", true);
                    // If the server sends no ad settings, guanggao_max falls back to -1 and
                    // guanggao_supplier to 1.
                    editor.putInt("guanggao_max", login.getGg_max() == null ? -1 : login.getGg_max());
                    editor.putInt("guanggao_supplier", login.getGg_supper() == null ? 1 : login.getGg_supper());
                    editor.putString("language", LANGUAGES[Host.lanuage]);
                    // apply writes to disk in the background, but the new values are already
                    // visible in memory to the screens that follow.
                    editor.apply();
                    message.what = 1;
                } else {
                    message.obj = getString(R.string.qingqiushibai) + "! "
                            + ErrorCodeUtils.getError(LoginActivityEx.this, (Integer) map.get("result"), map.get("value"));
                }
            } catch (Exception e) {
                // Also catches a result that is not an integer, or a success answer whose value is
                // null and makes toString throw.
                message.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
            }
            uiHandler.sendMessage(message);
            // The map goes on to onResponse, which only logs; everything the user sees was already
            // sent through uiHandler.
            return map;
        }

        @Override
        public void onError(Call call, final Exception e, int i) {
            Message message = uiHandler.obtainMessage();
            // Transport failures such as timeouts or refused connections arrive here and not in
            // parseNetworkResponse.
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
