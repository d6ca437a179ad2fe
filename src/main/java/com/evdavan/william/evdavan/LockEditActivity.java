/*
 * Shows and edits the settings of one smart lock, which arrives through the intent with its status
 * and room, and lets the user rename it, change its admin passcode, auto-lock period, sound switch
 * and volume, or delete it. Each edit starts from a row click, opens an input or confirmation
 * dialog, checks the value, shows the shared waiting dialog, sends the command to the lock through
 * TTLockClient and, only after the lock reports success, posts a JSON body to the server. Renaming
 * skips the lock step and goes straight to the server. The OkHttp callbacks turn each server reply
 * or network failure into a Message for uiHandler. uiHandler hides the waiting dialog and either
 * shows an error dialog, or shows a toast and closes the screen; lock-side failures reach it the
 * same way as code 0 messages.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.ttlockStatusResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ModifyAdminPasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.SetAutoLockingPeriodCallback;
import com.ttlock.bl.sdk.callback.SetLockSoundWithSoundVolumeCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.SoundVolume;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockEditActivity extends AppCompatActivity {

    /**
     * Labels filled once in initView from lockInfo and lockStatusInfo; no edit flow rewrites them,
     * because a successful edit closes the screen instead.
     */
    TextView tv_id,tv_mac,tv_name,tv_adminpsw;

    /**
     * One instance is shared by the back button and every clickable row, and a true result from
     * check() on any of them drops that click before anything else runs.
     */
    AntiShake onlyClickOne = new AntiShake();

    /**
     * Clickable rows, each opening one edit or delete dialog after passing onlyClickOne.
     */
    LinearLayout ll_dele,ll_name,ll_lockvoicenum,ll_lockvoiceonoff,ll_autolock,ll_adminpsw;

    /**
     * One indeterminate dialog reused by every flow: each flow shows it before work starts and
     * uiHandler dismisses it on every message it handles, success or failure.
     */
    private ProgressDialog waitingDialog;

    /**
     * Room the lock belongs to; only its idx is read, as the rid field of the rename request.
     */
    RoomResponse roomInfo;

    /**
     * The empty object set here is replaced in onCreate by the "lockInfo" extra, so a missing
     * extra leaves this null and initView fails on its first getter.
     */
    private ttlocksResponse lockInfo=new ttlocksResponse();
    /**
     * Status read from the "lockStatusInfo" extra; it supplies the passcode, auto-lock time, sound
     * switch and volume shown by initView, so it must be non-null.
     */
    private ttlockStatusResponse lockStatusInfo;

    /**
     * Show values taken from lockStatusInfo; their text is chosen in initView.
     */
    TextView tv_autolock,tv_lockvoicenum,tv_lockvoiceonoff;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_edit);
        // All three extras must be read before initView, which writes lockInfo and lockStatusInfo
        // values into the labels; roomInfo is used only later, by postSetName.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        lockStatusInfo = (ttlockStatusResponse) getIntent().getSerializableExtra("lockStatusInfo");
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");

        initView();
    }


    private void initView(){
        //init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true check() drops the back press, so a second quick tap does not act twice.
                if (onlyClickOne.check()) return;

                finish();
            }
        });
        //init waiting dialog
        waitingDialog = new ProgressDialog(this);
        // Configures the dialog created on the line above; it has to run before any flow calls
        // show().
        setWaitingDialog();

        ll_dele=findViewById(R.id.ll_dele);
        ll_name=findViewById(R.id.ll_name);
        ll_lockvoicenum=findViewById(R.id.ll_lockvoicenum);
        ll_lockvoiceonoff=findViewById(R.id.ll_lockvoiceonoff);
        ll_autolock=findViewById(R.id.ll_autolock);
        ll_adminpsw=findViewById(R.id.ll_adminpsw);

        tv_mac=findViewById(R.id.tv_mac);
        tv_id=findViewById(R.id.tv_id);
        tv_name=findViewById(R.id.tv_name);
        tv_adminpsw=findViewById(R.id.tv_adminpsw);

        tv_autolock=findViewById(R.id.tv_autolock);
        tv_lockvoicenum=findViewById(R.id.tv_lockvoicenum);
        tv_lockvoiceonoff=findViewById(R.id.tv_lockvoiceonoff);

        // Every row listener has the same shape: a true check() ends the click, otherwise the
        // matching dialog method runs on the UI thread.
        ll_dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                deleteLock();
            }
        });

        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                setName();
            }
        });

        ll_adminpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                setAdminpsw();
            }
        });

        ll_autolock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                setAutolock();
            }
        });

        ll_lockvoiceonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                setVoiceonoff();
            }
        });

        ll_lockvoicenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                setVoicenum();
            }
        });


        // The id label shows the lock name and the name label its alias; calling toString() on
        // each getter means a null value throws here and the screen does not finish opening.
        tv_id.setText(lockInfo.getLockName().toString());
        tv_mac.setText(lockInfo.getLockMac().toString());
        tv_name.setText(lockInfo.getLockAlias().toString());

        // The admin passcode label shows the status snapshot's getNoKeyPwd value as text, and
        // toString() makes a null value throw.
        tv_adminpsw.setText(lockStatusInfo.getNoKeyPwd().toString());

        // An auto-lock time of -1 shows the R.string.yiguanbi text; any other value is shown as
        // the raw number, so 30 becomes "30" and 0 becomes "0".
        if(lockStatusInfo.getAutoLockTime()==-1){
            tv_autolock.setText(getString(R.string.yiguanbi));
        }else{
            tv_autolock.setText(lockStatusInfo.getAutoLockTime()+"");
        }


        // Only a lock sound value of 1 shows R.string.yikaiqi; 0, 2 or any other value shows
        // R.string.静音.
        if(lockStatusInfo.getLockSound()==1){
            tv_lockvoiceonoff.setText(getString(R.string.yikaiqi));
        }else{
            tv_lockvoiceonoff.setText(getString(R.string.静音));
        }

        // Volume appears as its bare number, with the empty-string concatenation turning it into
        // text.
        tv_lockvoicenum.setText(lockStatusInfo.getSoundVolume()+"");
    }

    /**
     * Sets up the shared waiting dialog once; flows only call show() and uiHandler only calls
     * dismiss(), so these settings hold for every use.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        // The back key may cancel the dialog, but a touch outside it may not.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        // Both cancel paths only hide the dialog; the lock command or request already under way
        // keeps running, and its later message still reaches uiHandler.
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation, then resets the lock through the SDK and, after the lock confirms,
     * asks the server to delete it; server success arrives as code 2, which hands result 100 back
     * to the caller.
     */
    private void deleteLock() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(LockEditActivity.this);
        builder.setTitle(getString(R.string.shanchu)+"?");
        builder.setMessage(getString(R.string.shifoushanchu)+"？");
        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The click arrives on the UI thread, so runOnUiThread runs both blocks at once
                // and in order: the waiting dialog is showing before resetLock is called.
                runOnUiThread(()->{
                    waitingDialog.show();
                });
                runOnUiThread(()->{
                    // resetLock needs both the lock's data string and its MAC from lockInfo.
                    TTLockClient.getDefault().resetLock(lockInfo.getLockData(), lockInfo.getLockMac(), new ResetLockCallback() {
                        @Override
                        public void onResetLockSuccess() {


                            // The server is told about the deletion only inside the reset success
                            // callback, so a failed reset leaves the server record untouched.
                            JSONObject object = new JSONObject();
                            object.put("loginid", Host.getLoginid());
                            object.put("lockId",lockInfo.getLockId());

                            // Connect, read and write timeouts are 5000 ms each; running past any
                            // of them ends in deleteLockCallback.onError.
                            OkHttpUtils
                                    .postString()
                                    .url(Host.tt_deleteLockUrl())
                                    .content(object.toJSONString())
                                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                    .build()
                                    .connTimeOut(5000)
                                    .readTimeOut(5000)
                                    .writeTimeOut(5000)
                                    .execute(new LockEditActivity.deleteLockCallback());
                        }

                        @Override
                        public void onFail(LockError error) {
                            // The error text joins R.string.mensuo, the lock alias in full-width
                            // brackets and the text ErrorCodeUtils builds from the SDK error code
                            // and description; code 0 makes uiHandler show it in a dialog.
                            Message message = uiHandler.obtainMessage();
                            message.obj = getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+ErrorCodeUtils.getTTLockError(LockEditActivity.this,error.getIntErrorCode(),error.getDescription());
                            message.what = 0;
                            uiHandler.sendMessage(message);
                        }
                    });
                });

            }
        });

        // The empty listener leaves nothing to do; AlertDialog closes itself when the button is
        // pressed, so nothing is reset or sent.
        builder.setNegativeButton(getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.show();

    }
    /**
     * Turns the delete reply into exactly one uiHandler message: code 2 with no text on success,
     * code 0 with an error text otherwise.
     */
    public class deleteLockCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // The message starts as code 0, so any path that does not reach the success branch
            // reports an error.
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map result = null;
            try {
                String string = response.body().string();
                Headers headers = response.headers();
                result = JSONObject.parseObject(string);
                // Success needs "result" to be the Integer 200: {"result":200} gives code 2;
                // {"result":500,"value":...} builds an error text through ErrorCodeUtils; a
                // missing key unboxes null and throws into the catch below.
                if(((Integer)result.get("result")).intValue()== 200){
                    message.what = 2;
                }else{
                    String error = ErrorCodeUtils.getError(LockEditActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.requestfailed)+ error;
                }
            }catch (Exception e){
                // Covers failures to read the body, parse the JSON or cast "result"; all of them
                // show the bare R.string.requestfailed text.
                message.obj = getString(R.string.requestfailed);
            }
            // Sent on every path, so uiHandler always gets a message that hides the waiting
            // dialog.
            uiHandler.sendMessage(message);
            // The map goes to onResponse, which only logs; it is null when parsing failed.
            return result;
        }

        //请求出错的时候回调
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        //请求成功的时候回调
        public void onResponse(Map tokenjbean, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }



    /**
     * Opens a text dialog prefilled with the current alias; confirming empty text shows
     * R.string.qingshurumensuomingc as an error, and any other text, even spaces only, is sent
     * unchanged.
     */
    private void setName() {
        final EditText editText=new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(lockInfo.getLockAlias().toString());
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle(getString(R.string.qingshurumensuomingc)).setView(editText);
        inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text =editText.getText().toString();

                        if(text.length()==0){
                            Message message = uiHandler.obtainMessage();
                            message.obj = getString(R.string.qingshurumensuomingc);
                            message.what = 0;
                            uiHandler.sendMessage(message);

                        }else{
                            postSetName(text);
                        }


                    }
                }).show();
    }

    /**
     * Renames through the server alone, with no lock command; the body carries loginid, lockId,
     * the room idx as rid and the new alias.
     */
    private void postSetName(String text){
        runOnUiThread(()->{
            waitingDialog.show();
        });


        JSONObject object = new JSONObject();
        object.put("loginid", Host.getLoginid());

        object.put("lockId",lockInfo.getLockId());

        object.put("rid",roomInfo.getIdx());

        object.put("lockAlias",text);

        OkHttpUtils
                .postString()
                .url(Host.tt_editLock_nameUrl())
                .content(object.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new postSetNameCallback());

    }


    /**
     * On "result" 200 sends code 1 with R.string.xiugaichenggong, which shows a toast and closes
     * the screen; other replies and parse failures send code 0 with a failure text.
     */
    public class postSetNameCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map result = null;
            try {
                String string = response.body().string();
                Headers headers = response.headers();

                result = JSONObject.parseObject(string);
                if(((Integer)result.get("result")).intValue()== 200){
                    message.what = 1;
                    message.obj =getString(R.string.xiugaichenggong);

                }else{
                    String error = ErrorCodeUtils.getError(LockEditActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.requestfailed)+ error;
                }
            }catch (Exception e){
                message.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(message);

            return result;
        }

        //请求出错的时候回调
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        //请求成功的时候回调
        public void onResponse(Map tokenjbean, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }


    /**
     * Accepts text of length 6 to 9 inclusive: "12345" and "1234567890" are rejected with the hint
     * text as an error, "123456" and "123456789" are sent; only the length is checked here, while
     * the number input type only sets the keyboard.
     */
    private void setAdminpsw() {
        final EditText editText=new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(getString(R.string.qingshuru)+"6-9"+getString(R.string.weishuzi));
        editText.setText("");
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle(getString(R.string.xiugaiguanliyuanmima)).setView(editText);
        inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text =editText.getText().toString();
                        if(text.length()>=6 && text.length()<=9){
                            postSetAdminpsw(text);
                        }else{
                            Message message = uiHandler.obtainMessage();
                            message.obj = getString(R.string.qingshuru)+"6-9"+getString(R.string.weishuzi);
                            message.what = 0;
                            uiHandler.sendMessage(message);
                        }

                    }
                }).show();
    }

    /**
     * Changes the passcode on the lock first and reports it to the server only from the success
     * callback, so the server never records a passcode the lock refused.
     */
    private void postSetAdminpsw(final String psw){
        runOnUiThread(()->{
            waitingDialog.show();
        });
        runOnUiThread(()->{
            TTLockClient.getDefault().modifyAdminPasscode(psw, lockInfo.getLockData(), lockInfo.getLockMac(), new ModifyAdminPasscodeCallback() {
                @Override
                public void onModifyAdminPasscodeSuccess(String s) {
                    JSONObject object = new JSONObject();
                    object.put("loginid", Host.getLoginid());
                    object.put("lockId",lockInfo.getLockId());
                    // The server receives the passcode exactly as entered, with changeType 1.
                    object.put("password",psw);

                    object.put("changeType",1);

                    OkHttpUtils
                            .postString()
                            .url(Host.tt_editLock_adminPswUrl())
                            .content(object.toJSONString())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .connTimeOut(5000)
                            .readTimeOut(5000)
                            .writeTimeOut(5000)
                            .execute(new postSetAdminpswCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+ErrorCodeUtils.getTTLockError(LockEditActivity.this,error.getIntErrorCode(),error.getDescription());
                    message.what = 0;
                    uiHandler.sendMessage(message);

                }
            });
        });
    }

    /**
     * Same reply handling as the rename callback: code 1 with R.string.xiugaichenggong on "result"
     * 200, code 0 with a failure text otherwise.
     */
    public class postSetAdminpswCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map result = null;
            try {
                String string = response.body().string();
                Headers headers = response.headers();

                result = JSONObject.parseObject(string);
                if(((Integer)result.get("result")).intValue()== 200){
                    message.what = 1;
                    message.obj =getString(R.string.xiugaichenggong);

                }else{
                    String error = ErrorCodeUtils.getError(LockEditActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.requestfailed)+ error;
                }
            }catch (Exception e){
                message.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(message);

            return result;
        }

        //请求出错的时候回调
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        //请求成功的时候回调
        public void onResponse(Map tokenjbean, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }


    /**
     * The checkbox always starts checked, whatever the lock's current sound setting; confirming
     * checked sends SoundVolume.ON and unchecked sends SoundVolume.OFF.
     */
    private void setVoiceonoff() {
        final CheckBox checkBox=new CheckBox(this);
        checkBox.setText(getString(R.string.勾选开启));
        checkBox.setChecked(true);
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle(getString(R.string.锁声音总开关)).setView(checkBox);
        inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if(checkBox.isChecked()){
                                postsetVoiceonoff(SoundVolume.ON);
                            }else{
                                postsetVoiceonoff(SoundVolume.OFF);
                            }
                        }catch (Exception e){
                            Message message = uiHandler.obtainMessage();
                            message.obj = getString(R.string.qingqiushibai);
                            message.what = 0;
                            uiHandler.sendMessage(message);

                        }
                    }
                }).show();
    }

    /**
     * Switches the lock sound on or off through the SDK, which here takes only the lock data and
     * no MAC, then reports the change to the settings endpoint.
     */
    private void postsetVoiceonoff(final SoundVolume ison){
        runOnUiThread(()->{
            waitingDialog.show();
        });

        runOnUiThread(()->{
            TTLockClient.getDefault().setLockSoundWithSoundVolume(ison, lockInfo.getLockData(), new SetLockSoundWithSoundVolumeCallback() {
                @Override
                public void onSetLockSoundSuccess() {

                    JSONObject object = new JSONObject();
                    object.put("loginid", Host.getLoginid());
                    object.put("lockId",lockInfo.getLockId());
                    // Setting type 6 with value 1 for ON and 2 for OFF; the volume flow uses the
                    // same endpoint with type 8.
                    object.put("type",6);
                    if(ison==SoundVolume.ON){
                        object.put("value",1);
                    }else{
                        object.put("value",2);
                    }

                    object.put("changeType",1);

                    OkHttpUtils
                            .postString()
                            .url(Host.tt_editLock_updateSetting())
                            .content(object.toJSONString())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .connTimeOut(5000)
                            .readTimeOut(5000)
                            .writeTimeOut(5000)
                            .execute(new postupdateSettingCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+ErrorCodeUtils.getTTLockError(LockEditActivity.this,error.getIntErrorCode(),error.getDescription());
                    message.what = 0;
                    uiHandler.sendMessage(message);

                }
            });
        });
    }

    /**
     * Shared by the sound switch and volume flows, since both post to tt_editLock_updateSetting;
     * code 1 closes the screen after the toast.
     */
    public class postupdateSettingCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map result = null;
            try {
                String string = response.body().string();
                Headers headers = response.headers();

                result = JSONObject.parseObject(string);
                if(((Integer)result.get("result")).intValue()== 200){
                    message.what = 1;
                    message.obj =getString(R.string.xiugaichenggong);

                }else{
                    String error = ErrorCodeUtils.getError(LockEditActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.requestfailed)+ error;
                }
            }catch (Exception e){
                message.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(message);

            return result;
        }

        //请求出错的时候回调
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        //请求成功的时候回调
        public void onResponse(Map tokenjbean, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }


    /**
     * Empty text, text that parseInt rejects (such as "99999999999", which overflows int) and
     * numbers outside 1 to 5 all show the same "1-5" hint through code 0.
     */
    private void setVoicenum() {
        final EditText editText=new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(getString(R.string.qingshuru)+"1-5");
        editText.setText("");
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle(getString(R.string.锁声音大小)).setView(editText);
        inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if(editText.getText().toString().equals("")){
                                Message message = uiHandler.obtainMessage();
                                message.obj = getString(R.string.qingshuru)+"1-5";
                                message.what = 0;
                                uiHandler.sendMessage(message);
                                return;
                            }
                            int num=Integer.parseInt(editText.getText().toString());
                            if(num<1 || num>5){
                                Message message = uiHandler.obtainMessage();
                                message.obj = getString(R.string.qingshuru)+"1-5";
                                message.what = 0;
                                uiHandler.sendMessage(message);
                                return;
                            }
                            // Index 0 holds null so the entered number is the index itself: 3
                            // selects THIRD_LEVEL and 5 selects FIFTH_LEVEL; the range check above
                            // keeps index 0 unreachable.
                            SoundVolume[] soundVolumes={null,SoundVolume.FIRST_LEVEL,SoundVolume.SECOND_LEVEL,SoundVolume.THIRD_LEVEL,
                                    SoundVolume.FOUTH_LEVEL,SoundVolume.FIFTH_LEVEL};
                            postsetVoicenum(soundVolumes[num]);
                        }catch (Exception e){

                            Message message = uiHandler.obtainMessage();
                            message.obj = getString(R.string.qingshuru)+"1-5";
                            message.what = 0;
                            uiHandler.sendMessage(message);

                        }
                    }
                }).show();
    }

    /**
     * Sets the volume level on the lock, then posts setting type 8 with the level's getValue() and
     * changeType 1.
     */
    private void postsetVoicenum(SoundVolume second){
        runOnUiThread(()->{
            waitingDialog.show();
        });

        runOnUiThread(()->{
            TTLockClient.getDefault().setLockSoundWithSoundVolume(second, lockInfo.getLockData(), new SetLockSoundWithSoundVolumeCallback() {
                @Override
                public void onSetLockSoundSuccess() {

                    JSONObject object = new JSONObject();
                    object.put("loginid", Host.getLoginid());
                    object.put("lockId",lockInfo.getLockId());
                    object.put("type",8);

                    object.put("value",second.getValue());

                    object.put("changeType",1);

                    OkHttpUtils
                            .postString()
                            .url(Host.tt_editLock_updateSetting())
                            .content(object.toJSONString())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .connTimeOut(5000)
                            .readTimeOut(5000)
                            .writeTimeOut(5000)
                            .execute(new postupdateSettingCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+ErrorCodeUtils.getTTLockError(LockEditActivity.this,error.getIntErrorCode(),error.getDescription());
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }
            });
        });
    }

    /**
     * Accepts 0 or 5 to 900 seconds: 0 and 900 are sent, 4 and 901 are rejected, and empty or
     * unparsable text shows the same hint through code 0.
     */
    private void setAutolock() {
        final EditText editText=new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(getString(R.string.qingshuru)+"5-900，0"+getString(R.string.guanbi));
        editText.setText("");
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle(getString(R.string.自动闭锁时间)).setView(editText);
        inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if(editText.getText().toString().equals("")){
                                Message message = uiHandler.obtainMessage();
                                message.obj = getString(R.string.qingshuru)+"5-900，0"+getString(R.string.guanbi);
                                message.what = 0;
                                uiHandler.sendMessage(message);
                                return;
                            }
                            int second=Integer.parseInt(editText.getText().toString());
                            // A value of 0 skips the range test because the first condition is
                            // false, so it passes even though it lies below 5.
                            if(second!=0 && (second<5 || second>900)){
                                Message message = uiHandler.obtainMessage();
                                message.obj = getString(R.string.qingshuru)+"5-900，0"+getString(R.string.guanbi);
                                message.what = 0;
                                uiHandler.sendMessage(message);
                                return;
                            }
                            postsetAutolock(second);
                        }catch (Exception e){
                            Message message = uiHandler.obtainMessage();
                            message.obj = getString(R.string.qingshuru)+"5-900，0"+getString(R.string.guanbi);
                            message.what = 0;
                            uiHandler.sendMessage(message);
                        }
                    }
                }).show();
    }

    /**
     * Sends the seconds unchanged, 0 included, first to the lock and then, on success, to the
     * server with type 1.
     */
    private void postsetAutolock(int second){
        runOnUiThread(()->{
            waitingDialog.show();
        });

        runOnUiThread(()->{
            TTLockClient.getDefault().setAutomaticLockingPeriod(second, lockInfo.getLockData(), lockInfo.getLockMac(), new SetAutoLockingPeriodCallback() {
                @Override
                public void onSetAutoLockingPeriodSuccess() {
                    JSONObject object = new JSONObject();
                    object.put("loginid", Host.getLoginid());
                    object.put("lockId",lockInfo.getLockId());

                    object.put("seconds",second);

                    object.put("type",1);

                    OkHttpUtils
                            .postString()
                            .url(Host.tt_editLock_autolocktime())
                            .content(object.toJSONString())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .connTimeOut(5000)
                            .readTimeOut(5000)
                            .writeTimeOut(5000)
                            .execute(new postsetAutolockCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+ErrorCodeUtils.getTTLockError(LockEditActivity.this,error.getIntErrorCode(),error.getDescription());
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }
            });
        });
    }

    /**
     * Reply handling for the auto-lock request: code 1 with R.string.xiugaichenggong on "result"
     * 200, code 0 with a failure text otherwise.
     */
    public class postsetAutolockCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map result = null;
            try {
                String string = response.body().string();
                Headers headers = response.headers();

                result = JSONObject.parseObject(string);
                if(((Integer)result.get("result")).intValue()== 200){
                    message.what = 1;
                    message.obj =getString(R.string.xiugaichenggong);

                }else{
                    String error = ErrorCodeUtils.getError(LockEditActivity.this, (Integer) result.get("result"), result.get("value"));
                    message.obj = getString(R.string.requestfailed)+ error;
                }
            }catch (Exception e){
                message.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(message);

            return result;
        }

        //请求出错的时候回调
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed)+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        //请求成功的时候回调
        public void onResponse(Map tokenjbean, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * Built during field initialisation on the thread that constructs the activity, so
     * Handler(Callback) binds to that thread's Looper and every message posted from network or SDK
     * callbacks is handled there.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dismissed first for every code, unknown ones included, so any message ends the
            // waiting state.
            waitingDialog.dismiss();
            switch (message.what){
                case 0:
                    // Code 0 shows its text in a dialog and keeps the screen open so the user can
                    // try again; a null text only hides the waiting dialog.
                    String error = (String) message.obj;
                    if(error != null){
                        showProblem(error);
                    }
                    break;
                // Code 1 shows its text, if any, as a short toast and then closes the screen.
                case 1:
                    String show = (String) message.obj;
                    if(show != null){
                        Toast.makeText(LockEditActivity.this,show, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                // Code 2 uses its own success text, sets result code 100 with no data intent and
                // closes, so the caller can tell a deletion from a plain back press.
                case 2:
                    Toast.makeText(LockEditActivity.this,getString(R.string.shanchuchenggong), Toast.LENGTH_SHORT).show();
                    setResult(100,null);
                    finish();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Shows the text in a dialog titled R.string.dishi whose R.string.haode button only closes it;
     * any exception while building or showing it is ignored.
     */
    private void showProblem(String message) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(LockEditActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(message);
            builder.show();
        } catch (Exception e) {

        }
    }
}
