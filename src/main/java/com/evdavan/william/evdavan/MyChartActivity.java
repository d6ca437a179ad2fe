/*
 * Shows monthly electricity or water usage for either the current or the previous calendar year,
 * as a bar chart and as a list ending in a total row. initView wires the views and then clicks the
 * button for the starting meter type; the segmented group's listener sets mettype and calls
 * getRecord. getRecord disables the selectors and posts a date-range request. GetRecordCallback
 * turns the reply into a Message for uiHandler: what 1 carries the record array, what 2 carries an
 * error text. uiHandler re-enables the selectors and rebuilds the shared infos list and the chart,
 * so mettype and currDate must be set before each getRecord call.
 */
package com.evdavan.william.evdavan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.evdavan.william.adapter.MyChartAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class MyChartActivity extends AppCompatActivity implements OnChartValueSelectedListener,
        SeekBar.OnSeekBarChangeListener {
    private BarChart chart;
    private SegmentedGroup segmentedGroup;
    private RadioButton btn_met;
    private RadioButton btn_wat;
    TextView tv_now,tv_last,tv_unit,tv_now_l,tv_last_l;
    private LinearLayout ll_last,ll_now;
    private ListView lv_list;
    /**
     * Rows for the list adapter, each with a display label under "d" and a usage value under "uk";
     * after a successful load the last row is the total.
     */
    private List<JSONObject> infos = new ArrayList<>();
    private MyChartAdapter myChartAdapter;
    /**
     * Sent as "mtp" in the request, and also chooses the unit text and the bar colour.
     */
    private int mettype = 1;//1:电 2：水
    /**
     * Four-character year taken from the start of tv_now or tv_last; getRecord compares it with
     * the current year to choose the end of the date range.
     */
    private String currDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychart);
        // Falls back to electricity when the launching intent has no "mtp" extra.
        mettype = getIntent().getIntExtra("mtp",1);
        initView();
    }

    private void initView(){
        tv_now = findViewById(R.id.tv_now);
        tv_now_l = findViewById(R.id.tv_now_l);
        tv_last = findViewById(R.id.tv_last);
        tv_last_l = findViewById(R.id.tv_last_l);
        tv_unit = findViewById(R.id.tv_unit);
        ll_last = findViewById(R.id.ll_last);
        ll_now = findViewById(R.id.ll_now);
        segmentedGroup = findViewById(R.id.segmented_history);
        btn_met = findViewById(R.id.btn_met);
        btn_wat = findViewById(R.id.btn_wat);
        chart = findViewById(R.id.lc_chart);
        lv_list = findViewById(R.id.lv_list);

        if(mettype == 1) {
            tv_unit.setText(getString(R.string.yongdianliang)+"("+getString(R.string.du)+")");
        }else{
            tv_unit.setText(getString(R.string.yongshuiliang)+"("+getString(R.string.dun)+")");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The %04d format pads the year to four digits, so substring(0,4) on this label returns
        // the year alone.
        tv_now.setText(String.format("%04d"+getString(R.string.nian),cal.get(Calendar.YEAR)));
        cal.add(Calendar.YEAR,-1);
        tv_last.setText(String.format("%04d"+getString(R.string.nian),cal.get(Calendar.YEAR)));

        // The current year is the initial selection.
        currDate = tv_now.getText().toString().substring(0,4);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                MyChartActivity.this.finish();
            }
        });

        // Each branch updates the unit label before calling getRecord, and the request reads
        // mettype, so the assignment must come first.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_met:
                        mettype = 1;
                        tv_unit.setText(getString(R.string.yongdianliang)+"("+getString(R.string.du)+")");
                        getRecord();
                        break;
                    case R.id.btn_wat:
                        mettype = 2;
                        tv_unit.setText(getString(R.string.yongshuiliang)+"("+getString(R.string.dun)+")");
                        getRecord();
                        break;
                }
            }
        });

        // Selects the previous year: it highlights that label, shows its indicator, dims the
        // current-year label and reloads.
        ll_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currDate = tv_last.getText().toString().substring(0,4);
                tv_last.setTextColor(Color.parseColor("#4F90F5"));
                tv_last_l.setVisibility(View.VISIBLE);
                tv_now.setTextColor(Color.parseColor("#303133"));
                tv_now_l.setVisibility(View.INVISIBLE);

                getRecord();
            }
        });

        // Mirror of the handler above, for the current year.
        ll_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currDate = tv_now.getText().toString().substring(0,4);
                tv_now.setTextColor(Color.parseColor("#4F90F5"));
                tv_now_l.setVisibility(View.VISIBLE);
                tv_last.setTextColor(Color.parseColor("#303133"));
                tv_last_l.setVisibility(View.INVISIBLE);

                getRecord();
            }
        });

        initChart();

        // The adapter is given the same infos list, so uiHandler changes infos in place and then
        // only needs to call notifyDataSetChanged.
        myChartAdapter = new MyChartAdapter(MyChartActivity.this, R.layout.hist_detail_item, infos);
        lv_list.setAdapter(myChartAdapter);
        myChartAdapter.notifyDataSetChanged();

        // The first request is sent by the checked-change listener above, which this click is
        // relied on to trigger.
        if (mettype == 1) {
            btn_met.performClick();
        } else {
            btn_wat.performClick();
        }
    }

    /**
     * One-time chart setup; updateChart later replaces only the data, the x-axis formatter and the
     * animation.
     */
    private void initChart(){

        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps x-axis labels on whole month positions.
        xAxis.setGranularity(1f);

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);

        // draw points over time
        chart.animateX(1500);

        Legend l = chart.getLegend();

        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Called with false while a request is in flight, so mettype and currDate cannot change before
     * the reply arrives; uiHandler and the callback turn the controls back on.
     */
    public void setAllBtnEnable(boolean enable){
        btn_met.setEnabled(enable);
        btn_wat.setEnabled(enable);
        ll_now.setEnabled(enable);
        ll_last.setEnabled(enable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. what 0
     * only shows a toast, what 1 loads the records, and what 2 clears the list and chart and shows
     * the error.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply re-enables the controls, whatever its outcome.
            setAllBtnEnable(true);
            switch (msg.what){
                case 0://get record request failed;
                    String res = (String)msg.obj;
                    if(res != null) {
                        Toast.makeText(MyChartActivity.this, res, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1://get record request success;
                    // Cleared first so that rows from the previous selection are not kept.
                    infos.clear();
                    JSONArray records = (JSONArray)msg.obj;
                    float total = 0.0f;
                    for(Object item : records){
                        JSONObject o = (JSONObject) item;
                        // The month is the last two decimal digits of dtkey; for example, a dtkey
                        // ending in 07 gives the label 7 followed by the month suffix.
                        o.put("d",o.getIntValue("dtkey")%100 + getString(R.string.yue));
                        float val = o.getFloatValue("uk");
                        // Negative readings are shown as 0 and left out of the total; for example,
                        // 1.5, -2 and 3 become rows of 1.5, 0 and 3 with a total of "4.50".
                        if(val < 0){
                            o.put("uk",0);
                        }else{
                            total += val;
                        }
                        infos.add(o);
                    }
                    JSONObject totalobj = new JSONObject();
                    totalobj.put("d",getString(R.string.geji));
                    // Locale.ENGLISH forces a dot as the decimal separator; the total is stored as
                    // a string, while the other rows keep numeric uk values.
                    totalobj.put("uk",String.format(Locale.ENGLISH,"%.2f",total));
                    // The total row exists only in infos; the chart is built from msg.obj, so the
                    // total is never drawn as a bar.
                    infos.add(totalobj);
                    myChartAdapter.notifyDataSetChanged();
                    //刷新chart
                    updateChart((JSONArray) msg.obj);

                    Toast.makeText(MyChartActivity.this,getString(R.string.jiazaichenggong),Toast.LENGTH_SHORT).show();
                    break;
                case 2://request failed
                    // A failure empties both the list and the chart, so data from the previous
                    // year or meter type is not left on screen.
                    infos.clear();
                    myChartAdapter.clear();
                    myChartAdapter.notifyDataSetChanged();
                    //清空chart图
                    updateChart(new JSONArray());

                    String err = (String)msg.obj;
                    if(err != null) {
                        Toast.makeText(MyChartActivity.this,err, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Clears the chart and draws one bar per record, with x set to the month (dtkey % 100) and
     * negative values raised to 0. An exception while reading records ends the loop silently, and
     * the bars built up to that point are still drawn.
     */
    private void updateChart(final JSONArray jar){
        chart.clear();

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        try {
            for (Object item : jar) {
                JSONObject o = (JSONObject) item;
                float val = o.getFloatValue("uk");
                if(val < 0){
                    val = 0.0f;
                }
                entries.add(new BarEntry(o.getIntValue("dtkey")%100, val));
            }
        }catch (Exception e){}

        BarDataSet set1;

        set1 = new BarDataSet(entries, null);
        set1.setDrawIcons(false);
        set1.setColor(Color.BLACK);
        set1.setHighLightColor(Color.BLACK);
        // The meter-type colour replaces the black set just above: blue for water, orange
        // otherwise.
        if(mettype == 2) {
            set1.setColor(Color.parseColor("#58ACFA"));
        }else{
            set1.setColor(Color.parseColor("#FAAC58"));
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1); // add the datasets

        BarData data = new BarData(dataSets);

        chart.setData(data);

        XAxis xax = chart.getXAxis();
        // One label slot is asked for per bar, and the formatter below leaves any position outside
        // 1 to 12 blank.
        xax.setLabelCount(entries.size());

        xax.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only x values from 1 to 12 get a month label; any other value gets an empty one.
                if(value <= 12 && value >= 1){
                    return (int) value + getString(R.string.yue);
                }
                return "";
            }
        });

        //update the chart
        chart.animateX(1500);

        Legend l = chart.getLegend();

        l.setForm(Legend.LegendForm.LINE);

        // The data set, the chart data and the chart are each notified before invalidate, so the
        // axis ranges are recomputed for the new entries.
        set1.notifyDataSetChanged();
        ((BarData) chart.getData()).notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Does all its work in parseNetworkResponse and reports back through uiHandler; onResponse
     * only re-enables the controls.
     */
    public class GetRecordCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            // Starts as a failure, so any path that does not reach the success branch is reported
            // with what 2.
            message.what = 2;

            Map v1 = null;
            try {
                String rs = response.body().string();
                response.headers().toString();
                v1 = JSONObject.parseObject(rs);
                // Unboxing result fails when the field is missing or not an integer, which lands
                // in the catch below. On 200, the "cur" array inside "value" becomes the message
                // payload.
                if((int)v1.get("result") == 200){
                    message.obj = ((JSONObject)v1.get("value")).get("cur");
                    message.what = 1; //req and gen suc
                }else{
                    // Non-200 replies are turned into readable text from the result code and the
                    // value field.
                    String error = ErrorCodeUtils.getError(MyChartActivity.this, (Integer)v1.get("result"),v1.get("value"));
                    message.obj = getString(R.string.jiluqingqiushibai)+"! "+error;
                }
                uiHandler.sendMessage(message);
            }catch (Exception e){
                // Any read or parse failure sends only the generic failure prefix; v1 may still be
                // null or partly checked when it is returned.
                message.obj = getString(R.string.jiluqingqiushibai)+"! ";
                uiHandler.sendMessage(message);
            }

            return v1;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            setAllBtnEnable(true);
            Message message = uiHandler.obtainMessage();
            // The exception message is appended to the failure text, and uiHandler then clears the
            // list and chart.
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 2; //req failed
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map message, int id) {
            setAllBtnEnable(true);
        }
    }

    /**
     * 获取历史记录
     *
     */
    protected void getRecord() {
        // The request body holds the login id, the meter type and a start and end date in
        // year-month-day form.
        setAllBtnEnable(false);
        JSONObject req = new JSONObject();
        req.put("loginid", Host.getLoginid());
        req.put("mtp", mettype);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        String nd = String.format("%04d",cal.get(Calendar.YEAR));
        // For the current year the range runs from January 1 to today. Calendar.MONTH counts from
        // zero, hence the +1; a month index of 2 and day 5 give an end of "-03-05". Any other year
        // is requested in full, up to December 31.
        if(currDate.equals(nd)){
            req.put("st",nd+"-01-01");
            req.put("et",nd+"-"+String.format("%02d",cal.get(Calendar.MONTH)+1)+"-"+String.format("%02d",cal.get(Calendar.DAY_OF_MONTH)));
        }else{
            req.put("st",currDate+"-01-01");
            req.put("et",currDate+"-12-31");
        }

        // The JSON is posted with 5-second connect, read and write timeouts, and a new callback is
        // created for each request.
        OkHttpUtils
                .postString()
                .url(Host.getMonthBillAllMetsUrl())
                .content(req.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new MyChartActivity.GetRecordCallback());
    }

}
