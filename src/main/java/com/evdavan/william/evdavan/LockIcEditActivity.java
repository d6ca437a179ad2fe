/*
 * Shows one IC card of a lock (number, name and validity period) and lets the user delete it.
 * Deleting asks for confirmation and removes the card from the lock through TTLockClient. Only
 * after the lock reports success is the deletion posted to the server. Lock failures and server
 * replies are turned into Messages for uiHandler, which hides the waiting dialog and then either
 * shows an error dialog or shows a toast and closes the screen. Both objects must arrive as
 * serializable Intent extras before initView reads them.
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
import com.evdavan.william.entity.bean.ttlockicResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockIcEditActivity extends AppCompatActivity {


    /**
     * Lock identity (data, MAC, id, alias) needed by both the lock call and the server request.
     */
    ttlocksResponse lockInfo;
    ttlockicResponse icInfo;

    LinearLayout ll_dele;
    TextView tv_ic;
    TextView tv_nam;
    TextView tv_dt;

    private ProgressDialog waitingDialog;
    /**
     * One shared instance guards both the back and delete buttons, so when check() returns true
     * the click is dropped whichever button it came from.
     */
    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_ic_edit);
        // Read before initView, which dereferences icInfo at once, so a missing "icInfo" extra
        // fails there with a NullPointerException.
        icInfo= (ttlockicResponse) getIntent().getSerializableExtra("icInfo");
        lockInfo= (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");


        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning 100 is passed on to this screen's caller with the same code,
        // and this screen then closes.
        if (resultCode == 100) {
            setResult(100,null);
            finish();
        }
    }

    private void initView() {
        ll_dele=  findViewById(R.id.ll_dele);
        tv_ic=  findViewById(R.id.tv_ic);
        tv_nam=  findViewById(R.id.tv_nam);
        tv_dt= findViewById(R.id.tv_dt);
        waitingDialog =new ProgressDialog(this);
        setWaitingDialog();

        Toolbar tbTitle = (Toolbar) this.findViewById(R.id.toolbar);
        tbTitle.setNavigationIcon(R.mipmap.back);
        tbTitle.setTitle("");
        tbTitle.setTitleTextColor(getResources().getColor(android.R.color.white));
        tbTitle.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;

                finish();
            }

        });

        ll_dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;

                deleteIc();
            }
        });


        tv_ic.setText(icInfo.getCardNumber());
        tv_nam.setText(icInfo.getCardName());
        // A zero start or end date means the card never expires, so a card with start 0 and any
        // end date shows the permanent text. Otherwise both values are read as epoch milliseconds.
        if(icInfo.getStartDate()==0||icInfo.getEndDate()==0){
            tv_dt.setText(getString(R.string.yongjiuyouxiao));
        }else{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tv_dt.setText(format.format(new Date(icInfo.getStartDate()))
                    +" "+getString(R.string.zhi)+" "+
                    format.format(new Date(icInfo.getEndDate()))
                    +" "+getString(R.string.jijianyouxiao));
        }


    }

    /**
     * Back and the Cancel button close the spinner but tapping outside does not. Cancelling only
     * dismisses it and does not stop a lock call or request already running.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading) );
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });


        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void deleteIc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shanchu) + "?");
        builder.setMessage(getString(R.string.shifoushanchu) + "？");
        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The click already runs on the UI thread, so these two posts run at once and in
                // order: the spinner is showing before the lock call starts.
                runOnUiThread(() -> waitingDialog.show());

                runOnUiThread(() -> TTLockClient.getDefault().deleteICCard(
                        icInfo.getCardNumber(),
                        lockInfo.getLockData(),
                        lockInfo.getLockMac(),
                        new DeleteICCardCallback() {
                            @Override
                            public void onDeleteICCardSuccess() {
                                // The server record is changed only after the lock confirms
                                // removal. Integer.valueOf throws on a non-numeric lock id, and
                                // each timeout is 5000 ms.
                                JSONObject postDatas = new JSONObject();
                                postDatas.put("loginid", Host.getLoginid());
                                postDatas.put("lockId", Integer.valueOf(lockInfo.getLockId()));
                                postDatas.put("cardId",icInfo.getCardId());
                                postDatas.put("deleteType", 1);
                                OkHttpUtils.postString().url(Host.tt_deleteLock_icUrl())
                                        .content(postDatas.toJSONString())
                                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                        .build().connTimeOut(5000).readTimeOut(5000)
                                        .writeTimeOut(5000).execute(new deleteIcCallback());
                            }

                            @Override
                            public void onFail(LockError error) {
                                // Error text is the lock label, the alias in brackets and the
                                // translated SDK code. what 0 makes uiHandler show it in a dialog
                                // and keep the screen open.
                                Message message = uiHandler.obtainMessage();
                                message.obj = getString(R.string.mensuo) +
                                        "（" + lockInfo.getLockAlias() + "）" +
                                        ErrorCodeUtils.getTTLockError(
                                                LockIcEditActivity.this,
                                                error.getIntErrorCode(),
                                                error.getDescription());
                                message.what = 0;
                                uiHandler.sendMessage(message);
                            }
                        })
                );
            }
        });
        // No action is needed here because the dialog closes itself when a button is pressed.
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    //自定义Callback
    public class deleteIcCallback extends Callback<Map> {
        /**
         * All UI feedback for the server call is sent from here rather than from onResponse. The
         * parsed map is returned only to satisfy the callback type.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map=null;
            Message message = uiHandler.obtainMessage();
            // Starts as an error so that every path except result 200 ends in the error dialog.
            message.what=0;
            try{
                String condition=response.body().string();
                String head=response.headers().toString();
                map= JSONObject.parseObject(condition);
                // A missing "result" makes the unboxing throw, and a non-integer value throws
                // ClassCastException. Both are caught below as a plain request failure.
                if((int)map.get("result")==200){

                    message.what=2;
                    message.obj = getString(R.string.shanchuchenggong) ;


                }else{
                    // The server's result code and its "value" field are turned into readable text
                    // after the generic failure prefix.
                    String cond= ErrorCodeUtils.getError(LockIcEditActivity.this,(Integer)map.get("result"),map.get("value"));
                    message.obj =  getString(R.string.requestfailed) + cond;
                }
            }catch (Exception e) {
                message.obj = getString(R.string.requestfailed);
            }
            // Sent once on every path, including after a caught exception, so the spinner is
            // always dismissed.
            uiHandler.sendMessage(message);
            return map;
        }

        /**
         * Covers network errors and the 5000 ms timeouts. The exception message is shown to the
         * user and also logged.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage() ;
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage() );
        }

        /**
         * Only logs, because parseNetworkResponse already sent the outcome to uiHandler.
         */
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }


    /**
     * what 0 means an error and 2 means the delete succeeded. 2 shows msg.obj as a toast and
     * closes the screen, and 0 opens a dialog with msg.obj and keeps the screen open. Any other
     * value only dismisses the waiting dialog.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override

        public boolean handleMessage(Message msg) {
            // Dismissed first on every message so the spinner never stays up, whatever the
            // outcome. A dismiss failure is ignored.
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {

            }
            switch (msg.what) {
                case 0://错误信息
                    String message = (String) msg.obj;
                    showProblem(message);
                    return false;
                case 2://删除成功
                    break;
                default:
                    return false;
            }
            // Only what 2 reaches this point. A null text skips the toast but the screen still
            // closes.
            String con = (String) msg.obj;
            if (con != null)
                Toast.makeText(LockIcEditActivity.this, con, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    });
    /**
     * Any exception while building or showing the dialog is swallowed, so a failed attempt to
     * report an error shows nothing.
     */
    public void showProblem(String pro) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(pro);
            builder.show();
        } catch (Exception e) {

        }
    }



}
