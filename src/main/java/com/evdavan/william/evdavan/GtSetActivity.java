/*
 * Edits how the usage of the meter passed in as meterInfo is apportioned: which devices or wallets
 * are charged, their weights or weight meters, and which meters' usage is subtracted first.
 * Start-up runs as a chain. getPublicGTMeterList loads the candidate meters and wallets (uiHandler
 * case 6), and that case calls getPublicGT, whose reply (case 7) rebuilds publicLinkInfoList, the
 * rows shown by GTSetAdapter. Network callbacks only pack a Message for uiHandler, which makes
 * every UI change and closes the waiting dialog; message 4 recomputes the totals after any row
 * change. Submitting validates the rows in setPublicLink, posts the whole split, and on success
 * shows a dialog that closes the activity.
 */
package com.evdavan.william.evdavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.GTSetAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchMulSpinner_gtset;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Holds all editing state for one meter: the rows, three lookup maps from the server, and the
 * excluded-meter selection kept by outmet_Spinner.
 */
public class GtSetActivity extends AppCompatActivity {

    /**
     * Shared by back, refresh and submit; whenever check() returns true the tap is dropped.
     */
    AntiShake onlyClickOne = new AntiShake();
    /**
     * Created once and reused by all three requests; each handler message dismisses it.
     */
    private ProgressDialog waitingDialog; //等待框


    /**
     * Target meter from the "meterInfo" intent extra; getPublicGT and setPublicLink both read its
     * ID, so they rely on the extra being present.
     */
    private MeterResponse meterInfo;


    private TextView tv_gtset_meter;

    private ListView lv_list;
    private Button btn_submit;

    /**
     * Shows how many meters are chosen for exclusion, rebuilt by the picker's OK button and by
     * case 7.
     */
    private TextView tv_out_cnt;

    private TextView tv_cnt_bind;
    private TextView tv_cnt_inuse;
    private TextView tv_cnt_precent;

    private RadioGroup rg_md;
    private RadioButton rb_precent0;
    private RadioButton rb_precent1;

    private EditText et_outmet_select_meter;

    /**
     * Equal-split option, visible only in fixed-weight mode.
     */
    private CheckBox cb_equal;

    private TextView tv_add;
    private GTSetAdapter adapter;

    /**
     * Rows being edited, each a JSONObject from the server or from tv_add with keys cut_userid,
     * metId, tmp_ismet (1 device row, 0 wallet row), inuse, precent, precent_type, precent_metid
     * and precent_metidout. Each adapter is built over this same list, so it is changed in place
     * and then notifyDataSetChanged is called.
     */
    public List<JSONObject> publicLinkInfoList= new ArrayList<JSONObject>();

    private ImageView img_question00;
    private ImageView img_question01;
    private ImageView img_question02;

