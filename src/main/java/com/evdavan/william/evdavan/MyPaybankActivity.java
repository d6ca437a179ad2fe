/*
 * Lets the logged-in user view, bind or change a payout bank card, and choose how settlements
 * arrive. onCreate builds the views and then calls getpayee. Each network callback reports its
 * result to uiHandler as a Message, whose what code selects the screen update: 0 error, 2 saved, 3
 * payee list, 22 code sent, 23 no SMS credit. A successful bind is the exception: it re-runs
 * getpayee instead of sending a message, so the list reply redraws the bound view. ada_mer is
 * filled from the list reply and sent when the settlement mode changes, and waitingDialog is
 * dismissed by whichever message arrives next.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AESUtil;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class MyPaybankActivity extends AppCompatActivity {
    EditText et_tel;
    Button btn_add;
    EditText et_certid;
    EditText et_cardname;
    EditText et_cardid;
    TextView tv_realname;
    TextView tv_account;
    Button btn_js;
    ImageView img_edit;
    LinearLayout ll_bind,ll_unbind,ll_js,ll_atonce,ll_t1,ll_old_yzm,ll_close;
    Button btn_gettel0;
    EditText et_tel_yzm;
    TextView tv_t1;
    CheckBox ck_atonce,ck_t1;
    /**
     * Shared by both buttons and both checkboxes, so a click on one control can cause a click on
     * another to be dropped while check() returns true.
     */
    AntiShake onlyClickOne = new AntiShake();
    private ProgressDialog waitingDialog;
    /**
     * Holds the wxAcc value of the bound payee entry and is sent as subMerId by editAtonce; it
     * stays empty until a list reply with a bound entry has been handled.
     */
    String ada_mer="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay_bank);
        initView();
        // The dialog must exist before getpayee runs, because uiHandler calls
        // waitingDialog.dismiss() for every message it handles.
        waitingDialog = new ProgressDialog(MyPaybankActivity.this);
        setWaitingDialog();
        getpayee();
    }

    protected void setWaitingDialog(){
        waitingDialog.setMessage(getString(R.string.jiazaizhong));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);//触摸外界设置无效，不可取消
        // The negative button has an empty listener, so pressing it only closes the dialog through
        // the platform's default button behaviour and does not cancel the pending request.
        waitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
    private void initView(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_add = (Button) findViewById(R.id.btn_add);
        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_certid = (EditText) findViewById(R.id.et_certid);
        et_cardname = (EditText) findViewById(R.id.et_cardname);
        et_cardid  = (EditText) findViewById(R.id.et_cardid);
        et_tel = (EditText) findViewById(R.id.et_tel);
        ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
        ll_unbind= (LinearLayout) findViewById(R.id.ll_unbind);
        ll_js = (LinearLayout) findViewById(R.id.ll_js);
        img_edit= (ImageView) findViewById(R.id.img_edit);
        btn_gettel0= (Button) findViewById(R.id.btn_gettel0);
        ll_old_yzm= (LinearLayout) findViewById(R.id.ll_old_yzm);
        et_tel_yzm= (EditText) findViewById(R.id.et_tel_yzm);
        tv_t1= (TextView) findViewById(R.id.tv_t1);
        ll_atonce= (LinearLayout) findViewById(R.id.ll_atonce);
        btn_js= (Button) findViewById(R.id.btn_js);
        ll_t1= (LinearLayout) findViewById(R.id.ll_t1);
        ck_atonce= (CheckBox) findViewById(R.id.ck_atonce);
        ck_t1= (CheckBox) findViewById(R.id.ck_t1);

        btn_js.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When check() reports a repeated click, the click is ignored and no second error
                // screen is opened.
                if (onlyClickOne.check()) {return;}
                Intent intent = new Intent(MyPaybankActivity.this,PayBankErrorActivity.class);
                startActivity(intent);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {return;}
                addbank();
            }
        });
        img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {return;}
                AlertDialog.Builder builder = new AlertDialog.Builder(MyPaybankActivity.this);
                builder.setTitle(getString(R.string.quedingxiugai));
                builder.setPositiveButton(getString(R.string.xiugai), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switches from the bound-card view to the empty bind form so the user can
                        // enter a new card; nothing is sent until btn_add is pressed.
                        ll_bind.setVisibility(View.GONE);
                        ll_js.setVisibility(View.GONE);
                        ll_unbind.setVisibility(View.VISIBLE);
                    }
                });
                builder.setNegativeButton(getString(R.string.buxiugai), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(getString(R.string.zhienngxiugaitongyige));
                builder.show();
            }
        });

        btn_gettel0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyPaybankActivity.this);
                builder.setTitle(getString(R.string.quedingfasong)+"?");
                builder.setMessage(getString(R.string.meifasongyitiiaodxin));
                builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after confirmation, because each press sends an SMS to the
                        // account's current phone.
                        sendOldTel();
                    }
                });
                builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        // Accounts of type 1 whose phone is not the fixed value must prove ownership with a code
        // sent to the old phone; addbank reads this row's visibility to decide whether that code
        // is required.
        if(Host.getAccType()==1&& !Host.getTel().equals("12345678900")) {
            ll_old_yzm.setVisibility(View.VISIBLE);
        }else{
            ll_old_yzm.setVisibility(View.GONE);
        }

        ck_atonce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself before onClick runs, so a rejected click
                // flips it back to keep the box in step with the server.
                if (onlyClickOne.check()) {ck_atonce.setChecked(!ck_atonce.isChecked());return;}
                // Worked mapping: ticking this box sends 1; unticking it sends 0 when ck_t1 is
                // ticked and 2 when it is not, so the T1 choice is kept.
                int atonce=0;
                if(ck_atonce.isChecked()){
                    // Same-day settlement makes the next-working-day options meaningless, so their
                    // row is hidden.
                    ll_t1.setVisibility(View.GONE);
                    atonce=1;
                }else{
                    ll_t1.setVisibility(View.VISIBLE);
                    atonce=ck_t1.isChecked()?0:2;


                }
                editAtonce(atonce);
            }
        });
        ck_t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) {ck_t1.setChecked(!ck_t1.isChecked());return;}
                int atonce=0;
                // Only reachable while ck_atonce is unticked, since ll_t1 is hidden otherwise;
                // ticked sends 0, unticked sends 2.
                if(ck_t1.isChecked()){
                    tv_t1.setText(getString(R.string.xiagegongzuorifenbi));
                    atonce=0;
                }else{
                    tv_t1.setText(getString(R.string.xiagegongzuorihebing));
                    atonce=2;
                }
                editAtonce(atonce);
            }
        });
    }
    public void showProblem(String mes ){
        // Any exception thrown while building or showing the dialog is swallowed, so a message
        // handled after the screen has gone does not crash the app.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyPaybankActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(mes);
            builder.show();
        }catch(Exception e){
        }
    }
    protected void getpayee(){
        JSONObject json = new JSONObject();
        json.put("loginid",Host.getLoginid());
        // Asks the server only for payee entries of types 3, 4, 5, 6 and 11; the case 3 handler
        // then shows the settlement options just for types 6 and 11.
        json.put("tp","3,4,5,6,11");
        OkHttpUtils
                .postString()
                .url(Host.loadOwnerPayeeUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getpayeeCallback());
    }
    /**
     * Handles the payee-list reply. parseNetworkResponse does all the work and hands its result to
     * uiHandler, because OkHttpUtils runs it off the main thread and views can't be touched there.
     */
    public class getpayeeCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            // Defaults to the error code, so any path that doesn't set another code shows msg.obj
            // in a dialog.
            msg.what = 0;
            JSONObject returnjsonobj = null;
            try {

                String returnInfo = response.body().string();
                String res_header = response.headers().toString();
                returnjsonobj = JSONObject.parseObject(returnInfo);
                // getIntValue returns 0 for a missing result, so a reply without that key takes
                // the error branch instead of throwing.
                if (returnjsonobj.getIntValue("result") == 200) {
                    // Passes the raw JSONArray on; case 3 walks it and casts each element to
                    // JSONObject.
                    msg.obj = returnjsonobj.getJSONArray("value");
                    msg.what = 3;
                    uiHandler.sendMessage(msg);

                }else{
                    // On this branch a missing result makes the Integer cast yield null, and any
                    // exception raised from it falls into the catch below.
                    String res = ErrorCodeUtils.getError(MyPaybankActivity.this,((Integer) returnjsonobj.get("result")),returnjsonobj.get("value"));
                    msg.obj = getString(R.string.qingqiushibai)+"! " + res;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse failures, such as a body that isn't JSON, give a null returnjsonobj and
                // reach this branch with the exception text.
                msg.obj = getString(R.string.qingqiuyichang)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return returnjsonobj;
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG","onResponse：complete");
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",getString(R.string.qingqiushibai)+"："+e.getMessage());
        }
    }

    protected void addbank(){
        // Fields are checked after trimming, but the untrimmed text is what gets sent, so leading
        // or trailing spaces reach the server.
        if(et_certid.getText().toString().trim().equals("") || et_cardid.getText().toString().trim().equals("") ||  et_cardname.getText().toString().trim().equals("")  || et_tel.getText().toString().trim().equals("")){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.shujubunengweikong);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }
        JSONObject json = new JSONObject();
        try {

            // card_name and legal_name both take the card-holder name field, so the two always
            // match.
            json.put("bank_acct_type", 2);
            json.put("legal_name", et_cardname.getText().toString());
            json.put("cert_id", et_certid.getText().toString());
            json.put("tel_no", et_tel.getText().toString());
            json.put("card_id", et_cardid.getText().toString());
            json.put("card_name", et_cardname.getText().toString());
            // The sign input is the owner id followed by phone, card number and holder name, in
            // that order; changing the order or the fields changes the signature the server
            // receives.
            String sss = AESUtil.aesEncrypt(Host.getOwnerID() + et_tel.getText().toString() + et_cardid.getText().toString() + et_cardname.getText().toString(), "YOUR_ADAPAY_SIGN_KEY");
            // The encrypted text is capped at 50 characters: a 64-character result is cut to its
            // first 50, while a 40-character result is sent whole.
            json.put("sign", sss.length() > 50 ? sss.substring(0, 50) : sss);
            json.put("ownerid", Host.getOwnerID());
            // Sent empty by default and replaced with the entered code only when the old-phone
            // code row is visible.
            json.put("telyzm", "");
            if(ll_old_yzm.getVisibility()!=View.GONE){
                if(et_tel_yzm.getText().toString().equals("")){
                    // This return comes before waitingDialog.show(), so an empty code shows the
                    // hint without leaving a spinner on screen.
                    showProblem(getString(R.string.qingshuruyanzhengma));
                    return;
                }else{
                    json.put("telyzm", et_tel_yzm.getText().toString());
                }
            }
        } catch (Exception e) {
            return;
        }
        // Shown before the request starts; it stays up until uiHandler handles the next message,
        // which on success is the list reply from the follow-up getpayee.
        runOnUiThread(() -> waitingDialog.show());
            OkHttpUtils
                .postString()
                .url(Host.getAdapayBindPayUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new addbankCallback());
    }

    /**
     * Handles the bind reply. A success sends no message itself; it starts a fresh payee-list
     * request, and that reply redraws the screen and dismisses the waiting dialog.
     */
    public class addbankCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject returnjsonobj = null;
            try {
                String returnInfo = response.body().string();
                String res_header = response.headers().toString();
                returnjsonobj = JSONObject.parseObject(returnInfo);
                if (returnjsonobj.getIntValue("result") == 200 ) {
                    getpayee();
                }else{
                    // Server messages that name form fields are rewritten with the on-screen
                    // labels; legal_name and card_name both become the holder-name label.
                    String res = ErrorCodeUtils.getError(MyPaybankActivity.this,((Integer) returnjsonobj.get("result")),returnjsonobj.get("value").toString()
                            .replace("legal_name",getString(R.string.shoukuanzhanghumc))
                            .replace("cert_id",getString(R.string.shenfenzhenghao))
                            .replace("tel_no",getString(R.string.yinhangyuliusjihao))
                            .replace("card_id",getString(R.string.shoukuanyinhangkah))
                            .replace("card_name",getString(R.string.shoukuanzhanghumc)));
                    msg.obj = getString(R.string.qingqiushibai)+"! " + res;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiuyichang)+"! "+e.getMessage();

                uiHandler.sendMessage(msg);

            }
            return returnjsonobj;
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG","onResponse：complete");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",getString(R.string.qingqiushibai)+"："+e.getMessage());
        }
    }

    /**
     * The dialog is shown before the request, and any of the codes 0, 22 or 23 that this request
     * produces will dismiss it.
     */
    protected void sendOldTel(){
        runOnUiThread(() -> waitingDialog.show());
        JSONObject json = new JSONObject();
        json.put("loginid",Host.getLoginid());
        // Sends smstp 1 to request a code to the current phone of the logged-in account.
        json.put("smstp",1);
        OkHttpUtils
                .postString()
                .url(Host.getEdit_YzmUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new sendOldTelCallback());
    }
    public class sendOldTelCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject returnjsonobj = null;
            try {
                String returnInfo = response.body().string();
                String res_header = response.headers().toString();
                returnjsonobj = JSONObject.parseObject(returnInfo);
                // The Integer cast unboxes result, so a reply without it throws and ends in the
                // generic failure message.
                if ((Integer) returnjsonobj.get("result") == 200) {
                    // The value's t field is shown to the user as where the code was sent.
                    msg.obj = ((JSONObject) returnjsonobj.get("value")).getString("t");
                    msg.what = 22;
                    uiHandler.sendMessage(msg);
                }else if(returnjsonobj.containsKey("value") && returnjsonobj.get("value").equals("nocredit")){
                    msg.what = 23;
                    uiHandler.sendMessage(msg);
                }else {
                    String res = ErrorCodeUtils.getError(MyPaybankActivity.this,((Integer) returnjsonobj.get("result")),returnjsonobj.get("value"));
                    msg.obj = getString(R.string.qingqiushibai)+"! " + res;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Unlike the other callbacks, this one shows no exception text, only the generic
                // failure line.
                msg.obj =getString(R.string.qingqiushibai) + "! " ;
                uiHandler.sendMessage(msg);
            }

            return returnjsonobj;
        }
        @Override
        public void onResponse(Map response, int id) {
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Saves the settlement mode 0, 1 or 2 for the sub-account in ada_mer; on success case 2
     * refreshes the list, which redraws both checkboxes from server data.
     */
    protected void editAtonce(int atonce){
        JSONObject json = new JSONObject();
        json.put("loginid",Host.getLoginid());
        json.put("subMerId",ada_mer);
        json.put("atonce",atonce);
        OkHttpUtils
                .postString()
                .url(Host.setAdapay_atonceUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new editAtonceCallback());
    }
    public class editAtonceCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject returnjsonobj = null;
            try {
                String returnInfo = response.body().string();
                String res_header = response.headers().toString();
                returnjsonobj = JSONObject.parseObject(returnInfo);
                // On success no payload is kept, because the list refresh triggered by case 2
                // supplies the new state.
                if ((Integer)returnjsonobj.get("result") == 200 ) {
                    msg.what = 2;
                    uiHandler.sendMessage(msg);

                }else{
                    // On failure the server's value is shown as it is, with no error-code mapping.
                    msg.obj = returnjsonobj.get("value").toString();
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai)+"! " ;
                uiHandler.sendMessage(msg);
            }

            return returnjsonobj;
        }
        @Override
        public void onResponse(Map response, int id) {
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Created with the activity, so it uses the main thread's looper and its callback may update
     * views; every request result reaches the screen through here.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Done for every code, so one message closes whatever wait the last request
                // opened; an exception here, such as the dialog not showing, is ignored.
                waitingDialog.dismiss();

            }catch(Exception ignored){}
            switch (msg.what){
                case 0:
                    showProblem((String) msg.obj);
                    break;
                case 2:
                    Toast.makeText(MyPaybankActivity.this,getString(R.string.caozuochenggong),Toast.LENGTH_SHORT).show();
                    // Reloads the payee list so the checkbox state comes from the server after a
                    // mode change.
                    getpayee();
                    break;
                case 3:
                    boolean isHave=false;
                    int atonce=0,adaTp=0;
                    JSONArray value = (JSONArray) msg.obj;
                    // Only the first entry with isok equal to 1 is used; the break stops the loop,
                    // so later bound entries are ignored.
                    for (Object obj : value) {
                        JSONObject objjson = (JSONObject) obj;
                        if (objjson.getIntValue("isok")==1) {
                            isHave=true;
                            JSONObject oth = objjson.getJSONObject("oth");
                            ll_bind.setVisibility(View.VISIBLE);
                            ll_unbind.setVisibility(View.GONE);
                            tv_account.setText(oth.getString("acc"));
                            tv_realname.setText(oth.getString("accNam"));
                            adaTp=objjson.getIntValue("tp");
                            // Saved for editAtonce; a list with no bound entry leaves the previous
                            // value in place.
                            ada_mer=objjson.getString("wxAcc");
                            atonce=objjson.getIntValue("atonce");
                            break;
                        }
                    }
                    if(!isHave){
                        ll_bind.setVisibility(View.GONE);
                        ll_js.setVisibility(View.GONE);
                        ll_unbind.setVisibility(View.VISIBLE);
                    }else if(adaTp==6 || adaTp==11){
                        ll_js.setVisibility(View.VISIBLE);

                        ll_atonce.setVisibility(View.VISIBLE);
                        if(atonce==0){//atonce=0、1、2：其中1是实时到账；0为：下个工作日到账（默认分币）；2为下个工作日合并到帐（全币）
                            ck_atonce.setChecked(false);
                            ll_t1.setVisibility(View.VISIBLE);
                            ck_t1.setChecked(true);
                            tv_t1.setText(getString(R.string.xiagegongzuorifenbi));

                        }else if(atonce==2){
                            ck_atonce.setChecked(false);
                            ll_t1.setVisibility(View.VISIBLE);
                            ck_t1.setChecked(false);
                            tv_t1.setText(getString(R.string.xiagegongzuorihebing));

                        }else{
                            // Any value other than 0 or 2, including 1, is shown as same-day
                            // settlement.
                            ck_atonce.setChecked(true);
                            ll_t1.setVisibility(View.GONE);

                        }
                    }
                    break;
                case 22:
                    // The button is hidden after a code is sent, so this screen cannot send
                    // another until it is opened again.
                    btn_gettel0.setVisibility(View.GONE);
                    // msg.obj is the value's t field from sendOldTelCallback and goes between the
                    // two localized text pieces.
                    showProblem(getString(R.string.注意验证码已下发至)+msg.obj+"，"+getString(R.string.请查收));
                    break;
                case 23:
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyPaybankActivity.this);
                    builder.setTitle(getString(R.string.duanxinyuebuzu));
                    builder.setMessage(getString(R.string.quedingqianwangchongzhi)+"？");
                    builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the SMS credit screen so the user can top up before asking for
                            // a code again.
                            Intent intent = new Intent(MyPaybankActivity.this,SmsActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    @Override
    protected void onDestroy() {
        // @formatter:off
        if(waitingDialog != null)
        {
            // Dismissing before destruction keeps the window from outliving the activity; errors
            // from a dialog that isn't showing are ignored.
            try {

                waitingDialog.dismiss();
            }catch(Exception ignored){}
        }
        // @formatter:on
        super.onDestroy();
    }

}
