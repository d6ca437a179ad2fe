/*
 * Registers one electricity or water meter. The screen loads prices, users and groups from the
 * server, lets the operator fill a form (optionally scanning the meter ID from a QR code),
 * validates it and posts one meter record. Loading is a chain of HTTP posts started in initView:
 * getPrices, then getPricesMul for electricity only, then getUsers, then getGroups. Each callback
 * starts the next request only on a 200 result. The callbacks fill the shared list fields and post
 * a numbered Message to uiHandler, whose switch fills the matching SearchSpinner or shows a toast
 * or dialog. Radio listeners keep meterModel, the price choice and the visible rows in step, and
 * addMeter reads these with the selected ids to build its request.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.entity.bean.GroupResponse;
import com.evdavan.william.entity.bean.PriceMulResponse;
import com.evdavan.william.entity.bean.PriceResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AESUtil;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.evdavan.william.utils.UrlUtils;
import com.evdavan.william.vo.AddMeterItem;
import com.evdavan.william.vo.AddMeterRequest;
import com.evdavan.william.vo.BaseRequest;
import com.evdavan.william.vo.PriceListRequest;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Acts as the click listener for the QR button, the add button, the four hint icons and the five
 * spinner text views; onClick tells them apart by view id.
 */
public class DeviceAddActivity extends AppCompatActivity implements View.OnClickListener{

    // 定义控件
    private ImageButton ibtn_qr;// qr code
    private ImageView img_question;// hint
    private ImageView img_question1;// hint
    private ImageView img_question2;// hint
    private ImageView img_question3;// hint
    private Button btnAddMeter;// button to add meter
    private EditText edtMeterID;// input meter id
    private EditText edtName;// input name
    private EditText edtTel;// input phone
    private EditText edtNote;// input notes
    /**
     * Account field for a newly created user; the meter ID watcher and the QR result both copy the
     * meter ID into it, and addMeter sends its text as UserID when cbIsAdd is checked.
     */
    private EditText editAddUserid;
    /**
     * Bound to the same view id as et_add_warmkwh in initView, so both fields refer to one
     * EditText: edtWarmkwh is read for validation and sending, et_add_warmkwh is shown or hidden
     * by the meter-mode listener.
     */
    private EditText edtWarmkwh;
    private EditText et_add_warmkwh;// input warning kwh
    private EditText edtSellMin;// input min sell
    private TextView tv_t;// title
    private TextView tv_rmb;// show unit
    private TextView tv_userid;// show binding user or add user
    private TextView tv_s_price;// spinner price
    private TextView tv_s_pricemul;// spinner multi price
    private TextView tv_s_pricesj;// spinner time price
    private TextView tv_s_userid;// spinner user
    private TextView tv_add_warmkwh;// min warm kwh
    // 复选框
    private CheckBox cbIsAdd;// check box to choose add user or binding user
    /**
     * cb_gton and cb_gtoff are sent as gtOn and gtOff with the value 1 or 0 in addMeter; both are
     * forced to 0 when meterModel is 3.
     */
    private CheckBox cb_gton;// 过压断电
    private CheckBox cb_gtoff;// 欠压断电
    // 单选框
    private RadioButton rbFreedom;// 自由
    /**
     * rbFreedom and rbLimit are kept mutually exclusive by listenRadioButton, which also sets
     * isFreedom.
     */
    private RadioButton rbLimit;// 限制
    private RadioGroup rgMM;// min/max group
    private RadioGroup rgADT;// type group
    private RadioButton rbAET;// 弹性
    private RadioButton rbAWT;// 警告
    /**
     * When checked, checkValid requires the warning amount (and the minimum purchase in limit
     * mode), and addMeter sends the entered values instead of "0".
     */
    private RadioButton rbYFF;// 隐藏阀
    private RadioButton rbHFF;// 可见阀
    private RadioButton rb_freezeb;
    private RadioButton rb_freezesj;
    /**
     * listen is attached to this group as well, so its changes reach the rb_price and rb_pricemul
     * cases.
     */
    private RadioGroup radioGroup_price;// radio group price id and price group
    private RadioButton rb_price;// radio price id
    private RadioButton rb_pricemul;// radio apt price
    // 下拉列表。搜索式下拉列表
    SearchSpinner priceSpinner;// price id choose
    /**
     * Each SearchSpinner takes a LinkedHashMap of key to label; the item listeners read the key
     * back from ValListShow at the clicked position.
     */
    SearchSpinner pricemulSpinner;// price mul choose
    SearchSpinner pricesjSpinner;// price time choose
    /**
     * Unlike the price spinners, which set int fields, these two store their chosen key as a
     * string in addMeterItem.
     */
    SearchSpinner groupSpinner;
    SearchSpinner userSpinner;
    // 布局元素
    private LinearLayout ll_gt;// 过压/欠压断电
    private LinearLayout ll_pricetype;// price type layout
    private LinearLayout ll_sellmin;
    private LinearLayout ll_sellmin2;
    /**
     * Its visibility, set by the meter-mode listener, decides whether addMeter sends the user
     * fields or forces isAdd 0 and UserID 0.
     */
    private LinearLayout ll_userid;// binding user
    private RelativeLayout rl_group;// 分组
    private TextView tv_s_group;// 分组 spinner

    // 用户标记是否自由充值（默认自由充值）
    private boolean isFreedom=true;
    /**
     * Request code for the CaptureActivity launch; onActivityResult reads the scan only when the
     * returned code matches it.
     */
    private int REQUEST_CODE_SCAN = 111;

    /////////////
    // 请求参数
    private List<PriceResponse> priceDetailList = new ArrayList<>();// 电价对象数组
    /**
     * These lists are cleared and refilled in the network callbacks, then read by the fill methods
     * on the main thread once uiHandler receives the matching message.
     */
    private List<PriceResponse> priceWaterDetailList=new ArrayList<>();// 水价
    private List<PriceMulResponse> priceMulDetailList=new ArrayList<>();// 阶段水、电价
    private List<PriceResponse> pricesjDetailList=new ArrayList<>();// 按时间水、电价
    /**
     * Replaced wholesale by GetUsersCallback and turned into the user spinner map by
     * fillSpinnerUser.
     */
    private List<TenantInfoResponse>  tenantInfoList=new ArrayList<>();// 真实或者虚拟用户
    private List<GroupResponse> groupDetailList=new ArrayList<>();// 分组
    /**
     * Set by listen to 0, 1, 3 or 4 according to the checked mode button and sent unchanged as
     * meterModel; 3 also zeroes the user and voltage fields, and 4 makes the time price the
     * PriceID.
     */
    private int meterModel=0;// 表计模式（远传阀、隐藏阀、楼模快开）
    /**
     * Selected price keys; 0 means nothing chosen, which is what the fill methods leave when a
     * list is empty and what addMeter sends for the unused price kind.
     */
    private int priceid=0; // 电价ID
    private int pricemulid=0;// 分段价格
    private int pricesjid=0;// 电价按时间
    /**
     * Collects the group and user selections from the spinner listeners and the form text in
     * addMeter before the request JSON is built.
     */
    private AddMeterItem addMeterItem=new AddMeterItem();// 增加表计MODEL
    // meter type identification
    private String metType="1";

