/*
 * Shows history records for one month or one day, with totals per category, and lets the user step
 * between periods, switch mode, toggle five category boxes and pick groups. At start initView
 * wires the controls and calls getGroups; its callback sends message 4 to uiHandler, which fills
 * groupMulSpinner and then calls getHistList. Each period, mode or group change builds a time
 * range from btnShowDate's text and sends a request whose callback stores the reply in
 * getHistResponseNet and sends message 1. Message 1 filters that cached reply by the checkboxes
 * into getHistResponseTab, which the adapter shows, and rewrites the totals; checkbox clicks send
 * message 1 directly, so they refilter without a network call. A failed history load sends message
 * 2, which zeros the totals; group-request errors and non-200 group replies send message 0, which
 * the handler ignores.
 */
package com.evdavan.william.evdavan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.HistAdapter;
import com.evdavan.william.entity.bean.GetHistResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchMulSpinner;
import com.evdavan.william.vo.BaseRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Activity whose state lives in its fields: currDate and mymd choose the period, btnShowDate's
 * text carries it into requests, and uiHandler, created with the activity, applies every list and
 * total update on its own thread.
 */
public class HistActivity extends AppCompatActivity{

    private Button btnRecordBack;
    private Button btnRecordNext;
    /**
     * Its text, yyyy-MM in month mode or yyyy-MM-dd in day mode, is the only thing getHistList
     * reads for the request range, so every path that changes currDate or mymd rewrites it before
     * requesting.
     */
    private Button btnShowDate;

    /**
     * Total labels, rewritten by case 1 and reset to 0.00 by case 2.
     */
    private TextView tv_xuni;
    private TextView tv_ali;
    private TextView tv_wx;
    private TextView tv_bank;
    private TextView tv_clr;
    private TextView tv_tol;

    /**
     * Mode toggles; the active one gets white text and the button_circle_shape background, the
     * other grey text and button_circle_shape2.
     */
    private Button btn_yue;
    private Button btn_ri;

    private HistAdapter adapter = null;
    /**
     * This holds the full reply from the last successful history load. It is replaced on the UI
     * thread just before case 1 and read in case 1.
     */
    private List<GetHistResponse> getHistResponseNet = new ArrayList<>();
    /**
     * Filtered rows shown by the adapter; this same list object is handed to HistAdapter, so case
     * 1 must clear and refill it in place rather than assign a new list, or the ListView would
     * keep showing the old one.
     */
    private List<GetHistResponse> getHistResponseTab = new ArrayList<>();

    /**
     * Anchor of the shown period; it keeps a full date even in month mode, so switching back to
     * day mode shows its day of month.
     */
    private Date currDate = new Date();
    /**
     * Period mode: 1 means a month, any other value (the code sets 2) means a single day; read by
     * the back and next handlers and by getHistList.
     */
    private int mymd = 1;

    /**
     * Category filters read in case 1; an unchecked box drops matching rows from both the list and
     * the totals.
     */
    CheckBox til_xuni;
    CheckBox til_ali;
    CheckBox til_wx;
    CheckBox til_bank;
    CheckBox til_clr;

    private ListView optRecordListView;

