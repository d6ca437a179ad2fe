/*
 * Lets the user create a new price entry or edit an existing one, then posts it as JSON to the
 * server. onCreate reads ptype and pidx from the intent. A pidx of 0 means a new entry; any other
 * value makes initView fetch the entry through getPriceMulMsg, whose callback hands the value to
 * uiHandler and then to loadPriceMulMsg to fill the form. The jt and jf rows are four fixed views
 * each, shown or hidden and mirrored in listjt and listjf by the updateList and updateView pairs,
 * while time slots and holidays live in lists shown through ListView adapters. Network callbacks
 * post numbered messages to uiHandler, which shows toasts and dialogs and refreshes the list
 * views.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.evdavan.william.adapter.pmulHolsAdapter;
import com.evdavan.william.adapter.pmulZoneAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Handles every click of the form itself through onClick. Data lives in two forms: the jt and jf
 * rows are read from and written back to their EditTexts on demand, while the zone and holiday
 * lists are the only copy and are drawn by adapters.
 */
public class PriceMulAddActivity extends AppCompatActivity implements View.OnClickListener{
    private Button btn_submit;

    private TextView tv_mts;

    private EditText edtPriceName;
    private ListView lv_hols,lv_zhol,lv_zend,lv_zday;
    /**
     * The three zone adapters share one item layout; initView gives them whatzone 0, 1 and 2.
     * updateTime, onclickDeleteZone and uiHandler message 4 use the same codes to pick
     * list_zone_day, list_zone_end or list_zone_hol.
     */
    private pmulZoneAdapter zoneDayadapter = null,zoneHoladapter = null, zoneZendadapter = null;
    private pmulHolsAdapter holsadapter = null;
    /**
     * Each entry is a JSONObject with int keys t and p, where t is hour*100+minute, so 08:30 is
     * 830. The same list objects are passed to the adapter constructors in initView, so an adapter
     * only sees a change after it is notified.
     */
    public List<JSONObject> list_zone_day = new ArrayList<>(),list_zone_hol = new ArrayList<>(),list_zone_end = new ArrayList<>();
    /**
     * list_hols holds dates as month*100+day, so 5 March is 305. holscnt_3 only holds row indexes
     * 0..n-1 for the holiday ListView, one row per three holidays, and is rebuilt by uiHandler
     * messages 5 and 6.
     */
    public List<Integer> list_hols = new ArrayList<>(), holscnt_3 = new ArrayList<>();
    private LinearLayout cv_fg,cv_jt,cv_jf_0,cv_jf_1,cv_jf_2,cv_jf_3;
    private ImageButton ib_jt_del0,ib_jt_del1,ib_jt_del2,ib_jt_del3;
    private LinearLayout ll_jt_add,ll_jf_add,ll_pmul_zday_bt,ll_pmul_zend_bt,ll_pmul_zhol_bt,ll_pmul_hols_bt;
    private ImageButton ib_jf_del0,ib_jf_del1,ib_jf_del2,ib_jf_del3;
    private Button bt_pmul_tpjf,bt_pmul_tpjt,bt_pmul_tpfg,bt_pmul_zday, bt_pmul_zend, bt_pmul_zhol;

    private EditText et_jt_k0,et_jt_p0,et_jt_k1,et_jt_p1,et_jt_k2,et_jt_p2,et_jt_k3,et_jt_p3;
    private EditText et_jf_p00,et_jf_p01,et_jf_p02,et_jf_p03,et_jf_p10,et_jf_p11,et_jf_p12,et_jf_p13,et_jf_p20,et_jf_p21,et_jf_p22,et_jf_p23,et_jf_p30,et_jf_p31,et_jf_p32,et_jf_p33;
    private EditText et_jf_k0,et_jf_k1,et_jf_k2,et_jf_k3;
    private EditText et_fg_p0,et_fg_p1,et_fg_p2,et_fg_p3;

    /**
     * Model of the visible jt rows, each float[]{k, p}. It starts with one all-zero row so the
     * count checks in onClick begin at one, and updateListJt rebuilds it from the views.
     */
    private List<float[]> listjt = new ArrayList<float[]>(){{add(new float[]{0f,0f});}};
    /**
     * Model of the visible jf rows, each float[]{k, p0, p1, p2, p3}. addPrice sends the four
     * prices under the keys p1, p2, p3 and p4.
     */
    private List<float[]> listjf = new ArrayList<float[]>(){{add(new float[]{0f,0f,0f,0f,0f});}};

    private LinearLayout ll_jt_0,ll_jt_1,ll_jt_2,ll_jt_3;
    private TextView tv_jt_0,tv_jt_1,tv_jt_2,tv_jt_3;
    private TextView tv_jf_0,tv_jf_1,tv_jf_2,tv_jf_3;
    private LinearLayout ll_jf;
    private LinearLayout ll_zone,ll_pmul_zday,ll_pmul_zend,ll_pmul_zhol;
    private LinearLayout cv_pmul_hols, ll_pmul_type;
    /**
     * These are parallel lists over the four fixed slots 0..3. For the jt and jf rows, the entries
     * at one index in the ll or cv, tv, ib and et lists belong to the same row, which is how
     * indexOf on a delete button finds its row.
     */
    private List<LinearLayout> list_ll_zday = new ArrayList<>(),
            list_ll_zend = new ArrayList<>(),
            list_ll_zhol = new ArrayList<>(),
            list_ll_hols = new ArrayList<>(),
            list_ll_jt  = new ArrayList<>(),
            list_cv_jf = new ArrayList<>();

    private List<TextView> list_tv_zday = new ArrayList<>(),
            list_tv_zend = new ArrayList<>(),
            list_tv_zhol = new ArrayList<>(),
            list_tv_hols = new ArrayList<>(),
            list_tv_jt = new ArrayList<>(),
            list_tv_jf = new ArrayList<>();

    private List<ImageButton> list_ib_zday = new ArrayList<>(),
            list_ib_zend = new ArrayList<>(),
            list_ib_zhol = new ArrayList<>(),
            list_ib_hols = new ArrayList<>(),
            list_ib_jt   = new ArrayList<>(),
            list_ib_jf   = new ArrayList<>();
    private List<Spinner> list_sp_zday = new ArrayList<>(),
            list_sp_zend = new ArrayList<>(),
            list_sp_zhol = new ArrayList<>();

    private List<EditText> list_et_jt_k = new ArrayList<>(), list_et_jt_p = new ArrayList<>();
    private List<EditText> list_et_jf_k = new ArrayList<>(),
            list_et_jf_p0 = new ArrayList<>(),
            list_et_jf_p1 = new ArrayList<>(),
            list_et_jf_p2 = new ArrayList<>(),
            list_et_jf_p3 = new ArrayList<>();