    ///////////////////
    // 第一步：定义接收异步消息处理类
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dispatches on message.what: 0 (electricity prices), 3 (water prices), 6 (multi-rate
            // prices), 1 (users) and 4 (groups) each toast any text in obj and fill their spinner;
            // 2 shows obj in a dialog, 5 toasts and closes the screen, and 22 focuses the account
            // field and shows a dialog.
            switch (message.what) {
                case 0:
                    String res=(String)message.obj;
                    if (res!=null){
                        Toast.makeText(DeviceAddActivity.this, res, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerPriceMeter();// 填充电价的下拉内容
                    break;
                case 1:
                    String res1=(String)message.obj;
                    if (res1!=null){
                        Toast.makeText(DeviceAddActivity.this, res1, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerUser();// 填充用户列表的下拉内容
                    break;
                case 2:
                    String msg=(String)message.obj;
                    if (msg!=null){
                        showProblem(msg);
                    }
                    break;
                case 3:
                    String res2=(String)message.obj;
                    if (res2!=null){
                        Toast.makeText(DeviceAddActivity.this, res2, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerPriceWater();// 填充水价的下拉内容
                    break;
                case 4:
                    // Fewer than two groups hides the group row entirely; fillSpinnerGroup applies
                    // the same limit and sends group "0" in that case.
                    if (groupDetailList.size()<2){
                        rl_group.setVisibility(View.GONE);
                    }else {
                        rl_group.setVisibility(View.VISIBLE);
                    }
                    String res3=(String)message.obj;
                    if (res3!=null){
                        Toast.makeText(DeviceAddActivity.this, res3, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerGroup();// 填充分组的下拉内容
                    break;
                case 5:
                    String res4=(String)message.obj;
                    if (res4!=null){
                        Toast.makeText(DeviceAddActivity.this, res4, Toast.LENGTH_SHORT).show();
                    }
                    // Only the successful add path posts 5, so the screen closes only after the
                    // server accepted the meter.
                    finish();// 关闭当前页面
                    break;
                case 6:
                    String res5=(String)message.obj;
                    if (res5!=null){
                        Toast.makeText(DeviceAddActivity.this, res5, Toast.LENGTH_SHORT).show();
                    }
                    fillSpinnerPriceMul();// 填充分段价格的下拉内容
                    break;
                case 22:
                    // Focus goes to the new-account field only when it is showing, that is when
                    // cbIsAdd is checked, so the operator can edit the rejected account.
                    if (editAddUserid.getVisibility()==View.VISIBLE) {
                        editAddUserid.requestFocus();// 得到焦点
                    }
                    String msg1=(String)message.obj;
                    if (msg1!=null){
                        showProblem(msg1);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    ///////////////////
    // 选择充值方式listen
    private CompoundButton.OnCheckedChangeListener listenRadioButton = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // Uncheck events are ignored, so clearing the other button with setChecked(false)
            // calls back in and returns at once instead of toggling again.
            if (!arg1) {
                return;
            }

            switch (arg0.getId()) {
                case R.id.rb_freedom:// 自由充值
                    System.out.println(getString(R.string.ziyouchongzhi));
                    rbLimit.setChecked(false);
                    isFreedom = true;//true表示自由充值
                    break;

                case R.id.rb_limit:// 限制充值
                    rbFreedom.setChecked(false);
                    System.out.println(getString(R.string.xianzhichongzhi));
                    isFreedom = false;//false表示限制充值
                    break;
            }
        }
    };

    /////////////////////////////
    // 增加表计：选择普表/一次表/二次表
    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
        // Shared by rgADT, rgMM and radioGroup_price; the switch reads the group's current checked
        // button rather than checkedId, so one callback handles both the mode buttons and the
        // price buttons.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_yff:
                    // Mode 0 shows the minimum purchase row, the voltage cut-off row, the editable
                    // warning amount and the user row; the price type row appears only for
                    // electricity meters (metType not "0").
                    meterModel=0;// 楼幢快开表计
                    ll_sellmin.setVisibility(View.VISIBLE);// 最小购买电量
                    ll_sellmin2.setVisibility(View.GONE);
                    ll_gt.setVisibility(View.VISIBLE);
                    // choose object for energy or water meter
                    if (metType.equals("0")){// water meter
                        ll_pricetype.setVisibility(View.GONE);
                    }else {
                        ll_pricetype.setVisibility(View.VISIBLE);
                    }
                    // check box price type
                    if (rb_price.isChecked()){
                        // The visible price picker follows the price radio: rb_price shows the
                        // single-price view, otherwise the multi-rate view; the time-price view
                        // stays hidden in this mode.
                        tv_s_pricemul.setVisibility(View.GONE);
                        tv_s_price.setVisibility(View.VISIBLE);
                        tv_s_pricesj.setVisibility(View.GONE);
                    }else {
                        tv_s_pricemul.setVisibility(View.VISIBLE);
                        tv_s_price.setVisibility(View.GONE);
                        tv_s_pricesj.setVisibility(View.GONE);
                    }
                    et_add_warmkwh.setVisibility(View.VISIBLE);// 最小电量
                    tv_add_warmkwh.setVisibility(View.GONE);
                    ll_userid.setVisibility(View.VISIBLE);// binding user
                    break;

                case R.id.rb_gtb:// Internal valve
                    // Mode 1 swaps the minimum purchase row for its alternative row, hides the
                    // voltage options and shows tv_add_warmkwh in place of the editable warning
                    // field; checkValid and addMeter then skip both amounts because rbYFF is
                    // unchecked.
                    meterModel=1;// basic meter
                    ll_sellmin.setVisibility(View.GONE);// 最小购买电量
                    ll_sellmin2.setVisibility(View.VISIBLE);
                    ll_gt.setVisibility(View.GONE);
                    ll_userid.setVisibility(View.VISIBLE);// binding user
                    // choose object for energy or water meter
                    if (metType.equals("0")){// water meter
                        ll_pricetype.setVisibility(View.GONE);
                    }else {
                        ll_pricetype.setVisibility(View.VISIBLE);
                    }
                    // check box price type
                    if (rb_price.isChecked()){
                        tv_s_pricemul.setVisibility(View.GONE);
                        tv_s_price.setVisibility(View.VISIBLE);
                        tv_s_pricesj.setVisibility(View.GONE);
                    }else {
                        tv_s_pricemul.setVisibility(View.VISIBLE);
                        tv_s_price.setVisibility(View.GONE);
                        tv_s_pricesj.setVisibility(View.GONE);
                    }
                    et_add_warmkwh.setVisibility(View.GONE);// 最小电量
                    tv_add_warmkwh.setVisibility(View.VISIBLE);
                    break;

                case R.id.rb_freezeb:// 集中器
                    // Mode 3 hides the price type and user rows, so addMeter sends isAdd 0 and
                    // UserID 0 and uses the single price.
                    meterModel=3;// freezelist meter
                    ll_sellmin.setVisibility(View.VISIBLE);// 最小购买电量
                    ll_sellmin2.setVisibility(View.GONE);
                    ll_gt.setVisibility(View.GONE);
                    ll_pricetype.setVisibility(View.GONE);
                    ll_userid.setVisibility(View.GONE);// binding user
                    et_add_warmkwh.setVisibility(View.VISIBLE);// 最小电量这相当于水量
                    tv_add_warmkwh.setVisibility(View.GONE);
                    // Checking rb_price here fires the radioGroup_price listener, which runs the
                    // rb_price case (unit text, single-price view) before the lines below finish.
                    rb_price.setChecked(true);
                    tv_s_pricemul.setVisibility(View.GONE);
                    tv_s_price.setVisibility(View.VISIBLE);
                    tv_s_pricesj.setVisibility(View.GONE);
                    // Hint 5 about this mode is shown every time the mode is chosen.
                    showQuestion(5);
                    break;

                case R.id.rb_freezesj:// 按时段
                    // Mode 4 shows only the time-price picker; because rb_price is forced checked,
                    // addMeter then sends pricesjid as PriceID.
                    meterModel=4;// freeze time meter
                    ll_sellmin.setVisibility(View.VISIBLE);// 最小购买电量
                    ll_sellmin2.setVisibility(View.GONE);
                    ll_gt.setVisibility(View.GONE);
                    ll_pricetype.setVisibility(View.GONE);
                    ll_userid.setVisibility(View.GONE);// binding user
                    et_add_warmkwh.setVisibility(View.VISIBLE);// 最小电量这相当于水量
                    tv_add_warmkwh.setVisibility(View.GONE);
                    rb_price.setChecked(true);
                    tv_s_pricemul.setVisibility(View.GONE);
                    tv_s_price.setVisibility(View.GONE);
                    tv_s_pricesj.setVisibility(View.VISIBLE);
                    break;

                case R.id.rb_price:// 价格ID
                    // For a single price the unit label becomes the yuan string, and the
                    // single-price picker replaces the multi-rate one.
                    tv_rmb.setText(R.string.yuan);
                    tv_s_pricemul.setVisibility(View.GONE);
                    tv_s_price.setVisibility(View.VISIBLE);
                    break;

                case R.id.rb_pricemul:// 多费率价格
                    // With no multi-rate prices loaded, the choice is undone by checking rb_price
                    // again, and a dialog offers to open PriceMulListActivity; the negative button
                    // only closes it.
                    if (priceMulDetailList.size()==0){// 无多费率价格，提醒设置
                        rb_price.setChecked(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceAddActivity.this);
                        builder.setTitle(getString(R.string.mojiage));
                        builder.setIcon(R.drawable.ic_error);  //error
                        builder.setMessage(getString(R.string.moduofeilvjiage)
                                +"，"+getString(R.string.shifouxinzengduofeil));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent=new Intent(DeviceAddActivity.this, PriceMulListActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.fou), null);
                        builder.show();
                        // Returning here skips the kWh unit and the multi-rate picker, leaving the
                        // single-price state set by the rb_price case.
                        return;
                    }
                    tv_rmb.setText("kWh");
                    tv_s_pricemul.setVisibility(View.VISIBLE);
                    tv_s_price.setVisibility(View.GONE);
                    tv_s_pricesj.setVisibility(View.GONE);
                    // Hint 4 about multi-rate prices is shown after switching.
                    showQuestion(4);
                    break;

            }
        }
    };

    /////////////////////////////////////////////
    // onCreate service ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // metType must be read before initView, which branches on it; "0" selects the water layout
        // and any other value the electricity one.
        setContentView(R.layout.activity_device_add);
        // 获取表计类型，电表或者水表
        metType=this.getIntent().getStringExtra("metType");
        // initial view for controls
        initView();
    }

    /**
     * Binds the widgets, wires the listeners, starts the network chain with getPrices and builds
     * the five spinners. The spinners are created after getPrices is called, but the responses
     * reach them through uiHandler on the main thread, which cannot run those messages before
     * initView returns.
     */
    private void initView() {


        // 定义变量
        tv_rmb=(TextView)findViewById(R.id.tv_rmb);

        this.ibtn_qr=(ImageButton)findViewById(R.id.btn_qr);// qr code button
        this.edtMeterID=(EditText)findViewById(R.id.et_add_deviceno);// input meter id
        this.edtName=(EditText)findViewById(R.id.et_add_devicename);// input meter Name
        tv_s_price=(TextView)findViewById(R.id.tv_s_price);// input price
        tv_s_pricemul=(TextView)findViewById(R.id.tv_s_pricemul);// input price
        tv_s_pricesj=(TextView)findViewById(R.id.tv_s_pricesj);
        ll_pricetype=findViewById(R.id.ll_pricetype);
        radioGroup_price=(RadioGroup) findViewById(R.id.radioGroup_price);
        rb_price=(RadioButton) findViewById(R.id.rb_price);
        rb_pricemul=(RadioButton) findViewById(R.id.rb_pricemul);
        ll_userid=(LinearLayout) findViewById(R.id.ll_userid);
        this.edtTel=(EditText)findViewById(R.id.et_add_phone);// input phone
        this.edtNote=(EditText)findViewById(R.id.et_add_remark);// input note
        tv_s_userid=(TextView)findViewById(R.id.tv_s_userid);// binding user search spinner click
        this.editAddUserid=findViewById(R.id.et_add_userid);
        this.btnAddMeter=(Button)findViewById(R.id.btn_add_meter);// button add meter
        this.tv_t=(TextView) findViewById(R.id.tv_t);// top title
        this.edtWarmkwh=findViewById(R.id.et_add_warmkwh);// min warm kwh
        this.cbIsAdd=(CheckBox)findViewById(R.id.cb_isAdd);// check box for user or binding user
        this.rbFreedom=(RadioButton)findViewById(R.id.rb_freedom);// 自由充值
        this.rbLimit=(RadioButton)findViewById(R.id.rb_limit);// 限制充值
        this.rgMM=(RadioGroup) findViewById(R.id.radioGroup_md);
        this.rgADT=(RadioGroup) findViewById(R.id.radioGroup_adt);
        this.rbAET=(RadioButton)findViewById(R.id.rb_aed);// 弹性
        this.rbAWT=(RadioButton)findViewById(R.id.rb_awd);// 警告
        this.rbYFF=(RadioButton)findViewById(R.id.rb_yff);// 远传
        this.rbHFF=(RadioButton)findViewById(R.id.rb_gtb);// 可见阀
        this.rb_freezeb=(RadioButton)findViewById(R.id.rb_freezeb);// 集中表模式
        this.rb_freezesj=(RadioButton)findViewById(R.id.rb_freezesj);// 按时间
        this.edtSellMin=(EditText)findViewById(R.id.et_add_sellmin);// 最小购电量
        ll_sellmin=(LinearLayout)findViewById(R.id.ll_sellmin);
        ll_sellmin2=(LinearLayout)findViewById(R.id.ll_sellmin2);
        et_add_warmkwh=(EditText)findViewById(R.id.et_add_warmkwh);
        tv_add_warmkwh=(TextView)findViewById(R.id.tv_add_warmkwh);
        tv_userid=(TextView)findViewById(R.id.tv_userid);
        img_question=(ImageView) findViewById(R.id.img_question);
        // 分组
        rl_group=findViewById(R.id.rl_group);
        tv_s_group=(TextView)findViewById(R.id.tv_s_group);// group spinner
        img_question1=(ImageView)findViewById(R.id.img_question1);
        // 欠压断电过压断电
        ll_gt=(LinearLayout)findViewById(R.id.ll_gt);
        cb_gtoff=(CheckBox)findViewById(R.id.cb_gtoff);
        cb_gton=(CheckBox)findViewById(R.id.cb_gton);
        img_question2=(ImageView)findViewById(R.id.img_question2);
        img_question3=(ImageView)findViewById(R.id.img_question3);

        // The QR button, the add button and the four hint icons all route to onClick.
        ibtn_qr.setOnClickListener(this);
        btnAddMeter.setOnClickListener(this);
        img_question.setOnClickListener(this);
        img_question1.setOnClickListener(this);
        img_question2.setOnClickListener(this);
        img_question3.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_device_add);
        // The back arrow closes the screen without saving.
        toolbar.setNavigationIcon(R.mipmap.back);//添加后退图标
        toolbar.setTitle("");//topbar title
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));//set color
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });
        toolbar.bringToFront();
        tv_t.bringToFront();