    /**
     * Visible only when at least two real groups exist (see case 4); while hidden, getHistList
     * sends no groups filter and the OK handler leaves tv_s_group unchanged.
     */
    LinearLayout ll_group;
    private TextView tv_s_group;
    /**
     * Multi-select dialog; getHistList and the OK handler read its ValListSelect, and the OK
     * handler also reads dtMap to turn selected idx values into names.
     */
    SearchMulSpinner groupMulSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hist);

        initView();

    }

    /**
     * Finds the views, attaches the adapter and listeners, sets the account-dependent texts,
     * starts in day mode on the current date and finally calls getGroups, whose reply triggers the
     * first history load.
     */
    private void initView() {

        btnRecordBack = (Button) findViewById(R.id.btn_operate_hist_back);
        btnRecordNext = (Button) findViewById(R.id.btn_operate_hist_next);
        btnShowDate = (Button) findViewById(R.id.btn_operate_hist_date);

        tv_xuni = (TextView) findViewById(R.id.tv_xuni);
        tv_ali = (TextView) findViewById(R.id.tv_ali);
        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_clr = (TextView) findViewById(R.id.tv_clr);
        tv_tol = (TextView) findViewById(R.id.tv_tol);

        btn_yue = (Button) findViewById(R.id.btn_yue);
        btn_ri = (Button) findViewById(R.id.btn_ri);

        tv_s_group = (TextView) findViewById(R.id.tv_s_group);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);

        til_xuni = (CheckBox) findViewById(R.id.til_xuni);
        til_ali = (CheckBox) findViewById(R.id.til_ali);
        til_wx = (CheckBox) findViewById(R.id.til_wx);
        til_bank = (CheckBox) findViewById(R.id.til_bank);
        til_clr = (CheckBox) findViewById(R.id.til_clr);

        optRecordListView = (ListView) findViewById(R.id.lv_hist);
        adapter = new HistAdapter(HistActivity.this, R.layout.operaterecord_item, getHistResponseTab);
        optRecordListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Toolbar toolbar = findViewById(R.id.toolbar_hist);
        toolbar.setNavigationIcon(R.mipmap.back);//顶部左侧刚开始是没有返回图标的，需要设置。
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        //Toolbar返回按钮监听事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //月日
        btn_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_yue.setTextColor(Color.parseColor("#ffffff"));
                btn_yue.setBackgroundResource(R.drawable.button_circle_shape);
                btn_ri.setTextColor(Color.parseColor("#666666"));
                btn_ri.setBackgroundResource(R.drawable.button_circle_shape2);
                // Switching mode reformats the same currDate instead of resetting it, then reloads
                // the matching period.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                btnShowDate.setText(sdf.format(currDate));
                mymd = 1;
                getHistList();
            }
        });
        btn_ri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_ri.setTextColor(Color.parseColor("#ffffff"));
                btn_ri.setBackgroundResource(R.drawable.button_circle_shape);
                btn_yue.setTextColor(Color.parseColor("#666666"));
                btn_yue.setBackgroundResource(R.drawable.button_circle_shape2);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                btnShowDate.setText(sdf.format(currDate));
                mymd = 2;
                getHistList();
            }
        });

        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add on MONTH keeps the day of month but clamps it to the target month's
                // length, so the 31st stepped into a 30-day month becomes the 30th and stays there
                // on later steps.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currDate);
                if (mymd == 1){
                    calendar.add(Calendar.MONTH, -1);
                    currDate = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                    btnShowDate.setText(sdf.format(currDate));
                }else {
                    // DAY_OF_MONTH arithmetic carries across month and year boundaries, so
                    // stepping back from the 1st lands on the last day of the previous month.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    currDate = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    btnShowDate.setText(sdf.format(currDate));
                }

                // The label is updated before this call because getHistList builds the range from
                // it.
                getHistList();
            }
        });
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currDate);
                if (mymd == 1){
                    calendar.add(Calendar.MONTH, +1);
                    currDate = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                    btnShowDate.setText(sdf.format(currDate));
                }else {
                    calendar.add(Calendar.DAY_OF_MONTH, +1);
                    currDate = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    btnShowDate.setText(sdf.format(currDate));
                }
                getHistList();

            }
        });

        // Checkbox clicks only send message 1 with no text, so case 1 refilters the cached
        // getHistResponseNet and shows no toast; nothing is fetched.
        til_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        til_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        til_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        til_xuni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        til_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        til_clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });

        // The listener reads groupMulSpinner when clicked, so it works although the field is
        // assigned only below.
        tv_s_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                groupMulSpinner.show();
            }
        });

        groupMulSpinner = new SearchMulSpinner(this);
        groupMulSpinner.setTitle(getString(R.string.fenzushuaze));
        // Starts with an empty map so the dialog has data before getGroups replies; case 4
        // replaces it.
        groupMulSpinner.setMap(new LinkedHashMap<String, JSONObject>());

        groupMulSpinner.setSpinnerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                加载分组
                groupMulSpinner.dismiss();

                // The label is rebuilt only while the group row is shown; "-10" is the idx case 4
                // gives the synthetic all entry, and when it is selected the label shows that
                // entry instead of a name list.
                if (ll_group.getVisibility() == View.VISIBLE){
                    if (groupMulSpinner.ValListSelect.contains("-10")){
                        tv_s_group.setText(getString(R.string.全部));
                    }else {
                        String strvalue = "";
                        // Walks dtMap and appends the name of each selected idx followed by a
                        // full-width semicolon, so selected groups A and B give "A；B；".
                        for(String dm : groupMulSpinner.dtMap.keySet()) {

                            if (groupMulSpinner.ValListSelect.contains(groupMulSpinner.dtMap.get(dm).getString("idx"))){
                                strvalue +=groupMulSpinner.dtMap.get(dm).getString("name") + "；" ;
                            }

                        }
                        tv_s_group.setText(strvalue);
                    }
                }
                // Reloads even when the row is hidden; the selection then has no effect on the
                // request.
                getHistList();
            }
        });

        // Account type 6 swaps the checkbox and heading texts to another string set; case 1
        // branches on the same value to classify rows and format totals.
        if (Host.getAccType() == 6){
            til_ali.setText(getString(R.string.dangyuezhifubaozhifu));
            til_wx.setText(getString(R.string.dangyueweixinzhifu));
            til_bank.setText(getString(R.string.dangyueyinhangkazhifu));
            TextView textView = findViewById(R.id.tv_til_all);
            textView.setText(getString(R.string.dangyuegejizhifu));
        }else {
            til_ali.setText(getString(R.string.dangyuezhifubaoshoukuan));
            til_wx.setText(getString(R.string.dangyueweixinshoukuan));
            til_bank.setText(getString(R.string.dangyueyinhangkashoukuan));
            TextView textView = findViewById(R.id.tv_til_all);
            textView.setText(getString(R.string.dangyuegejishoukuan));
        }

        // Initial state mirrors a btn_ri click without its request; the first history load comes
        // from case 4 after the group reply, so if the group request errors or returns a non-200
        // result no history is loaded.
        btn_ri.setTextColor(Color.parseColor("#ffffff"));
        btn_ri.setBackgroundResource(R.drawable.button_circle_shape);
        btn_yue.setTextColor(Color.parseColor("#666666"));
        btn_yue.setBackgroundResource(R.drawable.button_circle_shape2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        btnShowDate.setText(sdf.format(currDate));
        mymd = 2;

        getGroups();

    }

    /**
     * Posts the login id as JSON to the group URL with 5-second connect, read and write timeouts;
     * GetGroupsCallback reports the outcome to uiHandler.
     */
    protected void getGroups() {


        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setLoginid(Host.getLoginid());

        JSONObject jsonObject = (JSONObject) JSON.toJSON(baseRequest);

        OkHttpUtils.postString()
                .url(Host.getMetsGroup_CntUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetGroupsCallback());

    }

    /**
     * Builds the request body from the login id, a start and end time derived from btnShowDate's
     * text and, when group filtering is on and the all entry is not selected, the selected group
     * ids; GetHistCallback handles the reply.
     */
    protected void getHistList() {

        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());

        if (mymd == 1){
            // In month mode the label is yyyy-MM, so appending "-01 00:00:00" gives the first
            // second of that month.
            params.put("st", btnShowDate.getText().toString() + "-01 00:00:00");

            Date date = null;
            try {
                // Parsing fails only if the label is not in the expected form; the error then goes
                // through message 2 and no request is sent.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(params.getString("st"));
            } catch (ParseException e) {
                e.printStackTrace();
                Message message = uiHandler.obtainMessage();
                message.obj =  getString(R.string.chongzhijiluliebiaoq) + "! ";
                message.what = 2;
                uiHandler.sendMessage(message);
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The end is one second before the first of the next month, which is 23:59:59 on the
            // month's last day whatever its length; adding a month to the 1st never needs
            // clamping.
            calendar.add(Calendar.MONTH, +1);

            calendar.add(Calendar.SECOND, -1);

            Date SecondDate= calendar.getTime();
            String getLastSecondDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(SecondDate);

            params.put("et", getLastSecondDate);
        }else {
            // Day mode covers the label's date from 00:00:00 to 23:59:59 inclusive.
            params.put("st", btnShowDate.getText().toString() + " 00:00:00");
            params.put("et", btnShowDate.getText().toString() + " 23:59:59");
        }

        // The groups key is left out while the row is hidden or "-10" is selected; otherwise the
        // selection is turned into text with toString and parsed back as a JSON array.
        if (ll_group.getVisibility() == View.VISIBLE){
            if (!groupMulSpinner.ValListSelect.contains("-10")){
                params.put("groups", JSONArray.parseArray(groupMulSpinner.ValListSelect.toString()));
            }
        }

        OkHttpUtils.postString()
                .url(Host.getHistUrl())
                .content(params.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetHistCallback());
    }

    /**
     * Passes one checkbox change for Value to groupMulSpinner; the request reads the selection
     * when getHistList next runs.
     */
    public void spinner_cbOnclick(String Value, boolean isCheck){
        groupMulSpinner.setSpinnerSelect(Value, isCheck);
    }

    /**
     * List and total updates run here, on the thread that created the handler, in queue order; the
     * network callbacks only build text, post and send messages and never touch views.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            Message message;
            // Message codes: 4 group list ready, 1 refilter and show totals with obj as an
            // optional toast text, 2 error with obj as toast text, 0 ignored.
            switch (msg.what) {
                case 4://分组列表 成功

                    // obj is the JSONArray of {idx, name} objects built by GetGroupsCallback, with
                    // the "-1" key already removed.
                    JSONArray group = (JSONArray) msg.obj;

                    // A LinkedHashMap keeps the all entry first and the reply's order after it; a
                    // repeated idx overwrites the earlier entry in place.
                    Map<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();

                    // The synthetic all entry uses idx "-10", the value getHistList and the OK
                    // handler test for.
                    JSONObject qb = new JSONObject();
                    qb.put("name", getString(R.string.全部));
                    qb.put("idx", "-10");

                    map.put(qb.getString("idx"), qb);

                    for(JSONObject jo : group.toJavaList(JSONObject.class)) {
                        map.put(jo.getString("idx"), jo);
                    }

                    // The map holds the all entry plus the groups, so a size below 3 means at most
                    // one real group: groups {1} give size 2 and hide the row, groups {1, 2} give
                    // size 3 and show it.
                    if (map.size() < 3) {//查出来分组数量小于2直接隐藏分组选择按钮，并默认全查
                        ll_group.setVisibility(View.GONE);

                    } else {

                        ll_group.setVisibility(View.VISIBLE);


                        // Showing the row resets the selection to the all entry alone before the
                        // new map is applied.
                        groupMulSpinner.ValListSelect.clear();
                        groupMulSpinner.ValListSelect.add(qb.getString("idx"));
                        groupMulSpinner.setMap(map);
                    }

                    // The reload runs in both branches so the first list appears once groups are
                    // known.
                    getHistList();

                    break;

                case 1:
                    // obj is null when a checkbox sent the message, so only network loads show a
                    // toast.
                    String s = (String) msg.obj;
                    if (s != null) {
                        Toast.makeText(HistActivity.this, s, Toast.LENGTH_SHORT).show();
                    }

                    // The table is rebuilt from the full cached reply every time, so turning a box
                    // back on restores its rows.
                    getHistResponseTab.clear();
                    // Totals start at zero on each pass; every amount is formatted to two decimals
                    // with Locale.ENGLISH before becoming a BigDecimal, which rounds half up and
                    // guarantees a '.' separator that the BigDecimal constructor can parse.
                    BigDecimal allfee = new BigDecimal("0");
                    BigDecimal allfee_ali = new BigDecimal("0");
                    BigDecimal allfee_wx = new BigDecimal("0");
                    BigDecimal allfee_bank = new BigDecimal("0");
                    BigDecimal t_Money_xuni = new BigDecimal("0");
                    BigDecimal allfee_clr = new BigDecimal("0");

                    // The _fee and _income totals split each ali, wx and bank amount; only the
                    // non-6 display shows them.
                    BigDecimal allfee_ali_fee = new BigDecimal("0");
                    BigDecimal allfee_wx_fee = new BigDecimal("0");
                    BigDecimal allfee_bank_fee = new BigDecimal("0");

                    BigDecimal allfee_ali_income = new BigDecimal("0");
                    BigDecimal allfee_wx_income = new BigDecimal("0");
                    BigDecimal allfee_bank_income = new BigDecimal("0");

                    // Each row lands in one bucket by the first test it matches, or is skipped by
                    // continue; skipped rows are left out of both the totals and
                    // getHistResponseTab.
                    for (GetHistResponse g:getHistResponseNet) {
                        // For account type 6 the bucket follows t_type 3 first, then whichever
                        // task index is non-null in the order task_index, task_index_wx,
                        // task_index_bank; a row with none of these counts as xuni.
                        if (Host.getAccType() == 6){
                            if (g.getT_type() == 3){//赚人

                                if(!til_clr.isChecked()){
                                    continue;
                                }
                                allfee_clr = allfee_clr.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));
                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//赚人总

                            }else if (g.getTask_index() != null){//支付宝
                                if(!til_ali.isChecked()){
                                    continue;
                                }
                                allfee_ali = allfee_ali.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())));

                                // With tf_ali 0 the income is the rounded amount times 0.994
                                // rounded again and the fee is the rest, so 100.00 gives income
                                // 99.40 and fee 0.60; otherwise tf_ali is the income and the fee
                                // is the difference, so 100.00 with tf_ali 98.50 gives fee 1.50.
                                if (g.getTf_ali() == 0){
                                    allfee_ali_fee = allfee_ali_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).multiply(new BigDecimal("0.994"))))));
                                }else{
                                    allfee_ali_fee = allfee_ali_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_ali()))));
                                }

                                if (g.getTf_ali() == 0){
                                    allfee_ali_income = allfee_ali_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).multiply(new BigDecimal("0.994")))));
                                }else{
                                    allfee_ali_income = allfee_ali_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_ali())));
                                }

                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }else if (g.getTask_index_wx() != null){//微信
                                if(!til_wx.isChecked()){
                                    continue;
                                }
                                allfee_wx = allfee_wx.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())));

                                // Same split as the ali bucket, using allfee_wx and tf_wx.
                                if (g.getTf_wx() == 0){
                                    allfee_wx_fee = allfee_wx_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).multiply(new BigDecimal("0.994"))))));
                                }else{
                                    allfee_wx_fee = allfee_wx_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_wx()))));
                                }

                                if (g.getTf_wx() == 0){
                                    allfee_wx_income = allfee_wx_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).multiply(new BigDecimal("0.994")))));
                                }else{
                                    allfee_wx_income = allfee_wx_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_wx())));
                                }
                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }else if (g.getTask_index_bank() != null){//银行
                                if(!til_bank.isChecked()){
                                    continue;
                                }
                                allfee_bank = allfee_bank.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())));

                                // Same split again, using allfee_bank and tf_bank.
                                if (g.getTf_bank() == 0){
                                    allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).multiply(new BigDecimal("0.994"))))));
                                }else{
                                    allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_bank()))));
                                }

                                if (g.getTf_bank() == 0){
                                    allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).multiply(new BigDecimal("0.994")))));
                                }else{
                                    allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_bank())));
                                }
                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }else{
                                // The xuni bucket adds t_Money alone and has no fee split.
                                if(!til_xuni.isChecked()){
                                    continue;
                                }
                                t_Money_xuni = t_Money_xuni.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));

                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }

                        }else{
                            // Other account types classify by t_type 3 first, then sellby_ali 2 or
                            // 7, then sellby_wx 1; everything left goes to the bank or xuni
                            // buckets below.
                            if (g.getT_type() == 3){//赚人

                                if(!til_clr.isChecked()){
                                    continue;
                                }
                                allfee_clr = allfee_clr.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));

                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }else if (g.getSellby_ali() == 2 || g.getSellby_ali() == 7 ){//支付宝 ,银行卡 clr
                                if(!til_ali.isChecked()){
                                    continue;
                                }
                                allfee_ali = allfee_ali.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())));

                                if (g.getTf_ali() == 0){
                                    allfee_ali_fee = allfee_ali_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).multiply(new BigDecimal("0.994"))))));
                                }else{
                                    allfee_ali_fee = allfee_ali_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_ali()))));
                                }

                                if (g.getTf_ali() == 0){
                                    allfee_ali_income = allfee_ali_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).multiply(new BigDecimal("0.994")))));
                                }else{
                                    allfee_ali_income = allfee_ali_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_ali())));
                                }
                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }else if (g.getSellby_wx() == 1 ){//微信
                                if(!til_wx.isChecked()){
                                    continue;
                                }
                                allfee_wx = allfee_wx.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())));

                                if (g.getTf_wx() == 0){
                                    allfee_wx_fee = allfee_wx_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).multiply(new BigDecimal("0.994"))))));
                                }else{
                                    allfee_wx_fee = allfee_wx_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_wx()))));
                                }

                                if (g.getTf_wx() == 0){
                                    allfee_wx_income = allfee_wx_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).multiply(new BigDecimal("0.994")))));
                                }else{
                                    allfee_wx_income = allfee_wx_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_wx())));
                                }
                                allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                            }else{//下面都是走银行卡 包含银行 vnc
                                // Within the remainder a non-null task_index_bank comes first;
                                // sellby_ali cannot be 2 or 7 here, so the next test in effect
                                // only excludes 0.
                                if(g.getTask_index_bank() != null){//银行
                                    if(!til_bank.isChecked()){
                                        continue;
                                    }
                                    allfee_bank = allfee_bank.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())));

                                    if (g.getTf_bank() == 0){
                                        allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).multiply(new BigDecimal("0.994"))))));
                                    }else{
                                        allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_bank()))));
                                    }

                                    if (g.getTf_bank() == 0){
                                        allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_bank())).multiply(new BigDecimal("0.994")))));
                                    }else{
                                        allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_bank())));
                                    }
                                    allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                                }else if (g.getSellby_ali() != 0 && g.getSellby_ali() != 2 && g.getSellby_ali() != 7 ){//支付宝 ,银行卡
                                    if(!til_bank.isChecked()){
                                        continue;
                                    }
                                    // This branch adds the ali amount and tf_ali into the bank
                                    // totals, with the same 0.994 split when tf_ali is 0.
                                    allfee_bank = allfee_bank.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())));

                                    if (g.getTf_ali() == 0){
                                        allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).multiply(new BigDecimal("0.994"))))));
                                    }else{
                                        allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_ali()))));
                                    }

                                    if (g.getTf_ali() == 0){
                                        allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_ali())).multiply(new BigDecimal("0.994")))));
                                    }else{
                                        allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_ali())));
                                    }
                                    allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                                }else if (g.getSellby_wx() == 0 || g.getSellby_wx() == 1){//虚拟 或 微信 下发
                                    if(g.getTask_index() != null || g.getTask_index_wx() != null
                                            || g.getTask_index_bank() != null || !til_xuni.isChecked()){
                                        continue;
                                    }
                                    t_Money_xuni = t_Money_xuni.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));

                                    allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                                }else {
                                    if(!til_bank.isChecked()){
                                        continue;
                                    }
                                    // Rows reaching here have sellby_ali 0 and sellby_wx other
                                    // than 0 or 1; their wx amount and tf_wx go into the bank
                                    // totals.
                                    allfee_bank = allfee_bank.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())));

                                    if (g.getTf_wx() == 0){
                                        allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).multiply(new BigDecimal("0.994"))))));
                                    }else{
                                        allfee_bank_fee = allfee_bank_fee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).subtract(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_wx()))));
                                    }

                                    if (g.getTf_wx() == 0){
                                        allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getAllfee_wx())).multiply(new BigDecimal("0.994")))));
                                    }else{
                                        allfee_bank_income = allfee_bank_income.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getTf_wx())));
                                    }
                                    allfee = allfee.add(new BigDecimal(String.format(Locale.ENGLISH,"%.2f", g.getT_Money())));//充值总
                                }

                            }
                        }
                        // Only rows that passed their checkbox reach this line, so the list and
                        // the totals cover the same rows.
                        getHistResponseTab.add(g);
                    }

                    // Type 6 shows plain amounts; tv_tol is the sum of the five buckets.
                    if (Host.getAccType() == 6){
                        tv_xuni.setText(String.format(Locale.ENGLISH,"%.2f", t_Money_xuni) + " " + getString(R.string.yuan));
                        tv_ali.setText(String.format(Locale.ENGLISH,"%.2f", allfee_ali) + " " + getString(R.string.yuan));
                        tv_wx.setText(String.format(Locale.ENGLISH,"%.2f", allfee_wx) + " " + getString(R.string.yuan));
                        tv_bank.setText(String.format(Locale.ENGLISH,"%.2f", allfee_bank) + " " + getString(R.string.yuan));
                        tv_clr.setText(String.format(Locale.ENGLISH,"%.2f", allfee_clr) + " " + getString(R.string.yuan));
                        tv_tol.setText(String.format(Locale.ENGLISH,"%.2f", t_Money_xuni.add(allfee_ali).add(allfee_wx).add(allfee_bank).add(allfee_clr)) + " " + getString(R.string.yuan));
                    }else{
                        // Other types also show each of ali, wx and bank as fee plus income;
                        // because each row's fee is its rounded amount minus its rounded income,
                        // and the overall income adds xuni and clr, fee plus income in tv_tol
                        // equals its total.
                        tv_xuni.setText(String.format(Locale.ENGLISH,"%.2f", t_Money_xuni) + " " + getString(R.string.yuan));
                        tv_ali.setText(String.format(Locale.ENGLISH,"%.2f", allfee_ali) + " (=手续费:" + String.format(Locale.ENGLISH,"%.2f", allfee_ali_fee) +" +入账:"+ String.format(Locale.ENGLISH,"%.2f", allfee_ali_income) +" )" + getString(R.string.yuan));
                        tv_wx.setText(String.format(Locale.ENGLISH,"%.2f", allfee_wx) + " (=手续费:" + String.format(Locale.ENGLISH,"%.2f", allfee_wx_fee) +" +入账:"+ String.format(Locale.ENGLISH,"%.2f", allfee_wx_income) +" )" + getString(R.string.yuan));
                        tv_bank.setText(String.format(Locale.ENGLISH,"%.2f", allfee_bank) + " (=手续费:" + String.format(Locale.ENGLISH,"%.2f", allfee_bank_fee) +" +入账:"+ String.format(Locale.ENGLISH,"%.2f", allfee_bank_income) +" )" + getString(R.string.yuan));
                        tv_clr.setText(String.format(Locale.ENGLISH,"%.2f", allfee_clr) + " " + getString(R.string.yuan));
                        tv_tol.setText(String.format(Locale.ENGLISH,"%.2f", t_Money_xuni.add(allfee_ali).add(allfee_wx).add(allfee_bank).add(allfee_clr)) + " (=手续费:" + String.format(Locale.ENGLISH,"%.2f", allfee_ali_fee.add(allfee_wx_fee).add(allfee_bank_fee)).toString() +" +入账:"+ String.format(Locale.ENGLISH,"%.2f", allfee_ali_income.add(allfee_wx_income).add(allfee_bank_income).add(t_Money_xuni).add(allfee_clr)) + " )" + getString(R.string.yuan));
                    }

                    // Tells the ListView that getHistResponseTab changed in place.
                    adapter.notifyDataSetChanged();

                    break;
                case 2:

                    String error;
                    error = (String) msg.obj;
                    if (error != null) {
                        Toast.makeText(HistActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    // Only the totals reset to 0.00; getHistResponseTab and the ListView keep
                    // whatever the last successful pass left.
                    tv_xuni.setText(String.format(Locale.ENGLISH,"%.2f", 0.0) + " " + getString(R.string.yuan));
                    tv_ali.setText(String.format(Locale.ENGLISH,"%.2f", 0.0) + " " + getString(R.string.yuan));
                    tv_wx.setText(String.format(Locale.ENGLISH,"%.2f", 0.0) + " " + getString(R.string.yuan));
                    tv_bank.setText(String.format(Locale.ENGLISH,"%.2f", 0.0) + " " + getString(R.string.yuan));
                    tv_clr.setText(String.format(Locale.ENGLISH,"%.2f", 0.0) + " " + getString(R.string.yuan));
                    tv_tol.setText(String.format(Locale.ENGLISH,"%.2f", 0.0) + " " + getString(R.string.yuan));

                    break;

                // Group-request errors and non-200 group replies arrive as what 0 and are dropped
                // here, text included.
                case 0:

                    break;
            }
            return false;
        }
    });

    /**
     * Parses the group reply and reports it to uiHandler by sending one message.
     */
    protected class GetGroupsCallback extends Callback<Map> {//分组列表回调

        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;
            String string = null;
            JSONObject json = null;

            try {
                string = response.body().string();
                response.headers().toString();

                json = JSONObject.parseObject(string);
                // The reply must carry an integer result, or the cast throws into the catch; on
                // 200, value holds a JSON object whose group field maps each idx to its name.
                if ((int) json.get("result") == 200) {
                    message.what = 4;
                    Map map = JSONObject.parseObject(
                            JSONObject.parseObject(json.get("value").toString())
                                    .get("group").toString()
                    );

                    // Flattens the map into {idx, name} objects, skipping the "-1" key.
                    JSONArray ja = new JSONArray();
                    for (Object key : map.entrySet()) {
                        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) key;
                        if (((String) entry.getKey()).equals("-1")) {//排除没分组
                            continue;
                        }
                        JSONObject jo = new JSONObject();
                        jo.put("idx", entry.getKey());
                        jo.put("name", entry.getValue());

                        ja.add(jo);
                    }

                    message.obj = ja;
                    uiHandler.sendMessage(message);
                } else {

                    // Non-200 replies are turned into text by ErrorCodeUtils, but with what still
                    // 0 the handler discards it.
                    String error = ErrorCodeUtils.getError(HistActivity.this, (int) json.get("result"), json.get("value"));

                    message.obj = getString(R.string.fenzuliebiaoqingqius) + "! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj =  getString(R.string.fenzuliebiaoqingqiuy) + "! " + e.getMessage();
                uiHandler.sendMessage(message);
            }

            // The returned object reaches onResponse, which only logs.
            return json;
        }

        /**
         * Transport failures are sent as what 0, so the handler shows nothing; only the log line
         * below records them.
         */
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);

            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());

        }

        public void onResponse(Map response, int id) {

            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * Parses the history reply and hands it to uiHandler as message 1 on success or message 2 with
     * an error text.
     */
    public class GetHistCallback extends Callback<Map> {

        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            String string = null;
            Map<String, Object> json = null;
            try {
                string = response.body().string();
                response.headers().toString();

                json = JSONObject.parseObject(string);
                if ((int) json.get("result") == 200){

                    // The body is parsed a second time with a TypeReference so value becomes typed
                    // GetHistResponse rows.
                    ResultBody<List<GetHistResponse>> rb =  JSON.parseObject(string, new TypeReference<ResultBody<List<GetHistResponse>>>(){});
                    List<GetHistResponse> rows = (List<GetHistResponse>)rb.getValue();
                    // The list is assigned through post before message 1 is sent; both enter the
                    // same queue in that order, so case 1 reads the new rows and the field is
                    // written only on the handler's thread.
                    uiHandler.post(() -> getHistResponseNet = rows);

                    message.what = 1;
                    message.obj = getString(R.string.jiazaichenggong) + "! ";
                    uiHandler.sendMessage(message);
                }else {

                    String error = ErrorCodeUtils.getError(HistActivity.this, (int) json.get("result"), json.get("value"));

                    message.obj = getString(R.string.chongzhijiluliebiaoq) + "! " + error;
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
            }catch (Exception e){
                message.obj = getString(R.string.chongzhijiluliebiaoq) +  "! " + e.getMessage();
                message.what = 2;
                uiHandler.sendMessage(message);
            }

            return json;
        }

        /**
         * Transport failures use message 2, so the totals reset and a toast appears.
         */
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 2;
            uiHandler.sendMessage(message);

            Log.e("TAG", getString(R.string.qingqiushibai)+ "：" + e.getMessage());
        }

        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }


}
