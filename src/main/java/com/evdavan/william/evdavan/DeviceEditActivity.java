/*
 * Lets the user edit one meter's record, which arrives as the "meterInfo" extra, and posts the
 * changes to the server. initView fills the form from that record and shows only the rows that fit
 * its meter model and ID. It then starts a chain of requests: each OkHttp callback stores its list
 * in a field, posts a numbered message to uiHandler, and on success starts the next request.
 * handleMessage fills the matching SearchSpinner and preselects the meter's current value. The
 * submit button runs checkValid and then editMeter; on success the updated record is returned to
 * the caller through setResult.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.entity.bean.GroupResponse;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.PriceMulResponse;
import com.evdavan.william.entity.bean.PriceResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.evdavan.william.vo.BaseRequest;
import com.evdavan.william.vo.EditMeterRequest;
import com.evdavan.william.vo.PriceListRequest;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Spinner picks are written straight into editMeterRequest, and the IDs are also kept in the *IDC
 * fields so EditMeterCallback can copy them back into meterInfo. The lists are filled on the
 * network callbacks and read later in handleMessage.
 */
public class DeviceEditActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvTitle; // toolbar的title

    private int REQUEST_CODE_SCAN = 111; // 二维码扫描的请求码
    SearchSpinner priceSpinner; // 收费方式下拉框
    /**
     * Starts at 0. It stays 0 unless fillSpinnerPrice or a pick in the price spinner's price-ID
     * branch sets it, and editMeter always sends it as PriceID.
     */
    private int priceIDC = 0; // 收费方式下拉框选择的编号
    /**
     * Chosen price-mul index. It starts at 0 and is set by fillSpinnerPriceMul or by a pick in the
     * price spinner's price-mul branch; editMeter always sends it as PriceMul.
     */
    private int priceMulC = 0;
    SearchSpinner wat2metSpinner; // wat2met下拉框
    /**
     * A boxed Long, so it stays null until fillSpinnerWat2met or a pick sets it; editMeter adds
     * "wat2met" only when the request's copy is non-null.
     */
    private Long wat2metIDC; // wat2met下拉框选择的编号
    SearchSpinner groupSpinner; // 分组方式下拉框
    private int groupIDC; // 分组方式下拉框选择的编号
    SearchSpinner userSpinner; // 用户方式下拉框
    SearchSpinner concenSpinner; // 集中器方式下拉框
    private long userIDC; // 用户下拉框选择的编号
    /**
     * Set by fillSpinnerConcen and by picks, but the request value that editMeter sends as "conn"
     * comes from editMeterRequest.getConn(), not from this field.
     */
    private Long concenIDC; // 集中器下拉框选择的编号
    private MeterResponse meterInfo; // 设备信息详情
    private RelativeLayout rl_group, rl_wat2met, rl_warmKwh, rl_sellmin, rl_userid;
    private ImageView img_question, img_question2, img_question3;
    private LinearLayout ll_concen, ll_gt;
    private EditText edtMeterID, edtName, edtTel, edtWarmKwh, edtNote, edtSellMin;
    private TextView tv_s_price, tv_s_wat2met, tv_s_group, tv_s_userid, tv_s_concen;
    private ImageButton ibtn_qr;
    private Button btnAddMeter;
    private CheckBox cb_gtoff, cb_gton;
    /**
     * One request object is shared by the spinner listeners, the fill methods and editMeter. A
     * later pick or fill overwrites an earlier value for the same key.
     */
    private EditMeterRequest editMeterRequest = new EditMeterRequest();
    /**
     * Each list is cleared at the start of its callback and then replaced with the parsed server
     * list. It is read only after the callback posts its message to uiHandler.
     */
    private List<PriceResponse> priceDetailList = new ArrayList<>();
    private List<PriceMulResponse> priceMulDetailList = new ArrayList<>();
    private List<TenantInfoResponse> tenantInfoList = new ArrayList<>();
    private List<GroupResponse> groupDetailList = new ArrayList<>();
    /**
     * Rows are raw JSON objects with "id" and "na" keys, and the first row is always a placeholder
     * with id 0 added in GetMetForWatCallback.
     */
    private List<JSONObject> wat2metDetailList = new ArrayList<>();
    /**
     * Same shape as wat2metDetailList: a placeholder with id 0 comes first, then the server rows
     * whose "contp" matches the meter's ID type.
     */
    private List<JSONObject> concenDetailList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        initView();
    }

    /**
     * Only results for REQUEST_CODE_SCAN with RESULT_OK and non-null data are read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanned text is read from the "codedContent" extra and printed to
                    // standard output; no form field is changed here.
                    String content = data.getStringExtra("codedContent");
                    System.out.println(getString(R.string.saomiaojieguowei)+": " + content);
                }
            }
        }
    }

    /**
     * Order matters: views are bound first, then the form is filled from meterInfo, the listeners
     * and spinners are set up, and the request chain is started last. The spinners therefore exist
     * before any callback message tries to fill them.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_t);
        ibtn_qr = (ImageButton) findViewById(R.id.btn_qr);
        edtMeterID = (EditText) findViewById(R.id.et_edit_deviceno);
        edtName = (EditText) findViewById(R.id.et_edit_devicename);
        edtTel = (EditText) findViewById(R.id.et_edit_phone);
        edtWarmKwh = (EditText) findViewById(R.id.et_edit_warmKwh);
        edtNote = (EditText) findViewById(R.id.et_edit_remark);
        tv_s_price = (TextView) findViewById(R.id.tv_s_price);
        tv_s_wat2met = (TextView) findViewById(R.id.tv_s_wat2met);
        tv_s_userid = (TextView) findViewById(R.id.tv_s_userid);
        tv_s_group = (TextView) findViewById(R.id.tv_s_group);
        tv_s_concen = (TextView) findViewById(R.id.tv_s_concen);
        btnAddMeter = (Button) findViewById(R.id.btn_edit_meter);
        edtSellMin = (EditText) findViewById(R.id.et_edit_sellmin);
        rl_group = (RelativeLayout) findViewById(R.id.rl_group);
        rl_wat2met = (RelativeLayout) findViewById(R.id.rl_wat2met);
        rl_warmKwh = (RelativeLayout) findViewById(R.id.rl_warmKwh);
        rl_sellmin = (RelativeLayout) findViewById(R.id.rl_sellmin);
        rl_userid = (RelativeLayout) findViewById(R.id.rl_userid);
        img_question = (ImageView) findViewById(R.id.img_question);
        img_question2 = (ImageView) findViewById(R.id.img_question2);
        img_question3 = (ImageView) findViewById(R.id.img_question3);
        cb_gtoff = (CheckBox) findViewById(R.id.cb_gtoff);
        cb_gton = (CheckBox) findViewById(R.id.cb_gton);
        ll_gt = (LinearLayout) findViewById(R.id.ll_gt);
        ll_concen= (LinearLayout) findViewById(R.id.ll_concen);

        // An empty toolbar title leaves the visible title to tvTitle; both are brought to the
        // front so they are drawn above the rest of the layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_device_edit);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { // 设置navigation-icon点击事件
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.bringToFront();
        tvTitle.bringToFront();

        // Every field is filled only when the extra is present. warmKwh is always copied with
        // toString, while sellMin is copied only when it is non-null.
        meterInfo = (MeterResponse)getIntent().getSerializableExtra("meterInfo");
        if (meterInfo != null) {
            edtMeterID.setText(meterInfo.getMeterID().toString());
            edtName.setText(meterInfo.getName());
            edtTel.setText(meterInfo.getTel());
            edtWarmKwh.setText(meterInfo.getWarmKwh().toString());
            edtNote.setText(meterInfo.getNote());
            if (meterInfo.getSellMin() != null)
                    edtSellMin.setText(meterInfo.getSellMin());
            // A null or 0 flag leaves the box unchecked, and any other value checks it; editMeter
            // later sends the box state back as 1 or 0.
            if (meterInfo.getGtOn()== null || meterInfo.getGtOn() == 0) {
                cb_gton.setChecked(false);
            } else
                cb_gton.setChecked(true);
            if (meterInfo.getGtOff() == null || meterInfo.getGtOff() == 0) {
                cb_gtoff.setChecked(false);
            } else
                cb_gtoff.setChecked(true);
            // Row visibility depends on the meter model. For example, model 3 hides warmKwh, the
            // gt boxes and the user row, but shows sellmin. Model 0 shows every one of these rows.
            if (meterInfo.getMeterModel() == 1|| meterInfo.getMeterModel() == 3|| meterInfo.getMeterModel() == 4) {
                rl_warmKwh.setVisibility(View.GONE);
            } else rl_warmKwh.setVisibility(View.VISIBLE);
            if (meterInfo.getMeterModel() == 1) {
                rl_sellmin.setVisibility(View.GONE);
            } else rl_sellmin.setVisibility(View.VISIBLE);
            // The two gt checkboxes are shown only for model 0, yet editMeter sends gtOn and gtOff
            // for every model, using the current box states.
            if (meterInfo.getMeterModel() != 0){
                ll_gt.setVisibility(View.GONE);
            } else ll_gt.setVisibility(View.VISIBLE);
            if (meterInfo.getMeterModel() == 0 || meterInfo.getMeterModel() == 1) {
                rl_userid.setVisibility(View.VISIBLE);
            } else rl_userid.setVisibility(View.GONE);
            // The wat2met row needs both tests: the MeterTypeUtils.isNoRealyWater check on the ID
            // and model 0. The same pair picks the request chain at the end of initView and the
            // price branch in the price listener.
            if(MeterTypeUtils.isNoRealyWater(meterInfo.getMeterID().toString()) && meterInfo.getMeterModel()==0){
                rl_wat2met.setVisibility(View.VISIBLE);
            } else rl_wat2met.setVisibility(View.GONE);
            // The concentrator row shows when either MeterTypeUtils check on the ID passes.
            // GetUsersCallback uses the same two checks to choose between getConcen and getGroups.
            if(MeterTypeUtils.isConcenChild_LoRa(meterInfo.getMeterID().toString()) || MeterTypeUtils.isConcenChild_485(meterInfo.getMeterID().toString())){
                ll_concen.setVisibility(View.VISIBLE);
            } else ll_concen.setVisibility(View.GONE);
        }

        btnAddMeter.setOnClickListener(this);
        ibtn_qr.setOnClickListener(this);
        img_question.setOnClickListener(this);
        img_question2.setOnClickListener(this);
        img_question3.setOnClickListener(this);
        tv_s_price.setOnClickListener(this);
        tv_s_wat2met.setOnClickListener(this);
        tv_s_group.setOnClickListener(this);
        tv_s_userid.setOnClickListener(this);
        tv_s_concen.setOnClickListener(this);

        // Each spinner starts with an empty map. The real entries are set later by the fill
        // methods, once the matching list has arrived.
        priceSpinner = new SearchSpinner(this);
        priceSpinner.setTitle(R.string.sel_price);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        priceSpinner.setMap(map);
        priceSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long id) {
                tv_s_price.setText(arg0.getAdapter().getItem(i).toString());
                // The test mirrors the branch at the end of initView: a meter outside the wat2met
                // case whose stored PriceID is 0 was given the price-mul list, so the picked key
                // is a price-mul index. Otherwise the key is a price ID.
                if (!(MeterTypeUtils.isNoRealyWater(meterInfo.getMeterID().toString()) && meterInfo.getMeterModel()==0) && meterInfo.getPriceID() == 0){
                    priceMulC = Integer.valueOf(priceSpinner.ValListShow.get(i));
                    editMeterRequest.setPriceMul(priceMulC);
                } else {
                    priceIDC = Integer.valueOf(priceSpinner.ValListShow.get(i));
                    editMeterRequest.setPriceID(priceIDC);
                }
                priceSpinner.dismiss();
            }
        });

        // The wat2met spinner is filled by fillSpinnerWat2met. Its first entry is the id 0
        // placeholder added in GetMetForWatCallback.
        wat2metSpinner = new SearchSpinner(this);
        wat2metSpinner.setTitle(R.string.tvwat2met);
        LinkedHashMap<String, String> map2 = new LinkedHashMap<>();
        wat2metSpinner.setMap(map2);
        wat2metSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long id) {
                tv_s_wat2met.setText(arg0.getAdapter().getItem(i).toString());
                // The picked key is parsed as a Long. Choosing the placeholder gives 0, which
                // editMeter then sends, because 0 is not null.
                wat2metIDC = Long.valueOf(wat2metSpinner.ValListShow.get(i));
                editMeterRequest.setWat2met(wat2metIDC);
                wat2metSpinner.dismiss();
            }
        });

        // Groups are listed only when the server returns at least two; otherwise handleMessage
        // case 3 hides rl_group, but the current group is still preselected.
        groupSpinner = new SearchSpinner(this);
        groupSpinner.setTitle(getString(R.string.fenzushuaze));
        LinkedHashMap<String, String> mapGroup = new LinkedHashMap<>();
        groupSpinner.setMap(mapGroup);
        groupSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long id) {
                tv_s_group.setText(arg0.getAdapter().getItem(i).toString());
                groupIDC = Integer.valueOf(groupSpinner.ValListShow.get(i));
                // The group key is stored as a string in the request, and as an int in groupIDC
                // for copying back to meterInfo.
                editMeterRequest.setGroup(groupSpinner.ValListShow.get(i).toString());
                groupSpinner.dismiss();
            }
        });

        // The user spinner always starts with a "0" entry added in fillSpinnerUser, so 0 can be
        // picked even when no tenants load.
        userSpinner = new SearchSpinner(this);
        userSpinner.setTitle(getString(R.string.yonghushuaze));
        LinkedHashMap<String, String> mapUser = new LinkedHashMap<>();
        userSpinner.setMap(mapUser);
        userSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long id) {
                tv_s_userid.setText(arg0.getAdapter().getItem(i).toString());
                // The key is parsed with Integer.valueOf and widened into the long field, so a key
                // outside int range throws here.
                userIDC = Integer.valueOf(userSpinner.ValListShow.get(i));
                editMeterRequest.setUserID(userSpinner.ValListShow.get(i).toString());
                userSpinner.dismiss();
            }
        });

        // Entries come from fillSpinnerConcen, where every entry except id 0 shows its ID in
        // brackets after the name.
        concenSpinner = new SearchSpinner(this);
        concenSpinner.setTitle(getString(R.string.jizhongqishuaze));
        LinkedHashMap<String, String> mapConcen = new LinkedHashMap<>();
        concenSpinner.setMap(mapConcen);
        concenSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_concen.setText(parent.getAdapter().getItem(position).toString());
                // The key is parsed as a Long, and editMeter sends this value as "conn" through
                // the request object.
                concenIDC = Long.valueOf(concenSpinner.ValListShow.get(position));
                editMeterRequest.setConn(concenIDC);
                concenSpinner.dismiss();
            }
        });

        // 填充设备信息
        if (MeterTypeUtils.isNoRealyWater(meterInfo.getMeterID().toString()) && meterInfo.getMeterModel()==0) {
            // Chain for the wat2met case: wat2met list, then prices, then users, then either
            // concentrators and groups, or groups alone. Each step starts only after the previous
            // step returns result 200.
            getMetForWat();
        } else if (meterInfo.getPriceID() == 0){
            // A stored PriceID of 0 selects the price-mul list; both this branch and the last one
            // go on to getUsers after their list arrives.
            getPriceMuls();
        }
        else getPrices();
    }

    @Override
    public void onClick(View view) {
        // Question icons map to showQuestion codes 0, 2 and 3; each tv_s_* label opens its own
        // spinner.
        switch (view.getId()) {
            case R.id.btn_qr:
                startQR();
                break;
            case R.id.btn_edit_meter:
                // editMeter runs only when every check passes; a failed check has already shown
                // its own toast.
                if (checkValid()) {
                    editMeter();
                }
                break;
            case R.id.img_question:
                showQuestion(0);
                break;
            case R.id.img_question2:
                showQuestion(2);
                break;
            case R.id.img_question3:
                showQuestion(3);
                break;
            case R.id.tv_s_price:
                priceSpinner.show();
                break;
            case R.id.tv_s_wat2met:
                wat2metSpinner.show();
                break;
            case R.id.tv_s_group:
                groupSpinner.show();
                break;
            case R.id.tv_s_userid:
                userSpinner.show();
                break;
            case R.id.tv_s_concen:
                concenSpinner.show();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false at the first failed check, after showing a toast for that check only. The note
     * field is read but never checked.
     */
    protected boolean checkValid() {
        String meterID = edtMeterID.getText().toString();
        String name = edtName.getText().toString();
        String tel = edtTel.getText().toString();
        String warmKwh = edtWarmKwh.getText().toString();
        String sellMin = edtSellMin.getText().toString();
        edtNote.getText().toString();
        // A meter ID of only spaces counts as empty. The next check needs exactly 11 characters,
        // so "12345" fails with the length message.
        if (meterID == null || meterID.trim().equals("")) {
            Toast.makeText(this,getString(R.string.biaohaobunengweikong)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (meterID != null && meterID.length() != 11) {
            Toast.makeText(this,getString(R.string.biaohaoxuwei)+"11"+getString(R.string.wei)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (name == null || name.trim().equals("")) {
            Toast.makeText(this,getString(R.string.dianbiaomingchenbune)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tel == null || tel.trim().equals("")) {
            Toast.makeText(this,getString(R.string.shoujihaomabunengwei)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Warning kWh is required even when its row is hidden for the meter model; sell minimum
        // is required only while its row is shown. initView fills warmKwh from meterInfo, but
        // fills sellMin only when it is non-null.
        if (warmKwh == null || warmKwh.trim().equals("")) {
            Toast.makeText(this,getString(R.string.gaojingdianliangbune)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (rl_sellmin.getVisibility() == View.VISIBLE && (sellMin == null || sellMin.trim().equals(""))) {
            Toast.makeText(this,getString(R.string.xianechongzhibunengw)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Warning kWh may be any parsable float, including a negative one. Sell minimum, when
        // given, must parse and be 0 or more.
        try {
            Float.parseFloat(warmKwh);
        } catch (Exception e) {
            Toast.makeText(this,getString(R.string.gaojingdianliangfeis)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // An empty sellMin (allowed when its row is hidden) skips parsing; "-1" fails the range
        // check and "abc" fails in the catch.
        if (!sellMin.trim().equals("")) try {
            float s = Float.parseFloat(sellMin);
            if (s < 0) {
                Toast.makeText(this,getString(R.string.xianechongzhibunengx)+"!",Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this,getString(R.string.xianechongzhifeishuz)+"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts only the loginid. GetMetForWatCallback puts the list in wat2metDetailList and then
     * starts getPrices.
     */
    public void getMetForWat() {
        JSONObject objRequest = new JSONObject();
        objRequest.put("loginid",Host.getLoginid());
        String url = Host.getMetForWatUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(objRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetMetForWatCallback());
    }

    /**
     * The price type sent depends on the meter: a match of MeterTypeUtils.isDoubleFreeze_meter
     * gives 3; otherwise meter type 1 gives 1 and type 0 gives 2. Any other meter type leaves
     * ptype unset.
     */
    protected void getPrices() {
        PriceListRequest request = new PriceListRequest();
        request.setLoginid(Host.getLoginid());
        try{
            // The try catches errors such as unboxing a null meter type. The request is still sent
            // with whatever ptype was set before the error.
            if (MeterTypeUtils.isDoubleFreeze_meter(meterInfo.getMeterID().toString())) {
                request.setPtype(3);
            } else if (meterInfo.getMeterType() == 1) {
                request.setPtype(1);
            } else if (meterInfo.getMeterType() == 0) {
                request.setPtype(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request bean is turned into a JSONObject by fastjson, so the body carries the bean's
        // properties, including loginid and ptype.
        JSONObject objRequest = (JSONObject) JSON.toJSON(request);
        String url = Host.getPricesUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(objRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetPricesCallback());
    }

    /**
     * Posts only the loginid; GetPricesMulCallback fills priceMulDetailList and then starts
     * getUsers.
     */
    protected void getPriceMuls() {
        JSONObject objRequest = new JSONObject();
        objRequest.put("loginid",Host.getLoginid());
        String url = Host.getPriceMulUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(objRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) // 链接超时
                .readTimeOut(5000) // 读取超时
                .writeTimeOut(5000) // 写入超时
                .execute(new GetPricesMulCallback());
    }

    /**
     * Posts the loginid with typ set to 6. The row for this list may be hidden, but every chain
     * still loads it.
     */
    protected void getUsers() {
        JSONObject objRequest = new JSONObject();
        objRequest.put("loginid",Host.getLoginid());
        objRequest.put("typ",6);
        String url = Host.getUsersUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(objRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) // 链接超时
                .readTimeOut(5000) // 读取超时
                .writeTimeOut(5000) // 写入超时
                .execute(new GetUsersCallback());
    }

    /**
     * Last step of every chain: GetGroupsCallback fills groupDetailList and posts message 3, and
     * no further request follows.
     */
    public void getGroups() {
        BaseRequest request = new BaseRequest();
        request.setLoginid(Host.getLoginid());
        JSONObject objRequest = (JSONObject) JSON.toJSON(request);
        String url = Host.getMetsGroup_CntUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(objRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) // 链接超时
                .readTimeOut(5000) // 读取超时
                .writeTimeOut(5000) // 写入超时
                .execute(new GetGroupsCallback());
    }

    /**
     * Called only from GetUsersCallback, and only for meter IDs that pass one of the concentrator
     * checks. GetConcenCallback then starts getGroups.
     */
    public void getConcen() {
        JSONObject objRequest = new JSONObject();
        objRequest.put("loginid",Host.getLoginid());
        String url = Host.getConcensIdsUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(objRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) // 链接超时
                .readTimeOut(5000) // 读取超时
                .writeTimeOut(5000) // 写入超时
                .execute(new GetConcenCallback());
    }

    /**
     * The form text is copied into the shared request without trimming or parsing, and the JSON
     * body is built from it. Spinner picks made earlier are already in the request.
     */
    protected void editMeter() {
        editMeterRequest.setMeterID(edtMeterID.getText().toString());
        editMeterRequest.setMeterName(edtName.getText().toString());
        editMeterRequest.setTel(edtTel.getText().toString());
        editMeterRequest.setWarmKwh(edtWarmKwh.getText().toString());
        editMeterRequest.setRemarks(edtNote.getText().toString());
        editMeterRequest.setSellMin(edtSellMin.getText().toString());
        // These two lines overwrite the request with the tracked fields, so both PriceID and
        // PriceMul are always sent, even when only one list was shown. The untouched one stays at
        // its start value, 0.
        editMeterRequest.setPriceMul(priceMulC);
        editMeterRequest.setPriceID(priceIDC);
        // The keys and their letter case are built by hand here, rather than by serialising the
        // request bean.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("loginid",Host.getLoginid());
        jsonObj.put("MeterID",editMeterRequest.getMeterID());
        jsonObj.put("MeterName",editMeterRequest.getMeterName());
        jsonObj.put("PriceID",editMeterRequest.getPriceID());
        jsonObj.put("PriceMul",editMeterRequest.getPriceMul());
        jsonObj.put("Tel",editMeterRequest.getTel());
        jsonObj.put("warmKwh",editMeterRequest.getWarmKwh());
        jsonObj.put("Remarks",editMeterRequest.getRemarks());
        jsonObj.put("UserID",editMeterRequest.getUserID());
        jsonObj.put("sellMin",editMeterRequest.getSellMin());
        jsonObj.put("group",editMeterRequest.getGroup());
        jsonObj.put("conn",editMeterRequest.getConn());
        // wat2met is left out when unset, and is present for the wat2met case once
        // fillSpinnerWat2met has set it.
        if(editMeterRequest.getWat2met()!=null)
            jsonObj.put("wat2met",editMeterRequest.getWat2met());
        // Each checkbox is sent as the number 1 or 0, whether or not ll_gt is visible.
        if (cb_gton.isChecked()){
            jsonObj.put("gtOn",1);
        } else jsonObj.put("gtOn",0);
        if (cb_gtoff.isChecked()){
            jsonObj.put("gtOff",1);
        } else jsonObj.put("gtOff",0);
        String url = Host.getEditMeterUrl();
        OkHttpUtils
                .postString()
                .url(url)
                .content(jsonObj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) // 链接超时
                .readTimeOut(5000) // 读取超时
                .writeTimeOut(5000) // 写入超时
                .execute(new EditMeterCallback());
    }

    /**
     * Keys are price IDs as strings, and labels are the price info plus a unit that depends on the
     * meter ID. For example, price 3 with info "0.5" on an ordinary meter gets the label "0.5 "
     * followed by the yuan string and "/kWh".
     */
    protected void fillSpinnerPrice() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (PriceResponse response : priceDetailList) {
            // The unit test runs once per entry, but every entry gets the same unit, because it
            // depends only on meterInfo.
            if (MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())) {
                map.put(response.getPriceID().toString(), response.getPriceInfo()+" "+getString(R.string.yuan)+"/m³");
            }else if (MeterTypeUtils.isDoubleFreeze_meter(meterInfo.getMeterID().toString())) {
                map.put(response.getPriceID().toString(), response.getPriceInfo()+" "+getString(R.string.yuan)+"/"+getString(R.string.小时));
            }else
            map.put(response.getPriceID().toString(), response.getPriceInfo()+" "+getString(R.string.yuan)+"/kWh");
        }
        priceSpinner.setMap(map);
        // Preselects the meter's stored price. If that ID is not among the keys, map.get returns
        // null for the label. An unboxing error on a null PriceID is swallowed, and then priceIDC
        // keeps its old value.
        try {
            priceIDC = meterInfo.getPriceID();
            editMeterRequest.setPriceID(priceIDC);
            tv_s_price.setText(map.get("" + priceIDC));
        }catch (Exception e){}
    }

    /**
     * Returns the zero-based list position of the meter's PriceID, or -1 when no entry matches;
     * for example, IDs [4, 7, 9] with PriceID 7 gives 1.
     */
    protected int getPriceIndex() {
        int temp = meterInfo.getPriceID();
        int t = -1;
        for (PriceResponse response : priceDetailList) {
            t++;
            if (temp == response.getPriceID()) {
                return t;
            }
        }
        return -1;
    }

    /**
     * Keys are price-mul indexes, and labels are the name plus a bracketed type tag: ptype 0 gets
     * the jieti string and ptype 1 gets the fenggu string. Any other ptype gets both, joined by
     * "+".
     */
    protected void fillSpinnerPriceMul() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (PriceMulResponse response : priceMulDetailList) {
            String plx = "";
            if (response.getPtype() == 0) {
                plx = "(" + getString(R.string.jieti) + ")";
            } else if (response.getPtype() == 1) {
                plx = "(" + getString(R.string.fenggu) + ")";
            } else
                plx = "(" + getString(R.string.jieti) + "+" + getString(R.string.fenggu) + ")";
            map.put(response.getIdx().toString(), response.getPnam()+plx);
        }
        priceSpinner.setMap(map);
        // Same preselection as fillSpinnerPrice, but for PriceMul; errors are swallowed, and then
        // priceMulC keeps its old value.
        try {
            priceMulC = meterInfo.getPriceMul();
            editMeterRequest.setPriceMul(priceMulC);
            tv_s_price.setText(map.get("" + priceMulC));
        }catch (Exception e){}
    }

    /**
     * Zero-based position of the meter's PriceMul among the loaded indexes, or -1 when none
     * matches.
     */
    protected int getPriceIndexMul() {
        int temp = meterInfo.getPriceMul();
        int t = -1;
        for (PriceMulResponse response : priceMulDetailList) {
            t++;
            if (temp == response.getIdx()) {
                return t;
            }
        }
        return -1;
    }

    /**
     * Runs for message 1 even after a failed users request. In that case tenantInfoList is the
     * cleared list, and only the "0" entry is offered.
     */
    protected void fillSpinnerUser() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The fixed "0" key comes first in insertion order, so a meter whose UserID is 0 is
        // labelled with the mo string.
        map.put("0",getString(R.string.mo));
        for (TenantInfoResponse response : tenantInfoList) {
            // Tenants whose station index is 0 are skipped, so they cannot replace the label of
            // the fixed "0" entry; each other tenant is shown as "name: adminID".
            if (response.getStation_index() != 0) {
                map.put(response.getStation_index().toString(), response.getName()+": "+response.getAdminID());
            }
        }
        userSpinner.setMap(map);
        // userIDC and the request are set from meterInfo even when the stored UserID is not among
        // the keys; in that case only the label becomes null.
        userIDC = meterInfo.getUserID();
        tv_s_userid.setText(map.get(meterInfo.getUserID().toString()));
        editMeterRequest.setUserID(meterInfo.getUserID().toString());
    }

    /**
     * Returns the matching tenant's list position plus one, or 0 when none matches; for example, a
     * match at the third tenant returns 3.
     */
    protected int getTenantIndex() {
        int temp = meterInfo.getUserID().intValue();
        int t = -1;
        for (TenantInfoResponse response : tenantInfoList) {
            t++;
            if (temp == response.getStation_index()) {
                return t + 1;
            }
        }
        return 0;
    }

    /**
     * Labels are numbered from 0 in list order, with the idx as key; for example, groups idx 5 "A"
     * and idx 7 "B" become "0. A" and "1. B".
     */
    protected void fillSpinnerGroup() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        int count = 0;
        for (GroupResponse response : groupDetailList) {
            map.put(response.getIdx().toString(), count + ". " + response.getName());
            count++;
        }
        groupSpinner.setMap(map);
        // Preselection uses the stored group index, so a group not returned by the server leaves
        // the label null but keeps the value.
        groupIDC = meterInfo.getGroup();
        tv_s_group.setText(map.get(meterInfo.getGroup().toString()));
        editMeterRequest.setGroup(meterInfo.getGroup().toString());
    }

    /**
     * Zero-based position of the meter's group in groupDetailList, falling back to 0 (the first
     * group) when none matches.
     */
    protected int getGroupIndex() {
        int temp = meterInfo.getGroup();
        int t = -1;
        for (GroupResponse response : groupDetailList) {
            t++;
            if (temp == response.getIdx()) {
                return t;
            }
        }
        return 0;
    }

    /**
     * Preselects the stored Metsub; a meter with Metsub 0 shows the placeholder's mo label.
     */
    protected void fillSpinnerWat2met() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (JSONObject response : wat2metDetailList) {
            // Keys pass through Double and then long, so an id of 12 or 12.0 both give "12", which
            // matches Metsub.toString().
            map.put(""+Double.valueOf(response.get("id").toString()).longValue(), response.get("na").toString());
        }
        wat2metSpinner.setMap(map);
        wat2metIDC = meterInfo.getMetsub();
        tv_s_wat2met.setText(map.get(meterInfo.getMetsub().toString()));
        editMeterRequest.setWat2met(wat2metIDC);
    }

    /**
     * A null Metsub gives 0, the placeholder's position; otherwise the result is the position of
     * the matching id, with 0 as the fallback.
     */
    protected int getWat2metIndex() {
        if (meterInfo.getMetsub() == null)
            return 0;
        long temp = meterInfo.getMetsub();
        int t = -1;
        for (JSONObject response : wat2metDetailList) {
            t++;
            // The id is cast to BigDecimal before it is compared; the placeholder is stored as
            // BigDecimal(0), so a Metsub of 0 matches at position 0.
            if (temp == ((BigDecimal) response.get("id")).longValue()) {
                return t;
            }
        }
        return 0;
    }

    /**
     * Keys are the ids parsed through Double and then long. The placeholder (id "0") keeps its
     * bare name, and every other entry gets its id in brackets, for example "N (1024)".
     */
    protected void fillSpinnerConcen() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (JSONObject response : concenDetailList) {
            if (response.get("id").toString().equals("0"))
                map.put(""+Double.valueOf(response.get("id").toString()).longValue(), response.get("na").toString());
            else
                map.put(""+Double.valueOf(response.get("id").toString()).longValue(), response.get("na").toString()+" ("+response.get("id").toString()+")");
        }
        concenSpinner.setMap(map);
        // The stored Metcon is used directly for both the label and the request, even if it is not
        // among the keys.
        concenIDC = meterInfo.getMetcon();
        tv_s_concen.setText(map.get(meterInfo.getMetcon().toString()));
        editMeterRequest.setConn(meterInfo.getMetcon());
    }

    /**
     * 动态获取相机权限
     */
    private void startQR() {
        // Asks for camera and storage read access; both outcomes are handled below, so this method
        // itself returns at once.
        AndPermission.with(this)
                .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //允许相机权限
                        Intent intent = new Intent(DeviceEditActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //拒绝相机权限
                        //跳转到应用详情设置页面
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        // When access is denied, the app's system settings page is opened in a new
                        // task, and this screen is closed before the toast is shown.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        Toast.makeText(DeviceEditActivity.this,getString(R.string.meiyouquanxianmofasa),Toast.LENGTH_LONG).show();
                    }
                })
                .start();
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, which
     * is the main thread. The network callbacks post to it, and all view work happens in
     * handleMessage. Returning false means no message is marked as fully handled.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 carries request errors, shown in a dialog; it fills no spinner, so it is
                // used where the chain must stop without filling a spinner.
                case 0: {
                    String str = (String) msg.obj;
                    if (str != null) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceEditActivity.this);
                        alertDialog.setTitle(getString(R.string.dishi));
                        alertDialog.setPositiveButton(getString(R.string.zhidaole), null);
                        alertDialog.setMessage(str);
                        alertDialog.show();
                    }
                    break;
                }
                // Codes 1, 3, 4, 5, 6 and 8 each show an optional toast and then fill one spinner,
                // so they fill even when the request failed and the list is empty.
                case 1: {// 填充用户
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerUser(); // 填充用户下拉框
                    break;
                }
                case 2: {
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 3: {
                    // Fewer than two groups (for example, none after a failed request) hides the
                    // group row.
                    if (groupDetailList.size() < 2) {
                        rl_group.setVisibility(View.GONE);
                    } else {
                        rl_group.setVisibility(View.VISIBLE);
                    }
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerGroup();
                    break;
                }
                case 4: {
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerWat2met();
                    break;
                }
                case 5: {
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerPrice();
                    break;
                }
                case 6: {
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerPriceMul();
                    break;
                }
                // After a successful save, the updated meterInfo is returned with result code 1,
                // and the screen closes; msg.obj is not shown for this code.
                case 7: {
                    Intent intent = new Intent(DeviceEditActivity.this, DeviceDetailActivity.class);
                    intent.putExtra("meterInfo", meterInfo);
                    setResult(1, intent);
                    finish();
                    break;
                }
                case 8: {
                    String str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(DeviceEditActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerConcen();
                    break;
                }
            }
            // Every case ends with break, so a code not listed above does nothing.
            return false;
        }
    });

    // 获取用户
    public class GetUsersCallback extends Callback<Map> {
        /**
         * The result code is checked first. On 200 the body is parsed into tenant rows, message 1
         * is posted, and the next request starts. On a server or parse error, message 1 is still
         * posted with the error text, and the chain stops here.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared before parsing, so a failure leaves the user spinner with only the fixed "0"
            // entry.
            tenantInfoList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            Map map = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(strRequest);
                // The cast needs "result" to be an Integer; a missing field or one of another type
                // throws and goes to the catch below.
                if ((int)map.get("result")==200) {
                    ResultBody<List<TenantInfoResponse>> result = JSON.parseObject(strRequest, new TypeReference<ResultBody<List<TenantInfoResponse>>>(){});
                    tenantInfoList = result.getValue();
                    uiHandler.sendMessage(msg);
                    // Concentrator meters go through getConcen, which calls getGroups itself;
                    // other meters go to getGroups directly.
                    if(MeterTypeUtils.isConcenChild_LoRa(meterInfo.getMeterID().toString()) || MeterTypeUtils.isConcenChild_485(meterInfo.getMeterID().toString())){
                        getConcen();
                    } else getGroups();
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj =getString( R.string.zhanghuliebiaoqingqi)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Sets what again to 1, so the user spinner is still filled, with the cleared
                // list, after a parse error.
                msg.obj =getString( R.string.zhanghuliebiaoqingqi)+", " + e.getMessage();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Starts with what = 0, so failures show a dialog and stop the chain; only a 200 result
     * switches to 6, fills priceMulDetailList and starts getUsers.
     */
    public class GetPricesMulCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            priceMulDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(strRequest);
                // The message is sent before getUsers is called, so the price spinner can be
                // filled while the users request is still in flight.
                if ((int)map.get("result")==200) {
                    ResultBody<List<PriceMulResponse>> result = JSON.parseObject(strRequest, new TypeReference<ResultBody<List<PriceMulResponse>>>(){});
                    msg.what = 6;
                    priceMulDetailList = result.getValue();
                    uiHandler.sendMessage(msg);
                    getUsers();
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj =getString( R.string.shujuqingqiushibai)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj =getString( R.string.shujuqingqiushibai)+"! ";
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //获取收费方式
    public class GetPricesCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Same shape as the price-mul callback: what starts at 0, and on 200 it becomes 5, the
            // price list is stored, and getUsers follows.
            priceDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(strRequest);
                if ((int)map.get("result")==200) {
                    ResultBody<List<PriceResponse>> result = JSON.parseObject(strRequest, new TypeReference<ResultBody<List<PriceResponse>>>(){});
                    msg.what = 5;
                    priceDetailList = result.getValue();
                    uiHandler.sendMessage(msg);
                    // Every chain passes through getUsers, whichever price list was loaded.
                    getUsers();
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj =getString( R.string.chanjialiebiaoqingqi)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj =getString( R.string.chanjialiebiaoqingqi)+"! ";
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    // 获取wat
    public class GetMetForWatCallback extends Callback<Map> {
        /**
         * what is 4 from the start, so both success and failure fill the wat2met spinner. On
         * failure the list is empty, without even the placeholder.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            wat2metDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 4;
            JSONObject parseObject = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                parseObject = JSONObject.parseObject(strRequest);
                wat2metDetailList.clear();
                if ((int) parseObject.get("result") == 200) {
                    // The placeholder with id 0 is added before the server rows, so it is always
                    // the first spinner entry.
                    JSONArray arr = JSONObject.parseArray(parseObject.get("value").toString());
                    JSONObject object = new JSONObject();
                    object.put("id", new BigDecimal(0));
                    object.put("na", getString(R.string.mo));
                    wat2metDetailList.add(object);
                    for (int i = 0; i < arr.size(); i++) {
                        wat2metDetailList.add(arr.getJSONObject(i));
                    }
                    uiHandler.sendMessage(msg);
                    // The wat2met case always loads the price-ID list next, never the price-mul
                    // list.
                    getPrices();
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) parseObject.get("result"), parseObject.get("value"));
                    msg.obj = getString(R.string.liebiaoqingqiushibai)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.liebiaoqingqiuyichan)+"! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return parseObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class GetGroupsCallback extends Callback<Map> {
        /**
         * what stays 3 for success and failure alike, so the group spinner is filled either way.
         * After a failure the list is empty and the row is hidden.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            groupDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            JSONObject parseObject = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                parseObject = JSONObject.parseObject(strRequest);
                if ((int) parseObject.get("result") == 200) {
                    // "value" is itself an object whose "group" field maps group keys to names;
                    // for example, {"group":{"-1":"x","0":"A","2":"B"}} yields groups 0 "A" and 2
                    // "B".
                    Map map = JSONObject.parseObject(JSONObject.parseObject(parseObject.get("value").toString()).get("group").toString());
                    // 跳过编号为 -1 的分组
                    JSONArray arr = new JSONArray();
                    for (Object object : map.entrySet()) {
                        Map.Entry<String, Object> entry = (Map.Entry<String, Object>) object;
                        if (entry.getKey().equals("-1")) continue;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("idx", entry.getKey());
                        jsonObject.put("name", entry.getValue());
                        arr.add(jsonObject);
                    }
                    // The hand-built array is parsed into GroupResponse rows, so each row's idx
                    // comes from the map key and its name from the map value.
                    groupDetailList = JSONObject.parseArray(arr.toJSONString(),GroupResponse.class);
                    uiHandler.sendMessage(msg);
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) parseObject.get("result"), parseObject.get("value"));
                    msg.obj = getString(R.string.fenzuliebiaoqingqius)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.fenzuliebiaoqingqiuy)+"! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return parseObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class GetConcenCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // what starts at 0, so failures show a dialog and no concentrator list is filled.
            // getGroups also does not run after a failure.
            concenDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject parseObject = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                parseObject = JSONObject.parseObject(strRequest);
                concenDetailList.clear();
                if ((int) parseObject.get("result") == 200) {
                    msg.what = 8;
                    JSONArray arr = JSONObject.parseArray(parseObject.get("value").toString());
                    JSONObject object = new JSONObject();
                    object.put("id", new BigDecimal(0));
                    object.put("na", getString(R.string.mo));
                    concenDetailList.add(object);
                    // Each ID type keeps only the server rows whose "contp" matches it: 1 for the
                    // LoRa check and 2 for the 485 check. Rows are copied from "i" and "n" into
                    // "id" and "na".
                    if (MeterTypeUtils.isConcenChild_LoRa(meterInfo.getMeterID().toString())) {
                        for (int i = 0; i < arr.size(); i++) {
                            if (arr.getJSONObject(i).getIntValue("contp") == 1) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", arr.getJSONObject(i).getLongValue("i"));
                                jsonObject.put("na", arr.getJSONObject(i).getString("n"));
                                concenDetailList.add(jsonObject);
                            }
                        }
                    } else if(MeterTypeUtils.isConcenChild_485(meterInfo.getMeterID().toString())) {
                        for (int i = 0; i < arr.size(); i++) {
                            if (arr.getJSONObject(i).getIntValue("contp") == 2) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", arr.getJSONObject(i).getLongValue("i"));
                                jsonObject.put("na", arr.getJSONObject(i).getString("n"));
                                concenDetailList.add(jsonObject);
                            }
                        }
                    }
                    uiHandler.sendMessage(msg);
                    // The chain continues to groups only after a successful concentrator load.
                    getGroups();
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) parseObject.get("result"), parseObject.get("value"));
                    msg.obj = getString(R.string.liebiaoqingqiushibai)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.liebiaoqingqiuyichan)+"! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return parseObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class EditMeterCallback extends Callback<Map> {
        /**
         * On result 200 the form values and picked IDs are copied into meterInfo, and message 7 is
         * posted. Any other result, or a parse error, posts message 0 with an error text.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map map = null;
            try {
                String strRequest = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(strRequest);
                if ((int)map.get("result")==200) {
                    // The setters run in order inside one try. If a parse fails, for example
                    // Long.parseLong on the meter ID, the later setters are skipped, but message 7
                    // is still sent.
                    try {
                        meterInfo.setMeterID(Long.parseLong(edtMeterID.getText().toString()));
                        meterInfo.setName(edtName.getText().toString());
                        meterInfo.setPriceID(priceIDC);
                        meterInfo.setPriceMul(priceMulC);
                        meterInfo.setUserID((long) userIDC);
                        meterInfo.setGroup(groupIDC);
                        meterInfo.setMetsub(wat2metIDC);
                        meterInfo.setTel(edtTel.getText().toString());
                        meterInfo.setWarmKwh(Float.parseFloat(edtWarmKwh.getText().toString()));
                        meterInfo.setNote(edtNote.getText().toString());
                    } catch (Exception e) {
                    }
                    msg.what = 7;
                    msg.obj = getString(R.string.xiugaibiaochenggong)+"! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String strShow = ErrorCodeUtils.getError(DeviceEditActivity.this, (int) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.xiugaidianqingqiushi)+"! " + strShow;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.xiugaidianqingqiuyic)+"! ";
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj =getString( R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Codes 0 to 4 each choose a message string; any other code still shows the dialog, with only
     * a title and a button.
     */
    private void showQuestion(int param) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dishi));
        alertDialog.setPositiveButton(getString(R.string.zhidaole), null);
        if (param==0){
            alertDialog.setMessage(getString(R.string.ruguochuxiantouzhiji));
        } else if (param==1){
            alertDialog.setMessage(getString(R.string.usepmultitle));
        }else if (param==2){
            alertDialog.setMessage(getString(R.string.gtoffwarm));
        }else if (param==3){
            alertDialog.setMessage(getString(R.string.gtonwarm));
        }else if (param==4){
            alertDialog.setMessage(getString(R.string.usepmulwarm));
        }
        alertDialog.show();
    }
}
