/*
 * Shows the installed app's version next to the latest version a server reports, and reveals an
 * update button when the server's version code is higher. onCreate reads the installed version
 * code and name, then initView sets up the views and posts a fixed JSON request.
 * GetUpdateInfoCallback parses the reply, keeps the first update entry in updateInfoResponse and
 * always sends uiHandler a what-0 message. The handler for that message fills the labels, runs
 * checkUpdate and shows any error text as a toast. The update button opens a web page keyed by
 * this app's package name.
 */
package com.evdavan.william.evdavan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.entity.bean.ResultBodyEx;
import com.evdavan.william.entity.bean.UpdateInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.GetuiRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 版本自动更新
 */
public class UpdateAppActivity extends AppCompatActivity {

    private static final String TAG = "UpdateAppActivicity";
    private static String PACKAGE_NAME = "";
    private static String APP_NAME = "cyiot";
    //版本名
    private String versionName;
    /**
     * Installed version code that checkUpdate compares with the server's code; it stays 0 if the
     * package lookup fails, so then any positive server code shows the button.
     */
    private int versionCode;
    private ProgressDialog progressDialog;

    private GetuiRequest getuiRequest = new GetuiRequest();

    private TextView tvCurrVersion;
    private TextView tvUpdateVersion;
    private Button btnUpdate;
    private TextView tvIsDownLoad;

    //版本更新信息bean
    private UpdateInfoResponse updateInfoResponse;
    private boolean isLoading; //默认未加载
    private long downloadId; //下载更新app 标识


    private int REQUEST_CODET = 202;

    /**
     * Callbacks post here so that view updates and toasts run through this handler rather than in
     * the network callback; returning false lets the Handler's own handleMessage run as well.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String txt = null;
            // Message 0 refreshes both labels, re-checks for an update and toasts msg.obj when it
            // is set; message 1 only toasts.
            switch (msg.what) {
                case 0:  //获取版本更新信息
                    tvCurrVersion.setText(versionName);
                    // Stays null when the request failed or the server list was empty, so the
                    // update label keeps its layout text.
                    if (updateInfoResponse != null) {
                        tvUpdateVersion.setText(updateInfoResponse.getVERSION());
                    }
                    checkUpdate();
                    txt = (String) msg.obj;
                    if (txt != null) {
                        Toast.makeText(UpdateAppActivity.this, txt, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    txt = (String) msg.obj;
                    if (txt != null) {
                        Toast.makeText(UpdateAppActivity.this, txt, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        // Read before initView because initView starts the request, and checkUpdate compares
        // against this value once the reply arrives.
        versionCode = getVersionCode();
        versionName = getVersionName();

        try {
            PACKAGE_NAME = getBaseContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    /**
     * 获取版本号
     */
    protected int getVersionCode() {
        int versionCode = 0;
        try {
            // Flags 0 ask only for basic package info; if the lookup throws, the method returns 0.
            versionCode = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本Name
     */
    protected String getVersionName() {
        // If the lookup throws, the empty string is returned and becomes the current-version
        // label.
        String versionName = "";
        try {
            versionName = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    private void initView() {
        //初始化TextView 版本号
        tvCurrVersion = findViewById(R.id.tv_cur_version);
        tvUpdateVersion = findViewById(R.id.tv_update_version);
        tvIsDownLoad = findViewById(R.id.tv_update_is_download);
        btnUpdate = findViewById(R.id.btn_update_app);
        // Kept hidden until checkUpdate finds a newer version; nothing shown here makes
        // tvIsDownLoad visible.
        btnUpdate.setVisibility(View.INVISIBLE);
        tvIsDownLoad.setVisibility(View.INVISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_update);
        toolbar.setNavigationIcon(R.mipmap.back);

        toolbar.setTitle("");

        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("toolbar clicked...");
                finish();

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intit_getClick();

            }
        });
        // Fixed request body fields (empty client id, device type "2", status "1") that
        // getUpdateInfo serializes for every check.
        getuiRequest.setIdx(1);
        getuiRequest.setId(1);
        getuiRequest.setClientid("");
        getuiRequest.setDeviceType("2");
        getuiRequest.setStatus("1");
        getUpdateInfo();
    }

    /**
     * 获取服务器app版本信息
     */
    protected void getUpdateInfo() {

        // fastjson converts the bean through its getters; connect, read and write timeouts are
        // each 5000 ms.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(getuiRequest);

        OkHttpUtils.postString()
                .url(Host.getGetuiUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetUpdateInfoCallback());
    }

    /**
     * 判断是否需要更新
     */
    protected void checkUpdate() {
        if (updateInfoResponse != null) {
            // For example, installed 3 and server 5 show the button when Host.getId() is anything
            // but 2; with id 2, a null server code, or server 3, it stays hidden. Nothing here
            // hides it again once shown.
            if (updateInfoResponse.getVERSIONCODE() != null && versionCode < updateInfoResponse.getVERSIONCODE() &&
                    Host.getId() != 2) {
                btnUpdate.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 点击事件
     */
    private void intit_getClick() {
        //需要在市场写真实的包名
        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
        // Opens the page with whichever app handles an http link for ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * parseNetworkResponse does all the parsing and messaging; onResponse only logs, and onError
     * reports transport failures.
     */
    public class GetUpdateInfoCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // what is 0 on both the success and error paths, so the labels refresh and checkUpdate
            // runs either way.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map result = null;
            try {
                String string = response.body().string();
                response.headers().toString();
                result = JSONObject.parseObject(string);
                // A missing or non-integer "result" field throws here, and the catch below turns
                // that into an error toast.
                if ((Integer) result.get("result") == 200) {
                    ResultBodyEx<List<UpdateInfoResponse>> updateInfo;
                    updateInfo = JSON.parseObject(string, new TypeReference<ResultBodyEx<List<UpdateInfoResponse>>>() {
                    });
                    List<UpdateInfoResponse> value = updateInfo.getVal();
                    // An empty list keeps the previously stored entry, which is null on the first
                    // check; the message then carries no text, so no toast appears.
                    if (value.size() > 0) {
                        updateInfoResponse = value.get(0);
                    }
                    uiHandler.sendMessage(msg);
                } else {
                    // Error text is built from the numeric result code and the "value" field and
                    // appended to the check-request string.
                    String err = ErrorCodeUtils.getError(UpdateAppActivity.this, (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.jiancegengxinqingqiu) + "! " + err;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.jiancegengxinqingqiu) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // Stays null if parsing failed before assignment; the map reaches onResponse, which
            // does not use it.
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // Uses what 0 as well, so after a network failure the current version still shows and
            // checkUpdate runs with whatever entry was stored.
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
}
