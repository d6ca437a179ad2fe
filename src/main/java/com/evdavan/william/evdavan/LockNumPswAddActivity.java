/*
 * Screen for adding a keypad passcode to the lock passed in through the launching Intent. Six tab
 * labels each set pswtype, highlight themselves and show or hide the date, hour, repeat and
 * password rows. The add button then runs setPsw, which checks the input for the chosen type and
 * builds one JSON request. Type 6 first writes the typed passcode to the lock through TTLockClient
 * and posts to the server only on success; the other types post straight to the server. Validation
 * failures, lock errors and server replies each become a Message on uiHandler, which closes the
 * waiting dialog and shows the text.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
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

//密码添加
public class LockNumPswAddActivity extends AppCompatActivity {
    /**
     * Gates btn_add: setPsw runs only when check() returns false.
     */
    AntiShake onlyClickOne = new AntiShake();
    Button btn_add;
    /**
     * The six type tabs. Their listeners set pswtype as follows: tv_dc to 1, tv_yj to 2, tv_xs to
     * 3, tv_qk to 4, tv_xh to 5 and tv_zd to 6.
     */
    TextView tv_dc, tv_xs, tv_yj, tv_zd, tv_xh, tv_qk;
    /**
     * Date text is the only store of the chosen times. tv_start and tv_end hold "yyyy-MM-dd HH:00"
     * text for types 3 and 6, and tv_start2 and tv_end2 hold "HH:00" text for type 5. setPsw
     * parses these strings back, so their format must match the pickers' formatters.
     */
    TextView tv_start, tv_end, tv_start2, tv_end2;
    TextView tv_warm, tv_tishi;
    CheckBox ck_yj;
    EditText et_name, et_psw;
    /**
     * Rows toggled by the tab listeners. ll_start and ll_end belong to types 3 and 6, and for type
     * 6 only while ck_yj is unchecked. ll_start2, ll_end2 and ll_xh belong to type 5, while ll_yj
     * and ll_psw belong to type 6. ll_name is not toggled here.
     */
    LinearLayout ll_xh, ll_yj, ll_start, ll_end, ll_start2, ll_end2, ll_name, ll_psw;
    Spinner spinner_xh;


    /**
     * Shown at the start of setPsw and dismissed by uiHandler whenever any message arrives, so
     * every exit path of setPsw must send one message.
     */
    private ProgressDialog waitingDialog;
    /**
     * The empty instance is replaced in onCreate; setPsw reads lockId, lockData, lockMac and
     * lockAlias from it.
     */
    private ttlocksResponse lockInfo = new ttlocksResponse();

    /**
     * Selects the branch taken in setPsw. The starting value 1 is overwritten with 2 when initView
     * ends with tv_yj.performClick().
     */
    int pswtype = 1; // 1-动态，2-永久，3-限时，4-清空，5-循环，6-自定义。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_numpsw_add);
        // Must come before initView, whose tab logic and later requests depend on lockInfo.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        initView();
    }

    private void initView() {
        btn_add = findViewById(R.id.btn_add);
        tv_qk = findViewById(R.id.tv_qk);
        tv_xh = findViewById(R.id.tv_xh);
        tv_zd = findViewById(R.id.tv_zd);
        tv_dc = findViewById(R.id.tv_dc);
        tv_xs = findViewById(R.id.tv_xs);
        tv_yj = findViewById(R.id.tv_yj);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_start2 = findViewById(R.id.tv_start2);
        tv_end2 = findViewById(R.id.tv_end2);
        tv_warm = findViewById(R.id.tv_warm);
        tv_tishi = findViewById(R.id.tv_tishi);
        ck_yj = findViewById(R.id.ck_yj);

        et_name = findViewById(R.id.et_name);
        et_psw = findViewById(R.id.et_psw);

        ll_xh = findViewById(R.id.ll_xh);
        ll_yj = findViewById(R.id.ll_yj);
        ll_start = findViewById(R.id.ll_start);
        ll_end = findViewById(R.id.ll_end);
        ll_start2 = findViewById(R.id.ll_start2);
        ll_end2 = findViewById(R.id.ll_end2);
        ll_name = findViewById(R.id.ll_name);
        ll_psw = findViewById(R.id.ll_psw);

        spinner_xh = findViewById(R.id.spinner_xh);

        // The back arrow returns result code 1 to the caller, then closes the screen.
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(1, i);
                finish();
            }
        });

        // The dialog must exist before setWaitingDialog configures it.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // A tap does nothing when onlyClickOne.check() returns true.
                if (onlyClickOne.check()) return;
                setPsw();
            }
        });
        // Each tab listener follows the same pattern: set pswtype, colour its own label #2574ff
        // and the other five black, set the button text, set row visibility and rewrite tv_warm.
        // Adding a tab means updating all six listeners.
        tv_qk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswtype = 4;
                tv_qk.setTextColor(Color.parseColor("#2574ff"));
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_zd.setTextColor(Color.parseColor("#000000"));
                tv_dc.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                btn_add.setText(getString(R.string.huoqumima));

                ll_xh.setVisibility(View.GONE);
                ll_yj.setVisibility(View.GONE);
                ll_start.setVisibility(View.GONE);
                ll_end.setVisibility(View.GONE);
                ll_start2.setVisibility(View.GONE);
                ll_end2.setVisibility(View.GONE);
                ll_psw.setVisibility(View.GONE);
                // The hint is assembled from string resources around a fixed number of hours, here
                // 24.
                tv_warm.setText(getString(R.string.mimayouxiaojiwei) + "24" + getString(R.string.xiaoshi) + "，" + getString(R.string.zaisuoshangshuruhou) + "，" + getString(R.string.jiangshizhiqianshiyo) + "。");
            }
        });
        tv_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswtype = 5;
                tv_qk.setTextColor(Color.parseColor("#000000"));
                tv_xh.setTextColor(Color.parseColor("#2574ff"));
                tv_zd.setTextColor(Color.parseColor("#000000"));
                tv_dc.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                btn_add.setText(getString(R.string.huoqumima));

                // Type 5 shows the repeat spinner and the hour-only start and end rows, and hides
                // the full date rows.
                ll_xh.setVisibility(View.VISIBLE);
                ll_yj.setVisibility(View.GONE);
                ll_start.setVisibility(View.GONE);
                ll_end.setVisibility(View.GONE);
                ll_start2.setVisibility(View.VISIBLE);
                ll_end2.setVisibility(View.VISIBLE);
                ll_psw.setVisibility(View.GONE);
                tv_warm.setText(getString(R.string.mimazaishengxiaohoud) + "24" + getString(R.string.xiaoshineizhishaoyao) + "，" + getString(R.string.fouzejiangshixiao));

            }
        });
        tv_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswtype = 6;
                tv_qk.setTextColor(Color.parseColor("#000000"));
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_zd.setTextColor(Color.parseColor("#2574ff"));
                tv_dc.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                btn_add.setText(getString(R.string.shezhimima));

                ll_xh.setVisibility(View.GONE);
                ll_yj.setVisibility(View.VISIBLE);
                // This follows the same rule as the ck_yj listener. When ck_yj is checked, the
                // date rows stay hidden because setPsw then uses a fixed range instead.
                if (ck_yj.isChecked()) {
                    ll_start.setVisibility(View.GONE);
                    ll_end.setVisibility(View.GONE);
                } else {
                    ll_start.setVisibility(View.VISIBLE);
                    ll_end.setVisibility(View.VISIBLE);
                }
                ll_start2.setVisibility(View.GONE);
                ll_end2.setVisibility(View.GONE);
                // Only type 6 shows the password field; every other type leaves et_psw unused.
                ll_psw.setVisibility(View.VISIBLE);
                tv_warm.setText(getString(R.string.shoudongshuru) + "6-9" + getString(R.string.weishuzizuoweimima) + "。" + getString(R.string.kezaisuopangbiantong) + "，" + getString(R.string.yekeyitongguowanggua) + "。");

            }
        });
        tv_dc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswtype = 1;
                tv_qk.setTextColor(Color.parseColor("#000000"));
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_zd.setTextColor(Color.parseColor("#000000"));
                tv_dc.setTextColor(Color.parseColor("#2574ff"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                btn_add.setText(getString(R.string.huoqumima));

                ll_xh.setVisibility(View.GONE);
                ll_yj.setVisibility(View.GONE);
                ll_start.setVisibility(View.GONE);
                ll_end.setVisibility(View.GONE);
                ll_start2.setVisibility(View.GONE);
                ll_end2.setVisibility(View.GONE);
                ll_psw.setVisibility(View.GONE);
                // The one-time type uses 6 hours in its hint, while types 2, 3 and 5 use 24.
                tv_warm.setText(getString(R.string.mimayouxiaojiwei) + "6" + getString(R.string.xiaoshi) + "，" + getString(R.string.zhinengshiyongyici) + "。");
            }
        });
        tv_xs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswtype = 3;
                tv_qk.setTextColor(Color.parseColor("#000000"));
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_zd.setTextColor(Color.parseColor("#000000"));
                tv_dc.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#2574ff"));
                tv_yj.setTextColor(Color.parseColor("#000000"));
                btn_add.setText(getString(R.string.huoqumima));

                ll_xh.setVisibility(View.GONE);
                ll_yj.setVisibility(View.GONE);
                ll_start.setVisibility(View.VISIBLE);
                ll_end.setVisibility(View.VISIBLE);
                ll_start2.setVisibility(View.GONE);
                ll_end2.setVisibility(View.GONE);
                ll_psw.setVisibility(View.GONE);
                tv_warm.setText(getString(R.string.mimazaishengxiaohoud) + "24" + getString(R.string.xiaoshineizhishaoyao) + "，" + getString(R.string.fouzejiangshixiao));
            }
        });
        tv_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswtype = 2;
                tv_qk.setTextColor(Color.parseColor("#000000"));
                tv_xh.setTextColor(Color.parseColor("#000000"));
                tv_zd.setTextColor(Color.parseColor("#000000"));
                tv_dc.setTextColor(Color.parseColor("#000000"));
                tv_xs.setTextColor(Color.parseColor("#000000"));
                tv_yj.setTextColor(Color.parseColor("#2574ff"));
                btn_add.setText(getString(R.string.huoqumima));

                ll_xh.setVisibility(View.GONE);
                ll_yj.setVisibility(View.GONE);
                ll_start.setVisibility(View.GONE);
                ll_end.setVisibility(View.GONE);
                ll_start2.setVisibility(View.GONE);
                ll_end2.setVisibility(View.GONE);
                ll_psw.setVisibility(View.GONE);
                tv_warm.setText(getString(R.string.mimazaishengxiaohoud) + "24" + getString(R.string.xiaoshineizhishaoyao) + "，" + getString(R.string.fouzejiangshixiao));
            }
        });
        // Checking the box hides the date rows and unchecking shows them again. The box is only
        // reachable while type 6 shows ll_yj.
        ck_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ck_yj.isChecked()) {
                    ll_start.setVisibility(View.GONE);
                    ll_end.setVisibility(View.GONE);
                } else{
                    ll_start.setVisibility(View.VISIBLE);
                    ll_end.setVisibility(View.VISIBLE);
                }
            }
        });
        // The full-date rows open the year/month/day/hour picker, and the hour rows open the
        // hour-only picker.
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
        tv_start2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatetime2(tv_start2);
            }
        });
        tv_end2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatetime2(tv_end2);
            }
        });

        // tv_tishi is hidden only when Host.getAccType() returns 6.
        if(Host.getAccType() == 6){
            tv_tishi.setVisibility(View.GONE);
        }

        // Both full-date fields start at the current hour, truncated to :00. For types 3 and 6,
        // setPsw rejects an end that is not at least one hour after the start, so the user must
        // move one of them.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00");
        Date curDate = new Date();
        tv_start.setText(formatter.format(curDate));
        tv_end.setText(formatter.format(curDate));

        // The hour fields also both start at the current hour, so type 5 needs one of them changed
        // before it passes validation.
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:00");
        tv_start2.setText(formatter2.format(curDate));
        tv_end2.setText(formatter2.format(curDate));

        // Runs the tv_yj listener so the screen opens in type 2 with the matching rows and hint.
        tv_yj.performClick();
    }

    //下载数据，等待
    protected void setWaitingDialog(){
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        // Cancelling only dismisses the dialog. Any request already sent still completes and posts
        // its message to uiHandler.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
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
     * Opens a year/month/day/hour picker seeded from tt's text and writes the chosen value back to
     * tt. Both keyboards are closed first so they do not cover the picker.
     */
    void setDatetime(final TextView tt) {
        ((InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_name.getWindowToken(), 0);
        ((InputMethodManager) et_psw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_psw.getWindowToken(), 0);

        // The same pattern as the text written by initView and by onTimeSelect, so the current
        // value can be parsed back.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00");

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Falls back to now if tt's text cannot be parsed. The empty catch leaves selectedDate at
        // that fallback.
        selectedDate.setTime(new Date());

        try {
            startDate.setTime(new Date());
            // Selection is limited from the moment the picker opens up to the start of 2089.
            endDate.setTime(formatter.parse("2089-01-01 00:00"));
            Date curDate = formatter.parse(tt.getText().toString());
            selectedDate.setTime(curDate);
        } catch (Exception ex) {
        }
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Minutes are always written as 00, because the picker offers no minute column and
                // the pattern prints a literal "00".
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00");
                tt.setText(formatter.format(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, false, false})
                .setLabel(getString(R.string.nian),
                        getString(R.string.yue),
                        getString(R.string.ri),
                        getString(R.string.shi2),
                        "",
                        "")
                .setTitleText(getString(R.string.shijianshuaze))
                .isCenterLabel(true)  //是否显示标签
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate,endDate)
                .setDecorView(null)
                .build();

        pvTime.show();
    }

    /**
     * Hour-only variant for the type 5 rows, with no range limit. Parsing "HH:00" yields a time on
     * the epoch day, and the picker only uses its hour.
     */
    void setDatetime2(final TextView tt) {
        ((InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_name.getWindowToken(), 0);
        ((InputMethodManager) et_psw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_psw.getWindowToken(), 0);

        SimpleDateFormat formatter = new SimpleDateFormat("HH:00");

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());

        try {
            Date curDate = formatter.parse(tt.getText().toString());
            selectedDate.setTime(curDate);
        } catch (Exception ex) {
        }
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:00");
                tt.setText(formatter.format(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, false, false})
                .setLabel(getString(R.string.nian),
                        getString(R.string.yue),
                        getString(R.string.ri),
                        getString(R.string.shi2),
                        "",
                        "")
                .setTitleText(getString(R.string.shijianshuaze))
                .isCenterLabel(true)  //是否显示标签
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setDecorView(null)
                .build();

        pvTime.show();
    }

    /**
     * Checks the input for pswtype and sends the add request. Each early return sends a what=0
     * message so that uiHandler closes the waiting dialog.
     */
    protected void setPsw() {
        // Called from a click listener on the UI thread, so runOnUiThread shows the dialog
        // immediately, before validation begins.
        LockNumPswAddActivity.this.runOnUiThread(() -> {
            waitingDialog.show();
        });

        //名称不能为空
        if (et_name.getText().toString().length() == 0) {
            // what=0 makes uiHandler show the text in an alert dialog.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingshurumingchen);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        // Every type sends loginid and lockId. The branches below add the type code, name and
        // dates.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", lockInfo.getLockId());
        if (pswtype == 1) {
            jsonObject.put("keyboardPwdType", 1);
            jsonObject.put("keyboardPwdName", et_name.getText().toString());

            // HH is the current hour and the trailing "00:00" is literal text, so the start is the
            // current hour, for example 14:00:00.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            jsonObject.put("startDate", formatter.format(new Date()));
        } else if (pswtype == 2) {
            jsonObject.put("keyboardPwdType", 2);
            jsonObject.put("keyboardPwdName", et_name.getText().toString());

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            jsonObject.put("startDate", formatter.format(new Date()));
        } else if (pswtype == 3) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00");
            Date start, end;
            try {
                start = formatter.parse(tv_start.getText().toString());
                end = formatter.parse(tv_end.getText().toString());
                // Integer division rounds toward zero. A start of 10:00 and an end of 12:00 give
                // 7200000 ms, which is 2 hours and passes; equal times give 0 and are rejected.
                long diff = end.getTime() - start.getTime();

                long hours = diff / (60 * 60 * 1000);
                if (hours <= 0) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                    return;
                }
            } catch (Exception ex) {
                // Unparseable field text is reported with the same time-error message, plus a
                // final full stop.
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda) + "。";
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            jsonObject.put("keyboardPwdType", 3);
            jsonObject.put("keyboardPwdName", et_name.getText().toString());

            // The server gets seconds appended, so a shown value ending in 10:00 is sent ending in
            // 10:00:00.
            jsonObject.put("startDate", tv_start.getText() + ":00");
            jsonObject.put("endDate", tv_end.getText() + ":00");
        } else if (pswtype == 4) {
            jsonObject.put("keyboardPwdType", 4);
            jsonObject.put("keyboardPwdName", et_name.getText().toString());

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            jsonObject.put("startDate", formatter.format(new Date()));
        } else if (pswtype == 5) {
            // Both hours parse onto the same day, so the range cannot wrap past midnight. For
            // example, 08:00 to 18:00 gives 10 hours and passes, while 22:00 to 02:00 gives a
            // negative difference and is rejected.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:00");
            Date start, end;
            try {
                start = formatter.parse(tv_start2.getText().toString());
                end = formatter.parse(tv_end2.getText().toString());
                long diff = end.getTime() - start.getTime();

                long hours = diff / (60 * 60 * 1000);
                if (hours <= 0) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                    return;
                }
            } catch (Exception ex) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda) + "。";
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            // The spinner position is turned into the request type code: positions 0 to 6 become 8
            // to 14, and positions 7, 8 and 9 become 7, 6 and 5. Reordering the spinner entries
            // changes the codes sent.
            if (spinner_xh.getSelectedItemId() == 0) {
                jsonObject.put("keyboardPwdType", 8);
            } else if (spinner_xh.getSelectedItemId() == 1) {
                jsonObject.put("keyboardPwdType", 9);
            } else if (spinner_xh.getSelectedItemId() == 2) {
                jsonObject.put("keyboardPwdType", 10);
            } else if (spinner_xh.getSelectedItemId() == 3) {
                jsonObject.put("keyboardPwdType", 11);
            } else if (spinner_xh.getSelectedItemId() == 4) {
                jsonObject.put("keyboardPwdType", 12);
            } else if (spinner_xh.getSelectedItemId() == 5) {
                jsonObject.put("keyboardPwdType", 13);
            } else if (spinner_xh.getSelectedItemId() == 6) {
                jsonObject.put("keyboardPwdType", 14);
            } else if (spinner_xh.getSelectedItemId() == 7) {
                jsonObject.put("keyboardPwdType", 7);
            } else if (spinner_xh.getSelectedItemId() == 8) {
                jsonObject.put("keyboardPwdType", 6);
            } else if (spinner_xh.getSelectedItemId() == 9) {
                jsonObject.put("keyboardPwdType", 5);
            }
            jsonObject.put("keyboardPwdName", et_name.getText().toString());

            // Digits and colons are literal in a SimpleDateFormat pattern. If tv_start2 shows
            // 08:00, the pattern becomes "yyyy-MM-dd 08:00:00", which prints today's date followed
            // by 08:00:00.
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd " + tv_start2.getText() + ":00");
            jsonObject.put("startDate", formatter2.format(new Date()));
            SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd " + tv_end2.getText() + ":00");
            jsonObject.put("endDate", formatter3.format(new Date()));
        } else if (pswtype == 6) {
            // The empty check runs first, then the length must be between 4 and 9 characters. For
            // example, "123" is rejected and "123456" passes.
            if (et_psw.getText().toString().length() == 0) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.qingshuruzidingyimim);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            if (et_psw.getText().toString().length() > 9 || et_psw.getText().toString().length() < 4) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.qingshuru) + "4-9" + getString(R.string.weishuzi);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }

            Date start, end;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00");
            // The passcode is stored in the JSON and read back by the lock call below, so the lock
            // and the server get the same value.
            jsonObject.put("keyboardPwd", et_psw.getText().toString());
            jsonObject.put("keyboardPwdName", et_name.getText().toString());
            try {
                // When checked, the range runs from midnight today to the start of 2098. Both the
                // Date objects sent to the lock and the strings sent to the server follow this.
                if (ck_yj.isChecked()) {
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
                    // The formatter prints today's date at 00:00:00. Parsing with "yyyy-MM-dd
                    // HH:00" reads only the leading part up to the first ":00", so start is
                    // midnight today.
                    start = formatter.parse(formatter2.format(new Date()));
                    end = formatter.parse("2098-01-01 00:00:00");

                    jsonObject.put("startDate", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date()));
                    jsonObject.put("endDate", "2098-01-01 00:00:00");
                } else {
                    start = formatter.parse(tv_start.getText().toString());
                    end = formatter.parse(tv_end.getText().toString());
                    long diff = end.getTime() - start.getTime();

                    long hours = diff / (60 * 60 * 1000);
                    if (hours <= 0) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda);
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        return;
                    }
                    jsonObject.put("startDate", tv_start.getText() + ":00");
                    jsonObject.put("endDate", tv_end.getText() + ":00");
                }
            } catch (Exception ex) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.shijiancuowu) + "，" + getString(R.string.shixiaoshijianbixuda) + "。";
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            // addType is sent only for the custom type.
            jsonObject.put("addType", 1);

            // The passcode is written to the lock first, using start and end in milliseconds and
            // the lock's data and MAC address. The server request is made only from the success
            // callback.
            LockNumPswAddActivity.this.runOnUiThread(() -> {
                TTLockClient.getDefault().createCustomPasscode(jsonObject.getString("keyboardPwd"), start.getTime(), end.getTime(), lockInfo.getLockData(), lockInfo.getLockMac(), new CreateCustomPasscodeCallback() {
                    @Override
                    public void onCreateCustomPasscodeSuccess(String keyboardPassword) {
                        // Posts the same JSON to the custom-passcode URL, with 5000 ms connect,
                        // read and write timeouts.
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_editLock_keyboardPwd_defUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000l)
                                .readTimeOut(5000l)
                                .writeTimeOut(5000l)
                                .execute(new LockNumPswAddActivity.setPswCallback());
                    }

                    @Override
                    public void onFail(LockError error) {
                        // The error text names the lock by its alias and adds the SDK error code
                        // and description as mapped by ErrorCodeUtils.
                        Message msg2 = uiHandler.obtainMessage();
                        msg2.obj = getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）" + ErrorCodeUtils.getTTLockError(LockNumPswAddActivity.this, error.getIntErrorCode(), error.getDescription());
                        msg2.what = 0;
                        uiHandler.sendMessage(msg2);
                    }
                });

            });
            // Skips the shared server post at the end, which is for types 1 to 5 only.
            return;
        } else {
            // A pswtype outside 1 to 6 sends nothing and shows a request-data error.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushujucuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        // Types 1 to 5 let the server produce the passcode, posting to the auto URL with the same
        // 5000 ms timeouts.
        OkHttpUtils
                .postString()
                .url(Host.tt_editLock_keyboardPwd_autoUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000l)
                .readTimeOut(5000l)
                .writeTimeOut(5000l)
                .execute(new LockNumPswAddActivity.setPswCallback());
    }


    /**
     * Created in a field initializer, so it runs messages on the thread that built the activity.
     * All UI feedback from the request callbacks goes through it.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed before the switch, so any message value closes the waiting dialog.
            waitingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    String s = (String) msg.obj;
                    showProblem(s);
                    break;
                case 1:
                    // what=1 marks success. The name field is cleared, and the same text appears
                    // both as a toast and in the alert dialog.
                    et_name.setText("");
                    String s2 = (String) msg.obj;
                    if (s2 != null) {
                        Toast.makeText(LockNumPswAddActivity.this, s2, Toast.LENGTH_SHORT).show();
                    }
                    showProblem(s2);
                    break;
            }
            return false;
        }
    });

    /**
     * Turns the server's JSON reply into a uiHandler message. All user feedback is sent from
     * parseNetworkResponse and onError, not from onResponse.
     */
    public class setPswCallback extends com.zhy.http.okhttp.callback.Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Starts as an error (what=0) and is switched to 1 only when result equals 200.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map map = null;
            try {
                String rspbody = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(rspbody);
                // A result of 200 means success. Any other code is turned into text by
                // ErrorCodeUtils using the reply's value field.
                if ((int) map.get("result") == 200) {
                    msg.obj = getString(R.string.xinzengchenggong) + "! ";
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                } else {
                    String respErroMsg = ErrorCodeUtils.getError(LockNumPswAddActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.xinzengshibai) + "! " + respErroMsg;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A failure while reading or parsing the body is reported with the exception
                // message and leaves map null.
                msg.obj = getString(R.string.xinzengshibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The parsed map, or null after a failure, is handed to onResponse, which only logs.
            return map;
        }
        /**
         * Network failures such as timeouts arrive here. They are shown through uiHandler and also
         * logged.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }
        /**
         * Only logs, because the user has already been told the result in parseNetworkResponse.
         */
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
    /**
     * Shows text in a single-button alert dialog. Any exception while building or showing it is
     * swallowed, so in that case nothing is shown.
     */
    public void showProblem(String text) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(text);
            builder.show();
        }catch (Exception e){
        }
    }
}
