/*
 * Shows a meter's bill for one hour, day or month. The user picks the granularity in a spinner and
 * a moment in a wheel picker, and each change posts a JSON query to the URL from
 * Host.getMonthBillUrl. The reply is parsed in loadBillCallback and passed to uiHandler as a
 * Message. loadBillCallbackShow then fills the header texts and the year-on-year comparison, and,
 * depending on the price type pT, a tier bar and one of two list views. mYMD and selectedDate hold
 * the current query and are read by updateTimeView, updateTime and loadBill alike. listData is one
 * list shared by both adapters; each reply clears and refills it, and the lists are then resized
 * to their full content height.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.evdavan.william.adapter.billMonthJfAdapter;
import com.evdavan.william.adapter.billMonthJtAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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

/**
 * Every view field is bound in initView, so each method that touches a view relies on onCreate
 * having run first.
 */
public class BillMonthActivity extends AppCompatActivity {
    private Spinner spinner_dtype;
    private LinearLayout ll_date,ll_date2,ll_date3,ll_dcnt;
    private TextView tv_date0,tv_date1,tv_date2,tv_date3,tv_MName,tv_dt,
            tv_tfee,tv_tfee_til,tv_tkwh,tv_ptype,tv_tilKwh,tv_lastkwh,tv_lastper,
            tv_leftKwh,tv_lastper_til,tv_lastkwh_til,tv_dcnt;
    private TextView tv_jt0,tv_jt1,tv_jt2,tv_jt3,tv_jt00,tv_jt10,tv_jt20,tv_jt30;
    private LinearLayout ll_jt0,ll_jt1,ll_jt2,ll_jt3,ll_jt,ll_jtlenght;
    private ListView lv_bill_jt,lv_bill_jf;
    private ScrollView sv_body;

    /**
     * Both adapters are built over the same listData list, so refilling that list changes what
     * either one renders after its notifyDataSetChanged.
     */
    private billMonthJtAdapter adapterJt=null;
    private billMonthJfAdapter adapterJf=null;

