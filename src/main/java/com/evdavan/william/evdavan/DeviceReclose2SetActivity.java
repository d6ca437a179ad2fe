/*
 * Shows and edits a meter's reclose and protection settings, which the server holds as one hex
 * string. On creation the activity posts the login id and meter id to a read URL. The reply's
 * value.oth.otherComVal2 string is decoded into six checkboxes and seven number fields. On submit
 * the fields are checked, encoded back into the same layout plus two closing characters, and
 * posted as "val" to a set URL. Both HTTP callbacks turn the reply into a Message for uiHandler,
 * which shows an error dialog, closes the screen after a save, or fills the form.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class DeviceReclose2SetActivity extends AppCompatActivity {
    /**
     * Meter passed in by the caller under the "meterInfo" extra; both requests send its ID as
     * "metid".
     */
    private MeterResponse meterInfo;

    /**
     * Each of the first five checkboxes is the enable flag that comes just before one number field
     * in the hex string; ck_zdms is the flag that follows the two short fields.
     */
    private CheckBox ck_cdysn;
    private CheckBox ck_ddysn;
    private CheckBox ck_cfzsn;
    private CheckBox ck_cwdsn;
    private CheckBox ck_ldlsn;
    private CheckBox ck_zdms;
    private EditText et_dysx;
    private EditText et_dyxx;
    private EditText et_zddl;
    private EditText et_wdss;
    private EditText et_ldlsx;
    private EditText et_dzys;
    private EditText et_chzcs;
    private Button btn_submit;
    /**
     * Shown only while the initial read is pending; uiHandler dismisses it when any reply message
     * arrives.
     */
    private ProgressDialog waitingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reclose2_set);

        meterInfo = (MeterResponse) this.getIntent()
                .getSerializableExtra("meterInfo");

        // The dialog and meterInfo must exist before initView, because initView ends by calling
        // readreclose, which shows the dialog and reads the meter ID.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        initView();
    }
    /**
     * Callbacks hand results here so the views are touched on the thread that created the
     * activity. what = 0 shows an alert with the text, 1 shows a toast and closes the screen, and
     * 2 decodes a read reply into the form.
     */
    public Handler uiHandler = new Handler( new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // A save reply arrives without the dialog having been shown, and a cancelled
                // dialog is already gone, so any failure here is ignored.
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            switch (msg.what) {
                case 0: {
                    String objstr = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceReclose2SetActivity.this);

                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), null);
                    builder.setMessage(objstr);
                    // A reply can arrive after the user has left the screen; no dialog is built on
                    // a destroyed activity.
                    if (!isDestroyed()) builder.show();
                }
                break;
                case 1: {
                    String objstr = (String) msg.obj;
                    Toast.makeText(DeviceReclose2SetActivity.this, objstr, Toast.LENGTH_SHORT).show();
                    // Closing after a successful save returns the user to the previous screen.
                    finish();
                }
                break;
                case 2: {
                    String objstr = (String) msg.obj;
                    // obj holds the raw otherComVal2 hex string from the read reply.
                    updatedata(objstr);
                }
                default:
                    break;
            }
            return false;
        }
    });
    private void initView() {
        ck_cdysn  = (CheckBox) findViewById(R.id.ck_cdysn);
        ck_ddysn  = (CheckBox) findViewById(R.id.ck_ddysn);
        ck_cfzsn = (CheckBox) findViewById(R.id.ck_cfzsn);
        ck_cwdsn = (CheckBox) findViewById(R.id.ck_cwdsn);
        ck_ldlsn = (CheckBox) findViewById(R.id.ck_ldlsn);
        ck_zdms = (CheckBox) findViewById(R.id.ck_zdms);

        et_dysx = findViewById(R.id.et_dysx);
        et_dyxx = findViewById(R.id.et_dyxx);
        et_zddl = findViewById(R.id.et_zddl);
        et_wdss = findViewById(R.id.et_wdss);
        et_ldlsx = findViewById(R.id.et_ldlsx);
        et_dzys = findViewById(R.id.et_dzys);
        et_chzcs = findViewById(R.id.et_chzcs);

        btn_submit = (Button)findViewById(R.id.btn_submit);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkSubmitData())
                    reclose2Set();
            }
        });

        // The read starts only after every view is bound, so updatedata has fields to fill.
        readreclose();
    }
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.tongxunzhongqingbaochishebeizaixian));
        waitingDialog.setIndeterminate(true);
        // Back or the cancel button only hides the dialog; the request keeps running and its reply
        // is still handled.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

        });

        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }
    /**
     * Handles the save reply. A result code of 200 becomes a what = 1 message, and any other code,
     * parse failure or missing field becomes a what = 0 message with error text.
     */
    private class reclose2SetCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map result = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String body = response.body().string();
                String header = response.headers().toString();
                result = JSONObject.parseObject(body);

                // A missing "result" key makes the cast throw, and the catch below reports it as a
                // failed request.
                if ((Integer) result.get("result") == 200) {
                    msg.what = 1;
                    msg.obj = getString(R.string.shezhichenggong);
                } else {
                    // For a non-200 code, the code and the "value" payload go to
                    // ErrorCodeUtils.getError, and its text is appended to the failure prefix.
                    String errmsg = ErrorCodeUtils.getError(DeviceReclose2SetActivity.this,
                            (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qqsb) + errmsg;
                }
                uiHandler.sendMessage(msg);

            } catch (Exception e) {
                msg.obj = getString(R.string.qqsb) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The parsed map, or null after a failure, goes on to onResponse, which only logs.
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", "2131757028" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
    /**
     * Emptiness is checked first, in form order. The first empty field shows its prompt and stops
     * the submit. Then each value must be a whole number that fits its place in "val": 0..65535,
     * or 0..255 for the action delay and the reclose count.
     */
    private boolean checkSubmitData() {
        if(et_dysx.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshurudianyashagnxian));
            return false;
        }
        if(et_dyxx.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshuru1dianyaxiaxian));
            return false;
        }
        if(et_zddl.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshuruzuidadianliu));
            return false;
        }
        if(et_wdss.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshuruwendushagnxian));
            return false;
        }
        if(et_ldlsx.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshuruloudianliushagnxian));
            return false;
        }
        if(et_dzys.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshurudongzuoyanshi));
            return false;
        }
        if(et_chzcs.getText().toString().equals("")){
            showQuestion(getString(R.string.qingshuruchonghezhacishu));
            return false;
        }
        EditText[] fields = {et_dysx, et_dyxx, et_zddl, et_wdss, et_ldlsx, et_dzys, et_chzcs};
        for (int i = 0; i < fields.length; i++) {
            // Indexes 0 to 4 are the fields written as four hex digits; 5 and 6 (action delay and
            // reclose count) are written as two.
            int max = i < 5 ? 0xFFFF : 0xFF;
            try {
                int value = Integer.parseInt(fields[i].getText().toString());
                if (value >= 0 && value <= max) continue;
            } catch (NumberFormatException e) {
            }
            // Text that is not a number and a number out of range both end here; e.g. "70000" in
            // the first field shows the range 0~65535.
            showQuestion(getString(R.string.shujushurucuowu) + "，" + getString(R.string.fanwei) + " 0~" + max);
            return false;
        }
        return true;
    }
    protected void reclose2Set() {
        JSONObject data = new JSONObject();
        data.put("loginid", Host.getLoginid());
        data.put("metid", meterInfo.getMeterID().toString());

        // Builds the 38-character "val" string. Each of the five flag plus value pairs takes six
        // characters, "31" for a checked box or "30" otherwise, then four hex digits. For example,
        // a checked box with 264 gives "310108". After those 30 characters come the two-digit
        // delay and count, the ck_zdms flag and "FF".
        String tmp="";
        if(ck_cdysn.isChecked()){
            tmp += "31";
        }
        else
            tmp += "30";
        // %04X gives four digits for 0..65535, e.g. 264 -> "0108". checkSubmitData keeps every
        // value in that range, so no field shifts.
        tmp += String.format("%04X", Integer.parseInt(et_dysx.getText().toString()));
        if(ck_ddysn.isChecked()){
            tmp += "31";
        }
        else
            tmp += "30";
        tmp += String.format("%04X", Integer.parseInt(et_dyxx.getText().toString()));
        if(ck_cfzsn.isChecked()){
            tmp += "31";
        }
        else
            tmp += "30";
        tmp += String.format("%04X", Integer.parseInt(et_zddl.getText().toString()));
        if(ck_cwdsn.isChecked()){
            tmp += "31";
        }
        else
            tmp += "30";
        tmp += String.format("%04X", Integer.parseInt(et_wdss.getText().toString()));
        if(ck_ldlsn.isChecked()){
            tmp += "31";
        }
        else
            tmp += "30";
        tmp += String.format("%04X", Integer.parseInt(et_ldlsx.getText().toString()));
        // These two fields have two hex digits, which checkSubmitData allows for by keeping them to
        // 0..255, e.g. 10 -> "0A".
        tmp += String.format("%02X", Integer.parseInt(et_dzys.getText().toString()));
        tmp += String.format("%02X", Integer.parseInt(et_chzcs.getText().toString()));
        if(ck_zdms.isChecked()){
            tmp += "31";
        }
        else
            tmp += "30";
        // updatedata reads only the first 36 characters, so these two are written but never read
        // back.
        tmp += "FF";

        data.put("val", tmp);

        // No waiting dialog is shown for the save; the reply's message alone reports the outcome.
        OkHttpUtils.postString().url(Host.reclose2SetUrl())
                .content(data.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new reclose2SetCallback());
    }
    /**
     * Asks the server for the meter's stored settings. readrecloseCallback turns the reply into a
     * what = 2 message carrying otherComVal2, or into a what = 0 error.
     */
    protected void readreclose() {
        waitingDialog.show();

        JSONObject data = new JSONObject();
        data.put("loginid", Host.getLoginid());
        data.put("metid", meterInfo.getMeterID().toString());

        OkHttpUtils.postString().url(Host.reclose2ReadUrl())
                .content(data.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new readrecloseCallback());
    }
    private class readrecloseCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            JSONObject result = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String body = response.body().string();
                String header = response.headers().toString();
                result = JSONObject.parseObject(body);

                String resstr = "";
                if ((Integer) result.get("result") == 200) {
                    // what is set before value.oth is read, so a reply missing those objects
                    // throws with what already at 2.
                    msg.what = 2;
                    JSONObject value = result.getJSONObject("value");
                    JSONObject oth = value.getJSONObject("oth");
                    resstr = oth.get("otherComVal2").toString();
                    msg.obj = resstr;
                } else {
                    String errmsg = ErrorCodeUtils.getError(DeviceReclose2SetActivity.this,
                            (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qqsb) + "! " + errmsg;
                }
                uiHandler.sendMessage(msg);

            } catch (Exception e) {
                // Resets what to 0 because the try may have set it to 2; otherwise an error text
                // would be passed to updatedata as if it were hex.
                msg.what = 0;
                msg.obj = getString(R.string.qqsb) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // A network failure or timeout on the read shows an alert and leaves the form empty.
            msg.obj = getString(R.string.qingqiushibai)+  ", " + e.getMessage();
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
     * Used only by checkSubmitData, which runs from a button click while the activity is showing,
     * so no isDestroyed check is made here.
     */
    private void showQuestion(String strQuestion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceReclose2SetActivity.this);

        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(strQuestion);
        builder.show();
    }
    /**
     * Reverses reclose2Set's encoding, reading characters 0 to 35 by fixed offsets. A
     * two-character flag equal to 0x31 checks its box, and any other value clears it. For example,
     * "310108" checks ck_cdysn and puts 264 in et_dysx. The string must hold valid hex at every
     * offset read.
     */
    private void updatedata(String otherComVal2) {
            String result=otherComVal2;

            if(Integer.parseInt(result.substring(0, 2),16) == 0x31){
                ck_cdysn.setChecked(true);
            }
            else
                ck_cdysn.setChecked(false);
            et_dysx.setText(""+Integer.parseInt(result.substring(2,6),16));
            if(Integer.parseInt(result.substring(6, 8),16) == 0x31){
                ck_ddysn.setChecked(true);
            }else
                ck_ddysn.setChecked(false);
            et_dyxx.setText(""+Integer.parseInt(result.substring(8,12),16));
            if(Integer.parseInt(result.substring(12, 14),16) == 0x31){
                ck_cfzsn.setChecked(true);
            }else
                ck_cfzsn.setChecked(false);
            et_zddl.setText(""+Integer.parseInt(result.substring(14,18),16));
            if(Integer.parseInt(result.substring(18, 20),16) == 0x31){
                ck_cwdsn.setChecked(true);
            }else
                ck_cwdsn.setChecked(false);
            et_wdss.setText(""+Integer.parseInt(result.substring(20,24),16));

            if(Integer.parseInt(result.substring(24, 26),16) == 0x31){
                ck_ldlsn.setChecked(true);
            }else
                ck_ldlsn.setChecked(false);
            et_ldlsx.setText(""+Integer.parseInt(result.substring(26,30),16));
            // The delay and count take two hex digits each, at 30..31 and 32..33; e.g. "0A" shows
            // as 10.
            et_dzys.setText(""+Integer.parseInt(result.substring(30,32),16));
            et_chzcs.setText(""+Integer.parseInt(result.substring(32,34),16));

            if(Integer.parseInt(result.substring(34, 36),16) == 0x31){
                ck_zdms.setChecked(true);
            }else
                ck_zdms.setChecked(false);

            // The toast comes only after every field has been filled; a parse error stops the
            // method before it is reached.
            Toast.makeText(DeviceReclose2SetActivity.this, getString(R.string.jiazaichenggong), Toast.LENGTH_SHORT).show();
    }
}
