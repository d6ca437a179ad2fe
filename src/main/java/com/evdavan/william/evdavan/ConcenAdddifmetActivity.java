/*
 * Lets the user add a meter under a concentrator received as the "concenInfo" intent extra. On
 * start it loads the price list, and the chosen meter type decides which prices appear in the
 * price picker. A valid form is posted as JSON. Both network callbacks parse the reply and send a
 * Message to uiHandler, whose code (0 error toast, 2 prices ready, 3 added) picks the UI step.
 * priceDetailList, select_price, metertype and metermodel are the state shared by the listeners,
 * the callbacks and submit().
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.entity.bean.ConcensListResponse;
import com.evdavan.william.entity.bean.PriceResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.evdavan.william.vo.PriceListRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class ConcenAdddifmetActivity extends AppCompatActivity {
    private LinearLayout ll_warm;
    private RadioGroup rg_mt;
    private RadioGroup rg_mm;
    private EditText et_warm, et_conid, et_difid, et_nam, et_tel, et_note;
    private TextView tv_s_price;
    private Button btn_submit;

    /**
     * Read from the intent in onCreate before initView, which calls getI() on it, so the activity
     * must be started with this extra.
     */
    private ConcensListResponse concenInfo;
    private JSONObject priceInfo;

    /**
     * Replaced by GetPricesCallback on each successful price fetch and read by fillSpinnerprice to
     * build the picker entries.
     */
    private List<PriceResponse> priceDetailList = new ArrayList<>();

    /**
     * Price id sent as "priceid"; stays 0 when no price matches the current meter type.
     */
    private int select_price=0;
    /**
     * Its map starts empty and is replaced whenever fillSpinnerprice runs.
     */
    SearchSpinner priceSpinner;

    int metermodel=0; //0:预付费(需填告警量) 1:不填告警量
    int metertype=1; //1:单相 3:三相 5:按吨计价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concen_adddifmet);
        // Must run before initView, since initView reads concenInfo right away.
        concenInfo = (ConcensListResponse) getIntent().getSerializableExtra("concenInfo");
        initView();
    }

    private void initView() {
        tv_s_price = findViewById(R.id.tv_s_price);
        et_conid = findViewById(R.id.et_conid);
        et_difid = findViewById(R.id.et_difid);
        et_nam = findViewById(R.id.et_nam);
        et_warm = findViewById(R.id.et_warm);
        et_tel = findViewById(R.id.et_tel);
        et_note = findViewById(R.id.et_note);
        rg_mt = findViewById(R.id.rg_mt);
        rg_mm = findViewById(R.id.rg_mm);
        btn_submit = findViewById(R.id.btn_submit);
        ll_warm = findViewById(R.id.ll_warm);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.mipmap.back);
        toolBar.setTitle("");
        toolBar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcenAdddifmetActivity.this.finish();
            }
        });

        // The concentrator id is filled in from the passed object; submit() sends this field's
        // text as "conid".
        et_conid.setText(concenInfo.getI().toString());

        // submit() runs only when checkValid returns true; a failed check has already shown its
        // own dialog.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = checkValid();

                if (flag) {
                    submit();
                }
            }
        });

        // Changing the meter type rebuilds the price picker and resets the selection. For example,
        // choosing rb_0p sets metertype to 5, so only priceType 2 entries are listed and
        // select_price becomes the first of them.
        rg_mt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_1p:
                        metertype=1;
                        break;
                    case R.id.rb_3p:
                        metertype=3;
                        break;
                    case R.id.rb_0p:
                        metertype=5;
                        break;
                }
                fillSpinnerprice();
            }
        });

        // metermodel decides whether the alert row is shown, whether checkValid requires et_warm,
        // and whether submit sends its text or 0.
        rg_mm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_yff:
                        metermodel=0;
                        ll_warm.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_gtb:
                        metermodel=1;
                        ll_warm.setVisibility(View.GONE);
                        break;
                }
            }
        });

        tv_s_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // priceSpinner is assigned further down in initView, before any click can reach
                // this listener.
                priceSpinner.show();
            }
        });
        priceSpinner = new SearchSpinner(this);
        priceSpinner.setTitle(getString(R.string.电价));
        priceSpinner.setMap(new LinkedHashMap<String, String>());
        priceSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_price.setText(parent.getAdapter().getItem(position).toString());
                // Parses the value at the clicked position in the spinner's ValListShow list as
                // the price id; the map keys come from getPriceID().toString() in
                // fillSpinnerprice.
                select_price = Integer.parseInt(priceSpinner.ValListShow.get(position));
                priceSpinner.dismiss();
            }
        });

        // Runs once per onCreate; the picker is first filled when the reply arrives as handler
        // code 2.
        getPrices();
    }

    /**
     * Builds an id-to-label map from priceDetailList in server order, keeping priceType 2 for
     * metertype 5 and priceType 1 otherwise. The first entry becomes the default selection. For
     * example, with prices [id 7 type 1, id 9 type 2, id 4 type 1] and metertype 1, the map is {7,
     * 4} and select_price is 7. A repeated id overwrites its label but keeps its first position.
     */
    protected void fillSpinnerprice(){
        Map<String, String> spmap = new LinkedHashMap<String, String>();
        if(metertype==5){ //按吨计价，取类型2的价格
            for(int i = 0 ; i < priceDetailList.size() ; i++)
            {
                if(priceDetailList.get(i).getPriceType()==2){
                    spmap.put(priceDetailList.get(i).getPriceID().toString(),priceDetailList.get(i).getPriceInfo()+" "+getString(R.string.yuan)+"/"+getString(R.string.dun));
                }
            }
        }else{ //按度计价，取类型1的价格
            for(int i = 0 ; i < priceDetailList.size() ; i++)
            {
                if(priceDetailList.get(i).getPriceType()==1){
                    spmap.put(priceDetailList.get(i).getPriceID().toString(),priceDetailList.get(i).getPriceInfo()+" "+getString(R.string.yuan)+"/"+getString(R.string.du));
                }
            }
        }
        priceSpinner.setMap(spmap);
        // With no matching price, the id sent falls back to 0 and the label shows a placeholder.
        if(spmap.size()==0){
            select_price=0;
            tv_s_price.setText(getString(R.string.无可选价格));
        }else{
            select_price = Integer.parseInt(spmap.entrySet().iterator().next().getKey());
            // The label is found again by the string form of the parsed id.
            tv_s_price.setText(spmap.get(""+select_price));
        }
    }

    /**
     * Checks serial, name, phone and then, only for metermodel 0, the alert value. Each value is
     * trimmed, so whitespace alone counts as empty. The first empty field shows its dialog and
     * ends the checks, so only one problem is reported per tap.
     */
    protected boolean checkValid() {
        boolean flag = false;
        String mid = et_difid.getText().toString();
        String mnam = et_nam.getText().toString();
        String tel = et_tel.getText().toString();
        String warm = et_warm.getText().toString();
        if (mid != null && !mid.trim().equals("")) {
            if (mnam != null && !mnam.trim().equals("")) {
                if (tel != null && !tel.trim().equals("")) {
                    if(metermodel==0 && (warm == null || warm.trim().equals(""))){
                        showProblem(getString(R.string.gjlbnwk));
                    }else{
                        flag=true;
                    }
                } else {
                    showProblem(getString(R.string.sjhmbnwk));
                }
            } else {
                showProblem(getString(R.string.dbmcbnwk));
            }
        } else {
            showProblem(getString(R.string.meternotnull));
        }
        return flag;
    }

    /**
     * Collects the form, the two radio states and select_price into one JSON body. The body is
     * posted with 5000 ms connect, read and write timeouts, and addCallback handles the reply.
     */
    private void submit() {
        JSONObject adddifobj = new JSONObject();
        adddifobj.put("loginid", Host.getLoginid());
        adddifobj.put("conid", et_conid.getText().toString());
        adddifobj.put("mettp", metertype);
        adddifobj.put("serid", et_difid.getText().toString());
        adddifobj.put("metnam", et_nam.getText().toString());
        adddifobj.put("priceid", select_price);
        adddifobj.put("metmodel",metermodel);
        // Only metermodel 0 sends the typed alert value (as text); otherwise the numeric 0 is
        // sent.
        if(metermodel==0){
            adddifobj.put("warmKwh", et_warm.getText().toString());
        }else{
            adddifobj.put("warmKwh", 0);
        }
        adddifobj.put("tel", et_tel.getText().toString());
        adddifobj.put("note", et_note.getText().toString());

        OkHttpUtils
                .postString()
                .url(Host.concenAdddifmetUrl())
                .content(adddifobj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new addCallback());
    }

    /**
     * The request holds only the login id; fastjson turns the bean into the JSON body.
     */
    protected void getPrices() {
        PriceListRequest request = new PriceListRequest();
        request.setLoginid(Host.getLoginid());
        JSONObject loginobj = (JSONObject) JSON.toJSON(request);

        OkHttpUtils
                .postString()
                .url(Host.getPricesUrl())
                .content(loginobj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetPricesCallback());
    }

    /**
     * Any exception while building or showing the dialog is ignored.
     */
    public void showProblem(String s){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.dishi));
            alertDialog.setPositiveButton(getString(R.string.haode), null);
            alertDialog.setMessage(s);
            alertDialog.show();
        }catch (Exception e){}
    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper,
     * and every UI change from the callbacks goes through here. A return of false only reports the
     * message as not consumed.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case 0: // 错误提示
                    message = (String) msg.obj;
                    Toast.makeText(ConcenAdddifmetActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 1: // 提示后关闭页面
                    message = (String) msg.obj;
                    Toast.makeText(ConcenAdddifmetActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2: // 电价列表已获取
                    fillSpinnerprice();
                    break;
                case 3: // 新增成功
                    try {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConcenAdddifmetActivity.this);
                        alertDialog.setTitle(getString(R.string.新增成功));
                        alertDialog.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConcenAdddifmetActivity.this.finish();
                            }
                        });
                        // Shows the meter number returned by the server (msg.obj) together with
                        // the serial and name currently in the form.
                        alertDialog.setMessage(getString(R.string.系统自动生成表号)+"："+(String) msg.obj+" \n" + getString(R.string.原表号_集采表号_) +"："+et_difid.getText().toString()+" ,\n表名称： "+et_nam.getText().toString());
                        alertDialog.show();
                    }catch (Exception e){};
                    break;
            }
            return false;
        }
    });

    /**
     * Reads the body as JSON. A result of 200 sends value.mid with code 3; any other result sends
     * an error text built by ErrorCodeUtils with code 0. A missing field or unparsable body lands
     * in the catch and also sends code 0. The parsed object goes to onResponse, which only logs.
     */
    public class addCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            JSONObject adddifobj = null;

            Message uiMessage = uiHandler.obtainMessage();
            // Code 0 is the default, so every path that does not reach success reports an error.
            uiMessage.what = 0;
            try {
                String json = response.body().string();
                String headers = response.headers().toString();
                adddifobj = JSONObject.parseObject(json);

                // The reply is expected to carry an integer "result" and, on success, a "value"
                // object holding "mid".
                if ((Integer) adddifobj.get("result") == 200) {
                    uiMessage.obj = adddifobj.getJSONObject("value").getString("mid");
                    uiMessage.what = 3;
                    uiHandler.sendMessage(uiMessage);
                }else{
                    String error= ErrorCodeUtils.getError(ConcenAdddifmetActivity.this,(Integer)adddifobj.get("result"),adddifobj.get("value"));
                    uiMessage.obj = getString(R.string.qingqiushibai)+"! "+error;
                    uiHandler.sendMessage(uiMessage);
                }

            } catch (Exception e) {
                uiMessage.obj = getString(R.string.qingqiushibai)+ "! " +e.getMessage();
                uiHandler.sendMessage(uiMessage);
            }
            return adddifobj;
        }

        /**
         * Covers request failures such as timeouts; the text is shown as a toast through code 0
         * and logged.
         */
        @Override
        public void onError(Call call, Exception e, int i) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.qingqiushibai)+ ", " + e.getMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Empties priceDetailList first, so a failed fetch leaves it empty and the picker is not
     * refilled. On result 200, the body is parsed a second time into a typed ResultBody. Its value
     * list then replaces priceDetailList, and code 2 makes the handler rebuild the picker.
     */
    public class GetPricesCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            priceDetailList.clear();
            JSONObject loginobj = null;

            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = 0;
            try {
                String json = response.body().string();
                String headers = response.headers().toString();
                loginobj = JSONObject.parseObject(json);
                if ((Integer) loginobj.get("result") == 200) {
                    // The TypeReference keeps the generic List<PriceResponse> type, so each
                    // element becomes a PriceResponse rather than a plain JSONObject.
                    ResultBody<List<PriceResponse>> result = JSON.parseObject(json, new TypeReference<ResultBody<List<PriceResponse>>>() {});
                    priceDetailList = result.getValue();
                    uiMessage.what = 2;
                    uiHandler.sendMessage(uiMessage);
                }else{
                    String error= ErrorCodeUtils.getError(ConcenAdddifmetActivity.this,(Integer)loginobj.get("result"),loginobj.get("value"));
                    uiMessage.obj = getString(R.string.djlbfailed)+error;
                    uiHandler.sendMessage(uiMessage);
                }
            } catch (Exception e) {
                uiMessage.obj = getString(R.string.djlbfailed);
                uiHandler.sendMessage(uiMessage);
            }

            return loginobj;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.obj = getString(R.string.requestfailed)+e.getMessage();
            uiMessage.what = 0;
            uiHandler.sendMessage(uiMessage);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
