/*
 * An Android screen that creates or edits one price record, made of a base amount plus up to two
 * named extra charges whose sum is the total. onCreate reads a type code and an optional existing
 * record from the intent, and initView labels the fields by type, prefills them when editing and
 * wires the listeners. A shared TextWatcher and the focus listeners call CheckFloat so the total
 * label always tracks base plus extras. The submit button runs checkPriceData and then posts JSON
 * to either the add or the edit endpoint. Each HTTP callback turns the server reply into a Message
 * for uiHandler, which shows an error dialog, or shows a toast and closes the screen.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.PriceResponse;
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

public class PriceAddActivity extends AppCompatActivity {

    private EditText et_pricename,et_price1_til, et_price2_til, et_price0_value, et_price1_value,et_price2_value;

    private EditText et_pnote;
    private TextView tv_price0_til,tv_pricea,tv_pricea_value,tv_unit_p1,tv_unit_p2;
    private TextView tv_pricename;
    private TextView tv_ptype;
    private Button btnAddPrice;
    /**
     * Record passed in by the caller; null means add mode and non-null means edit mode, and its
     * PriceID identifies the row that editPrice updates.
     */
    private PriceResponse priceData;

    /**
     * Price type code from the intent, -1 when the extra is missing; in add mode it picks the unit
     * labels and is sent as "Ptype", while edit mode takes the type from priceData instead.
     */
    private int tp=-1;
    private ImageView img_p1,img_p2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_price_add);

        // Both extras must be in the intent before initView runs, because initView branches on
        // them to choose labels and to prefill.
        tp = getIntent().getIntExtra("tp",-1);
        priceData = (PriceResponse) getIntent().getSerializableExtra("priceData");
        initView();
    }

    private void initView() {
        tv_pricename = (TextView) findViewById(R.id.tv_pricename);
        et_pricename = findViewById(R.id.et_pricename);


        et_price1_til = findViewById(R.id.et_price1_til);
        et_price2_til = findViewById(R.id.et_price2_til);
        et_price0_value = findViewById(R.id.et_price0_value);
        et_price1_value = findViewById(R.id.et_price1_value);
        et_price2_value = findViewById(R.id.et_price2_value);
        img_p1 = findViewById(R.id.img_p1);
        img_p2 = findViewById(R.id.img_p2);
        tv_unit_p1 = findViewById(R.id.tv_unit_p1);
        tv_unit_p2 = findViewById(R.id.tv_unit_p2);

        et_pnote = (EditText)findViewById( R.id.et_pnote);
        tv_price0_til = findViewById(R.id.tv_price0_til);
        tv_pricea = findViewById(R.id.tv_pricea);
        tv_pricea_value = findViewById(R.id.tv_pricea_value);
        tv_ptype = findViewById(R.id.tv_ptype);
        btnAddPrice = findViewById(R.id.btn_add_price);

        // All three value fields share one watcher, so any keystroke in the base or either extra
        // recomputes the total label.
        et_price0_value.addTextChangedListener(textWatcher);
        et_price0_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    //失去焦点时保留三位小数

                    if (et_price0_value.getText().toString().equals("")) return;

                    // Normalises the text to three decimals, e.g. "1.5" becomes "1.500"; setText
                    // also fires the shared watcher, so the total is recomputed both by the
                    // watcher and by the explicit CheckFloat call below.
                    et_price0_value.setText(
                            String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(et_price0_value.getText().toString())));
                    CheckFloat();
                }
            }
        });



        et_price1_value.addTextChangedListener(textWatcher);
        et_price1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    //失去焦点时保留三位小数
                    if (et_price1_value.getText().toString().equals("")) return;

                    et_price1_value.setText(
                            String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(et_price1_value.getText().toString())));
                    CheckFloat();

                }
            }
        });


        et_price2_value.addTextChangedListener(textWatcher);
        et_price2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    //失去焦点时保留三位小数
                    if (et_price2_value.getText().toString().equals("")) return;

                    et_price2_value.setText(
                            String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(et_price2_value.getText().toString())));
                    CheckFloat();

                }
            }
        });

        TextView tv_th =(TextView)findViewById( R.id.tv_t);

        // Unit suffix follows the type: 1 uses kWh, 2 uses m³, 3 uses a per-hour string resource,
        // and any other value, including the -1 default, shows only the currency with no unit.
        if( priceData == null )
        {
            //新增
            if( tp == 1)
            {
                tv_th.setText( R.string.neweprice );
                tv_ptype.setText( getString(R.string.dianjia) );

                tv_pricename.setText( getString(R.string.dianjiamingchen) );
                tv_price0_til.setText( getString(R.string.dianjia) + "(" + getString(R.string.yuan) + "/kWh" + ") :" );

                tv_unit_p1.setText("(" + getString(R.string.yuan) + "/kWh" + ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) + "/kWh" + ") :");

                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) + "/kWh" + ") :" );

            }else if( tp == 2)
            {
                tv_th.setText( R.string.newwprice );
                tv_ptype.setText( getString(R.string.shuijia) );

                tv_pricename.setText( getString(R.string.shuijiamingchen) );
                tv_price0_til.setText( getString(R.string.shuijia) + "(" + getString(R.string.yuan) + "/m³" + ") :" );

                tv_unit_p1.setText("(" + getString(R.string.yuan) + "/m³" + ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) + "/m³" + ") :");

                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) + "/m³" + ") :" );

            }else if (tp == 3){
                tv_th.setText( R.string.新增时间价格);
                tv_ptype.setText( getString(R.string.时间) );

                tv_pricename.setText( getString(R.string.jiagemingchen) );
                tv_price0_til.setText( getString(R.string.jiage) + "(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :" );

                tv_unit_p1.setText("(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :");

                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :" );
            }
            else
            {
                tv_th.setText( R.string.newprice);
                tv_ptype.setText( getString(R.string.jiage) );

                tv_pricename.setText( getString(R.string.jiagemingchen) );
                tv_price0_til.setText( getString(R.string.jiage) + "(" + getString(R.string.yuan) +  ") :" );

                tv_unit_p1.setText("(" + getString(R.string.yuan) +  ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) +  ") :");

                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) +  ") :" );
            }

        }else{
            //修改
            if( priceData.getPriceType() == 1 )
            {
                // Edit mode repeats the add-mode label scheme, but keyed on the record's own price
                // type, and uses the edit titles.
                tv_th.setText( getString(R.string.xiugaidianjia) );
                tv_ptype.setText( getString(R.string.dianjia) );

                tv_pricename.setText( getString(R.string.dianjiamingchen) );
                tv_price0_til.setText( getString(R.string.dianjia) + "(" + getString(R.string.yuan) + "/kWh" + ") :" );

                tv_unit_p1.setText("(" + getString(R.string.yuan) + "/kWh" + ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) + "/kWh" + ") :");


                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) + "/kWh" + ") :" );

            }else if( priceData.getPriceType() == 2)
            {
                tv_th.setText(  getString(R.string.xiugaishuijia));
                tv_ptype.setText( getString(R.string.shuijia) );

                tv_pricename.setText( getString(R.string.shuijiamingchen) );
                tv_price0_til.setText( getString(R.string.shuijia) + "(" + getString(R.string.yuan) + "/m³" + ") :" );


                tv_unit_p1.setText("(" + getString(R.string.yuan) + "/m³" + ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) + "/m³" + ") :");


                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) + "/m³" + ") :" );

            }
            else if( priceData.getPriceType() == 3 )
            {
                tv_th.setText( R.string.修改时间价格 );
                tv_ptype.setText( getString(R.string.时间) );

                tv_pricename.setText( getString(R.string.jiagemingchen) );
                tv_price0_til.setText( getString(R.string.jiage) + "(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :" );


                tv_unit_p1.setText("(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :");


                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) + "/"+
                        getString(R.string.小时) +
                        ") :" );
            }

            else
            {
                tv_th.setText( getString(R.string.xiugaijiage) );

                tv_ptype.setText( getString(R.string.jiage) );
                tv_pricename.setText( getString(R.string.jiagemingchen) );
                tv_price0_til.setText( getString(R.string.jiage) + "(" + getString(R.string.yuan)+  ") :" );


                tv_unit_p1.setText("(" + getString(R.string.yuan)+  ") :");
                tv_unit_p2.setText("(" + getString(R.string.yuan)+  ") :");


                tv_pricea.setText( getString(R.string.zongjia)+ "(" + getString(R.string.yuan) +  ") :" );
            }

            // Prefill from the record; filling the extras fires the watcher, and CheckFloat
            // returns early as long as the base field is still empty, so the stored total is not
            // overwritten yet.
            et_pricename.setText(priceData.getPriceName());

            et_pnote.setText(priceData.getPnote());
            tv_pricea_value.setText(priceData.getPrice().toString());

            et_price1_value.setText(priceData.getPriceOth().toString());
            et_price2_value.setText(priceData.getPriceOth2().toString());
            et_price1_til.setText(priceData.getPriceOthN().toString());
            et_price2_til.setText(priceData.getPriceOthN2().toString());

            // The record stores the total and the two extras but no base, so the base is derived
            // below as total minus extras.
            float pricee = Float.parseFloat(tv_pricea_value.getText().toString());

            float p1 = Float.parseFloat(et_price1_value.getText().toString());
            float p2 = Float.parseFloat(et_price2_value.getText().toString());

            // If the stored extras exceed the total, both are reset to zero so that the base can
            // never go negative, e.g. total 1.0 with extras 0.7 and 0.5 gives extras 0 and base
            // 1.000.
            if (p1+p2 > pricee){
                p1 = 0;
                p2 = 0;
                et_price1_value.setText("0");
                et_price2_value.setText("0");
            }

            // Example: total 1.200 with extras 0.300 and 0.100 gives base "0.800"; setting it
            // fires the watcher, which rewrites the total as base plus extras in three-decimal
            // form.
            float tp0 = pricee - p1 - p2;
            et_price0_value.setText(String.format(Locale.ENGLISH,"%1.3f", tp0));

        }

        // The back arrow only finishes the screen, so nothing typed is saved.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_price_add);
        toolbar.setNavigationIcon( R.mipmap.back );
        // 主标题
        toolbar.setTitle( "" );
        // 字体颜色
        toolbar.setTitleTextColor( getResources().getColor( android.R.color.white ) );
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Nothing is sent unless validation passes; the mode is decided by whether a record was
        // passed in, not by tp.
        btnAddPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( checkPriceData() ) {
                    if( priceData == null )
                        // 新增价格
                        addPrice();
                    else
                        // 修改价格数据
                        editPrice( priceData );
                }
            }
        });

        // The icon next to each extra moves focus to that extra's name field and opens the soft
        // keyboard on it.
        img_p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击img_p1
                //切换到et_price1_til
                et_price1_til.requestFocus();

                InputMethodManager imm = (InputMethodManager)et_price1_til.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                // A flags value of 0 means a plain show request with no special handling.
                imm.showSoftInput(et_price1_til,0);
            }
        });

        img_p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击img_p2
                et_price2_til.requestFocus();

                InputMethodManager imm = (InputMethodManager)et_price2_til.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(et_price2_til,0);
            }
        });

    }

    /**
     * Only afterTextChanged does any work; it runs once the edit is applied, so CheckFloat reads
     * the new text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            CheckFloat();
        }
    };

    /**
     * Sets the total label to base plus extras, with empty extras counting as 0, e.g. base "0.5",
     * extra one empty and extra two "0.25" gives "0.750". An empty base or any unparsable value
     * returns early and leaves the previous total in place.
     */
    private void CheckFloat() {
        //实时刷新总价
        if (et_price0_value.getText().toString().equals("")) return;
        float p0, p1, p2;
        try {
            p0=Float.parseFloat(et_price0_value.getText().toString());


            p1=et_price1_value.getText().toString().equals("")  ? 0 : Float.parseFloat(et_price1_value.getText().toString());
            p2=et_price2_value.getText().toString().equals("")  ? 0 : Float.parseFloat(et_price2_value.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }


        // This local tp shadows the type-code field, so the field is left unchanged.
        float tp=p0+p1+p2;
        tv_pricea_value.setText(String.format(Locale.ENGLISH, "%.3f",tp));
    }

    /**
     * Any Throwable from CommonUtils.isNumber is swallowed and counts as not a number, so
     * validation shows a toast instead of crashing.
     */
    private boolean checkPrice(String priceStr) {
        boolean b = false;
        try {
            b = CommonUtils.isNumber(priceStr);
        } catch (Throwable t) {
        }
        return b;
    }

    /**
     * Checks the total, not the base field, except that the base must not have been cleared: the
     * total keeps its last sum then. The name, the base and the total must be non-blank. Empty
     * extras count as "0", and all three values must be numbers. The total must be above 0, the
     * extras must not be negative, and together they must not exceed the total. The first failure
     * shows a toast and returns false.
     */
    private boolean checkPriceData() {
        String pricename= et_pricename.getText().toString();
        String pricea0= tv_pricea_value.getText().toString();
        String price0= et_price0_value.getText().toString();
        String pricea1= et_price1_value.getText().toString();
        String pricea2= et_price2_value.getText().toString();

        String pnote= et_pnote.getText().toString();


        if( pricename== null || pricename.trim().equals("") )
        {
            Toast.makeText( PriceAddActivity.this,
                    R.string.danjianotnull ,
                    Toast.LENGTH_SHORT ).show();
            return false;
        }

        // The total is read from the label, not computed again here, so it holds whatever the
        // watcher last wrote.
        if( pricea0 == null || pricea0.trim().equals("") || price0.trim().equals("") )
        {
            Toast.makeText( PriceAddActivity.this,
                    R.string.danjianotnull ,
                    Toast.LENGTH_SHORT ).show();
            return false;
        }
        // Empty extras are replaced only in these locals for the number and range checks; addPrice
        // and editPrice do their own empty-to-zero mapping.
        if( pricea1.equals("")){
            pricea1 = "0";
        }
        if (pricea2.equals("")){
            pricea2 = "0";
        }

        if( !checkPrice(pricea0) || !checkPrice(pricea1) || !checkPrice(pricea2) )
        {
            Toast.makeText( PriceAddActivity.this,
                    R.string.danjiabushishuzi ,
                    Toast.LENGTH_SHORT ).show();
            return false;
        }



        // These parses are safe only because checkPrice accepted all three strings just above.
        float pa0 = Float.parseFloat( pricea0 );
        float pa1 = Float.parseFloat( pricea1 );
        float pa2 = Float.parseFloat( pricea2 );


        if( pa0  <= 0 || pa1  <0 || pa2  < 0  )
        {
            Toast.makeText( PriceAddActivity.this,
                    R.string.danjiabnxydyl,
                    Toast.LENGTH_SHORT ).show();
            return false;
        }

        // Example: total 1.0 with extras 0.6 and 0.5 sums to 1.1, which is more than 1.0, so the
        // input is rejected.
        if( pa0 < (pa1+pa2) ){
            Toast.makeText( PriceAddActivity.this,
                    this.getString(R.string.jiageshurucuowu) + "，"+this.getString(R.string.qingchongxinshuru),
                    Toast.LENGTH_SHORT ).show();
            return false;
        }



        return true;
    }



    /**
     * 提交新增价格
     */
    protected void addPrice() {
        // The value sent as "Price" is the total label, not the base field; the server gets total
        // and extras, and the base can be derived again from them later.
        float price0 = Float.parseFloat( tv_pricea_value.getText().toString() );

        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("PriceName", et_pricename.getText().toString() );
        json.put("Price", price0 );
        json.put( "Pnote", et_pnote.getText().toString() );
        // Sends the type code from the intent, which is -1 when the caller gave none.
        json.put( "Ptype",tp );

        // Empty extras are sent as 0, matching how CheckFloat and checkPriceData treat them.
        if (et_price1_value.getText().toString().equals(""))  json.put( "PriceOth", 0 );
        else json.put( "PriceOth", Float.parseFloat( et_price1_value.getText().toString() ) );

        if (et_price2_value.getText().toString().equals(""))  json.put( "PriceOth2", 0 );
        else json.put( "PriceOth2", Float.parseFloat( et_price2_value.getText().toString() ) );

        json.put("PriceOthN", et_price1_til.getText().toString() );
        json.put("PriceOthN2", et_price2_til.getText().toString() );

        // Posts the JSON body with 5-second connect, read and write timeouts; the outcome reaches
        // the UI through AddPriceCallback and uiHandler.
        OkHttpUtils
                .postString()
                .url(Host.getAddPriceUrl())
                .content(json.toJSONString())
                .mediaType( MediaType.parse("application/json; charset=utf-8") )
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute( new AddPriceCallback() );

    }

    /**
     * 提交修改后的价格
     */
    protected void editPrice(PriceResponse modifyPriceData) {
        // Same payload as addPrice, plus the record's PriceID and minus Ptype, so editing cannot
        // change the stored type.
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("PriceID", modifyPriceData.getPriceID() );

        json.put("PriceName", et_pricename.getText().toString() );
        json.put("Price", Float.parseFloat( tv_pricea_value.getText().toString() ) );

        if (et_price1_value.getText().toString().equals(""))  json.put( "PriceOth", 0 );
        else json.put( "PriceOth", Float.parseFloat( et_price1_value.getText().toString() ) );

        if (et_price2_value.getText().toString().equals(""))  json.put( "PriceOth2", 0 );
        else json.put( "PriceOth2", Float.parseFloat( et_price2_value.getText().toString() ) );

        json.put("PriceOthN", et_price1_til.getText().toString() );
        json.put("PriceOthN2", et_price2_til.getText().toString() );
        json.put("Pnote", et_pnote.getText().toString() );

        OkHttpUtils
                .postString()
                .url(Host.getEditPriceUrl())
                .content(json.toJSONString())
                .mediaType( MediaType.parse("application/json; charset=utf-8") )
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute( new GetEditPriceCallback() );

    }

    /**
     * Built on the thread that constructs the activity, so both callbacks report through messages
     * instead of touching views directly. what 0 shows an alert with the text in obj, and what 1
     * shows a toast and closes the screen.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String text;
            switch (message.what) {
                case 0:
                    text = (String) message.obj;
                    // The alert is skipped if the activity is already finishing, because a dialog
                    // needs a live window.
                    if (PriceAddActivity.this.isFinishing()) break;
                    AlertDialog.Builder failed_builder = new AlertDialog.Builder(PriceAddActivity.this);
                    failed_builder.setTitle(PriceAddActivity.this.getString(R.string.dishi));
                    failed_builder.setPositiveButton(PriceAddActivity.this.getString(R.string.haode), null);
                    failed_builder.setMessage(text);
                    failed_builder.show();
                    break;
                case 1:
                    text = (String)message.obj;
                    Toast.makeText( PriceAddActivity.this,
                            text,
                            Toast.LENGTH_SHORT ).show();

                    // Success closes the screen right after the toast, returning to the caller.
                    PriceAddActivity.this.finish();

                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;

        }
    });



    /**
     * Handles the edit request; the reply is judged and reported in parseNetworkResponse, so
     * onResponse only logs.
     */
    public class GetEditPriceCallback extends Callback<Map> {

        @Override
        public void onError(Call call, Exception e, int id) {

            // Transport errors such as timeouts or a failed connection become a what-0 message, so
            // the user sees the alert.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", PriceAddActivity.this.getString(R.string.qingqiushibai) + "："+e.getMessage());


        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // what starts at 0, so any exception below (a body that is not JSON, a missing
            // "result", a "result" that is not an Integer) ends in the failure alert.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map res = null;

            try {
                String bodyStr = response.body().string();
                String headerStr = response.headers().toString();

                res = JSONObject.parseObject(bodyStr);

                // The Object-to-int cast unboxes an Integer, so a 200 result is the only path to
                // what 1; any other code is turned into readable text by ErrorCodeUtils from
                // "result" and "value".
                if( (int)res.get("result") == 200 )
                {
                    msg.what = 1;
                    msg.obj = PriceAddActivity.this.getString(R.string.xiugaichanjiachenggo) +"! ";
                }
                else
                {
                    String errInfo = ErrorCodeUtils.getError(PriceAddActivity.this,(Integer)res.get("result"),res.get("value"));
                    msg.obj = PriceAddActivity.this.getString(R.string.xiugaichanjiashibai) + "! " + errInfo;
                }
                uiHandler.sendMessage(msg);

            } catch (Exception e) {
                msg.obj = PriceAddActivity.this.getString(R.string.xiugaichanjiayichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }

            // Returns the parsed map, or null if parsing failed, and that value is what onResponse
            // receives.
            return res;
        }

        /**
         * Nothing is left to do here, because the message was already sent during parsing.
         */
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }


    }

    /**
     * Same flow as GetEditPriceCallback for the add request, with the add-specific success,
     * failure and exception strings.
     */
    public class AddPriceCallback extends Callback<Map> {

        @Override
        public void onError(Call call, Exception e, int id) {

            // Unlike the edit path, the error text is joined to the message with no separator.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());


        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Starts as a failure message; only a 200 result below switches it to what 1, which
            // closes the screen.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map res = null;

            try {
                String bodyStr = response.body().string();
                String headerStr = response.headers().toString();

                res = JSONObject.parseObject(bodyStr);
                // A non-Integer or missing "result" throws here and is reported through the catch
                // block as an add exception.
                if( (int)res.get("result") == 200 )
                {
                    msg.what = 1;
                    msg.obj = getString(R.string.tjdjcg);
                }
                else
                {
                    String errInfo = ErrorCodeUtils.getError(PriceAddActivity.this,(Integer)res.get("result"),res.get("value"));
                    msg.obj = getString(R.string.tjdjsb) + errInfo;
                }
                uiHandler.sendMessage(msg);

            } catch (Exception e) {
                msg.obj = getString(R.string.tjdjyc) + e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return res;
        }

        /**
         * Only logs; the user-facing outcome was already posted from parseNetworkResponse.
         */
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");

        }

    }

}
