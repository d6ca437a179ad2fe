/*
 * Shows one fingerprint of a lock and lets the user delete it. After a confirmation dialog, the
 * TTLock client removes the fingerprint from the lock over Bluetooth. Only when that succeeds is a
 * JSON delete request posted to the server. Both steps report back by sending a Message to
 * uiHandler, which closes the progress dialog, then shows an error dialog for what 0 or toasts and
 * closes the screen for what 2. The "fingerInfo" and "lockInfo" extras must be in the starting
 * intent, because initView reads them at once.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.ttlockFingerResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Screen state is filled once in onCreate, and the delete flow reads lockInfo and fingerInfo again
 * inside its callbacks.
 */
public class LockFingerEditActivity extends AppCompatActivity {

    LinearLayout ll_dele;
    TextView tv_ic, tv_nam, tv_dt;
    ttlocksResponse lockInfo;
    ttlockFingerResponse fingerInfo;
    private ProgressDialog waitingDialog;//菊花转
    /**
     * When check() returns true, both the toolbar back handler and the delete row handler return
     * without acting.
     */
    AntiShake onlyClickOne = new AntiShake();//防止快速重复点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_finger_edit);

        // Both extras are cast straight to their bean types. If either is missing, the getters
        // called in initView or deleteFinger throw.
        fingerInfo = (ttlockFingerResponse)getIntent().getSerializableExtra("fingerInfo");
        lockInfo =  (ttlocksResponse)getIntent().getSerializableExtra("lockInfo");

        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result of 100 is passed on unchanged to this activity's caller, and this screen
        // closes too.
        if(100==resultCode) {
            setResult(100,null);
            this.finish();
        }
    }

    private void initView() {
        ll_dele = (LinearLayout) findViewById(R.id.ll_dele);
        tv_ic = (TextView) findViewById(R.id.tv_ic);
        tv_nam = (TextView) findViewById(R.id.tv_nam);
        tv_dt = (TextView) findViewById(R.id.tv_dt);

        waitingDialog = new ProgressDialog(this);
        // Must run after the dialog is created on the line above, since it configures that
        // instance.
        setWaitingDialog();

        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onlyClickOne.check()) return;
                finish();
            }
        });

        ll_dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                deleteFinger();
            }
        });

        tv_ic.setText(fingerInfo.getFingerprintNumber());
        tv_nam.setText(fingerInfo.getFingerprintName());
        // A zero start or end date shows the yongjiuyouxiao text. Otherwise both values go to new
        // Date(long) as epoch milliseconds. For example, start 0 with any end shows
        // yongjiuyouxiao, and only nonzero values on both sides produce the range text.
        if(fingerInfo.getStartDate()==0||fingerInfo.getEndDate()==0){
            tv_dt.setText(getString(R.string.yongjiuyouxiao));
        }
        else{
            // Formats in the device's default time zone and locale.
            SimpleDateFormat   formatter  =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tv_dt.setText(formatter.format(new Date(fingerInfo.getStartDate())) +" "
                    +getString(R.string.zhi) + " "
                    + formatter.format(new Date(fingerInfo.getEndDate())) + " "
                    + getString(R.string.jijianyouxiao));
        }
    }
    //设置菊花转
    protected void setWaitingDialog(){
        this.waitingDialog.setMessage(getString(R.string.loading));
        this.waitingDialog.setIndeterminate(true);
        this.waitingDialog.setCancelable(true);
        this.waitingDialog.setCanceledOnTouchOutside(false);
        // Both cancel paths here only dismiss the dialog. A lock or server call already started
        // still runs and later sends its message to uiHandler.
        this.waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        this.waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }



    /**
     * The Bluetooth delete starts only from the positive button, so closing the dialog any other
     * way changes nothing.
     */
    private void deleteFinger() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shanchu) + "?");
        builder.setMessage(getString(R.string.shifoushanchu) + "？");
        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The click listener already runs on the UI thread, so runOnUiThread runs each
                // lambda at once, in order. The dialog is therefore showing before
                // deleteFingerprint is called.
                runOnUiThread(() -> waitingDialog.show());
                runOnUiThread(() -> TTLockClient.getDefault().deleteFingerprint(
                        fingerInfo.getFingerprintNumber(),lockInfo.getLockData(),
                        lockInfo.getLockMac(), new DeleteFingerprintCallback() {
                            @Override
                            public void onDeleteFingerprintSuccess() {
                                // The server is told only after the lock confirms the deletion.
                                // Integer.valueOf parses the lockId text, so a non-numeric id
                                // throws here and no request is sent.
                                JSONObject json = new JSONObject();
                                json.put("loginid", Host.getLoginid());
                                json.put("lockId", Integer.valueOf(lockInfo.getLockId()));
                                json.put("fingerprintId", fingerInfo.getFingerprintId());
                                json.put("deleteType", 1);

                                // Connect, read and write each time out after 5000 ms.
                                // deleteFingerCallback turns the reply or error into a uiHandler
                                // message.
                                OkHttpUtils
                                        .postString()
                                        .url(Host.tt_deleteLock_fingerUrl())
                                        .content(json.toJSONString())
                                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                        .build()
                                        .connTimeOut(5000)
                                        .readTimeOut(5000)
                                        .writeTimeOut(5000)
                                        .execute(new deleteFingerCallback());
                            }

                            @Override
                            public void onFail(LockError error) {
                                //蓝牙删除失败
                                Message message = uiHandler.obtainMessage();
                                // Builds the error text as the mensuo label, then the lock alias
                                // in full-width parentheses, then the translated lock error. For
                                // example, alias "Front" gives mensuo + "（Front）" + the error
                                // text. Code 0 routes it to showProblem.
                                message.obj=getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"
                                        +ErrorCodeUtils.getTTLockError(LockFingerEditActivity.this,error.getIntErrorCode(),error.getDescription());
                                message.what = 0;
                                uiHandler.sendMessage(message);
                            }
                        })
                );
            }
        });
        // The listener does nothing itself, and AlertDialog still dismisses on the button press.
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }


    /**
     * Created with the activity, so it delivers on the main thread. That lets the lock and HTTP
     * callbacks hand UI work to it from any thread.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Every message dismisses the progress dialog first. Exceptions are swallowed, so
                // a dialog that is already dismissed does not stop the rest.
                waitingDialog.dismiss();
            }catch (Exception ex){}//先关闭菊花转
            String obj=null;
            switch (msg.what) {
                case 0:
                    // Senders of code 0 always put a String in obj, so the cast holds for messages
                    // from this screen.
                    obj=(String) msg.obj;
                    showProblem(obj);
                    return false;
                // Code 2 is success and then toasts msg.obj when it is present and closes the
                // screen. Code 0 and other codes return false and leave the screen open.
                case 2:
                    break;
                default:
                    return false;
            }
            obj=(String) msg.obj;
            // A null obj skips the toast, but the screen still closes.
            if(obj!=null) Toast.makeText(LockFingerEditActivity.this,obj, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    });
    //错误提示框

    public void showProblem(String msg) {
        // Any exception from building or showing the dialog is caught and dropped, so an error
        // report never takes the screen down.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(msg);
            builder.show();
        } catch (Exception ex) {
        }
    }

    //删除指纹的服务端回调
    public class deleteFingerCallback extends Callback<Map> {
        /**
         * Maps the server JSON to a uiHandler message. For example, {"result":200} gives what 2
         * with the shanchuchenggong text. {"result":500,"value":x} gives what 0 with requestfailed
         * plus the ErrorCodeUtils text for 500 and x.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            // Defaults to failure, so any path that does not reach result 200 reports an error.
            message.what=0;
            Map result=null;
            try {
                String str = response.body().string();
                Headers headers = response.headers();
                String head = headers.toString();
                result = JSONObject.parseObject(str);
                // A missing or non-integer "result" throws here and falls to the catch, which
                // sends the bare requestfailed text.
                int r = (Integer) result.get("result");
                if (r == 200) {
                    message.what=2;
                    message.obj=getString(R.string.shanchuchenggong);
                } else {
                    String temp = ErrorCodeUtils.getError(LockFingerEditActivity.this,(Integer) result.get("result"), result.get("value"));
                    message.obj=getString(R.string.requestfailed)+temp;
                }
            } catch (Exception ex) {
                message.obj=getString(R.string.requestfailed);
            }
            // Sent once on every path, since the catch above cannot throw.
            uiHandler.sendMessage(message);
            // Returns the parsed map, or null when the body could not be parsed. onResponse only
            // logs it.
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message m = uiHandler.obtainMessage();
            // Network errors use the same failure code, so the dialog is shown and the screen
            // stays open.
            m.obj=getString(R.string.requestfailed) + e.getMessage();
            m.what=0;
            uiHandler.sendMessage(m);
            Log.e("TAG",getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            // All UI work for a reply has already been queued in parseNetworkResponse, so this
            // only logs completion.
            Log.e("TAG", "onResponse：complete");
        }
    }



}
