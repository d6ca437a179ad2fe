/*
 * A form screen that creates a user or, when started with a userInfo JSON string extra, edits that
 * user. In edit mode the fields are prefilled from the record's Nam, note and Tel, and the request
 * goes to the edit URL with the record's idx; otherwise it goes to the add URL. Submit validates
 * the name and phone, then POSTs a JSON body. EditUserCallback passes the outcome to uiHandler,
 * which shows a toast and, on success, closes the screen. FreezeNewUserActivity reloads its list
 * in onResume, so a user saved here shows up on return.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class FreezeNewUserAddActivity extends AppCompatActivity {
    private EditText et_name,et_note,et_tel;
    private Button btn_submit;
    private TextView tv_t;
    /**
     * Null means add mode. It is set only from the userInfo extra in onCreate, and the heading,
     * prefill and URL choice all depend on it.
     */
    private JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user_add);
        // Parsed before initView, because initView reads it to choose the heading and prefill the
        // fields.
        if (getIntent().hasExtra("userInfo"))
            userInfo = JSONObject.parseObject(getIntent().getStringExtra("userInfo"));
        initView();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_note = (EditText) findViewById(R.id.et_note);
        et_tel = (EditText) findViewById(R.id.et_tel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_t = (TextView) findViewById(R.id.tv_t);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 设置导航栏图标
        toolbar.setNavigationIcon(R.mipmap.back);
        // 设置主标题
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // 设置导航栏图标的点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The incoming record uses capitalized keys Nam and Tel, while editUser sends lowercase
        // nam and tel.
        if (userInfo != null) {
            tv_t.setText(getString(R.string.xiugaichongdianzhuangyonghu));
            et_name.setText(userInfo.getString("Nam"));
            et_note.setText(userInfo.getString("note"));
            et_tel.setText(userInfo.getString("Tel"));
        } else
            tv_t.setText(getString(R.string.xinzengchongdianzhuangyonghu));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValid())
                    editUser();
            }
        });
    }

    /**
     * Name and phone must each contain a non-space character, so "  " fails; the note may be
     * empty. The first failure shows its toast and returns, so only one message appears at a time.
     */
    protected boolean checkValid() {
        String name = et_name.getText().toString(), tel = et_tel.getText().toString();
        if (name == null || name.trim().equals("")) {
            Toast.makeText(FreezeNewUserAddActivity.this, getString(R.string.yonghumingbunengweik) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tel == null || tel.trim().equals("")) {
            Toast.makeText(FreezeNewUserAddActivity.this, getString(R.string.shoujihaomabunengwei) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The three fields are sent exactly as typed, without trimming, so a name padded with spaces
     * passes checkValid and is sent padded.
     */
    private void editUser() {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("loginid", Host.getLoginid());
        jsonParam.put("nam", et_name.getText().toString());
        jsonParam.put("tel", et_tel.getText().toString());
        jsonParam.put("note", et_note.getText().toString());

        String url;
        if (userInfo == null)
            url = Host.freezenew_user_addUrl();
        else {
            url = Host.freezenew_user_editUrl();
            // Only edit requests carry idx, taken from the opened record.
            jsonParam.put("idx", userInfo.getIntValue("idx"));
        }
        OkHttpUtils
                .postString()
                .url(url)
                .content(jsonParam.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new EditUserCallback());
    }

    public class EditUserCallback extends Callback<Map> {
        /**
         * msg.what starts at 0, so every path except a 200 result reports failure. A missing
         * result makes the Integer unboxing throw, and the catch reports it with the exception
         * message.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // 解析服务器端响应的数据
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resMap = null;
            try {
                String respbody = response.body().string();
                String headers = response.headers().toString();
                resMap = JSONObject.parseObject(respbody);
                if ((Integer) resMap.get("result") == 200) {
                    msg.what = 1;
                    msg.obj = getString(R.string.caozuochenggong) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    // 设置服务器错误
                    String error = ErrorCodeUtils.getError(FreezeNewUserAddActivity.this,
                            (Integer) resMap.get("result"),
                            resMap.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return resMap;
        }

        /**
         * Request failures are shown as a toast, the same way as server errors, and are also
         * logged.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            // 发送错误消息到主线程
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

    /**
     * Case 1 shows the success toast and closes the form, returning to the list, which reloads in
     * its onResume. Case 0 only shows a toast and keeps the form open so the user can correct it
     * and submit again.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 更新ui
            String msgobj;
            switch (msg.what) {
                case 0:
                    // 错误消息
                    msgobj = (String) msg.obj;
                    Toast.makeText(FreezeNewUserAddActivity.this, msgobj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    msgobj = (String) msg.obj;
                    Toast.makeText(FreezeNewUserAddActivity.this, msgobj,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            return false;
        }
    });
}