        // 充值方式选择监听
        this.rbFreedom.setOnCheckedChangeListener(listenRadioButton);
        this.rbLimit.setOnCheckedChangeListener(listenRadioButton);
        // 普表 一次表 二次表 远传 可见阀
        rgADT.setOnCheckedChangeListener(listen);
        // One listener serves both mode groups and the price group below.
        rgMM.setOnCheckedChangeListener(listen);
        // radio for price or price mul
        radioGroup_price.setOnCheckedChangeListener(listen);
        // 用户添加或者绑定选择监听
        cbIsAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means a new user is created, so the typed account field replaces the
                // user picker; unchecked binds an existing user picked from userSpinner.
                if (isChecked){// 增加用户
                    tv_s_userid.setVisibility(View.GONE);
                    editAddUserid.setVisibility(View.VISIBLE);
                    tv_userid.setText(R.string.adduser);
                }else {// binding user
                    tv_s_userid.setVisibility(View.VISIBLE);
                    editAddUserid.setVisibility(View.GONE);
                    tv_userid.setText(R.string.bindinguser);
                }
            }
        });

        // 输入参数控件监听
        edtMeterID.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            public void afterTextChanged(Editable arg0) {
                // Mirrors every meter ID edit into the new-account field, so a new user's account
                // defaults to the meter ID; checkValid then needs it to be at least 6 characters.
                editAddUserid.setText(edtMeterID.getText().toString());
            }
        });

        // 界面初始化，根据电表或者水表不同改变 界面
        if (metType.equals("0")){// 是水表
            // Water meters hide the price type row and relabel rb_freezeb; electricity meters show
            // the row.
            ll_pricetype.setVisibility(View.GONE);
            tv_t.setText(R.string.addwmeter);
            rb_freezeb.setText(getString(R.string.公用水));
        }else {// 是电表
            ll_pricetype.setVisibility(View.VISIBLE);
            tv_t.setText(R.string.addemeter);
            rb_freezeb.setText(getString(R.string.freezelist));
        }

        // 得到所有水、水阶段价格、电、电阶段价格、时间电价
        getPrices();

        // textview spinner
        tv_s_price.setOnClickListener(this);
        // Tapping a price, group or user text opens its SearchSpinner through onClick.
        tv_s_pricemul.setOnClickListener(this);
        tv_s_pricesj.setOnClickListener(this);
        tv_s_group.setOnClickListener(this);
        tv_s_userid.setOnClickListener(this);

        // 将初始化下拉列表组件对象
        priceSpinner=new SearchSpinner(this);
        // Starts with an empty map; fillSpinnerPriceMeter or fillSpinnerPriceWater replaces it
        // when the prices arrive.
        priceSpinner.setTitle(getString(R.string.jiageshuaze));
        priceSpinner.setMap(new LinkedHashMap<String, String>());
        // 选项某项时触发的事件
        priceSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_price.setText(parent.getAdapter().getItem(position).toString());
                // The key is the price ID string, so parseInt yields the int sent as PriceID; for
                // example, a row keyed "12" sets priceid to 12.
                priceid=Integer.parseInt(priceSpinner.ValListShow.get(position));
                priceSpinner.dismiss();
            }
        });

        // 将初始化下拉列表组件对象
        pricemulSpinner=new SearchSpinner(this);
        pricemulSpinner.setTitle(getString(R.string.duofeilvjiageshuaze));
        pricemulSpinner.setMap(new LinkedHashMap<String, String>());
        // 选项某项时触发的事件
        pricemulSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_pricemul.setText(parent.getAdapter().getItem(position).toString());
                // Keyed by the multi-rate price idx, which is sent as PriceMul when rb_pricemul is
                // checked.
                pricemulid=Integer.parseInt(pricemulSpinner.ValListShow.get(position));
                pricemulSpinner.dismiss();
            }
        });

        // 将初始化下拉列表组件对象
        pricesjSpinner=new SearchSpinner(this);
        pricesjSpinner.setTitle(getString(R.string.时间价格));
        pricesjSpinner.setMap(new LinkedHashMap<String, String>());
        // 选项某项时触发的事件
        pricesjSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_pricesj.setText(parent.getAdapter().getItem(position).toString());
                // This id is sent as PriceID only in mode 4.
                pricesjid=Integer.parseInt(pricesjSpinner.ValListShow.get(position));
                pricesjSpinner.dismiss();
            }
        });

        // 将初始化下拉列表组件对象（group）
        groupSpinner=new SearchSpinner(this);
        groupSpinner.setTitle(getString(R.string.fenzushuaze));
        groupSpinner.setMap(new LinkedHashMap<String, String>());
        // 选项某项时触发的事件
        groupSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_group.setText(parent.getAdapter().getItem(position).toString());
                // The group key is stored as a string for the group field of the request.
                addMeterItem.setGroup(groupSpinner.ValListShow.get(position).toString());
                groupSpinner.dismiss();
            }
        });

        // 将初始化下拉列表组件对象（user）
        userSpinner=new SearchSpinner(this);
        userSpinner.setTitle(getString(R.string.yonghushuaze));
        userSpinner.setMap(new LinkedHashMap<String, String>());
        // 选项某项时触发的事件
        userSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_userid.setText(parent.getAdapter().getItem(position).toString());
                // Key "0" is the placeholder entry from fillSpinnerUser; the other keys are
                // station indexes.
                addMeterItem.setUserID(userSpinner.ValListShow.get(position).toString());
                userSpinner.dismiss();
            }
        });

    }

    ////////////////
    // 点击事件
    @Override
    public void onClick(View view) {
        // Routes each click by view id.
        switch (view.getId()){
            case R.id.btn_add_meter:// 添加表计
                // 非空验证
                if (checkValid()) {
                    // addMeter runs only when every checkValid rule passes; a failing rule has
                    // already shown its toast.
                    addMeter();// 添加表计
                }
                break;

            // Scanning goes through startQR2, which may ask for permissions first.
            case R.id.btn_qr:// 扫描二维码得到表计ID
                // 弹出框授权，点击后扫描二维码
                startQR2();
                break;

            case R.id.img_question:// 解释：增加用户/绑定用户
                showQuestion(0);
                break;

            case R.id.img_question1:// 解释：分组
                showQuestion(1);
                break;

            case R.id.img_question2:// 欠压
                showQuestion(2);
                break;

            case R.id.img_question3:// 过压
                showQuestion(3);
                break;

            case R.id.tv_s_group:// group spinner
                groupSpinner.show();
                break;

            case R.id.tv_s_price:// 价格指定
                priceSpinner.show();
                break;

            case R.id.tv_s_pricemul:// 多费率价格
                pricemulSpinner.show();
                break;

            case R.id.tv_s_pricesj:// 时间价格
                pricesjSpinner.show();
                break;

            case R.id.tv_s_userid:// 选择用户
                userSpinner.show();
                break;
        }
    }

    ////////////////////
    // 非空验证
    protected boolean checkValid(){
        // Checks the form in a fixed order and stops at the first failure with a toast, so only
        // one problem is reported per tap.
        String meterid=edtMeterID.getText().toString();
        String name= edtName.getText().toString();
        String tel=edtTel.getText().toString();
        String note=edtNote.getText().toString();
        String warmkwh=edtWarmkwh.getText().toString();
        String sellmin=edtSellMin.getText().toString();

        if (meterid==null || meterid.trim().equals("")){// 非空验证
            Toast.makeText(this, R.string.meternotnull, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Meter IDs must be exactly 11 characters; for example, a 10-digit entry fails here.
        if(meterid==null || meterid.length()!=11){// 长度验证
            Toast.makeText(this, R.string.meterid11, Toast.LENGTH_SHORT).show();
            return false;
        }
        // MeterTypeUtils.isOnlineWater must agree with the screen: a water screen rejects IDs it
        // reports as non-water, and an electricity screen rejects IDs it reports as water.
        if (metType.equals("0")){// 是水表
            if (!MeterTypeUtils.isOnlineWater(meterid)){// 表号不是水表
                Toast.makeText(this, getString(R.string.dianbiaoqingcongdian), Toast.LENGTH_SHORT).show();
                return false;
            }
        }else if (MeterTypeUtils.isOnlineWater(meterid)){// 表号是水表
            Toast.makeText(this, getString(R.string.shuibiaoqingcongshui), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Name and phone are checked only for being blank after trimming.
        if (!(name !=null) || name.trim().equals("")){// 名字非空
            Toast.makeText(this, R.string.dbmcbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!(tel !=null) || tel.trim().equals("")){// 电话非空
            Toast.makeText(this, R.string.sjhmbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The warning amount is required only in mode 0 (rbYFF); the minimum purchase is also
        // required there when limit recharge is selected.
        if (rbYFF.isChecked()){
            if (!(warmkwh != null) || warmkwh.trim().equals("")){// 报警非空
                Toast.makeText(this, R.string.gjlbnwk, Toast.LENGTH_SHORT).show();
                return false;
            }else if (!rbFreedom.isChecked() && (!(sellmin != null) || sellmin.trim().equals(""))){// 只限量充值必须有限量充值的数值
                Toast.makeText(this, R.string.czxebnwk, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // A new user's account needs at least 6 characters; an 11-digit meter ID copied in by the
        // watcher passes.
        if (cbIsAdd.isChecked() && editAddUserid.getText().toString().length()<6){// 新建用户
                // 用户名验证
                Toast.makeText(this, R.string.userleng, Toast.LENGTH_SHORT).show();
                return false;
        }
        // The note and the price selection are not checked here; unselected prices are sent as 0.
        return true;
    }

    ///////////////////////
    // get prices basic/step/time price
    protected void getPrices(){
        // 实例化映射器
        PriceListRequest getPricesRequest = new PriceListRequest();
        // 设置参数
        getPricesRequest.setLoginid(Host.getLoginid());
        // Only the login id is posted; the response carries the electricity, water and time prices
        // together, which getPricesCallback splits by priceType.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(getPricesRequest);
        // post
        OkHttpUtils
                .postString()
                .url(Host.getPricesUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)// 设置连接过期时间
                .readTimeOut(5000)// 读  5s
                .writeTimeOut(5000)// 写 5s 执行
                .execute(new getPricesCallback());
    }

    // get price multi
    protected void getPricesMul(){
        //创建JSONObject对象
        JSONObject json = new JSONObject();
        // Second link of the chain, used for electricity meters only and started from
        // getPricesCallback.
        json.put("loginid", Host.getLoginid());

        // post
        OkHttpUtils
                .postString()
                .url(Host.getPriceMulUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)// 设置连接过期时间
                .readTimeOut(5000)// 读  5s
                .writeTimeOut(5000)// 写 5s 执行
                .execute(new GetPricesMulCallback());
    }

    ////////////////
    // 价格回调接口
    public class getPricesCallback extends Callback<Map> {
        // 服务器返回的正常的结果。
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // The three lists are cleared before parsing, so a failed or repeated load never mixes
            // old and new prices.
            priceDetailList.clear();//清空原有数据
            priceWaterDetailList.clear();// 清空水价
            pricesjDetailList.clear();// 清空分时段电价
            // service 异步消息处理类
            Message msg = uiHandler.obtainMessage();
            // 结果回传代码初始化
            msg.what = 0;
            // Stays null if the body is not JSON, and that null is what the method returns.
            Map resultMap = null;
            try {
                String str = response.body().string();// get response body
                response.headers().toString();
                // 解析成map
                resultMap = JSONObject.parseObject(str);
                // The result field is unboxed for the comparison; a missing or non-integer result
                // throws and lands in the catch, which reports the generic failure.
                if ((Integer) resultMap.get("result") == 200) { //返回结果为200
                    // 解析
                    ResultBody<List<PriceResponse>> resultBody = JSON.parseObject(str, new TypeReference<ResultBody<List<PriceResponse>>>() {});
                    // A second, typed parse of the same body exposes the value array as
                    // PriceResponse objects.
                    List<PriceResponse> priceGetResponseList= resultBody.getValue();
                    // 将不同对象分散
                    for (PriceResponse priceGetResponse : priceGetResponseList) {
                        // 电价
                        if (priceGetResponse.getPriceType()==1){
                            // priceType 1 goes to electricity, 2 to water and 3 to time prices;
                            // any other type is dropped.
                            priceDetailList.add(priceGetResponse);
                        }else if (priceGetResponse.getPriceType()==2){// 水价
                            priceWaterDetailList.add(priceGetResponse);
                        }else if (priceGetResponse.getPriceType()==3){// 按时间段电价
                            pricesjDetailList.add(priceGetResponse);
                        }
                    }
                    // Water meters skip the multi-rate request and go straight to getUsers;
                    // electricity meters fetch multi-rate prices next, and that callback then
                    // calls getUsers.
                    if (metType.equals("0")){// 水表
                        msg.what=3;
                        // 得到真实或者虚拟用户
                        getUsers();
                    }else {
                        msg.what=0;// 电表
                        // 得到多阶梯电价
                        getPricesMul();
                    }
                    // The message is posted after the next request has been started; the fill
                    // itself runs later on the main thread.
                    uiHandler.sendMessage(msg);
                }else {
                    // 提示错误信息
                    String errStr=ErrorCodeUtils.getError(DeviceAddActivity.this,(Integer) resultMap.get("result"),resultMap.get("value"));
                    // On a non-200 result what stays 0, the handler toasts this text, and the
                    // chain stops because no further request is started.
                    msg.obj=getString(R.string.djlbfailed)+errStr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                // 提示错误信息
                msg.obj = getString(R.string.djlbfailed);
                uiHandler.sendMessage(msg);
            }
            // 结果回传内容
            return resultMap;
        }

        // 服务器返回的错误结果。
        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures toast through code 0 and also end the chain.
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            // 返回内容。
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        // 对返回的结果进行前台显示
        @Override
        public void onResponse(Map map, int i) {
            // The parsed map is only logged; all UI work was already posted from
            // parseNetworkResponse.
            Log.e("TAG", "onResponse：complete");
        }
    }

    // 多费率水、电价回调接口
    public class GetPricesMulCallback extends Callback<Map> {
        // 服务器返回的正常的结果。
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Cleared before parsing; on success the list object is replaced by the parsed value
            // rather than refilled.
            priceMulDetailList.clear();// 清空多费率水、电价格
            // service 异步消息处理类
            Message msg = uiHandler.obtainMessage();
            // 结果回传代码初始化
            msg.what = 6;

            Map resultMap = null;
            try {
                String str = response.body().string();// get response body
                response.headers().toString();
                // 解析成map
                resultMap = JSONObject.parseObject(str);
                if ((Integer) resultMap.get("result") == 200) { //返回结果为200
                    ResultBody<List<PriceMulResponse>> resultBody = JSON.parseObject(str, new TypeReference<ResultBody<List<PriceMulResponse>>>() {});
                    priceMulDetailList= resultBody.getValue();
                    msg.what=6;// 电表
                    // Posts 6 so the handler fills pricemulSpinner, then continues the chain with
                    // getUsers.
                    uiHandler.sendMessage(msg);
                    // 获得虚拟真实用户
                    getUsers();
                }else {
                    // 提示错误信息
                    String errStr=ErrorCodeUtils.getError(DeviceAddActivity.this,(Integer) resultMap.get("result"),resultMap.get("value"));
                    // Failure keeps what at 6, so the handler toasts the text and refills the
                    // multi-rate spinner.
                    msg.obj=getString(R.string.shujuqingqiushibai)+"! " +errStr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                // 提示错误信息
                msg.obj = getString(R.string.shujuqingqiushibai)+"! ";
                uiHandler.sendMessage(msg);
            }
            // 结果回传内容
            return resultMap;
        }

        // 服务器返回的错误结果。
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj= getString(R.string.qingqiushibai)+", "+e.getMessage();
            // 返回内容。
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        // 对返回的结果进行前台显示
        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    // get users
    protected void getUsers(){
        //创建JSONObject对象
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        // typ is sent as 6 in the user list request.
        json.put("typ",6);

        // post
        OkHttpUtils
                .postString()
                .url(Host.getUsersUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)// 设置连接过期时间
                .readTimeOut(5000)// 读  5s
                .writeTimeOut(5000)// 写 5s 执行
                .execute(new GetUsersCallback());
    }

    // 用户列表回调接口
    public class GetUsersCallback extends Callback<Map> {
        // 服务器返回的正常的结果。
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Cleared first, so a failure before the list is replaced leaves only the placeholder
            // user in the spinner.
            tenantInfoList.clear();//清空原有数据
            // service 异步消息处理类
            Message msg = uiHandler.obtainMessage();
            // 结果回传代码初始化
            msg.what = 1;
            Map resultMap = null;
            try {
                String str = response.body().string();// get response body
                response.headers().toString();
                // 解析成map
                resultMap = JSONObject.parseObject(str);
                if ((Integer) resultMap.get("result") == 200) { //返回结果为200
                    // 解析
                    ResultBody<List<TenantInfoResponse>> resultBody = JSON.parseObject(str, new TypeReference<ResultBody<List<TenantInfoResponse>>>() {});
                    // Replaced by the parsed list; the success message is posted before getGroups
                    // starts the last request.
                    tenantInfoList= resultBody.getValue();

                    // 发送一条消息
                    uiHandler.sendMessage(msg);
                    // 得到group
                    getGroups();
                }else {
                    // 提示错误信息
                    String errStr=ErrorCodeUtils.getError(DeviceAddActivity.this,(Integer) resultMap.get("result"),resultMap.get("value"));
                    msg.obj=getString(R.string.zhanghuliebiaoqingqi)+"! " +errStr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                // 提示错误信息
                msg.obj = getString(R.string.zhanghuliebiaoqingqi)+", "+ex.getMessage();
                // what is set to 1 again on this path, so the handler toasts the text and refills
                // the user spinner.
                msg.what=1;
                uiHandler.sendMessage(msg);
            }
            // 结果回传内容
            return resultMap;
        }

        // 服务器返回的错误结果。
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            // 返回内容。
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        // 对返回的结果进行前台显示
        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /////////////////////////////////////////
    // get group
    public void getGroups(){
        // 实例化映射器
        BaseRequest getMetsCntRequest = new BaseRequest();
        // 设置参数
        getMetsCntRequest.setLoginid(Host.getLoginid());
        // Posts a BaseRequest that carries just the login id to the group endpoint.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(getMetsCntRequest);
        // post
        OkHttpUtils
                .postString()
                .url(Host.getMetsGroup_CntUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)// 设置连接过期时间
                .readTimeOut(5000)// 读  5s
                .writeTimeOut(5000)// 写 5s 执行
                .execute(new GetGroupsCallback());
    }

    // 分组回调接口
    public class GetGroupsCallback extends Callback<Map> {
        // 服务器返回的正常的结果。
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Cleared first, so on failure the handler sees no groups and hides the group row.
            groupDetailList.clear();//清空原有数据
            // service 异步消息处理类
            Message msg = uiHandler.obtainMessage();
            // 结果回传代码初始化
            msg.what = 4;
            Map resultMap = null;
            try {
                String str = response.body().string();// get response body
                response.headers().toString();
                // 解析成map
                resultMap = JSONObject.parseObject(str);
                // value.group is an object whose keys are group indexes and whose values are
                // names; it is rebuilt below as an array of {idx, name} so fastjson can map it to
                // GroupResponse.
                if ((Integer) resultMap.get("result") == 200) { //返回结果为200
                    // 得到value值
                    JSONObject valueJSON=JSONObject.parseObject(resultMap.get("value").toString());
                    // 得到group
                    Object group=valueJSON.get("group");
                    // 得到map
                    Map oldDataMap = JSONObject.parseObject(group.toString());

                    // 构造新的Json
                    JSONArray jsonArray2=new JSONArray();
                    // 遍历map
                    for (Map.Entry entry : (Set<Map.Entry>) oldDataMap.entrySet()) {
                        String key=(String) entry.getKey();
                        // Key "-1" is left out of the group list.
                        if(key.equals("-1")){
                            continue;
                        }
                        // Each kept entry becomes one GroupResponse; for example, key "3" with
                        // name N gives idx 3 and name N.
                        JSONObject dataItem=new JSONObject();
                        dataItem.put("idx",entry.getKey());
                        dataItem.put("name",entry.getValue());
                        jsonArray2.add(dataItem);
                    }
                    // 解析
                    groupDetailList = JSONObject.parseArray(jsonArray2.toJSONString(), GroupResponse.class);

                    // 发送一条消息
                    uiHandler.sendMessage(msg);
                }else {
                    // 提示错误信息
                    String errStr=ErrorCodeUtils.getError(DeviceAddActivity.this,(Integer) resultMap.get("result"),resultMap.get("value"));
                    msg.obj=getString(R.string.fenzuliebiaoqingqius)+"! "+errStr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                // 提示错误信息
                msg.obj = getString(R.string.fenzuliebiaoqingqiuy)+"! "+ex.getMessage();
                // Exceptions, including a missing value or group field, report the text with the
                // exception message under code 4.
                uiHandler.sendMessage(msg);
            }
            // 结果回传内容
            return resultMap;
        }

        // 服务器返回的错误结果。
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            // 返回内容。
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        // 对返回的结果进行前台显示
        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    ///////////////////////
    // 添加表计(如果是集中器模式，只需要添加一次，所以isadd为0，userid为0)
    protected void addMeter() {
        // Copies the form into addMeterItem, which already holds the group and user keys chosen in
        // the spinners, then posts an AddMeterRequest with one record.
        addMeterItem.setMeterID(edtMeterID.getText().toString());
        addMeterItem.setName(edtName.getText().toString());
        addMeterItem.setTel(edtTel.getText().toString());
        addMeterItem.setNote(edtNote.getText().toString());
        // index is always "1" for this single meter.
        addMeterItem.setIndex("1");
        // The warning amount is sent only in mode 0; other modes send "0", matching checkValid,
        // which demands the amount only there.
        if (!rbYFF.isChecked()){
            addMeterItem.setWarmkwh("0");
        }else {
            addMeterItem.setWarmkwh(edtWarmkwh.getText().toString());
        }
        // The minimum purchase is sent only for limit recharge in mode 0; for example, free
        // recharge in mode 0 sends "0" even if the field holds a number.
        if (isFreedom || !rbYFF.isChecked()) {
            addMeterItem.setSellmin("0");
        }else {
            addMeterItem.setSellmin(edtSellMin.getText().toString());
        }
        // 作为一个参数传递
        AddMeterRequest addMeterRequest=new AddMeterRequest();
        addMeterRequest.setLoginid(Host.getLoginid());

        // The record is built key by key here rather than serialized from addMeterItem, so the key
        // names sent are the ones written below.
        JSONObject jsonObject3 = new JSONObject();
        jsonObject3.put("MeterID",addMeterItem.getMeterID());
        jsonObject3.put("Name",addMeterItem.getName());
        // When rb_price is checked, PriceMul is sent as 0; when multi-rate is chosen, PriceID is
        // sent as 0.
        if (rb_price.isChecked()){
            // Mode 4 shows the time-price picker instead of the single-price one, so its selection
            // is sent as the PriceID.
            if (meterModel==4){
                jsonObject3.put("PriceID",pricesjid);
            }else {
                jsonObject3.put("PriceID",priceid);
            }
            jsonObject3.put("PriceMul",0);

        }else {
            jsonObject3.put("PriceID",0);
            jsonObject3.put("PriceMul",pricemulid);
        }
        jsonObject3.put("Tel",addMeterItem.getTel());
        jsonObject3.put("Note",addMeterItem.getNote());
        jsonObject3.put("index",addMeterItem.getIndex());
        // The user row is hidden in modes 3 and 4, so those modes send no user: isAdd 0 and UserID
        // 0.
        if (ll_userid.getVisibility()==View.GONE){
            jsonObject3.put("isAdd",0);
            jsonObject3.put("UserID",0);
        }else {
            if (cbIsAdd.isChecked()){// 新建用户
                jsonObject3.put("isAdd",1);
                // For a new user, isAdd is 1 and the typed account is sent as UserID.
                jsonObject3.put("UserID",editAddUserid.getText().toString());
            }else {// 绑定用户
                jsonObject3.put("isAdd",0);
                // For a bound user, UserID is the key picked in userSpinner, or "0" if the
                // placeholder is left selected.
                jsonObject3.put("UserID",addMeterItem.getUserID());
            }
        }

        jsonObject3.put("warmkwh",addMeterItem.getWarmkwh());
        jsonObject3.put("sellmin",addMeterItem.getSellmin());
        jsonObject3.put("meterModel",meterModel);
        jsonObject3.put("group",addMeterItem.getGroup());

        // 过压
        if (cb_gton.isChecked()){
            // The checkbox states are sent as 1 or 0.
            jsonObject3.put("gtOn",1);
        }else {
            jsonObject3.put("gtOn",0);
        }
        // 欠压
        if (cb_gtoff.isChecked()){
            jsonObject3.put("gtOff",1);
        }else {
            jsonObject3.put("gtOff",0);
        }

        // 如果是集中器模式一次性添加
        if (meterModel==3) {// 集中器
            // Mode 3 overwrites the voltage and user fields with 0 after they were set above,
            // whatever the form shows.
            jsonObject3.put("gtOff",0);
            jsonObject3.put("gtOn",0);
            jsonObject3.put("UserID",0);
            jsonObject3.put("isAdd",0);
        }
        // The record is wrapped into the request, which is then converted whole to JSON together
        // with the login id.
        addMeterRequest.addJsonObject(jsonObject3);
        JSONObject jsonObject = (JSONObject) JSON.toJSON(addMeterRequest);
        // post
        OkHttpUtils
                .postString()
                .url(Host.getAddMeterUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)// 设置连接过期时间
                .readTimeOut(5000)// 读  5s
                .writeTimeOut(5000)// 写 5s 执行
                .execute(new AddMeterCallback());
    }

    /**
     * Turns the add response into handler message 5 on success, 22 for the account error, or 2 (a
     * dialog) for any other failure.
     */
    public class AddMeterCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Defaults to 2, so every failure path shows a dialog unless the code changes it.
            Message msg = uiHandler.obtainMessage();
            // 设置默认错误代码为2
            msg.what = 2;

            Map resultMap = null;
            try {
                String str = response.body().string();// get response body
                response.headers().toString();
                resultMap = JSONObject.parseObject(str);
                if ((Integer) resultMap.get("result") == 200) { //返回结果为200
                    // A 200 result with a null value means the meter was added; a non-null value
                    // carries per-item error codes.
                    if (resultMap.get("value")==null){// 没有错误信息
                        msg.what=5;
                        msg.obj=getString(R.string.添加成功)+"! ";
                        uiHandler.sendMessage(msg);
                    }else {// 有错误信息
                        String errStr="";
                        try {
                            // value:[{"val":4132}]
                            // 添加用户时账号错误(4132)，此时应该给用户提示对话框并提示，修改用户ID
                            JSONArray jsonArray = (JSONArray) resultMap.get("value");
                            // Only the first item's val is checked because one meter is sent; for
                            // example, value [{"val":4132}] yields errCode 4132.
                            JSONObject jsonObject1=(JSONObject) jsonArray.get(0);
                            Integer errCode=(Integer)jsonObject1.get("val");
                            // 做出相应提示
                            if (errCode==4132){
                                // For 4132, code 22 focuses the account field, and the dialog text
                                // is built from the new-user, re-edit and bind-existing strings.
                                msg.what=22;
                                errStr=getString(R.string.xinzengyonghu)+"("+getString(R.string.zizhanghao)+")"+getString(R.string.shurucuowu)+"，"+
                                        getString(R.string.gaizhanghaobunengcho)+"，"+getString(R.string.qingchongxinbianji)+"，"+getString(R.string.huobangdingyiyouzhan);
                            }else {// 显示错误信息
                                // Other codes are turned into text by ErrorCodeUtils, which
                                // receives the jitacuowu string as its value argument.
                                errStr=ErrorCodeUtils.getError(DeviceAddActivity.this,errCode,getString(R.string.jitacuowu));
                            }
                        }catch (Exception e){
                            // value 格式不符时不附加错误说明
                        }
                        // 返回错误
                        msg.obj = getString(R.string.添加失败)+"! "+errStr;
                        // If value has another shape, the catch leaves errStr empty and only the
                        // failure title is shown.
                        uiHandler.sendMessage(msg);
                    }
                }else {
                    // 提示错误信息
                    String errStr=ErrorCodeUtils.getError(DeviceAddActivity.this,(Integer) resultMap.get("result"),resultMap.get("value"));
                    // A non-200 result is described from the result and value fields by
                    // ErrorCodeUtils.
                    msg.obj=getString(R.string.qingqiushibai)+"! "+errStr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                // 提示错误信息
                msg.obj = getString(R.string.qingqiushibai)+"! ";
                uiHandler.sendMessage(msg);
            }
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures also use code 2, so they show in a dialog rather than a toast.
            Message msg = uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            // 返回内容。
            msg.what = 2;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //////////////////////
    // 显示错误信息
    private void showProblem(String message){
        // 实例化一个提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A dialog with one dismiss button, used for add failures and the account error.
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.haode), null);
        builder.setMessage(message);
        builder.show();
    }

    //////////////////////
    // 显示解释信息,0表示个人用户绑定，1分组，2表示欠压，3表示过压，4表示多费率，5表示集中器
    private void showQuestion(int flag){
        // 实例化一个提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // flag picks the text: 0 user add/bind, 1 group, 2 and 3 the two voltage options, 4
        // multi-rate, 5 the shared mode; any other flag shows the title alone.
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.zhidaole), null);
        if (flag==0){
            builder.setMessage(getString(R.string.addusertil));
        }else if (flag==1){
            builder.setMessage(getString(R.string.usepmultitle));
        }else if (flag==2){
            builder.setMessage(getString(R.string.gtoffwarm));
        }else if (flag==3){
            builder.setMessage(getString(R.string.gtonwarm));
        }else if (flag==4){
            builder.setMessage(getString(R.string.usepmulwarm));
        }else if (flag==5){
            builder.setMessage(getString(R.string.isfreezetil));
        }
        builder.show();
    }

    //////////////////////
    // 填充多费率价格
    protected void fillSpinnerPriceMul() {
        // The map keys are the idx strings that the spinner listener parses back into pricemulid.
        Map<String, String> map = new LinkedHashMap<String, String>();

        String showtitle="";
        for(PriceMulResponse pmr:priceMulDetailList){
            // ptype 0 appends the jieti string, 1 the fenggu string, and any other value both
            // joined with '+'; for example, name P with ptype 2 shows P(jieti+fenggu) using those
            // strings.
            if (pmr.getPtype()==0){
                showtitle="(" +getString(R.string.jieti)+ ")";
            }else if (pmr.getPtype()==1){
                showtitle="(" +getString(R.string.fenggu)+ ")";
            }else {
                showtitle="(" +getString(R.string.jieti)+"+"+getString(R.string.fenggu)+ ")";
            }
            // A repeated idx would keep its first position but take the later label.
            map.put(pmr.getIdx().toString(),pmr.getPnam()+showtitle);
        }

        // pricemulSpinner setmap
        pricemulSpinner.setMap(map);

        // default first
        if (map.isEmpty()){
            // An empty list leaves pricemulid at 0 and the picker text unchanged; otherwise the
            // first entry is preselected.
            pricemulid=0;
        }else {
            pricemulid=priceMulDetailList.get(0).getIdx();
            tv_s_pricemul.setText(map.get(priceMulDetailList.get(0).getIdx().toString()));
        }

    }

    //////////////////////
    // 填充电价
    protected void fillSpinnerPriceMeter() {
        // Fills both the single-price and the time-price spinners for electricity meters and
        // preselects the first entry of each.
        Map<String, String> map = new LinkedHashMap<String, String>();

        for(PriceResponse priceR:priceDetailList){
            // The label is the price text followed by the yuan and du unit strings.
            map.put(priceR.getPriceID().toString(), priceR.getPriceInfo()+" "+getString(R.string.yuan)+"/"+getString(R.string.du));
        }

        // priceSpinner setmap
        priceSpinner.setMap(map);

        Map<String, String> map2 = new LinkedHashMap<String, String>();

        for(PriceResponse priceR:pricesjDetailList){
            // Time prices are labeled per the 小时 string and go to pricesjSpinner.
            map2.put(priceR.getPriceID().toString(), priceR.getPriceInfo()+" "+getString(R.string.yuan)+"/"+getString(R.string.小时));
        }

        // pricesjSpinner setmap
        pricesjSpinner.setMap(map2);

        // default first
        if (map.isEmpty()){
            // Empty lists reset the id to 0, so a selection from an earlier load is not sent.
            priceid=0;
        }else {
            priceid=priceDetailList.get(0).getPriceID();
            tv_s_price.setText(map.get(priceDetailList.get(0).getPriceID().toString()));
        }

        // default first
        if (map2.isEmpty()){
            pricesjid=0;
        }else {
            pricesjid=pricesjDetailList.get(0).getPriceID();
            tv_s_pricesj.setText(map2.get(pricesjDetailList.get(0).getPriceID().toString()));
        }

    }

    //////////////////////
    // 填充水价
    protected void fillSpinnerPriceWater() {
        // Works like fillSpinnerPriceMeter, but priceSpinner gets the water prices, labeled per
        // m³.
        Map<String, String> map = new LinkedHashMap<String, String>();

        for(PriceResponse priceR:priceWaterDetailList){
            map.put(priceR.getPriceID().toString(), priceR.getPriceInfo()+" "+getString(R.string.yuan)+"/m³");
        }
        // priceSpinner setmap
        priceSpinner.setMap(map);

        Map<String, String> map2 = new LinkedHashMap<String, String>();

        for(PriceResponse priceR:pricesjDetailList){
            map2.put(priceR.getPriceID().toString(), priceR.getPriceInfo()+" "+getString(R.string.yuan)+"/"+getString(R.string.小时));
        }

        // pricesjSpinner setmap
        pricesjSpinner.setMap(map2);

        // default first
        if (map.isEmpty()){
            priceid=0;
        }else {
            priceid=priceWaterDetailList.get(0).getPriceID();
            tv_s_price.setText(map.get(priceWaterDetailList.get(0).getPriceID().toString()));
        }

        // default first
        if (map2.isEmpty()){
            pricesjid=0;
        }else {
            pricesjid=pricesjDetailList.get(0).getPriceID();
            tv_s_pricesj.setText(map2.get(pricesjDetailList.get(0).getPriceID().toString()));
        }

    }

    //////////////////////
    // 填充用户
    protected void fillSpinnerUser() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // 默认没有用户
        map.put("0", getString(R.string.mo));
        // The map already starts with key "0" for no user, so the default selection always has an
        // entry.
        for(TenantInfoResponse tenantInfoResponse:tenantInfoList){
            // Tenants with station_index 0 are skipped, which also keeps them from overwriting the
            // "0" placeholder.
            if (tenantInfoResponse.getStation_index()==0){// 跳过楼幢用户
                continue;
            }
            // Each label shows the name and admin ID; the key is the station index.
            map.put(tenantInfoResponse.getStation_index().toString(), tenantInfoResponse.getName() + ": " + tenantInfoResponse.getAdminID());
        }

        // spinner setmap
        userSpinner.setMap(map);

        // default first
        tv_s_userid.setText(getString(R.string.mo));
        // Every refill resets the chosen user to the placeholder.
        addMeterItem.setUserID("0");

    }

    //////////////////////
    // 填充group
    protected void fillSpinnerGroup() {
        // Labels are numbered by list position, not by idx; for example, two groups show as "0. A"
        // and "1. B".
        Map<String, String> map = new LinkedHashMap<String, String>();

        int flag = 0;
        for (GroupResponse groupResponse : groupDetailList) {
            map.put(groupResponse.getIdx().toString(), flag + ". " + groupResponse.getName());
            flag++;
        }
        // groupSpinner setmap
        groupSpinner.setMap(map);

        // default first
        if (map.size()<2){
            // With fewer than two groups the row is hidden and group "0" is sent; otherwise the
            // first group is preselected.
            addMeterItem.setGroup("0");
        }else {
            addMeterItem.setGroup(groupDetailList.get(0).getIdx().toString());
            tv_s_group.setText(map.get(groupDetailList.get(0).getIdx().toString()));
        }

    }

    //////////////////////
    // start QR
    private void startQR2() {
        // 检测是否有权限（Android6.0以上）
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
            new AlertDialog.Builder(this).setTitle(getString(R.string.shifoutongyishouquan)).setCancelable(false).
                    setMessage(getString(R.string.huoqushexiangtouquanxiancainengsm))
                    .setPositiveButton(getString(R.string.tongyi), new DialogInterface.OnClickListener() {
                        // Agreeing asks for CAMERA with request code 0; refusing only closes the
                        // dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //申请相机权限
                            ActivityCompat.requestPermissions(DeviceAddActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                        }
                    }).setNegativeButton(getString(R.string.jujue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage is checked only once the camera permission is granted, and its request uses
            // code 1.
            new AlertDialog.Builder(this).setTitle(getString(R.string.shifoutongyishouquan)).setCancelable(false).
                    setMessage(getString(R.string.huoquduxiangcequanxiancainengewm))
                    .setPositiveButton(getString(R.string.tongyi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //申请读取存储权限
                            ActivityCompat.requestPermissions(DeviceAddActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    }).setNegativeButton(getString(R.string.jujue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else {
            // With both permissions granted the scanner opens, and its result returns to
            // onActivityResult under REQUEST_CODE_SCAN.
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array is ignored.
        if (grantResults.length==0){
            return;
        }
        // After the storage request (code 1), the scanner is started directly.
        if (requestCode==1) {
            // 扫描二维码。
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }else {//0
            // After a granted camera request, startQR2 runs again, so the storage check comes
            // next.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限申请成功，扫描二维码。
                startQR2();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes leave the form unchanged.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                System.out.println(getString(R.string.saomiaojieguowei)+": "+content);
                // 如果二维码被AES加密
                String meterID;
                // split drops trailing empty parts, so "x?id=ABC" gives ["x?", "ABC"] and ABC is
                // used, while "x?id=" or text without id= gives one part and the raw content is
                // used.
                if (content.split("id=").length>1){
                    try {
                        // The part after id= is URL-decoded through UrlUtils and then decrypted
                        // with AESUtil.
                        meterID=AESUtil.aesDecrypt(UrlUtils.getURLDecoderString(content.split("id=")[1]), "YOUR_AES_KEY_16B");
                    }catch (Exception e){// 解密失败，直接使用解码后的内容
                        // If decryption throws, the decoded text is used as the meter ID as it is.
                        meterID=UrlUtils.getURLDecoderString(content.split("id=")[1]);
                    }
                }else {// 没有匹配到
                    meterID=content;
                }
                // Both fields are set; the meter ID watcher would copy the value into the account
                // field as well.
                edtMeterID.setText(meterID);
                editAddUserid.setText(meterID);
            }
        }
    }

}