    /**
     * Spinner positions 0 to 2 map onto these values through position+1, and loadBill,
     * updateTimeView and updateTime all branch on it, with 3 as their catch-all case.
     */
    private int mYMD=3;//1：按小时 ;2：按天;3：按月(默认)
    /**
     * Price type of the last displayed reply: 0, 1 or 2 as set in loadBillCallbackShow, and -1
     * until a reply has been shown; types 1 and 2 copy it into adapterJf.
     */
    private int ptype=-1;
    /**
     * Meter id from the launching intent's "metid" extra; getStringExtra yields null when the
     * extra is absent, and that value is sent unchanged as metID and tested for a water meter.
     */
    private String metid="";
    /**
     * Moment being queried, initially the time the activity was built; only the picker callbacks
     * replace it, and loadBill formats it to the precision mYMD asks for.
     */
    private Date selectedDate=new Date();
    /**
     * Rows of floats whose layout depends on pT: three values per row for type 0, one row of
     * twelve for type 1 and thirteen per row for type 2, as filled in loadBillCallbackShow.
     */
    private List<float[]> listData =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billmonth);
        metid=getIntent().getStringExtra("metid");
        initView();
    }

    private void initView() {
        // Binds every view once; later methods use these fields without null checks, so each id is
        // expected to exist in activity_billmonth.
        spinner_dtype=findViewById(R.id.spinner_dtype);
        ll_date=findViewById(R.id.ll_date);
        ll_date2=findViewById(R.id.ll_date2);
        ll_date3=findViewById(R.id.ll_date3);
        tv_date0=findViewById(R.id.tv_date0);
        tv_date1=findViewById(R.id.tv_date1);
        tv_date2=findViewById(R.id.tv_date2);
        tv_date3=findViewById(R.id.tv_date3);
        tv_MName=findViewById(R.id.tv_MName);
        tv_dt=findViewById(R.id.tv_dt);
        tv_tfee=findViewById(R.id.tv_tfee);
        tv_tfee_til=findViewById(R.id.tv_tfee_til);
        tv_tkwh=findViewById(R.id.tv_tkwh);
        tv_ptype=findViewById(R.id.tv_ptype);
        tv_tilKwh=findViewById(R.id.tv_tilKwh);
        tv_lastkwh_til=findViewById(R.id.tv_lastkwh_til);
        tv_lastkwh=findViewById(R.id.tv_lastkwh);
        tv_lastper_til=findViewById(R.id.tv_lastper_til);
        tv_lastper=findViewById(R.id.tv_lastper);
        tv_leftKwh=findViewById(R.id.tv_leftKwh);
        tv_jt0=findViewById(R.id.tv_jt0);
        tv_jt1=findViewById(R.id.tv_jt1);
        tv_jt2=findViewById(R.id.tv_jt2);
        tv_jt3=findViewById(R.id.tv_jt3);
        tv_jt00=findViewById(R.id.tv_jt00);
        tv_jt10=findViewById(R.id.tv_jt10);
        tv_jt20=findViewById(R.id.tv_jt20);
        tv_jt30=findViewById(R.id.tv_jt30);
        tv_dcnt=findViewById(R.id.tv_dcnt);
        ll_jt0=findViewById(R.id.ll_jt0);
        ll_jt1=findViewById(R.id.ll_jt1);
        ll_jt2=findViewById(R.id.ll_jt2);
        ll_jt3=findViewById(R.id.ll_jt3);
        ll_jt=findViewById(R.id.ll_jt);
        ll_jtlenght=findViewById(R.id.ll_jtlenght);
        ll_dcnt=findViewById(R.id.ll_dcnt);
        lv_bill_jt=findViewById(R.id.lv_bill_jt);
        lv_bill_jf=findViewById(R.id.lv_bill_jf);
        sv_body=findViewById(R.id.sv_body);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press is dropped whenever the shared AntiShake guard's check() returns
                // true.
                if (onlyClickOne.check()) return;
                finish();
            }
        });

        List<String> stringList = new ArrayList<String>();//里面可放个String对象，存String对象
        // The order of these three entries must match mYMD values 1, 2 and 3, because the
        // selection listener derives mYMD from the position.
        stringList.add(getString(R.string.shizhangchan));
        stringList.add(getString(R.string.rizhangchan));
        stringList.add(getString(R.string.yuezhangchan));
        // The same support dropdown layout is used both for the closed spinner and for its
        // dropdown rows.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item, stringList);
        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner_dtype.setAdapter(arrayAdapter);
        // Position 2 matches the default mYMD of 3; the date labels are filled once here, before
        // the listener is attached.
        spinner_dtype.setSelection(2);
        updateTimeView();
        // onCreate never calls loadBill itself; the first request comes from this listener when
        // the spinner reports its initial selection after layout.
        spinner_dtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 0 gives mYMD 1, hourly; the labels are redrawn before the
                // request so they match the query that is sent.
                mYMD=position+1;
                updateTimeView();
                loadBill();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Tapping the date row opens the wheel picker that matches the current mYMD.
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                updateTime();
            }
        });

        // Both lists start on the still-empty listData and are sized from that empty state, before
        // any reply arrives.
        adapterJt=new billMonthJtAdapter(this, R.layout.billmonth_jt_item, listData);
        lv_bill_jt.setAdapter(adapterJt);
        adapterJt.notifyDataSetChanged();
        setListViewHeightBasedOnChildren_jt();

        adapterJf=new billMonthJfAdapter(this, R.layout.billmonth_jf_item, listData);
        lv_bill_jf.setAdapter(adapterJf);
        adapterJf.notifyDataSetChanged();
        setListViewHeightBasedOnChildren_jf();
    }

    /**
     * Writes the year and month labels in every mode and shows the day and hour blocks only for
     * finer granularities.
     */
    private void updateTimeView() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        // mYMD 1 shows year, month, day and hour; 2 hides the hour block; any other value hides
        // both the day and hour blocks.
        if(mYMD==1){
            ll_date2.setVisibility(View.VISIBLE);
            ll_date3.setVisibility(View.VISIBLE);
            tv_date0.setText(calendar.get(Calendar.YEAR)+getString(R.string.nian));
            // Calendar.MONTH is zero-based, hence the +1: a MONTH of 0 prints as 1 followed by the
            // month label.
            tv_date1.setText(calendar.get(Calendar.MONTH)+1+getString(R.string.yue));
            tv_date2.setText(calendar.get(Calendar.DAY_OF_MONTH)+getString(R.string.ri));
            tv_date3.setText(calendar.get(Calendar.HOUR_OF_DAY)+getString(R.string.shi));
        }
        else if(mYMD==2){
            ll_date2.setVisibility(View.VISIBLE);
            ll_date3.setVisibility(View.GONE);
            tv_date0.setText(calendar.get(Calendar.YEAR)+getString(R.string.nian));
            tv_date1.setText(calendar.get(Calendar.MONTH)+1+getString(R.string.yue));
            tv_date2.setText(calendar.get(Calendar.DAY_OF_MONTH)+getString(R.string.ri));
        }
        else {
            ll_date2.setVisibility(View.GONE);
            ll_date3.setVisibility(View.GONE);
            tv_date0.setText(calendar.get(Calendar.YEAR)+getString(R.string.nian));
            tv_date1.setText(calendar.get(Calendar.MONTH)+1+getString(R.string.yue));
        }
    }

    /**
     * Opens a TimePickerView seeded with selectedDate and limited to the range from startDate up
     * to now, so no future time can be picked. The three branches differ in which wheels setType
     * enables and, for the hourly one, in refusing to close on an outside tap.
     */
    private void updateTime() {
        Calendar startDate = Calendar.getInstance();
        startDate.set(2019, 1, 1, 0, 0,0);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        if(mYMD==1){
            // setType's flags enable year, month, day, hour, minute and second in that order, and
            // the hourly picker turns on the first four. Each pick stores the date, redraws the
            // labels and reloads in that order, so loadBill formats the new date.
            TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    selectedDate=date;
                    updateTimeView();
                    loadBill();
                }
            }).setType(new boolean[]{true, true, true, true, false, false})
                    .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri),
                            getString(R.string.shi2), "", "")
                    .isCenterLabel(true)
                    .setOutSideCancelable(false)
                    .setDividerColor(Color.DKGRAY)
                    .setContentSize(21)
                    .setDate(calendar)
                    .setRangDate(startDate, endDate)
                    .setDecorView(null)
                    .build();
            pvTime.show();
        }
        else if(mYMD==2){
            // Daily picker: only the year, month and day wheels are enabled; the selection
            // callback is the same as the hourly one.
            TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    selectedDate=date;
                    updateTimeView();
                    loadBill();
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri),
                            getString(R.string.shi2), "", "")
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .setContentSize(21)
                    .setDate(calendar)
                    .setRangDate(startDate, endDate)
                    .setDecorView(null)
                    .build();
            pvTime.show();
        }
        else {
            // Monthly picker: only the year and month wheels are enabled.
            TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    selectedDate=date;
                    updateTimeView();
                    loadBill();
                }
            }).setType(new boolean[]{true, true, false, false, false, false})
                    .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri),
                            getString(R.string.shi2), "", "")
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .setContentSize(21)
                    .setDate(calendar)
                    .setRangDate(startDate, endDate)
                    .setDecorView(null)
                    .build();
            pvTime.show();
        }
    }

    /**账单查询*/
    protected void loadBill() {
        // Builds the request body from loginid, mYMD, metid and selectedDate; if anything in this
        // block throws, the method returns without sending anything.
        JSONObject jsonPost=new JSONObject();
        try {
            jsonPost.put("loginid", Host.getLoginid());
            jsonPost.put("mYMD",mYMD);
            jsonPost.put("metID",metid);
            String dateformat="";
            // The pattern follows mYMD: hourly keeps the hour and writes the minutes and seconds
            // as literal zeros, so 14:37 becomes 14:00:00; daily keeps the date and monthly only
            // year and month.
            if(mYMD==1) dateformat="yyyy-MM-dd HH:00:00";
            else if(mYMD==2) dateformat="yyyy-MM-dd";
            else dateformat="yyyy-MM";
            // getTime() yields epoch milliseconds, which SimpleDateFormat.format accepts as a
            // Number and formats in the default time zone.
            String strDate = new SimpleDateFormat(dateformat).format(selectedDate.getTime());
            // Start and end are the same string, so each request covers exactly one period of the
            // chosen granularity.
            jsonPost.put("st", strDate);
            jsonPost.put("et", strDate);
            jsonPost.put("lastyear", 1);
            jsonPost.put("allprices", 1);
        }catch (Exception e){return;}

        // Posts the JSON as the raw body with 5000 ms connect, read and write timeouts; the
        // outcome arrives through loadBillCallback.
        String url= Host.getMonthBillUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(jsonPost.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new loadBillCallback());
    }

    /**账单查询回调class*/
    public class loadBillCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Runs on the HTTP client's worker thread, so instead of touching views it posts a
            // Message to uiHandler: what 3 carrying "value" when result is 200, what 0 with an
            // error string otherwise.
            Message mes = uiHandler.obtainMessage();
            // Starts as the error code, so any path that does not reach the success branch reports
            // a failure.
            mes.what = 0;
            Map map=null;
            try {
                Object value = null;
                // The body is read once as a string and parsed by fastjson into a map.
                String jsonRes=response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(jsonRes);
                // A missing or non-integer "result" throws here, and the catch below turns that
                // into the same error toast as any other parse failure.
                if ((Integer) map.get("result") == 200) {
                    mes.what = 3;
                    // "value" is forwarded as fastjson produced it; the handler then casts it to
                    // JSONArray.
                    value = map.get("value");
                    mes.obj = value;
                } else {
                    // Non-200 results are turned into text by ErrorCodeUtils from the code and the
                    // "value" field, then prefixed with the request-failed string.
                    String err_hint = ErrorCodeUtils.getError(BillMonthActivity.this,(Integer) map.get("result"), map.get("value"));
                    mes.obj =getString(R.string.qingqiushibai)+ err_hint;
                }
                uiHandler.sendMessage(mes);
            } catch (Exception e) {
                mes.what = 0;
                mes.obj = getString(R.string.qingqiushibai)+ e.getMessage();
                uiHandler.sendMessage(mes);
            }
            // The parsed map, or null after a failure, goes on to onResponse, which only logs.
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int i) {
            // Transport failures such as timeouts arrive here instead of in parseNetworkResponse
            // and end as the same what-0 toast.
            Message mes = uiHandler.obtainMessage();
            mes.obj = getString(R.string.requestfailed) + e.getMessage();
            mes.what = 0;
            uiHandler.sendMessage(mes);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }
        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Created during construction on the main thread, so the Handler(Callback) constructor binds
     * it to that thread's Looper and every case runs where views may be changed.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 carries a ready-made error string, shown as a short toast.
                case 0:
                    String err_hint = (String) msg.obj;
                    Toast.makeText(BillMonthActivity.this, err_hint, Toast.LENGTH_SHORT).show();
                    break;
                case 3://查询成功后显示
                    // msg.obj must be the JSONArray taken from the reply's "value" field.
                    loadBillCallbackShow((JSONArray)msg.obj);
                    break;
                // what 99 shows msg.obj in a dialog; the isDestroyed check skips it once the
                // activity is gone, since no dialog can be shown for a destroyed activity.
                case 99:
                    AlertDialog.Builder builderGSP=new AlertDialog.Builder(BillMonthActivity.this);
                    builderGSP.setTitle(getString(R.string.dishi));
                    builderGSP.setPositiveButton(getString(R.string.haode),null);
                    builderGSP.setMessage((String)msg.obj);
                    if (!isDestroyed()) builderGSP.show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**账单查询回调后显示UI*/
    private void loadBillCallbackShow(JSONArray jOA){
        // Only the first element of the array is read; a missing key, bad cast or unparsable
        // number anywhere below falls to the final catch, which shows the no-data dialog.
        try {
            // An empty array hides the tier bar and both lists and shows the no-data dialog,
            // leaving the header texts of the previous reply in place.
            if(jOA.size()==0){
                ll_jt.setVisibility(View.GONE);
                lv_bill_jt.setVisibility(View.GONE);
                lv_bill_jf.setVisibility(View.GONE);
                AlertDialog.Builder builderGSP=new AlertDialog.Builder(this);
                builderGSP.setTitle(getString(R.string.dishi));
                builderGSP.setPositiveButton(getString(R.string.haode),null);
                builderGSP.setMessage(getString(R.string.moshuju));
                if (!isDestroyed()) builderGSP.show();
                return;
            }
            JSONObject jsonObject0=(JSONObject) jOA.get(0);
            String lk="-";String lp="-";
            // Values are converted with toString, so a missing "nam", "mid", "dF" or "dT" throws
            // and ends in the catch.
            tv_MName.setText(jsonObject0.get("nam").toString()+"("+jsonObject0.get("mid").toString()+")");
            tv_dt.setText(jsonObject0.get("dF").toString()+getString(R.string.zhi)+jsonObject0.get("dT").toString());
            // Fee "m" and usage "uk" are shown with two decimals; Locale.ENGLISH keeps a dot
            // separator whatever the device language.
            tv_tfee.setText(String.format(Locale.ENGLISH,  "%.2f",Float.parseFloat(jsonObject0.get("m").toString())));
            tv_tkwh.setText(String.format(Locale.ENGLISH,  "%.2f",Float.parseFloat(jsonObject0.get("uk").toString())));
            // The comparison text is reset first so a reply without "ly" does not keep the
            // previous percentage.
            tv_lastper.setText("-");
            // Year-on-year change against "ly": uk 120 and ly 100 give (120-100)/100*100 = 20.00%
            // under the increase label, uk 80 gives 20.00% under the decrease label, and equal
            // values give 0.00% under the decrease label. An ly of 0 shows "-" without dividing
            // and leaves the label as it was.
            if(jsonObject0.get("ly") != null){
                float lkF=Float.parseFloat(jsonObject0.get("ly").toString());
                float lkF0=Float.parseFloat(jsonObject0.get("uk").toString());
                lk=String.format(Locale.ENGLISH,  "%.2f",lkF);
                if(lkF==0) lp="-";
                else{
                    if(lkF0>lkF){ tv_lastper_til.setText(getString(R.string.tongbizengjia));lp=String.format(Locale.ENGLISH,  "%.2f",  (lkF0-lkF)/lkF*100)+"%";}
                    else{ tv_lastper_til.setText(getString(R.string.tongbijianshao)); lp=String.format(Locale.ENGLISH,  "%.2f", (lkF-lkF0)/lkF*100)+"%";}
                }
                tv_lastper.setText(lp);
            }
            else { lk="-"; lp="-"; tv_lastper.setText(lp);}
            // When MeterTypeUtils.isOnlineWater accepts the reply's "mid", the water titles and
            // the m³ unit are used, otherwise the kWh ones; in both cases the previous-period
            // title depends on mYMD while its value is the same "ly" text.
            if(MeterTypeUtils.isOnlineWater(jsonObject0.get("mid").toString())){
                tv_tfee_til.setText(getString(R.string.zongshuifei));
                tv_tilKwh.setText(getString(R.string.gejishuiliang)+"(m³)");
                if(mYMD==1){ tv_lastkwh.setText(lk); tv_lastkwh_til.setText(getString(R.string.zuoritongjishuiliang));}
                else if(mYMD==2){ tv_lastkwh.setText(lk); tv_lastkwh_til.setText(getString(R.string.shangyuetongjishuili));}
                else { tv_lastkwh_til.setText(getString(R.string.quniantongjishuilian)); tv_lastkwh.setText(lk);}
            }
            else{
                tv_tfee_til.setText(getString(R.string.zongdianfei));
                tv_tilKwh.setText(getString(R.string.gejidianliang)+"(kWh)");
                if(mYMD==1){ tv_lastkwh.setText(lk); tv_lastkwh_til.setText(getString(R.string.zuoritongjidianliang));}
                else if(mYMD==2){ tv_lastkwh.setText(lk); tv_lastkwh_til.setText(getString(R.string.shangyuetongjidianli));}
                else { tv_lastkwh.setText(lk);tv_lastkwh_til.setText(getString(R.string.quniantongjidianlian));}
            }

            // pT is cast straight to int, so it must arrive as an integer; each branch below sets
            // ptype, refills listData and chooses which list is visible.
            int pT=(int) jsonObject0.get("pT");
            if(pT == 0){//( 0:阶梯电价,1:分时电价,2:阶梯电价+分时电价 )
                ll_jt.setVisibility(View.VISIBLE);
                tv_ptype.setText(getString(R.string.jiageleixing)+":"+getString(R.string.jietidianjia));
                // Clearing before parsing keeps rows of an earlier reply out of the new tiers.
                listData.clear();
                ptype=0;
                JSONArray jsonData = (JSONArray) jsonObject0.get("pL");
                // Each pL item names its tier index in "le" and may arrive in any order. A zero
                // "dw" becomes 1000000 for tier 0, so a single open tier still has a width, and
                // the item is skipped for any other tier. Rows are stored as {p, uk, dw}.
                for (Object item : jsonData){
                    JSONObject jo = (JSONObject) item;
                    float dw0=jo.getFloatValue("dw");
                    if(dw0==0) {
                        if (jo.getIntValue("le") == 0) dw0 = 1000000;
                        else continue;
                    }
                    // Pads with zero rows until index le exists: if le 2 arrives first, rows 0, 1
                    // and 2 are created and row 2 is filled. A repeated le overwrites the earlier
                    // row.
                    while (Integer.parseInt(jo.get("le").toString())>=listData.size()){
                        listData.add(new float[]{0.0f, 0.0f,0.0f});
                    }
                    listData.set(Integer.parseInt(jo.get("le").toString()),
                            new float[]{Float.parseFloat(jo.get("p").toString())
                                    ,Float.parseFloat(jo.get("uk").toString())
                                    ,dw0});
                }
                // dN ends as the index of the last tier in the unbroken run of leading tiers with
                // non-zero usage: usage 50, 30, 0 gives 1, and a first tier without usage leaves
                // -1, which is clamped to 0.
                int dN=-1;
                for(float[] fd:listData){
                    if(fd[1]!=0) dN=dN+1;
                    else break;
                }
                if(dN==-1) dN=0;
                // The width of ll_jtlenght is split into equal segments, one per tier, and marker
                // ll_dcnt is placed by its left margin: full segments for the tiers before dN plus
                // the used fraction of tier dN.
                float llw=ll_jtlenght.getWidth();
                // With one tier the marker is scaled against a fixed 1000000 instead of the tier
                // width, the total is just that tier's usage and no remaining amount is shown;
                // usage 250000 on a 400 px bar gives a 100 px margin.
                if(listData.size()==1){
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.GONE);
                    ll_jt2.setVisibility(View.GONE);
                    ll_jt3.setVisibility(View.GONE);
                    tv_jt0.setText("0"+getString(R.string.yishang));tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText("");tv_jt10.setText("");
                    tv_jt2.setText("");tv_jt20.setText("");
                    tv_jt3.setText("");tv_jt30.setText("");
                    float dcntF0=listData.get(0)[1];
                    tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                    LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                    linearParams0.setMargins((int)(dcntF0/1000000*llw),0,0,0);
                    ll_dcnt.setLayoutParams(linearParams0);
                    tv_leftKwh.setText("");
                }
                else if(listData.size()==2){
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.VISIBLE);
                    ll_jt2.setVisibility(View.GONE);
                    ll_jt3.setVisibility(View.GONE);
                    float dw0=listData.get(0)[2];
                    float dw1=listData.get(1)[2];
                    float dcntF0=listData.get(0)[1];
                    float dcntF1=listData.get(1)[1];
                    // Limits are concatenated as floats here, so a width of 100 prints as 100.0,
                    // whereas the pT 2 branch casts them to int.
                    tv_jt0.setText("0-"+dw0);tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText(dw0+getString(R.string.yishang));tv_jt10.setText(getString(R.string.jieti)+"2");
                    tv_jt2.setText("");tv_jt20.setText("");
                    tv_jt3.setText("");tv_jt30.setText("");
                    if(dN==0){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw0-dcntF0));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        // e.g. dw0 100, usage 40, bar 400 px: 40/100*400/2 = 80 px.
                        linearParams0.setMargins((int)(dcntF0/dw0*llw/2),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }else {
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dcntF1));
                        tv_leftKwh.setText("");
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/2+dcntF1/dw1*llw/2),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                }
                else if(listData.size()==3){
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.VISIBLE);
                    ll_jt2.setVisibility(View.VISIBLE);
                    ll_jt3.setVisibility(View.GONE);
                    float dw0=listData.get(0)[2];
                    float dw1=listData.get(1)[2];
                    float dw2=listData.get(2)[2];
                    float dcntF0=listData.get(0)[1];
                    float dcntF1=listData.get(1)[1];
                    float dcntF2=listData.get(2)[1];
                    tv_jt0.setText("0-"+dw0);tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText(dw0+"-"+(dw0+dw1));tv_jt10.setText(getString(R.string.jieti)+"2");
                    tv_jt2.setText((dw0+dw1)+getString(R.string.yishang));tv_jt20.setText(getString(R.string.jieti)+"3");
                    tv_jt3.setText("");tv_jt30.setText("");
                    if(dN==0){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                        // Still in tier 0: the remaining text lists dw0 - usage and then the full
                        // tier-1 width; dw0 100, dw1 200 and usage 40 give 60.00 and 200.00.
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw0-dcntF0)+","+getString(R.string.dierdang)+String.format(Locale.ENGLISH,  "%.2f",dw1));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(dcntF0/dw0*llw/3),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else if(dN==1){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dcntF1));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw1-dcntF1));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        // e.g. dw0 100, dw1 100, tier-1 usage 50, bar 300 px: 300/3 + 50/100*300/3
                        // = 150 px, with 150.00 as the total and 50.00 remaining.
                        linearParams0.setMargins((int)(llw/3+dcntF1/dw1*llw/3),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }else {
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dw1+dcntF2));
                        tv_leftKwh.setText("");
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/3*2+dcntF2/dw2*llw/3),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                }
                else {
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.VISIBLE);
                    ll_jt2.setVisibility(View.VISIBLE);
                    ll_jt3.setVisibility(View.VISIBLE);
                    float dw0=listData.get(0)[2];
                    float dw1=listData.get(1)[2];
                    float dw2=listData.get(2)[2];
                    float dw3=listData.get(3)[2];
                    float dcntF0=listData.get(0)[1];
                    float dcntF1=listData.get(1)[1];
                    float dcntF2=listData.get(2)[1];
                    float dcntF3=listData.get(3)[1];
                    tv_jt0.setText("0-"+dw0);tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText(dw0+"-"+(dw0+dw1));tv_jt10.setText(getString(R.string.jieti)+"2");
                    tv_jt2.setText((dw0+dw1)+"-"+(dw0+dw1+dw2));tv_jt20.setText(getString(R.string.jieti)+"3");
                    tv_jt3.setText((dw0+dw1+dw2)+getString(R.string.yishang));tv_jt30.setText(getString(R.string.jieti)+"4");
                    if(dN==0){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                        // In tier 0 the remaining text lists what is left there plus the full
                        // widths of tiers 2 and 3; the open top tier is never listed.
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw0-dcntF0)+","+getString(R.string.dierdang)+String.format(Locale.ENGLISH,  "%.2f",dw1)+","+getString(R.string.disandang)+String.format(Locale.ENGLISH,  "%.2f",dw2));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(dcntF0/dw0*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else if(dN==1){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dcntF1));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw1-dcntF1)+","+getString(R.string.disandang)+String.format(Locale.ENGLISH,  "%.2f",dw2));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/4+dcntF1/dw1*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else if(dN==2){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dw1+dcntF2));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw2-dcntF2));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/4*2+dcntF2/dw2*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }else {
                        // Any dN of 3 or more is drawn in the last segment with the cumulative
                        // total of all bounded tiers plus tier-3 usage.
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dw1+dw2+dcntF3));
                        tv_leftKwh.setText("");
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/4*3+dcntF3/dw3*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                }
                lv_bill_jt.setVisibility(View.VISIBLE);
                lv_bill_jf.setVisibility(View.GONE);
                // The adapter's water flag comes from the intent's metid, not from the reply's
                // "mid".
                adapterJt.isWater= MeterTypeUtils.isOnlineWater(metid);
                adapterJt.notifyDataSetChanged();
                // Resizes the list to all of its rows after the data change.
                setListViewHeightBasedOnChildren_jt();
            }
            else if(pT == 1) {//( 0:阶梯电价,1:分时电价,2:阶梯电价+分时电价 )
                ll_jt.setVisibility(View.GONE);
                tv_ptype.setText(getString(R.string.jiageleixing)+":"+getString(R.string.fenggudianjia));
                listData.clear();
                ptype=1;
                JSONArray jsonData=(JSONArray) jsonObject0.get("pL");
                // Only pL's first element is read; an empty pL throws and ends in the catch.
                JSONObject jo=(JSONObject)jsonData.get(0);
                listData.add(new float[]{Float.parseFloat(jo.get("p0").toString())
                        ,Float.parseFloat(jo.get("p1").toString())
                        ,Float.parseFloat(jo.get("p2").toString())
                        ,Float.parseFloat(jo.get("p3").toString())
                        ,Float.parseFloat(jo.get("p4").toString())
                        ,Float.parseFloat(jo.get("p5").toString())
                        ,Float.parseFloat(jo.get("uk0").toString())
                        ,Float.parseFloat(jo.get("uk1").toString())
                        ,Float.parseFloat(jo.get("uk2").toString())
                        ,Float.parseFloat(jo.get("uk3").toString())
                        ,Float.parseFloat(jo.get("uk4").toString())
                        ,Float.parseFloat(jo.get("uk5").toString())});
                lv_bill_jt.setVisibility(View.GONE);
                lv_bill_jf.setVisibility(View.VISIBLE);
                adapterJt.isWater= MeterTypeUtils.isOnlineWater(metid);
                adapterJf.ptype=ptype;
                // pNum is handed to adapterJf together with ptype; fastjson's getIntValue gives 0
                // when the key is absent.
                adapterJf.ptnum=jsonObject0.getIntValue("pNum");
                adapterJf.notifyDataSetChanged();
                setListViewHeightBasedOnChildren_jf();
            }
            else if(pT == 2) {//( 0:阶梯电价,1:分时电价,2:阶梯电价+分时电价 )
                ll_jt.setVisibility(View.VISIBLE);
                tv_ptype.setText(getString(R.string.jiageleixing)+":"+getString(R.string.jieti)+"+"+getString(R.string.fenggu));
                listData.clear();
                ptype=2;
                JSONArray jsonData=(JSONArray) jsonObject0.get("pL");
                for (Object item : jsonData){
                    JSONObject jo = (JSONObject) item;
                    float dw0=jo.getFloatValue("dw");
                    if(dw0==0) {
                        if (jo.getIntValue("le") == 0) dw0 = 1000000;
                        else continue;
                    }
                    while (Integer.parseInt(jo.get("le").toString())>=listData.size()){
                        // Padding rows have thirteen zeros to match the row layout read below.
                        listData.add(new float[]{0.0f, 0.0f ,0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f ,0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                    }
                    listData.set(Integer.parseInt(jo.get("le").toString())
                            ,new float[]{Float.parseFloat(jo.get("p0").toString())
                                    ,Float.parseFloat(jo.get("p1").toString())
                                    ,Float.parseFloat(jo.get("p2").toString())
                                    ,Float.parseFloat(jo.get("p3").toString())
                                    ,Float.parseFloat(jo.get("p4").toString())
                                    ,Float.parseFloat(jo.get("p5").toString())
                                    ,Float.parseFloat(jo.get("uk0").toString())
                                    ,Float.parseFloat(jo.get("uk1").toString())
                                    ,Float.parseFloat(jo.get("uk2").toString())
                                    ,Float.parseFloat(jo.get("uk3").toString())
                                    ,Float.parseFloat(jo.get("uk4").toString())
                                    ,Float.parseFloat(jo.get("uk5").toString())
                                    ,dw0});
                }
                // A tier counts as used when any of its six usage values is non-zero; the run
                // stops at the first tier where all six are zero.
                int dN=-1;
                for(float[] fd:listData){
                    if(fd[6]!=0||fd[7]!=0||fd[8]!=0||fd[9]!=0||fd[10]!=0||fd[11]!=0) dN=dN+1;
                    else break;
                }
                if(dN==-1) dN=0;
                float llw=ll_jtlenght.getWidth();
                if(listData.size()==1){
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.GONE);
                    ll_jt2.setVisibility(View.GONE);
                    ll_jt3.setVisibility(View.GONE);
                    tv_jt0.setText("0"+getString(R.string.yishang));tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText("");tv_jt10.setText("");
                    tv_jt2.setText("");tv_jt20.setText("");
                    tv_jt3.setText("");tv_jt30.setText("");
                    // The single-tier marker again scales the six-value usage sum against the
                    // fixed 1000000.
                    float dcntF0=listData.get(0)[6]+listData.get(0)[7]+listData.get(0)[8]+listData.get(0)[9]+listData.get(0)[10]+listData.get(0)[11];
                    tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                    LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                    linearParams0.setMargins((int)(dcntF0/1000000*llw),0,0,0);
                    ll_dcnt.setLayoutParams(linearParams0);
                    tv_leftKwh.setText("");
                }
                else if(listData.size()==2){
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.VISIBLE);
                    ll_jt2.setVisibility(View.GONE);
                    ll_jt3.setVisibility(View.GONE);
                    float dw0=listData.get(0)[12];
                    float dw1=listData.get(1)[12];
                    float dcntF0=listData.get(0)[6]+listData.get(0)[7]+listData.get(0)[8]+listData.get(0)[9]+listData.get(0)[10]+listData.get(0)[11];
                    float dcntF1=listData.get(1)[6]+listData.get(1)[7]+listData.get(1)[8]+listData.get(1)[9]+listData.get(1)[10]+listData.get(1)[11];
                    // Limits are cast to int, which truncates: a width of 150.7 prints as 150.
                    tv_jt0.setText("0-"+(int)dw0);tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText((int)dw0+getString(R.string.yishang));tv_jt10.setText(getString(R.string.jieti)+"2");
                    tv_jt2.setText("");tv_jt20.setText("");
                    tv_jt3.setText("");tv_jt30.setText("");
                    if(dN==0){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw0-dcntF0));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(dcntF0/dw0*llw/2),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else {
                        // Past tier 0 the total is dw0 plus the summed tier-1 usage and nothing
                        // remains to be shown.
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dcntF1));
                        tv_leftKwh.setText("");
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/2+dcntF1/dw1*llw/2),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                }
                else if(listData.size()==3){
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.VISIBLE);
                    ll_jt2.setVisibility(View.VISIBLE);
                    ll_jt3.setVisibility(View.GONE);
                    float dw0=listData.get(0)[12];
                    float dw1=listData.get(1)[12];
                    float dw2=listData.get(2)[12];
                    float dcntF0=listData.get(0)[6]+listData.get(0)[7]+listData.get(0)[8]+listData.get(0)[9]+listData.get(0)[10]+listData.get(0)[11];
                    float dcntF1=listData.get(1)[6]+listData.get(1)[7]+listData.get(1)[8]+listData.get(1)[9]+listData.get(1)[10]+listData.get(1)[11];
                    float dcntF2=listData.get(2)[6]+listData.get(2)[7]+listData.get(2)[8]+listData.get(2)[9]+listData.get(2)[10]+listData.get(2)[11];
                    tv_jt0.setText("0-"+(int)dw0);tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText((int)dw0+"-"+(int)(dw0+dw1));tv_jt10.setText(getString(R.string.jieti)+"2");
                    tv_jt2.setText((int)(dw0+dw1)+getString(R.string.yishang));tv_jt20.setText(getString(R.string.jieti)+"3");
                    tv_jt3.setText("");tv_jt30.setText("");
                    if(dN==0){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw0-dcntF0)+","+getString(R.string.dierdang)+String.format(Locale.ENGLISH,  "%.2f",dw1));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(dcntF0/dw0*llw/3),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else if(dN==1){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dcntF1));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw1-dcntF1));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/3+dcntF1/dw1*llw/3),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }else {
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dw1+dcntF2));
                        tv_leftKwh.setText("");
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/3*2+dcntF2/dw2*llw/3),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                }
                else {
                    ll_jt0.setVisibility(View.VISIBLE);
                    ll_jt1.setVisibility(View.VISIBLE);
                    ll_jt2.setVisibility(View.VISIBLE);
                    ll_jt3.setVisibility(View.VISIBLE);
                    float dw0=listData.get(0)[12];
                    float dw1=listData.get(1)[12];
                    float dw2=listData.get(2)[12];
                    float dw3=listData.get(3)[12];
                    float dcntF0=listData.get(0)[6]+listData.get(0)[7]+listData.get(0)[8]+listData.get(0)[9]+listData.get(0)[10]+listData.get(0)[11];
                    float dcntF1=listData.get(1)[6]+listData.get(1)[7]+listData.get(1)[8]+listData.get(1)[9]+listData.get(1)[10]+listData.get(1)[11];
                    float dcntF2=listData.get(2)[6]+listData.get(2)[7]+listData.get(2)[8]+listData.get(2)[9]+listData.get(2)[10]+listData.get(2)[11];
                    float dcntF3=listData.get(3)[6]+listData.get(3)[7]+listData.get(3)[8]+listData.get(3)[9]+listData.get(3)[10]+listData.get(3)[11];
                    tv_jt0.setText("0-"+(int)dw0);tv_jt00.setText(getString(R.string.jieti)+"1");
                    tv_jt1.setText((int)dw0+"-"+(int)(dw0+dw1));tv_jt10.setText(getString(R.string.jieti)+"2");
                    tv_jt2.setText((int)(dw0+dw1)+"-"+(int)(dw0+dw1+dw2));tv_jt20.setText(getString(R.string.jieti)+"3");
                    tv_jt3.setText((int)(dw0+dw1+dw2)+getString(R.string.yishang));tv_jt30.setText(getString(R.string.jieti)+"4");
                    if(dN==0){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dcntF0));
                        // The four-tier texts follow the same rules as in pT 0, using the
                        // six-value usage sums.
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw0-dcntF0)+","+getString(R.string.dierdang)+String.format(Locale.ENGLISH,  "%.2f",dw1)+","+getString(R.string.disandang)+String.format(Locale.ENGLISH,  "%.2f",dw2));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(dcntF0/dw0*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else if(dN==1){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dcntF1));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw1-dcntF1)+","+getString(R.string.disandang)+String.format(Locale.ENGLISH,  "%.2f",dw2));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/4+dcntF1/dw1*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                    else if(dN==2){
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dw1+dcntF2));
                        tv_leftKwh.setText(getString(R.string.benjizhishengyukeyon)+String.format(Locale.ENGLISH,  "%.2f",dw2-dcntF2));
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/4*2+dcntF2/dw2*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }else {
                        tv_dcnt.setText(String.format(Locale.ENGLISH,  "%.2f",dw0+dw1+dw2+dcntF3));
                        tv_leftKwh.setText("");
                        LinearLayout.LayoutParams linearParams0 =(LinearLayout.LayoutParams) ll_dcnt.getLayoutParams();
                        linearParams0.setMargins((int)(llw/4*3+dcntF3/dw3*llw/4),0,0,0);
                        ll_dcnt.setLayoutParams(linearParams0);
                    }
                }
                lv_bill_jt.setVisibility(View.GONE);
                lv_bill_jf.setVisibility(View.VISIBLE);
                adapterJt.isWater= MeterTypeUtils.isOnlineWater(metid);
                // ptype 2 and pNum tell adapterJf how to read the thirteen-value rows.
                adapterJf.ptype=ptype;
                adapterJf.ptnum=jsonObject0.getIntValue("pNum");
                adapterJf.notifyDataSetChanged();
                setListViewHeightBasedOnChildren_jf();
                // After the list has been resized, scrolling returns to the top and focus moves to
                // the meter name at the top of the page.
                sv_body.scrollTo(0,0);
                tv_MName.setFocusable(true);
                tv_MName.requestFocus();
            }
            else{
                ll_jt.setVisibility(View.GONE);
                tv_ptype.setText(getString(R.string.price)+":"+priceformat(jsonObject0));
                listData.clear();
                adapterJf.notifyDataSetChanged();
                lv_bill_jt.setVisibility(View.GONE);
                lv_bill_jf.setVisibility(View.GONE);
            }
            // Reached only when every step above finished without an exception.
            Toast.makeText(this,getString(R.string.jiazaiwancheng), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            // Failure ends in the same state as an empty reply, but also clears listData.
            listData.clear();
            ll_jt.setVisibility(View.GONE);
            lv_bill_jt.setVisibility(View.GONE);
            lv_bill_jf.setVisibility(View.GONE);
            adapterJf.notifyDataSetChanged();
            AlertDialog.Builder builderGSP=new AlertDialog.Builder(BillMonthActivity.this);
            builderGSP.setTitle(getString(R.string.dishi));
            builderGSP.setPositiveButton(getString(R.string.haode),null);
            builderGSP.setMessage(getString(R.string.moshuju));
            if (!isDestroyed()) builderGSP.show();
        }
    }

    /**
     * Builds the price text from "p" and up to two parts poth1 and poth2, named by pothn1 and
     * pothn2: p followed by its split into the R.string label's base amount and each positive
     * part. e.g. p 0.6, poth1 0.1 and no poth2 give 0.6(=label:0.5 + name:0.1 ).
     */
    private String priceformat(JSONObject jsonObject0) {
        try {
            // This branch covers zero or one positive part; only when both are positive does the
            // else branch subtract both from p.
            if (jsonObject0.get("poth1")==null||jsonObject0.get("poth2")==null||jsonObject0.getFloatValue("poth1")<=0||jsonObject0.getFloatValue("poth2")<=0) {
                String ddd;
                if (jsonObject0.get("poth1") != null && jsonObject0.getFloatValue("poth1") > 0) {
                    // The pattern 0.####### keeps up to seven decimals and drops trailing zeros,
                    // and English symbols force a dot separator.
                    String ddd000 = new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format((jsonObject0.getFloatValue("p") - jsonObject0.getFloatValue("poth1")));
                    ddd = jsonObject0.getFloatValue("p") + "(=" + getString(R.string.基础价) + ":" + ddd000 + " + " + jsonObject0.getString("pothn1") + ":" + jsonObject0.getFloatValue("poth1") + " )";
                } else if (jsonObject0.get("poth2") != null && jsonObject0.getFloatValue("poth2") > 0) {
                    String ddd000 = new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format((jsonObject0.getFloatValue("p") - jsonObject0.getFloatValue("poth2")));
                    ddd = jsonObject0.getFloatValue("p") + "(=" + getString(R.string.基础价) + ":" + ddd000 + " + " + jsonObject0.getString("pothn2") + ":" + jsonObject0.getFloatValue("poth2") + " )";
                } else ddd = jsonObject0.getString("p");
                return ddd;
            } else {
                String ddd000 = new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format((jsonObject0.getFloatValue("p") - jsonObject0.getFloatValue("poth1") - jsonObject0.getFloatValue("poth2")));
                return jsonObject0.getFloatValue("p") + "(=" + getString(R.string.基础价) + ":" + ddd000 + " + " + jsonObject0.getString("pothn1") + ":" + jsonObject0.getFloatValue("poth1") + " + " + jsonObject0.getString("pothn2") + ":" + jsonObject0.getFloatValue("poth2") + " )";
            }
        }catch (Exception e){
            // Any exception falls back to the raw "p" string.
            return jsonObject0.getString("p");
        }
    }

    /**
     * Sets lv_bill_jf's height to the sum of its rows' natural heights plus the dividers between
     * them, so every row is laid out at once. Each row is inflated fresh from the adapter and
     * measured with measure(0, 0), which passes UNSPECIFIED specs. It needs to run after each
     * change to the rows, as loadBillCallbackShow does for types 1 and 2.
     */
    public void setListViewHeightBasedOnChildren_jf() {
        int totalHeight = 0;
        for (int i = 0; i < adapterJf.getCount(); i++) {
            View listItem = adapterJf.getView(i, null, lv_bill_jf);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lv_bill_jf.getLayoutParams();
        // e.g. three rows of 60 px with 2 px dividers give 3*60 + 2*2 = 184 px.
        params.height = totalHeight + (lv_bill_jf.getDividerHeight() * (adapterJf.getCount() - 1));
        lv_bill_jf.setLayoutParams(params);
    }

    /**
     * Same sizing for lv_bill_jt, run at start-up and after the tier rows of pT 0 change.
     */
    public void setListViewHeightBasedOnChildren_jt() {
        int totalHeight = 0;
        for (int i = 0; i < adapterJt.getCount(); i++) {
            View listItem = adapterJt.getView(i, null, lv_bill_jt);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lv_bill_jt.getLayoutParams();
        params.height = totalHeight + (lv_bill_jt.getDividerHeight() * (adapterJt.getCount() - 1));
        lv_bill_jt.setLayoutParams(params);
    }

    /**
     * One guard shared by the back button and the date row; a click is ignored whenever check()
     * returns true. Field initializers run during construction, so it exists before any click even
     * though it is declared last.
     */
    AntiShake onlyClickOne=new AntiShake();
}
