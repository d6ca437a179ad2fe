/*
 * Shows the history records of one meter, passed in under the "meterInfo" extra, as a line chart
 * above a detail list. initView picks the chart title, unit, menu and period buttons by meter
 * type, fills the shared getRecordRequest and attaches listeners. The menu, the period buttons and
 * the back/next buttons each change one request field and call getRecord. getRecord posts the
 * request as JSON, and its GetRecordCallback parses the reply off the main thread and passes it to
 * uiHandler as a Message. On the main thread the handler re-enables the buttons, drops replies
 * whose sequence number is not the latest, stores the response, redraws the chart through
 * setData(int) and refills the list.
 */
package com.evdavan.william.evdavan;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.evdavan.william.adapter.HistListAdapter;
import com.evdavan.william.entity.HistItemInfo;
import com.evdavan.william.entity.bean.GetRecordResponse;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.manager.DynamicLineChartManager;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.vo.GetRecordRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class HistoryActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    /**
     * Read in onCreate; its meter ID is tested again and again to choose water, gas or electricity
     * behaviour for labels, menus, period buttons and fill colours.
     */
    private MeterResponse meterInfo;

    /**
     * Radio group that holds btnYear, btn1 and btn2; its checked-change listener sets the
     * request's MYMD granularity and reloads.
     */
    private SegmentedGroup segmentedGroup;
    private Button btnRecordBack;
    private Button btnRecordNext;
    /**
     * Shows currSearchDate formatted to the current granularity (year, month or day) and is
     * rewritten whenever the period or the date changes.
     */
    private Button btnShowDate;
    private RadioButton btnYear;
    /**
     * Sets month granularity; it is hidden for gas meters, which leaves them only the year button
     * and btn2.
     */
    private RadioButton btn1;
    /**
     * Sets day granularity for water and electricity meters, but for gas meters it is relabelled
     * and sets month granularity like btn1 does elsewhere.
     */
    private RadioButton btn2;

    private Toolbar toolbar;

    private SeekBar seekBarX, seekBarY;
    private TextView tvX, tvY;

    private LineChart chart;
    private ListView histDetailListView;

    /**
     * Created in initView over histItemInfos and refilled with clear/addAll on each reply rather
     * than being rebuilt.
     */
    private HistListAdapter histListAdapter;

    /**
     * Reassigned to the response's own item list after each accepted reply; the adapter is
     * refilled from it by addAll, so the adapter is not bound to whichever list this field later
     * points to.
     */
    private List<HistItemInfo> histItemInfos = new ArrayList<>();

    /**
     * Single mutable request shared by all listeners: each action changes only its own field
     * (MType from the menu, MYMD from the period buttons, Datatime from setDate) and getRecord
     * serialises the whole object. Other choices therefore carry over, so picking a new metric
     * from the menu keeps the current period and date.
     */
    public GetRecordRequest getRecordRequest = new GetRecordRequest();

    /**
     * Anchor date for the query; it starts at the current time in initView and setDate moves it by
     * one year, month or day per click.
     */
    private Date currSearchDate;

    /**
     * Last reply accepted on the main thread by uiHandler; setData(int) reads its axis and series
     * lists, and an error message clears it before redrawing.
     */
    private GetRecordResponse getRecordResponse;

    // Incremented on the main thread each time a request callback is created.
    private int recordSeq;

    /**
     * Legend label for the plotted series, set from the meter type at start and by each menu item;
     * three-series charts append A, B or C to it.
     */
    private String chartTitle;
    /**
     * Kept in step with chartTitle for each metric: m³ for volumes, kWh for energy, A, V and W for
     * the electrical items, ℃ and %, and empty for the switch or gate state.
     */
    public String chartUnit = "";

    private DynamicLineChartManager dynamicLineChartManager;



    /**
     * The meter must be read from the intent before initView runs, because initView dereferences
     * meterInfo right away to choose labels and menus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
        initView();
    }

    /**
     * Seek bar callbacks are empty; no seek bar field in this activity is ever looked up or bound
     * to them.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called by the chart because initChart registers this activity; selecting a point does
     * nothing beyond the chart's own highlighting.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }


    /**
     * Order matters here: views are found, then the meter type sets the labels and menu, the
     * request gets its defaults and the listeners are attached. initChart and the adapter come
     * after that, and the final performClick is last because it fires the period listener, which
     * already issues a request whose reply uses the chart and histListAdapter.
     */
    private void initView(){

        segmentedGroup = findViewById(R.id.segmented_history);
        btnRecordBack = findViewById(R.id.btn_record_back);
        btnRecordNext = findViewById(R.id.btn_record_next);
        btnShowDate = findViewById(R.id.btn_record_show_date);
        btnYear = findViewById(R.id.btn_year);
        btn1 = findViewById(R.id.btn_1);
        btn2 = findViewById(R.id.btn_2);




        chart = (LineChart) findViewById(R.id.lc_chart);
        histDetailListView = findViewById(R.id.lv_hist_detail);

        // Three meter families: online water, gas, and everything else, which is treated as
        // electricity. Water and electricity get year, month and day buttons. Gas hides btn1 and
        // labels btn2 as month, so it has only year and month.
        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())){
            chartTitle = getString(R.string.title_used_water);
            chartUnit = "m³";
            btn1.setVisibility(View.VISIBLE);
            btn2.setText(getString(R.string.ri));
        }else if(MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
            chartTitle = getString(R.string.yongqiliang);
            chartUnit = "m³";
            btn1.setVisibility(View.GONE);
            btn2.setText(getString(R.string.yue));
        }else{
            chartTitle = getString(R.string.title_used_power);
            chartUnit = "kWh";
            btn1.setVisibility(View.VISIBLE);
            btn2.setText(getString(R.string.ri));
        }

        toolbar = findViewById(R.id.toolbar_history);
        toolbar.setNavigationIcon(R.mipmap.back);
        // Repeats the same type test so that the inflated menu's item IDs match the switch branch
        // chosen in the menu listener below.
        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())){
            toolbar.inflateMenu(R.menu.record_water_chart_menu);
        }else if(MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
            toolbar.inflateMenu(R.menu.record_gas_chart_menu);
        }else {
            toolbar.inflateMenu(R.menu.record_chart_menu);
        }
        toolbar.setTitle("");
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));

        // The navigation icon closes the activity; an in-flight request is not cancelled here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });

        // Defaults: MType "0" matches the default used-amount title chosen above, and MYMD "3" is
        // year, matching the year-formatted date text. The performClick at the end of initView
        // switches both granularity and label to month before the first request goes out.
        getRecordRequest.setLoginid(Host.getLoginid());
        getRecordRequest.setMType("0");
        getRecordRequest.setMYMD("3");
        // Meter ID and date are set only when a meter was passed; the date starts at the current
        // time.
        if(meterInfo != null){
            getRecordRequest.setMetID(meterInfo.getMeterID().toString());

            currSearchDate = new Date();
            String searchDate = DateUtils.Date2StrYear(currSearchDate);
            btnShowDate.setText(searchDate);

            // Datatime always carries the full date string whatever the granularity; setDate
            // rewrites it after every step so it stays equal to currSearchDate.
            getRecordRequest.setDatatime(DateUtils.Date2Str(currSearchDate));
        }

        // Each menu item sets the title, unit and MType code together and then reloads; period and
        // date stay as they were. The item IDs tested depend on which menu was inflated above.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())){
                    switch (item.getItemId()) {
                        case R.id.navigation_used_water:
                            chartTitle = getString(R.string.title_used_water);
                            chartUnit = "m³";
                            getRecordRequest.setMType("0");
                            getRecord();
                            break;
                        case R.id.navigation_total_water:
                            chartTitle = getString(R.string.title_total_water);
                            chartUnit = "m³";
                            getRecordRequest.setMType("1");
                            getRecord();
                            break;
                        case R.id.navigation_enabled_water:
                            chartTitle = getString(R.string.title_enabled_water);
                            chartUnit = "m³";
                            getRecordRequest.setMType("2");
                            getRecord();
                            break;
                        case R.id.navigation_temper:
                            chartTitle = getString(R.string.title_temper);
                            chartUnit = "℃";
                            getRecordRequest.setMType("7");
                            getRecord();
                            break;
                        case R.id.navigation_xinhao:
                            chartTitle = getString(R.string.title_xinhao);
                            chartUnit = "%";
                            getRecordRequest.setMType("8");
                            getRecord();
                            break;
                        case R.id.navigation_gate:
                            chartTitle = getString(R.string.title_gate);
                            chartUnit = "";
                            getRecordRequest.setMType("6");
                            getRecord();
                            break;
                    }
                }else if(MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
                    switch (item.getItemId()) {
                        case R.id.navigation_used_water:
                            chartTitle = getString(R.string.yongqiliang);
                            chartUnit = "m³";
                            getRecordRequest.setMType("0");
                            getRecord();
                            break;
                        case R.id.navigation_total_water:
                            chartTitle = getString(R.string.leijishiyongliangm3_);
                            chartUnit = "m³";
                            getRecordRequest.setMType("1");
                            getRecord();
                            break;
                        case R.id.navigation_enabled_water:
                            chartTitle = getString(R.string.keyongqiliang);
                            chartUnit = "m³";
                            getRecordRequest.setMType("2");
                            getRecord();
                            break;
                        case R.id.navigation_temper:
                            chartTitle = getString(R.string.title_temper);
                            chartUnit = "℃";
                            getRecordRequest.setMType("7");
                            getRecord();
                            break;
                        case R.id.navigation_xinhao:
                            chartTitle = getString(R.string.title_xinhao);
                            chartUnit = "%";
                            getRecordRequest.setMType("8");
                            getRecord();
                            break;
                        case R.id.navigation_gate:
                            chartTitle = getString(R.string.title_gate);
                            chartUnit = "";
                            getRecordRequest.setMType("6");
                            getRecord();
                            break;
                    }
                }else {
                    switch (item.getItemId()) {
                        case R.id.navigation_used_power:
                            chartTitle = getString(R.string.title_used_power);
                            chartUnit = "kWh";
                            getRecordRequest.setMType("0");
                            getRecord();
                            break;
                        case R.id.navigation_total_power:
                            chartTitle = getString(R.string.title_total_power);
                            chartUnit = "kWh";
                            getRecordRequest.setMType("1");
                            getRecord();
                            break;
                        case R.id.navigation_enabled_power:
                            chartTitle = getString(R.string.title_enabled_power);
                            chartUnit = "kWh";
                            getRecordRequest.setMType("2");
                            getRecord();
                            break;
                        case R.id.navigation_ib:
                            chartTitle = getString(R.string.title_ib);
                            chartUnit = "A";
                            getRecordRequest.setMType("3");
                            getRecord();
                            break;
                        case R.id.navigation_un:
                            chartTitle = getString(R.string.title_un);
                            chartUnit = "V";
                            getRecordRequest.setMType("4");
                            getRecord();
                            break;
                        case R.id.navigation_power:
                            chartTitle = getString(R.string.title_power);
                            chartUnit = "W";
                            getRecordRequest.setMType("5");
                            getRecord();
                            break;
                        case R.id.navigation_xinhao:
                            chartTitle = getString(R.string.title_xinhao);
                            chartUnit = "%";
                            getRecordRequest.setMType("8");
                            getRecord();
                            break;
                        case R.id.navigation_switch:
                            chartTitle = getString(R.string.title_switch);
                            getRecordRequest.setMType("6");
                            chartUnit = "";
                            getRecord();
                            break;
                        case R.id.navigation_temper:
                            chartTitle = getString(R.string.title_temper);
                            chartUnit = "℃";
                            getRecordRequest.setMType("7");
                            getRecord();
                            break;
                    }
                }
                // Returning false reports the click as not consumed to the Toolbar; the reload has
                // already started either way.
                return false;
            }
        });


        // Switching granularity keeps currSearchDate and only reformats it. If it pointed at some
        // day, the month view shows that day's month and the year view that day's year, and a
        // switch back to day returns to the same day.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_year:
                        getRecordRequest.setMYMD("3");
                        btnShowDate.setText(DateUtils.Date2StrYear(currSearchDate));
                        getRecord();
                        break;
                    case R.id.btn_1:
                        getRecordRequest.setMYMD("2");
                        btnShowDate.setText(DateUtils.Date2StrMonth(currSearchDate));
                        getRecord();
                        break;
                    case R.id.btn_2:
                        // For a gas meter btn2 stands for month, so it sets MYMD "2" and shows the
                        // month-formatted date.
                        if(MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
                            getRecordRequest.setMYMD("2");
                            btnShowDate.setText(DateUtils.Date2StrMonth(currSearchDate));
                        }else{
                            getRecordRequest.setMYMD("1");
                            btnShowDate.setText(DateUtils.Date2StrDay(currSearchDate));
                        }
                        getRecord();
                        break;
                }
            }
        });

        // Back steps the date one unit earlier at the current granularity; setDate also rewrites
        // Datatime, so it must run before getRecord serialises the request.
        btnRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(0);
                getRecord();
            }
        });

        // Next steps forward by one unit in the same way; no upper limit is applied here, so it
        // can move past the current date.
        btnRecordNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
                getRecord();
            }
        });

        initChart();

        // The adapter is bound to the list instance held at this moment; later replies refill it
        // through clear and addAll.
        histListAdapter = new HistListAdapter(HistoryActivity.this, R.layout.hist_detail_item, histItemInfos);
        histDetailListView.setAdapter(histListAdapter);
        histListAdapter.notifyDataSetChanged();

        // performClick on an unchecked radio button checks it and fires the group's listener,
        // which issues the first request. Both paths start at month granularity: gas through btn2,
        // whose gas branch sets MYMD "2", and the others through btn1, which sets "2" directly.
        if(MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
            btn2.performClick();
        }else{
            btn1.performClick();
        }

    }

    /**
     * One-time chart setup: white background, no description text, touch with drag, scale and
     * pinch zoom, x axis at the bottom and only the left y axis shown. Per-load data and styling
     * are built in setData(int).
     */
    private void initChart(){

        chart.setBackgroundColor(Color.WHITE);

        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);

        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // force pinch zoom along both axis
        chart.setPinchZoom(true);

        // Dashed grid lines of 10 units drawn and 10 skipped, at phase 0, on both the x axis and
        // the left axis.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10, 10, 0);

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        leftAxis.enableGridDashedLine(10, 10, 0);

        LimitLine ll = new LimitLine(9f, "Index 10");
        ll.setLineWidth(4f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll.setTextSize(10f);

        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);

        // The 1500 ms x-axis animation only plays for the initial empty chart here; setData(int)
        // repeats it on every load.
        chart.animateX(1500);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

    }


    /**
     * Called with false by getRecord before a request and with true from uiHandler, onError and
     * onResponse. While the buttons are disabled, back/next and the period buttons cannot change
     * the shared request or start another load; the toolbar's enabled flag is set as well.
     */
    public void setAllBtnEnable(boolean status) {
            btnRecordBack.setEnabled(status);
            btnRecordNext.setEnabled(status);
            btnYear.setEnabled(status);
            btn1.setEnabled(status);
            btn2.setEnabled(status);
            toolbar.setEnabled(status);

    }

    /**
     * pre0next1 of 0 moves one unit back and 1 moves one unit forward; any other value leaves the
     * date as it is but still refreshes the label and Datatime. The unit comes from MYMD: "3" uses
     * the year helpers, "2" the month helpers and "1" checkOption with "pre" or "next". For
     * example, in month mode a back click calls ReduceMonth once and the label shows the result
     * through Date2StrMonth.
     */
    protected void setDate (int pre0next1) {

        if (getRecordRequest.getMYMD().equals("3")) { /*年 */
            if (pre0next1==0)
                currSearchDate=  DateUtils.ReduceYear(currSearchDate);
            else if (pre0next1==1)
                currSearchDate=  DateUtils.AssYear(currSearchDate);
            btnShowDate.setText(DateUtils.Date2StrYear(currSearchDate));

        } else if (getRecordRequest.getMYMD().equals("2")) { /* 月*/
            if (pre0next1==0)
                currSearchDate=  DateUtils.ReduceMonth(currSearchDate);
            else if (pre0next1==1)
                currSearchDate=  DateUtils.AssMonth(currSearchDate);
            btnShowDate.setText(DateUtils.Date2StrMonth(currSearchDate));

        } else if (getRecordRequest.getMYMD().equals("1")) { /* 日*/
            if (pre0next1==0)
                currSearchDate=  DateUtils.checkOption("pre",currSearchDate);
            else if (pre0next1==1)
                currSearchDate=  DateUtils.checkOption("next",currSearchDate);
            btnShowDate.setText(DateUtils.Date2StrDay(currSearchDate));
        }

        // Runs for every granularity, including an unrecognised MYMD where the date did not move,
        // so the request's Datatime always matches currSearchDate afterwards.
        String datetime = DateUtils.Date2Str(currSearchDate);
        getRecordRequest.setDatatime(datetime);
    }

    private void setData(int count, float range) {

        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {

            float val = (float) (Math.random() * range) + 3;
        }

        LineDataSet set1;

        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "DataSet 1");

            set1.setDrawIcons(false);

            // set the line to be drawn like this "- - - - - -"
            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);

            set1.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawFilled(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            if (Utils.getSDKInt() < 18) {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);
        }
    }

    /**
     * Rebuilds the chart from getRecordResponse: addnum 1 draws one series, addnum 3 draws three
     * phase series, and any other value (uiHandler passes 0 on network failure) leaves the chart
     * cleared. Each entry pairs XAxis_data[i] with the series value at i, and the loop runs over
     * the x-axis length.
     */
    private void setData(int addnum){

        // Clearing first drops the previous datasets, so every call builds new ones; after addnum
        // 0 the chart stays empty and shows the library's no-data state.
        chart.clear();
        LineDataSet set1 = null;
        LineDataSet set2 = null;
        LineDataSet set3 = null;

        ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<Entry> yValues2 = new ArrayList<>();
        ArrayList<Entry> yValues3 = new ArrayList<>();

        if(addnum ==1){
            // An exception, such as a value list shorter than the x-axis list or a null response,
            // ends the loop silently and keeps the points built so far. With x values [1, 2, 3]
            // and data [5, 6], the points (1, 5) and (2, 6) are plotted.
            try{
                for(int i=0 ;i< getRecordResponse.getXAxis_data().size();i++){
                    yValues.add(new Entry( getRecordResponse.getXAxis_data().get(i) , getRecordResponse.getData().get(i))  );
                }
            }catch (Exception e){

            }
            // The legend label is the current chartTitle, so it follows the last menu choice.
            set1 = new LineDataSet(yValues, chartTitle);

            set1.setDrawIcons(false);

            // set the line to be drawn like this "- - - - - -"
            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);
            set1.setHighLightColor(Color.BLACK);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            // Cubic Bézier mode draws a smoothed curve through the points instead of straight
            // segments.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);

            set1.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawFilled(true);
            // Fills the area under the line down to the left axis's current minimum, so the fill
            // reaches the bottom of the plot even when that minimum is not zero.
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            // One fill colour for water and gas meters and another for electricity; the same test
            // sets each set's fill in the three-series branch below.
            if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()) ||MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
                set1.setFillColor(Color.parseColor("#2574ff"));
            }else{
                set1.setFillColor(Color.parseColor("#ff0000"));
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData lineData = new LineData(dataSets);

            chart.setData(lineData);

            // Replays the x-axis animation on each load so every new query draws in again.
            chart.animateX(1500);

            Legend lm = chart.getLegend();

            lm.setForm(Legend.LegendForm.LINE);

            // The dataset, the chart data and the chart are notified in that order so the axis
            // ranges are recomputed from the new entries before invalidate redraws.
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();

        }else if(addnum == 3){
            // One index walks four lists in step. If a series list is shorter, the loop stops at
            // its first missing index, and the lists filled earlier in that pass may already hold
            // one more point than the later ones.
            try{
                for(int i=0 ;i< getRecordResponse.getXAxis_data().size();i++) {
                    yValues.add(new Entry(getRecordResponse.getXAxis_data().get(i), getRecordResponse.getData().get(i)));
                    yValues2.add(new Entry(getRecordResponse.getXAxis_data().get(i), getRecordResponse.getData1().get(i)));
                    yValues3.add(new Entry(getRecordResponse.getXAxis_data().get(i), getRecordResponse.getData2().get(i)));
                }
            }catch (Exception e){

            }

            // Phase labels are the metric title plus A, B or C and the localised suffix string,
            // for example chartTitle + "A" + suffix for the first curve.
            set1 = new LineDataSet(yValues, chartTitle + "A" + getString(R.string.xiang));
            set2 = new LineDataSet(yValues2, chartTitle + "B" + getString(R.string.xiang));
            set3 = new LineDataSet(yValues3, chartTitle + "C" + getString(R.string.xiang));




            set1.setDrawIcons(false);

            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            set1.enableDashedLine(10f, 5f, 0f);
            // The three curves are told apart by line colour (yellow, blue, red) but share one
            // fill colour chosen by meter type.
            set1.setColor(Color.YELLOW);
            set1.setCircleColor(Color.YELLOW);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);

            set1.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawFilled(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()) ||MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
                set1.setFillColor(Color.parseColor("#2574ff"));
            }else{
                set1.setFillColor(Color.parseColor("#ff0000"));
            }


            set2.setDrawIcons(false);
            set2.enableDashedLine(10f, 5f, 0f);
            set2.setColor(Color.BLUE);
            set2.setCircleColor(Color.BLUE);
            set2.setLineWidth(1f);
            set2.setCircleRadius(3f);
            set2.setDrawCircleHole(false);
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set2.setFormLineWidth(1f);
            set2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set2.setFormSize(15.f);
            set2.setValueTextSize(9f);

            set2.enableDashedHighlightLine(10f, 5f, 0f);

            set2.setDrawFilled(true);
            set2.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()) ||MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
                set2.setFillColor(Color.parseColor("#2574ff"));
            }else{
                set2.setFillColor(Color.parseColor("#ff0000"));
            }


            set3.setDrawIcons(false);
            set3.enableDashedLine(10f, 5f, 0f);
            set3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set3.setColor(Color.RED);
            set3.setCircleColor(Color.RED);
            set3.setLineWidth(1f);
            set3.setCircleRadius(3f);
            set3.setDrawCircleHole(false);
            set3.setFormLineWidth(1f);
            set3.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set3.setFormSize(15.f);
            set3.setValueTextSize(9f);

            set3.enableDashedHighlightLine(10f, 5f, 0f);

            set3.setDrawFilled(true);
            set3.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()) ||MeterTypeUtils.isGas_meter(meterInfo.getMeterID().toString())){
                set3.setFillColor(Color.parseColor("#2574ff"));
            }else{
                set3.setFillColor(Color.parseColor("#ff0000"));
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            // The list passed in is empty; the three sets are added one after another, which gives
            // them indices 0, 1 and 2 in the A, B, C order.
            LineData lineData = new LineData(dataSets);
            lineData.addDataSet(set1);
            lineData.addDataSet(set2);
            lineData.addDataSet(set3);

            // set data
            chart.setData(lineData);

            chart.animateX(1500);

            Legend lm = chart.getLegend();
            lm.setForm(Legend.LegendForm.LINE);

            set1.notifyDataSetChanged();
            set2.notifyDataSetChanged();
            set3.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }


    private void setData(){

        if(getRecordResponse.getSeries_name().size()==1){

            ArrayList<Entry> yValues = new ArrayList<>();
            try{
                for(int i=0 ;i<getRecordResponse.getXAxis_data().size();i++){
                    yValues.add(new Entry( getRecordResponse.getXAxis_data().get(i) , getRecordResponse.getData().get(i))  );
                }
            }catch (Exception e){

            }
            if(chart.getData()!=null && chart.getData().getDataSetCount() > 0){
                LineDataSet set = new LineDataSet(yValues, chartTitle);
                set = (LineDataSet) chart.getData().getDataSetByIndex(0);
                set.setValues(yValues);
                set.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
            }else{

                LineDataSet set = new LineDataSet(yValues, chartTitle);

                set.setDrawIcons(false);

                set.enableDashedLine(10f, 5f, 0f);
                set.setColor(Color.BLACK);
                set.setCircleColor(Color.BLACK);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(false);
                set.setFormLineWidth(1f);
                set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                set.setFormSize(15.f);
                set.setValueTextSize(9f);

                set.enableDashedHighlightLine(10f, 5f, 0f);

                set.setDrawFilled(true);
                set.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chart.getAxisLeft().getAxisMinimum();
                    }
                });

                if (Utils.getSDKInt() < 18) {
                    set.setFillColor(Color.BLACK);
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set);
                LineData lineData = new LineData(dataSets);
                chart.setData(lineData);
                chart.animateX(1500);
                Legend lm = chart.getLegend();
                lm.setForm(Legend.LegendForm.LINE);
                set.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();

            }
        }else if(getRecordResponse.getSeries_name().size()==3){
            ArrayList<Entry> yValues = new ArrayList<>();
            ArrayList<Entry> yValues2 = new ArrayList<>();
            ArrayList<Entry> yValues3 = new ArrayList<>();
            LineDataSet set = null;
            LineDataSet set2 = null;
            LineDataSet set3 = null;
            try{
                for(int i=0 ; i< getRecordResponse.getXAxis_data().size() ; i++){
                    yValues.add(new Entry(getRecordResponse.getXAxis_data().get(i) , getRecordResponse.getData().get(i)));
                    yValues2.add(new Entry(getRecordResponse.getXAxis_data().get(i) , getRecordResponse.getData1().get(i)));
                    yValues3.add(new Entry(getRecordResponse.getXAxis_data().get(i) , getRecordResponse.getData2().get(i)));
                }

                new LineDataSet(yValues, chartTitle+"A"+getString(R.string.xiang));
                set2 = new LineDataSet(yValues2, chartTitle+"B"+getString(R.string.xiang));
                set3 = new LineDataSet(yValues3, chartTitle+"C"+getString(R.string.xiang));
            }catch (Exception e){

            }


            if(chart.getData()!=null && chart.getData().getDataSetCount() > 0){
                set = (LineDataSet) chart.getData().getDataSetByIndex(0);
                set.setValues(yValues);
                set2.setValues(yValues2);
                set3.setValues(yValues3);

                ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
                iLineDataSets.add(set);
                iLineDataSets.add(set2);
                iLineDataSets.add(set3);

                LineData lineData = new LineData(iLineDataSets);

                lineData.addDataSet(set2);
                lineData.addDataSet(set3);

                chart.setData(lineData);

                set.notifyDataSetChanged();
                set2.notifyDataSetChanged();
                set3.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
            }else{
                set = new LineDataSet(yValues, chartTitle);

                set.setDrawIcons(false);

                set.enableDashedLine(10f, 5f, 0f);
                set.setColor(Color.BLACK);
                set.setCircleColor(Color.BLACK);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(false);
                set.setFormLineWidth(1f);
                set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                set.setFormSize(15.f);
                set.setValueTextSize(9f);

                set.enableDashedHighlightLine(10f, 5f, 0f);

                set.setDrawFilled(true);
                set.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chart.getAxisLeft().getAxisMinimum();
                    }
                });

                if (Utils.getSDKInt() < 18) {
                    set.setFillColor(Color.BLACK);
                }

                set2 = new LineDataSet(yValues, chartTitle);

                set2.setDrawIcons(false);
                set2.enableDashedLine(10f, 5f, 0f);
                set2.setColor(Color.YELLOW);
                set2.setCircleColor(Color.YELLOW);
                set2.setLineWidth(1f);
                set2.setCircleRadius(3f);
                set2.setDrawCircleHole(false);
                set2.setFormLineWidth(1f);
                set2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                set2.setFormSize(15.f);
                set2.setValueTextSize(9f);

                set2.enableDashedHighlightLine(10f, 5f, 0f);

                set2.setDrawFilled(true);
                set2.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chart.getAxisLeft().getAxisMinimum();
                    }
                });

                if (Utils.getSDKInt() < 18) {
                    set2.setFillColor(Color.YELLOW);
                }

                set3 = new LineDataSet(yValues, chartTitle);

                set3.setDrawIcons(false);
                set3.enableDashedLine(10f, 5f, 0f);
                set3.setColor(Color.GREEN);
                set3.setCircleColor(Color.GREEN);
                set2.setLineWidth(1f);
                set2.setCircleRadius(3f);
                set2.setDrawCircleHole(false);
                set2.setFormLineWidth(1f);
                set2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                set2.setFormSize(15.f);
                set2.setValueTextSize(9f);

                set2.enableDashedHighlightLine(10f, 5f, 0f);

                set2.setDrawFilled(true);
                set2.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chart.getAxisLeft().getAxisMinimum();
                    }
                });

                if (Utils.getSDKInt() < 18) {
                    set2.setFillColor(Color.GREEN);
                }

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set);
                dataSets.add(set2);
                dataSets.add(set3);
                LineData lineData = new LineData(dataSets);
                lineData.addDataSet(set2);
                lineData.addDataSet(set3);
                chart.setData(lineData);
                chart.animateX(1500);
                Legend lm = chart.getLegend();
                lm.setForm(Legend.LegendForm.LINE);

                set.notifyDataSetChanged();
                set2.notifyDataSetChanged();
                set3.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
            }
        }

    }

    /**
     * Serialises the whole shared request to JSON and posts it as the body to Host.getRecordUrl
     * with 5000 ms (5 s) connect, read and write timeouts. Constructing GetRecordCallback here
     * increments recordSeq. If the user starts two loads quickly, they get sequence 1 and 2, and a
     * late reply tagged 1 is dropped by uiHandler.
     */
    protected void getRecord() {
        // Disabling first stops back/next and the period buttons from changing the request while
        // this one is pending.
        setAllBtnEnable(false);
        JSONObject obj = (JSONObject) JSON.toJSON(getRecordRequest);
        System.out.println("getRecordRequest:>> "+obj.toJSONString());
        OkHttpUtils
                .postString()
                .url(Host.getRecordUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetRecordCallback());


    }

    // what: 0 = request failed, 1 / 3 = number of series received, 2 = server or parse error
    public Handler uiHandler = new Handler(new Handler.Callback() {
        // The Handler is built during activity construction on the main thread and uses that
        // thread's looper, so this code runs on the main thread and may touch views. Messages of
        // kind 1 and 3 carry a GetRecordResponse in obj and the request sequence in arg1; kinds 0
        // and 2 carry a message string or null.
        @Override
        public boolean handleMessage(Message msg) {

            // Runs for every message, including a stale reply dropped below, so the buttons can
            // come back on while a newer request is still pending.
            setAllBtnEnable(true);

            switch (msg.what){

                // Network failure: shows the message, then setData(0) only clears the chart. The
                // list and getRecordResponse keep the previous results, and no sequence check is
                // made.
                case 0:
                    String obj0 = (String) msg.obj;
                    if(obj0!=null){
                        Toast.makeText(HistoryActivity.this, obj0, Toast.LENGTH_SHORT).show();
                    }
                    setData(0);
                    break;

                case 1:
                    // A reply from an older request is ignored, so a slow earlier query cannot
                    // overwrite the chart and list of the latest one.
                    if(msg.arg1 != recordSeq){
                        break;
                    }
                    // The response must be stored before setData, because setData reads the field
                    // rather than a parameter.
                    getRecordResponse = (GetRecordResponse) msg.obj;
                    setData(1);
                    histListAdapter.clear();
                    // The field now points at the response's list, which addAll copies into the
                    // adapter.
                    histItemInfos = getRecordResponse.getHistItemInfos();
                    histListAdapter.addAll(histItemInfos);
                    histListAdapter.notifyDataSetChanged();
                    break;

                // Server or parse error: any earlier response is emptied by clearData and redrawn
                // as a single series, so the chart shows what clearData leaves instead of stale
                // data. When no response exists yet, setData(1) catches the failure inside its
                // loop and draws an empty series.
                case 2:
                    String obj2 = (String) msg.obj;
                    if(obj2!=null){
                        Toast.makeText(HistoryActivity.this, obj2, Toast.LENGTH_SHORT).show();
                    }
                    if(getRecordResponse != null){
                        getRecordResponse.clearData();
                    }
                    setData(1);

                    histListAdapter.clear();
                    // Without an earlier response the list simply stays empty after clear.
                    if(getRecordResponse != null){
                        histItemInfos = getRecordResponse.getHistItemInfos();
                        histListAdapter.addAll(histItemInfos);
                    }
                    histListAdapter.notifyDataSetChanged();
                    break;

                case 3:
                    // Same staleness check as the single-series case; three-series replies are
                    // drawn by setData(3) with one curve per phase.
                    if(msg.arg1 != recordSeq){
                        break;
                    }
                    getRecordResponse = (GetRecordResponse) msg.obj;
                    setData(3);
                    histListAdapter.clear();
                    histItemInfos = getRecordResponse.getHistItemInfos();
                    histListAdapter.addAll(histItemInfos);
                    histListAdapter.notifyDataSetChanged();
                    break;

            }

            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * This is an inner class because it posts to uiHandler. Results reach the views only through
     * uiHandler messages.
     */
    public class GetRecordCallback extends Callback<Map>{

        /**
         * Field initialisers run while getRecord constructs the callback on the main thread, so
         * the pre-increment stores the new counter value. If recordSeq was 4, this callback gets 5
         * and recordSeq becomes 5, and every message it sends is tagged 5.
         */
        private final int requestSeq = ++recordSeq;

        /**
         * Runs off the main thread, so it only builds Messages and leaves all view work to
         * uiHandler. Success gives what 1 or 3 and failure gives what 2, and none of these
         * messages goes through onError.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // Obtaining the message from uiHandler sets its target, so sendMessage delivers it to
            // that handler.
            Message message = uiHandler.obtainMessage();
            Map callBackBodyMap = null;

            try {
                // The body can be read only once, so it is kept as a string and parsed twice:
                // first loosely to check the result code, then into the typed bean.
                String json = response.body().string();

                response.headers().toString();

                callBackBodyMap = JSONObject.parseObject(json);

                // A missing or non-integer "result" throws here and ends in the catch below, which
                // reports it as what 2.
                if((Integer) callBackBodyMap.get("result") ==200){

                    // The anonymous TypeReference subclass keeps the generic argument, so "value"
                    // is parsed into a GetRecordResponse rather than a plain map.
                    ResultBody<GetRecordResponse> value = JSON.parseObject(json, new TypeReference<ResultBody<GetRecordResponse>>() {});
                    // The response travels in the message and is stored by uiHandler on the main
                    // thread only if it belongs to the latest request.
                    GetRecordResponse recordResponse = value.getValue();

                    // genData runs here on the background thread, before the object is handed to
                    // the main thread for drawing.
                    recordResponse.genData();

                    // the number of series (1 or 3) selects the chart layout
                    message.what = recordResponse.getSeries_name().size();
                    message.obj = recordResponse;
                    // The sequence travels in arg1 so that uiHandler can compare it with recordSeq
                    // as it stands when the message is handled.
                    message.arg1 = requestSeq;
                    uiHandler.sendMessage(message);


                }else {
                    // The error text comes from the server's result code together with its "value"
                    // field, and is appended to the generic failure message.
                    String errorException = ErrorCodeUtils.getError(HistoryActivity.this, (Integer) callBackBodyMap.get("result"),
                            callBackBodyMap.get("value"));

                    // Error messages carry no sequence number, so uiHandler handles them whatever
                    // request is newer.
                    message.what = 2;
                    message.obj = getString(R.string.lishijiluqingqiushib)+"! " + errorException;
                    uiHandler.sendMessage(message);

                }

            }catch (Exception e) {
                // Catches I/O, JSON, cast and null failures alike and reports them with the
                // generic failure text only.
                message.what = 2;
                message.obj = getString(R.string.lishijiluqingqiushib)+"! ";
                uiHandler.sendMessage(message);
            }
            // The returned map goes to onResponse, which does not use it; the chart data has
            // already been sent through uiHandler.
            return callBackBodyMap;
        }

        /**
         * Request-level failure such as a timeout or no connection: re-enables the buttons and
         * sends what 0 with the failure text. uiHandler then shows the toast and clears the chart.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            setAllBtnEnable(true);
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) +  e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        /**
         * Only re-enables the buttons and logs, since parseNetworkResponse has already queued the
         * result message.
         */
        @Override
        public void onResponse(Map response, int id) {
            setAllBtnEnable(true);
            Log.e("TAG", "onResponse：complete");
        }

    }

}
