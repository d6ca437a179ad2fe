/*
 * Creates or edits a gas meter record for a room, using an optional JSON "gasMsg" and a serialized
 * RoomResponse passed in the launching Intent. onCreate parses both, and initView wires the form:
 * a null gasMsg gives an empty add form, otherwise the fields are prefilled for editing.
 * Submitting runs checkgasMsg, which validates and rewrites the field text in place, then
 * add_editGas reads those fields and posts a JSON body to the add or edit URL. The network
 * callback reports back only through Messages to uiHandler, which shows an error dialog (what 0)
 * or a toast and closes the screen (what 2).
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.CommonUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class GasToAddActivity extends AppCompatActivity{
    private EditText et_name;
    private EditText et_mid;
    private EditText et_fee;
    private EditText et_sellmin;
    private EditText et_p0;
    private EditText et_s1;
    private EditText et_s2;
    private EditText et_s3;
    private EditText et_s4;
    private EditText et_p1;
    private EditText et_p2;
    private EditText et_p3;
    private EditText et_p4;
    private TextView tv_t;
    private Button bt_p0;
    private Button bt_jt;
    private Button btn_submit;
    private LinearLayout ll_p0;
    private LinearLayout ll_jt;
    private LinearLayout ll_fee;
    private RoomResponse roomInfo;
    /**
     * Billing mode shared by changePType, checkgasMsg and add_editGas and sent as "pt": 33 uses
     * the single p0 price, any other value uses the tiered p1–p4 and s1–s4 fields.
     */
    private int ptype=33;

    /**
     * Null means add mode; it also decides which URL add_editGas posts to, so it must stay
     * unchanged after onCreate.
     */
    private JSONObject gasMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_add);

        String gasStr = getIntent().getStringExtra("gasMsg");
        gasMsg = JSONObject.parseObject(gasStr);
        // Kept for add_editGas, which reads its index as "roomid" in the request body.
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        initView();

    }

    private void initView(){
        tv_t = findViewById(R.id.tv_t);
        et_name= findViewById(R.id.et_name);
        et_mid= findViewById(R.id.et_mid);
        et_fee= findViewById(R.id.et_fee);
        et_sellmin= findViewById(R.id.et_sellmin);
        et_p0 = findViewById(R.id.et_p0);
        et_s1= findViewById(R.id.et_s1);
        et_s2= findViewById(R.id.et_s2);
        et_s3= findViewById(R.id.et_s3);
        et_s4= findViewById(R.id.et_s4);
        et_p1= findViewById(R.id.et_p1);
        et_p2= findViewById(R.id.et_p2);
        et_p3= findViewById(R.id.et_p3);
        et_p4= findViewById(R.id.et_p4);
        bt_p0 = findViewById(R.id.bt_p0);
        bt_jt = findViewById(R.id.bt_jt);
        btn_submit = findViewById(R.id.btn_submit);
        ll_p0 = findViewById(R.id.ll_p0);
        ll_jt = findViewById(R.id.ll_jt);
        ll_fee = findViewById(R.id.ll_fee);

        Toolbar toolbar = findViewById(R.id.toolbar);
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
                if (checkgasMsg()) {
                    add_editGas();
                }
            }
        });

        bt_p0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptype = 33;
                changePType();
            }
        });

        bt_jt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptype = 18;
                changePType();
            }
        });

