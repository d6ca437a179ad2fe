/*
 * Shows one meter's details and sends the commands a user picks for it, over the network or, when
 * the meter is close by, over a bluetooth link whose frames are also passed to a TCP client. The
 * meter arrives as a serialized summary in the launching intent. LoadData posts its ID,
 * LoadDataCallback replaces the shared static meterInfo, and uiHandler message 2 then runs
 * setPermission to build the action grid and initData to fill the fields. Each action shows a
 * confirm or input dialog, posts JSON through OkHttpUtils, and its callback turns the reply into a
 * uiHandler message, so views change only on the UI thread. Bluetooth use runs linkBlueTooth, a
 * permission request, a device scan and initBLE_CallBack, which works through a per-meter queue of
 * pending commands kept in default SharedPreferences and parses instant-data frames back into
 * meterInfo.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.MyApplication;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.utils.UrlUtils;
import com.evdavan.william.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Implements View.OnClickListener so every action tile registered in initView, plus tv_waitdown2
 * and ll_more_btn, is routed to the single onClick switch below.
 */
public class DeviceDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private int[] img = new int[]{R.mipmap.line,R.mipmap.wline};

    private TextView tvMeterNO;
    private TextView tvMeterName;
    private TextView tvEnableKwh;
    private TextView tv_leftkwh;
    private TextView tvStatus;
    private TextView tvDatetime;
    private TextView tvEnableShow;

    private TextView tv_metertp_detail;
    private TextView tv_totalkwh_detail;
    private TextView tv_total_show;
    private TextView tv_wat2met_detail,tv_concen_detail;
    private TextView tv_tprice,tv_clear_freeze;
    private TextView tv_price, tv_tpoth, tv_tpoth2, tv_poth, tv_poth2;

    private LinearLayout llEditMeter;
    private LinearLayout ll_chart,ll_operRcd;
    private LinearLayout ll_recharge;

    private LinearLayout llBindUser;
    private LinearLayout ll_setPublic;

    private LinearLayout llSwitchOn;
    private LinearLayout llSwitchOff;
    private LinearLayout llRemoveMeter;
    private LinearLayout llClearKwh;
    private LinearLayout llPowerGate;
    private LinearLayout llthunderdata;
    private LinearLayout ll_publicRcd;
    private LinearLayout ll_ctrly;
    private LinearLayout ll_ratio;
    private LinearLayout ll_wat2met,ll_wat2met_detail,ll_concen_detail;
    private LinearLayout ll_billmonth,ll_clear_freeze,ll_freezeHis;

    private LinearLayout ll_qrcode,ll_tswitch,ll_volhl,ll_gatewayon,ll_gatewayoff,ll_setwifi,ll_blueon,ll_blueoff,ll_historyinmet,ll_ccidshowpay,ll_setsigconcen,ll_setReclose2,ll_eventReclose2;

    private LinearLayout ll_waitdown;
    private TextView tv_waitdown,tv_waitdown2;
    private LinearLayout ll_poth,ll_poth2,ll_leftkwh,ll_total,ll_enable;

    private ImageView img6;
    private ImageView img7;
    private TextView tv6;
    private TextView tv7;
    private TextView tv_9;
    private TextView tv_xinhao;
    private LinearLayout ll_ccid,ll_bianbi;
    private TextView tv_ccid,tv_bianbi;
    private LinearLayout ll_more,ll_more_btn;
    private TextView tv_more;
    private ImageView img_more;
    GridLayout gv_doMore;
    /**
     * Default shared preferences. onStart, the queue-clear dialog and the bluetooth frame handler
     * all read or edit the pending-command queue kept in it under "to_blue" followed by the meter
     * ID; onStart and the frame handler reassign this field before use.
     */
    static SharedPreferences pref;
    static SharedPreferences.Editor editor;
    /**
     * Static so that offlineReadInstant, gotoMeterListen and backTokenReq, which are static, can
     * read the current meter ID. Every instance of this activity therefore shares one object, and
     * LoadDataCallback swaps in a freshly parsed one on each successful load.
     */
    private static MeterResponse meterInfo = new MeterResponse() ;
    private boolean flag = false;
    /**
     * Compact copy of the meter that goes back to the caller as the "meterInfo" extra. uiHandler
     * message 2 and the bluetooth frame parser keep it in step with meterInfo, so a back press
     * returns the latest values.
     */
    private MeterResponseSimple meterInfoSimple = new MeterResponseSimple();
    private int ptype;

    /**
     * Records which switch tile was tapped last: onClick sets 1 for switch-off and 2 for switch-on
     * before the confirm dialog opens, and SetRelayCallback reads it to pick tv7 or tv6 as the
     * label in its result text.
     */
    private int relay = 0;
    /**
     * Reply value saved by the clear callbacks and handed to RechargeSuccessActivity when
     * uiHandler handles message 3.
     */
    private String billData = "";
    /**
     * List positions read from the intent in onStart and echoed back unchanged in every result
     * Intent; -1 when the caller sent none.
     */
    private int back_groupPosition=-1,back_childPosition=-1,back_position=-1;

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem)  {
            // Taps that onlyClickOne.check() reports as repeated are ignored. The refresh item
            // reloads by the ID of the current meterInfo, which after a detour load is the meter
            // last loaded. Returning false leaves the menu event unconsumed.
            if(onlyClickOne.check())
                return false;
            switch (menuItem.getItemId()) {
                case R.id.action_refresh:
                    LoadData(meterInfo.getMeterID().toString());
                    break;
            }

            return false;
        }
    };


    /**
     * Holds the ID of the meter being viewed while another meter is loaded from the message-9
     * dialog. onStart and the cancel path of the message-2 dialog reload that ID and reset this
     * field to null, so a non-null value means such a detour is in progress.
     */
    private String fromUnbindMet;
    /**
     * Created in linkBlueTooth and shown in onRequestPermissionsResult; it stays null if bluetooth
     * was never started, which is why onDestroy checks before dismissing.
     */
    private ProgressDialog waitingDialog;
    /**
     * True once the user asked for bluetooth; it lets linkBlueTooth proceed even for meters whose
     * ID MeterTypeUtils does not flag as bluetooth or sigmet meters.
     */
    boolean openBlue=false;
    /**
     * One instance is shared by the toolbar menu and navigation handlers so a quick second tap on
     * either is dropped.
     */
    AntiShake onlyClickOne = new AntiShake();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the static link state of tcpclient and bluetooth, then copies the intent's
        // MeterResponseSimple into the shared meterInfo so it describes this meter before any
        // network reply arrives. A missing "meterInfoSimple" extra leaves tmp null and the getter
        // calls throw.
        tcpclient.isstart=false;
        bluetooth.connectStu=-1;
        MeterResponseSimple tmp = (MeterResponseSimple)getIntent().getSerializableExtra("meterInfoSimple");
        meterInfoSimple = tmp;
        meterInfo.setdata(tmp.getI(),meterInfoSimple.getN(),meterInfoSimple.getW(),meterInfoSimple.getM(),meterInfoSimple.getG(),
                meterInfoSimple.getE(),meterInfoSimple.getT(),meterInfoSimple.getR(),meterInfoSimple.getA(),meterInfoSimple.getTm(),meterInfoSimple.getEm(),meterInfoSimple.getPim());
    }

    @Override
    public void onStart(){
        super.onStart();
        // The layout is set here rather than in onCreate, so each return to the activity rebuilds
        // every view, re-reads the intent and reloads the meter. initView must run before LoadData
        // because the reply handlers write into the views it looks up.
        setContentView(R.layout.activity_device_detail);

        initView();
        MeterResponseSimple tmp = (MeterResponseSimple)getIntent().getSerializableExtra("meterInfoSimple");
        meterInfoSimple = tmp;
        meterInfo.setdata(tmp.getI(),meterInfoSimple.getN(),meterInfoSimple.getW(),meterInfoSimple.getM(),meterInfoSimple.getG(),
                meterInfoSimple.getE(),meterInfoSimple.getT(),meterInfoSimple.getR(),meterInfoSimple.getA(),meterInfoSimple.getTm(),meterInfoSimple.getEm(),meterInfoSimple.getPim());
        // Defaults of -1 go back to the caller unchanged when the intent carried no positions.
        back_groupPosition = getIntent().getIntExtra("groupPosition",-1);
        back_childPosition = getIntent().getIntExtra("childPosition",-1);
        back_position = getIntent().getIntExtra("position",-1);
        // A pending detour means the user is coming back from a screen opened for another meter,
        // so the previously shown meter is reloaded; the field is cleared before the call so the
        // message-2 handler takes its normal path.
        if(fromUnbindMet==null) {
            LoadData(meterInfo.getMeterID().toString());
        }else{
            String tmpMet = fromUnbindMet;
            fromUnbindMet = null;
            LoadData(tmpMet);
        }

        // Count the commands still waiting to be sent over bluetooth
        try{
            // Counts queued entries: double spaces are collapsed first, and empty pieces left by
            // runs of three or more spaces are skipped. For example, "A  B C" becomes "A B C" and
            // counts 3, while "A   B" becomes "A  B", splits into "A", "" and "B", and still
            // counts 2.
            pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.myApplication);
            String netCtl = pref.getString("to_blue"+meterInfo.getMeterID(),"");
            netCtl=netCtl.replace("  "," ");
            String []ctlList = netCtl.split(" ");
            int listlen=0;
            for(String s:ctlList){
                if(!s.equals(""))
                    listlen++;
            }

            // A zero count hides the banner. Any exception in this block is swallowed and leaves
            // the banner as the freshly inflated layout set it.
            if(listlen>0){
                tv_waitdown.setText(getString(R.string.xiafashu)+"："+listlen+getString(R.string.tiao)+"（"+getString(R.string.lianjielanyashebeiwa)+"）");
                ll_waitdown.setVisibility(View.VISIBLE);
            }else{
                ll_waitdown.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 with an "openBlue" extra of true starts the bluetooth connection, and
        // code 11 re-registers the bluetooth frame and connect callbacks. The request code is not
        // checked, so the same result from any activity started here acts the same.
        if(resultCode==10&&data!=null){
            openBlue=data.getBooleanExtra("openBlue",false);
            if(openBlue){
                linkBlueTooth();
            }
        }else if(resultCode==11){
            initBLE_CallBack();
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 0 carries the current summary and the list positions; uiHandler message 8
        // uses code 1 with the same extras after a delete, so the caller can tell the two apart.
        Intent tmp = new Intent();
        tmp.putExtra("meterInfo", meterInfoSimple);
        tmp.putExtra("groupPosition",back_groupPosition);
        tmp.putExtra("childPosition",back_childPosition);
        tmp.putExtra("position",back_position);

        setResult(0,tmp);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving its window. The bluetooth and
        // TCP teardown calls sit in separate try blocks so a failure in one still lets the other
        // run and super.onDestroy follow.
        if(waitingDialog!=null){
            waitingDialog.dismiss();
        }
        try{
            bluetooth.bluetoothName="";
            bluetooth.stopBluetoothDevicesDiscovery();
            bluetooth.offBLEConnectionStateChange();
            bluetooth.closeBLEConnection();
        }catch (Exception e){}
        try{
            tcpclient.isstart=false;
            tcpclient.sharedCenter().disconnect();
        }catch (Exception e){}
        super.onDestroy();
    }

    protected void setWaitingDialog(){
        // Expects waitingDialog to be non-null; linkBlueTooth creates it just before calling. The
        // dialog ignores back and outside taps, so its negative button is the only way to leave it
        // while a scan runs.
        waitingDialog.setMessage(getString(R.string.lanyalianjiezhong)+"，"+getString(R.string.shoujiqingkaojinlany));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the link came up meanwhile, connectStu 1 makes message 11 show the
                        // blue-off tile. Otherwise connectStu -1 brings back blue-on, and a frame
                        // is still sent: through the TCP side with gotoMeterListen when that is
                        // connected, after zeroing its timercnt, or over bluetooth with
                        // offlineReadInstant when it is not. A prompt then asks the user to
                        // connect and retry.
                        if(bluetooth.isconnect()){
                            bluetooth.connectStu=1;

                            Message msg = uiHandler.obtainMessage();
                            msg.what = 11;
                            uiHandler.sendMessage(msg);
                        }else{
                            bluetooth.connectStu=-1;
                            if(tcpclient.isconnect()) {
                                tcpclient.timercnt=0;
                                DeviceDetailActivity.gotoMeterListen();
                            }else{
                                DeviceDetailActivity.offlineReadInstant();
                            }
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 11;
                            uiHandler.sendMessage(msg);

                            showProblem(getString(R.string.lanyashebeihaiweilia)+"！"
                                    + getString(R.string.qinglianjielanya)+"；"
                                    + getString(R.string.huozhexiandianjichon)+"，"
                                    + getString(R.string.zaikaojinbingchongxi));

                        }
                    }
                });
    }


    private void initView() {
        // Looks up every view once per onStart and registers this activity as click listener for
        // each action tile, tv_waitdown2 and ll_more_btn. The final removeAllViews empties the
        // grid so setPermission can add tiles back in a fixed order; until a load succeeds the
        // grid shows no tiles.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(onlyClickOne.check())
                    return;
                // Same result as onBackPressed, but guarded by onlyClickOne against double taps.
                Intent tmp = new Intent();
                tmp.putExtra("meterInfo", meterInfoSimple);
                tmp.putExtra("groupPosition",back_groupPosition);
                tmp.putExtra("childPosition",back_childPosition);
                tmp.putExtra("position",back_position);

                setResult(0,tmp);
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        gv_doMore = (GridLayout) findViewById(R.id.gv_doMore);
        img6 = (ImageView)findViewById(R.id.img_6);
        img7 = (ImageView)findViewById(R.id.img_7);
        tv6 = (TextView) findViewById(R.id.tv_6);
        tv7 = (TextView) findViewById(R.id.tv_7);
        tv_9 = (TextView) findViewById(R.id.tv_9);
        ll_bianbi = (LinearLayout) findViewById(R.id.ll_bianbi);
        ll_ccid = (LinearLayout) findViewById(R.id.ll_ccid);
        tv_more = (TextView) findViewById(R.id.tv_more);
        img_more = (ImageView) findViewById(R.id.img_more);
        ll_more_btn = (LinearLayout) findViewById(R.id.ll_more_btn);
        tv_bianbi = (TextView) findViewById(R.id.tv_bianbi);
        tv_ccid = (TextView) findViewById(R.id.tv_ccid);
        tv_xinhao = (TextView) findViewById(R.id.tv_xinhao);
        tv_price = (TextView) findViewById(R.id.tv_price);

        ll_more = (LinearLayout) findViewById(R.id.ll_more);

        ll_poth = (LinearLayout) findViewById(R.id.ll_poth);
        ll_poth2 = (LinearLayout) findViewById(R.id.ll_poth2);

        tv_waitdown = (TextView) findViewById(R.id.tv_waitdown);
        tv_waitdown2 = (TextView) findViewById(R.id.tv_waitdown2);
        ll_waitdown = (LinearLayout) findViewById(R.id.ll_waitdown);
        tvMeterNO = (TextView) findViewById(R.id.tv_meterno_detail);
        tvMeterName = (TextView) findViewById(R.id.tv_metername_detail);
        tvEnableKwh = (TextView) findViewById(R.id.tv_enablekwh_detail);
        tv_leftkwh = (TextView) findViewById(R.id.tv_leftkwh);
        tvStatus = (TextView) findViewById(R.id.tv_status_detail);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime_detail);
        tvEnableShow = (TextView) findViewById(R.id.tv_enable_show);
        tv_metertp_detail = (TextView)findViewById(R.id.tv_metertp_detail);
        tv_totalkwh_detail = (TextView)findViewById(R.id.tv_totalkwh_detail);
        tv_total_show = (TextView)findViewById(R.id.tv_total_show);
        tv_wat2met_detail = (TextView)findViewById(R.id.tv_wat2met_detail);
        ll_enable = (LinearLayout)findViewById(R.id.ll_enable);
        ll_leftkwh = (LinearLayout)findViewById(R.id.ll_leftkwh);
        ll_total = (LinearLayout)findViewById(R.id.ll_total);

        ll_wat2met_detail = (LinearLayout)findViewById(R.id.ll_wat2met_detail);

        tv_concen_detail = (TextView)findViewById(R.id.tv_concen_detail);
        ll_concen_detail = (LinearLayout)findViewById(R.id.ll_concen_detail);

        ll_qrcode = (LinearLayout)findViewById(R.id.ll_qrcode);
        ll_tswitch = (LinearLayout)findViewById(R.id.ll_tswitch);// 时控开关
        ll_volhl = (LinearLayout)findViewById(R.id.ll_volhl);// 高低电压设置
        ll_blueon = (LinearLayout)findViewById(R.id.ll_blueon);// 蓝牙开
        ll_blueoff = (LinearLayout)findViewById(R.id.ll_blueoff);// 蓝牙关
        ll_gatewayon = (LinearLayout)findViewById(R.id.ll_gatewayon);
        ll_gatewayoff = (LinearLayout)findViewById(R.id.ll_gatewayoff);
        ll_ccidshowpay = (LinearLayout)findViewById(R.id.ll_ccidshowpay);

        tv_tpoth = (TextView) findViewById(R.id.tv_tpoth);
        tv_tpoth2 = (TextView) findViewById(R.id.tv_tpoth2);
        tv_poth = (TextView) findViewById(R.id.tv_poth);
        tv_poth2 = (TextView) findViewById(R.id.tv_poth2);
        tv_tprice = (TextView) findViewById(R.id.tv_tprice);

        tv_clear_freeze =(TextView) findViewById(R.id.tv_clear_freeze);

        ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
        llEditMeter = (LinearLayout) findViewById(R.id.ll_edit_meter);
        ll_chart = (LinearLayout) findViewById(R.id.ll_chart);
        ll_operRcd = (LinearLayout) findViewById(R.id.ll_operRcd);
        llBindUser = (LinearLayout) findViewById(R.id.ll_bindUser);
        ll_setPublic = (LinearLayout) findViewById(R.id.ll_setPublic);
        llSwitchOn = (LinearLayout) findViewById(R.id.ll_switchon);
        llSwitchOff = (LinearLayout) findViewById(R.id.ll_switchoff);
        llRemoveMeter = (LinearLayout) findViewById(R.id.ll_delete_meter);
        llClearKwh = (LinearLayout) findViewById(R.id.ll_clear_kwh);
        llPowerGate = (LinearLayout) findViewById(R.id.ll_power_gate);
        llthunderdata = (LinearLayout) findViewById(R.id.ll_thunderdata);
        ll_publicRcd = (LinearLayout) findViewById(R.id.ll_publicRcd);
        ll_ctrly = (LinearLayout) findViewById(R.id.ll_ctrly);
        ll_ratio = (LinearLayout) findViewById(R.id.ll_ratio);
        ll_wat2met = (LinearLayout)findViewById(R.id.ll_wat2met);
        ll_billmonth = (LinearLayout) findViewById(R.id.ll_billmonth);
        ll_clear_freeze = (LinearLayout) findViewById(R.id.ll_clear_freeze);
        ll_freezeHis = (LinearLayout) findViewById(R.id.ll_freezeHis);
        ll_setwifi = (LinearLayout) findViewById(R.id.ll_setwifi);
        ll_historyinmet = (LinearLayout) findViewById(R.id.ll_historyinmet);
        ll_setsigconcen = (LinearLayout) findViewById(R.id.ll_setsigconcen);
        ll_setReclose2 = (LinearLayout) findViewById(R.id.ll_setReclose2);
        ll_eventReclose2 = (LinearLayout) findViewById(R.id.ll_eventReclose2);

        ll_more_btn.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        llEditMeter.setOnClickListener(this);
        ll_chart.setOnClickListener(this);
        ll_operRcd.setOnClickListener(this);
        llBindUser.setOnClickListener(this);
        ll_setPublic.setOnClickListener(this);
        llSwitchOn.setOnClickListener(this);
        llSwitchOff.setOnClickListener(this);
        llRemoveMeter.setOnClickListener(this);
        llClearKwh.setOnClickListener(this);
        llPowerGate.setOnClickListener(this);
        llthunderdata.setOnClickListener(this);
        ll_publicRcd.setOnClickListener(this);
        ll_ctrly.setOnClickListener(this);
        ll_ratio.setOnClickListener(this);
        ll_wat2met.setOnClickListener(this);
        ll_billmonth.setOnClickListener(this);
        ll_clear_freeze.setOnClickListener(this);
        ll_freezeHis.setOnClickListener(this);

        ll_qrcode.setOnClickListener(this);
        ll_tswitch.setOnClickListener(this);
        ll_volhl.setOnClickListener(this);
        ll_blueon.setOnClickListener(this);
        ll_blueoff.setOnClickListener(this);
        ll_gatewayon.setOnClickListener(this);
        ll_gatewayoff.setOnClickListener(this);
        ll_ccidshowpay.setOnClickListener(this);

        tv_waitdown2.setOnClickListener(this);
        ll_setwifi.setOnClickListener(this);

        ll_historyinmet.setOnClickListener(this);
        ll_setsigconcen.setOnClickListener(this);
        ll_setReclose2.setOnClickListener(this);
        ll_eventReclose2.setOnClickListener(this);
        gv_doMore.removeAllViews();
    }

    private void initData() {
        // Fills the text fields from meterInfo after a load or a bluetooth read (messages 2 and
        // 10). Any exception, such as a null Integer unboxed from a getter or a pricing index out
        // of range, stops the fill at that point and leaves the later fields as they were.
        try {
            if (meterInfo != null) {
                tvMeterNO.setText(meterInfo.getMeterID().toString());
                tvMeterName.setText(meterInfo.getName().toString());

                tv_metertp_detail.setText(meterInfo.getTypeName());
                if(meterInfo.getS_datetime()!=null) {
                    tvDatetime.setText(meterInfo.getS_datetime().toString());
                }
                if(meterInfo.getS_totalkwh() == null) {
                    tv_totalkwh_detail.setText("--");
                }else {
                    tv_totalkwh_detail.setText(String.format(Locale.ENGLISH, "%.2f", meterInfo.getS_totalkwh()));
                }
                // getS() values 1, 2, 5 and 7 map to fixed strings; 3, 4 and 8 build a flag list
                // from getSteal() with a suffix chosen by getS(); 6 builds the same list with the
                // suffix chosen by getS_rs(); any other value clears the text.
                if(meterInfo.getS()==1){
                    tvStatus.setText(R.string.lxb);
                }else if(meterInfo.getS()==2){
                    tvStatus.setText(R.string.offline);
                }else if(meterInfo.getS()==3||meterInfo.getS()==4||meterInfo.getS()==8){
                    String out_status="";

                    // Each test reads one bit of getSteal(), lowest first. With 5, 5%2 is 1, 5/2%2
                    // is 0 and 5/4%2 is 1, so the first and third strings are appended, each
                    // followed by a space. A value of 0 replaces the whole text with
                    // R.string.zaixian.
                    if(meterInfo.getSteal()%2==1)//bit0:tamper
                        out_status+=getString(R.string.cichang)+" ";
                    if(meterInfo.getSteal()/2%2==1)//bit1:cover open
                        out_status+=getString(R.string.kaigai)+" ";
                    if(meterInfo.getSteal()/4%2==1)//bit2:overload
                        out_status+=getString(R.string.chaogonglv)+" ";
                    if(meterInfo.getSteal()/8%2==1)//bit3:high voltage
                        out_status+=getString(R.string.gaoyatiaozha)+" ";
                    if(meterInfo.getSteal()/16%2==1)//bit4:low voltage
                        out_status+=getString(R.string.diyatiaozha)+" ";
                    if(meterInfo.getSteal()==0)//online
                        out_status=getString(R.string.zaixian);

                    // getS() 3, 8 and the fallback for 4 each pick between the water-named and
                    // electric-named strings by the meter ID, so an ID that
                    // MeterTypeUtils.isOnlineWater accepts always gets the water-named suffix.
                    if(meterInfo.getS()==3){
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
                            tvStatus.setText(out_status+"("+getString(R.string.wateron)+")");
                        else
                            tvStatus.setText(out_status+"("+getString(R.string.eleon)+")");
                    }
                    else if(meterInfo.getS()==8){
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
                            tvStatus.setText(out_status+"("+getString(R.string.wateronbao)+")");
                        else
                            tvStatus.setText(out_status+"("+getString(R.string.eleonbao)+")");
                    }
                    else {
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
                            tvStatus.setText(out_status+"("+getString(R.string.wateroff)+")");
                        else
                            tvStatus.setText(out_status+"("+getString(R.string.eleoff)+")");
                    }
                }else if(meterInfo.getS()==5){
                    tvStatus.setText(R.string.neverconnected);
                }else if(meterInfo.getS()==6){
                    String out_status="";
                    if(meterInfo.getSteal()%2==1)//bit0:tamper
                        out_status+=getString(R.string.cichang)+" ";
                    if(meterInfo.getSteal()/2%2==1)//bit1:cover open
                        out_status+=getString(R.string.kaigai)+" ";
                    if(meterInfo.getSteal()/4%2==1)//bit2:overload
                        out_status+=getString(R.string.chaogonglv)+" ";
                    if(meterInfo.getSteal()/8%2==1)//bit3:high voltage
                        out_status+=getString(R.string.gaoyatiaozha)+" ";
                    if(meterInfo.getSteal()/16%2==1)//bit4:low voltage
                        out_status+=getString(R.string.diyatiaozha)+" ";
                    if(meterInfo.getSteal()==0)//online
                        out_status=getString(R.string.zaixian);

                    // Here the suffix comes from getS_rs(): 0 and 10 select the first two strings
                    // and any other value the third, mirroring the getS() 3, 8 and 4 split above.
                    if(meterInfo.getS_rs()==0){
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
                            tvStatus.setText(out_status+"("+getString(R.string.wateron)+")");
                        else
                            tvStatus.setText(out_status+"("+getString(R.string.eleon)+")");
                    }
                    else if(meterInfo.getS_rs()==10){
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
                            tvStatus.setText(out_status+"("+getString(R.string.wateronbao)+")");
                        else
                            tvStatus.setText(out_status+"("+getString(R.string.eleonbao)+")");
                    }
                    else {
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
                            tvStatus.setText(out_status+"("+getString(R.string.wateroff)+")");
                        else
                            tvStatus.setText(out_status+"("+getString(R.string.eleoff)+")");
                    }
                }else if(meterInfo.getS()==7){
                    tvStatus.setText(R.string.czerror);
                }else{
                    tvStatus.setText("");
                }

                // Overwrites the plain toString set earlier with DateUtils formatting, and shows
                // R.string.neverconnected when no time is known.
                if(meterInfo.getS_datetime()!=null){
                    tvDatetime.setText(DateUtils.Date2Str(meterInfo.getS_datetime()));
                }
                else {
                    tvDatetime.setText(getString(R.string.neverconnected));
                }
                TextView textView = findViewById(R.id.tv_toolbar_title);

                // getMeterType() 0 and 1 choose their own title and price label; any other value
                // or null keeps the generic title and leaves tv_tprice as the layout set it.
                if(meterInfo.getMeterType()!=null)
                {
                    if(meterInfo.getMeterType()==0)
                    {
                        tv_tprice.setText(getString(R.string.price)+":");
                        textView.setText(R.string.sbxq);
                        // For type 0, a non-null getMetsub() shows the linked row: 0 shows
                        // R.string.weibangding, any other number the name followed by the number
                        // in brackets, so name "Pump" with 12 gives "Pump(12)".
                        if(meterInfo.getMetsub()!=null){
                            ll_wat2met_detail.setVisibility(View.VISIBLE);
                            if(meterInfo.getMetsub()==0)
                                tv_wat2met_detail.setText(getString(R.string.weibangding));
                            else
                                tv_wat2met_detail.setText(meterInfo.getMetsubn()+"("+meterInfo.getMetsub()+")");
                        }
                    }
                    else if(meterInfo.getMeterType()==1)
                    {
                        textView.setText(R.string.dbxq);
                        tv_tprice.setText(getString(R.string.price)+":");
                    }
                    else
                    {
                        textView.setText(R.string.shebeixq);
                    }
                }
                else {
                    textView.setText(R.string.shebeixq);
                }


                // Models 0, 3 and 4 show the enable row and every other model hides it.
                if(meterInfo.getMeterModel()==0 ||meterInfo.getMeterModel()==3
                        ||meterInfo.getMeterModel()==4) {
                    ll_enable.setVisibility(View.VISIBLE);
                }else{
                    ll_enable.setVisibility(View.GONE);
                }

                // total_unit keeps the volume or energy unit for the total row, while tmp_unit may
                // change for electric meters: double-freeze meters switch to R.string.小时 and the
                // rest keep kWh. tmp_unit then labels the balance, remaining amount and unit
                // price.
                boolean si_water = MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString());
                String tmp_unit = "";
                if(si_water){
                    tmp_unit ="m³";
                }else{
                    tmp_unit = "kWh";
                }
                String total_unit = tmp_unit;

                if(!MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())
                )
                {
                    if(MeterTypeUtils.isDoubleFreeze_meter(meterInfo.getMeterID().toString())){
                        tmp_unit = getString(R.string.小时);
                    }
                    else {
                        tmp_unit = "kWh";
                    }

                }

                // With getPriceID() 0 the balance always carries R.string.yuan. Otherwise
                // getPriceInMet() decides: 0 shows getS_enablekwh() in tmp_unit, any other value
                // shows getEnm() with R.string.yuan. A null value shows "--".
                if(meterInfo.getPriceID()==0)
                {

                    if(meterInfo.getS_enablekwh() == null) {
                        tvEnableKwh.setText("--");
                    }else {
                        tvEnableKwh.setText(String.format(Locale.ENGLISH, "%.2f", meterInfo.getS_enablekwh())+" "+ getString(R.string.yuan));
                    }
                }
                else
                {
                    if(meterInfo.getPriceInMet()==0) {
                        if (meterInfo.getS_enablekwh() == null) {
                            tvEnableKwh.setText("--");
                        } else {
                            tvEnableKwh.setText(String.format(Locale.ENGLISH, "%.2f", meterInfo.getS_enablekwh()) + " " + tmp_unit);
                        }
                    }else{
                        if (meterInfo.getEnm() == null) {
                            tvEnableKwh.setText("--");
                        } else {
                            tvEnableKwh.setText(String.format(Locale.ENGLISH, "%.2f", meterInfo.getEnm()) + " "+getString(R.string.yuan));
                        }
                    }
                }

                // The remaining amount is getEnm() divided by getPrice(), shown only when both
                // price flags are positive and getEnm() is known. For example, 50.00 with a price
                // of 0.50 gives "100.00" and the unit.
                if(meterInfo.getPriceID()>0 && meterInfo.getPriceInMet()>0 && meterInfo.getEnm()!=null){
                    ll_leftkwh.setVisibility(View.VISIBLE);
                    tv_leftkwh.setText(String.format(Locale.ENGLISH, "%.2f", meterInfo.getEnm()/meterInfo.getPrice())+" "+tmp_unit);
                }else{
                    ll_leftkwh.setVisibility(View.GONE);
                }

                if (meterInfo.getS_totalkwh() == null) {
                    tv_totalkwh_detail.setText("--");
                } else {
                    tv_totalkwh_detail.setText(String.format(Locale.ENGLISH, "%.2f", meterInfo.getS_totalkwh()) + " " + total_unit);
                }

                // getPmtp() indexes the three mode names, so only 0, 1 and 2 are accepted; another
                // value throws into the outer catch and the rest of the fields stay unfilled. The
                // extra-charge rows are hidden in this mode.
                if(meterInfo.getPriceID()==0)
                {
                    String[] priceModes = {getString(R.string.jieti), getString(R.string.fenggu), getString(R.string.jietifenggu)};
                    tv_price.setText(priceModes[meterInfo.getPmtp()] + "(" + meterInfo.getPmnm() + ")");
                    ll_poth.setVisibility(View.GONE);
                    ll_poth2.setVisibility(View.GONE);
                }
                else {
                    // When both extra charges are known the shown unit price excludes them, so
                    // 0.800 with charges 0.100 and 0.050 shows "0.650". Each extra row appears
                    // only when its charge is non-null and not 0.0, labelled by getPriceOthN() or
                    // getPriceOthN2().
                    if(meterInfo.getPriceOth()!=null && meterInfo.getPriceOth2()!=null) {
                        tv_price.setText(String.format(Locale.ENGLISH, "%.3f", meterInfo.getPrice() - meterInfo.getPriceOth() - meterInfo.getPriceOth2()) + " "+getString(R.string.yuan)+"/" + tmp_unit);
                    }else {
                        tv_price.setText(String.format(Locale.ENGLISH, "%.3f", meterInfo.getPrice())+ " "+getString(R.string.yuan)+"/" + tmp_unit);
                    }
                    if(meterInfo.getPriceOth()!=null &&
                            meterInfo.getPriceOth()!=0.0f
                    ) {
                        tv_tpoth.setText(meterInfo.getPriceOthN() + ":");
                        tv_poth.setText(String.format(Locale.ENGLISH, "%.3f", meterInfo.getPriceOth()));
                        ll_poth.setVisibility(View.VISIBLE);
                    }else{
                        ll_poth.setVisibility(View.GONE);
                    }

                    if(meterInfo.getPriceOth2()!=null &&
                            meterInfo.getPriceOth2()!=0.0f
                    ) {
                        tv_tpoth2.setText(meterInfo.getPriceOthN2() + ":");
                        tv_poth2.setText(String.format(Locale.ENGLISH, "%.3f", meterInfo.getPriceOth2()));
                        ll_poth2.setVisibility(View.VISIBLE);
                    }
                    else{
                        ll_poth2.setVisibility(View.GONE);
                    }
                }

                // Signal bands: below 33 uses R.string.ruo, above 66 R.string.qiang, and 33
                // through 66 inclusive R.string.zhong, so 50 shows "50(" plus the middle string
                // plus ")".
                int tt = meterInfo.getXinhao();
                if(tt<33) {
                    tv_xinhao.setText(tt+"("+getString(R.string.ruo)+")");
                }else if(tt>66) {
                    tv_xinhao.setText(tt+"("+getString(R.string.qiang)+")");
                }else{
                    tv_xinhao.setText(tt+"("+getString(R.string.zhong)+")");
                }

                // A null or empty getCcid() hides the row.
                if(meterInfo.getCcid()!=null && !meterInfo.getCcid().equals("")){
                    tv_ccid.setText(meterInfo.getCcid());
                    ll_ccid.setVisibility(View.VISIBLE);
                }else{
                    ll_ccid.setVisibility(View.GONE);
                }

                // Ratio meters show the stored value over 5, so 150 shows "150:5"; other meters
                // hide the row.
                if(MeterTypeUtils.isRatio_meter(meterInfo.getMeterID().toString())){
                    tv_bianbi.setText(meterInfo.getRatio().toString()+":5");
                    ll_bianbi.setVisibility(View.VISIBLE);
                }else{
                    ll_bianbi.setVisibility(View.GONE);
                }

               // A null getMetcon() hides the row; 0 shows R.string.weibangding; a number with no
               // name shows R.string.yishanchu with the number in brackets; otherwise the name
               // with the number.
               if(meterInfo.getMetcon()!=null){
                    ll_concen_detail.setVisibility(View.VISIBLE);
                    if(meterInfo.getMetcon()==0){
                        tv_concen_detail.setText(getString(R.string.weibangding));
                    } else if(meterInfo.getMetconn()==null){
                        tv_concen_detail.setText(getString(R.string.yishanchu)+"("+meterInfo.getMetcon()+")");
                    } else{
                        tv_concen_detail.setText(meterInfo.getMetconn()+"("+meterInfo.getMetcon()+")");
                    }
                }else{
                    ll_concen_detail.setVisibility(View.GONE);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void setPermission() {
        // Rebuilds the action grid on every load: it clears it, adds all 32 tiles in a fixed
        // order, then removes those the meter type, model, ID or account forbids. Clearing first
        // matters because addView throws for a view that already has a parent, and this runs on
        // each reload. Account type 6 loses most editing and switching tiles, type 3 is filtered
        // by flags from Host.getPersonLimit(), and ll_historyinmet and ll_ccidshowpay also need
        // account type 1 (or, for history, type 3 with user_rst 1).
        gv_doMore.removeAllViews();
        gv_doMore.addView(ll_recharge);
        gv_doMore.addView(llEditMeter);
        gv_doMore.addView(ll_chart);
        gv_doMore.addView(ll_operRcd);
        gv_doMore.addView(llBindUser);
        gv_doMore.addView(ll_setPublic);

        gv_doMore.addView(llSwitchOn);
        gv_doMore.addView(llSwitchOff);
        gv_doMore.addView(llRemoveMeter);
        gv_doMore.addView(llClearKwh);
        gv_doMore.addView(llPowerGate);
        gv_doMore.addView(llthunderdata);
        gv_doMore.addView(ll_publicRcd);
        gv_doMore.addView(ll_ctrly);

        gv_doMore.addView(ll_ratio);
        gv_doMore.addView(ll_wat2met);
        gv_doMore.addView(ll_billmonth);
        gv_doMore.addView(ll_clear_freeze);
        gv_doMore.addView(ll_freezeHis);

        gv_doMore.addView(ll_qrcode);
        gv_doMore.addView(ll_tswitch);
        gv_doMore.addView(ll_volhl);
        gv_doMore.addView(ll_blueoff);
        gv_doMore.addView(ll_blueon);
        gv_doMore.addView(ll_gatewayoff);
        gv_doMore.addView(ll_ccidshowpay);
        gv_doMore.addView(ll_gatewayon);

        gv_doMore.addView(ll_setwifi);
        gv_doMore.addView(ll_historyinmet);
        gv_doMore.addView(ll_setsigconcen);
        gv_doMore.addView(ll_setReclose2);
        gv_doMore.addView(ll_eventReclose2);

        try {
            // A null type or model hides the grid with INVISIBLE, which keeps its space, and skips
            // the label and icon setup below, so the switch labels stay as the layout set them.
            if (meterInfo.getMeterType() == null || meterInfo.getMeterModel() == null) {
                gv_doMore.setVisibility(View.INVISIBLE);
                return;
            }
            if(meterInfo.getMeterType()==0){
                ll_total.setVisibility(View.VISIBLE);

                // For type 0 the wat_* flags apply: a flag of 0 removes that tile for account type
                // 3, while type 6 loses edit, bind, both switches and delete regardless of flags.
                // The power-gate and instant-data tiles are never offered for this type.
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_edit==0))
                {
                    gv_doMore.removeView(llEditMeter);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_setuser==0)) {
                    gv_doMore.removeView(llBindUser);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_on==0)) {
                    gv_doMore.removeView(llSwitchOn);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_off==0)) {
                    gv_doMore.removeView(llSwitchOff);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_del==0)) {
                    gv_doMore.removeView(llRemoveMeter);
                }

                if((Host.getAccType()==3)&&Host.getPersonLimit().wat_orderhis==0) {
                    gv_doMore.removeView(ll_chart);
                }
                gv_doMore.removeView(llPowerGate);

                gv_doMore.removeView(llthunderdata);

                // Model 0 drops freeze and ll_publicRcd/ll_setPublic tiles and keeps recharge and
                // clear unless limited; model 1 keeps ll_publicRcd/ll_setPublic subject to flags
                // but never recharge or clear; models 3 and 4 drop those public and bind tiles and
                // keep exactly one of recharge or freeze-clear, where getSt() 0 keeps recharge and
                // any other value keeps freeze-clear.
                if(meterInfo.getMeterModel()==0) {
                    gv_doMore.removeView(ll_clear_freeze);
                    gv_doMore.removeView(ll_freezeHis);
                    gv_doMore.removeView(ll_publicRcd);
                    gv_doMore.removeView(ll_setPublic);
                    if((Host.getAccType()==3)&&Host.getPersonLimit().wat_sell==0)
                        gv_doMore.removeView(ll_recharge);
                    if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_clear==0))
                        gv_doMore.removeView(llClearKwh);
                } else if(meterInfo.getMeterModel()==1) {
                    gv_doMore.removeView(ll_clear_freeze);
                    gv_doMore.removeView(ll_freezeHis);
                    if((Host.getAccType()==3)&&Host.getPersonLimit().wat_pubhis==0)
                        gv_doMore.removeView(ll_publicRcd);
                    if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().wat_setpub==0))
                        gv_doMore.removeView(ll_setPublic);
                    gv_doMore.removeView(ll_recharge);
                    gv_doMore.removeView(llClearKwh);
                } else if(meterInfo.getMeterModel()==3||meterInfo.getMeterModel()==4){
                    ll_total.setVisibility(View.GONE);
                    gv_doMore.removeView(ll_publicRcd);
                    gv_doMore.removeView(ll_setPublic);
                    gv_doMore.removeView(llBindUser);
                    if(meterInfo.getSt()==0){
                        gv_doMore.removeView(ll_clear_freeze);
                    }else{
                        gv_doMore.removeView(ll_recharge);
                    }

                    gv_doMore.removeView(llClearKwh);
                }
                // Labels and icons for the switch and clear tiles are set per type here, so the
                // confirm dialogs built from tv6, tv7 and tv_9 read correctly for either type.
                tv_clear_freeze.setText(getString(R.string.结束用水));
                tv6.setText(R.string.wateron);
                tv7.setText(R.string.wateroff);
                tv_9.setText(R.string.clearm3);
                tv_total_show.setText(R.string.tol_w);
                img6.setImageResource(R.mipmap.switch_onw);
                img7.setImageResource(R.mipmap.switch_offw);
            }
            else if(meterInfo.getMeterType()==1){
                // Type 1 uses the ele_* flags in the same way, and additionally gates the clear,
                // power-gate and instant-data tiles by them.
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_edit==0))
                {
                    gv_doMore.removeView(llEditMeter);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_setuser==0)) {
                    gv_doMore.removeView(llBindUser);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_on==0)) {
                    gv_doMore.removeView(llSwitchOn);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_off==0)) {
                    gv_doMore.removeView(llSwitchOff);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_del==0)) {
                    gv_doMore.removeView(llRemoveMeter);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_clear==0))
                {
                    gv_doMore.removeView(llClearKwh);
                }
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_pwgt==0)) {
                    gv_doMore.removeView(llPowerGate);
                }
                if((Host.getAccType()==3)&&Host.getPersonLimit().ele_instant==0) {
                    gv_doMore.removeView(llthunderdata);
                }
                if((Host.getAccType()==3)&&Host.getPersonLimit().ele_orderhis==0) {
                    gv_doMore.removeView(ll_chart);
                }

                // For type 1, model 0 hides the total row and model 1 shows it; models 3 and 4
                // hide it and follow the same getSt() rule as type 0.
                if(meterInfo.getMeterModel()==0) {
                    gv_doMore.removeView(ll_clear_freeze);
                    gv_doMore.removeView(ll_freezeHis);
                    ll_total.setVisibility(View.GONE);
                    gv_doMore.removeView(ll_publicRcd);
                    gv_doMore.removeView(ll_setPublic);
                    if((Host.getAccType()==3)&&Host.getPersonLimit().ele_sell==0)
                        gv_doMore.removeView(ll_recharge);
                    if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_clear==0))
                        gv_doMore.removeView(llClearKwh);
                } else if(meterInfo.getMeterModel()==1) {
                    gv_doMore.removeView(ll_clear_freeze);
                    gv_doMore.removeView(ll_freezeHis);
                    ll_total.setVisibility(View.VISIBLE);
                    if((Host.getAccType()==3)&&Host.getPersonLimit().ele_pubhis==0)
                        gv_doMore.removeView(ll_publicRcd);

                    if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_setpub==0))
                        gv_doMore.removeView(ll_setPublic);
                    gv_doMore.removeView(ll_recharge);
                    gv_doMore.removeView(llClearKwh);
                } else if(meterInfo.getMeterModel()==3||meterInfo.getMeterModel()==4){
                    ll_total.setVisibility(View.GONE);
                    gv_doMore.removeView(ll_publicRcd);
                    gv_doMore.removeView(ll_setPublic);
                    gv_doMore.removeView(llBindUser);

                    if(meterInfo.getSt()==0){
                        gv_doMore.removeView(ll_clear_freeze);
                    }else{
                        gv_doMore.removeView(ll_recharge);
                    }

                    gv_doMore.removeView(llClearKwh);
                }

                tv_clear_freeze.setText(R.string.freezeclear);
                tv6.setText(R.string.tongdian);
                tv7.setText(R.string.eleoff);
                tv_9.setText(R.string.clearkwh);
                tv_total_show.setText(R.string.zongliang);
                img6.setImageResource(R.mipmap.switch_on);
                img7.setImageResource(R.mipmap.switch_off);
            }
            else{
                // Any other type hides the grid and returns before the ID-based filters below, so
                // bluetooth tiles are not set up either.
                gv_doMore.setVisibility(View.INVISIBLE);
                return;
            }

            //设置其他
            if(!MeterTypeUtils.isNoRealyWater(meterInfo.getMeterID().toString()))
                gv_doMore.removeView(ll_wat2met);

            // The ratio and CT-relay tiles each need a matching meter ID; account type 6 never
            // gets them, and type 3 needs the ele_ratio flag, which governs both tiles.
            if(!MeterTypeUtils.isRatio_meter(meterInfo.getMeterID().toString()))//非变比
                gv_doMore.removeView(ll_ratio);
            else{
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_ratio==0))
                    gv_doMore.removeView(ll_ratio);
            }

            if(!MeterTypeUtils.isCTRelayMeter(meterInfo.getMeterID().toString()))
                gv_doMore.removeView(ll_ctrly);
            else{
                if(Host.getAccType()==6||((Host.getAccType()==3)&&Host.getPersonLimit().ele_ratio==0))
                    gv_doMore.removeView(ll_ctrly);
            }

            if(MeterTypeUtils.isNoRealyWater(meterInfo.getMeterID().toString()))
            {
                gv_doMore.removeView(llSwitchOn);
                gv_doMore.removeView(llSwitchOff);
            }

            if(Host.getAccType()==6) {
                gv_doMore.removeView(ll_qrcode);
            }

            // The time-switch tile needs getTswitch() non-null and non-zero; ll_volhl needs
            // getOthflag() odd, so 3 keeps it and 2 removes it. Account type 6 loses both.
            if(Host.getAccType()==6 || meterInfo.getTswitch()==null || meterInfo.getTswitch()==0){
                gv_doMore.removeView(ll_tswitch);
            }

            if(Host.getAccType()==6 || meterInfo.getOthflag()==null || meterInfo.getOthflag()%2==0){
                gv_doMore.removeView(ll_volhl);
            }
            // getGateway() 1 offers ll_gatewayon, 2 offers ll_gatewayoff, and any non-zero value
            // offers ll_setsigconcen; account type 6 gets none of them.
            if(Host.getAccType()==6 || meterInfo.getGateway()!=1) {
                gv_doMore.removeView(ll_gatewayon);
            }
            if(Host.getAccType()==6 || meterInfo.getGateway()!=2) {
                gv_doMore.removeView(ll_gatewayoff);
            }

            if(Host.getAccType()==6 || meterInfo.getGateway()==0)
            {
                gv_doMore.removeView(ll_setsigconcen);
            }

            // ll_setwifi needs getWifi_set() of exactly 1; ll_historyinmet needs account type 1,
            // or type 3 with user_rst 1, and getHisinmet() of 1.
            if(meterInfo.getWifi_set()!=1)
            {
                gv_doMore.removeView(ll_setwifi);
            }

            if((!(Host.getAccType()==1 ||
                    (Host.getAccType()==3 && Host.getPersonLimit().user_rst==1)))
                    ||(meterInfo.getHisinmet()!=1))
            {
                gv_doMore.removeView(ll_historyinmet);
            }

            if(!MeterTypeUtils.isRecloseLaiYuan_meter(meterInfo.getMeterID().toString()))
            {
                gv_doMore.removeView(ll_setReclose2);
                gv_doMore.removeView(ll_eventReclose2);
            }

            try{
                // ll_ccidshowpay needs account type 1 and a non-empty getCcid() and due time. It
                // then shows when getCcid_ispay() is 1 or when now is past the due time minus six
                // months: a due time ten months ahead becomes four months ahead, still after now,
                // so the tile is removed. A due time that does not parse as yyyy-MM-dd HH:mm:ss
                // throws before any removal, so the tile stays.
                if(!(Host.getAccType()==1)
                        ||meterInfo.getCcid()==null
                        || meterInfo.getCcid().equals("")
                        ||meterInfo.getCcid_duetime()==null
                        ||meterInfo.getCcid_duetime().equals(""))
                {
                    gv_doMore.removeView(ll_ccidshowpay);
                }
                else
                {
                    //规定，到期时间前6个月才显示续费界面
                    boolean showAlert = false;
                    if(meterInfo.getCcid_ispay()==1)
                        showAlert = true;
                    else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar a = Calendar.getInstance();
                        a.setTime(simpleDateFormat.parse(meterInfo.getCcid_duetime()));
                        a.add(Calendar.MONTH, -6);
                        Calendar b = Calendar.getInstance();
                        Date curDate = new Date();
                        b.setTime(curDate);
                        if (a.compareTo(b) < 0)
                            showAlert = true;
                    }
                    if(!showAlert){
                        gv_doMore.removeView(ll_ccidshowpay);
                    }
                }
            }catch (Exception e){
            }

            // Meters that can use bluetooth keep one of the two bluetooth tiles: message 11
            // removes both and re-adds blue-on or blue-off according to bluetooth.connectStu, so
            // the kept tile ends up last in the grid. The handler ignores msg.obj. The message is
            // queued, so the swap happens after this method and initData return. Other meters lose
            // both tiles.
            if(MeterTypeUtils.isSigmet_meter(meterInfo.getMeterID().toString())
                    || MeterTypeUtils.isOnlyBlueTooth(meterInfo.getMeterID().toString())
                    || (meterInfo.getCanBlue()!=null
                    && meterInfo.getCanBlue()!=0
            )
            )
            {
                Message msg = uiHandler.obtainMessage();
                msg.obj = 1;
                msg.what = 11;
                uiHandler.sendMessage(msg);
            }
            else
            {
                gv_doMore.removeView(ll_blueon);
                gv_doMore.removeView(ll_blueoff);
            }
        } catch (Exception e){
            // Any unexpected exception hides the whole grid, keeping its space.
            gv_doMore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every tile click by view ID. Most cases start another screen with meterInfo
        // as the extra; state-changing actions pass through a confirm or input dialog first, and
        // the bluetooth-only screens first check bluetooth.isconnect().
        switch (v.getId()) {
            case R.id.ll_chart:
                Intent intentChart = new Intent(DeviceDetailActivity.this, HistoryActivity.class);
                intentChart.putExtra("meterInfo", meterInfo);
                startActivity(intentChart);
                break;
            case R.id.ll_operRcd:
                Intent intentOperate = new Intent(DeviceDetailActivity.this, OperateRecordActivity.class);
                intentOperate.putExtra("meterInfo", meterInfo);
                startActivityForResult(intentOperate,0);
                break;
            case R.id.ll_publicRcd:
                Intent intentGt = new Intent(DeviceDetailActivity.this, GtRecordActivity.class);
                intentGt.putExtra("meterInfo", meterInfo);
                startActivity(intentGt);
                break;
            case R.id.ll_ctrly:
                setCtRly();
                break;
            case R.id.ll_wat2met:
            // ll_wat2met falls through to the edit case, so both tiles open DeviceEditActivity.
            case R.id.ll_edit_meter:
                Intent intentEdit = new Intent(DeviceDetailActivity.this, DeviceEditActivity.class);
                intentEdit.putExtra("meterInfo", meterInfo);
                startActivity(intentEdit);
                break;
            case R.id.ll_gatewayon:
                // ll_gatewayon sends 1 and ll_gatewayoff sends 0, each through setGateway's
                // confirm dialog.
                setGateway(1);
                break;
            case R.id.ll_gatewayoff:
                setGateway(0);
                break;
            case R.id.ll_blueoff: {
                // Clears openBlue and tears down both the bluetooth and TCP links; each teardown
                // sits in its own try so one failure does not skip the other.
                openBlue=false;
                try{
                    bluetooth.bluetoothName="";
                    bluetooth.stopBluetoothDevicesDiscovery();
                    bluetooth.offBLEConnectionStateChange();
                    bluetooth.closeBLEConnection();
                }catch (Exception e){}
                try{
                    tcpclient.isstart=false;
                    tcpclient.sharedCenter().disconnect();
                }catch (Exception e){}
                break;
            }
            case R.id.ll_blueon: {
                // openBlue is set before the call so linkBlueTooth's guard lets any meter through.
                openBlue=true;
                linkBlueTooth();
                break;
            }
            case R.id.ll_ccidshowpay:
                Intent intent = new Intent(DeviceDetailActivity.this, DeviceCCidActivity.class);
                intent.putExtra("meterInfo", meterInfo);
                startActivity(intent);
                break;
            case R.id.ll_recharge:
                Intent intentRecharge = new Intent(this, RechargeCenterActivity.class);
                intentRecharge.putExtra("meterInfo", meterInfo);
                startActivity(intentRecharge);
                break;
            case R.id.ll_clear_kwh:
                clearKwh();
                break;
            case R.id.tv_waitdown2:{
                // Asks before deleting the whole pending queue for this meter; the key removed is
                // the one onStart counts.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.qingkong)+"?");
                builder.setMessage(getString(R.string.qingkongyihouyekeyicongchaozuo));
                builder.setPositiveButton(getString(R.string.qingkong), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes synchronously, so the banner is hidden only after the
                        // queue is gone from storage.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.remove("to_blue"+meterInfo.getMeterID().toString());
                        editor.commit();
                        ll_waitdown.setVisibility(View.GONE);
                    }
                });
                builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
            }
            case R.id.ll_clear_freeze:
                setClearFreeze();
                break;
            case R.id.ll_power_gate:
                setPowerGate();
                break;
            case R.id.ll_billmonth:{
                Intent intentBill = new Intent(this, BillMonthActivity.class);
                intentBill.putExtra("metid", meterInfo.getMeterID().toString());
                startActivity(intentBill);
                break;
            }
            case R.id.ll_ratio:
                setRatio();
                break;
            case R.id.ll_bindUser:
                Intent intent_bu = new Intent(DeviceDetailActivity.this, Link2UserActivity.class);
                intent_bu.putExtra("meterInfo", meterInfo);
                startActivity(intent_bu);
                break;
            case R.id.ll_delete_meter:
                deleteMeterShow();
                break;
            case R.id.ll_switchon:
                // relay is set before the dialog so SetRelayCallback can label its result; it
                // keeps the last tapped value even if that dialog is cancelled.
                relay = 2;
                switchOn();
                break;
            case R.id.ll_switchoff:
                relay = 1;
                switchOff();
                break;
            case R.id.ll_thunderdata:
                // Meters not limited to bluetooth open the instant-data screen directly. A
                // bluetooth-only meter needs a link: with the TCP side connected the screen opens,
                // with only bluetooth connected a read frame is sent in place, and with neither
                // the user gets a prompt.
                if(!MeterTypeUtils.isOnlyBlueTooth(meterInfo.getMeterID().toString()))
                {
                    Intent instant = new Intent(this, InstantDataActivity.class);
                    instant.putExtra("meterInfo", meterInfo);
                    startActivity(instant);
                }
                else{
                    if(tcpclient.isconnect()){
                        Intent instant = new Intent(this, InstantDataActivity.class);
                        instant.putExtra("meterInfo", meterInfo);
                        startActivity(instant);
                    }
                    else if(bluetooth.isconnect()){
                        offlineReadInstant();
                    }else{
                        showProblem(getString(R.string.lanyashebeiweilianji)+"，"+getString(R.string.shoujiqingkaojinlany));
                    }
                }
                break;
            case R.id.ll_setPublic:
                // The negative button opens GtSetActivity and the positive GtSet_oldActivity;
                // uiHandler message 2 offers the same pair during a detour.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.shezhigt));
                builder.setMessage(getString(R.string.简单设置页面简单方便设置高级设置页面复杂但功能更全));

                builder.setNegativeButton(getString(R.string.高级设置), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent_gtset = new Intent(DeviceDetailActivity.this, GtSetActivity.class);
                        intent_gtset.putExtra("meterInfo", meterInfo);
                        startActivity(intent_gtset);
                    }
                });

                builder.setPositiveButton(getString(R.string.简单设置), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent_gtset = new Intent(DeviceDetailActivity.this, GtSet_oldActivity.class);
                        intent_gtset.putExtra("meterInfo", meterInfo);
                        startActivity(intent_gtset);
                    }
                });

                builder.show();
                break;
            case R.id.ll_freezeHis:
                Intent intentFreeze = new Intent(this, FreezeHisActivity.class);
                intentFreeze.putExtra("meterInfo", meterInfo);
                startActivity(intentFreeze);
                break;
            case R.id.ll_qrcode:
                Intent intentqr = new Intent(this, QrCodeActivity.class);
                intentqr.putExtra("meterInfo", meterInfo);
                startActivity(intentqr);
                break;

            case R.id.ll_tswitch:
                Intent intentts = new Intent(this, TimeSwitchActivity.class);
                intentts.putExtra("meterInfo", meterInfo);
                startActivity(intentts);
                break;

            case R.id.ll_volhl:
                setVolHL();
                break;
            case R.id.ll_setwifi:{
                // Without a bluetooth link, the dialog's OK simulates a tap on ll_blueon, which
                // starts the connection; the user then taps this tile again once linked.
                if(!bluetooth.isconnect()){
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle(getString(R.string.dishi));
                    b.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ll_blueon.performClick();
                        }
                    });
                    b.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.setMessage(getString(R.string.shifoudakailanyatongxun));
                    b.show();
                } else {
                    Intent intentwifi = new Intent(this, SetWiFiActivity.class);
                    intentwifi.putExtra("meterInfo", meterInfo);
                    startActivity(intentwifi);
                }
            }
            break;
            case R.id.ll_historyinmet:{
                // Same gate as ll_setwifi. ReadHistoryinmetActivity is started for a result, and
                // onActivityResult reacts to its codes 10 and 11.
                if(!bluetooth.isconnect()){
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle(getString(R.string.dishi));
                    b.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ll_blueon.performClick();
                        }
                    });
                    b.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.setMessage(getString(R.string.shifoudakailanyatongxun));
                    b.show();
                }else{
                    Intent intenthis = new Intent(this, ReadHistoryinmetActivity.class);
                    intenthis.putExtra("meterInfo", meterInfo);
                    startActivityForResult(intenthis,0);
                }
            }
            break;
            case R.id.ll_setsigconcen:
                Intent intentsigc = new Intent(this, DeviceSetSigConcenActivity.class);
                intentsigc.putExtra("meterInfo", meterInfo);
                startActivity(intentsigc);
                break;
            case R.id.ll_setReclose2:
                Intent intentrc2 = new Intent(this, DeviceReclose2SetActivity.class);
                intentrc2.putExtra("meterInfo", meterInfo);
                startActivity(intentrc2);
                break;
            case R.id.ll_eventReclose2:
                Intent intenteventrc2 = new Intent(this, DeviceReclose2EventActivity.class);
                intenteventrc2.putExtra("meterInfo", meterInfo);
                startActivity(intenteventrc2);
                break;
            case R.id.ll_more_btn:
                // Toggles the extra section and flips the label and arrow icon to match the new
                // state.
                if (this.ll_more.getVisibility() == View.GONE) {
                    ll_more.setVisibility(View.VISIBLE);
                    tv_more.setText(R.string.shouqi);
                    img_more.setImageResource(R.mipmap.up2);
                } else {
                    ll_more.setVisibility(View.GONE);
                    tv_more.setText(R.string.gengduo);
                    img_more.setImageResource(R.mipmap.down2);
                }
                break;
        }
    }

    private void clearKwh() {
        // Title and message reuse tv_9, which setPermission relabels per meter type, so this one
        // dialog serves both kinds of clear; only yes posts the request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tv_9.getText()+"?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.shifou)+tv_9.getText()+"?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postClearKwh();
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void setClearFreeze() {
        // Confirm step for ll_clear_freeze; yes calls postClearFreeze, whose reply is handled
        // exactly like a clear.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shifoujieshuchongdia)+"?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.sftk));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postClearFreeze();
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void clearStral() {
        // Confirm step that runs postClearStral when the user answers yes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.qingqiedian)+"?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.shifouqingchugaidian)+"?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postClearStral();
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void switchOn() {
        // Posts relay value "2" on yes; title and message come from tv6 as setPermission labelled
        // it for the meter type.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tv6.getText().toString()+"?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.shifou)+tv6.getText().toString()+"?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postSetRelay("2");
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void switchOff() {
        // Posts relay value "1" on yes, labelled from tv7.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tv7.getText().toString()+"?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.shifou)+tv7.getText().toString()+"?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postSetRelay("1");
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void setPowerGate() {
        // Pre-fills the current threshold, so getPowerGate() must be non-null. Whole numbers from
        // 10 to 9999999 are accepted: "5" is rejected and "9999999" passes. Empty text or a number
        // too large for int fails parseInt and gets the same message. The raw text, not the parsed
        // int, is posted.
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(meterInfo.getPowerGate().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qslglmxz)
                .setView(editText);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String param = editText.getText().toString();
                try {
                    int val= Integer.parseInt(param);
                    if (val< 10 || val> 9999999) {
                        showProblem(getString(R.string.gonglvmenxianyingzai)+ "10~9999999"+ getString(R.string.zhijian)+"! ");
                        return;
                    }
                    postSetPowerGate(param);
                } catch (Exception e) {
                    showProblem(getString(R.string.gonglvmenxianyingzai)+ "10~9999999"+ getString(R.string.zhijian)+"! ");
                }
            }
        })
                .show();
    }

    private void setRatio() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(meterInfo.getRatio().toString());
        // Only account type 1, or type 3 with ele_ratio 1, may edit. Everyone else sees the
        // current ratio in a disabled field with a close button, and nothing is posted.
        if (Host.getAccType() != 1
                && (Host.getAccType() != 3 || Host.getPersonLimit().ele_ratio != 1)){
            editText.setEnabled(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.guanliyuansuoshezhib)+" ")
                    .setView(editText);
            builder.setNegativeButton(getString(R.string.guanbi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .show();
            return;
        }
        else{
            editText.setEnabled(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.bianbishuzhi)+","+getString(R.string.qingshuru)+"5"+getString(R.string.debeishudezhi)+": ")
                .setView(editText);
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepted ratios are multiples of 5 from 5 to 6000: 150 passes, 152 fails the
                // modulo test and 6005 fails the range test. Non-numeric input gets
                // R.string.bianbishuzhiyingweis instead of the range message.
                String param = editText.getText().toString();
                try {
                    int val= Integer.parseInt(param);
                    if (val > 6000 || val < 5) {
                        showProblem(getString(R.string.bianbishuzhichaofanw)+"! ");
                        return;
                    }
                    if(val%5!=0){
                        showProblem(getString(R.string.bianbishuzhichaofanw)+"! ");
                        return;
                    }
                    postSetRatio(param);
                } catch (Exception e) {
                    showProblem(getString(R.string.bianbishuzhiyingweis)+"! ");
                }
            }
        })
                .show();
    }


    private void setCtRly() {
        // The three buttons map to outcomes: positive posts "0", negative posts "1", and neutral
        // closes without a request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shuchukongzhi));
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.xiugaihuganshidianbi)+"?");
        builder.setPositiveButton(getString(R.string.sheweichangkai), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postSetCtRly("0");
            }
        });
        builder.setNegativeButton(getString(R.string.sheweichangbi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postSetCtRly("1");
            }
        });
        builder.setNeutralButton(getString(R.string.guanbi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void setVolHL(){

        // The layout supplies the two input fields, pre-filled with the current limits formatted
        // to two decimals.
        View layout = LayoutInflater.from(this).inflate(R.layout.volhl_set_item, null);
        final EditText editH = (EditText) layout.findViewById(R.id.edit_h);
        final EditText editL = (EditText) layout.findViewById(R.id.edit_l);
        editH.setText(String.format(Locale.ENGLISH,"%.2f",meterInfo.getVolH()));
        editL.setText(String.format(Locale.ENGLISH,"%.2f",meterInfo.getVolL()));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shegaodidianyayuzhi));
        builder.setView(layout);

        builder.setNegativeButton(getString(R.string.buxiugai), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog keeps a private mShowing flag; forcing it true here makes sure the
                // following dismiss closes the dialog even when an earlier rejected submit left it
                // false.
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                }catch (Exception e){
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dijiaoxiugai), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tmpHv = editH.getText().toString();
                String tmpLv = editL.getText().toString();
                boolean notkeeplong=false;
                String prompts="";

                // An empty or non-numeric high-voltage field is rejected. Otherwise 0 passes, and a
                // nonzero value must lie in 220..450 once scaled by 100. For example, "230.5" gives
                // 23050, which is inside 22000..45000.
                if(!isVolNum(tmpHv)){
                    notkeeplong=true;
                    prompts = getString(R.string.gaodianyayuzhi)+","+getString(R.string.shezhi)+getString(R.string.fanwei)+"220"+getString(R.string.dao)+"450,"+getString(R.string.shezhi)+"0"+getString(R.string.buqiyong)+"! ";
                }else if(Float.parseFloat(tmpHv)!=0&&
                        (
                                Float.parseFloat(tmpHv)*100>45000 ||
                                        Float.parseFloat(tmpHv)*100<22000
                        )
                ){
                    notkeeplong=true;
                    prompts = getString(R.string.gaodianyayuzhi)+","+getString(R.string.shezhi)+getString(R.string.fanwei)+"220"+getString(R.string.dao)+"450,"+getString(R.string.shezhi)+"0"+getString(R.string.buqiyong)+" ";
                }

                // The low check runs after the high one and reassigns prompts, so with both fields
                // invalid only the low-voltage message is shown. A non-zero low value must lie in
                // 120..220 once scaled by 100: "100" gives 10000, below 12000, and is rejected.
                if(!isVolNum(tmpLv)){
                    notkeeplong=true;
                    prompts = getString(R.string.didianyayuzhi)+","+getString(R.string.shezhi)+getString(R.string.fanwei)+"120"+getString(R.string.dao)+"220,"+getString(R.string.shezhi)+"0"+getString(R.string.buqiyong)+"! ";
                }else if(Float.parseFloat(tmpLv)!=0&&
                        (
                                Float.parseFloat(tmpLv)*100>22000 ||
                                        Float.parseFloat(tmpLv)*100<12000
                        )
                ){
                    notkeeplong=true;
                    prompts = getString(R.string.didianyayuzhi)+","+getString(R.string.shezhi)+getString(R.string.fanwei)+"120"+getString(R.string.dao)+"220,"+getString(R.string.shezhi)+"0"+getString(R.string.buqiyong)+" ";
                }

                // Keep the dialog open while the input is invalid
                try {
                    // Setting mShowing false makes the dismiss that follows the button click do
                    // nothing, so the dialog stays up for correction; setting it true lets it
                    // close as usual.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if(notkeeplong){
                        showProblem(prompts);
                        field.set(dialog, false);
                        return;
                    }
                    else{
                        field.set(dialog, true);
                    }
                }catch (Exception e){
                }

                {
                    // Sends both texts as typed, such as "230.50", not the parsed floats.
                    postSetVolHL(tmpHv, tmpLv);
                }
            }
        })
                .show();
    }

    /**
     * True when Float.parseFloat accepts the text; empty text and letters fail, while a form such
     * as "1e2" passes and then meets the range checks as 100.
     */
    private boolean isVolNum(String s){
        try{
            Float.parseFloat(s);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    private void setGateway(final int tt){
        // tt 0 uses R.string.guanbi both in the message and as the button label, any other value
        // R.string.qiyong; only the positive button posts tt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lanyawangguan));
        String msg = getString(R.string.qiyong);
        if(tt==0)
            msg = getString(R.string.guanbi);
        builder.setMessage(msg+getString(R.string.lanyawangguan)+"?");

        builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postGateway(tt);
            }
        });

        builder.setNeutralButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void deleteMeterShow() {
        // With getS() 6 the question gains the R.string.youdengdai prefix and loses its trailing
        // question mark.
        String msg = getString(R.string.shifousc)+"?";
        if(meterInfo.getS()==6) msg =  getString(R.string.youdengdai)+getString(R.string.shifousc);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shanchudianbiao));
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMeter();
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    protected void deleteMeter() {
        // The server takes MeterID as an array, here holding one ID string, and answers per ID in
        // DeleteMeterCallback. Every request in this class sends Host.getLoginid() and uses the
        // same 5 second connect, read and write timeouts.
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        JSONArray json = new JSONArray();
        json.add(meterInfo.getMeterID().toString());
        param.put("MeterID", json);
        System.out.println("Edit Meter:>>" + json.toJSONString());

        OkHttpUtils.postString()
                .url(Host.getDeleteMeterUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new DeleteMeterCallback());
    }


    public class DeleteMeterCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // Outcomes: message 8 on success closes the screen with result 1, message 9 carries a
            // text for the dialog in uiHandler case 9, and message 0 shows any other text. what
            // starts at 0, so the failure paths only set obj.
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    // A success with no value means the delete went through. Otherwise value is an
                    // object keyed by meter ID and its entry decides; an entry of "200", or none
                    // at all (null), also counts as success.
                    if(responseMap.get("value")==null) {
                        message.obj = getString(R.string.shanchudianbiaocheng)+"! ";
                        message.what = 8;
                        uiHandler.sendMessage(message);
                    }else{
                        String sonResult;
                        try {
                            sonResult = ((JSONObject)(responseMap.get("value"))).getString(meterInfo.getMeterID().toString());
                        } catch (Exception e) {
                            message.obj = getString(R.string.fanhuishujucuowu);
                            uiHandler.sendMessage(message);
                            return responseMap;
                        }
                        try {
                            if (sonResult!=null&&!sonResult.equals("200")) {
                                if(sonResult.equals("5014")){
                                    message.obj = getString(R.string.zhengzaishiyongzhong)+"! ";
                                    uiHandler.sendMessage(message);
                                }else if(sonResult.contains("#")) {
                                    String[] tmpCppErr = sonResult.split("#");
                                    if(tmpCppErr[0].equals("4403")) {
                                        message.obj = tmpCppErr[1];
                                        message.what = 9;
                                        uiHandler.sendMessage(message);
                                    }else{
                                        message.obj = getString(R.string.fanhuishujucuowu)+"! ";
                                        uiHandler.sendMessage(message);
                                    }
                                } else{
                                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, Integer.parseInt(sonResult), getString(R.string.jitacuowu));
                                    message.obj = getString(R.string.shanchudianbiaoqingq)+"! " + error;
                                    uiHandler.sendMessage(message);
                                }
                            } else{
                                message.obj = getString(R.string.shanchudianbiaocheng)+"! ";
                                message.what = 8;
                                uiHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            message.obj = getString(R.string.fanhuishujucuowu)+"! ";
                            uiHandler.sendMessage(message);
                        }
                    }

                } else {
                    // A top-level result of 5014 gets the same R.string.zhengzaishiyongzhong text
                    // as the per-meter 5014 code.
                    if(((int) responseMap.get("result"))==5014) {
                        message.obj = getString(R.string.zhengzaishiyongzhong)+"! ";
                        uiHandler.sendMessage(message);
                    }else {
                        String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                        message.obj = getString(R.string.shanchudianbiaoqingq)+"! " + error;
                        uiHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                message.obj = getString(R.string.shanchudianbiaoqingq)+", " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Network failures arrive here instead of parseNetworkResponse and are shown through
            // message 0 on the UI thread.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+","+getString(R.string.wanglaocuowu)+" ";
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());


        }

        @Override
        public void onResponse(Map response, int id) {
            // All result handling happens in parseNetworkResponse; this only logs completion, as
            // in every callback class here.
            Log.e("TAG", "onResponse：complete");
        }
    }

    protected void postClearKwh() {
        // getIswifimeter() is sent as a string, so it must be non-null; the reply goes to
        // ClearKwhCallback.
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("MetID", meterInfo.getMeterID().toString());
        param.put("iswifi", meterInfo.getIswifimeter().toString());
        System.out.println("Clear kwh:>>" + meterInfo.getMeterID());
        OkHttpUtils.postString()
                .url(Host.getClearKwhUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new ClearKwhCallback());
    }

    public class ClearKwhCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                // A success must carry a value: it is saved in billData and message 3 shows a
                // toast and opens RechargeSuccessActivity. A success without a value is reported
                // through message 0 with R.string.dianliangqinglingshi.
                if (((int) responseMap.get("result")) == 200) {
                    if(responseMap.get("value")!=null) {
                        billData = responseMap.get("value").toString();
                        message.what = 3;
                        message.obj = getString(R.string.qinglingchenggong)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        // The try guards the string lookup, so a failed lookup still sends a
                        // message, with empty text.
                        String tmpLang="";
                        try{
                            tmpLang = getString(R.string.dianliangqinglingshi)+"! ";
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.dianliangqinglingqin)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.dianliangqinglingqin)+"! ";
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    protected void postClearFreeze() {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("MetID", meterInfo.getMeterID().toString());
        OkHttpUtils.postString()
                .url(Host.getFreezeClearUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new ClearFreezeCallback());
    }

    public class ClearFreezeCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                // Same handling as ClearKwhCallback, down to the same strings and message 3 with
                // billData.
                if (((int) responseMap.get("result")) == 200) {
                    if(responseMap.get("value")!=null) {
                        billData = responseMap.get("value").toString();
                        message.what = 3;
                        message.obj = getString(R.string.qinglingchenggong) + "! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try{
                            tmpLang = getString(R.string.dianliangqinglingshi)+"! ";
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.dianliangqinglingqin)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.dianliangqinglingqin)+"! ";
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }


    protected void postClearStral() {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("MetID", meterInfo.getMeterID().toString());
        param.put("iswifi", meterInfo.getIswifimeter().toString());
        System.out.println("Clear Steal:>>" + meterInfo.getMeterID());
        OkHttpUtils.postString()
                .url(Host.getClearStealUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new ClearStralCallback());
    }

    public class ClearStralCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    // Here, unlike the clear callbacks, success means no value; a value is cast to
                    // an Integer error code, and if that cast fails the message text stays empty.
                    if(responseMap.get("value")==null) {
                        message.obj = getString(R.string.qingchuqiedianchengg)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try {
                            tmpLang = getString(R.string.qingchuqiedianshibai)+"! " + ErrorCodeUtils.getError(DeviceDetailActivity.this, (Integer) responseMap.get("value"), getString(R.string.jitacuowu));
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.qingchuqiedianqingqi)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.qingchuqiedianqingqi)+"! ";
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());

        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    protected void postSetRelay(String val) {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("MetID", meterInfo.getMeterID().toString());
        param.put("Val", val);
        param.put("iswifi", meterInfo.getIswifimeter().toString());
        System.out.println("set relay:>>" + meterInfo.getMeterID() + " " + val);
        OkHttpUtils.postString()
                .url(Host.getSetRelayUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new SetRelayCallback());
    }

    public class SetRelayCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            String status = "";
            // status picks the tapped tile's label from relay; with relay still 0 it stays empty.
            // On result 200 a present value is treated as failure.
            if(relay==1)
                status = tv7.getText().toString();
            else if(relay==2)
                status = tv6.getText().toString();

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    if(responseMap.get("value")==null) {
                        message.obj = status+getString(R.string.chenggong)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try {
                            tmpLang = status+getString(R.string.shibai)+"! " + ErrorCodeUtils.getError(DeviceDetailActivity.this, (Integer) responseMap.get("result"), responseMap.get("value"));
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = status+getString(R.string.qingqiushibai)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = status+getString(R.string.qingqiushibai)+"! "+ e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    protected void postSetPowerGate(String val) {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("MetID", meterInfo.getMeterID().toString());
        param.put("Val", val);
        param.put("iswifi", meterInfo.getIswifimeter().toString());
        // Val carries the validated threshold text from setPowerGate; the reply goes to
        // SetPowerGateCallback.
        OkHttpUtils.postString()
                .url(Host.getSetPowerGatelUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new SetPowerGateCallback());
    }

    public class SetPowerGateCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    // Same shape as the other setters: a null value on 200 is success, otherwise
                    // the value is cast to an Integer error code and looked up.
                    if(responseMap.get("value")==null) {
                        message.obj = getString(R.string.shezhigonglvmenxianc)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try {
                            tmpLang = getString(R.string.shezhigonglvmenxians)+"! " + ErrorCodeUtils.getError(DeviceDetailActivity.this, (Integer) responseMap.get("value"), getString(R.string.jitacuowu));
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.shezhigonglvmenxianq)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.shezhigonglvmenxianq)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    protected void postSetRatio(String val) {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("MetID", meterInfo.getMeterID().toString());
        param.put("ratio", val);
        param.put("iswifi", meterInfo.getIswifimeter().toString());
        OkHttpUtils.postString()
                .url(Host.getSetRatioUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new SetRatioCallback());
    }

    public class SetRatioCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    // Same shape as SetPowerGateCallback, with the ratio strings.
                    if(responseMap.get("value")==null) {
                        message.obj = getString(R.string.shezhibianbichenggon)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try {
                            tmpLang = getString(R.string.shezhibianbishibai)+"! " + ErrorCodeUtils.getError(DeviceDetailActivity.this, (Integer) responseMap.get("value"), getString(R.string.jitacuowu));
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {

                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.shezhibianbiqingqius)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.shezhibianbiqingqius)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    protected void postSetCtRly(String tt) {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("metid", meterInfo.getMeterID().toString());
        param.put("ctrly", tt);
        OkHttpUtils.postString()
                .url(Host.getSetCtRlyUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new SetCtRlyCallback());
    }

    public class SetCtRlyCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    // Same shape again; a non-200 result reuses R.string.qingqiushibai as its
                    // prefix.
                    if(responseMap.get("value")==null) {
                        message.obj = getString(R.string.shezhichenggong)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try {
                            tmpLang = getString(R.string.shezhishibai)+"! " + ErrorCodeUtils.getError(DeviceDetailActivity.this, (Integer) responseMap.get("value"), getString(R.string.jitacuowu));
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {

                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.qingqiushibai)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.qingqiushibai)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }


    protected void postSetVolHL(String tmpHv,String tmpLv) {
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("mid", meterInfo.getMeterID().toString());
        param.put("vh",tmpHv);
        param.put("vl",tmpLv);

        OkHttpUtils.postString()
                .url(Host.getSetVolHLUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new SetVolHLCallback());
    }

    public class SetVolHLCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                if (((int) responseMap.get("result")) == 200) {
                    // Every outcome starts with the same R.string.shezhigaodidianyayuz text; only
                    // failures append an error.
                    if(responseMap.get("value")==null) {
                        message.obj = getString(R.string.shezhigaodidianyayuz)+"! ";
                        uiHandler.sendMessage(message);
                    }else{
                        String tmpLang="";
                        try {
                            tmpLang = getString(R.string.shezhigaodidianyayuz)+"! " + ErrorCodeUtils.getError(DeviceDetailActivity.this, (Integer) responseMap.get("value"), getString(R.string.jitacuowu));
                        }catch (Exception e){}
                        message.obj = tmpLang;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.shezhigaodidianyayuz)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.shezhigaodidianyayuz)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }


    protected void postGateway(int tt){
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("mid", meterInfo.getMeterID().toString());
        // val goes in as a number, unlike the string values the other setters send.
        param.put("val",tt);

        OkHttpUtils.postString()
                .url(Host.getBlueGatewayUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new postGatewayCallback());
    }

    public class postGatewayCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                // Any 200 reply counts as success here, whatever its value holds.
                if (((int) responseMap.get("result")) == 200) {

                    message.obj = getString(R.string.mlyjxfqddwc);
                    uiHandler.sendMessage(message);

                } else {
                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.shezhishibai)+"! "  + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.shezhishibai)+"! "  + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai)+", ,"+getString(R.string.wanglaocuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    protected void LoadData(String metid) {
        // Loads full data for the given ID, which during a detour is another meter;
        // LoadDataCallback replaces meterInfo with the result.
        JSONObject param = new JSONObject();
        param.put("loginid", Host.getLoginid());
        param.put("metid", metid);
        OkHttpUtils.postString()
                .url(Host.getMetStatusByMetIdUrl())
                .content(param.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new LoadDataCallback());
    }

    public class LoadDataCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Message message = uiHandler.obtainMessage();
            Map responseMap = null;
            try {
                String body = response.body().string();
                Headers headers = response.headers();
                responseMap = JSONObject.parseObject(body);
                // The parsed object replaces the static meterInfo here, before message 2 is
                // handled, so the handler and everything after it read the new data. A missing
                // value or non-200 result leaves the old object in place.
                if (((int) responseMap.get("result")) == 200) {
                    if(responseMap.get("value")!=null) {
                        meterInfo = JSON.parseObject(responseMap.get("value").toString(), MeterResponse.class);
                        message.what = 2;
                        uiHandler.sendMessage(message);
                    }else{
                        message.what = 0;
                        message.obj =  getString(R.string.huoqushujushibai)+"! ";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    message.what = 0;

                    String error = ErrorCodeUtils.getError(DeviceDetailActivity.this, (int) responseMap.get("result"), responseMap.get("value"));
                    message.obj = getString(R.string.huoqushujushibai)+"! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.what = 0;
                message.obj = getString(R.string.huoqushujushibai)+"! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return responseMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            // Unlike the setter callbacks, this text appends the exception message.
            message.obj = getString(R.string.shujuqingqiushibai)+", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.shujuqingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * Created during construction on the UI thread, so it handles messages there; network and
     * bluetooth callbacks post here instead of touching views. Codes: 0 prompt, 2 loaded, 3 clear
     * done, 8 deleted, 9 delete refused with a code-4403 text, 10 refresh fields, 11 swap the
     * bluetooth tile.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String tmpLang;
            switch (msg.what) {
                case 0:
                    tmpLang = (String) msg.obj;
                    showProblem(tmpLang);
                    break;

                case 2:

                    // meterInfoSimple is refreshed first so any later back press returns the newly
                    // loaded values.
                    meterInfoSimple.setdata(meterInfo.getMeterID(),meterInfo.getName(),meterInfo.getWarmKwh(),meterInfo.getMeterModel(),
                            meterInfo.getGroup(), meterInfo.getS_enablekwh(),meterInfo.getS_totalkwh(),meterInfo.getTemper(),
                            meterInfo.getXinhao(),
                            meterInfo.getS(),meterInfo.getIsLovest(),meterInfo.getPriceID(),meterInfo.getS_rs(),meterInfo.getSteal(),
                            meterInfo.getTom(),meterInfo.getEnm(),meterInfo.getPriceInMet());

                    // During a detour the loaded meter is the other one, and this dialog offers
                    // its settings screens. Cancelling by back or outside tap reloads the
                    // previously shown meter and ends the detour; picking a screen leaves onStart
                    // to do that on return.
                    if(fromUnbindMet!=null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailActivity.this);
                        builder.setTitle(getString(R.string.qingkong));
                        builder.setMessage(getString(R.string.简单设置页面简单方便设置高级设置页面复杂但功能更全));

                        builder.setNegativeButton(getString(R.string.高级设置), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent_gtset = new Intent(DeviceDetailActivity.this, GtSetActivity.class);
                                intent_gtset.putExtra("meterInfo", meterInfo);
                                startActivity(intent_gtset);
                            }
                        });

                        builder.setPositiveButton(getString(R.string.简单设置), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent_gtset = new Intent(DeviceDetailActivity.this, GtSet_oldActivity.class);
                                intent_gtset.putExtra("meterInfo", meterInfo);
                                startActivity(intent_gtset);
                            }
                        });

                        builder.setOnCancelListener(dialog -> {
                            String tmpMet = fromUnbindMet;
                            fromUnbindMet = null;
                            LoadData(tmpMet);
                        });
                        builder.show();
                    }else {
                        // Normal load: grid first, then fields, then a short toast.
                        setPermission();
                        initData();
                        Toast.makeText(DeviceDetailActivity.this, R.string.jiazaiwanc, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://清零成功
                    tmpLang = (String) msg.obj;
                    Toast.makeText(DeviceDetailActivity.this, tmpLang, Toast.LENGTH_SHORT).show();
                    gotoRechargeSuccessActivicity();
                    break;
                case 8: {//meter deleted
                    Intent tmp = new Intent();
                    tmp.putExtra("meterInfo", meterInfoSimple);
                    tmp.putExtra("groupPosition", back_groupPosition);
                    tmp.putExtra("childPosition", back_childPosition);
                    tmp.putExtra("position", back_position);
                    // Result code 1 tells the caller this meter was deleted; the extras match the
                    // back-press result.
                    setResult(1, tmp);
                    finish();
                }
                break;
                case 9: {
                    // Concatenating with "" turns msg.obj into a String, giving "null" if it is
                    // null.
                    final String dtsmet = "" + msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailActivity.this);

                    builder.setTitle(getString(R.string.mofashanchu));
                    builder.setIcon(R.drawable.ic_error);

                    builder.setMessage(" " + getString(R.string.benbiaobangdingzaile) + "：" + msg.obj);

                    builder.setNegativeButton(getString(R.string.qianwangjiebang), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the detour: remember the current meter, then load the one
                            // named in the reply so the user can act on it.
                            fromUnbindMet = meterInfo.getMeterID().toString();
                            LoadData(dtsmet);
                        }
                    });

                    builder.setPositiveButton(getString(R.string.guanbi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                break;
                case 10:
                    initData();
                    break;
                case 11:
                    // Removing both before adding one keeps exactly one bluetooth tile in the
                    // grid; removeView on a view that is not a child does nothing. Any connectStu
                    // other than -1 shows blue-off.
                    if (bluetooth.connectStu == -1) {
                        gv_doMore.removeView(ll_blueon);
                        gv_doMore.removeView(ll_blueoff);
                        gv_doMore.addView(ll_blueon);
                    } else {
                        gv_doMore.removeView(ll_blueon);
                        gv_doMore.removeView(ll_blueoff);
                        gv_doMore.addView(ll_blueoff);
                    }
                    break;
            }
            return false;
        }
    });

    private void gotoRechargeSuccessActivicity() {
        // isPmul is true for getPriceID() 0, and isPInMet true for any non-zero getPriceInMet().
        Intent intent = new Intent(this, RechargeSuccessActivity.class);
        intent.putExtra("billData", billData);
        if(meterInfo.getPriceID()==0) {
            intent.putExtra("isPmul", true);
        } else {
            intent.putExtra("isPmul", false);
        }
        if(meterInfo.getPriceInMet()==0) {
            intent.putExtra("isPInMet", false);
        } else {
            intent.putExtra("isPInMet", true);
        }
        startActivity(intent);
    }

    private void linkBlueTooth() {
        // Returns at once unless MeterTypeUtils accepts the ID as a bluetooth or sigmet meter or
        // the user asked via openBlue.
        if (!(MeterTypeUtils.isBlueTooth(meterInfo.getMeterID().toString())
                || MeterTypeUtils.isSigmet_meter(meterInfo.getMeterID().toString())
                || openBlue
        )) return;

        // A new dialog on each call; setWaitingDialog configures it and onRequestPermissionsResult
        // shows it.
        waitingDialog = new ProgressDialog(this);

        setWaitingDialog();
        // Both links address the meter by its ID padded to 11 digits, so 1234 becomes
        // "00000001234". connectStu 0 is set while the attempt runs.
        bluetooth.meterid = String.format("%011d", meterInfo.getMeterID());
        tcpclient.meterid = String.format("%011d", meterInfo.getMeterID());
        bluetooth.connectStu = 0;
        // Any earlier bluetooth and TCP links are closed, each in its own try, before
        // tcpclient.startConnect() opens the TCP side again.
        try {
            bluetooth.bluetoothName = "";
            bluetooth.stopBluetoothDevicesDiscovery();
            bluetooth.offBLEConnectionStateChange();
            bluetooth.closeBLEConnection();
        } catch (Exception e) {
        }


        try {
            tcpclient.isstart = false;
            tcpclient.sharedCenter().disconnect();
        } catch (Exception e) {
        }
        tcpclient.startConnect();

        // The TCP side reports the pending count as a decimal string; a positive count shows the
        // banner with that number and 0 hides it.
        tcpclient.sharedCenter().setReceivedCallback(new tcpclient.OnReceiveCallbackBlock() {
            @Override
            public void callback(String str) {
                runOnUiThread(() -> {
                    if (Integer.parseInt(str) > 0) {
                        tv_waitdown.setText(getString(R.string.xiafashu) + "：" + str + getString(R.string.tiao) + "（" + getString(R.string.lianjielanyashebeiwa) + "）");
                        ll_waitdown.setVisibility(View.VISIBLE);
                    } else {
                        ll_waitdown.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The connection continues in onRequestPermissionsResult once the user answers the
        // request.
        requestPermission();
    }

    private void requestPermission() {
        //申请权限
        if (Build.VERSION.SDK_INT >= 31) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 0);
        } else {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 0);
        }
    }

    /**
     * Continues linkBlueTooth for any request code. It needs at least two results with the first
     * two, the location permissions in both arrays, granted; it then initializes the adapter, sets
     * the device name to scan for, registers callbacks and starts discovery. A denial sets
     * connectStu -1 and shows a prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 判断权限是否已经授予

        if (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            waitingDialog.show();
            // bluetoothAdapterInit results 1 to 3 end the attempt with connectStu -1; after 1 and
            // 2 the OK button also closes this screen, while 3 only shows a prompt. Any other
            // result goes on to the scan.
            int stu = bluetooth.bluetoothAdapterInit(MyApplication.myApplication);
            //不支持蓝牙
            if (stu == 1) {
                waitingDialog.dismiss();
                runOnUiThread(() -> {
                    AlertDialog.Builder b = new AlertDialog.Builder(DeviceDetailActivity.this);
                    b.setTitle(getString(R.string.dishi));
                    b.setPositiveButton(getString(R.string.haode), (dialog, which) -> {
                        finish();
                    });
                    b.setMessage(getString(R.string.benshoujibuzhichilan));
                    b.show();
                });
                bluetooth.connectStu = -1;
                return;
            } else if (stu == 2) {
                //手机定位功能未开启
                waitingDialog.dismiss();
                runOnUiThread(() -> {
                    AlertDialog.Builder b = new AlertDialog.Builder(DeviceDetailActivity.this);
                    b.setTitle(getString(R.string.dishi));
                    b.setPositiveButton(getString(R.string.haode), (dialog, which) -> {
                        finish();
                    });
                    b.setMessage(getString(R.string.shoujidingweigongnen));
                    b.show();
                });
                bluetooth.connectStu = -1;
                return;
            } else if (stu == 3) {
                //蓝牙功能未开启
                waitingDialog.dismiss();
                showProblem(getString(R.string.lanyagongnengweikaiq));
                bluetooth.connectStu = -1;
                return;
            }
            //设置要扫描连接的蓝牙名称
            if (MeterTypeUtils.isDoubleFreeze_meter(meterInfo.getMeterID().toString())) {
                // Double-freeze meters use the first 10 ID characters plus the digit from
                // Utils.GetLuhn, so the ID must be at least 10 characters long; others use the
                // 11-digit padded ID, so 1234 gives the fixed three-letter prefix plus
                // "00000001234".
                int luhn = Integer.parseInt(Utils.GetLuhn(meterInfo.getMeterID().toString()));
                bluetooth.bluetoothName = "CNY" + meterInfo.getMeterID().toString().substring(0, 10) + luhn;
            } else {
                bluetooth.bluetoothName = "CNY" + String.format("%011d", meterInfo.getMeterID());
            }
            // initBLE_CallBack registers the frame and connect handlers before discovery starts.
            initBLE_CallBack();
            // Any scan result closes the progress dialog, and states 1 to 3 each get a toast.
            // Whatever the state, a background thread then waits one second and calls
            // UrlUtils.downTokenAtOnce, and message 11 updates the bluetooth tile.
            bluetooth.scanCallback = state -> {
                runOnUiThread(() -> {
                    waitingDialog.dismiss();
                    if (state == 1) {
                        Toast.makeText(DeviceDetailActivity.this, getString(R.string.lanyashebeiyilianjie), Toast.LENGTH_SHORT).show();
                    } else if (state == 2) {
                        Toast.makeText(DeviceDetailActivity.this, getString(R.string.lanyalianjieshibai) + "，" + getString(R.string.qingchongxindenglu), Toast.LENGTH_SHORT).show();
                    } else if (state == 3) {
                        Toast.makeText(DeviceDetailActivity.this, getString(R.string.lanyayiduankai), Toast.LENGTH_SHORT).show();
                    }
                });


                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            UrlUtils.downTokenAtOnce(meterInfo.getMeterID().toString());
                        } catch (Exception e) {
                        }
                    }
                }).start();

                Message msg = uiHandler.obtainMessage();
                msg.what = 11;
                uiHandler.sendMessage(msg);
            };

            // A discovery failure ends the attempt the same way as the adapter errors above.
            try {
                bluetooth.startBluetoothDevicesDiscovery();
            } catch (Exception e) {
                waitingDialog.dismiss();
                showProblem(getString(R.string.lanyasousuoqingxianweidakai));
                bluetooth.connectStu = -1;
            }
        } else {
            bluetooth.connectStu = -1;
            showProblem(getString(R.string.weikaiqilanyaquanxia));
        }
    }

    /**
     * Registers the handler for every bluetooth frame and for each new connection. Per frame it
     * first recognizes one fixed-format reply, then works through the pending queue while the TCP
     * side is connected, then parses instant-data frames into meterInfo and meterInfoSimple, and
     * last updates the pending banner. It starts with tcpclient.timersend().
     */
    void initBLE_CallBack() {
        tcpclient.timersend();
        bluetooth.onBLECharacteristicValueChange(valueArr -> {
            // Frames are compared as hex text, two characters per byte, so substring(a, b) covers
            // bytes a/2 through b/2 - 1.
            String val = bluetooth.bytesToHexString(valueArr);

            // A 19-byte frame (38 hex characters) with fixed first two bytes and fixed bytes 8 to
            // 16 is taken as a WiFi setting reply; it shows a toast and skips the queue and
            // parsing.
            if (val.length() == 38
                    && val.substring(0, 4).equals("2F3F")
                    && val.substring(16, 34).equals("080431303031210D0A")
            ) {
                runOnUiThread(() -> {
                    Toast.makeText(DeviceDetailActivity.this, "WiFi" + getString(R.string.设置成功), Toast.LENGTH_SHORT).show();
                });
                return;
            }

            // Pending commands are stored as a space separated list
            boolean gotoRead = false;
            // The first non-empty entry becomes InstArr, the second lastArr, and the rest are
            // joined into SigStr, each with a leading space. For "A B C D", InstArr is "A",
            // lastArr "B" and SigStr " C D".
            pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.myApplication);
            String Ctl = pref.getString("to_blue" + bluetooth.meterid, "");
            if (Ctl == null) Ctl = "";
            Ctl = Ctl.replace("  ", " ");
            String[] CtlArr = Ctl.split(" ");
            String InstArr = "";
            String lastArr = "";
            String SigStr = "";
            int listlen = 0;
            for (String r : CtlArr) {
                if (!r.equals("")) {
                    listlen++;
                    if (listlen == 1) {
                        InstArr = r;
                    } else if (listlen == 2) {
                        lastArr = r;
                    } else {
                        SigStr += " " + r;
                    }
                }
            }
            // Queue work happens only while the TCP side is connected. For a frame
            // tcpclient.isTokenReq accepts: an empty queue is cleared, the frame is forwarded to
            // TCP and a read follows; two or more entries drop the first and send the second,
            // storing "B  C D" for the example above; a single entry clears the queue and a read
            // follows without it being sent.
            if (tcpclient.isconnect()) {
                if (tcpclient.isTokenReq(val)) {
                    SharedPreferences.Editor editor = pref.edit();
                    if (InstArr.equals("")) {
                        editor.putString("to_blue" + bluetooth.meterid, "");
                        editor.putString("blueinst", null);
                        editor.commit();
                        tcpclient.sharedCenter().send(valueArr);
                        gotoRead = true;
                        listlen = 0;
                    } else if (!lastArr.equals("")) {
                        editor.putString("to_blue" + bluetooth.meterid, lastArr + " " + SigStr);
                        editor.putString("blueinst", null);
                        editor.commit();
                        bluetooth.easySendData(lastArr, true);
                        listlen--;
                    } else {
                        editor.putString("to_blue" + bluetooth.meterid, "");
                        editor.putString("blueinst", null);
                        editor.commit();

                        gotoRead = true;
                        listlen = 0;
                    }
                } else {
                    // For any other frame, a non-empty queue is written back with its entries
                    // rejoined and its first entry sent; an empty queue is cleared and the frame
                    // forwarded to TCP. Double spaces in the stored text are collapsed on the next
                    // read.
                    SharedPreferences.Editor editor = pref.edit();
                    if (!InstArr.equals("")) {
                        editor.putString("to_blue" + bluetooth.meterid, InstArr + " " + lastArr + " " + SigStr);
                        editor.putString("blueinst", null);
                        editor.commit();
                        bluetooth.easySendData(InstArr, true);
                    } else {
                        editor.putString("to_blue" + bluetooth.meterid, "");
                        editor.putString("blueinst", null);
                        editor.commit();

                        tcpclient.sharedCenter().send(valueArr);
                    }

                }
            }

            if (gotoRead) {
                offlineReadInstant();
            }

            // Token-request frames are never parsed as instant data.
            if (!tcpclient.isTokenReq(val)) {
                try {
                    // Frames other than instant-data replies end here
                    if (!val.substring(20, 28).equals("31303030")) {
                        return;
                    }
                    // The checks look at bytes 10 to 13 (hex 20..28) and the first two bytes. A
                    // frame too short for any substring throws into the catch below and is only
                    // logged.
                    if (!val.substring(0, 4).toUpperCase().equals("2F3D")) {
                        return;
                    }
                    // Fields are hex ranges converted by Utils.asciiToString and parsed as floats;
                    // water meters divide by 10, electric by 100, so text "00001234" gives 123.4
                    // or 12.34. The hex 72..88 value is negated, and if the result is 0 the hex
                    // 40..56 value is used unnegated. The amount goes to S_enablekwh or Enm by
                    // getPriceInMet() as in initData, and hex 56..72 gives the total.
                    if (MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())) {
                        float tmpVal = Float.valueOf(Utils.asciiToString(val.substring(72, 88))) / 10;
                        tmpVal = -1 * tmpVal;
                        if (tmpVal == 0) {
                            tmpVal = Float.valueOf(Utils.asciiToString(val.substring(40, 56))) / 10;
                        }

                        if (meterInfo.getPriceInMet() == 0)
                            meterInfo.setS_enablekwh(tmpVal);
                        else
                            meterInfo.setEnm(tmpVal);
                        meterInfo.setS_totalkwh(Float.valueOf(Utils.asciiToString(val.substring(56, 72))) / 10);

                        // One byte, hex 118..120 for water and 130..132 for electric, sets S_rs 0
                        // with S 3 when it equals "30", and S_rs 1 with S 4 otherwise; initData
                        // turns S 3 and 4 into status text.
                        if (val.substring(118, 120).equals("30")) {
                            meterInfo.setS_rs(0);
                            meterInfo.setS(3);
                        } else {
                            meterInfo.setS_rs(1);
                            meterInfo.setS(4);
                        }
                        // The same values go into meterInfoSimple so a back press returns what was
                        // just read.
                        if (meterInfoSimple != null) {
                            if (meterInfo.getPriceInMet() == 0)
                                meterInfoSimple.setE(meterInfo.getS_enablekwh());
                            else
                                meterInfoSimple.setEm(meterInfo.getEnm());
                            meterInfoSimple.setT(meterInfo.getS_totalkwh());
                            meterInfoSimple.setR(meterInfo.getS_rs());
                        }
                    } else {

                        float tmpVal = Float.valueOf(Utils.asciiToString(val.substring(72, 88))) / 100;
                        tmpVal = -1 * tmpVal;
                        if (tmpVal == 0) {
                            tmpVal = Float.valueOf(Utils.asciiToString(val.substring(40, 56))) / 100;
                        }

                        if (meterInfo.getPriceInMet() == 0)
                            meterInfo.setS_enablekwh(tmpVal);
                        else
                            meterInfo.setEnm(tmpVal);
                        meterInfo.setS_totalkwh(Float.valueOf(Utils.asciiToString(val.substring(56, 72))) / 100);


                        if (val.substring(130, 132).equals("30")) {
                            meterInfo.setS_rs(0);
                            meterInfo.setS(3);
                        } else {
                            meterInfo.setS_rs(1);
                            meterInfo.setS(4);
                        }
                        if (meterInfoSimple != null) {
                            if (meterInfo.getPriceInMet() == 0)
                                meterInfoSimple.setE(meterInfo.getS_enablekwh());
                            else
                                meterInfoSimple.setEm(meterInfo.getEnm());
                            meterInfoSimple.setT(meterInfo.getS_totalkwh());
                            meterInfoSimple.setR(meterInfo.getS_rs());
                        }
                    }
                    // Message 10 re-runs initData on the UI thread, since this frame handler may
                    // run on another thread.
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 10;
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("", " " + e.toString());
                }
            }

            // The lambda needs an effectively final copy of listlen, which the queue steps may
            // have lowered or zeroed.
            int finalListlen = listlen;
            runOnUiThread(() -> {
                if (finalListlen > 0) {
                    tv_waitdown.setText(getString(R.string.xiafashu) + "：" + finalListlen + getString(R.string.tiao) + "（" + getString(R.string.lianjielanyashebeiwa) + "）");
                    ll_waitdown.setVisibility(View.VISIBLE);
                } else {
                    ll_waitdown.setVisibility(View.GONE);
                }
            });
        });


        // Read instant data after each successful connection
        bluetooth.onBLEConcenedToDO(() -> {
            offlineReadInstant();
        });


    }

    /**
     * Builds a 27-byte instant-data request and sends it over bluetooth as hex. Layout: two header
     * bytes, six address bytes at 2..7, two fixed bytes, a four-character code at 10..13, time at
     * 14..16, date at 17..19, fixed bytes at 20..23, two check bytes at 24..25 and a final fixed
     * byte. It is static so the waiting dialog and frame handler can call it, and it reads the
     * static meterInfo.
     */
    static public void offlineReadInstant() {
        // Utils.GetByteAddr must return at least six bytes for the 11-digit padded ID.
        byte[] b_meter = Utils.GetByteAddr(String.format("%011d",meterInfo.getMeterID()));
        byte[] txBuf;
        txBuf = new byte[]{'/','?',b_meter[0],b_meter[1],b_meter[2],b_meter[3],b_meter[4],b_meter[5],
                0x08,0x0B,'1','0','0','0',
                0,0,0,//ss mm hh
                1,1,1,//dd mm yy
                0,'!',13,10,0x00,0x00,0x16
        };


        // The local clock is stored as binary fields: Calendar.MONTH is zero-based so 1 is added,
        // and only the last two year digits are kept, so a year ending in 07 stores 7.
        Calendar c = Calendar.getInstance();
        txBuf[14] = (byte)c.get(Calendar.SECOND);
        txBuf[15] = (byte)c.get(Calendar.MINUTE);
        txBuf[16] = (byte)c.get(Calendar.HOUR_OF_DAY);

        txBuf[17] = (byte)c.get(Calendar.DATE);
        txBuf[18] = (byte)(c.get(Calendar.MONTH)+1);
        txBuf[19] = (byte)(c.get(Calendar.YEAR)%100);
        // The check value covers the bytes before index 24 and fills bytes 24 and 25 in the order
        // Utils.crc16 returns them.
        int [] vCRC = Utils.crc16(txBuf,0,24);
        txBuf[24] = (byte)vCRC[0];
        txBuf[25] = (byte)vCRC[1];

        bluetooth.easySendData(bluetooth.bytesToHexString(txBuf),true);
    }

    /**
     * Sends a 13-byte frame over the TCP side: four fixed bytes, the six address bytes at 4..9,
     * two check bytes at 10..11 covering the first ten bytes, and a final fixed byte. For meters
     * other than online water it then calls UrlUtils.downTokenAtOnce on a background thread after
     * one second. Every exception is swallowed.
     */
    static public void gotoMeterListen() {
        try{
            byte[] b_meter = Utils.GetByteAddr(String.format("%011d",meterInfo.getMeterID()));
            byte[] txBuf;
            txBuf = new byte[]{'o',(byte)0x8f,0x00,0x06,b_meter[0],b_meter[1],b_meter[2],b_meter[3],b_meter[4],b_meter[5],
                    0,0,0x16
            };

            int [] vCRC = Utils.crc16(txBuf,0,10);
            txBuf[10] = (byte)vCRC[0];
            txBuf[11] = (byte)vCRC[1];
            tcpclient.sharedCenter().send(txBuf);

            if(!MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString()))
            {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            UrlUtils.downTokenAtOnce(meterInfo.getMeterID().toString());
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }catch (Exception e){}
    }

    /**
     * Returns, without sending, a 20-byte frame: two fixed bytes, the address at 2..7, two fixed
     * bytes, a four-character code at 10..13, three fixed bytes at 14..16, check bytes at 17..18
     * covering bytes 0..16, and a final fixed byte.
     */
    static public byte[] backTokenReq(){
        byte[] b_meter = Utils.GetByteAddr(String.format("%011d",meterInfo.getMeterID()));
        byte[] txBuf;
        txBuf = new byte[]{'/',(byte)0x8f,b_meter[0],b_meter[1],b_meter[2],b_meter[3],b_meter[4],b_meter[5],
                0,0x04,
                '1','0','0','1',
                '!',13,10,0x00,0x00,0x16
        };
        int [] vCRC = Utils.crc16(txBuf,0,17);
        txBuf[17] = (byte)vCRC[0];
        txBuf[18] = (byte)vCRC[1];
        return txBuf;
    }

    /**
     * Posts the dialog to the UI thread so network and bluetooth callbacks can call it directly.
     * Each call opens a new dialog, and its OK button just closes it.
     */
    public void showProblem(String prompt){
        try{
            runOnUiThread(()-> {
                android.app.AlertDialog.Builder b =new android.app.AlertDialog.Builder(this);
                b.setTitle(getString(R.string.dishi));
                b.setPositiveButton(getString(R.string.haode), null);
                b.setMessage(prompt);
                b.show();
            });
        }catch (Exception e){}
    }
}
