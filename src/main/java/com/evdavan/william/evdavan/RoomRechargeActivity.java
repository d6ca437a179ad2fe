/*
 * Shows a room's rent bill, lets the user choose how many periods to pay, and carries the payment
 * through the server and an outside payment app or screen. onCreate reads the room from the intent
 * and then fetches the fee rate for each channel. The recharge button then runs either a direct
 * sale (account type 1) or a channel picker. Every server reply is parsed in its network callback
 * and turned into a Message for uiHandler, whose what code picks the next step. taskId, billData,
 * pay_by and alipayRequest are shared between those steps, so each later request reads what an
 * earlier reply stored.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.example.caller.BankABCCaller;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.PayResult;
import com.evdavan.william.vo.AlipayRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RoomRechargeActivity extends AppCompatActivity {
    /**
     * Message code the Alipay worker thread uses to post the SDK result. uiHandler handles it as
     * case 2, so the two values must stay equal.
     */
    private static final int SDK_PAY_FLAG = 2;
    /**
     * Request template reused by every payment post. initView fills the payer and payee fields
     * once. Case 4 sets taskroom, and each post*Data call overwrites subject and tradeno just
     * before serializing it, so the template always carries the latest attempt's values.
     */
    private AlipayRequest alipayRequest = new AlipayRequest();
    private ProgressDialog waitingDialog;
    /**
     * Channel chosen in the picker: 1, 2, 3 or 5. showsellKwhByUser resets it to 2 each time the
     * sheet opens. rentSellByUser and uiHandler case 4 both branch on it, and any value other than
     * 1, 2 and 5 takes the BankABCCaller path.
     */
    private int pay_by = 0;
    private EditText et_cnt;
    /**
     * Bill text from the server, taken from a reply's "bill" or "value" field and passed as an
     * extra to the success screen and RechargeRmbActivity. The recharge click clears it before
     * each new attempt.
     */
    private String billData = null;
    /**
     * Task id returned by the sale request. Case 4 copies it into alipayRequest.taskroom, and an
     * empty string or "0" there counts as a failed request, so the click handler resets it to "".
     */
    private String taskId="";
    private boolean edtMoneyFocused = true;
    private Button btn_recharge;
    /**
     * Account type cached from Host in initView. SellKwhCallback branches on this copy, while
     * other checks call Host.getAccType() again.
     */
    private int accType;
    TextView tv_nam, tv_pledge, tv_fee, tv_period, tv_periodT, tv_feeT, tv_money, tv_all;
    TextView tv_feeoth;
    /**
     * Text for the extra-fee details dialog. initView fills it only when the room has extra fee
     * items, and it stays "" otherwise.
     */
    String feeOthStr = "";

    /**
     * Unit word appended to the total and to fee lines. It starts as R.string.ri and initView
     * replaces it according to the room's rent_unit.
     */
    private String unitstr;
    private RoomResponse roomInfo= null;

    /**
     * Fee rate of each channel as a fraction, loaded by getpayfee. 0 means no surcharge, so the
     * picker shows the base amount and hides the rate row.
     */
    private float fee_user_ali=0,fee_user_wx=0;
    /**
     * Nullable on purpose. getpayfee leaves a channel null when the server omitted it, which hides
     * its row in the picker. A present 0 keeps the row visible with no rate line.
     */
    private Float fee_user_abc=null,fee_user_ccbsb=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. initView must read roomInfo from the intent before getpayfee
        // runs, because getpayfee puts roomInfo.getIdx() into its request body.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomrecharge);
        {
            // Only accounts whose type is not 1 get the permission prompt. The same type check
            // later decides between rentSell and the channel picker.
            if (Host.getAccType()!=1) initPermissions();
        }
        initView();
        getpayfee();
    }

    @Override
    protected void onResume() {
        // This runs on first start and again whenever the user returns from a payment app, mini
        // program or bank screen, so it clears leftover UI and checks the return signals each
        // time.
        super.onResume();
        try{
            // Closes a spinner that was left open while another app was in front. The empty catch
            // keeps a failed dismiss from stopping the rest of onResume.
            waitingDialog.dismiss();
        }catch (Exception ex1){}
        // Host.IsWxpayOk is a shared static flag; this class only reads it and clears it. Clearing
        // it before opening the success screen means a later onResume does not count the same
        // payment again.
        if (Host.IsWxpayOk){
            Host.IsWxpayOk = false;
            Toast.makeText(this, getString(R.string.zhifuchenggong) + "! ",Toast.LENGTH_SHORT).show();
            gotoRechargeSuccessActivicity(true);
        }
        // If the activity was started with a "from_bankabc_param" extra, that string goes to case
        // 11, which treats it as paid when it contains STT=0000 and shows a failure dialog
        // otherwise.
        if (getIntent().hasExtra("from_bankabc_param")){
            Message msg = uiHandler.obtainMessage();
            msg.what = 11;
            msg.obj = getIntent().getStringExtra("from_bankabc_param");
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Both the success screen and RechargeRmbActivity are started with request code 0, so only
        // the result code is checked. Result 1 also closes this screen, and any other result
        // leaves it open for another try.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1){
            //充值完成
            finish();
        }
    }
    /**
     * Binds the views, fills the bill from roomInfo and wires the listeners. If anything in the
     * room block throws, the exception is printed and fields not yet filled keep what the layout
     * gave them.
     */
    private void initView() {
        unitstr = getString(R.string.ri);
        // Created here and configured by setWaitingDialog at the end of this method. onResume and
        // every request path call show or dismiss on it, so it must exist before any of them run.
        waitingDialog = new ProgressDialog(this);
        et_cnt = findViewById(R.id.et_cnt);
        tv_nam = findViewById(R.id.tv_nam);
        tv_pledge = findViewById(R.id.tv_pledge);
        tv_fee = findViewById(R.id.tv_fee);
        tv_periodT = findViewById(R.id.tv_periodT);
        tv_period = findViewById(R.id.tv_period);
        tv_feeT = findViewById(R.id.tv_feeT);
        tv_money = findViewById(R.id.tv_money);
        tv_all = findViewById(R.id.tv_all);
        btn_recharge = findViewById(R.id.btn_recharge);
        tv_feeoth = findViewById(R.id.tv_feeoth);
        accType = Host.getAccType();
        // roomInfo stays null if the extra is missing, and the fill-in block below is then
        // skipped.
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkValid must pass first. It guarantees that tv_money and tv_pledge hold
                // parseable numbers, which rentSell and the picker read.
                if (checkValid()) {
                    // Account type 1 sells directly through rentSell. Every other type first
                    // chooses a channel in showsellKwhByUser. Both branches clear billData and
                    // taskId so values from an earlier attempt are not reused.
                    if (Host.getAccType()==1){
                        billData = null;
                        taskId = "";
                        rentSell();
                    }
                    else{
                        billData = null;
                        taskId = "";
                        showsellKwhByUser();
                    }
                }
            }
        });
        // The link is visible only when initView built feeOthStr, so the dialog always has text to
        // show.
        tv_feeoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(RoomRechargeActivity.this);
                ab.setTitle(getString(R.string.xiangqing));
                ab.setPositiveButton(getString(R.string.zhidaole), null);
                ab.setMessage(feeOthStr);
                ab.show();
            }
        });
        et_cnt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes rent as count × period × fee and the total as rent plus pledge on
                // each edit. Example: count 2, period 3, fee 500 and pledge 1000 give money
                // "3000.0" and total "4000.0 (" + gong text + "6.0" + unit + ")".
                try {
                    // Input longer than five characters is not calculated. Both fields are cleared
                    // instead, the same as for empty input, so checkValid then refuses it.
                    if (!et_cnt.getText().toString().equals("")&&et_cnt.getText().length()<=5){
                        float cnt = Float.valueOf(et_cnt.getText().toString());
                        float per = Float.valueOf(tv_period.getText().toString());
                        float fee = Float.valueOf(tv_fee.getText().toString());
                        tv_money.setText(String.valueOf(cnt*per*fee));
                        // The total is built from tv_money's text read back rather than from the
                        // product itself, so it adds the same string value that the sale requests
                        // later send as money.
                        float tm=Float.valueOf(tv_money.getText().toString());
                        float tp=Float.valueOf(tv_pledge.getText().toString());
                        tv_all.setText((tm+tp)+" ("+getString(R.string.gong)+(cnt*per)+unitstr+")");
                    }
                    else{
                        tv_money.setText("");
                        tv_all.setText("");
                    }
                } catch (Exception ex) {
                    tv_money.setText("");
                    tv_all.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (roomInfo!=null){
            try{
                // Payer and payee fields are filled once and shared by every later payment post.
                // postWxpayData only blanks two of them for its own snapshot.
                alipayRequest.setLoginid(Host.getLoginid());
                alipayRequest.setMeterno("0");
                alipayRequest.setBody("");
                alipayRequest.setFangdongname(Host.getAlipayRealName());
                alipayRequest.setTransflag(String.valueOf(Host.getAlipayType()));
                alipayRequest.setSelleremail(Host.getAlipayAccount());
                // The owner id is added only for account type 6, or for type 3 when the person
                // limit's payby is 0. Other types send the request without it.
                if (accType==6 ||(accType==3&&Host.getPersonLimit().payby==0)) {
                    alipayRequest.setFangdongid(Host.getOwnerLoginID());
                }
                alipayRequest.setLoginname(Host.getNick());

                tv_nam.setText(roomInfo.getNam().toString());
                // The pledge still owed is the needed amount minus the amount paid, never below 0.
                // Need 1500 and paid 1000 show "500.0". Paid 2000 shows "0".
                float pd = Float.valueOf(roomInfo.getPledge().toString());
                float tpd = Float.valueOf(roomInfo.getPledge_need().toString());

                if (tpd > pd){
                    tv_pledge.setText(String.valueOf(tpd - pd));
                }
                else{
                    tv_pledge.setText("0");
                }

                tv_fee.setText(roomInfo.getFee().toString());
                tv_period.setText(roomInfo.getPeriod().toString());

                // rent_unit values 1, 2 and 3 each choose their own unit string and the captions
                // for fee and period. Any other value falls back to the R.string.ri set, the same
                // as the initial unitstr.
                if (roomInfo.getRent_unit()==1) {
                    unitstr = getString(R.string.yue);
                    tv_feeT.setText(R.string.zjyy);
                    tv_periodT.setText(R.string.sfzqy);
                }
                else if (roomInfo.getRent_unit()==2){
                    unitstr = getString(R.string.jidu);
                    tv_feeT.setText(R.string.zjyj);
                    tv_periodT.setText(R.string.sfzqjd);
                }
                else if (roomInfo.getRent_unit()==3){
                    unitstr = getString(R.string.nian);
                    tv_feeT.setText(R.string.zjyn);
                    tv_periodT.setText(R.string.sfzqn);
                }
                else{
                    unitstr = getString(R.string.ri);
                    tv_feeT.setText(R.string.zjyr);
                    tv_periodT.setText(R.string.sfzqr);
                }

                // The results are cleared so a new room never shows a stale total until the user
                // types a count.
                tv_money.setText("");
                tv_all.setText("");

                // feeOth is a JSON array of {v, n} items. The v values add up into fo, and each
                // item appends " + v<yuan>/<unit>(n)".
                String strFeeOth = "";
                float fo = 0;
                if (!roomInfo.getFeeOth().equals("")){
                    JSONArray ja = JSONObject.parseArray(roomInfo.getFeeOth());
                    for (Object obj: ja){
                        JSONObject jo = (JSONObject)obj;
                        fo += jo.getFloatValue("v");
                        strFeeOth += " + "+jo.getFloatValue("v")+getString(R.string.yuan)+"/"+unitstr+"("+jo.getString("n")+")";
                    }
                }
                if (strFeeOth.length()==0){
                    tv_feeoth.setVisibility(View.GONE);
                }else{
                    // Example: fee 1000 with one item v=100 gives "1000<yuan>/<unit>(<zujin>) =
                    // 900.0<yuan>/<unit>(<fangzu>) + 100.0<yuan>/<unit>(<n>) ". The part before
                    // the items is the fee minus fo.
                    feeOthStr = roomInfo.getFee().toString()+getString(R.string.yuan)+"/"+unitstr+"("+getString(R.string.zujin)+") = "+
                            (roomInfo.getFee().floatValue()-fo)+getString(R.string.yuan)+"/"+unitstr+"("+getString(R.string.fangzu)+")"+strFeeOth+" ";
                    tv_feeoth.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // The toolbar's back icon just finishes the screen. No request is cancelled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });
        // Dialog setup runs last, after all views are bound, and before any request can show the
        // spinner.
        setWaitingDialog();
    }


    protected void getpayfee() {
        // Asks the server for each channel's fee rate for this room. getpayfeeCallback stores the
        // rates and, on success, reveals the recharge button through case 10.
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("rmid", roomInfo.getIdx());

        OkHttpUtils
                .postString()
                .url(Host.getpayWayUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new getpayfeeCallback());
    }

    protected void initPermissions() {
    // Requests phone state and external storage through AndPermission. When a rationale is needed,
    // "yes" resumes the request and "no" cancels it and sends the whole task to the background.
    // Granting shows a toast, and a denial does nothing.
    AndPermission.with(RoomRechargeActivity.this).permission(new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
    ).rationale(new Rationale<List<String>>() {
        @Override
        public void showRationale(final Context context, List<String> permissions, final RequestExecutor executor) {
            AlertDialog.Builder ab= new AlertDialog.Builder(RoomRechargeActivity.this);
            ab.setTitle(R.string.ask);
            ab.setIcon(R.drawable.ic_error);
            ab.setMessage(getString(R.string.shifoujixushouquan) + "? ");
            ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.out.println("R.string.yes clicked: ");
                    executor.execute();
                }
            });
            ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.out.println("R.string.no clicked: ");
                    executor.cancel();
                    dialogInterface.dismiss();
                    RoomRechargeActivity.this.moveTaskToBack(true);
                }
            });
            ab.show();
        }
    }
    )
        .onGranted(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                Toast.makeText(RoomRechargeActivity.this, R.string.zfqxyhq, Toast.LENGTH_SHORT).show();
            }
        })
        .onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
            }
        })
        .start();
    }

    protected boolean checkValid(){
        // Refuses the recharge when the count is empty or when tv_money is empty. onTextChanged
        // leaves tv_money empty for inputs over five characters and for any value that fails to
        // parse. A shown warning is the only effect, and it returns false.
        String cnt = et_cnt.getText().toString();
        if (cnt==null||cnt.equals("")||tv_money.getText().toString().equals("")){
            Toast.makeText(RoomRechargeActivity.this, R.string.jnzqbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void setWaitingDialog(){
        // The back key and the cancel button only dismiss the dialog, and touches outside it are
        // ignored. Nothing here stops the HTTP call behind it, so its reply can still arrive and
        // move the flow on.
        waitingDialog.setTitle(R.string.recharge);
        waitingDialog.setMessage(getString(R.string.plswait));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        waitingDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
    }

    protected void rentSell(){
        // Direct sale for account type 1. It sends room, count, rent and pledge, with payby fixed
        // at 0 and operDeck at 3. SellKwhCallback then stores the task id and chains into
        // getBillData.
        waitingDialog.show();
        JSONObject jo = new JSONObject();
        jo.put("loginid",Host.getLoginid());
        jo.put("rI", roomInfo.getIdx());
        // Count, money and pledge are sent as the exact strings on screen, for example money
        // "3000.0". Changing how those views are formatted changes the request body.
        jo.put("cnt",et_cnt.getText().toString());
        jo.put("money",tv_money.getText().toString());
        jo.put("pledge",tv_pledge.getText().toString());
        jo.put("payby",Integer.valueOf(0));
        jo.put("operDeck",Integer.valueOf(3));

        OkHttpUtils
                .postString()
                .url(Host.getRentSellUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new SellKwhCallback());
    }

    void showsellKwhByUser(){
        // Builds a fresh bottom-sheet channel picker on every press, preselects channel 2 and
        // shows the amount to charge including that channel's fee. Row clicks switch pay_by and
        // recompute the amount. The sheet's own recharge button closes it and starts
        // rentSellByUser.
        final Dialog dig = new Dialog(RoomRechargeActivity.this,R.style.recharge_showTheme);
        dig.setContentView(View.inflate(RoomRechargeActivity.this, R.layout.recharge_show, null));
        pay_by =2;
        ((ImageView) dig.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dig.findViewById(R.id.img_ali)).setImageResource(R.mipmap.paycheck);
        ((ImageView) dig.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
        ((ImageView) dig.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);
        // fa is rent plus pledge, the base before any channel fee. The row listeners below capture
        // it, so it stays fixed for the life of this sheet even if the count changes.
        float fa = Float.valueOf(tv_money.getText().toString())+Float.valueOf(tv_pledge.getText().toString());
        // The charged amount grosses up the base so the fee sits on top. With fa 100 and a rate of
        // 0.006, it shows 100/0.994 = "100.60" and a fee of 0.60.
        if (fee_user_wx>0){
            ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_wx))));
            dig.findViewById(R.id.ll_fl1).setVisibility(View.VISIBLE);
            ((TextView) dig.findViewById(R.id.tv_fl1)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_wx*100))+"%");

            // The fee is the rounded display value minus the base, not the raw quotient minus the
            // base, so the shown amount always equals the base plus the shown fee.
            float f = Float.valueOf(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_wx))))-fa;
            ((TextView) dig.findViewById(R.id.tv_til)).setText("("+getString(R.string.chongzhi)+ String.format(Locale.ENGLISH,"%.2f" ,fa)+getString(R.string.yuan)+"，"+getString(R.string.shouxufei)+String.format(Locale.ENGLISH,"%.2f" ,f)+getString(R.string.yuan)+")");
            ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
        }else{
            ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,fa));
            dig.findViewById(R.id.ll_fl1).setVisibility(View.GONE);
            ((TextView) dig.findViewById(R.id.tv_fl1)).setText("");
            ((TextView) dig.findViewById(R.id.tv_til)).setText("");
            ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.GONE);
        }
        // This ali block runs after the wx block and writes the same tv_mon and tv_til views. The
        // sheet therefore opens with the ali figures, which match the preselected pay_by of 2.
        if (fee_user_ali>0){
            ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,(fa/(1-fee_user_ali))));
            dig.findViewById(R.id.ll_fl0).setVisibility(View.VISIBLE);
            ((TextView) dig.findViewById(R.id.tv_fl0)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_ali*100))+"%");

            float f = Float.valueOf(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_ali))))-fa;
            ((TextView) dig.findViewById(R.id.tv_til)).setText("("+getString(R.string.chongzhi)+ String.format(Locale.ENGLISH,"%.2f" ,fa)+getString(R.string.yuan)+"，"+getString(R.string.shouxufei)+String.format(Locale.ENGLISH,"%.2f" ,f)+getString(R.string.yuan)+")");
            ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
        }else{
            ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,fa));
            dig.findViewById(R.id.ll_fl0).setVisibility(View.GONE);
            ((TextView) dig.findViewById(R.id.tv_fl0)).setText("");
            ((TextView) dig.findViewById(R.id.tv_til)).setText("");
            ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.GONE);
        }
        // A null abc rate hides the whole row. Zero shows the row without a rate line, and a
        // positive rate also shows the percentage, for example 0.006 as "0.60%".
        if(fee_user_abc==null){
            dig.findViewById(R.id.ll_abc).setVisibility(View.GONE);
        }
        else if (fee_user_abc>0){
            dig.findViewById(R.id.ll_abc).setVisibility(View.VISIBLE);
            dig.findViewById(R.id.ll_flabc).setVisibility(View.VISIBLE);
            ((TextView) dig.findViewById(R.id.tv_flabc)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_abc*100))+"%");
        }else{
            dig.findViewById(R.id.ll_abc).setVisibility(View.VISIBLE);
            dig.findViewById(R.id.ll_flabc).setVisibility(View.GONE);
            ((TextView) dig.findViewById(R.id.tv_flabc)).setText("");
        }
        // Same three-way rule as the abc row: null hides the row, 0 shows it without a rate, and a
        // positive value shows the rate too.
        if(fee_user_ccbsb==null){
            dig.findViewById(R.id.ll_ccbsb).setVisibility(View.GONE);
        }
        else if (fee_user_ccbsb>0){
            dig.findViewById(R.id.ll_ccbsb).setVisibility(View.VISIBLE);
            dig.findViewById(R.id.ll_flccbsb).setVisibility(View.VISIBLE);
            ((TextView) dig.findViewById(R.id.tv_flccbsb)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_ccbsb*100))+"%");
        }else{
            dig.findViewById(R.id.ll_ccbsb).setVisibility(View.VISIBLE);
            dig.findViewById(R.id.ll_flccbsb).setVisibility(View.GONE);
            ((TextView) dig.findViewById(R.id.tv_flccbsb)).setText("");
        }
        Window win = dig.getWindow();
        // The sheet sits at the bottom and spans the full width. Its height follows its content.
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dig.show();
        dig.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes before the request, so after a failure the user returns to the
                // main screen. Pressing recharge again builds a new sheet with a reset pay_by.
                dig.dismiss();
                rentSellByUser();
            }
        });
        dig.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row handler sets pay_by, checks only its own image, and recomputes tv_mon
                // and tv_til from the same fa and its own rate.
                pay_by = 1;
                ((ImageView) dig.findViewById(R.id.img_wx)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dig.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);

                if (fee_user_wx>0){
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,(fa/(1-fee_user_wx))));
                    dig.findViewById(R.id.tv_fl1).setVisibility(View.VISIBLE);
                    ((TextView) dig.findViewById(R.id.tv_fl1)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_wx*100))+"%");

                    float f = Float.valueOf(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_wx))))-fa;
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("("+getString(R.string.chongzhi)+ String.format(Locale.ENGLISH,"%.2f" ,fa)+getString(R.string.yuan)+"，"+getString(R.string.shouxufei)+String.format(Locale.ENGLISH,"%.2f" ,f)+getString(R.string.yuan)+")");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                }else{
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,fa));
                    dig.findViewById(R.id.tv_fl1).setVisibility(View.GONE);
                    ((TextView) dig.findViewById(R.id.tv_fl1)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }

            }
        });
        dig.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting ali again restores the figures the sheet opened with, using the same
                // gross-up formula.
                pay_by = 2;
                ((ImageView) dig.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_ali)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dig.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);

                if (fee_user_ali>0){
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,(fa/(1-fee_user_ali))));
                    dig.findViewById(R.id.tv_fl0).setVisibility(View.VISIBLE);
                    ((TextView) dig.findViewById(R.id.tv_fl0)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_ali*100))+"%");

                    float f = Float.valueOf(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_ali))))-fa;
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("("+getString(R.string.chongzhi)+ String.format(Locale.ENGLISH,"%.2f" ,fa)+getString(R.string.yuan)+"，"+getString(R.string.shouxufei)+String.format(Locale.ENGLISH,"%.2f" ,f)+getString(R.string.yuan)+")");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                }else{
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,fa));
                    dig.findViewById(R.id.tv_fl0).setVisibility(View.GONE);
                    ((TextView) dig.findViewById(R.id.tv_fl0)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }

            }
        });
        dig.findViewById(R.id.ll_abc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fee_user_abc is unboxed in this handler. That only happens when the row is
                // visible, and the block above hides the row when the value is null.
                pay_by = 3;
                ((ImageView) dig.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_abc)).setImageResource(R.mipmap.paycheck);
                ((ImageView) dig.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.payuncheck);

                if (fee_user_abc>0){
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,(fa/(1-fee_user_abc))));
                    dig.findViewById(R.id.tv_flabc).setVisibility(View.VISIBLE);
                    ((TextView) dig.findViewById(R.id.tv_flabc)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_abc*100))+"%");

                    float f = Float.valueOf(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_abc))))-fa;
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("("+getString(R.string.chongzhi)+ String.format(Locale.ENGLISH,"%.2f" ,fa)+getString(R.string.yuan)+"，"+getString(R.string.shouxufei)+String.format(Locale.ENGLISH,"%.2f" ,f)+getString(R.string.yuan)+")");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                }else{
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,fa));
                    dig.findViewById(R.id.tv_flabc).setVisibility(View.GONE);
                    ((TextView) dig.findViewById(R.id.tv_flabc)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }

            }
        });
        dig.findViewById(R.id.ll_ccbsb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This channel uses 5, not 4. rentSellByUser and case 4 both test for 5 when
                // choosing the ccbsb path.
                pay_by = 5;
                ((ImageView) dig.findViewById(R.id.img_wx)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_ali)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_abc)).setImageResource(R.mipmap.payuncheck);
                ((ImageView) dig.findViewById(R.id.img_ccbsb)).setImageResource(R.mipmap.paycheck);

                // fee_user_ccbsb is unboxed here under the same visibility rule as the abc row.
                if (fee_user_ccbsb>0){
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,(fa/(1-fee_user_ccbsb))));
                    dig.findViewById(R.id.tv_flccbsb).setVisibility(View.VISIBLE);
                    ((TextView) dig.findViewById(R.id.tv_flccbsb)).setText(getString(R.string.feilv)+String.format(Locale.ENGLISH,"%.2f" ,(fee_user_ccbsb*100))+"%");

                    float f = Float.valueOf(String.format(Locale.ENGLISH,"%.2f",(fa/(1-fee_user_ccbsb))))-fa;
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("("+getString(R.string.chongzhi)+ String.format(Locale.ENGLISH,"%.2f" ,fa)+getString(R.string.yuan)+"，"+getString(R.string.shouxufei)+String.format(Locale.ENGLISH,"%.2f" ,f)+getString(R.string.yuan)+")");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.VISIBLE);
                }else{
                    ((TextView) dig.findViewById(R.id.tv_mon)).setText(String.format(Locale.ENGLISH,"%.2f" ,fa));
                    dig.findViewById(R.id.tv_flccbsb).setVisibility(View.GONE);
                    ((TextView) dig.findViewById(R.id.tv_flccbsb)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setText("");
                    ((TextView) dig.findViewById(R.id.tv_til)).setVisibility(View.GONE);
                }

            }
        });
        // Tapping a rate row shows an explanation for that channel's fee. Its OK button calls
        // dig.show() again so the picker is in front once the notice closes.
        dig.findViewById(R.id.ll_fl0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(RoomRechargeActivity.this);
                ab.setTitle(getString(R.string.dishi));
                ab.setPositiveButton(getString(R.string.zhidaole),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dig.show();
                    }
                });
                ab.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.youzhifubaoshouqu));
                ab.show();
            }
        });
        // Same notice as the ali rate row, but it ends with the youweixinshouqu text.
        dig.findViewById(R.id.ll_fl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(RoomRechargeActivity.this);
                ab.setTitle(getString(R.string.dishi));
                ab.setPositiveButton(getString(R.string.zhidaole),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dig.show();
                    }
                });
                ab.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.youweixinshouqu));
                ab.show();
            }
        });
        // Same notice, ending with the younonghangshouqu text.
        dig.findViewById(R.id.ll_flabc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(RoomRechargeActivity.this);
                ab.setTitle(getString(R.string.dishi));
                ab.setPositiveButton(getString(R.string.zhidaole),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dig.show();
                    }
                });
                ab.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.younonghangshouqu));
                ab.show();
            }
        });
        // Same notice, ending with the youyinhangshouqu text.
        dig.findViewById(R.id.ll_flccbsb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(RoomRechargeActivity.this);
                ab.setTitle(getString(R.string.dishi));
                ab.setPositiveButton(getString(R.string.zhidaole),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dig.show();
                    }
                });
                ab.setMessage(getString(R.string.feilvjizhuaizhangsho)+"，"+getString(R.string.youyinhangshouqu));
                ab.show();
            }
        });
    }
    protected void rentSellByUser(){
        // Creates the sale task for the chosen channel. The body matches rentSell plus a "by"
        // field: 1, 2 and 5 pass through unchanged, and any other pay_by sends 3.
        // rentSellByUserCallback then stores the task id and sends case 4.
        waitingDialog.show();
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("rI", roomInfo.getIdx());
        jo.put("cnt",et_cnt.getText().toString());
        jo.put("money",tv_money.getText().toString());
        jo.put("pledge",tv_pledge.getText().toString());
        jo.put("payby",Integer.valueOf(0));
        if (pay_by == 1){
            jo.put("by", Integer.valueOf(1));
        }
        else if (pay_by == 2){
            jo.put("by", Integer.valueOf(2));
        }
        else if (pay_by == 5){
            jo.put("by", Integer.valueOf(5));
        }
        else{
            // The by=3 path needs the BankABCCaller app installed. Otherwise an error goes through
            // case 0, which also dismisses the spinner shown above, and no request is sent.
            jo.put("by", Integer.valueOf(3));
            if (!BankABCCaller.isBankABCAvaiable(RoomRechargeActivity.this)){
                Message msg = uiHandler.obtainMessage();msg.obj=getString(R.string.qingxianxiazainongha)+"APP，"+getString(R.string.cainengshiyongnongha);msg.what = 0;uiHandler.sendMessage(msg);
                return;
            }
        }
        jo.put("operDeck",Integer.valueOf(3));

        OkHttpUtils
                .postString()
                .url(Host.getRentSellByUserUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new rentSellByUserCallback());
    }

    protected void getBillData(){
        // Fetches the bill for taskId with tp fixed at 3 and shorter 5-second timeouts.
        // SellKwhCallback calls it through runOnUiThread because it shows the spinner.
        waitingDialog.show();
        JSONObject jo = new JSONObject();
        jo.put("loginid",Host.getLoginid());
        jo.put("taskid",taskId);
        jo.put("tp",Integer.valueOf(3));

        OkHttpUtils
                .postString()
                .url(Host.getBillDataUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5 * 1000)
                .readTimeOut(5 * 1000)
                .writeTimeOut(5 * 1000)
                .execute(new GetBillDataCallback());
    }



    protected void postAbcpayData(){
        // Builds the order subject and a fresh trade number, then posts the whole alipayRequest as
        // JSON. The taskroom set in case 4 goes with it, and the reply reaches abcpay through case
        // 7.
        waitingDialog.show();
        float money = Float.valueOf(tv_money.getText().toString());
        // The subject lists the pledge and the rent only when each is positive. Pledge "500.0" and
        // rent "3000.0" give user text + login id + room text + name + ", " + yajin text + "500.0
        // " + zj text + "3000.0 ".
        String part1 = ""; if(Float.valueOf(tv_pledge.getText().toString())>0){part1=getString(R.string.yajin)+tv_pledge.getText().toString()+" ";}
        String part2 = ""; if(money>0){part2=getString(R.string.zj)+tv_money.getText().toString()+" ";}
        String subject = getString(R.string.user)+Host.getLoginid()+getString(R.string.room)+roomInfo.getNam().toString()+", "+part1+part2;
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        JSONObject jo = (JSONObject) JSON.toJSON(alipayRequest);

        OkHttpUtils
                .postString()
                .url(Host.getAbcpayUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PostAbcpayDataCallback());
    }
    protected void postCcbsbpayData(){
        // Same body as postAbcpayData, sent to the ccbsb URL. The reply reaches ccbsbpay through
        // case 8.
        waitingDialog.show();
        float money = Float.valueOf(tv_money.getText().toString());
        String part1 = ""; if(Float.valueOf(tv_pledge.getText().toString())>0){part1=getString(R.string.yajin)+tv_pledge.getText().toString()+" ";}
        String part2 = ""; if(money>0){part2=getString(R.string.zj)+tv_money.getText().toString()+" ";}
        String subject = getString(R.string.user)+Host.getLoginid()+getString(R.string.room)+roomInfo.getNam().toString()+", "+part1+part2;
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        JSONObject jo = (JSONObject) JSON.toJSON(alipayRequest);

        OkHttpUtils
                .postString()
                .url(Host.getCcbsbpayUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PostCcbsbpayDataCallback());
    }
    protected void postAlipayData(){
        // Same body again, sent to the Alipay URL. The reply reaches alipayV2 through case 1.
        waitingDialog.show();
        float money = Float.valueOf(tv_money.getText().toString());
        String part1 = ""; if(Float.valueOf(tv_pledge.getText().toString())>0){part1=getString(R.string.yajin)+tv_pledge.getText().toString()+" ";}
        String part2 = ""; if(money>0){part2=getString(R.string.zj)+tv_money.getText().toString()+" ";}
        String subject = getString(R.string.user)+Host.getLoginid()+getString(R.string.room)+roomInfo.getNam().toString()+", "+part1+part2;
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        JSONObject jo = (JSONObject) JSON.toJSON(alipayRequest);

        OkHttpUtils
                .postString()
                .url(Host.getAlipayUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PosrAlipayDataCallback());
    }
    protected void postWxpayData(){
        // Same subject and trade number rules. The reply reaches wxpay through case 6.
        waitingDialog.show();
        float money = Float.valueOf(tv_money.getText().toString());
        String part1 = ""; if(Float.valueOf(tv_pledge.getText().toString())>0){part1=getString(R.string.yajin)+tv_pledge.getText().toString()+" ";}
        String part2 = ""; if(money>0){part2=getString(R.string.zj)+tv_money.getText().toString()+" ";}
        String subject = getString(R.string.user)+Host.getLoginid()+getString(R.string.room)+roomInfo.getNam().toString()+", "+part1+part2;
        alipayRequest.setSubject(subject);
        alipayRequest.setTradeno(DateUtils.genTradeNO());
        // The payee name and email are blanked only for the snapshot serialized below and restored
        // right after. This request goes without them, while later posts from the same template
        // still carry the Host values. Restoring before toJSON would put them back in this
        // request.
        alipayRequest.setFangdongname("");
        alipayRequest.setSelleremail("");

        JSONObject jo = (JSONObject) JSON.toJSON(alipayRequest);
        alipayRequest.setFangdongname(Host.getAlipayRealName());
        alipayRequest.setSelleremail(Host.getAlipayAccount());

        OkHttpUtils
                .postString()
                .url(Host.getWxpayUrl())
                .content(jo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15 * 1000)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new PosrWxpayDataCallback());
    }
    /**
     * newbill is set when a payment was just confirmed: the wx flag, ali status 9000 or bank
     * STT=0000. The direct-sale path passes false. The screen is started for a result so that
     * result code 1 also closes this one.
     */
    private void gotoRechargeSuccessActivicity(boolean newbill) {
        Intent it = new Intent(RoomRechargeActivity.this, RechargeSuccessActivity.class);
        if (newbill)
            it.putExtra("newbill", true);
        it.putExtra("billData", billData);
        startActivityForResult(it, 0);
    }
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread building the
     * activity, the main thread. Network callbacks post here so all UI work runs there. Codes: 0
     * error dialog, 1/6/7/8 channel replies, 2 ali SDK result, 3 hide spinner, 4 task created, 10
     * fees loaded, 11 bank return, 99 direct sale done.
     */
    public Handler uiHandler  = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 10:
                    // Only a successful fee load sends this, so the picker always opens with the
                    // rates already stored.
                    btn_recharge.setVisibility(View.VISIBLE);
                    break;
                case 2: {
                    waitingDialog.dismiss();
                    // msg.obj is the Map that PayTask.payV2 returned on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RoomRechargeActivity.this, R.string.zfcg, Toast.LENGTH_SHORT).show();
                        gotoRechargeSuccessActivicity(true);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "4000")) {
                            Toast.makeText(RoomRechargeActivity.this, R.string.wazzfb, Toast.LENGTH_SHORT).show();
                        } else  {
                            // Any status other than 9000 and 4000 shows the zfsb text followed by
                            // the result's memo. Like 4000, it leaves the user here to try again.
                            Toast.makeText(RoomRechargeActivity.this, getString(R.string.zfsb) + payResult.getMemo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 0:
                    // General error path. It clears the spinner first, then shows msg.obj as the
                    // dialog text. Most failures in this class end here.
                    waitingDialog.dismiss();
                    AlertDialog.Builder ab = new AlertDialog.Builder(RoomRechargeActivity.this);
                    ab.setTitle(getString(R.string.dishi));
                    ab.setPositiveButton(getString(R.string.haode), null);
                    ab.setMessage((String) msg.obj);
                    ab.show();
                    break;
                case 1://alipay
                    // Cases 1, 6, 7 and 8 hand the whole reply Map to the channel handler as a
                    // JSONObject. Each handler checks result again and reads value and oth from
                    // it.
                    alipayV2((JSONObject)msg.obj);
                    break;
                case 6://wxpay
                    wxpay((JSONObject) msg.obj);
                    break;
                case 7://abcpay
                    abcpay((JSONObject) msg.obj);
                    break;
                case 8://ccbsb
                    ccbsbpay((JSONObject) msg.obj);
                    break;
                case 4:
                    // The task was created, so its id becomes taskroom on the shared request and
                    // pay_by picks the post to run. Any pay_by other than 1, 2 and 5 goes to
                    // postAbcpayData.
                    alipayRequest.setTaskroom(taskId);
                    if (!alipayRequest.getTaskroom().equals("0")&& !alipayRequest.getTaskroom().equals("")){
                        if (pay_by == 1)
                            postWxpayData();
                        else if (pay_by == 2)
                            postAlipayData();
                        else if (pay_by == 5)
                            postCcbsbpayData();
                        else
                            postAbcpayData();
                    }else{
                        // A taskroom of "" or "0" means no usable task, so no payment is posted.
                        Toast.makeText(RoomRechargeActivity.this,R.string.qqsbqcs, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // Several callbacks send this from onResponse, after their parse step has
                    // already queued its own message.
                    waitingDialog.dismiss();
                    break;
                case 99:
                    // Direct sale finished. The success text is shown, and the success screen
                    // opens with newbill false and the bill stored by GetBillDataCallback.
                    String retBody = (String)msg.obj;
                    waitingDialog.dismiss();
                    Toast.makeText(RoomRechargeActivity.this, retBody,Toast.LENGTH_SHORT).show();
                    gotoRechargeSuccessActivicity(false);
                    break;
                case 11:
                    String s1 = (String)msg.obj;
                    // The match ignores case, so "stt=0000" also counts as success. A failure
                    // reuses case 0 for its dialog.
                    if (s1.toUpperCase().contains("STT=0000")){
                        Toast.makeText(RoomRechargeActivity.this, getString(R.string.zhifuchenggong) + "! ",Toast.LENGTH_SHORT).show();
                        gotoRechargeSuccessActivicity(true);
                    }else{
                        Message msg2 = uiHandler.obtainMessage();msg2.obj=getString(R.string.zhifushibai); msg2.what=0; uiHandler.sendMessage(msg2);
                    }
                    break;
            }
            return false;
        }
    });
    //支付宝接口提交成功后的处理
    protected void alipayV2(final JSONObject jo){
        // Handles the reply for channel 2, and a non-200 result shows value as an error. With oth
        // "2", payment moves to a mini program by deep link. Otherwise the signed param string
        // goes to the SDK on a worker thread, and the result comes back as SDK_PAY_FLAG.
        try{
            if (!jo.getString("result").equals("200")){
                Message msg = uiHandler.obtainMessage();msg.obj=jo.getString("value");msg.what = 0;uiHandler.sendMessage(msg);
                return;
            }
            final JSONObject jo1 = jo.getJSONObject("value");
            if(jo!=null&&jo.containsKey("oth")&&jo.getString("oth").equals("2")) {
                // The query is URL-encoded as one value so its & and = stay inside the page's
                // query parameter. "typ=a&api=b&prepay_id=c" becomes
                // "typ%3Da%26api%3Db%26prepay_id%3Dc".
                String query = "typ="+jo1.getString("typ");
                query += "&api="+jo1.getString("api");
                query += "&prepay_id="+jo1.getString("prepay_id");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId="+ Host.ali_mini_id+"&page=pages/payapp/payapp&query="+ URLEncoder.encode(query,"UTF-8"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                startActivity(intent);
                // A background thread closes this screen about a second after the launch, so no
                // result for this path is awaited here.
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                        finish();
                    } catch (Exception ex) {
                    }
                }).start();

            }else{
                // The bill is saved before paying so case 2 can hand it to the success screen.
                if (jo1.containsKey("bill")) billData = jo1.get("bill").toString();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(RoomRechargeActivity.this);
                        // payV2 blocks until the user leaves the payment UI, and its true flag
                        // asks the SDK to show its loading indicator.
                        Map<String, String> result = alipay.payV2(jo1.getString("param"), true);
                        Log.i("msp", result.toString());

                        Message msg = uiHandler.obtainMessage();
                        msg.what=SDK_PAY_FLAG;
                        msg.obj=result;
                        uiHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }catch (Exception ex){
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu); msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    //微信接口提交成功后的处理
    protected void wxpay(final JSONObject jo){
        // Handles the reply for channel 1. oth "2" opens the mini program with the same
        // typ/api/prepay_id query and closes this screen a second later. Otherwise a PayReq is
        // built from the param object and sent, and onResume later checks Host.IsWxpayOk for the
        // outcome.
        try{
            if (!jo.getString("result").equals("200")){
                Message msg = uiHandler.obtainMessage();msg.obj=jo.getString("value");msg.what = 0;uiHandler.sendMessage(msg);
                return;
            }
            final JSONObject jo1 = jo.getJSONObject("value");
            if(jo!=null&&jo.containsKey("oth")&&jo.getString("oth").equals("2")) {
                String query = "typ="+jo1.getString("typ");
                query += "&api="+jo1.getString("api");
                query += "&prepay_id="+jo1.getString("prepay_id");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = Host.wx_mini_id; // 填小程序原始id
                req.path = "pages/payapp/payapp?"+query;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                Host.wxApi.sendReq(req);
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                        finish();
                    } catch (Exception ex) {
                    }
                }).start();
            }else{

                if (jo1.containsKey("bill")) billData = jo1.get("bill").toString();
                JSONObject jo2 = jo1.getJSONObject("param");
                // If param is missing or contains retcode, nothing is sent and no message appears.
                if(jo2!=null&&!jo2.containsKey("retcode")){
                    // The appid is stored in the shared Host before sending, together with the
                    // fixed "trade" tag.
                    Host.wxAppid = new String[]{jo2.getString("appid"),"trade"};
                    PayReq req = new PayReq();
                    req.appId			= jo2.getString("appid");
                    req.partnerId		= jo2.getString("partnerid");
                    req.prepayId		= jo2.getString("prepayid");
                    req.nonceStr		= jo2.getString("noncestr");
                    req.timeStamp		= jo2.getString("timestamp");
                    req.packageValue	= jo2.getString("package");
                    req.sign			= jo2.getString("sign");
                    // sendReq returning false shows the zhifushibai toast. The flow then stops
                    // here.
                    if (!Host.wxApi.sendReq(req)){
                        Toast.makeText(RoomRechargeActivity.this, getString(R.string.zhifushibai)+" ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }catch (Exception ex){
            // Any exception in this handler ends in a toast instead of the case 0 dialog.
            Toast.makeText(RoomRechargeActivity.this, getString(R.string.chongzhishibai), Toast.LENGTH_SHORT).show();
        }
    }

    //农行接口提交成功后的处理
    protected void abcpay(JSONObject jo){
        // Handles the reply for channel 3, and only oth "1" is accepted. If the BankABCCaller app
        // is present, it starts that app with the param, this package name and its
        // RechargeCenterActivity class name, then closes this screen a second later. Any other oth
        // shows the buzhichidezhifufangs text.
        try{
            if (!jo.getString("result").equals("200")){
                Message msg = uiHandler.obtainMessage();msg.obj=jo.getString("value");msg.what = 0;uiHandler.sendMessage(msg);
                return;
            }
            if(jo!=null&&jo.containsKey("oth")&&jo.getString("oth").equals("1")) {
                if (BankABCCaller.isBankABCAvaiable(RoomRechargeActivity.this)){
                    JSONObject jo1 = jo.getJSONObject("value");
                    if (jo1.containsKey("bill")) billData = jo1.getString("bill");
                    BankABCCaller.startBankABC(RoomRechargeActivity.this, getPackageName(), getPackageName() + ".RechargeCenterActivity","pay", jo1.getString("param"));
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            finish();
                        } catch (Exception ex) {
                        }
                    }).start();
                }else{
                    Message msg = uiHandler.obtainMessage();msg.obj=getString(R.string.qingxianxiazainongha)+"APP，"+getString(R.string.cainengshiyongnongha);msg.what = 0;uiHandler.sendMessage(msg);
                }
            }else{
                Message msg = uiHandler.obtainMessage();msg.obj=getString(R.string.buzhichidezhifufangs);msg.what = 0;uiHandler.sendMessage(msg);
            }
        }catch (Exception ex){
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu); msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    protected void ccbsbpay(JSONObject jo){
        // Handles the reply for channel 5, which must carry oth "3". Its param goes as the weburl
        // extra to RechargeRmbActivity. That screen is started for a result, so result code 1 also
        // closes this one.
        try{
            if (!jo.getString("result").equals("200")){
                Message msg = uiHandler.obtainMessage();msg.obj=jo.getString("value");msg.what = 0;uiHandler.sendMessage(msg);
                return;
            }
            if(jo!=null&&jo.containsKey("oth")&&jo.getString("oth").equals("3")) {
                JSONObject jo1 = jo.getJSONObject("value");
                if (jo1.containsKey("bill")) billData = jo1.getString("bill");
                Intent it = new Intent(RoomRechargeActivity.this, RechargeRmbActivity.class);
                it.putExtra("billData", billData);
                it.putExtra("weburl", jo1.getString("param"));
                startActivityForResult(it,0);
            }else{
                Message msg = uiHandler.obtainMessage();msg.obj=getString(R.string.buzhichidezhifufangs);msg.what = 0;uiHandler.sendMessage(msg);
            }
        }catch (Exception ex){
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+"，"+getString(R.string.qingchongxinzhifu); msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Does all its work in parseNetworkResponse, which OkHttpUtils runs off the main thread.
     * Results are stored in the rate fields and signalled through uiHandler, so onResponse has
     * nothing left to do.
     */
    public class getpayfeeCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){

        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage(); msg.what = 0;
            try{
                String s = response.body().string();
                map = JSONObject.parseObject(s);
                // The cast unboxes result to an int for the compare. A missing or non-integer
                // result throws and ends in the catch with the qingqiuyichang text.
                if ((Integer) map.get("result") == 200){
                    JSONObject js = JSONObject.parseObject(map.get("value").toString());
                    // The ali and wx rates fall back to 0 when missing or zero. abc and ccbsb stay
                    // null only when missing, and getFloat keeps a present 0 as 0, so the picker
                    // shows those rows without a rate line.
                    if (!js.containsKey("alipay") || js.getFloatValue("alipay")==0) fee_user_ali = 0;    else fee_user_ali=js.getFloatValue("alipay");
                    if (!js.containsKey("wxpay") || js.getFloatValue("wxpay")==0) fee_user_wx = 0;    else fee_user_wx=js.getFloatValue("wxpay");
                    if (!js.containsKey("abcpay") ) fee_user_abc = null;    else fee_user_abc=js.getFloat("abcpay");
                    if (!js.containsKey("ccbsb") ) fee_user_ccbsb = null;    else fee_user_ccbsb=js.getFloat("ccbsb");
                    // Only this branch sends 10. If the fees fail to load, the recharge button
                    // never gets made visible by this class.
                    msg.what = 10;uiHandler.sendMessage(msg);
                }else{
                    msg.what = 0;
                    // ErrorCodeUtils turns the result code and value into the text appended after
                    // qingqiushibai.
                    String errortxt = ErrorCodeUtils.getError(RoomRechargeActivity.this,(Integer)map.get("result"),map.get("value"));
                    msg.obj = getString(R.string.qingqiushibai)+"! "+errortxt;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception ex){
                msg.what = 0;
                msg.obj = getString(R.string.qingqiuyichang)+"! "+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Reply to rentSell. For account type 1, the value is the task id and getBillData starts on
     * the UI thread because it shows the spinner. Types 6 and 3 take no further step here.
     * onResponse then sends 3 to hide the spinner.
     */
    public class SellKwhCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                String hds = response.headers().toString();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    if (accType==1){
                        taskId = map.get("value").toString();
                        // getBillData shows a dialog, so it is moved off this network thread
                        // before it runs.
                        runOnUiThread(() -> getBillData());
                    }
                    else if (accType == 6){

                    }
                    else if (accType == 3){
                        if (Host.getPersonLimit().payby==1){

                        }
                        else {

                        }
                    }
                }
                else{
                    msg.what = 0;
                    // The error text joins the czsb prefix with ErrorCodeUtils' description of
                    // result and value.
                    String errortxt = ErrorCodeUtils.getError(RoomRechargeActivity.this,(Integer)map.get("result"),map.get("value"));
                    msg.obj = getString(R.string.czsb)+errortxt;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception ex){
                msg.what = 0;
                msg.obj = getString(R.string.czqqyc)+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qqsb)+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Stores the bill text, and only for account type 1 sends 99 with the czcg text. Other types
     * just keep billData. A failure shows qqcsysjwz, followed by the exception message when one
     * was thrown.
     */
    public class GetBillDataCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                String hds = response.headers().toString();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    billData = map.get("value").toString();
                    if (Host.getAccType()==1){
                        msg.what = 99;msg.obj=getString(R.string.czcg);uiHandler.sendMessage(msg);
                    }
                }else{
                    msg.what = 0;
                    msg.obj = getString(R.string.qqcsysjwz);
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception ex){
                msg.what = 0;
                msg.obj = getString(R.string.qqcsysjwz)+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * On success, forwards the whole reply Map to case 1, where alipayV2 reads value and oth. A
     * non-200 reply shows its value text through case 0, and onResponse then sends 3.
     */
    public class PosrAlipayDataCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            // what starts at 0, so the catch below only needs to set the text to reach the error
            // dialog.
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    msg.what = 1;
                    msg.obj = map;
                }
                else{
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            }catch (Exception ex){
                msg.obj = getString(R.string.czqqyc)+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Same pattern as the ali callback, but success goes to case 6 for wxpay and exceptions use
     * the chongzhiqingqiuyicha text.
     */
    public class PosrWxpayDataCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    msg.what = 6;
                    msg.obj = map;
                }
                else{
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            }catch (Exception ex){
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }
    /**
     * Success goes to case 7 for abcpay. Unlike the ali and wx callbacks, onResponse sends no 3,
     * so the spinner is left for case 0 or onResume to clear.
     */
    public class PostAbcpayDataCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    msg.what = 7;
                    msg.obj = map;
                }
                else{
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            }catch (Exception ex){
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }
    /**
     * Success goes to case 8 for ccbsbpay. onResponse is empty here too, and the spinner closes
     * through case 0 or when onResume runs after RechargeRmbActivity.
     */
    public class PostCcbsbpayDataCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    msg.what = 8;
                    msg.obj = map;
                }
                else{
                    msg.what = 0;
                    msg.obj = map.get("value").toString();
                }
                uiHandler.sendMessage(msg);
            }catch (Exception ex){
                msg.obj = getString(R.string.chongzhiqingqiuyicha)+"! "+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }


    /**
     * Stores the task id from value and sends 4, so case 4 posts the chosen channel's payment, and
     * onResponse then sends 3. A non-200 reply shows the ccsb text plus ErrorCodeUtils'
     * description.
     */
    public class rentSellByUserCallback extends Callback<Map> {
        @Override
        public void onResponse(Map map , int id){
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();msg.what = 0;
            try{
                String s = response.body().string();
                String hds = response.headers().toString();
                map = JSONObject.parseObject(s);
                if ((Integer) map.get("result") == 200){
                    // taskId must be stored before the message is sent, because case 4 reads it
                    // when it runs on the main thread.
                    taskId = map.get("value").toString();
                    try{
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    }catch (Exception ex){
                        msg.what = 0;
                        msg.obj = R.string.ccsb;
                        uiHandler.sendMessage(msg);
                    }
                }
                else{
                    msg.what = 0;
                    String errortxt = ErrorCodeUtils.getError(RoomRechargeActivity.this,(Integer)map.get("result"),map.get("value"));
                    msg.obj = getString(R.string.ccsb)+errortxt;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception ex){
                msg.obj = getString(R.string.czqqyc)+ex.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id){
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }


}