    /**
     * When the intent lacks them, ptype defaults to 2 and pidx to 0. Both must be set before
     * initView, which reads them to choose the title, the visible sections and whether to fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pmul_add);

        ptype = getIntent().getIntExtra("ptype",2);
        pIndex =getIntent().getIntExtra("pidx",0);

        initView();
    }

    /**
     * Binds every view, groups the four-slot rows into index-parallel lists, points the click
     * listeners at onClick, sets up the submit flow and the four list adapters, and then prepares
     * the screen for new or edit mode.
     */
    private void initView(){
        lv_hols = this.findViewById(R.id.lv_hols);
        lv_zhol = this.findViewById(R.id.lv_zhol);
        lv_zend = this.findViewById(R.id.lv_zend);
        lv_zday = this.findViewById(R.id.lv_zday);
        cv_pmul_hols = this.findViewById(R.id.cv_pmul_hols);
        ll_pmul_type = this.findViewById(R.id.ll_pmul_type);
        bt_pmul_tpjf = this.findViewById(R.id.bt_pmul_tpjf);
        bt_pmul_tpjt = this.findViewById(R.id.bt_pmul_tpjt);
        bt_pmul_tpfg = this.findViewById(R.id.bt_pmul_tpfg);
        et_fg_p0 = this.findViewById(R.id.et_fg_p0);
        et_fg_p1 = this.findViewById(R.id.et_fg_p1);
        et_fg_p2 = this.findViewById(R.id.et_fg_p2);
        et_fg_p3 = this.findViewById(R.id.et_fg_p3);

        et_jt_k0 = this.findViewById(R.id.et_jt_k0);
        et_jt_k1 = this.findViewById(R.id.et_jt_k1);
        et_jt_k2 = this.findViewById(R.id.et_jt_k2);
        et_jt_k3 = this.findViewById(R.id.et_jt_k3);
        et_jt_p0 = this.findViewById(R.id.et_jt_p0);
        et_jt_p1 = this.findViewById(R.id.et_jt_p1);
        et_jt_p2 = this.findViewById(R.id.et_jt_p2);
        et_jt_p3 = this.findViewById(R.id.et_jt_p3);

        ib_jt_del0 = this.findViewById(R.id.ib_jt_del0);
        ib_jt_del1 = this.findViewById(R.id.ib_jt_del1);
        ib_jt_del2 = this.findViewById(R.id.ib_jt_del2);
        ib_jt_del3 = this.findViewById(R.id.ib_jt_del3);

        ll_jt_0 = this.findViewById(R.id.ll_jt_0);
        ll_jt_1 = this.findViewById(R.id.ll_jt_1);
        ll_jt_2 = this.findViewById(R.id.ll_jt_2);
        ll_jt_3 = this.findViewById(R.id.ll_jt_3);
        tv_jt_0 = this.findViewById(R.id.tv_jt_0);
        tv_jt_1 = this.findViewById(R.id.tv_jt_1);
        tv_jt_2 = this.findViewById(R.id.tv_jt_2);
        tv_jt_3 = this.findViewById(R.id.tv_jt_3);

        et_jf_p00 = this.findViewById(R.id.et_jf_p00);
        et_jf_p01 = this.findViewById(R.id.et_jf_p01);
        et_jf_p02 = this.findViewById(R.id.et_jf_p02);
        et_jf_p03 = this.findViewById(R.id.et_jf_p03);

        et_jf_p10 = this.findViewById(R.id.et_jf_p10);
        et_jf_p11 = this.findViewById(R.id.et_jf_p11);
        et_jf_p12 = this.findViewById(R.id.et_jf_p12);
        et_jf_p13 = this.findViewById(R.id.et_jf_p13);

        et_jf_p20 = this.findViewById(R.id.et_jf_p20);
        et_jf_p21 = this.findViewById(R.id.et_jf_p21);
        et_jf_p22 = this.findViewById(R.id.et_jf_p22);
        et_jf_p23 = this.findViewById(R.id.et_jf_p23);

        et_jf_p30 = this.findViewById(R.id.et_jf_p30);
        et_jf_p31 = this.findViewById(R.id.et_jf_p31);
        et_jf_p32 = this.findViewById(R.id.et_jf_p32);
        et_jf_p33 = this.findViewById(R.id.et_jf_p33);

        et_jf_k0 = this.findViewById(R.id.et_jf_k0);
        et_jf_k1 = this.findViewById(R.id.et_jf_k1);
        et_jf_k2 = this.findViewById(R.id.et_jf_k2);
        et_jf_k3 = this.findViewById(R.id.et_jf_k3);

        ib_jf_del0 = this.findViewById(R.id.ib_jf_del0);
        ib_jf_del1 = this.findViewById(R.id.ib_jf_del1);
        ib_jf_del2 = this.findViewById(R.id.ib_jf_del2);
        ib_jf_del3 = this.findViewById(R.id.ib_jf_del3);

        cv_jf_0 = this.findViewById(R.id.cv_jf_0);
        cv_jf_1 = this.findViewById(R.id.cv_jf_1);
        cv_jf_2 = this.findViewById(R.id.cv_jf_2);
        cv_jf_3 = this.findViewById(R.id.cv_jf_3);

        tv_jf_0 = this.findViewById(R.id.tv_jf_0);
        tv_jf_1 = this.findViewById(R.id.tv_jf_1);
        tv_jf_2 = this.findViewById(R.id.tv_jf_2);
        tv_jf_3 = this.findViewById(R.id.tv_jf_3);
        cv_jt   = this.findViewById(R.id.cv_jt);
        ll_zone = this.findViewById(R.id.ll_zone);
        cv_fg   = this.findViewById(R.id.cv_fg);

        ll_jf  = this.findViewById(R.id.ll_jf);
        ll_jf_add  = this.findViewById(R.id.ll_jf_add);
        ll_jt_add  = this.findViewById(R.id.ll_jt_add);

        bt_pmul_zday  = this.findViewById(R.id.bt_pmul_zday);
        bt_pmul_zend  = this.findViewById(R.id.bt_pmul_zend);
        bt_pmul_zhol  = this.findViewById(R.id.bt_pmul_zhol);

        ll_pmul_zday_bt  = this.findViewById(R.id.ll_pmul_zday_bt);
        ll_pmul_zend_bt  = this.findViewById(R.id.ll_pmul_zend_bt);
        ll_pmul_zhol_bt  = this.findViewById(R.id.ll_pmul_zhol_bt);
        ll_pmul_hols_bt  = this.findViewById(R.id.ll_pmul_hols_bt);

        ll_pmul_zday = this.findViewById(R.id.ll_pmul_zday);
        ll_pmul_zend = this.findViewById(R.id.ll_pmul_zend);
        ll_pmul_zhol = this.findViewById(R.id.ll_pmul_zhol);

        bt_pmul_tpjf.setOnClickListener(this);
        bt_pmul_tpjt.setOnClickListener(this);
        bt_pmul_tpfg.setOnClickListener(this);

        ib_jt_del0 = this.findViewById(R.id.ib_jt_del0);
        ib_jt_del1 = this.findViewById(R.id.ib_jt_del1);
        ib_jt_del2 = this.findViewById(R.id.ib_jt_del2);
        ib_jt_del3 = this.findViewById(R.id.ib_jt_del3);
        ib_jf_del0 = this.findViewById(R.id.ib_jf_del0);
        ib_jf_del1 = this.findViewById(R.id.ib_jf_del1);
        ib_jf_del2 = this.findViewById(R.id.ib_jf_del2);
        ib_jf_del3 = this.findViewById(R.id.ib_jf_del3);

        // The order matters. Slot i in each list must be the i-th view of the same row, because
        // onClick and the updateList and updateView methods look rows up by index.
        list_ll_jt.add(ll_jt_0);
        list_ll_jt.add(ll_jt_1);
        list_ll_jt.add(ll_jt_2);
        list_ll_jt.add(ll_jt_3);
        list_tv_jt.add(tv_jt_0);
        list_tv_jt.add(tv_jt_1);
        list_tv_jt.add(tv_jt_2);
        list_tv_jt.add(tv_jt_3);
        list_cv_jf.add(cv_jf_0);
        list_cv_jf.add(cv_jf_1);
        list_cv_jf.add(cv_jf_2);
        list_cv_jf.add(cv_jf_3);
        list_tv_jf.add(tv_jf_0);
        list_tv_jf.add(tv_jf_1);
        list_tv_jf.add(tv_jf_2);
        list_tv_jf.add(tv_jf_3);
        list_ib_jt.add(ib_jt_del0);
        list_ib_jt.add(ib_jt_del1);
        list_ib_jt.add(ib_jt_del2);
        list_ib_jt.add(ib_jt_del3);
        list_ib_jf.add(ib_jf_del0);
        list_ib_jf.add(ib_jf_del1);
        list_ib_jf.add(ib_jf_del2);
        list_ib_jf.add(ib_jf_del3);

        list_et_jt_k.add(et_jt_k0);
        list_et_jt_k.add(et_jt_k1);
        list_et_jt_k.add(et_jt_k2);
        list_et_jt_k.add(et_jt_k3);
        list_et_jt_p.add(et_jt_p0);
        list_et_jt_p.add(et_jt_p1);
        list_et_jt_p.add(et_jt_p2);
        list_et_jt_p.add(et_jt_p3);
        list_et_jf_k.add(et_jf_k0);
        list_et_jf_k.add(et_jf_k1);
        list_et_jf_k.add(et_jf_k2);
        list_et_jf_k.add(et_jf_k3);
        // The jf price fields are grouped by column, not by card. list_et_jf_p0 holds the first
        // field of cards 0..3 (p00, p10, p20, p30), so get(i) on the pN list gives field N of card
        // i.
        list_et_jf_p0.add(et_jf_p00);
        list_et_jf_p0.add(et_jf_p10);
        list_et_jf_p0.add(et_jf_p20);
        list_et_jf_p0.add(et_jf_p30);
        list_et_jf_p1.add(et_jf_p01);
        list_et_jf_p1.add(et_jf_p11);
        list_et_jf_p1.add(et_jf_p21);
        list_et_jf_p1.add(et_jf_p31);
        list_et_jf_p2.add(et_jf_p02);
        list_et_jf_p2.add(et_jf_p12);
        list_et_jf_p2.add(et_jf_p22);
        list_et_jf_p2.add(et_jf_p32);
        list_et_jf_p3.add(et_jf_p03);
        list_et_jf_p3.add(et_jf_p13);
        list_et_jf_p3.add(et_jf_p23);
        list_et_jf_p3.add(et_jf_p33);

        // All of these views go to onClick below, which switches on the view id.
        ib_jt_del0.setOnClickListener(this);
        ib_jt_del1.setOnClickListener(this);
        ib_jt_del2.setOnClickListener(this);
        ib_jt_del3.setOnClickListener(this);
        ib_jf_del0.setOnClickListener(this);
        ib_jf_del1.setOnClickListener(this);
        ib_jf_del2.setOnClickListener(this);
        ib_jf_del3.setOnClickListener(this);
        ll_jt_add.setOnClickListener(this);
        ll_jf_add.setOnClickListener(this);
        ll_pmul_zday_bt.setOnClickListener(this);
        ll_pmul_zend_bt.setOnClickListener(this);
        ll_pmul_zhol_bt.setOnClickListener(this);
        ll_pmul_hols_bt.setOnClickListener(this);
        bt_pmul_zday.setOnClickListener(this);
        bt_pmul_zend.setOnClickListener(this);
        bt_pmul_zhol.setOnClickListener(this);
        edtPriceName = (EditText)findViewById(R.id.et_pmul_nam);
        tv_mts = this.findViewById(R.id.tv_mts);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        TextView title = (TextView) findViewById(R.id.tv_t);
        // The navigation arrow only finishes the activity, and any unsent input is dropped.
        Toolbar mToolBar=(Toolbar) findViewById(R.id.toolbar);
        mToolBar.setNavigationIcon(R.mipmap.back);
        mToolBar.setTitle("");
        mToolBar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }});
        // Submit validates first. For an edited entry whose mts array was non-empty it asks for
        // confirmation before addPrice; new entries and unused ones go straight to addPrice.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares onlyClickOne with onClick, so a submit that comes when check() returns
                // true is ignored.
                if (onlyClickOne.check()) {
                    return;
                }
                if (checkPriceData()){
                    // Only loadPriceMulMsg sets mtsCnt, so it stays 0 until the edit fetch has
                    // answered.
                    if (pIndex != 0 && mtsCnt != 0) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(PriceMulAddActivity.this);
                        builder2.setTitle(getString(R.string.shifoujixuxiugai));
                        builder2.setMessage(getString(R.string.zhuyi)+"："+getString(R.string.gongyou)
                                + " "+ mtsCnt +" "+getString(R.string.kuandianbiaoshiyongb)+"，"
                                + getString(R.string.qingquebaodianbiaoza) + "，"
                                + getString(R.string.bingyoujifenzhongyan) + "，"
                                + getString(R.string.jieguoqingguanzhuxia));
                        // The positive button sends the change; the negative button only closes
                        // the dialog.
                        builder2.setPositiveButton(getString(R.string.jixuxiugai), new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {addPrice();}});
                        builder2.setNegativeButton(getString(R.string.fanhui), new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {}});
                        builder2.show();
                    } else {
                        addPrice();
                    }
                }
            }
        });

        // Each adapter is notified and its ListView resized once here, so the empty lists start at
        // their measured height. Later changes go through uiHandler messages 4, 5 and 6.
        zoneDayadapter = new pmulZoneAdapter(PriceMulAddActivity.this, R.layout.pmulzone_list_item, list_zone_day);
        zoneDayadapter.whatzone = 0;
        lv_zday.setAdapter(zoneDayadapter);
        zoneDayadapter.notifyDataSetChanged();
        setListViewAutoHeight(lv_zday);

        zoneZendadapter = new pmulZoneAdapter(PriceMulAddActivity.this, R.layout.pmulzone_list_item, list_zone_end);
        zoneZendadapter.whatzone = 1;
        lv_zend.setAdapter(zoneZendadapter);
        zoneZendadapter.notifyDataSetChanged();
        setListViewAutoHeight(lv_zend);

        zoneHoladapter = new pmulZoneAdapter(PriceMulAddActivity.this, R.layout.pmulzone_list_item, list_zone_hol);
        zoneHoladapter.whatzone = 2;
        lv_zhol.setAdapter(zoneHoladapter);
        zoneHoladapter.notifyDataSetChanged();
        setListViewAutoHeight(lv_zhol);

        // The holiday ListView is backed by holscnt_3, which holds row indexes, not by list_hols
        // itself.
        holsadapter = new pmulHolsAdapter(PriceMulAddActivity.this, R.layout.pmulhols_list_item, holscnt_3);
        lv_hols.setAdapter(holsadapter);
        holsadapter.notifyDataSetChanged();
        setListViewAutoHeight(lv_hols);

        // New mode hides the type switcher and the mts text, so the ptype from the intent is
        // fixed. Edit mode shows both, applies the intent's ptype first, and loadPriceMulMsg
        // overwrites it once the fetch answers.
        if (pIndex == 0) {
            ll_pmul_type.setVisibility(View.GONE);
            tv_mts.setVisibility(View.GONE);
            if (ptype == 0) {
                title.setText(R.string.newpricejt);
            } else if (ptype == 1) {
                title.setText(R.string.newpricefg);
            } else if (ptype == 2) {
                title.setText(R.string.newpricejtfg);
            }
            changePType(ptype);
        } else {
            tv_mts.setVisibility(View.VISIBLE);
            ll_pmul_type.setVisibility(View.VISIBLE);
            changePType(ptype);
            title.setText(R.string.editprice);
            getPriceMulMsg();
        }
    }
    /**
     * One AntiShake instance guards both onClick and the submit button; a click is dropped
     * whenever check() returns true.
     */
    AntiShake onlyClickOne = new AntiShake();
    @Override
    public void onClick(View view) {
        if (onlyClickOne.check()) {
            return;
        }
        switch (view.getId()){
            case R.id.ll_jf_add:
                // There are four fixed cards, so listjf.size() is both the count and the index of
                // the first hidden card. Showing that card and calling updateListJf reads whatever
                // its fields hold, with 0 where they are empty or unparsable. For example, with
                // two cards, card 2 becomes visible and listjf grows to three.
                if (listjf.size() >= 4){
                    showProblem(getString(R.string.zuiduoshezhi) + 4 + getString(R.string.gejieti));
                    return;
                }
                list_cv_jf.get(listjf.size()).setVisibility(View.VISIBLE);
                updateListJf();
                break;
            case R.id.ll_jt_add:
                // Same logic for jt rows: the card at index listjt.size() is shown, then
                // updateListJt rereads all visible rows.
                if (listjt.size() >= 4){
                    showProblem(getString(R.string.zuiduoshezhi) + 4 + getString(R.string.gejieti));
                    return;
                }
                list_ll_jt.get(listjt.size()).setVisibility(View.VISIBLE);
                updateListJt();
                break;
            case R.id.ll_pmul_zhol_bt:
                // Each time-slot list is capped at 16 entries and the holiday list at 32, checked
                // before any picker opens.
                if (list_zone_hol.size() >= 16){
                    showProblem(getString(R.string.yigeshiouzuiduoshezh) + 16 + getString(R.string.geshiduanbiao));
                    return;
                }
                // The argument picks the target list: 0 is list_zone_day, 1 is list_zone_end and 2
                // is list_zone_hol.
                updateTime(2); break;
            case R.id.ll_pmul_zend_bt:
                if (list_zone_end.size() >= 16){
                    showProblem(getString(R.string.yigeshiouzuiduoshezh) + 16 + getString(R.string.geshiduanbiao));
                    return;
                }
                updateTime(1); break;
            case R.id.ll_pmul_zday_bt:
                if (list_zone_day.size() >= 16){
                    showProblem(getString(R.string.yigeshiouzuiduoshezh) + 16 + getString(R.string.geshiduanbiao));
                    return;
                }
                updateTime(0); break;
            case R.id.ll_pmul_hols_bt:
                if (list_hols.size() >= 32){
                    showProblem(getString(R.string.zuiduoshezhi) + 32 + getString(R.string.gejiari));
                    return;
                }
                updateHols(); break;
            // Tab switches change only visibility and button style, not data. Only the hol tab
            // also shows cv_pmul_hols. The chosen button gets white text and the filled
            // background; the other two get the blue text and outline background.
            case R.id.bt_pmul_zhol:
                ll_pmul_zday.setVisibility(View.GONE);
                ll_pmul_zend.setVisibility(View.GONE);
                ll_pmul_zhol.setVisibility(View.VISIBLE);
                cv_pmul_hols.setVisibility(View.VISIBLE);

                bt_pmul_zday.setTextColor(Color.parseColor("#2574ff"));
                bt_pmul_zday.setBackgroundResource(R.drawable.button_circle_shiqu);
                bt_pmul_zend.setTextColor(Color.parseColor("#2574ff"));
                bt_pmul_zend.setBackgroundResource(R.drawable.button_circle_shiqu);
                bt_pmul_zhol.setTextColor(getResources().getColor(android.R.color.white));
                bt_pmul_zhol.setBackgroundResource(R.drawable.button_circle_login_shop);
                break;
            case R.id.bt_pmul_zday:
                ll_pmul_zday.setVisibility(View.VISIBLE);
                ll_pmul_zend.setVisibility(View.GONE);
                ll_pmul_zhol.setVisibility(View.GONE);
                cv_pmul_hols.setVisibility(View.GONE);

                bt_pmul_zday.setTextColor(getResources().getColor(android.R.color.white));
                bt_pmul_zday.setBackgroundResource(R.drawable.button_circle_login_shop);
                bt_pmul_zend.setTextColor(Color.parseColor("#2574ff"));
                bt_pmul_zend.setBackgroundResource(R.drawable.button_circle_shiqu);
                bt_pmul_zhol.setTextColor(Color.parseColor("#2574ff"));
                bt_pmul_zhol.setBackgroundResource(R.drawable.button_circle_shiqu);
                break;
            case R.id.bt_pmul_zend:
                ll_pmul_zday.setVisibility(View.GONE);
                ll_pmul_zend.setVisibility(View.VISIBLE);
                ll_pmul_zhol.setVisibility(View.GONE);
                cv_pmul_hols.setVisibility(View.GONE);

                bt_pmul_zday.setTextColor(Color.parseColor("#2574ff"));
                bt_pmul_zday.setBackgroundResource(R.drawable.button_circle_shiqu);
                bt_pmul_zend.setTextColor(getResources().getColor(android.R.color.white));
                bt_pmul_zend.setBackgroundResource(R.drawable.button_circle_login_shop);
                bt_pmul_zhol.setTextColor(Color.parseColor("#2574ff"));
                bt_pmul_zhol.setBackgroundResource(R.drawable.button_circle_shiqu);
                break;
            // bt_pmul_tpfg, bt_pmul_tpjf and bt_pmul_tpjt select ptype 1, 2 and 0.
            case R.id.bt_pmul_tpfg:
                changePType(1);
                break;
            case R.id.bt_pmul_tpjf:
                changePType(2);
                break;
            case R.id.bt_pmul_tpjt:
                changePType(0);
                break;
            case R.id.ib_jt_del0:
            case R.id.ib_jt_del1:
            case R.id.ib_jt_del2:
            case R.id.ib_jt_del3:
                // At least one row must stay. The pressed button's index in list_ib_jt is its
                // row's slot. Hiding it and rebuilding packs the rest forward: deleting slot 1 of
                // three moves slot 2's values into slot 1 and hides slot 2.
                if (listjt.size() <= 1){
                    showProblem(getString(R.string.zhishaobaoliuyigejie));
                    return;
                }
                LinearLayout tmp = list_ll_jt.get(list_ib_jt.indexOf(view));
                tmp.setVisibility(View.GONE);
                updateListJt();
                break;
            case R.id.ib_jf_del0:
            case R.id.ib_jf_del1:
            case R.id.ib_jf_del2:
            case R.id.ib_jf_del3:
                // Same rule for jf cards: at least one must remain, and the remaining cards are
                // packed forward by updateListJf and updateViewJf.
                if (listjf.size() <= 1){
                    showProblem(getString(R.string.zhishaobaoliuyigejie));
                    return;
                }
                tmp = list_cv_jf.get(list_ib_jf.indexOf(view));
                tmp.setVisibility(View.GONE);
                updateListJf();
                break;
                default:
                    break;
        }
    }

    /**
     * Sets ptype and shows only the sections for it. Type 1 shows cv_fg and ll_zone, type 0 shows
     * only cv_jt, and type 2 shows ll_jf and ll_zone. Any other value changes nothing, and ptype
     * keeps its old value.
     */
    private void changePType(int type){
        if (type == 1){
            bt_pmul_tpfg.setTextColor(getResources().getColor(android.R.color.white));
            bt_pmul_tpfg.setBackgroundResource(R.drawable.button_circle_login_shop);
            bt_pmul_tpjt.setTextColor(Color.parseColor("#2574ff"));
            bt_pmul_tpjt.setBackgroundResource(R.drawable.button_circle_shiqu);
            bt_pmul_tpjf.setTextColor(Color.parseColor("#2574ff"));
            bt_pmul_tpjf.setBackgroundResource(R.drawable.button_circle_shiqu);
            cv_fg.setVisibility(View.VISIBLE);
            cv_jt.setVisibility(View.GONE);
            ll_jf.setVisibility(View.GONE);
            ll_zone.setVisibility(View.VISIBLE);
            ptype = 1;
        } else if (type == 0){
            bt_pmul_tpjt.setTextColor(getResources().getColor(android.R.color.white));
            bt_pmul_tpjt.setBackgroundResource(R.drawable.button_circle_login_shop);
            bt_pmul_tpfg.setTextColor(Color.parseColor("#2574ff"));
            bt_pmul_tpfg.setBackgroundResource(R.drawable.button_circle_shiqu);
            bt_pmul_tpjf.setTextColor(Color.parseColor("#2574ff"));
            bt_pmul_tpjf.setBackgroundResource(R.drawable.button_circle_shiqu);
            cv_fg.setVisibility(View.GONE);
            cv_jt.setVisibility(View.VISIBLE);
            ll_jf.setVisibility(View.GONE);
            ll_zone.setVisibility(View.GONE);
            ptype = 0;
        } else if (type == 2){
            bt_pmul_tpjf.setTextColor(getResources().getColor(android.R.color.white));
            bt_pmul_tpjf.setBackgroundResource(R.drawable.button_circle_login_shop);
            bt_pmul_tpjt.setTextColor(Color.parseColor("#2574ff"));
            bt_pmul_tpjt.setBackgroundResource(R.drawable.button_circle_shiqu);
            bt_pmul_tpfg.setTextColor(Color.parseColor("#2574ff"));
            bt_pmul_tpfg.setBackgroundResource(R.drawable.button_circle_shiqu);
            cv_fg.setVisibility(View.GONE);
            cv_jt.setVisibility(View.GONE);
            ll_jf.setVisibility(View.VISIBLE);
            ll_zone.setVisibility(View.VISIBLE);
            ptype = 2;
        }
    }

    /**
     * Opens a 24-hour picker at 00:00 and appends the chosen time to the list picked by tp as {t:
     * hour*100+minute, p: 0}, so 14:05 becomes 1405. A time already in that list is rejected with
     * a message and nothing is added. New entries are appended, not sorted.
     */
    private void updateTime(int tp){
        TimePickerDialog timeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (tp == 0){
                            for (JSONObject tmptc:list_zone_day){
                                if (hourOfDay* 100 + minute == tmptc.getIntValue("t")){
                                    showProblem(getString(R.string.pingrishioushurudesh));
                                    return;
                                }
                            }
                            JSONObject tmp = new JSONObject();
                            tmp.put("t", hourOfDay* 100 + minute);
                            tmp.put("p", 0);
                            list_zone_day.add(tmp);
                        } else if (tp == 1){
                            for (JSONObject tmptc:list_zone_end){
                                if (hourOfDay* 100 + minute == tmptc.getIntValue("t")) {
                                    showProblem(getString(R.string.zhoumoshioushurudesh));
                                    return;
                                }
                            }
                            JSONObject tmp = new JSONObject();
                            tmp.put("t", hourOfDay* 100 + minute);
                            tmp.put("p", 0);
                            list_zone_end.add(tmp);
                        } else if (tp == 2){
                            for (JSONObject tmptc:list_zone_hol){
                                if (hourOfDay* 100 + minute == tmptc.getIntValue("t")) {
                                    showProblem(getString(R.string.jiarishioushurudeshi));
                                    return;
                                }
                            }
                            JSONObject tmp = new JSONObject();
                            tmp.put("t", hourOfDay* 100 + minute);
                            tmp.put("p", 0);
                            list_zone_hol.add(tmp);
                        }
                        // The adapter refresh goes through uiHandler message 4, with tp boxed as
                        // the zone code.
                        Message message = uiHandler.obtainMessage();
                        message.what = 4;
                        message.obj = tp;
                        uiHandler.sendMessage(message);
                    }
                },
                0, 0, true);
        timeDialog.setTitle(getString(R.string.shiduanbiaoshezhi));
        timeDialog.show();
    }

    /**
     * Opens a month-and-day picker and appends the chosen date as (month+1)*100+day. Date.getMonth
     * is zero-based, so 25 December gives 11+1=12, and 12*100+25 = 1225. A date already present is
     * rejected with a message.
     */
    private void updateHols(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        try {
            // Starts the picker at 1 January; the year column is hidden, so only month and day are
            // used. If parsing fails, the catch ignores it and the calendar keeps today's date.
            c.setTime(dateFormat.parse("2000-01-01"));
        } catch (Exception e) {
        }
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                for (int t:list_hols){
                    if ((date.getMonth() + 1) * 100 + date.getDate() == t){
                        showProblem(getString(R.string.jiarizhongshuruderij));
                        return;
                    }
                }
                list_hols.add((date.getMonth() + 1) * 100 + date.getDate());
                // Message 5 rebuilds the three-per-row index list before the holiday ListView is
                // redrawn.
                Message message = uiHandler.obtainMessage();
                message.what = 5;
                uiHandler.sendMessage(message);
            }
        }).setType(new boolean[]{false, true, true, false, false, false})//是否显示年月日时分秒
                .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri),
                        getString(R.string.shi2), "", "")
                .setTitleText(getString(R.string.shuazejiari))
                .isCenterLabel(true) //是否只显示中间的label
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(c)   //设置日期
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    /**
     * Rebuilds listjt from the visible slots in slot order and first renumbers every label from 1
     * to 4. Empty or unparsable text gives 0. Because k is parsed first, a bad k also leaves p at
     * 0 even when p is valid. It ends by calling updateViewJt to pack the rows into the leading
     * slots.
     */
    private void updateListJt(){
        listjt.clear();
        for (int i = 0; i < list_ll_jt.size(); i++){
            list_tv_jt.get(i).setText(getString(R.string.jieti) + (i + 1));
            if (list_ll_jt.get(i).getVisibility() == View.VISIBLE){
                float k = 0f, p = 0f;
                try {
                    k = Float.valueOf(list_et_jt_k.get(i).getText().toString());
                    p = Float.valueOf(list_et_jt_p.get(i).getText().toString());
                } catch (Exception ex) {

                }
                listjt.add(new float[]{k,p});
            }
        }
        updateViewJt();
    }

    /**
     * Rebuilds listjf from the visible cards in slot order, with every label renumbered. The five
     * values are parsed in order k, p0, p1, p2, p3, and the field that fails plus every field
     * after it in the card stays 0. Then updateViewJf repacks the cards.
     */
    private void updateListJf(){
        listjf.clear();
        for (int i = 0; i < list_cv_jf.size(); i++){
            list_tv_jf.get(i).setText(getString(R.string.jieti) + (i + 1));
            if (list_cv_jf.get(i).getVisibility() == View.VISIBLE){
                float k=0f, p0=0f, p1=0f, p2=0f, p3=0f;
                try {
                    k = Float.valueOf(list_et_jf_k.get(i).getText().toString());
                    p0 = Float.valueOf(list_et_jf_p0.get(i).getText().toString());
                    p1 = Float.valueOf(list_et_jf_p1.get(i).getText().toString());
                    p2 = Float.valueOf(list_et_jf_p2.get(i).getText().toString());
                    p3 = Float.valueOf(list_et_jf_p3.get(i).getText().toString());
                } catch (Exception ex) {

                }
                listjf.add(new float[]{k, p0, p1, p2, p3});
            }
        }
        updateViewJf();
    }

    /**
     * Writes listjt into slots 0..n-1 and shows them, then hides the other slots, so the visible
     * rows are always the leading ones. A 0 shows as empty text. k is printed with no decimals and
     * p with two, in English locale so the mark is a dot: {100.4f, 0.5f} shows as "100" and
     * "0.50".
     */
    private void updateViewJt(){
        int i = 0;
        for (float[] v:listjt){
            list_ll_jt.get(i).setVisibility(View.VISIBLE);
            if (v[0] == 0){
                list_et_jt_k.get(i).setText("");
            } else {
                list_et_jt_k.get(i).setText(String.format(Locale.ENGLISH, "%.0f",v[0]));
            }
            if (v[1] == 0){
                list_et_jt_p.get(i).setText("");
            } else {
                list_et_jt_p.get(i).setText(String.format(Locale.ENGLISH, "%.2f",v[1]));
            }
            i++;
        }
        // Slots after the model's size are only hidden; their fields keep whatever text they last
        // held.
        for (; i< list_ll_jt.size(); i++){
            list_ll_jt.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Same packing as updateViewJt, over five values per card: k is shown with no decimals, the
     * four prices with two, and a 0 as empty text. Cards past listjf's size are hidden.
     */
    private void updateViewJf(){
        int i = 0;
        for (float[] v:listjf){
            list_cv_jf.get(i).setVisibility(View.VISIBLE);
            if (v[0] == 0){
                list_et_jf_k.get(i).setText("");
            } else {
                list_et_jf_k.get(i).setText(String.format(Locale.ENGLISH, "%.0f",v[0]));
            }
            if (v[1] == 0){
                list_et_jf_p0.get(i).setText("");
            } else {
                list_et_jf_p0.get(i).setText(String.format(Locale.ENGLISH, "%.2f",v[1]));
            }
            if (v[2] == 0){
                list_et_jf_p1.get(i).setText("");
            } else {
                list_et_jf_p1.get(i).setText(String.format(Locale.ENGLISH, "%.2f",v[2]));
            }
            if (v[3] == 0){
                list_et_jf_p2.get(i).setText("");
            } else {
                list_et_jf_p2.get(i).setText(String.format(Locale.ENGLISH, "%.2f",v[3]));
            }
            if (v[4] == 0){
                list_et_jf_p3.get(i).setText("");
            } else {
                list_et_jf_p3.get(i).setText(String.format(Locale.ENGLISH, "%.2f",v[4]));
            }
            i++;
        }
        for (; i< list_cv_jf.size(); i++){
            list_cv_jf.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Removes the entry at position from the list chosen by whatzone, using the same 0/1/2 codes
     * as the adapters, then refreshes that list through message 4. Only list_zone_day is kept from
     * becoming empty. The other two may be emptied, and addPrice then leaves them out of the body.
     */
    public void onclickDeleteZone(int whatzone, int position) {
        if (whatzone == 0){
            if (list_zone_day.size() <= 1){
                showProblem(getString(R.string.pingrishiouzhishaoba));
                return;
            }
            list_zone_day.remove(position);
        } else if (whatzone == 1){
            list_zone_end.remove(position);
        } else if (whatzone == 2){
            list_zone_hol.remove(position);
        }
        Message message = uiHandler.obtainMessage();
        message.what = 4;
        message.obj = whatzone;
        uiHandler.sendMessage(message);
    }

    /**
     * list_hols is a List<Integer> and position is an int, so remove(int) runs and removes by
     * index, not by value. Message 5 then rebuilds the holiday rows.
     */
    public void onclickDeleteHols(int position) {
        list_hols.remove(position);
        Message message = uiHandler.obtainMessage();
        message.what = 5;
        uiHandler.sendMessage(message);
    }

    /**
     * 0 for a new entry. Otherwise it is the id sent as pid when fetching and as pidx when saving.
     */
    int pIndex = 0;

    //检查录入的数据是否正确
    private boolean checkPriceData() {
        // Returns true when the form may be sent. The name must not be blank. For ptype 1, all
        // four fg fields must parse as floats or an error message is shown. For ptype 0 and 2, the
        // rows are reread into listjt or listjf so addPrice sends the current text. Any other
        // ptype closes the activity.
        String priceName = edtPriceName.getText().toString();
        if (priceName == null || priceName.trim().equals("")){
            showProblem(getString(R.string.danjianotnull));
            return false;
        }
        try {
            if (ptype == 1) {
                // The parsed values are thrown away; parsing only shows that the fields hold
                // numbers, and addPrice parses them again.
                float p0 = Float.valueOf(et_fg_p0.getText().toString());
                float p1 = Float.valueOf(et_fg_p1.getText().toString());
                float p2 = Float.valueOf(et_fg_p2.getText().toString());
                float p3 = Float.valueOf(et_fg_p3.getText().toString());
            } else if (ptype == 0) {
                updateListJt();
            } else if (ptype == 2){
                updateListJf();
            } else {
                finish();
                return false;
            }
        } catch (Exception ex) {
            showProblem(getString(R.string.shujushurucuowu));
            return false;
        }

        return true;
    }

    /**
     * Fills the form from the fetched entry: name, mts list and type, then the rows, and for types
     * other than 0 also holidays and time slots. Any exception, such as a missing key or a value
     * of the wrong type, shows a load error and closes the activity.
     */
    protected void loadPriceMulMsg(JSONObject jsonObject) {
        try{
            ptype = jsonObject.getInteger("ptype");
            edtPriceName.setText(jsonObject.getString("pnam"));
            JSONArray mts = jsonObject.getJSONArray("mts");
            // mtsCnt later decides whether submit asks for confirmation. The text lists each mts
            // entry as MeterID(Name) followed by a space.
            mtsCnt = mts.size();
            if (mts.size() == 0){
                tv_mts.setText(getString(R.string.dishi)+"："+getString(R.string.dangqianmodianbiaosh));
            } else {
                String midx_str = getString(R.string.dishi)+"："+getString(R.string.dangqianshiyongbendi)+"：";
                for (Object mt:mts){
                    JSONObject meter = (JSONObject) mt;
                    midx_str += meter.getLong("MeterID") + "(" + meter.getString("Name")+") ";
                }
                tv_mts.setText(midx_str);
            }
            changePType(ptype);
            if (ptype == 0){
                JSONArray ps = jsonObject.getJSONArray("ps");
                // A TreeMap keyed by leve orders the rows by ascending leve whatever the array
                // order. Two rows with the same leve keep only the later one.
                Map<Integer, JSONObject> map1= new TreeMap<>();
                for (Object obj : ps) {
                    map1.put(((JSONObject)obj).getInteger("leve"), ((JSONObject)obj));
                }
                listjt.clear();
                for (int leve : map1.keySet()) {
                    JSONObject tmp1 = map1.get(leve);
                    listjt.add(new float[]{tmp1.getFloatValue("k"), tmp1.getFloatValue("p0")});
                }
                // The ptype 0 path ends here: the zone and holiday lists are left as they were,
                // and message 6 is not sent.
                updateViewJt();
            } else {
                JSONArray holsjs = jsonObject.getJSONArray("hols");
                list_hols.clear();
                if (holsjs != null) {
                    for (Object obj : holsjs) {
                        // Holidays arrive as JSON integers such as 305, and addPrice sends them
                        // back as zero-padded strings such as "0305".
                        list_hols.add((Integer) obj);
                    }
                }
                JSONObject zholjs = jsonObject.getJSONObject("zhol");
                list_zone_hol.clear();
                if (zholjs != null) {
                    Map<Integer, JSONObject> map1 = new TreeMap<>();
                    for (String key : zholjs.keySet()) {
                        JSONObject tmp = new JSONObject();
                        // Colons are stripped from the keys before parsing, and the TreeMap sorts
                        // them numerically, so keys "22:00" and "08:30" load as 830 and then 2200.
                        // Keys that are equal after stripping keep the later one.
                        tmp.put("t", Integer.valueOf(key.replace(":", "")));
                        tmp.put("p", zholjs.getIntValue(key));
                        map1.put(Integer.valueOf(key.replace(":","")), tmp);
                    }
                    for (int t : map1.keySet()) {
                        JSONObject tmpcs = map1.get(t);
                        list_zone_hol.add(tmpcs);
                    }
                }
                JSONObject zendjs = jsonObject.getJSONObject("zend");
                list_zone_end.clear();
                if (zendjs != null) {
                    Map<Integer, JSONObject> map1 = new TreeMap<>();
                    for (String key : zendjs.keySet()) {
                        JSONObject tmp = new JSONObject();
                        // Same colon stripping and numeric ordering as for zhol, applied to the
                        // zend keys.
                        tmp.put("t", Integer.valueOf(key.replace(":", "")));
                        tmp.put("p", zendjs.getIntValue(key));
                        map1.put(Integer.valueOf(key.replace(":","")), tmp);
                    }
                    for (int t : map1.keySet()) {
                        JSONObject tmpcs = map1.get(t);
                        list_zone_end.add(tmpcs);
                    }
                }
                JSONObject zdayjs = jsonObject.getJSONObject("zday");
                list_zone_day.clear();
                if (zdayjs != null) {
                    Map<Integer, JSONObject> map1 = new TreeMap<>();
                    for (String key : zdayjs.keySet()) {
                        JSONObject tmp = new JSONObject();
                        // Same colon stripping and numeric ordering as for zhol, applied to the
                        // zday keys.
                        tmp.put("t", Integer.valueOf(key.replace(":", "")));
                        tmp.put("p", zdayjs.getIntValue(key));
                        map1.put(Integer.valueOf(key.replace(":","")), tmp);
                    }
                    for (int t : map1.keySet()) {
                        JSONObject tmpcs = map1.get(t);
                        list_zone_day.add(tmpcs);
                    }
                }
                if (ptype == 1) {
                    // JSON keys p1..p4 go into et_fg_p0..p3. addPrice uses the same pairing in
                    // reverse, so a loaded entry saves back under the same keys.
                    et_fg_p0.setText(jsonObject.getFloat("p1").toString());
                    et_fg_p1.setText(jsonObject.getFloat("p2").toString());
                    et_fg_p2.setText(jsonObject.getFloat("p3").toString());
                    et_fg_p3.setText(jsonObject.getFloat("p4").toString());
                } else if (ptype == 2){
                    JSONArray ptjs = jsonObject.getJSONArray("ps");
                    Map<Integer, JSONObject> map1= new TreeMap<>();
                    for (Object obj : ptjs) {
                        map1.put(((JSONObject)obj).getInteger("leve"), ((JSONObject)obj));
                    }
                    listjf.clear();
                    for (int leve : map1.keySet()) {
                        JSONObject tmp1 = map1.get(leve);
                        // jf rows read p1..p4 into slots 1..4 of each float[], the same keys
                        // addPrice writes back.
                        listjf.add(new float[]{tmp1.getFloatValue("k"), tmp1.getFloatValue("p1"),tmp1.getFloatValue("p2"),tmp1.getFloatValue("p3"),tmp1.getFloatValue("p4")});
                    }
                    updateViewJf();
                }
                // The zone and holiday lists were replaced in place, so message 6 notifies every
                // adapter and resizes every list.
                Message message = uiHandler.obtainMessage();
                message.what = 6;
                uiHandler.sendMessage(message);
            }
        }catch (Exception ex){
            Toast.makeText(this,getString(R.string.jiazaicuowu) + "," + getString(R.string.qingchongxindengru),Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Turns the form into JSON and posts it to the add or edit URL; AddPriceCallback handles the
     * answer. Every type sends loginid, pn and pt. Type 0 adds ps rows {k, p0}. Type 2 adds ps
     * rows {k, p1..p4} plus time slots and holidays. Any other type sends p1..p4 from the fg
     * fields plus the same slots and holidays.
     */
    protected void addPrice() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginid", Host.getLoginid());
            obj.put("pn", edtPriceName.getText().toString());
            obj.put("pt", ptype);
            if (ptype == 0) {
                JSONArray ptjs = new JSONArray();
                for (float[]p:listjt) {
                    JSONObject pk = new JSONObject();
                    pk.put("k", p[0]);
                    pk.put("p0", p[1]);
                    ptjs.add(pk);
                }
                obj.put("ps", ptjs);
            } else if (ptype == 2){
                JSONArray ptjs = new JSONArray();
                for (float[]p:listjf) {
                    JSONObject pk = new JSONObject();
                    pk.put("k", p[0]);
                    pk.put("p1", p[1]);
                    pk.put("p2", p[2]);
                    pk.put("p3", p[3]);
                    pk.put("p4", p[4]);
                    ptjs.add(pk);
                }
                obj.put("ps", ptjs);
                JSONObject zdayjs = new JSONObject();
                for (JSONObject tc:list_zone_day) {
                    // Slot keys are zero-padded four-digit times, so t 830 becomes "0830". zday is
                    // always sent, even as an empty object, while zend, zhol and hols are only
                    // sent when non-empty.
                    zdayjs.put(String.format("%04d",tc.getIntValue("t")), tc.getIntValue("p"));
                }
                obj.put("zday",zdayjs);
                if (list_zone_end.size() > 0) {
                    JSONObject zendjs = new JSONObject();
                    for (JSONObject tc : list_zone_end) {
                        zendjs.put(String.format("%04d",tc.getIntValue("t")), tc.getIntValue("p"));
                    }
                    obj.put("zend", zendjs);
                }
                if (list_zone_hol.size() > 0) {
                    JSONObject zholjs = new JSONObject();
                    for (JSONObject tc : list_zone_hol) {
                        zholjs.put(String.format("%04d",tc.getIntValue("t")), tc.getIntValue("p"));
                    }
                    obj.put("zhol", zholjs);
                }
                if (list_hols.size() > 0) {
                    JSONArray hols = new JSONArray();
                    for (int hol : list_hols) {
                        hols.add(String.format("%04d",hol));
                    }
                    obj.put("hols", hols);
                }
            } else {
                // Float.valueOf throws on bad text; the catch below then returns without sending
                // anything and without a message. On the submit path, checkPriceData has already
                // parsed these fields.
                obj.put("p1",  Float.valueOf(et_fg_p0.getText().toString()));
                obj.put("p2",  Float.valueOf(et_fg_p1.getText().toString()));
                obj.put("p3",  Float.valueOf(et_fg_p2.getText().toString()));
                obj.put("p4",  Float.valueOf(et_fg_p3.getText().toString()));
                JSONObject zdayjs = new JSONObject();
                // Built the same way as in the type 2 branch, with zero-padded time keys and int
                // prices.
                for (JSONObject tc:list_zone_day) {
                    zdayjs.put(String.format("%04d",tc.getIntValue("t")), tc.getIntValue("p"));
                }
                obj.put("zday",zdayjs);
                if (list_zone_end.size() > 0) {
                    JSONObject zendjs = new JSONObject();
                    for (JSONObject tc : list_zone_end) {
                        zendjs.put(String.format("%04d",tc.getIntValue("t")), tc.getIntValue("p"));
                    }
                    obj.put("zend", zendjs);
                }
                if (list_zone_hol.size() > 0) {
                    JSONObject zholjs = new JSONObject();
                    for (JSONObject tc : list_zone_hol) {
                        zholjs.put(String.format("%04d",tc.getIntValue("t")), tc.getIntValue("p"));
                    }
                    obj.put("zhol", zholjs);
                }
                if (list_hols.size() > 0) {
                    JSONArray hols = new JSONArray();
                    for (int hol : list_hols) {
                        hols.add(String.format("%04d",hol));
                    }
                    obj.put("hols", hols);
                }
            }
        } catch (Exception ex) {
            return;
        }
        String url;
        // pidx is added only for edits, after the rest of the body is built.
        if (pIndex == 0) {
            url = Host.addPriceMulUrl();
        } else {
            url = Host.editPriceMulUrl();
            obj.put("pidx", pIndex);
        }
        // The connect, read and write timeouts are each 5000 ms.
        OkHttpUtils.postString()
                .url(url)
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new AddPriceCallback());
    }
    /**
     * ptype is the current type (0, 1 or 2), which changePType keeps in step with the visible
     * sections. mtsCnt counts the entry's mts items.
     */
    int ptype = 2, mtsCnt = 0;
    /**
     * Requests entry pIndex as pid. loadPriceMulMsgCallback posts the value to uiHandler as
     * message 2, which calls loadPriceMulMsg.
     */
    protected void getPriceMulMsg() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginid", Host.getLoginid());
            obj.put("pid", pIndex);
        } catch (Exception ex) {
            return;
        }
        OkHttpUtils.postString()
                .url(Host.getPriceMulMsgUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new loadPriceMulMsgCallback());
    }


    //提示信息
    public void showProblem(String problem) {
        // Shows a modal message with only a confirm button. It does not block, and callers return
        // right after it.
        AlertDialog.Builder builder3 = new AlertDialog.Builder(PriceMulAddActivity.this);
        builder3.setTitle(getString(R.string.dishi));
        builder3.setPositiveButton(getString(R.string.haode), null);
        builder3.setMessage(problem);
        builder3.show();
    }

    /**
     * parseNetworkResponse hands its outcome to uiHandler instead of touching views. Result 200
     * sends the value as message 2; any other code, or an exception while parsing, sends text for
     * a message 0 toast.
     */
    public class loadPriceMulMsgCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map result = null;
            try {
                String returnMsg = response.body().string();
                response.headers().toString();
                //得到result的值，如果是200，就算成功了
                result = (Map) JSONObject.parseObject(returnMsg);
                // If the result key is missing, unboxing the null Integer throws, and the catch
                // turns it into a toast.
                if ((Integer) result.get("result") == 200) {
                    message.what = 2;
                    message.obj = (JSONObject) result.get("value");
                } else {
                    String error = ErrorCodeUtils.getError(PriceMulAddActivity.this,((Integer) result.get("result")), (Object) result.get("value"));
                    message.obj = getString(R.string.tjdjsb) +  error;
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.tjdjyc) + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", R.string.requestfailed + e.getMessage());
            finish();
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Built while the activity is constructed, so messages run on the Looper of the thread that
     * creates it. Codes: 0 toast text, 1 add-success dialog, 2 load entry, 3 toast and finish, 4
     * refresh one zone list, 5 rebuild holiday rows, 6 refresh everything after a load.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String tips = (String) (msg.obj);
                    //此处可以更新UI
                    Toast.makeText(PriceMulAddActivity.this, tips, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(PriceMulAddActivity.this);
                    builder3.setTitle(getString(R.string.dishi));
                    // The positive button keeps the form open for another entry; the negative
                    // button finishes the activity.
                    builder3.setMessage(getString(R.string.tianjiachenggong) +  "！" + getString(R.string.shifoujixutianjia) + "？ ");
                    builder3.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {}});
                    builder3.setNegativeButton(getString(R.string.fanhui), new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {finish();}});
                    builder3.show();
                    break;
                case 2:
                    JSONObject jsonObject = (JSONObject)(msg.obj);
                    loadPriceMulMsg(jsonObject);
                    break;
                case 3:
                    Toast.makeText(PriceMulAddActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 4:
                    // msg.obj is the zone code, boxed as an Integer by updateTime or
                    // onclickDeleteZone.
                    int whatzone = (Integer)msg.obj;
                    if (whatzone == 0){
                        zoneDayadapter.notifyDataSetChanged();
                        setListViewAutoHeight(lv_zday);
                    } else if (whatzone == 1 ){
                        zoneZendadapter.notifyDataSetChanged();
                        setListViewAutoHeight(lv_zend);
                    } else if (whatzone == 2){
                        zoneHoladapter.notifyDataSetChanged();
                        setListViewAutoHeight(lv_zhol);
                    }
                    break;
                case 5:
                    holscnt_3.clear();
                    // Rows = ceil(size / 3). For 7 holidays, 7 / 3 = 2 plus one for the remainder
                    // 1, which gives rows 0, 1 and 2.
                    int cnt1 = (int)(list_hols.size() / 3);
                    if (list_hols.size() %3 > 0){
                        cnt1 += 1;
                    }
                    for (int b=0; b<cnt1; b++) {
                        holscnt_3.add(b);
                    }
                    holsadapter.notifyDataSetChanged();
                    setListViewAutoHeight(lv_hols);
                    break;
                case 6:
                    zoneDayadapter.notifyDataSetChanged();
                    setListViewAutoHeight(lv_zday);
                    zoneZendadapter.notifyDataSetChanged();
                    setListViewAutoHeight(lv_zend);
                    zoneHoladapter.notifyDataSetChanged();
                    setListViewAutoHeight(lv_zhol);
                    holscnt_3.clear();
                    // Same ceil(size / 3) row count as in message 5; with 6 holidays, 6 / 3 = 2
                    // with no remainder, so rows 0 and 1.
                    int cnt = (int)(list_hols.size() / 3);
                    if (list_hols.size() %3 > 0){
                        cnt += 1;
                    }
                    for (int b=0; b<cnt; b++) {
                        holscnt_3.add(b);
                    }
                    holsadapter.notifyDataSetChanged();
                    setListViewAutoHeight(lv_hols);
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which this plain
            // Handler leaves empty.
            return false;
        }
    });


    //添加线程回掉
    public class AddPriceCallback extends Callback<Map> {
        /**
         * Decodes the save reply and reports it only through uiHandler. Unexpected codes and parse
         * errors become a message 0 toast.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map result = null;
            try {
                String returnMsg = response.body().string();
                response.headers().toString();
                result = (Map) JSONObject.parseObject(returnMsg);
                if ((Integer) result.get("result") == 200) {
                    // A 200 reply for a new entry opens the continue-or-back dialog (message 1);
                    // for an edit it shows a toast and closes the screen (message 3).
                    if (pIndex == 0) {
                        message.what = 1;
                        message.obj = getString(R.string.tjdjcg);
                    } else {
                        message.what = 3;
                        message.obj = getString(R.string.xgcg);
                    }
                }  else {
                    // For code 4404 the server's value text is shown as is; other codes are turned
                    // into text by ErrorCodeUtils.
                    if ((Integer)result.get("result")  == 4404 ){
                        message.obj = "" + result.get("value");
                    } else {
                        String error = ErrorCodeUtils.getError(PriceMulAddActivity.this,((Integer) result.get("result")), (Object) result.get("value"));
                        message.obj = getString(R.string.tjdjsb) +  error;
                    }
                }
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                message.obj = getString(R.string.tjdjyc) + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Unlike the load callback, a failed save only shows a toast and keeps the form open.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", R.string.requestfailed + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Sizes a ListView to show every item without scrolling. It measures each item with
     * unspecified specs, sums the heights, then adds the dividers between items and the vertical
     * padding. For example, three 40px items with a 2px divider and no padding give 120 + 2*2 =
     * 124. The adapter must already be set.
     */
    private void setListViewAutoHeight(ListView listView) {
        if (listView == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            // A null convertView makes the adapter build a new item view for each position, just
            // for measuring.
            View listItem = listView.getAdapter().getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With zero items, count - 1 is -1, so the height is the padding minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
