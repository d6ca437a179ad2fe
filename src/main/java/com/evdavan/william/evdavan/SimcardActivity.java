/*
 * Loads the logged-in user's SIM card entries from the server, lets the user narrow them by how
 * soon they expire and tick entries, then posts a renewal order and hands payment off to an Alipay
 * or WeChat mini program. Network callbacks send Messages to uiHandler, which dismisses the
 * waiting dialog and routes each message by code: 0 shows an error, 3 fills the list, and 1 and 6
 * start payment. lists_net holds every loaded entry and lists_tab holds the filtered rows the
 * adapter shows. Selection lives as a "ck" flag on each JSONObject, and tv_cnt's text is the
 * selected count that the price and submit steps read back.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.simcardAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class SimcardActivity extends AppCompatActivity {

    /**
     * Shared by loading and payment requests; shown before a payment post and closed by uiHandler
     * on any reply, and by onResume and onDestroy.
     */
    private ProgressDialog waitingDialog;
    TextView tv_title, tv_cnt;
    ListView lv_ccidmet;
    RadioButton rb_1, rb_2, rb_3, rb_4;
    ImageView img_question;
    CheckBox ck_all;
    Button btn_sellsubmit;
    /**
     * Renewal period in years (1, 3 or 5) and payment channel (1 WeChat, 2 Alipay); showsellsubmit
     * resets both to 3 and 2 so they match the dialog's initial check marks.
     */
    private Integer payyear = 3;
    private Integer pay_by = 2;
    /**
     * Every click handler that calls check() drops the click when it returns true.
     */
    AntiShake onlyClickOne = new AntiShake();
    private simcardAdapter adapter = null;
    /**
     * Full result of the last load; serlist copies or filters from it and never shows it directly.
     */
    private List<JSONObject> lists_net = new ArrayList<>();
    /**
     * Backing rows for the adapter; serlist, ck_all, updateCnt and subClick2 all read or change
     * it.
     */
    public List<JSONObject> lists_tab = new ArrayList<>();
    /**
     * Created on the main thread, so messages sent from network callbacks are handled there, where
     * views and lists can be touched.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Every message ends a request, so the dialog is closed before dispatching; the
                // try swallows failures such as the dialog not being shown.
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            switch (msg.what) {
                case 0:
                    // Any error, whether loading or payment, hides the submit button before
                    // showing the text from msg.obj.
                    btn_sellsubmit.setVisibility(View.GONE);
                    showProblem((String) msg.obj);
                    break;
                case 1:
                    // msg.obj is the parsed JSONObject from PosrAlipayDataCallback, passed on
                    // whole so alipayV2 can read "result", "oth" and "value".
                    alipayV2((JSONObject) msg.obj);
                    break;
                // Code 3 carries the new entries, which refill lists_net here. The list is rebuilt
                // with whichever filter button is checked, and the final else covers rb_4.
                case 3:
                    lists_net.clear();
                    lists_net.addAll((List<JSONObject>) msg.obj);
                    if (rb_1.isChecked()) {            //全部
                        serlist(0);
                    } else if (rb_2.isChecked()) {      //一年
                        serlist(12);
                    } else if (rb_3.isChecked()) {      //半年
                        serlist(6);
                    } else {                            //一个月
                        serlist(1);
                    }
                    break;
                case 6:
                    // Code 6 comes only from PosrWxpayDataCallback.
                    wxpay((JSONObject) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simcard);
        // initView must run before loadmets because the load reply calls serlist, which needs the
        // adapter built there.
        initPermissions();
        initView();
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        loadmets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a waiting dialog left open when the activity returns to the foreground; the try
        // absorbs a dialog that is not showing.
        try {
            waitingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the shared dialog so back presses and outside taps cannot close it.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.jiazaizhong));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);            //设置进度条是否可以按退回键取消;
        waitingDialog.setCanceledOnTouchOutside(false);        //设置点击进度对话框外的区域对话框不消失
        // The button's listener does nothing itself; pressing a dialog button still closes the
        // dialog, so this is the user's only way out.
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        lv_ccidmet = findViewById(R.id.lv_ccidmet);
        tv_cnt = findViewById(R.id.tv_cnt);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rb_3 = findViewById(R.id.rb_3);
        rb_4 = findViewById(R.id.rb_4);
        img_question = findViewById(R.id.img_question);
        ck_all = findViewById(R.id.ck_all);
        btn_sellsubmit = findViewById(R.id.btn_sellsubmit);
        btn_sellsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives too soon after another one is dropped here, before any
                // count check.
                if (onlyClickOne.check()) {
                    return;
                }
                // tv_cnt holds the selected count as text, so "0" means nothing is ticked and the
                // payment dialog is not opened.
                if (tv_cnt.getText().toString().equals("0")) {
                    showProblem(getString(R.string.请先勾选需要续费的模组));
                } else {
                    showsellsubmit();
                }
            }
        });
        rb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                // Month 0 means no expiry filter; only this button shows tv_title, the others hide
                // it.
                serlist(0);
                tv_title.setVisibility(View.VISIBLE);
            }
        });
        rb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                // 12, 6 and 1 are the months passed to serlist for the matching buttons, the same
                // values uiHandler's code 3 uses.
                serlist(12);
                tv_title.setVisibility(View.INVISIBLE);
            }
        });
        rb_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                serlist(6);
                tv_title.setVisibility(View.INVISIBLE);
            }
        });
        rb_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                serlist(1);
                tv_title.setVisibility(View.INVISIBLE);
            }
        });
        img_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                showProblem(getString(R.string.筛选该时间内将到期的模组));
            }
        });
        ck_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {
                    return;
                }
                // Sets every visible row's "ck" to the checkbox state, ticking or clearing them
                // all, then recounts and redraws.
                for (JSONObject jsonObject : lists_tab) {
                    if (ck_all.isChecked()) {
                        jsonObject.put("ck", 1);
                    } else {
                        jsonObject.put("ck", 0);
                    }
                }
                updateCnt();
                adapter.notifyDataSetChanged();
            }
        });
        // The adapter is given lists_tab, so later changes to that list show after
        // notifyDataSetChanged.
        adapter = new simcardAdapter(SimcardActivity.this, R.layout.simcard_item, lists_tab);
        lv_ccidmet.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts {"loginid": ...} as JSON with 5 second timeouts; the reply is handled by
     * loadmetsCallback.
     */
    protected void loadmets() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        OkHttpUtils.postString()
                .url(Host.load_simcardsUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new loadmetsCallback());
    }

    /**
     * 提示问题
     */
    public void showProblem(String prlb) {
        // Errors while building or showing the alert are swallowed, so a failed display leaves no
        // message.
        try {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(SimcardActivity.this);
            alt_bld.setTitle(getString(R.string.dishi));
            alt_bld.setPositiveButton(getString(R.string.haode), null);
            alt_bld.setMessage(prlb);
            alt_bld.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog before teardown so no open dialog is left attached to the
        // finished activity's window.
        if (waitingDialog != null) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    //    转换成JSONObject
    public class loadmetsCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Starts as code 0 (error) and changes to 3 only when the body parses with result 200.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject jsonObject = null;
            try {
                // The entries are collected in a local list and handed to the main thread with
                // the code 3 message, which refills lists_net there.
                List<JSONObject> entries = new ArrayList<>();
                String st = response.body().string();
                response.headers().toString();
                jsonObject = JSONObject.parseObject(st);
                // On 200, each element of "value" is cast to JSONObject; a missing array or
                // another element type throws and ends up in the catch as an error message.
                if (jsonObject.getIntValue("result") == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("value");
                    for (Object js : jsonArray) {
                        entries.add((JSONObject) js);
                    }
                    msg.what = 3;
                    msg.obj = entries;
                    uiHandler.sendMessage(msg);
                } else {
                    // The (Integer) cast needs "result" to be a number; ErrorCodeUtils turns the
                    // code and value into the text appended after the failure prefix.
                    String error = ErrorCodeUtils.getError(SimcardActivity.this, (Integer) jsonObject.get("result"), jsonObject.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse failures, bad casts and body read errors all become a code 0 message
                // carrying the exception text.
                msg.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The parsed object is returned for onResponse, which only logs; every UI effect goes
            // through uiHandler.
            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures such as a timeout reach the user the same way as a bad reply, as
            // code 0 with the exception message.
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
     * Counts rows in lists_tab whose "ck" is 1; getIntValue gives 0 for a missing key, so unmarked
     * rows are not counted.
     */
    public void updateCnt() {
        int cnt = 0;
        for (JSONObject jsonObject : lists_tab) {
            if (jsonObject.getIntValue("ck") == 1) {
                cnt++;
            }
        }
        tv_cnt.setText(cnt + "");
    }

    /**
     * 建立列表
     */
    private void serlist(int month) {
        // Clears every selection on each filter change, so the count drops to 0 and the user must
        // tick again.
        for (JSONObject jsonObject : lists_net) {
            jsonObject.put("ck", 0);
        }
        adapter.clear();
        if (month == 0) {               //加载全部
            // lists_tab is the adapter's own list, so addAll fills it with a copy of lists_net,
            // and the clear() in the other branch never empties lists_net.
            adapter.addAll(new ArrayList<>(lists_net));
            adapter.notifyDataSetChanged();
        } else {                        //加载指定的时间
            // Only this branch rebuilds lists_tab by hand, relying on it being the adapter's list
            // for notifyDataSetChanged to show the new rows.
            lists_tab.clear();
            for (JSONObject jsonObject : lists_net) {
                // A missing or malformed "dt_expire" throws inside the try, and that entry is left
                // out of the filtered list.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(jsonObject.getString("dt_expire")));
                    // The expiry date is moved back by month months and kept when the result is
                    // before now, that is when it expires within month months or already has.
                    // Example: an entry expiring four months from now passes with 6 (two months
                    // ago) and fails with 1 (three months ahead).
                    calendar.add(Calendar.MONTH, -1 * month);
                    Calendar c = Calendar.getInstance();
                    Date date = new Date();

                    c.setTime(date);
                    if (calendar.compareTo(c) < 0) {
                        lists_tab.add(jsonObject);
                    }
                } catch (Exception e) {

                }
            }
            adapter.notifyDataSetChanged();
        }
        // Recounts after the rebuild; since every "ck" was cleared above, tv_cnt becomes 0.
        updateCnt();
    }

    //    动态申明权限
    protected void initPermissions() {
        // Asks for phone state and storage access; the request runs asynchronously, so onCreate
        // goes on to load the list without waiting.
        AndPermission.with(SimcardActivity.this)
                .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(SimcardActivity.this);
                        alt_bld.setTitle(R.string.ask);
                        alt_bld.setIcon(R.drawable.ic_error);
                        alt_bld.setMessage(getString(R.string.zhifuxuyaodouqushouj) + "，" + getString(R.string.shifoujixushouquan));
                        alt_bld.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(getString(R.string.shi) + " clicked: ");
                                // Yes continues the pending request so the system prompt appears.
                                executor.execute();

                            }
                        });
                        alt_bld.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(getString(R.string.fou) + " clicked: ");
                                // No cancels the request and sends the whole task to the
                                // background instead of finishing the activity.
                                executor.cancel();
                                dialog.dismiss();
                                moveTaskToBack(true);               //退到后台
                            }
                        });
                        alt_bld.show();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(SimcardActivity.this, R.string.zfqxyjhq, Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    // Denial is ignored and the screen keeps working.
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                }).start();     // 开始执行权限申请
    }

    /**
     * 显示充值提交
     */
    void showsellsubmit() {
        // Bottom sheet for choosing period and channel; every listener below captures dlg to
        // update its check images and price.
        final Dialog dlg = new Dialog(this, R.style.recharge_showTheme);
        dlg.setContentView(View.inflate(this, R.layout.ccidpay_show, null));
        // Reset on each open so the 3-year and Alipay defaults apply even after an earlier choice.
        payyear = 3;
        pay_by = 2;
        ((TextView) dlg.findViewById(R.id.tv_til)).setText(getString(R.string.共) + tv_cnt.getText().toString() + getString(R.string.台));
        ((TextView) dlg.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
        ((TextView) dlg.findViewById(R.id.tv_y1)).setText(getString(R.string.xufei1niantai));
        ((TextView) dlg.findViewById(R.id.tv_y3)).setText(getString(R.string.xufei3niantai));
        ((TextView) dlg.findViewById(R.id.tv_y5)).setText(getString(R.string.xufei5niantai));
        ((ImageView) dlg.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dlg.findViewById(R.id.img_y3)).setImageResource(R.mipmap.paycheck);
        ((ImageView) dlg.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);
        ((TextView) dlg.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat("12") * Float.parseFloat(tv_cnt.getText().toString())));        //显示精度
        // Pinned to the bottom edge at full width, with height following its content.
        Window dlgwin = dlg.getWindow();
        dlgwin.setGravity(Gravity.BOTTOM);
        dlgwin.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dlg.show();
        // Confirm closes the sheet and sends the order using the payyear and pay_by values left by
        // the taps below.
        dlg.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                subClick2();
            }
        });

        dlg.findViewById(R.id.ll_y1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each period sets payyear and shows the rate times tv_cnt's count with two
                // decimals: 5 for 1 year, 12 for 3, 15 for 5. Example: 4 ticked on 3 years gives
                // 12 × 4 = "48.00". Locale.ENGLISH keeps '.' as the decimal sign.
                payyear = 1;
                ((ImageView) dlg.findViewById(R.id.img_y1)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dlg.findViewById(R.id.img_y3)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dlg.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);
                ((TextView) dlg.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat("5") * Float.parseFloat(tv_cnt.getText().toString())));
            }
        });
        dlg.findViewById(R.id.ll_y3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payyear = 3;
                ((ImageView) dlg.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dlg.findViewById(R.id.img_y3)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dlg.findViewById(R.id.img_y5)).setImageResource(R.mipmap.payuncheck);
                ((TextView) dlg.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat("12") * Float.parseFloat(tv_cnt.getText().toString())));
            }
        });
        dlg.findViewById(R.id.ll_y5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payyear = 5;
                ((ImageView) dlg.findViewById(R.id.img_y1)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dlg.findViewById(R.id.img_y3)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dlg.findViewById(R.id.img_y5)).setImageResource(R.mipmap.paycheck);
                ((TextView) dlg.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat("15") * Float.parseFloat(tv_cnt.getText().toString())));
            }
        });
        dlg.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a channel only flips pay_by and the two check images; the price does
                // not change.
                pay_by = 1;
                ((ImageView) dlg.findViewById(R.id.img_wx)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dlg.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
            }
        });
        dlg.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_by = 2;
                ((ImageView) dlg.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dlg.findViewById(R.id.img_ali)).setImageResource(R.mipmap.paycheck);
            }
        });
    }

    //        发出充值信息
    protected void subClick2() {
        // Body is {"loginid", "year", "vsion": 1, "meters": [metid of each ticked row]}.
        waitingDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("year", payyear);
        jsonObject.put("vsion", 1);
        JSONArray jsonArray = new JSONArray();
        // Only rows with "ck" exactly 1 are sent; rows without the key are skipped.
        for (JSONObject jsonObjecttb : lists_tab) {
            if (jsonObjecttb.containsKey("ck") && jsonObjecttb.getIntValue("ck") == 1) {
                jsonArray.add(jsonObjecttb.getString("metid"));
            }
        }
        jsonObject.put("meters", jsonArray);
        // The metid array must match the count shown in tv_cnt; if they differ the user is asked
        // to tick devices and nothing is posted.
        if (Integer.parseInt(tv_cnt.getText().toString()) != jsonArray.size()) {
            showProblem(getString(R.string.请勾选设备));
            return;
        }
        // pay_by 1 goes to the WeChat endpoint and 2 to the Alipay one; any other value sends
        // nothing.
        if (pay_by == 1) {
            postWxpayData(jsonObject);
        } else if (pay_by == 2) {
            postAlipayData(jsonObject);

        }
    }

    protected void postAlipayData(JSONObject jsonObject) {
        // Payment posts use 15 second timeouts, longer than the list load.
        waitingDialog.show();
        Log.d("1", jsonObject.toJSONString());
        OkHttpUtils.postString()
                .url(Host.getAlipaySimcardUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new PosrAlipayDataCallback());
    }

    protected void postWxpayData(JSONObject jsonObject) {
        waitingDialog.show();
        OkHttpUtils.postString()
                .url(Host.getWxpaySimcardUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new PosrWxpayDataCallback());
    }

    /**
     * Handles the Alipay order reply the same way as the WeChat one below, except that success is
     * sent as code 1.
     */
    public class PosrAlipayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String st = response.body().string();
                Log.d("2", st);
                map = JSONObject.parseObject(st);
                // The cast needs "result" to be an integer; another type throws and is reported as
                // a code 0 request error.
                if ((int) map.get("result") == 200) {
                    msg.what = 1;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    // On a non-200 result, "value" is taken as the message shown to the user; a
                    // missing "value" throws and falls into the catch.
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {

        }
    }

    public class PosrWxpayDataCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String st = response.body().string();
                map = JSONObject.parseObject(st);
                if ((int) map.get("result") == 200) {
                    // Success goes out as code 6 so uiHandler calls wxpay.
                    msg.what = 6;
                    msg.obj = map;
                } else {
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.chongzhiqingqiuyicha) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {

        }
    }

    /**
     * Runs on the main thread from uiHandler code 1 and starts the Alipay mini program when the
     * server marks the order with "oth" equal to "2".
     */
    protected void alipayV2(JSONObject map) {
        try {
            // getString turns a numeric 200 into "200", so this re-check passes for the same
            // replies the callback accepted.
            if (!map.getString("result").equals("200")) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = map.getString("value");
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            JSONObject jsonObject = (JSONObject) map.getJSONObject("value");
            // With no "oth" or another value, nothing more happens here and the screen stays as it
            // is.
            if (map != null && map.containsKey("oth") && map.getString("oth").equals("2")) {
                btn_sellsubmit.setVisibility(View.INVISIBLE);
                // Builds "typ=...&api=...&prepay_id=..." from the order's "value" object; it is
                // URL-encoded below as one query value.
                String h5_path = "typ=" + jsonObject.getString("typ");
                h5_path += "&api=" + jsonObject.getString("api");
                h5_path += "&prepay_id=" + jsonObject.getString("prepay_id");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the alipays: scheme link with the configured mini app id and payment page;
                // if no app handles it, startActivity throws and the catch shows the retry error.
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId=" + Host.ali_mini_id + "&page=pages/payapp/payapp&query=" + URLEncoder.encode(h5_path, "UTF-8"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                startActivity(intent);
                // Finishes this screen two seconds after launching payment, on a separate thread
                // so the main thread is not blocked.
                new Thread(() -> {
                    try {
                        Thread.sleep(2000);
                        finish();
                    } catch (Exception e) {
                    }
                }).start();

            }
        } catch (Exception e) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + "，" + getString(R.string.qingchongxinzhifu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * WeChat counterpart of alipayV2, called for code 6; it sends a mini program launch request
     * through Host.wxApi instead of a link.
     */
    protected void wxpay(JSONObject map) {
        try {
            if (!map.getString("result").equals("200")) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = map.getString("value");
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            JSONObject jsonObject = (JSONObject) map.getJSONObject("value");
            if (map != null && map.containsKey("oth") && map.getString("oth").equals("2")) {
                // Same three fields as the Alipay query, but placed unencoded after "?" in the
                // mini program page path.
                String miniprogram_path = "typ=" + jsonObject.getString("typ");
                miniprogram_path += "&api=" + jsonObject.getString("api");
                miniprogram_path += "&prepay_id=" + jsonObject.getString("prepay_id");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = Host.wx_mini_id;
                req.path = "pages/payapp/payapp?" + miniprogram_path;
                req.miniprogramType = 0; //0为线上    1为测试版   2为体验版
                Host.wxApi.sendReq(req);
                // Finishes this screen one second after sending the launch request.
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                        finish();
                    } catch (Exception e) {
                    }
                }).start();
            }
        } catch (Exception e) {
            // Errors here only show a toast; unlike alipayV2, no error dialog is shown.
            Toast.makeText(this, getString(R.string.chongzhishibai), Toast.LENGTH_SHORT).show();
        }
    }
}