//由传进来的gasMsg的内容，进行页面控件的内容填充
        ptype = 33;
        // Resets the selector to single price before the mode branch, so the add form always opens
        // on the single-price view.
        changePType();
        if(gasMsg == null){
            tv_t.setText(R.string.xinzengranqibiao);
            et_name.setText("");
            et_mid.setText("");
            et_fee.setText("");
            et_sellmin.setText("");
            et_p0.setText("");
            et_s1.setText("");
            et_s2.setText("");
            et_s3.setText("");
            et_s4.setText("");
            et_p1.setText("");
            et_p2.setText("");
            et_p3.setText("");
            et_p4.setText("");

            // The meter id and the first-recharge fee can only be entered when adding.
            et_mid.setEnabled(true);
            ll_fee.setVisibility(View.VISIBLE);
        }else{
            tv_t.setText(R.string.xiugairanqibiao);
            et_mid.setEnabled(false);
            // The fee row is hidden when editing, yet checkgasMsg still rejects an empty fee, so
            // it is set to "0" to let validation pass and "0" is what gets sent.
            ll_fee.setVisibility(View.GONE);
            et_fee.setText("0");

            et_name.setText(gasMsg.getString("nam"));
            et_mid.setText(gasMsg.getString("mid"));
            // The value is read as a float and truncated, e.g. 10.7 becomes "10", so the later
            // Integer.parseInt in checkgasMsg accepts it.
            et_sellmin.setText(""+(int)gasMsg.getFloatValue("sellmin"));
            //p0表示为非阶梯计费，p0字段有内容即表示是非阶梯计费模式，没有即为阶梯计费模式。
            if(!gasMsg.containsKey("p0")){
                // Tiered mode is switched on before the fields are filled so the tiered group is
                // the visible one.
                ptype = 18;
                changePType();
                et_s1.setText(gasMsg.getString("s1"));
                et_s2.setText(gasMsg.getString("s2"));
                et_s3.setText(gasMsg.getString("s3"));
                et_s4.setText(gasMsg.getString("s4"));
                et_p1.setText(gasMsg.getString("p1"));
                et_p2.setText(gasMsg.getString("p2"));
                et_p3.setText(gasMsg.getString("p3"));
                et_p4.setText(gasMsg.getString("p4"));
            }
            else{
                ptype = 33;
                changePType();
                et_p0.setText(gasMsg.getString("p0"));
            }

        }
    }

    // 计费模式切换
    private void changePType() {

        // Highlights the chosen mode button, dims the other, and shows only the input group for
        // that mode.
        if (ptype == 33) {
            bt_p0.setTextColor(getResources().getColor(android.R.color.white));
            bt_p0.setBackgroundResource(R.drawable.button_circle_login_shop);

            bt_jt.setTextColor(Color.parseColor("#2574ff"));
            bt_jt.setBackgroundResource(R.drawable.button_circle_shiqu);

            ll_p0.setVisibility(View.VISIBLE);
            ll_jt.setVisibility(View.GONE);
        } else {
            bt_p0.setTextColor(Color.parseColor("#2574ff"));
            bt_p0.setBackgroundResource(R.drawable.button_circle_shiqu);

            bt_jt.setTextColor(getResources().getColor(android.R.color.white));
            bt_jt.setBackgroundResource(R.drawable.button_circle_login_shop);

            ll_p0.setVisibility(View.GONE);
            ll_jt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Wraps CommonUtils.isNumber so that anything it throws is reported as "not a number" instead
     * of propagating.
     */
    private boolean checkPrice(String value) {
        try {
            return CommonUtils.isNumber(value);
        }catch (Throwable e){
            return false;
        }
    }

    /**
     * Returns false after showing a dialog for the first empty required field; on success it has
     * rewritten the inputs into normalized text that add_editGas then sends as is.
     */
    private boolean checkgasMsg(){
        //注意：ptype33为单一价格，18为阶梯价格.
        try{
            if(et_name.getText().toString().equals("")){
                showProblem(getString(R.string.plsmname));
                return false;
            }

            if(et_mid.getText().toString().equals("")){
                showProblem(getString(R.string.plsmid));
                return false;
            }

            if(et_fee.getText().toString().equals("")){
                showProblem(getString(R.string.qingshurushoucichongzhijienr));
                return false;
            }

            if(et_sellmin.getText().toString().equals("")){
                showProblem(getString(R.string.qingshuru)+getString(R.string.danbizuidichongzhijiner));
                return false;
            }

            if(ptype == 33){
                if(et_p0.getText().toString().equals("")){
                    showProblem(getString(R.string.qingshurujiage));
                    return false;
                }else {
                    // Two decimals with an English locale so the separator is always a dot, e.g.
                    // "3.456" becomes "3.46" and "5" becomes "5.00"; non-numeric text throws and
                    // ends in the data-error dialog.
                    et_p0.setText(String.format(Locale.ENGLISH, "%.2f",Float.parseFloat(et_p0.getText().toString())));
                }
            }else{
                // Tiered mode needs all four prices and all four step amounts; any single empty
                // field fails the whole check.
                if((et_p1.getText().toString().equals("")) ||
                        (et_p2.getText().toString().equals("")) ||
                        (et_p3.getText().toString().equals("")) ||
                        (et_p4.getText().toString().equals(""))){
                    showProblem(getString(R.string.qingshurujiage));
                    return false;
                }

                if((et_s1.getText().toString().equals("")) ||
                        (et_s2.getText().toString().equals("")) ||
                        (et_s3.getText().toString().equals("")) ||
                        (et_s4.getText().toString().equals(""))){
                    showProblem(getString(R.string.qingshuru)+getString(R.string.keyongqiliang));
                    return false;
                }

                // Prices are normalized the same way as p0 before the step amounts are parsed.
                et_p1.setText(String.format(Locale.ENGLISH, "%.2f",Float.parseFloat(et_p1.getText().toString())));
                et_p2.setText(String.format(Locale.ENGLISH, "%.2f",Float.parseFloat(et_p2.getText().toString())));
                et_p3.setText(String.format(Locale.ENGLISH, "%.2f",Float.parseFloat(et_p3.getText().toString())));
                et_p4.setText(String.format(Locale.ENGLISH, "%.2f",Float.parseFloat(et_p4.getText().toString())));


                // Step amounts must be whole numbers and are capped at 999999, e.g. "1000000"
                // becomes "999999" and "007" becomes "7"; text like "1.5" or beyond int range
                // throws and is caught below.
                if(Integer.parseInt(et_s1.getText().toString())>999999){
                    et_s1.setText("999999");
                }
                else{
                    et_s1.setText(""+Integer.parseInt(et_s1.getText().toString()));
                }
                if(Integer.parseInt(et_s2.getText().toString())>999999){
                    et_s2.setText("999999");
                }
                else{
                    et_s2.setText(""+Integer.parseInt(et_s2.getText().toString()));
                }
                if(Integer.parseInt(et_s3.getText().toString())>999999){
                    et_s3.setText("999999");
                }
                else{
                    et_s3.setText(""+Integer.parseInt(et_s3.getText().toString()));
                }
                if(Integer.parseInt(et_s4.getText().toString())>999999){
                    et_s4.setText("999999");
                }
                else{
                    et_s4.setText(""+Integer.parseInt(et_s4.getText().toString()));
                }
            }


            // Fee and minimum recharge get the same integer parsing and 999999 cap in both billing
            // modes.
            if(Integer.parseInt(et_fee.getText().toString())>999999){
                et_fee.setText("999999");
            }
            else{
                et_fee.setText(""+Integer.parseInt(et_fee.getText().toString()));
            }
            if(Integer.parseInt(et_sellmin.getText().toString())>999999){
                et_sellmin.setText("999999");
            }
            else{
                et_sellmin.setText(""+Integer.parseInt(et_sellmin.getText().toString()));
            }


            return true;
        }catch (Exception e){
            showProblem(getString(R.string.dataerror));
            return false;
        }
    }


//添加或修改气表
    protected void add_editGas() {
        // Field text is read after checkgasMsg has normalized it, so this must only run after a
        // successful check.
        JSONObject body = new JSONObject();


        body.put("loginid", Host.getLoginid());
        body.put("roomid",roomInfo.getIdx());

        body.put("nam",et_name.getText().toString());
        body.put("metid",et_mid.getText().toString());
        body.put("fee",et_fee.getText().toString());
        // Only the price fields of the selected mode are added; the other mode's inputs are left
        // out even if they hold text.
        body.put("pt",ptype);
        body.put("sellmin",et_sellmin.getText().toString());

        if(ptype == 33){
            body.put("p0",et_p0.getText().toString());
        }
        else{
            body.put("p1",et_p1.getText().toString());
            body.put("p2",et_p2.getText().toString());
            body.put("p3",et_p3.getText().toString());
            body.put("p4",et_p4.getText().toString());
            body.put("s1",et_s1.getText().toString());
            body.put("s2",et_s2.getText().toString());
            body.put("s3",et_s3.getText().toString());
            body.put("s4",et_s4.getText().toString());
        }

        String url = null;
        // The same null test as in initView picks the endpoint, keeping the request in step with
        // the form's add or edit mode.
        if(gasMsg==null){
            url = Host.gas_addUrl();
        }
        else{
            url = Host.gas_editUrl();
        }

        // Sends the body as UTF-8 JSON with 5000 ms connect, read and write timeouts; results
        // reach the UI only through add_editGasCallback.
        OkHttpUtils.postString().url(url)
                .content(body.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GasToAddActivity.add_editGasCallback());

    }


    /**
     * Turns the server reply into one uiHandler message: what 2 on success, what 0 with a message
     * text otherwise.
     */
    public class add_editGasCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            // Defaults to the error case; only a result code of 200 raises it to 2.
            msg.what = 0;
            Map roomResponse=null;

            try {
                String responseStr = response.body().string();
                String responseHeaderStr = response.headers().toString();

                roomResponse = JSONObject.parseObject(responseStr);
                // The cast expects an integer "result" field; a missing or differently typed field
                // throws and is reported through the catch block.
                int returnCode = (Integer)roomResponse.get("result");
                if( returnCode == 200 ) {
                    msg.what = 2;
                }else{
                    // ErrorCodeUtils turns the code plus the reply's "value" into reason text that
                    // is appended to the generic failure string.
                    String errorReason = ErrorCodeUtils.getError(GasToAddActivity.this,returnCode,roomResponse.get("value"));
                    msg.obj = getString(R.string.requestfailed)+errorReason;
                }

                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed)+e.getMessage();
                uiHandler.sendMessage(msg);
            }

            // The parsed map, or null when parsing failed, is handed on to onResponse, which only
            // logs.
            return roomResponse;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG","2131757028" + e.getMessage());

        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }

    }

    /**
     * The dialog is skipped once the activity is destroyed, since showing it on a dead window
     * would fail.
     */
    private void showProblem(String problem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(problem);
        if (!isDestroyed()) builder.show();
    }

    /**
     * Built during field initialization without an explicit Looper, so it binds to the thread that
     * constructs the activity and runs view work there.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String obj = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(GasToAddActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), null);
                    builder.setMessage(obj);
                    // Like showProblem, the dialog is skipped after the activity is destroyed,
                    // because a late reply can arrive after the screen is closed.
                    if (!isDestroyed()) builder.show();
                    break;
                case 2:
                    Toast.makeText(GasToAddActivity.this,getString(R.string.caozuochenggong),Toast.LENGTH_SHORT).show();

                    // A successful add or edit closes the screen right after the toast.
                    finish();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; message codes
            // other than 0 and 2 are ignored.
            return false;
        }
    });
}
