/*
 * Lets the user name a fingerprint, pick a permanent or time-limited validity, enrol the finger on
 * a TTLock lock over Bluetooth, and then register the result with the server. A tap on btn_add
 * runs setFinger, which checks the input, builds a JSON request and starts
 * TTLockClient.addFingerprint with lockData and lockMac from the lockInfo passed in the intent.
 * The lock callbacks switch between the form (ll_main) and the enrolment progress view (ll_add).
 * When enrolment finishes, the fingerprint number is added to the same JSON and posted;
 * setFingerCallback handles the reply. Every outcome, local or remote, is sent as a Message to
 * uiHandler, which closes the waiting dialog, restores the form and shows the text.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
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

/**
 * The activity state is shared between the click handlers and the lock and HTTP callbacks, so the
 * JSON built in setFinger reaches the server only through the closure held by the fingerprint
 * callback.
 */
public class LockFingerAddActivity extends AppCompatActivity {
    Button btn_add;
    EditText et_name;
    TextView tv_xh,tv_yj,tv_xs,tv_start,tv_end,tv_tishi;
    LinearLayout ll_start,ll_end;
    TextView tv_addcnt,tv_addcntall,tv_addtitle;
    ImageView img_addcnt;
    private ProgressDialog waitingDialog;
    AntiShake onlyClickOne = new AntiShake();
    private ttlocksResponse lockInfo = new ttlocksResponse();
    /**
     * Validity mode: 2 is permanent and 3 is a start/end period; the 1 here is replaced at once by
     * the tv_yj.performClick() at the end of initView.
     */
    int type=1;

