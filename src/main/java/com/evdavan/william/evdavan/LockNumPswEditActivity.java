/*
 * Shows one keypad passcode of a lock, with a validity line built from its type, and deletes it
 * when the user confirms. onCreate reads the "pswInfo" and "lockInfo" intent extras before
 * initView uses them. Deletion runs in a fixed order: a confirmation dialog, a Bluetooth delete
 * through TTLockClient, and, only after that succeeds, a JSON POST to the server. Each outcome
 * reaches uiHandler as a Message. what 0 shows an error dialog and keeps the screen open, while
 * what 2 shows a toast and finishes. Every message uiHandler receives first dismisses the waiting
 * dialog shown before the lock call.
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
import com.evdavan.william.entity.bean.ttlocknumpswResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockNumPswEditActivity extends AppCompatActivity {
    /**
     * One shared instance guards both the back button and the delete row, so when check() returns
     * true the click is dropped, whichever of the two was tapped.
     */
    AntiShake onlyClickOne = new AntiShake();
    TextView tv_psw;
    LinearLayout ll_dele;
    TextView tv_nam;
    TextView tv_dt;

    /**
     * Both are filled only from intent extras in onCreate. If an extra is absent they stay null,
     * and initView fails on the first getter call.
     */
    ttlocknumpswResponse pswInfo;
    ttlocksResponse lockInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_numpsw_edit);
        // These reads must come before initView, which formats the views from pswInfo straight
        // away.
        pswInfo = (ttlocknumpswResponse)getIntent().getSerializableExtra("pswInfo");
        lockInfo = (ttlocksResponse)getIntent().getSerializableExtra("lockInfo");
        initView();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity finishing with result code 100 is passed on to this screen's caller
        // with the same code, and this screen closes as well.
        if(100 == resultCode)
        {
            setResult(100,null);
            finish();
        }
    }

    private void initView()
    {
        ll_dele = findViewById(R.id.ll_dele);
        tv_psw = findViewById(R.id.tv_psw);
        tv_nam = findViewById(R.id.tv_nam);
        tv_dt = findViewById(R.id.tv_dt);
        // The dialog is created here, and deletePsw and uiHandler use it later, so initView has to
        // run before any delete click can be handled.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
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
                deletePsw();
            }
        });
        tv_psw.setText(pswInfo.getKeyboardPwd());
        tv_nam.setText(pswInfo.getKeyboardPwdName());
        // The passcode type picks the validity text. Type 1 shows start plus six days, type 2 a
        // fixed resource string, type 3 the full start–end range, type 4 start plus one month, and
        // the rest weekly or daily time windows.
        String dayss = "";
        if(pswInfo.getKeyboardPwdType() == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");//24小时制
            Calendar calendar = Calendar.getInstance();
            // new Date treats getStartDate() as epoch milliseconds, and the displayed time keeps
            // the start's clock time shifted by six calendar days.
            calendar.setTime(new Date(pswInfo.getStartDate()));
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            dayss = sdf.format(calendar.getTime());
            dayss += getString(R.string.qianguoji) + "  " + getString(R.string.chanci);
            tv_dt.setText(dayss);
        }else if (pswInfo.getKeyboardPwdType() == 2) {
            dayss = getString(R.string.yongjiuyouxiao);
            tv_dt.setText(dayss);
        }else if (pswInfo.getKeyboardPwdType() == 3) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");//24小时制
            dayss = sdf.format(new Date(pswInfo.getStartDate())) + getString(R.string.zhi) + sdf.format(new Date(pswInfo.getEndDate())) + getString(R.string.jijianyouxiao);
            tv_dt.setText(dayss);
        }else if(pswInfo.getKeyboardPwdType() == 4) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");//24小时制
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(pswInfo.getStartDate()));
            // Calendar.MONTH addition clamps to the end of the month, so a start on the 31st lands
            // on the last day of a shorter following month.
            calendar.add(Calendar.MONTH, 1);
            dayss = sdf.format(calendar.getTime());
            dayss += getString(R.string.qianguoji) + "  " + getString(R.string.qingkongma);
            tv_dt.setText(dayss);
        } else {
            // Types 5–14 each get a prefix. Any other value, such as 0 or 15, leaves weekss empty
            // but still prints the time window below.
            String weekss = "";
            if(pswInfo.getKeyboardPwdType() == 5) {
                weekss = getString(R.string.meigezhoumo) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 6) {
                weekss = getString(R.string.meitian) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 7) {
                weekss = getString(R.string.meigegongzuori) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 8) {
                weekss = getString(R.string.meizhouyi) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 9) {
                weekss = getString(R.string.meizhouer  ) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 10) {
                weekss = getString(R.string.meizhousan) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 11) {
                weekss = getString(R.string.meizhousi  ) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 12) {
                weekss = getString(R.string.meizhouwu  ) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 13) {
                weekss = getString(R.string.meizhouliu ) + " ";
            }
            else if(pswInfo.getKeyboardPwdType() == 14) {
                weekss = getString(R.string.meizhouri  ) + " ";
            }
            // Only hours and minutes are printed because these types repeat over days. Start and
            // end use the same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");//24小时制
            dayss = weekss + sdf.format(new Date(pswInfo.getStartDate())) + getString(R.string.zhi) + sdf.format(new Date(pswInfo.getEndDate())) + getString(R.string.jijianyouxiao);
            tv_dt.setText(dayss);
        }
    }

    /**
     * Back can cancel the dialog but an outside touch cannot. Cancel and the negative button only
     * dismiss it: the lock call or HTTP request keeps running, and its later message still reaches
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

    private void deletePsw() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shanchu) + "?");
        builder.setMessage(getString(R.string.shifoushanchu) + "？");
        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both runnables are posted to the UI thread in this order, so the waiting dialog
                // is shown before the lock call starts.
                runOnUiThread(() -> waitingDialog.show());
                // The lock is reached with lockData and lockMac from lockInfo, and the passcode to
                // remove is identified by its plain keypad digits.
                runOnUiThread(() -> TTLockClient.getDefault().deletePasscode(pswInfo.getKeyboardPwd(), lockInfo.getLockData(), lockInfo.getLockMac(), new DeletePasscodeCallback() {
                    @Override
                    public void onDeletePasscodeSuccess() {
                        // The server request is built only inside the success callback. If the
                        // lock call fails, the server record is never touched.
                        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                        jsonObject.put("loginid", Host.getLoginid());
                        jsonObject.put("lockId", lockInfo.getLockId());
                        jsonObject.put("keyboardPwdId", pswInfo.getKeyboardPwdId());
                        jsonObject.put("deleteType", 1);
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_deleteLock_keyboardPwdUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new deletePswCallback());
                    }

                    @Override
                    public void onFail(LockError error) {
                        // The text names the lock by alias in fullwidth brackets. Two
                        // getTTLockError calls are nested, the inner one's result being the outer
                        // one's last argument, and what 0 makes uiHandler show the text in a
                        // dialog.
                        Message message = uiHandler.obtainMessage();
                        message.obj = getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）" + ErrorCodeUtils.getTTLockError(LockNumPswEditActivity.this, error.getIntErrorCode(), ErrorCodeUtils.getTTLockError(LockNumPswEditActivity.this, error.getIntErrorCode(), error.getDescription()));
                        message.what = 0;
                        uiHandler.sendMessage(message);
                    }
                }));
            }
        });
        // The listener is empty, so the dialog simply closes and nothing is deleted.
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The work is posted with runOnUiThread, so callers on any thread can use this method.
     */
    public void showProblem(String note)
    {
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(LockNumPswEditActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(note);
            builder.show();
        });
    }


    private ProgressDialog waitingDialog;
    /**
     * Created during field initialisation on the thread that builds the activity, this Handler
     * processes messages there. The callbacks therefore send Messages here instead of touching
     * views themselves.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            waitingDialog.dismiss();
            switch (msg.what) {
                // Case 0 shows the problem dialog and leaves the screen open so it can be read.
                case 0:
                    String r = (String)msg.obj;
                    showProblem(r);
                    return false;
                // Only case 2 falls through to the toast and finish(). Unknown codes are ignored
                // after the dialog is dismissed.
                case 2:
                    break;
                default:
                    return false;
            }
            String resp = (String)msg.obj;
            // A missing text skips the toast, but the screen still closes.
            if (resp != null) {
                Toast.makeText(LockNumPswEditActivity.this, resp, Toast.LENGTH_SHORT).show();
            }
            finish();
            return false;
        }
    });
    /**
     * Turns the server's reply into a uiHandler message and never updates views directly.
     */
    public class deletePswCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            // what starts at 0, so a parse exception or any result other than 200 ends as an error
            // dialog. Only 200 switches it to 2.
            message.what = 0;
            Map obj = null;
            try {
                String res = response.body().string();
                response.headers().toString();
                obj = JSONObject.parseObject(res);
                // Casting the "result" value to int fails with an exception if the key is missing
                // or not an integer. The catch below turns that into the generic request-failed
                // text.
                if((int)obj.get("result") == 200) {
                    message.what = 2;
                    message.obj = getString(R.string.shanchuchenggong);
                }else {
                    // The server's "result" code and "value" field are turned into readable text
                    // and appended after the request-failed prefix.
                    String r = ErrorCodeUtils.getError(LockNumPswEditActivity.this,(int)obj.get("result"),obj.get("value"));
                    String t = getString(R.string.requestfailed);
                    t += r;
                    message.obj = t;
                }
            }
            catch (Exception e)
            {
                message.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(message);
            // obj stays null when parsing failed. Either way onResponse only logs, so all user
            // feedback has already gone through uiHandler.
            return obj;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            String i = getString(R.string.requestfailed);
            i += e.getMessage();
            message.obj = i;
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG",getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
