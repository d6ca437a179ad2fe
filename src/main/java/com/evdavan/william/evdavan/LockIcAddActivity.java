/*
 * Lets the user register a card on a lock: they choose a card type and a validity window, then tap
 * add. The lock SDK is put into card-adding mode, and once a card is read the card number is
 * posted to the server. Every outcome is routed as a Message to uiHandler, which dismisses the
 * waiting dialog and either shows the card prompt, a result alert, or clears the name field. Type
 * selection writes the shared ictype field, which setIc later reads to decide which dates to send.
 * The lock record comes from the launching intent and must be present before any add.
 */
package com.evdavan.william.evdavan;

import android.annotation.SuppressLint;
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
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockIcAddActivity extends AppCompatActivity {
    Button btn_add;

    AntiShake onlyClickOne = new AntiShake();
    /**
     * Replaced in onCreate by the serializable "lockInfo" extra; setIc reads its lock id, lock
     * data, MAC and alias, so a launch without that extra leaves it null.
     */
    private ttlocksResponse lockInfo = new ttlocksResponse();
    TextView tv_warm;
    EditText et_name;
    /**
     * Card type read by setIc: 2 sends fixed dates, 3 sends the tv_start/tv_end window, and 5 or
     * any other value stops with an error alert.
     */
    int ictype = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_ic_add);
        Intent intent = getIntent();
        // Must run before initView, because initView ends by simulating a click and later taps
        // dereference lockInfo.
        lockInfo = (ttlocksResponse) intent.getSerializableExtra("lockInfo");
        initView();
    }

    TextView tv_xh;
    TextView tv_xs;
    TextView tv_yj;
    TextView tv_start;
    TextView tv_end;
    TextView tv_tishi;
    LinearLayout ll_start;
    LinearLayout ll_end;

    private void initView() {
        btn_add = (Button) this.findViewById(R.id.btn_add);
        tv_xh = findViewById(R.id.tv_xh);
        tv_xs = findViewById(R.id.tv_xs);
        tv_yj = findViewById(R.id.tv_yj);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_tishi = findViewById(R.id.tv_tishi);
        et_name = findViewById(R.id.et_name);
        ll_start = findViewById(R.id.ll_start);
        ll_end = findViewById(R.id.ll_end);
        tv_warm = findViewById(R.id.tv_warm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 1 is returned to the caller on toolbar back, with an empty intent.
                setResult(1, intent);
                finish();
            }
        });

        // The dialog must exist before any listener can fire, since setIc and uiHandler both use
        // it.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When check() returns true the tap is ignored, so repeated taps cannot start
                // overlapping add sessions.
                if (onlyClickOne.check()) {
                    return;
                }
                setIc();
            }
        });

        //tv_xh
        tv_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting tv_xh, tv_xs or tv_yj each sets ictype, highlights the tapped label in
                // the accent colour, and shows the date rows only for type 3.
                ictype = 5;
                tv_xh.setTextColor(Color.parseColor("#2574ff"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                ll_start.setVisibility(View.GONE);
                ll_end.setVisibility(View.GONE);
            }
        });

        //tv_xs
        tv_xs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ictype = 3;
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#2574ff"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                ll_start.setVisibility(View.VISIBLE);
                ll_end.setVisibility(View.VISIBLE);
            }
        });

        //tv_yj
        tv_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ictype = 2;
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#2574ff"));
                ll_start.setVisibility(View.GONE);
                ll_end.setVisibility(View.GONE);
            }
        });

        //tv_start
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatetime(tv_start);
            }
        });

        //tv_end
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatetime(tv_end);
            }
        });

        // tv_tishi is hidden only for account type 6; every other type keeps it visible.
        if (Host.getAccType() == 6)
            tv_tishi.setVisibility(View.GONE);

        // The pattern keeps the hour but prints the minutes as a literal 00, so both fields start
        // at the current whole hour.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
        java.util.Date endDate = new java.util.Date();
        tv_start.setText(sdf.format(endDate));
        tv_end.setText(sdf.format(endDate));
        // Runs the tv_yj listener so the screen opens with ictype 2 and the date rows hidden,
        // replacing the field's initial value of 1.
        tv_yj.performClick();
    }

    private ProgressDialog waitingDialog;
    protected void setWaitingDialog() {
        waitingDialog.setMessage(this.getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        // Back cancels the dialog but an outside touch does not; the cancel listener and the
        // negative button only dismiss it, and nothing else in this class reacts to either.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Built when the activity is constructed, so it delivers on the main thread's looper; this
     * lets SDK and network callbacks post UI work here from any thread.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, including the "add mode" one, hides the spinner first so the user can
            // see the card prompt or the alert.
            waitingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    tv_warm.setVisibility(View.GONE);
                    String Message = (String) msg.obj;
                    showProblem(Message);
                    break;
                case 1:
                    // what 1 marks a server-confirmed add; clearing the name forces a new one to
                    // be typed for the next card.
                    et_name.setText("");
                    tv_warm.setVisibility(View.GONE);
                    String MessageOK = (String) msg.obj;
                    showProblem(MessageOK);
                    break;
                case 2:
                    // what 2 means the lock is waiting for a card; tv_warm stays visible until a
                    // later message of type 0 or 1 hides it.
                    tv_warm.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    void setDatetime(TextView tv) {
        //收起软键盘
        InputMethodManager imm = (InputMethodManager) this.et_name.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not cover the picker that opens next.
        imm.hideSoftInputFromWindow(this.et_name.getWindowToken(), 0);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        java.util.Date endDate2 = new java.util.Date();
        // If the field text fails to parse, selectedDate keeps this current time; the empty catch
        // makes that fallback silent.
        selectedDate.setTime(endDate2);
        try {
            startDate.setTime(endDate2);
            // The picker range runs from now up to this fixed end date, so past hours cannot be
            // chosen.
            endDate.setTime(sdf.parse("2089-01-01 00:00"));
            // A field showing "yyyy-MM-dd 09:00" parses back to 09:00 that day, so the picker
            // opens on the value already shown.
            selectedDate.setTime(sdf.parse(tv.getText().toString()));
        } catch (Exception e) {
        }

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(java.util.Date date, View v) {//选中事件回调
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
                // The selected date is written back with minutes forced to 00, keeping the text
                // parseable by the same pattern in setIc.
                tv.setText(sdf.format(date));
            }
        })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, true, false, false})
                .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi2), "", "")
                .setTitleText(getString(R.string.shijianshuaze))//标题文字
                .isCenterLabel(true)//是否显示为对齐样式
                .setDividerColor(Color.DKGRAY)//设置分割线的颜色
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setDecorView(null)

                .build();

        pvTime.show();
    }

    protected void setIc() {
        runOnUiThread(() -> {
            // The spinner is shown before validation, so each early exit that sends a message to
            // uiHandler also clears it.
            waitingDialog.show();
        });

        // An empty name stops the add before the lock is contacted.
        if (et_name.getText().toString().length() == 0) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingshurumingchen);
            message.what = 0;
            uiHandler.sendMessage(message);
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", lockInfo.getLockId());
        jsonObject.put("cardName", et_name.getText().toString());

        java.util.Date startDate;
        java.util.Date endDate;
        // Both fields carry the same fixed value, and the same value is parsed in the device's
        // default time zone to give the millisecond bounds passed to the lock.
        if (ictype == 2) {//永久
            try {
                jsonObject.put("startDate", "1970-01-01 08:00:00");
                jsonObject.put("endDate", "1970-01-01 08:00:00");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
                startDate = sdf.parse("1970-01-01 08:00");
                endDate = sdf.parse("1970-01-01 08:00");
            } catch (Exception e) {
                Message message = uiHandler.obtainMessage();
                message.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda) + "。";
                message.what = 0;
                uiHandler.sendMessage(message);
                return;
            }
        } else if (ictype == 3) {//限时
            try {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
                startDate = sdf.parse(tv_start.getText().toString());
                endDate = sdf.parse(tv_end.getText().toString());

                // The difference is divided by 3,600,000, so it counts whole hours: 10:00 to 11:00
                // gives 1 and is accepted, while equal or reversed times give 0 or less and are
                // rejected.
                long minutes = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60);
                if (minutes <= 0) {
                    Message message = uiHandler.obtainMessage();
                    message.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda);
                    message.what = 0;
                    uiHandler.sendMessage(message);
                    return;
                }
            } catch (Exception e) {
                Message message = uiHandler.obtainMessage();
                message.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda) + "。";
                message.what = 0;
                uiHandler.sendMessage(message);
                return;
            }
            // Appending ":00" turns the "yyyy-MM-dd HH:00" text into "yyyy-MM-dd HH:00:00" for the
            // request body.
            jsonObject.put("startDate", tv_start.getText() + ":00");
            jsonObject.put("endDate", tv_end.getText() + ":00");
        } else if (ictype == 5) {//循环
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushujucuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            return;
        } else if (ictype == 6) {//间隔
            return;
        } else {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushujucuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            return;
        }

        // Final copies are needed because the lambda and SDK callback below can only capture
        // effectively final locals.
        final java.util.Date tmp_startDate = startDate;
        final java.util.Date tmp_endDate = endDate;
        runOnUiThread(() -> {
            // The lock receives epoch milliseconds plus the lock data and MAC from lockInfo; the
            // callback below reports each stage.
            TTLockClient.getDefault().addICCard(tmp_startDate.getTime(), tmp_endDate.getTime(),
                lockInfo.getLockData(), lockInfo.getLockMac(), new AddICCardCallback() {
                        @Override
                        public void onEnterAddMode() {
                            /*
                             * When you receive this callback will be able to add a card, it is recommended to use
                             * With "Add IC card ready" animation page, listen for when the user swipes the card
                             * 当收到此回调时才可以开始添加卡，等待用户刷卡
                             */
                            Message message = uiHandler.obtainMessage();
                            // Sends what 2 to show the card prompt; the empty obj is not read for
                            // that case.
                            message.obj = "";
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        }

                        @Override
                        public void onAddICCardSuccess(long cardNum) {
                            /*
                             * Add Success
                             */
                            jsonObject.put("cardNumber", cardNum);
                            jsonObject.put("addType", 1);
                            // The card is already written to the lock at this point; the request
                            // only stores it on the server, and setIcCallback reports the reply.
                            OkHttpUtils
                                .postString()
                                .url(Host.tt_addLock_icUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new setIcCallback());
                        }

                        @Override
                        public void onFail(LockError error) {
                            /*
                             * Add failure
                             */
                            Message message = uiHandler.obtainMessage();
                            // The alert names the lock by its alias and appends the text
                            // ErrorCodeUtils builds from the SDK code and description.
                            message.obj = getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）" +
                                ErrorCodeUtils.getTTLockError(LockIcAddActivity.this,
                                                            error.getIntErrorCode(),
                                                            error.getDescription());
                            message.what = 0;
                            uiHandler.sendMessage(message);
                        }
            });
        });
    }

    /**
     * Turns the server's JSON reply into a what 0 or what 1 message for uiHandler; onResponse adds
     * nothing, because the result is posted from parseNetworkResponse.
     */
    public class setIcCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            try {
                String string = response.body().string();
                String headers = response.headers().toString();
                // A body that is not JSON, or that lacks "result", throws inside the try, so it is
                // reported as a failed add with the exception text.
                map = JSONObject.parseObject(string);

                // Only a result of 200 counts as success; any other code is mapped with the
                // "value" field into the failure alert.
                if ((int) (map.get("result")) == 200) {
                    message.obj = getString(R.string.xinzengchenggong) + "! ";
                    message.what = 1;
                    uiHandler.sendMessage(message);
                } else {
                    String errorTTlock = ErrorCodeUtils.getError(LockIcAddActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.xinzengshibai) + "! " + errorTTlock;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.xinzengshibai) + "! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            // Returns null if parsing failed before map was set, which is what onResponse
            // receives.
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            // Transport failures (timeouts, connection errors) arrive here instead of
            // parseNetworkResponse and are shown with the exception message.
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public void showProblem(String Message) {
        try {
            // Posting to the UI thread lets showProblem be called from any thread, since
            // AlertDialog must be built there.
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(LockIcAddActivity.this);
                builder.setTitle(getString(R.string.dishi));
                // A null listener means the single button only closes the alert.
                builder.setPositiveButton(getString(R.string.haode), null);
                builder.setMessage(Message);
                builder.show();
            });
        } catch (Exception e) {
            ;
        }
    }
}