    LinearLayout ll_add,ll_main;
    /**
     * Handles every result message: whatever the code, it dismisses the waiting dialog and returns
     * to the form before showing msg.obj as a String. what 1 marks a server-side success and also
     * clears the name field.
     */
    public Handler uiHandler=new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg)
        {
            waitingDialog.dismiss();
            ll_main.setVisibility(LinearLayout.VISIBLE);
            ll_add.setVisibility(LinearLayout.GONE);
            switch(msg.what)
            {
                case 0:
                    String t=(String)msg.obj;
                    showProblem(t);
                    break;
                case 1:
                    et_name.setText("");
                    String t2=(String)msg.obj;
                    showProblem(t2);
                    break;
            }

            // Returning false leaves the message unconsumed.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_finger_add);
        // Replaces the default instance; setFinger later reads lockId, lockData, lockMac and
        // lockAlias from this object, so the extra must be present and carry them.
        lockInfo = (ttlocksResponse)getIntent().getSerializableExtra("lockInfo");
        initView();
    }

    private void initView() {
        btn_add=findViewById(R.id.btn_add);
        tv_xh=findViewById(R.id.tv_xh);
        tv_xs=findViewById(R.id.tv_xs);
        tv_yj=findViewById(R.id.tv_yj);
        tv_start=findViewById(R.id.tv_start);
        tv_end=findViewById(R.id.tv_end);
        tv_tishi=findViewById(R.id.tv_tishi);

        et_name=findViewById(R.id.et_name);
        ll_start=findViewById(R.id.ll_start);
        ll_end=findViewById(R.id.ll_end);

        tv_addcnt=findViewById(R.id.tv_addcnt);
        tv_addcntall=findViewById(R.id.tv_addcntall);
        tv_addtitle=findViewById(R.id.tv_addtitle);
        img_addcnt=findViewById(R.id.img_addcnt);

        ll_add=findViewById(R.id.ll_add);
        ll_main=findViewById(R.id.ll_main);
        // The form starts visible and the enrolment view hidden; onEnterAddMode swaps them, and
        // uiHandler or onFail swaps them back.
        ll_add.setVisibility(LinearLayout.GONE);
        ll_main.setVisibility(LinearLayout.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent();
                // Result code 1 goes back to the caller whether or not a fingerprint was added.
                setResult(1,it);
                finish();
            }
        });

        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防快速点击
                if(onlyClickOne.check()){
                    return;
                }
                setFinger();
            }
        });

        tv_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets type 5. setFinger only builds a request for 2 and 3, so any other value
                // shows the qingqiushujucuowu text and stops.
                type=5;
                tv_xh.setTextColor(Color.parseColor("#2574ff"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                // Permanent modes hide the start/end rows; only the period option (type 3) shows
                // them.
                ll_start.setVisibility(LinearLayout.GONE);
                ll_end.setVisibility(LinearLayout.GONE);
            }
        });
        tv_xs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=3;
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#2574ff"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                ll_start.setVisibility(LinearLayout.VISIBLE);
                ll_end.setVisibility(LinearLayout.VISIBLE);
            }
        });
        tv_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=2;
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#2574ff"));
                ll_start.setVisibility(LinearLayout.GONE);
                ll_end.setVisibility(LinearLayout.GONE);
            }
        });

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatetime(tv_start);
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatetime(tv_end);
            }
        });
        if(Host.getAccType()==6)
        {
            tv_tishi.setVisibility(TextView.GONE);
        }
        // Both fields begin at the current hour with minutes written as 00, so a period is
        // rejected until the end is moved forward at least one hour.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00");
        Date dt = new Date();
        tv_start.setText(simpleDateFormat.format(dt));
        tv_end.setText(simpleDateFormat.format(dt));

        // Selects the permanent option (type 2) as the default and applies its colours and hidden
        // rows.
        tv_yj.performClick();
    }

    /**
     * Builds the shared waiting dialog once in initView; setFinger shows it and uiHandler or
     * onEnterAddMode dismiss it.
     */
    protected void setWaitingDialog(){
        waitingDialog.setMessage(getString(R.string.tongxunzhong));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        // Back or the cancel button closes the dialog, but outside touches do not. These handlers
        // only dismiss it and do not stop the lock or HTTP call already running.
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
     * Opens an hour-precision date picker for the given text view and writes the chosen value back
     * in the same "yyyy-MM-dd HH:00" format that setFinger parses.
     */
    void setDatetime(TextView tt)
    {
        InputMethodManager imm = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not cover the picker.
        imm.hideSoftInputFromWindow(et_name.getWindowToken(),0);

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:00");
        Calendar selectDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        selectDate.setTime(new Date());
        // The picker range runs from now to the fixed upper bound. The initial selection comes
        // from the field's text; if that parse fails the exception is ignored and selectDate stays
        // at now.
        try {
            startDate.setTime(new Date());
            endDate.setTime(formatter2.parse("2089-01-01 00:00"));
            selectDate.setTime(formatter2.parse(tt.getText().toString()));
        }catch (Exception ex){

        }
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:00");
                // Minutes are always written as 00, so only the hour the user picks is kept.
                tt.setText(formatter2.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, false, false})
                .setLabel(getString(R.string.nian),getString(R.string.yue),getString(R.string.ri),getString(R.string.shi2),"", "")
                .setTitleText(getString(R.string.shijianshuaze)).isCenterLabel(true)
                .setDividerColor(0xFF444444)
                .setContentSize(21)
                .setDate(selectDate)
                .setRangDate(startDate,endDate)
                .setDecorView(null)
                .build();
        pvTime.show();
    }


    //添加指纹
    protected void setFinger(){
        // Shows the dialog before validation; each early return below sends a message whose
        // handler dismisses it again.
        runOnUiThread(()-> {waitingDialog.show();});

        String tempName=et_name.getText().toString();
        // An empty name stops here with what 0, before any lock or network call.
        if(tempName.length()==0) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingshurumingchen);
            msg.what=0;
            uiHandler.sendMessage(msg);
            return;
        }
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("loginid", Host.getLoginid()); 
        // lockId is converted to an Integer, so a non-numeric value throws here.
        jsonObject.put("lockId",Integer.valueOf(lockInfo.getLockId()));
        jsonObject.put("fingerprintName",et_name.getText().toString());

        SimpleDateFormat simpleDateFormat;
        Date beginDate=new Date();
        Date endDate=new Date();
        // Permanent mode sends fixed start and end strings and passes the same fixed instant,
        // parsed in the local time zone, to the lock as both bounds.
        if(type==2)
        {
            try {
                jsonObject.put("startDate","1970-01-01 08:00:00");
                jsonObject.put("endDate","1970-01-01 08:00:00");
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00");
                beginDate = simpleDateFormat.parse("1970-01-01 08:00");
                endDate = simpleDateFormat.parse("1970-01-01 08:00");
            } catch (Exception e) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shijiancuowu)+"，"+getString(R.string.shixiaoshijianbixuda)+"。";
                msg.what=0;
                uiHandler.sendMessage(msg);
                return;
            }
            jsonObject.put("fingerprintType",1);
        }
        else if(type==3)
        {
            // Period mode: both fields must parse, and the whole hours between them must be
            // positive. For example 10:00 to 13:00 gives 10,800,000 ms, which is 3 hours and is
            // accepted; equal times give 0 and are rejected, and so does an end before the start.
            try {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00");
                beginDate=simpleDateFormat.parse(tv_start.getText().toString());
                endDate=simpleDateFormat.parse(tv_end.getText().toString());
                long diff = endDate.getTime() - beginDate.getTime();
                long hours = diff / (1000 * 60 * 60);
                if(hours<=0)
                {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.shijiancuowu)+"，"+getString(R.string.shixiaoshijianbixuda);
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                    return;
                }
            } catch (Exception e) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shijiancuowu)+"，"+getString(R.string.shixiaoshijianbixuda)+"。";
                msg.what=0;
                uiHandler.sendMessage(msg);
                return;
            }
            // The fields hold minute precision, so ":00" is appended to give the seconds part of
            // the server's date strings.
            jsonObject.put("startDate",tv_start.getText()+":00");
            jsonObject.put("endDate",tv_end.getText()+":00");
            jsonObject.put("fingerprintType",1);
        }
        else
        {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushujucuowu);
            msg.what=0;
            uiHandler.sendMessage(msg);
            return;
        }

        // Copies to effectively final locals so the lambda below can capture the parsed dates.
        Date finalBeginDate = beginDate;
        Date finalEndDate = endDate;
        runOnUiThread(()-> {
            // Starts enrolment with start and end as epoch milliseconds and the lock's data and
            // MAC; progress and results come back through the callback methods below.
            TTLockClient.getDefault().addFingerprint(finalBeginDate.getTime(), finalEndDate.getTime(),lockInfo.getLockData(), lockInfo.getLockMac(), new AddFingerprintCallback() {
                @Override
                public void onEnterAddMode(int totalCount) {
                    runOnUiThread(()-> {
                        waitingDialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_name.getWindowToken(),0);
                    });
                    tv_addcnt.setText("0");
                    tv_addcntall.setText(""+totalCount);
                    img_addcnt.setImageResource(R.mipmap.finger0);
                    // The instruction text includes totalCount, the number of repeated presses the
                    // lock asked for.
                    tv_addtitle.setText(getString(R.string.shaoyonglianyahoutai)+"，"+getString(R.string.chongfu)+totalCount+getString(R.string.ci));
                    ll_main.setVisibility(LinearLayout.GONE);
                    ll_add.setVisibility(LinearLayout.VISIBLE);
                }

                @Override
                public void onCollectFingerprint(int currentCount) {
                    tv_addcnt.setText(""+currentCount);
                    if(currentCount==0)
                    {
                        img_addcnt.setImageResource(R.mipmap.finger0);
                    }else if(currentCount==1)
                    {
                        img_addcnt.setImageResource(R.mipmap.finger1);
                    }else if(currentCount==2)
                    {
                        img_addcnt.setImageResource(R.mipmap.finger2);
                    }else if(currentCount==3)
                    {
                        img_addcnt.setImageResource(R.mipmap.finger3);
                    }else
                    {
                        img_addcnt.setImageResource(R.mipmap.finger4);
                    }
                }

                @Override
                public void onAddFingerpintFinished(long newFingerprintNumber) {
                    tv_addcnt.setText(""+tv_addcntall.getText());
                    img_addcnt.setImageResource(R.mipmap.finger4);
                    jsonObject.put("fingerprintNumber",newFingerprintNumber);
                    OkHttpUtils.postString()
                            .url(Host.tt_addLock_fingerUrl())
                            .content(jsonObject.toJSONString())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .connTimeOut(5000)
                            .readTimeOut(5000)
                            .writeTimeOut(5000)
                            .execute(new setFingerCallback());
                }

                @Override
                public void onFail(LockError error) {
                    ll_main.setVisibility(LinearLayout.VISIBLE);
                    ll_add.setVisibility(LinearLayout.GONE);
                    Message msg = uiHandler.obtainMessage();

                    // Error code -1 gets a dedicated message naming the lock alias; every other
                    // code is translated by ErrorCodeUtils.getTTLockError using the code and the
                    // SDK description.
                    if(error.getIntErrorCode()==-1){
                        msg.obj =getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+getString(R.string.caozuochaoshi)+"，"+getString(R.string.qingchongxincaozuobi)+
                                getString(R.string.mensuo)+getString(R.string.shanganyazhiwen);
                    }else{
                        msg.obj =getString(R.string.mensuo)+"（"+lockInfo.getLockAlias()+"）"+ErrorCodeUtils.getTTLockError(LockFingerAddActivity.this,error.getIntErrorCode(),error.getDescription());
                    }
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                }
            });
        });

    }

    /**
     * Turns the server's reply to the fingerprint registration into a uiHandler message. The parse
     * step sends the user-facing message, so onResponse only logs.
     */
    public class setFingerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what=0;
            Map retinfo=null;
            try {
                String resp = response.body().string();
                String head = response.headers().toString();
                retinfo = JSONObject.parseObject(resp);
                if((int) retinfo.get("result")==200){
                    msg.obj = getString(R.string.xinzengchenggong)+"! ";
                    msg.what=1;
                    uiHandler.sendMessage(msg);
                }else {
                    String retMsg_lang=ErrorCodeUtils.getError(LockFingerAddActivity.this,(Integer) retinfo.get("result"),retinfo.get("value"));
                    msg.obj = getString(R.string.xinzengshibai)+"! "+retMsg_lang;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                msg.obj = getString(R.string.xinzengshibai)+"! "+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return retinfo;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", "+ e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",  getString(R.string.qingqiushibai)+"："+ e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG",  "onResponse："+"complete");
        }
    }
    
    /**
     * Shows tv in a modal alert with a single button that closes it. The dialog is built on the UI
     * thread because uiHandler and the callbacks may call this from other paths. Any exception
     * thrown while posting is swallowed, so then no dialog appears.
     */
    public void showProblem(String tv)
    {
        try{
            runOnUiThread(()->{
                AlertDialog.Builder build=new AlertDialog.Builder(this);
                build.setTitle(getString(R.string.dishi));
                build.setPositiveButton(getString(R.string.haode),null);
                build.setMessage(tv);
                build.show();
            });
        }catch (Exception ex)
        {
        }
    }
}