    /**
     * These three maps are filled only in handler case 6 and map an ID string to a display name:
     * wallets use idx to nam, meters MeterID to MeterInfo.
     */
    public JSONObject gt_cut_user = new JSONObject();//所有待扣费的钱包
    public JSONObject gt_cut_met = new JSONObject();//所有待扣费的设备
    public JSONObject gt_precentmet = new JSONObject();//所有的比例表
    /**
     * Multi-select of meters whose usage is excluded; dtMap holds the candidates and ValListSelect
     * the chosen MeterID strings.
     */
    SearchMulSpinner_gtset outmet_Spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_set);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Binds views and listeners, shows the target meter, creates the exclusion picker and an empty
     * adapter, and calls getPublicGTMeterList last, after every listener and outmet_Spinner exist.
     */
    private void initView() {
        this.lv_list = (ListView) findViewById(R.id.lv_list);
        this.btn_submit = (Button) findViewById(R.id.btn_submit);
        this.tv_gtset_meter = (TextView)  findViewById(R.id.tv_gtset_meter);
        this.tv_out_cnt = (TextView)  findViewById(R.id.tv_out_cnt);
        this.tv_cnt_bind = (TextView)  findViewById(R.id.tv_cnt_bind);
        this.tv_cnt_inuse = (TextView)  findViewById(R.id.tv_cnt_inuse);
        this.tv_cnt_precent = (TextView)  findViewById(R.id.tv_cnt_precent);

        this.rg_md = (RadioGroup) findViewById(R.id.rg_md);
        this.rb_precent0 = (RadioButton) findViewById(R.id.rb_precent0);
        this.rb_precent1 = (RadioButton) findViewById(R.id.rb_precent1);
        this.img_question00 = (ImageView) findViewById(R.id.img_question00);
        this.img_question01 = (ImageView) findViewById(R.id.img_question01);
        this.img_question02 = (ImageView) findViewById(R.id.img_question02);

        this.et_outmet_select_meter = (EditText) findViewById(R.id.et_outmet_select_meter);

        this.cb_equal = (CheckBox) findViewById(R.id.cb_equal);

        this.tv_add = (TextView) findViewById(R.id.tv_add);

        //表单刷新对话框
        waitingDialog  = new  ProgressDialog (this);
        setWaitingDialog();

        //setTitleAndButton
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.back);

        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        //返回键点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap rejected by the guard leaves the screen open.
                if (onlyClickOne .check()) {
                    return;
                }
                finish();
            }
        });

        //右上角刷新点击事件
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {


                int id = item.getItemId();
                //noinspection SimplifiableIfStatement
                if (id == R.id.action_refresh) {
                    // Refresh re-reads only the current split, not the candidate maps from case 6;
                    // false is returned either way.
                    if (onlyClickOne .check()) {
                        return false;
                    }
                    getPublicGT();
                }

                return false;
            }
        });

        // A missing extra leaves meterInfo null and the title unset, and a wrong-typed one is
        // caught and only logged.
        try {
            Intent it = getIntent();
            meterInfo = (MeterResponse) it.getSerializableExtra("meterInfo");
            if (meterInfo != null) {
                tv_gtset_meter.setText(getString(R.string.gt)+meterInfo.getMeterID().toString() + "("+ meterInfo.getName() + ")");
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }



        // Acts only when the box becomes checked: every weight is reset to 1.0 and a fresh adapter
        // is attached so visible rows redraw; unchecking keeps the current weights.
        cb_equal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb_equal.isChecked()){
                    setEqualbianbi();
                    //重新设置适配器
                    adapter = new GTSetAdapter(GtSetActivity.this, R.layout.gtset_item, publicLinkInfoList);
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });







        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows start as enabled device rows (tmp_ismet 1) with weight 1 and
                // precent_metidout 0.
                JSONObject item = new JSONObject();
                item.put("cut_userid",0);
                item.put("inuse", 1);
                item.put("tmp_ismet", 1);
                item.put("metId", 0);
                // With no candidate device, metId stays 0, which setPublicLink rejects until the
                // user picks one; otherwise the first key in gt_cut_met's iteration order is
                // preselected, parsed from its string key to a long.
                if(gt_cut_met.isEmpty()){
                    item.put("metId", 0);
                }else{
                    item.put("metId",  Long.parseLong((String)gt_cut_met.keySet().toArray()[0]));
                }
                item.put("precent", 1);
                item.put("precent_metidout", 0);
                // The row follows the current mode: fixed weights need no weight meter, while
                // dynamic mode preselects a meter from gt_precentmet the same way, or 0 when that
                // map is empty.
                if(rb_precent0.isChecked()){
                    item.put("precent_type", 0);
                    item.put("precent_metid", 0);
                }else{
                    item.put("precent_type", 1);
                    if(gt_precentmet.isEmpty()){
                        item.put("precent_metid", 0);
                    }else{
                        item.put("precent_metid",  Long.parseLong((String)gt_precentmet.keySet().toArray()[0]));
                    }
                }

                // The adapter sees the new row because it shares this list; equal mode is
                // reapplied so the new row also gets 1.0, then totals refresh through message 4.
                publicLinkInfoList.add(item);
                if(cb_equal.isChecked()){
                    setEqualbianbi();
                }
                adapter.notifyDataSetChanged();
                setTotalbianbidata();
            }
        });


        img_question00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(0);
            }
        });

        img_question01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(1);
            }
        });

        img_question02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(2);
            }
        });

        // Switching mode rewrites precent_type on every row and hides the equal-split box in
        // dynamic mode, where weights come from meters. This also fires when case 7 checks a
        // button in code, before the old rows are replaced.
        rg_md.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_precent0:
                        cb_equal.setVisibility(View.VISIBLE);
                        for(JSONObject item : publicLinkInfoList){
                            item.put("precent_type", 0);
                        }
                        adapter.notifyDataSetChanged();
                        setTotalbianbidata();
                        break;
                    case R.id.rb_precent1:
                        cb_equal.setVisibility(View.GONE);
                        for(JSONObject item : publicLinkInfoList){
                            item.put("precent_type", 1);
                        }
                        adapter.notifyDataSetChanged();
                        setTotalbianbidata();
                        break;
                    default:
                        break;
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onlyClickOne .check()) {
                    return;
                }


                String sQuestions = "";

                // The warning differs by mode because the dynamic mode also changes weight
                // settings; the rows are validated only after the user confirms.
                if(rb_precent0.isChecked()){
                    sQuestions = getString(R.string.如果修改了剔除使用量中的设备修改当日公摊表的使用量将不进行公摊);
                }else{
                    sQuestions = getString(R.string.如果修改了剔除使用量或扣费权重修改当日公摊表的使用量将不进行公摊);
                }




                AlertDialog.Builder builder  = new AlertDialog.Builder(GtSetActivity.this);
                builder.setTitle(getString(R.string.是否修改));
                builder.setMessage(sQuestions);

                builder.setPositiveButton(getString(R.string.queding),new
                        DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the positive button sends; cancelling leaves the rows as
                                // they are.
                                setPublicLink();
                            }
                        });

                builder.setNegativeButton(getString(R.string.quxiao), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.dismiss();
                            }
                        });


                builder.show();

            }
        });




        et_outmet_select_meter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outmet_Spinner.show();
            }
        });

        // Starts with an empty candidate map until case 6 supplies the server's out list.
        outmet_Spinner = new SearchMulSpinner_gtset(this);
        outmet_Spinner.setTitle(getString(R.string.剔除设备));
        outmet_Spinner.setMap(new LinkedHashMap<>());
        outmet_Spinner.setSpinnerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                outmet_Spinner.dismiss();
                List<String> keyss = null;
                // Rebuilds the field from the confirmed selection: each candidate whose MeterID
                // string is in ValListSelect adds its MeterInfo plus a full-width semicolon, so
                // two chosen meters A and B give "A；B；" and a count of 2.
                keyss = new ArrayList<String>(outmet_Spinner.dtMap.keySet());
                String s = "";
                int nums = 0;
                for(String sKey : keyss) {
                    if(outmet_Spinner.ValListSelect.contains(outmet_Spinner.dtMap.get(sKey).getLong("MeterID").toString())) {

                        s = s + outmet_Spinner.dtMap.get(sKey).getString("MeterInfo") + "；";
                        nums ++;
                    }
                }

                et_outmet_select_meter.setText(s);
                tv_out_cnt.setText("("+getString(R.string.已选择)+" "+nums+" "+getString(R.string.tai)+")");

            }
        });




        //根据设备信息填充ListView
        adapter = new GTSetAdapter(GtSetActivity.this, R.layout.gtset_item, publicLinkInfoList);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        getPublicGTMeterList();

    }




    /**
     * Back or the dialog's cancel button closes it, but the request keeps running; the later
     * handler message calls dismiss again, which has no effect on a closed dialog.
     */
    protected void setWaitingDialog()
    {
        waitingDialog.setMessage(getString(R.string.loading)); //提示文字
        waitingDialog.setIndeterminate(true); //动画
        waitingDialog.setCancelable(true); //back键取消
        waitingDialog.setCanceledOnTouchOutside (false);//屏幕点击取消
        //监听dialog的关闭
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });

        //屏幕中央接受取消的按钮
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }




    /**
     * Built on the main thread with a callback, so every message is handled there. Codes: 0 toast,
     * 2 save-success dialog, 4 totals, 6 candidate lists, 7 current split, 8 row removal.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {


            // Runs before the switch, so any reply or local message closes the waiting dialog,
            // including the totals refresh.
            waitingDialog.dismiss();



            switch (msg.what) {

                case 0:
                    String sShow = (String) msg.obj;
                    // Code 0 carries the error text; a null obj just skips the toast.
                    if(sShow != null) {
                        Toast.makeText(GtSetActivity.this, sShow, Toast.LENGTH_SHORT).show();
                    }


                    return false;
                // Save succeeded: acknowledging the dialog closes the activity.
                case 2:
                    String sShow1 = (String) msg.obj;
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GtSetActivity.this);
                        builder.setTitle(sShow1);
                        builder.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    } catch (Exception ee) {

                    }
                    return false;
                // Counts every row as bound, but only rows with nonzero inuse as enabled and in
                // the weight sum. Example rows (precent 2, inuse 1), (1.5, inuse 0), (3, inuse 1)
                // give 3 bound, 2 enabled and a total of 5.00. A row that cannot be read shows
                // dataerror and closes the screen.
                case 4://刷新绑定数 启用数 扣费权重合计

                    float fPrecent = 0;
                    int nums = 0;
                    int numsInuse = 0;
                    for(JSONObject item : publicLinkInfoList){
                        try {
                            // A row whose weight is being retyped ("") counts as 0.
                            float fItem = item.getFloatValue("precent");
                            if(item.getIntValue("inuse") != 0) {
                                fPrecent  += fItem;
                                numsInuse ++;
                            }

                            nums++;
                        } catch (Exception ex) {

                            Toast.makeText(GtSetActivity.this, getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                            finish();
                            return false;
                        }
                    }

                    tv_cnt_bind.setText(""+nums);
                    tv_cnt_inuse.setText(""+numsInuse);

                    // Dynamic mode has no fixed weight total, so a label replaces the number.
                    if(rb_precent0.isChecked()){
                        tv_cnt_precent.setText((new DecimalFormat("0.00")).format(fPrecent));
                    }else {
                        tv_cnt_precent.setText(getString(R.string.动态比例));
                    }

                    return false;
                case 6://获取分公摊的所有相关表base

                    // Reads the arrays out, cut_user, cut_met and precent from value; meter IDs
                    // become string keys so they match the ID strings kept in ValListSelect and
                    // the maps.
                    JSONObject publicMeterInfo = (JSONObject)msg.obj;
                    Map<String,JSONObject>  bgm = new LinkedHashMap<String,JSONObject>();
                    for(JSONObject meterItem : (Iterable<JSONObject>) (Iterable) publicMeterInfo.getJSONArray("out"))
                    {
                        // LinkedHashMap keeps the server's order for the picker's candidates.
                        bgm.put(meterItem.getLong("MeterID").toString(),meterItem);
                    }
                    outmet_Spinner.setMap(bgm);

                    gt_cut_user.clear();
                    for(JSONObject item : (Iterable<JSONObject>) (Iterable) publicMeterInfo.getJSONArray("cut_user")){

                        gt_cut_user.put(item.getString("idx"),item.getString("nam"));
                    }

                    gt_cut_met.clear();
                    for(JSONObject item : (Iterable<JSONObject>) (Iterable) publicMeterInfo.getJSONArray("cut_met")){
                        gt_cut_met.put(item.getLong("MeterID").toString(),item.getString("MeterInfo"));
                    }

                    gt_precentmet.clear();
                    for(JSONObject item : (Iterable<JSONObject>) (Iterable) publicMeterInfo.getJSONArray("precent")){
                        gt_precentmet.put(item.getLong("MeterID").toString(),item.getString("MeterInfo"));
                    }

                    // The current split is requested only now, so the maps are filled before case
                    // 7 rebuilds the rows.
                    getPublicGT();


                    return false;
                case 7://获取分公摊信息

                    JSONObject publicLinkInfo = (JSONObject)msg.obj;
                    JSONArray linkInfo = (JSONArray) publicLinkInfo.getJSONArray("link");
                    // The mode comes from the first row only; an empty list falls back to fixed
                    // weights.
                    if(!linkInfo.isEmpty() &&  linkInfo.getJSONObject(0).getIntValue("precent_type") == 1) {
                        //设置的是动态比例
                        rb_precent1.setChecked(true);
                        cb_equal.setVisibility(View.GONE);
                    }else{

                        rb_precent0.setChecked(true);
                        cb_equal.setVisibility(View.VISIBLE);
                    }

                    publicLinkInfoList.clear();
                    for(JSONObject lItem : (Iterable<JSONObject>) (Iterable) linkInfo){
                        // tmp_ismet is derived here and not sent back: metId 0 marks a wallet row,
                        // any other value a device row; setPublicLink uses it to pick which ID to
                        // send.
                        if(lItem.getLongValue("metId") == 0){
                            lItem.put("tmp_ismet", 0);
                        }else{
                            lItem.put("tmp_ismet", 1);
                        }
                        publicLinkInfoList.add(lItem);
                    }

                    //重新设置适配器
                    adapter = new GTSetAdapter(GtSetActivity.this, R.layout.gtset_item, publicLinkInfoList);
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                    int index = 0;
                    String sTemp = "";
                    // The saved outmetid values replace the picker's selection, and the field text
                    // and count are rebuilt as the picker's OK button does.
                    outmet_Spinner.ValListSelect.clear();
                    for(JSONObject oItem : (Iterable<JSONObject>) (Iterable) publicLinkInfo.getJSONArray("out")){
                        outmet_Spinner.ValListSelect.add(oItem.getLong("outmetid").toString());
                        sTemp += oItem.getString("MeterInfo") +"；";
                        index++;
                    }


                    tv_out_cnt.setText("("+getString(R.string.已选择)+" "+ index+" "+getString(R.string.tai)+")");
                    et_outmet_select_meter.setText(sTemp);

                    setTotalbianbidata();
                    return false;
                case 8:

                    // The int cast selects List.remove(int index) rather than remove(Object), so
                    // the Integer from deleteRow removes by position.
                    publicLinkInfoList.remove((int) msg.obj);
                    adapter.notifyDataSetChanged();
                    setTotalbianbidata();

                    return false;
                default:
                    break;
            }


            return false;
        }
    });


    /**
     * Forwards a checkbox change from a picker row to outmet_Spinner, which keeps the selection.
     */
    public void spinner_cbOnclick(String docname, boolean isChecked){


        outmet_Spinner.setSpinnerSelect(docname, isChecked);

    }


    /**
     * Gives every row weight 1.0, enabled or not, then refreshes totals; with three enabled rows
     * the total shows 3.00.
     */
    public void setEqualbianbi(){

        //平均分配比例
        for(JSONObject item : publicLinkInfoList){
            item.put("precent", 1.0f);
        }

        setTotalbianbidata();
    }

    /**
     * Posts message 4 instead of computing directly, so the totals are redrawn on the handler's
     * thread after any earlier queued message.
     */
    public void setTotalbianbidata(){
        Message msg = uiHandler.obtainMessage();
        msg.what = 4;
        uiHandler.sendMessage(msg);
    }

    /**
     * Removal goes through message 8 so the list changes on the handler's thread; i is a position
     * in publicLinkInfoList.
     */
    public void deleteRow(int i){
        Message msg = uiHandler.obtainMessage();
        msg.obj = i;
        msg.what = 8;
        uiHandler.sendMessage(msg);
    }


    /**
     * First load step: requests candidates with mettp 1 and a 5 s limit on connect, read and
     * write; success leads to case 6, which chains getPublicGT.
     */
    protected void getPublicGTMeterList(){
        waitingDialog.show();

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("loginid", com.evdavan.william.enviroment.Host.getLoginid());
        jsonBody.put("mettp", 1);

        OkHttpUtils
                .postString()
                .url(com.evdavan.william.enviroment.Host.getPublicGTMeterListUrl())
                .content(jsonBody.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GtSetActivity.getPublicGTMeterListCallback());
    }

    /**
     * Reads the saved split for meterInfo's ID, so meterInfo must be set; the reply becomes case 7
     * or a code-0 error.
     */
    protected void getPublicGT(){
        waitingDialog.show();

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("loginid", com.evdavan.william.enviroment.Host.getLoginid());
        jsonBody.put("public",meterInfo.getMeterID());


        OkHttpUtils
                .postString()
                .url(com.evdavan.william.enviroment.Host.getPublicGTUrl())
                .content(jsonBody.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GtSetActivity.getPublicGTCallback());
    }

    /**
     * 获取分公摊的所有相关表base
     */
    public class getPublicGTMeterListCallback extends com.zhy.http.okhttp.callback.Callback<Map>  {

        /**
         * Empties the rows before parsing, so a failed load leaves an empty list. Result 200 sends
         * value to case 6; any other result or a parse failure sends a code-0 toast.
         */
        public Map parseNetworkResponse(Response response, int id) throws Exception {


            publicLinkInfoList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            JSONObject json = null;
            try {
                json = JSONObject.parseObject(response.body().string());
                if (json.getIntValue("result") == 200) {

                    msg.obj = json.getJSONObject("value");
                    msg.what = 6;
                } else {

                    // The text built from the result code and value is appended to requestfailed.
                    String error = ErrorCodeUtils.getError(GtSetActivity.this, json.getIntValue("result"), json.getString("value"));
                    msg.obj = GtSetActivity.this.getString(R.string.requestfailed) + error;
                }

            } catch (Exception ee) {

                msg.obj = GtSetActivity.this.getString(R.string.requestfailed);
            }

            uiHandler.sendMessage(msg);
            // The returned map reaches onResponse, which only logs; all real handling went through
            // uiHandler above.
            return json;
        }

        /**
         * Transport failures such as timeouts show requestfailed with the exception message.
         */
        public void onError(Call call, Exception e, int id) {

            Message msg = uiHandler.obtainMessage();
            msg.obj = GtSetActivity.this.getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",GtSetActivity.this.getString(R.string.requestfailed) + e.getMessage());
        }

        public void onResponse(Map response, int id) {
            Log.e("TAG","onResponse："+"complete");
        }
    }


    /**
     * 获取分公摊信息
     */
    public class getPublicGTCallback extends com.zhy.http.okhttp.callback.Callback<Map>  {

        public Map parseNetworkResponse(Response response, int id) throws Exception {


            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            JSONObject json = null;
            try {
                json = JSONObject.parseObject(response.body().string());
                // The int cast on the raw value throws when result is missing or not an integer,
                // which lands in the catch and shows the gtfailed text.
                if ((int) json.get("result") == 200) {

                    msg.obj = json.getJSONObject("value");
                    msg.what = 7;
                } else {

                    String error = ErrorCodeUtils.getError(GtSetActivity.this, (int) json.get("result"), json.get("value"));
                    msg.obj = GtSetActivity.this.getString(R.string.gtfailed) + error;
                }

            } catch (Exception ee) {

                msg.obj = GtSetActivity.this.getString(R.string.gtfailed);
            }

            uiHandler.sendMessage(msg);
            return json;
        }

        public void onError(Call call, Exception e, int id) {

            Message msg = uiHandler.obtainMessage();
            msg.obj = GtSetActivity.this.getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",GtSetActivity.this.getString(R.string.requestfailed) + e.getMessage());
        }

        public void onResponse(Map response, int id) {
            Log.e("TAG","onResponse："+"complete");
        }
    }



    /**
     * Builds one link entry per row and stops at the first invalid row with a notice, sending
     * nothing; the waiting dialog appears only once every row has passed.
     */
    protected void setPublicLink() {

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("loginid", com.evdavan.william.enviroment.Host.getLoginid());

        JSONArray ja = new JSONArray();

        JSONObject json;
        for (JSONObject item : publicLinkInfoList) {
            json = new JSONObject();
            // Device rows send metId with cut_userid 0 and wallet rows the reverse; an ID of 0
            // means nothing was chosen.
            if (item.getIntValue("tmp_ismet") == 1) {

                json.put("meterID", item.getLongValue("metId"));
                json.put("cut_userid", 0);
                //未选择被扣设备时为0
                if(item.getLongValue("metId") == 0){
                    showProblem(getString(R.string.未选择被扣设备));
                    return;
                }
            }else {
                json.put("cut_userid", item.getLongValue("cut_userid"));
                json.put("meterID", 0);
                //未选择被扣钱包时为0
                if(item.getLongValue("cut_userid") == 0){
                    showProblem(getString(R.string.未选择被扣钱包));
                    return;
                }
            }
            json.put("inuse", item.getLongValue("inuse"));
            // Fixed mode rejects an empty weight; getLongValue sends the weight as a whole number,
            // so 1.0 goes out as 1.
            if (rb_precent0.isChecked()) {
                if (item.getString("precent").equals("")) {
                    showProblem(getString(R.string.请输入扣费权重));
                    return;
                }
                json.put("precent", item.getLongValue("precent"));
            } else {
                // Dynamic mode sends the weight meter and a constant weight of 1; an empty
                // precent_metidout goes out as 0, otherwise as a float.
                json.put("precent_mid", item.getLongValue("precent_metid"));
                json.put("precent", 1);
                if(item.getLongValue("precent_metid") ==0){
                    showProblem(getString(R.string.未选择扣费权重表));
                    return;
                }
                if (item.getString("precent_metidout").equals("")) {
                    json.put("precent_midout", 0);
                }else {
                    json.put("precent_midout", item.getFloatValue("precent_metidout"));
                }
            }
            ja.add(json);

        }

        jsonBody.put("public", meterInfo.getMeterID());
        jsonBody.put("link", ja);

        // The selection's text form is parsed back as a JSON array, so the excluded IDs go out as
        // array elements rather than one string.
        jsonBody.put("out", JSONArray.parseArray(outmet_Spinner.ValListSelect.toString()));


        // precent_type is sent once for the whole split, taken from the radio buttons rather than
        // from the rows.
        if (rb_precent0.isChecked()) {
            jsonBody.put("precent_type", 0);
        } else {
            jsonBody.put("precent_type", 1);
        }


        waitingDialog.show();


        OkHttpUtils
                .postString()
                .url(com.evdavan.william.enviroment.Host.setPublicGTUrl())
                .content(jsonBody.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GtSetActivity.SetPublicLinkCallback());
    }

    //提示错误
    public void showProblem(String str) {
        // Plain notice with one OK button; any failure building the dialog is ignored.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(GtSetActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode),
                    null);
            builder.setMessage(str);
            builder.show();
        } catch (Exception ee) {

        }
    }



    /**
     * 设置公摊
     */
    public class SetPublicLinkCallback extends com.zhy.http.okhttp.callback.Callback<Map> {
        /**
         * A 200 result sends code 2, whose dialog closes the activity; any other result or an
         * unreadable body shows a toast and keeps the screen open for another try.
         */
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map json = null;

            try {

                String b = response.body().string();

                response.headers().toString();
                json = JSONObject.parseObject(b);

                if ((int) json.get("result") == 200) {

                    msg.what = 2;
                    msg.obj = getString(R.string.设置成功);
                    uiHandler.sendMessage(msg);
                } else {

                    String error = ErrorCodeUtils.getError(GtSetActivity.this, (int) json.get("result"), json.get("value"));
                    msg.obj = GtSetActivity.this.getString(R.string.requestfailed) + error;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception ee) {

                msg.obj = GtSetActivity.this.getString(R.string.glgterror);
                uiHandler.sendMessage(msg);
            }



            return json;
        }

        public void onError(Call call, Exception e, int id) {

            Message msg = uiHandler.obtainMessage();
            msg.obj = GtSetActivity.this.getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",GtSetActivity.this.getString(R.string.requestfailed) + e.getMessage());
        }

        public void onResponse(Map response, int id) {
            Log.e("TAG","onResponse："+"complete");
        }
    }



    /**
     * Help text by index: 0–2 come from the three question icons set up in initView, 3 depends on
     * the current mode, and any index outside 0–5 gives a dialog with no message.
     */
    public void showQuestion(int i) {
        /*
         *帮助对话框，指导用户对项目的设置
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(GtSetActivity.this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.zhidaole),
                null);
        if (i == 0) {
            //此为分摊权重固定
            builder.setMessage(getString(R.string.分摊比例固定));
        } else if (i == 1) {
            //分摊权重根据电或水表动态调整
            builder.setMessage(getString(R.string.分摊比例根据电_水表));
        } else if (i == 2) {
            //此处将选择的设备的公摊表使用量扣除
            builder.setMessage(getString(R.string.在进行公摊前公摊表的使用量会先减去这里选择的表的使用量然后再进行公摊));
        } else if (i == 3) {
            //扣费权重


            if(rb_precent0.isChecked()){
                builder.setMessage(getString(R.string.输入的数字作为每个表的扣费占比));
            }else {
                builder.setMessage(getString(R.string.扣费比例以下面选择的设备的使用量成正比));
            }


        } else if (i == 4) {
            //有些内机在待机的时候也会用电
            builder.setMessage(getString(R.string.由于部分内机在待机状态下也会用电));
        } else if (i == 5) {
            //只有勾选了才会变更公摊设置

            builder.setMessage(getString(R.string.勾选后才会启用公摊功能));
        }

        builder.show();
    }
}
