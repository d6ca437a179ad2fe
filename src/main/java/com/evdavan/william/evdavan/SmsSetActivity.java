/*
 * Lets the user edit one category of SMS alert settings, carried in a SmsResponse passed through
 * the intent and chosen by the integer "type" extra (2, 3, 4 or 6). dealSms builds the screen for
 * that type: it checks the radio button that matches the stored level and, for the list types,
 * merges the item list with its per-item flag list by "mi" into list, which feeds the adapter.
 * Radio clicks write a level into smsInfo, and checkbox clicks set one flag on the adapter's
 * listTab rows, then updateCnt recounts and serlist re-filters. editSms posts every section to
 * Host.getSmsEditUrl(), and editSmsCallback reports back through uiHandler, which either closes
 * the screen or shows an alert.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.smsSetAdapter;
import com.evdavan.william.entity.bean.SmsResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class SmsSetActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by the back button, the search clear button and the search action; whenever check()
     * returns true, the listener returns without acting.
     */
    AntiShake onlyClickOne = new AntiShake();
    private ProgressDialog waitingDialog;
    private TextView tv_toolbar_title;
    private ListView lv;
    private Button btn_edit;
    /**
     * Settings read from the "smsInfo" intent extra; onClick and dealSms write levels into it, and
     * editSms reads them back to build the request.
     */
    private SmsResponse smsInfo;
    private CheckBox ck_os,ck_ov,ck_trans_os,ck_trans_ov,ck_us,ck_uv;
    private RadioButton r_1, r_2, r_3, r_4;
    private TextView tv_mtp,tv_cnt,tv_nodata;
    private smsSetAdapter adapter = null;//自定义适配器
    /**
     * Merged rows for the current type. dealSms replaces it with a new list and assigns it to
     * adapter.list; checkbox clicks change its JSONObjects in place, and editSms sends their
     * flags.
     */
    private List<JSONObject> list = new ArrayList<>();

    EditText et_search;
    ImageButton ib_cal;
    LinearLayout ll_list,ll_trans,ll_search;

    /**
     * Taken from the "type" extra, with 0 when it is absent; dealSms and editSms handle 2, 3, 4
     * and 6.
     */
    public int smsInfoType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before the type check so that every view field is bound before dealSms
        // reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsset);
        smsInfo = (SmsResponse) getIntent().getSerializableExtra("smsInfo");
        smsInfoType = getIntent().getIntExtra("type",0);
        initView();
        // A missing or zero type closes the screen. dealSms still runs, finds no matching branch
        // and calls finish again.
        if (smsInfoType==0){
            finish();
        }
        dealSms();
    }

    /**
     * Binds the views and registers this activity as the click listener for the four flag
     * checkboxes, the four radio buttons and the edit button. ck_trans_os and ck_trans_ov get no
     * listener; editSms reads their checked state only when it builds the request.
     */
    private void initView(){
        lv = (ListView) findViewById(R.id.lv_list);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        ck_trans_os = (CheckBox) findViewById(R.id.ck_trans_os);
        ck_trans_ov = (CheckBox) findViewById(R.id.ck_trans_ov);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_mtp = (TextView) findViewById(R.id.tv_mtp);
        tv_cnt = (TextView) findViewById(R.id.tv_cnt);
        ck_os = (CheckBox) findViewById(R.id.ck_os);
        ck_ov = (CheckBox) findViewById(R.id.ck_ov);
        ck_us = (CheckBox) findViewById(R.id.ck_us);
        ck_uv = (CheckBox) findViewById(R.id.ck_uv);
        ib_cal = (ImageButton) findViewById(R.id.ib_cal);
        et_search = (EditText) findViewById(R.id.et_search);
        r_1 = (RadioButton) findViewById(R.id.r_1);
        r_2 = (RadioButton) findViewById(R.id.r_2);
        r_3 = (RadioButton) findViewById(R.id.r_3);
        r_4 = (RadioButton) findViewById(R.id.r_4);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        ll_trans = (LinearLayout) findViewById(R.id.ll_trans);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        ck_os.setOnClickListener(this);
        ck_ov.setOnClickListener(this);
        ck_us.setOnClickListener(this);
        ck_uv.setOnClickListener(this);
        r_1.setOnClickListener(this);
        r_2.setOnClickListener(this);
        r_3.setOnClickListener(this);
        r_4.setOnClickListener(this);
        btn_edit.setOnClickListener(this);

        // The dialog has to exist before setWaitingDialog configures it through the field.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // The back arrow closes the screen, unless onlyClickOne reports a repeated click.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                finish();
            }
        });

        //转化列表页面查找框使用
        ib_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search text, hides the keyboard if the field has focus, then calls
                // serlist. With empty text, serlist shows every row and hides this button again.
                if (onlyClickOne.check()) return;
                et_search.setText("");
                //关闭软键盘
                if (et_search.hasFocus()) {
                    //设置隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                }
                serlist();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The anti-shake check runs before the action test, so a rapid second editor event
                // of any kind is swallowed and reported as unhandled.
                if (onlyClickOne.check()) return false;
                // Only the search action filters the list. Other actions return false, so the
                // editor handles them itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //关闭软键盘
                    //设置隐藏软键盘
                    InputMethodManager imm = (InputMethodManager)et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                    serlist();
                    return true;
                }
                return false;
            }
        });


        // Account type 6 hides the us and uv checkboxes. Rows can still hold us or uv values from
        // the server, and editSms still sends them.
        if(Host.getAccType()==6){
            ck_us.setVisibility(View.GONE);
            ck_uv.setVisibility(View.GONE);
        }else {
            ck_us.setVisibility(View.VISIBLE);
            ck_uv.setVisibility(View.VISIBLE);
        }
        // The adapter starts on the empty initial list. dealSms later gives it the merged rows.
        adapter = new smsSetAdapter(SmsSetActivity.this,R.layout.smsset_item,list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.list = list;
    }

    //设置等待框
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        //给进度条添加取消按钮
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    //接收子线程的信息，以处理UI
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message means the request has ended, so the wait dialog is dismissed before
            // either outcome is shown.
            waitingDialog.dismiss();
            String messages = "";
            switch (msg.what){
                case 0:
                    // For what 0, obj carries the failure text built by the callback. A null obj
                    // shows nothing.
                    messages = (String)msg.obj;
                    if(messages!=null)showProblem(messages);
                    break;
                case 7:
                    // For what 7, a fixed success toast is shown and the screen closes. The obj
                    // text set in the callback is not used here.
                    Toast.makeText(SmsSetActivity.this, getString(R.string.xiugaichenggong)+"！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_edit:
                editSms();
                break;
            case R.id.r_1:
                if(smsInfoType==2){
                    smsInfo.setLow(1);
                }
                else if(smsInfoType==3){
                    smsInfo.setSteal(1);
                }
                else if(smsInfoType==4){
                    smsInfo.setTrans(1);
                }
                else if(smsInfoType==6){
                    smsInfo.setRmdue((Integer) 1);
                }
                break;
            case R.id.r_2:
                if(smsInfoType==2){
                    smsInfo.setLow(2);
                }
                else if(smsInfoType==3){
                    smsInfo.setSteal(2);
                }
                else if(smsInfoType==4){
                    smsInfo.setTrans(2);
                }
                else if(smsInfoType==6){
                    smsInfo.setRmdue((Integer) 2);
                }
                break;
            case R.id.r_3:
                if(smsInfoType==2){
                    smsInfo.setLow(3);
                }
                else if(smsInfoType==3){
                    smsInfo.setSteal(3);
                }
                else if(smsInfoType==4){
                    smsInfo.setTrans(3);
                }
                else if(smsInfoType==6){
                    smsInfo.setRmdue((Integer) 3);
                }
                break;
            case R.id.r_4:
                if(smsInfoType==2){
                    smsInfo.setLow(4);
                }
                else if(smsInfoType==3){
                    smsInfo.setSteal(4);
                }
                else if(smsInfoType==4){
                    smsInfo.setTrans(4);
                }
                else if(smsInfoType==6){
                    smsInfo.setRmdue((Integer) 4);
                }
                break;
            case R.id.ck_os:
                // The checkbox state becomes 1 or 0. Each row of list whose "mi" matches an entry
                // of adapter.listTab gets that value as "os". The inner break stops at the first
                // match, so only the first of several rows with the same mi is changed.
                int cknow1 = ck_os.isChecked()?1:0;
                for (JSONObject j:adapter.listTab) {
                    for (JSONObject jj:list) {
                        if (jj.getLongValue("mi")==j.getLongValue("mi")){
                            jj.put("os",cknow1);
                            break;
                        }
                    }
                }
                // The count is rebuilt from the whole list, not just the filtered rows, and
                // serlist reloads the adapter so the new flag values show.
                updateCnt();
                serlist();
                break;
            case R.id.ck_ov:
                // Same as the os case, but writes "ov".
                int cknow2 = ck_ov.isChecked()?1:0;
                for (JSONObject j:adapter.listTab) {
                    for (JSONObject jj:list) {
                        if (jj.getLongValue("mi")==j.getLongValue("mi")){
                            jj.put("ov",cknow2);
                            break;
                        }
                    }
                }
                updateCnt();
                serlist();
                break;
            case R.id.ck_us:
                // Same pattern for "us". The checkbox is hidden for account type 6.
                int cknow3 = ck_us.isChecked()?1:0;
                for (JSONObject j:adapter.listTab) {
                    for (JSONObject jj:list) {
                        if (jj.getLongValue("mi")==j.getLongValue("mi")){
                            jj.put("us",cknow3);
                            break;
                        }
                    }
                }
                updateCnt();
                serlist();
                break;
            case R.id.ck_uv:
                // Same pattern for "uv". The checkbox is hidden for account type 6.
                int cknow4 = ck_uv.isChecked()?1:0;
                for (JSONObject j:adapter.listTab) {
                    for (JSONObject jj:list) {
                        if (jj.getLongValue("mi")==j.getLongValue("mi")){
                            jj.put("uv",cknow4);
                            break;
                        }
                    }
                }
                updateCnt();
                serlist();
                break;
        }
    }

    /**
     * Rebuilds the adapter from list using the search text. Empty text shows all rows and hides
     * the clear button. Otherwise a row is kept when the text appears in its fields joined into
     * one string. For example, mi 12 and mn "34" join to "1234", which matches "23", because a
     * match can cross field boundaries. A missing field joins as the text "null".
     */
    private void serlist(){
        adapter.clear();
        int len = 0;
        if(et_search.getText().toString().equals("") ){
            ib_cal.setVisibility(View.INVISIBLE);
            adapter.addAll(list);
            len = list.size();
        }else{
            ib_cal.setVisibility(View.VISIBLE);
            List<JSONObject> listTemp = new ArrayList<>();
            for (JSONObject smses :
                    list) {
                // Type 6 searches mi, rtw, rn, ui, un and ut. The other types search mi, mn, ui,
                // un and ut.
                if (smsInfoType==6){
                    if ((smses.getLongValue("mi")+smses.getString("rtw")+smses.getString("rn")+
                            smses.getString("ui")+smses.getString("un")+smses.getString("ut"))
                            .contains(et_search.getText())){
                        listTemp.add(smses);
                    }
                }else {
                    if ((smses.getLongValue("mi")+smses.getString("mn")+
                            smses.getString("ui")+smses.getString("un")+smses.getString("ut"))
                            .contains(et_search.getText())){
                        listTemp.add(smses);
                    }
                }
            }
            len = listTemp.size();
            adapter.addAll(listTemp);
        }
        adapter.notifyDataSetChanged();
        // The count of rows actually added decides whether the list or the no-data text is shown.
        if (len==0){
            lv.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        }else {
            lv.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the screen for the current type, and any type other than 2, 3, 4 or 6 closes the
     * screen. A stored level of 0 counts as unset: it becomes 1 and r_1 is checked. Any value
     * other than 1, 2 or 3, such as 7, checks r_4.
     */
    private void dealSms() {
        if (smsInfoType == 2) {
            tv_toolbar_title.setText(getString(R.string.didian) + "(" + getString(R.string.shui) + ")" + getString(R.string.liangdixing));
            ll_list.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            ll_trans.setVisibility(View.GONE);
            if (smsInfo.getLow() == 0) {
                smsInfo.setLow(1);
                r_1.setChecked(true);
            } else {
                if (smsInfo.getLow() == 1) {
                    r_1.setChecked(true);
                } else if (smsInfo.getLow() == 2) {
                    r_2.setChecked(true);
                } else if (smsInfo.getLow() == 3) {
                    r_3.setChecked(true);
                } else {
                    r_4.setChecked(true);
                }
            }
            // Each item from getMets becomes a row, copied through a JSON round trip so that later
            // edits never touch smsInfo's objects. If a getMetslow entry has the same mi, the row
            // becomes a copy of that entry, with ui, un and ut taken from the item.
            list = new ArrayList<>();
            int cnt = 0;
            for (Object o : smsInfo.getMets()) {
                JSONObject s = JSON.parseObject(JSON.toJSONString(o));
                for (Object oo : smsInfo.getMetslow()) {
                    // Every item must carry "mi", because getLong returns null for a missing key
                    // and equals is then called on null. The casts require each flag entry to be a
                    // JSONObject.
                    if (s.getLong("mi").equals(((JSONObject) oo).getLong("mi"))) {
                        s = JSON.parseObject(JSON.toJSONString(oo));
                        s.put("ui", ((JSONObject) o).getString("ui"));
                        s.put("un", ((JSONObject) o).getString("un"));
                        s.put("ut", ((JSONObject) o).getString("ut"));
                        // The search stops at the first match that has a flag set, and that match
                        // counts once. A match without flags lets the loop continue, so a later
                        // entry with the same mi replaces it. For example, items 5 and 6 with
                        // flags {mi 5, ov 1} give a count of 1, and row 6 keeps the plain item.
                        if (s.getIntValue("os") == 1 || s.getIntValue("ov") == 1 || s.getIntValue("us") == 1 || s.getIntValue("uv") == 1) {
                            cnt++;
                            break;
                        }
                    }
                }
                list.add(s);
            }
            // The count text joins fixed string resources around the number of flagged rows.
            tv_cnt.setText(getString(R.string.yishua) + cnt + getString(R.string.tai));
            tv_mtp.setText(getString(R.string.shebei));
            // Points the adapter at the new list, then clears it and reloads it from that list.
            adapter.list = list;
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            if (list.size() == 0) {
                lv.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
        }
        else if(smsInfoType==3){
            // Same flow as type 2, but the level is steal and the flag entries come from
            // getMetsste.
            tv_toolbar_title.setText(getString(R.string.qiedian)+"("+getString(R.string.shui)+")"+getString(R.string.dixing));
            ll_list.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            ll_trans.setVisibility(View.GONE);
            if(smsInfo.getSteal()==0){
                smsInfo.setSteal(1);
                r_1.setChecked(true);
            }
            else{
                if(smsInfo.getSteal()==1){
                    r_1.setChecked(true);
                }
                else if(smsInfo.getSteal()==2){
                    r_2.setChecked(true);
                }
                else if(smsInfo.getSteal()==3){
                    r_3.setChecked(true);
                }
                else{
                    r_4.setChecked(true);
                }
            }
            list = new ArrayList<>();
            int cnt = 0;
            for (Object o:smsInfo.getMets()
                    ) {
                JSONObject s = JSON.parseObject(JSON.toJSONString(o));
                for (Object oo:smsInfo.getMetsste()
                        ) {
                    if (s.getLong("mi").equals(((JSONObject) oo).getLong("mi"))){
                        s = JSON.parseObject(JSON.toJSONString(oo));
                        s.put("ui",((JSONObject) o).getString("ui"));
                        s.put("un",((JSONObject) o).getString("un"));
                        s.put("ut",((JSONObject) o).getString("ut"));
                        if (s.getIntValue("os") == 1 || s.getIntValue("ov") == 1 || s.getIntValue("us") == 1 || s.getIntValue("uv") == 1){
                            cnt++;
                            break;
                        }
                    }
                }
                list.add(s);
            }
            tv_cnt.setText(getString(R.string.yishua)+cnt+getString(R.string.tai));
            tv_mtp.setText(getString(R.string.shebei));
            adapter.list = list;
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            if (list.size()==0){
                lv.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }else {
                lv.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
        }
        else if(smsInfoType==4){
            // The transfer type has no list or search; its two checkboxes ck_trans_os and
            // ck_trans_ov stand for a single flag entry.
            tv_toolbar_title.setText(getString(R.string.zhuaizhangyichangdix));
            ll_list.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            ll_trans.setVisibility(View.VISIBLE);
            // An unset level defaults to 1 and clears both checkboxes.
            if (smsInfo.getTrans()==0){
                smsInfo.setTrans(1);
                r_1.setChecked(true);
                ck_trans_os.setChecked(false);
                ck_trans_ov.setChecked(false);
            }else {
                if (smsInfo.getTrans()==1){
                    r_1.setChecked(true);
                }else if(smsInfo.getTrans()==2){
                    r_2.setChecked(true);
                }else if(smsInfo.getTrans()==3){
                    r_3.setChecked(true);
                }else {
                    r_4.setChecked(true);
                }
                // The unchecked cast needs every element to be a JSONObject. Each entry overwrites
                // both checkboxes, so when there are several entries the last one decides.
                for (JSONObject oo:(Iterable<JSONObject>) (Iterable) smsInfo.getMetstrans()) {
                    if (oo.getIntValue("os") == 1) {
                        ck_trans_os.setChecked(true);
                    }else {
                        ck_trans_os.setChecked(false);
                    }
                    if (oo.getIntValue("ov") == 1) {
                        ck_trans_ov.setChecked(true);
                    }else {
                        ck_trans_ov.setChecked(false);
                    }
                }
            }
        }
        else if(smsInfoType==6){
            // Same flow as types 2 and 3, but the items come from getRoms, the flags from
            // getRomdue and the level from rmdue. The count suffix and label use different string
            // resources.
            tv_toolbar_title.setText(getString(R.string.fangzudaojidixing));
            ll_list.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            ll_trans.setVisibility(View.GONE);
            if(smsInfo.getRmdue()==0){
                smsInfo.setRmdue((Integer) 1);
                r_1.setChecked(true);
            }
            else{
                if(smsInfo.getRmdue()==1){
                    r_1.setChecked(true);
                }
                else if(smsInfo.getRmdue()==2){
                    r_2.setChecked(true);
                }
                else if(smsInfo.getRmdue()==3){
                    r_3.setChecked(true);
                }
                else{
                    r_4.setChecked(true);
                }
            }
            list = new ArrayList<>();
            int cnt =0;
            for (Object o:smsInfo.getRoms()
                    ) {
                JSONObject s = JSON.parseObject(JSON.toJSONString(o));
                for (Object oo:smsInfo.getRomdue()
                     ) {
                    if (s.getLong("mi").equals(((JSONObject) oo).getLong("mi"))){
                        s = JSON.parseObject(JSON.toJSONString(oo));
                        s.put("ui",((JSONObject) o).getString("ui"));
                        s.put("un",((JSONObject) o).getString("un"));
                        s.put("ut",((JSONObject) o).getString("ut"));
                        if (s.getIntValue("os") == 1 || s.getIntValue("ov") == 1 || s.getIntValue("us") == 1 || s.getIntValue("uv") == 1){
                            // Only rows with at least one flag equal to 1 are counted.
                            cnt++;//是否异常
                            break;
                        }
                    }
                }
                list.add(s);
            }
            tv_cnt.setText(getString(R.string.yishua)+cnt+getString(R.string.jian));
            tv_mtp.setText(getString(R.string.fangjian));
            adapter.list = list;
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            if (list.size()==0){
                lv.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }else {
                lv.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
        }else {
            finish();
        }
    }

    /**
     * Counts the rows of the full list, not the filtered view, that have at least one flag equal
     * to 1. Type 6 uses a different suffix resource from the other types.
     */
    public void updateCnt(){
        int cnt = 0;
        for (JSONObject s:list
        ) {
            if (s.getIntValue("os") == 1 || s.getIntValue("ov") == 1 || s.getIntValue("us") == 1 || s.getIntValue("uv") == 1){
                cnt++;//是否异常
            }
        }
        if (smsInfoType==6) {
            tv_cnt.setText(getString(R.string.yishua) + cnt + getString(R.string.jian));
        }else {
            tv_cnt.setText(getString(R.string.yishua) + cnt + getString(R.string.tai));
        }
    }

    /**
     * Shows the wait dialog and sends every section at once. Each level starts at 0 with an empty
     * array, then each section is filled in. The section for the current type comes from the
     * edited list or checkboxes. The other sections are rebuilt from smsInfo's stored arrays, so
     * they are sent back unchanged.
     */
    protected void editSms(){
        waitingDialog.show();
        JSONObject json = new JSONObject();
        json.put("loginid",Host.getLoginid());
        json.put("off",0);
        json.put("offmet",new JSONArray());
        json.put("low",0);
        json.put("lowmet",new JSONArray());
        json.put("steal",0);
        json.put("stealmet",new JSONArray());
        json.put("trans",0);
        json.put("transmet",new JSONArray());
        json.put("login",0);
        json.put("rmdue",0);
        json.put("romdue",new JSONArray());
        // A row is sent only if some flag is 1. It is then sent as {mi, os, ov, us, uv}, with each
        // flag reduced to 0 or 1. For example, os 1 and ov 2 send os 1 and ov 0, because only a
        // value equal to 1 counts.
        if (smsInfoType==2){
            // A level of 0 sends 0 and leaves lowmet as the empty array set above.
            if (smsInfo.getLow()==0){
                json.put("low",0);
            }else {
                json.put("low",smsInfo.getLow());
                JSONArray ja = new JSONArray();
                for (JSONObject oo:list) {
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1 || oo.getIntValue("us") == 1 || oo.getIntValue("uv") == 1){
                        JSONObject jo = new JSONObject();
                        jo.put("mi",oo.getLongValue("mi"));
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        if (oo.getIntValue("us") == 1){
                            jo.put("us",1);
                        }else {
                            jo.put("us",0);
                        }
                        if (oo.getIntValue("uv") == 1){
                            jo.put("uv",1);
                        }else {
                            jo.put("uv",0);
                        }
                        ja.add(jo);
                    }
                }
                json.put("lowmet",ja);
            }
        }else {
            // For the other types, the low flags come from smsInfo's getMetslow. These are the
            // server's stored entries, not the rows shown on this screen.
            if (smsInfo.getLow()==0){
                json.put("low",0);
            }else {
                json.put("low",smsInfo.getLow());
                JSONArray ja = new JSONArray();
                for (JSONObject oo:(Iterable<JSONObject>) (Iterable) smsInfo.getMetslow()) {
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1 || oo.getIntValue("us") == 1 || oo.getIntValue("uv") == 1){
                        JSONObject jo = new JSONObject();
                        jo.put("mi",oo.getLongValue("mi"));
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        if (oo.getIntValue("us") == 1){
                            jo.put("us",1);
                        }else {
                            jo.put("us",0);
                        }
                        if (oo.getIntValue("uv") == 1){
                            jo.put("uv",1);
                        }else {
                            jo.put("uv",0);
                        }
                        ja.add(jo);
                    }
                }
                json.put("lowmet",ja);
            }
        }
        // The steal section follows the same rules, taking rows from list for type 3 and from
        // getMetsste otherwise.
        if (smsInfoType==3){
            if (smsInfo.getSteal()==0){
                json.put("steal",0);
            }else {
                json.put("steal",smsInfo.getSteal());
                JSONArray ja = new JSONArray();
                for (JSONObject oo:list) {
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1 || oo.getIntValue("us") == 1 || oo.getIntValue("uv") == 1){
                        JSONObject jo = new JSONObject();
                        jo.put("mi",oo.getLongValue("mi"));
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        if (oo.getIntValue("us") == 1){
                            jo.put("us",1);
                        }else {
                            jo.put("us",0);
                        }
                        if (oo.getIntValue("uv") == 1){
                            jo.put("uv",1);
                        }else {
                            jo.put("uv",0);
                        }
                        ja.add(jo);
                    }
                }
                json.put("stealmet",ja);
            }
        }else {
            if (smsInfo.getSteal()==0){
                json.put("steal",0);
            }else {
                json.put("steal",smsInfo.getSteal());
                JSONArray ja = new JSONArray();
                for (JSONObject oo:(Iterable<JSONObject>) (Iterable) smsInfo.getMetsste()) {
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1 || oo.getIntValue("us") == 1 || oo.getIntValue("uv") == 1){
                        JSONObject jo = new JSONObject();
                        jo.put("mi",oo.getLongValue("mi"));
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        if (oo.getIntValue("us") == 1){
                            jo.put("us",1);
                        }else {
                            jo.put("us",0);
                        }
                        if (oo.getIntValue("uv") == 1){
                            jo.put("uv",1);
                        }else {
                            jo.put("uv",0);
                        }
                        ja.add(jo);
                    }
                }
                json.put("stealmet",ja);
            }
        }
        // For type 4, a single entry with mi 0 is built from the two checkboxes, with us and uv
        // always 0. If neither box is checked, transmet is sent as an empty array.
        if (smsInfoType==4){
            if (smsInfo.getTrans()==0){
                json.put("trans",0);
            }else {
                json.put("trans",smsInfo.getTrans());
                JSONArray ja = new JSONArray();
                if (ck_trans_os.isChecked()||ck_trans_ov.isChecked()){
                    JSONObject jo = new JSONObject();
                    jo.put("mi",0);
                    if (ck_trans_os.isChecked()){
                        jo.put("os",1);
                    }else {
                        jo.put("os",0);
                    }
                    if (ck_trans_ov.isChecked()){
                        jo.put("ov",1);
                    }else {
                        jo.put("ov",0);
                    }
                    jo.put("us",0);
                    jo.put("uv",0);
                    ja.add(jo);
                }
                json.put("transmet",ja);
            }
        }else {
            // For the other types, exactly one entry with mi 0 is always sent. It copies os and ov
            // only when getMetstrans holds exactly one entry with either flag equal to 1. No
            // entries, or several, send all flags as 0.
            if (smsInfo.getTrans()==0){
                json.put("trans",0);
            }else {
                json.put("trans",smsInfo.getTrans());
                JSONArray ja = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("mi",0);
                jo.put("os",0);
                jo.put("ov",0);
                jo.put("us",0);
                jo.put("uv",0);
                if (smsInfo.getMetstrans().size()==1){
                    JSONObject oo = smsInfo.getMetstrans().getJSONObject(0);
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1){
                        jo = new JSONObject();
                        jo.put("mi",0);
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        jo.put("us",0);
                        jo.put("uv",0);
                    }
                }
                ja.add(jo);
                json.put("transmet",ja);
            }
        }

        //room only
        if (smsInfoType==6){
            if (smsInfo.getRmdue()==0){
                json.put("rmdue",0);
            }else {
                json.put("rmdue",smsInfo.getRmdue());
                JSONArray ja = new JSONArray();
                for (JSONObject oo:list) {
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1 || oo.getIntValue("us") == 1 || oo.getIntValue("uv") == 1){
                        JSONObject jo = new JSONObject();
                        jo.put("mi",oo.getLongValue("mi"));
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        if (oo.getIntValue("us") == 1){
                            jo.put("us",1);
                        }else {
                            jo.put("us",0);
                        }
                        if (oo.getIntValue("uv") == 1){
                            jo.put("uv",1);
                        }else {
                            jo.put("uv",0);
                        }
                        ja.add(jo);
                    }
                }
                json.put("romdue",ja);
            }
        }else {
            if (smsInfo.getRmdue()==0){
                json.put("rmdue",0);
            }else {
                json.put("rmdue",smsInfo.getRmdue());
                JSONArray ja = new JSONArray();
                for (JSONObject oo:(Iterable<JSONObject>) (Iterable) smsInfo.getRomdue()) {
                    if (oo.getIntValue("os") == 1 || oo.getIntValue("ov") == 1 || oo.getIntValue("us") == 1 || oo.getIntValue("uv") == 1){
                        JSONObject jo = new JSONObject();
                        jo.put("mi",oo.getLongValue("mi"));
                        if (oo.getIntValue("os") == 1){
                            jo.put("os",1);
                        }else {
                            jo.put("os",0);
                        }
                        if (oo.getIntValue("ov") == 1){
                            jo.put("ov",1);
                        }else {
                            jo.put("ov",0);
                        }
                        if (oo.getIntValue("us") == 1){
                            jo.put("us",1);
                        }else {
                            jo.put("us",0);
                        }
                        if (oo.getIntValue("uv") == 1){
                            jo.put("uv",1);
                        }else {
                            jo.put("uv",0);
                        }
                        ja.add(jo);
                    }
                }
                json.put("romdue",ja);
            }
        }



        // The login value is passed through from smsInfo and is never edited on this screen.
        json.put("login",smsInfo.getLogin());
        // Posts the JSON body with 5-second connect, read and write timeouts. editSmsCallback
        // handles the reply.
        OkHttpUtils
                .postString()
                .url(Host.getSmsEditUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new editSmsCallback());
    }

    /**
     * Shows a dialog whose only button just closes it. It is skipped once the activity is
     * destroyed, since a late reply can arrive after finish.
     */
    private void showProblem(String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(text);
        if (!isDestroyed()) builder.show();
    }

    /**
     * Turns the edit reply into a uiHandler message. what 7 means the server returned result 200,
     * and what 0 means anything else.
     */
    public class editSmsCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // The message starts as a failure, so every path that does not reach result 200
            // reports as what 0.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map json = null;
            try {
                String bodyData = response.body().string();
                response.headers().toString();
                json = JSONObject.parseObject(bodyData);
                // The unboxing cast needs "result" to be an Integer. A missing value, a non-JSON
                // body or a failed body read throws, and the catch sends a generic failure.
                if ((int) json.get("result") == 200) {
                    message.what = 7;
                    message.obj = getString(R.string.xiugaichenggong) + "！";
                } else {
                    // For any result other than 200, ErrorCodeUtils turns the result code and
                    // "value" into the text that follows the failure prefix.
                    String error = ErrorCodeUtils.getError(SmsSetActivity.this, (Integer) json.get("result"), json.get("value"));
                    message.obj = getString(R.string.requestfailed) + error;
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(message);
            }
            // Returns null when parsing failed. onResponse ignores the value anyway.
            return json;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map s, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
