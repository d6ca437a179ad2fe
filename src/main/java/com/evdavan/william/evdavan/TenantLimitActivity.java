/*
 * Shows and edits one tenant's permission flags. On open it posts the login id and station to the
 * permission-query endpoint, stores the returned value object in setPermitObj, and repaints the
 * buttons and payment checkboxes named in it. Each tap on a permission button flips that key's 0/1
 * flag and colours, while the two checkboxes act as a pair writing payby as 1 or 0. The edit
 * button posts the whole of setPermitObj, with login id and station added, to the update endpoint.
 * Both callbacks parse replies off the UI thread and report through uiHandler, whose message code
 * picks an error toast, a repaint, or a success dialog that opens TenantGroupActivity.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class TenantLimitActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tenant handed in by the launching screen; its admin id and name label the page, and its
     * station index goes into both requests.
     */
    private TenantInfoResponse tenantInfo;
    /**
     * Permission state shared by onClick, updatUi and both callbacks, keyed by the btnAry keys
     * plus payby; it starts empty, is replaced wholesale by the fetched value, and is itself the
     * body sent when saving.
     */
    JSONObject setPermitObj = new JSONObject();
    Button btn_edit_limit;
    TextView tv_saler;
    CheckBox cb_paybyowner;
    CheckBox cb_paybyuser;
    Button bt_ele_add;
    Button bt_ele_sell;
    Button bt_ele_pwgt;
    Button bt_ele_on;
    Button bt_ele_off;
    Button bt_ele_clear;
    Button bt_ele_instant;
    Button bt_ele_orderhis;
    Button bt_ele_del;
    Button bt_ele_edit;
    Button bt_ele_setpub;
    Button bt_ele_pubhis;
    Button bt_ele_sellhis;
    Button bt_ele_ratio;
    Button bt_room_sell;
    Button bt_room_out;
    Button bt_room_unout;
    Button bt_room_recod;
    Button bt_room_bill;
    Button bt_room_sellhis;
    Button bt_room_add;
    Button bt_room_edit;
    Button bt_room_checkin;
    Button bt_room_checkout;
    Button bt_room_del;
    Button bt_room_dev;
    Button bt_room_devset;
    Button bt_price_add;
    Button bt_price_del;
    Button bt_price_edit;
    Button bt_user_edit;
    Button bt_user_del;
    Button bt_user_add;
    Button bt_user_rst;
    Button bt_user_bind;
    Button bt_home_selhis;
    Button bt_home_chart;
    Button bt_group_add;
    Button bt_group_edit;
    Button bt_group_del;
    /**
     * One lookup table from permission key to button drives listener setup, toggling in onClick
     * and repainting in updatUi, so a new permission needs a field, a layout id and an entry here.
     */
    Map<String,Button> btnAry = new HashMap<>();
    boolean isfromAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_limit);
        // getSerializableExtra returns null when the extra is absent, and initView dereferences
        // tenantInfo straight away, so callers must supply it.
        tenantInfo = (TenantInfoResponse) getIntent().getSerializableExtra("tenantInfo");
        isfromAdd = getIntent().getBooleanExtra("isfromAdd",false);
        initView();
        // The fetch starts after initView because the callback's repaint uses btnAry and the
        // checkbox fields filled there.
        getPermit();
    }

    private void initView(){
        cb_paybyowner = (CheckBox) findViewById(R.id.cb_paybyowner);
        cb_paybyuser = (CheckBox) findViewById(R.id.cb_paybyuser);
        btn_edit_limit = (Button) findViewById(R.id.btn_edit_limit);
        tv_saler = (TextView) findViewById(R.id.tv_saler);

        bt_ele_add = (Button) findViewById(R.id.bt_ele_add);
        bt_ele_sell = (Button) findViewById(R.id.bt_ele_sell);
        bt_ele_pwgt = (Button) findViewById(R.id.bt_ele_pwgt);
        bt_ele_on = (Button) findViewById(R.id.bt_ele_on);
        bt_ele_off = (Button) findViewById(R.id.bt_ele_off);
        bt_ele_clear = (Button) findViewById(R.id.bt_ele_clear);
        bt_ele_instant = (Button) findViewById(R.id.bt_ele_instant);
        bt_ele_orderhis = (Button) findViewById(R.id.bt_ele_orderhis);
        bt_ele_del = (Button) findViewById(R.id.bt_ele_del);
        bt_ele_edit = (Button) findViewById(R.id.bt_ele_edit);
        bt_ele_setpub = (Button) findViewById(R.id.bt_ele_setpub);
        bt_ele_pubhis = (Button) findViewById(R.id.bt_ele_pubhis);
        bt_ele_sellhis = (Button) findViewById(R.id.bt_ele_sellhis);

        bt_room_sell = (Button) findViewById(R.id.bt_room_sell);
        bt_room_out = (Button) findViewById(R.id.bt_room_out);
        bt_room_unout = (Button) findViewById(R.id.bt_room_unout);
        bt_room_recod = (Button) findViewById(R.id.bt_room_recod);
        bt_room_bill = (Button) findViewById(R.id.bt_room_bill);
        bt_room_sellhis = (Button) findViewById(R.id.bt_room_sellhis);
        bt_room_add = (Button) findViewById(R.id.bt_room_add);
        bt_room_edit = (Button) findViewById(R.id.bt_room_edit);
        bt_room_checkin = (Button) findViewById(R.id.bt_room_checkin);
        bt_room_checkout = (Button) findViewById(R.id.bt_room_checkout);
        bt_room_del = (Button) findViewById(R.id.bt_room_del);
        bt_room_dev = (Button) findViewById(R.id.bt_room_dev);
        bt_room_devset = (Button) findViewById(R.id.bt_room_devset);

        bt_price_add = (Button) findViewById(R.id.bt_price_add);
        bt_price_del = (Button) findViewById(R.id.bt_price_del);
        bt_price_edit = (Button) findViewById(R.id.bt_price_edit);

        bt_user_edit = (Button) findViewById(R.id.bt_user_edit);
        bt_user_del = (Button) findViewById(R.id.bt_user_del);
        bt_user_add = (Button) findViewById(R.id.bt_user_add);
        bt_user_rst = (Button) findViewById(R.id.bt_user_rst);
        bt_user_bind = (Button) findViewById(R.id.bt_user_bind);

        bt_home_selhis = (Button) findViewById(R.id.bt_home_selhis);
        bt_home_chart = (Button) findViewById(R.id.bt_home_chart);

        bt_group_add = (Button) findViewById(R.id.bt_group_add);
        bt_group_edit = (Button) findViewById(R.id.bt_group_edit);
        bt_group_del = (Button) findViewById(R.id.bt_group_del);

        bt_ele_ratio = (Button) findViewById(R.id.bt_ele_ratio);

        // These strings double as the field names in the permission object: updatUi styles a
        // button only when its key appears in the fetched map, and onClick writes flags back under
        // the same keys.
        btnAry.put("ele_add",bt_ele_add);
        btnAry.put("ele_sell",bt_ele_sell);
        btnAry.put("ele_pwgt",bt_ele_pwgt);
        btnAry.put("ele_on",bt_ele_on);
        btnAry.put("ele_off",bt_ele_off);
        btnAry.put("ele_clear",bt_ele_clear);
        btnAry.put("ele_instant",bt_ele_instant);
        btnAry.put("ele_orderhis",bt_ele_orderhis);
        btnAry.put("ele_del",bt_ele_del);
        btnAry.put("ele_edit",bt_ele_edit);
        btnAry.put("ele_setpub",bt_ele_setpub);
        btnAry.put("ele_pubhis",bt_ele_pubhis);
        btnAry.put("ele_sellhis",bt_ele_sellhis);
        btnAry.put("ele_ratio",bt_ele_ratio);
        btnAry.put("room_sell",bt_room_sell);
        btnAry.put("room_out",bt_room_out);
        btnAry.put("room_unout",bt_room_unout);
        btnAry.put("room_recod",bt_room_recod);
        btnAry.put("room_bill",bt_room_bill);
        btnAry.put("room_sellhis",bt_room_sellhis);
        btnAry.put("room_add",bt_room_add);
        btnAry.put("room_edit",bt_room_edit);
        btnAry.put("room_checkin",bt_room_checkin);
        btnAry.put("room_checkout",bt_room_checkout);
        btnAry.put("room_del",bt_room_del);
        btnAry.put("room_dev",bt_room_dev);
        btnAry.put("room_devset",bt_room_devset);
        btnAry.put("price_add",bt_price_add);
        btnAry.put("price_del",bt_price_del);
        btnAry.put("price_edit",bt_price_edit);
        btnAry.put("user_edit",bt_user_edit);
        btnAry.put("user_del",bt_user_del);
        btnAry.put("user_add",bt_user_add);
        btnAry.put("user_rst",bt_user_rst);
        btnAry.put("user_bind",bt_user_bind);
        btnAry.put("home_selhis",bt_home_selhis);
        btnAry.put("home_chart",bt_home_chart);
        btnAry.put("group_add",bt_group_add);
        btnAry.put("group_edit",bt_group_edit);
        btnAry.put("group_del",bt_group_del);

        // The checkboxes share the activity listener but are not in btnAry, so the toggle loop in
        // onClick finds no entry for them and only the payby branch applies.
        cb_paybyowner.setOnClickListener(this);
        cb_paybyuser.setOnClickListener(this);

        for(Button bt:btnAry.values()){
            bt.setOnClickListener(this);
        }

        // The toolbar back arrow simply closes this screen without saving any pending toggles.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_edit_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermit();
            }
        });
        // Header text is the localized administrator label followed by the tenant's admin id and,
        // in brackets, its name.
        tv_saler.setText(this.getString(R.string.guanliyuan)+":" + tenantInfo.getAdminID() + " (" + tenantInfo.getName() + ")");
    }

    @Override
    public void onClick(View view) {
        // The cast also holds for the two checkboxes, since CheckBox is a Button subclass.
        Button btn = (Button) view;
        // Both boxes are forced into opposite states so one is always checked: owner writes payby
        // 1 and user writes 0, the same mapping updatUi reads back.
        if(btn.getId()==R.id.cb_paybyowner){
            cb_paybyuser.setChecked(false);
            cb_paybyowner.setChecked(true);
            setPermitObj.put("payby",1);
        }else if(btn.getId()==R.id.cb_paybyuser){
            cb_paybyuser.setChecked(true);
            cb_paybyowner.setChecked(false);
            setPermitObj.put("payby",0);
        }
        // The tapped view's key is found by reference comparison over the map entries rather than
        // by view id.
        for(Map.Entry<String,Button> entry : btnAry.entrySet()){
            if(entry.getValue() == btn){
                // Reads the current flag, and a key missing from setPermitObj counts as not 1.
                // 1 becomes 0 with the grey style, and anything else becomes 1 with the
                // blue style. This must match the styling in updatUi.
                if(Integer.valueOf(1).equals(setPermitObj.getInteger(entry.getKey()))){
                    btn.setBackgroundResource(R.mipmap.permissionbg2);
                    btnAry.get(entry.getKey()).setTextColor(Color.parseColor("#4F4F4F"));
                    setPermitObj.put(entry.getKey(),0);
                }else {
                    btn.setBackgroundResource(R.mipmap.permissionbg);
                    btnAry.get(entry.getKey()).setTextColor(Color.parseColor("#2574FF"));
                    setPermitObj.put(entry.getKey(),1);
                }
            }
        }

    }

    /**
     * Requests the current permissions for this tenant's station; getPermitCallback handles the
     * reply and overwrites setPermitObj.
     */
    private void getPermit() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("station", tenantInfo.getStation_index());
        // Each of the three timeouts is 5000 ms, so an unresponsive server surfaces through
        // onError after roughly five seconds.
        OkHttpUtils
                .postString().url(Host.getPersonLimitUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new TenantLimitActivity.getPermitCallback());
    }

    /**
     * loginid and station are written into setPermitObj itself rather than a copy, so the body is
     * the full permission map plus those two fields.
     */
    private void setPermit(){
        setPermitObj.put("loginid", Host.getLoginid());
        setPermitObj.put("station", tenantInfo.getStation_index());
        OkHttpUtils
                .postString().url(Host.setPersonLimitUrl())
                .content(setPermitObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new TenantLimitActivity.setPermitCallback());
    }

    /**
     * A Handler built without a Looper binds to the constructing thread, here the activity's main
     * thread, so callbacks hand results to it instead of touching views. Code 0 is an error toast,
     * 1 a save success, 2 a freshly loaded map.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(TenantLimitActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String successMessage = (String) msg.obj;
                    Toast.makeText(TenantLimitActivity.this, successMessage, Toast.LENGTH_SHORT).show();
                    // The dialog cannot be dismissed by back or outside taps, so its single
                    // button, which opens TenantGroupActivity with the tenant and isfromAdd set,
                    // is the only way past it.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(TenantLimitActivity.this);
                    alertDialog.setTitle(TenantLimitActivity.this.getString(R.string.dishi));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(TenantLimitActivity.this.getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(TenantLimitActivity.this,TenantGroupActivity.class);
                            intent.putExtra("tenantInfo",tenantInfo);
                            intent.putExtra("isfromAdd",true);
                            startActivity(intent);
                        }
                    });
                    alertDialog.setMessage(TenantLimitActivity.this.getString(R.string.quanxianxiugaichengg)+"，" + TenantLimitActivity.this.getString(R.string.jijiangqianwangshezh));
                    alertDialog.show();

                    break;
                case 2:
                    String elsTenants = (String) msg.obj;
                    Toast.makeText(TenantLimitActivity.this, elsTenants, Toast.LENGTH_SHORT).show();
                    // By this point getPermitCallback has already stored the new map, so updatUi
                    // only has to paint it.
                    updatUi();
                    break;

            }



            // Returning false also lets Handler's own handleMessage run, which is not overridden
            // here.
            return false;
        }
    });

    /**
     * Walks the fetched map rather than btnAry, so a button whose key is absent keeps its layout
     * style. For example {"payby":0,"ele_add":1,"room_del":0} checks the user box, paints ele_add
     * blue and room_del grey. Values go through toString and Integer.valueOf, so 1 and "1" both
     * count, while a non-numeric value throws.
     */
    void updatUi(){
        for(Map.Entry<String,Object> entry : setPermitObj.entrySet()){
            // Any payby other than 1 selects the user checkbox.
            if(entry.getKey().equals("payby")){
                if(Integer.valueOf(entry.getValue().toString())==1){
                    cb_paybyuser.setChecked(false);
                    cb_paybyowner.setChecked(true);
                }else{
                    cb_paybyuser.setChecked(true);
                    cb_paybyowner.setChecked(false);
                }
            }
            if(btnAry.containsKey(entry.getKey())){
                if(Integer.valueOf(entry.getValue().toString())==1){
                    btnAry.get(entry.getKey()).setBackgroundResource(R.mipmap.permissionbg);
                    btnAry.get(entry.getKey()).setTextColor(Color.parseColor("#2574FF"));
                }else{
                    btnAry.get(entry.getKey()).setBackgroundResource(R.mipmap.permissionbg2);
                    btnAry.get(entry.getKey()).setTextColor(Color.parseColor("#4F4F4F"));
                }
            }
        }

    }
    /**
     *  数据校验
     *
     */
    protected boolean checkValid(){
        return true;
    }

    /**
     * Handles the save reply; only a result of 200 leads to the success dialog, everything else to
     * an error toast.
     */
    public class setPermitCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // msg.what starts at 0 so every path that doesn't set it falls through to the error
            // toast.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map<String, Object> tmp = null;
            try {
                String string = response.body().string();
                String string1 = response.headers().toString();
                tmp = JSONObject.parseObject(string);
                // A body that isn't a JSON object or lacks result makes this line throw, and the
                // catch branch then reports it as a request exception instead of a server error.
                if ((Integer) tmp.get("result") == 200) {
                    msg.what = 1;
                    msg.obj = TenantLimitActivity.this.getString(R.string.shezhiquanxianchengg)+ "! ";
                    uiHandler.sendMessage(msg);
                }else{
                    // ErrorCodeUtils turns the server's result code and accompanying value into
                    // readable text appended to the failure message.
                    String error = ErrorCodeUtils.getError(TenantLimitActivity.this,(Integer) tmp.get("result"),tmp.get("value"));
                    msg.obj =  TenantLimitActivity.this.getString(R.string.shezhiquanxianshibai)+ "! "+error;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // The exception message is appended, so the toast shows the parse or I/O failure
                // text.
                msg.obj =  TenantLimitActivity.this.getString(R.string.shezhiquanxianqingqi)+ "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The map, or null after an exception, is what onResponse receives, and onResponse
            // only logs.
            return tmp;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // Transport failures such as timeouts arrive here rather than in parseNetworkResponse
            // and only yield a toast and a log line.
            msg.obj =  TenantLimitActivity.this.getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", TenantLimitActivity.this.getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Same flow as setPermitCallback, except that success replaces setPermitObj with the reply's
     * value object and sends code 2 so the screen is repainted instead of showing a dialog.
     */
    public class getPermitCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map<String, Object> tmp = null;
            try {
                String string = response.body().string();
                String string1 = response.headers().toString();
                tmp = JSONObject.parseObject(string);
                if ((Integer) tmp.get("result") == 200) {
                    // The map is replaced, not merged, so toggles made before this reply arrives
                    // are dropped. A missing value makes toString throw, which lands in the catch
                    // below.
                    setPermitObj = JSONObject.parseObject(tmp.get("value").toString());
                    msg.what = 2;
                    msg.obj = TenantLimitActivity.this.getString(R.string.huoqushujuchenggong)+ "! ";
                    uiHandler.sendMessage(msg);
                }else{
                    String error = ErrorCodeUtils.getError(TenantLimitActivity.this,(Integer) tmp.get("result"),tmp.get("value"));
                    msg.obj =  TenantLimitActivity.this.getString(R.string.huoqushujushibai)+ "! "+error;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // On any parse failure setPermitObj keeps whatever it held, and no repaint is
                // requested.
                msg.obj =  TenantLimitActivity.this.getString(R.string.huoqushujuqingqiuyic)+ "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return tmp;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed fetch leaves every button and checkbox in its layout default, since updatUi
            // is never reached.
            Message msg = uiHandler.obtainMessage();
            msg.obj =  TenantLimitActivity.this.getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", TenantLimitActivity.this.getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
