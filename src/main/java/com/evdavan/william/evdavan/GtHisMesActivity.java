/*
 * Shows the itemized records behind one shared-meter billing period. It has two modes, chosen by
 * which intent extra carried the period. In the default mode it posts the period index to the
 * shared-detail endpoint and lists the rows under a money total. In the sub-meter mode it posts
 * the same index to the sub-meter endpoint and lists the rows under an energy, water or money
 * total. Each callback parses the reply, stores the rows in the matching list field and sends a
 * message to uiHandler, which makes all adapter and text changes. initView must run before either
 * request, because both requests read gtMeterInfo.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.GTHisFbAdapter;
import com.evdavan.william.adapter.GTHisMesAdapter;
import com.evdavan.william.entity.bean.GetPublicHisMesResponse;
import com.evdavan.william.entity.bean.GetPublicHisOutResponse;
import com.evdavan.william.entity.bean.GetPublicHistLisResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class GtHisMesActivity extends AppCompatActivity {
    private TextView tv_gthm_title,tv_gthm_detail,tv_sum,tv_til;
    private Button btnRecordBack,btnRecordNext;
    private ListView gtListView;

    private GTHisMesAdapter adapter = null;
    /**
     * Rows for the default mode; the callback replaces this reference with the parsed list before
     * it signals the handler.
     */
    private List<GetPublicHisMesResponse> getPublicHisMesResponseList = new ArrayList<GetPublicHisMesResponse>();


    private GTHisFbAdapter fbadapter = null;
    /**
     * Rows for the sub-meter mode, replaced the same way by GetPublicHisFenCallback.
     */
    private List<GetPublicHisOutResponse> getPublicHisOutResponseList = new ArrayList<GetPublicHisOutResponse>();

    private Date currMonth = new Date();
    private String currDayStr;
    /**
     * Period passed in by the caller; it supplies the meter id and the date range for the header
     * and the index sent in either request.
     */
    private GetPublicHistLisResponse gtMeterInfo;

    /**
     * Set only from which extra was found; it stays false when neither extra is present.
     */
    private boolean isFen = false;//是否是分表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_his_mes);

        initView();
    }

    private void initView() {
        tv_gthm_title = (TextView) findViewById(R.id.tv_gthm_title);
        tv_gthm_detail = (TextView) findViewById(R.id.tv_gthm_detail);
        tv_sum = (TextView) findViewById(R.id.tv_sum);

        gtListView = (ListView) findViewById(R.id.lv_gthm);
        tv_til = (TextView) findViewById(R.id.tv_til);

        try {

            // The extra key decides the mode: "gtMeterInfo" gives the shared-detail list and
            // "gtMeterInfo2" gives the sub-meter list. If both are present, the first one wins.
            if (null != (gtMeterInfo = (GetPublicHistLisResponse) getIntent().getSerializableExtra("gtMeterInfo"))) {
                //公摊名细
                isFen = false;
            } else if (null != (gtMeterInfo = (GetPublicHistLisResponse) getIntent().getSerializableExtra("gtMeterInfo2"))) {
                //分表名细
                isFen = true;
            }

            // Any exception in this block, such as a null gtMeterInfo when no extra was passed, is
            // printed, and setup continues with the header texts left unset.
            currDayStr = DateUtils.Date2StrDay(currMonth);
            tv_gthm_title.setText(getString(R.string.gongtanbiaohao)+": "+gtMeterInfo.getMetId());
            tv_gthm_detail.setText(getString(R.string.gongtanshijian)+"("+gtMeterInfo.getDateOld()+"~"+gtMeterInfo.getDateNew()+")");
        }catch (Exception e){
            System.err.println(e.getMessage());
        }

        //设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_gthm);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                GtHisMesActivity.this.finish();
            }
        });

        // The adapter is bound to the still-empty list before the request goes out, so the list
        // shows nothing until the handler fills it.
        if (isFen){
            //表计分表使用记录
            tv_til.setText(getString(R.string.fenbiaoxiangqing));
            fbadapter = new GTHisFbAdapter(GtHisMesActivity.this, R.layout.gthismes_item_fb, getPublicHisOutResponseList);
            gtListView.setAdapter(fbadapter);
            fbadapter.notifyDataSetChanged();
            getPublicHisFenList();
        }else{
            //表计使用记录
            tv_til.setText(getString(R.string.gongtanxiangqing));
            adapter = new GTHisMesAdapter(GtHisMesActivity.this, R.layout.gthismes_item, getPublicHisMesResponseList);
            gtListView.setAdapter(adapter);
            //通知ListView集合已经发生改变
            adapter.notifyDataSetChanged();
            getPublicHisMesList();
        }

    }

    private void getPublicHisMesList() {


        // The body is {"loginid", "hisidx"}, where hisidx is the period index; each of the three
        // timeouts is 5000 ms.
        final JSONObject params = new JSONObject();
        params.put("loginid",Host.getLoginid());
        params.put("hisidx",gtMeterInfo.getIdx());

        OkHttpUtils
            .postString()
            .url(Host.getPublicHisMesUrl())
            .content(params.toJSONString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .connTimeOut(5000)
            .readTimeOut(5000)
            .writeTimeOut(5000)
            .execute(new GetPublicHisMesCallback());
    }

    private void getPublicHisFenList() {


        final JSONObject params = new JSONObject();
        params.put("loginid",Host.getLoginid());
        // Same shape as the shared-detail request, but the period index goes under the key "out".
        params.put("out",gtMeterInfo.getIdx());

        OkHttpUtils
                .postString()
                .url(Host.getPublicHisOutUrl())
                .content(params.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetPublicHisFenCallback());
    }

    /**
     * Dispatches on msg.what: 0 only toasts an error, 3 refreshes the shared-detail list and 4
     * refreshes the sub-meter list. Success messages carry no obj, so a successful load shows no
     * toast.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                // Only toasts; the rows already on screen stay as they were, even though the
                // callback has emptied its list field.
                case 0:                    //请求失败提示

                    String showTest = (String)msg.obj;
                    if(showTest!=null)
                        Toast.makeText(GtHisMesActivity.this,showTest,Toast.LENGTH_SHORT).show();

                    break;

                case 3:                    //公摊明细列表
                    float svoltage0 = 0;
                    float ssumE0=0;
                    for (GetPublicHisMesResponse getOptRecordListResponse : getPublicHisMesResponseList){

                        // Each row's T_Oth is itself a JSON string whose "precent" values are
                        // summed for the adapter, and getFloatValue adds 0 when the key is absent.
                        // T_Money is summed for the label, so rows of 12.5 and 7.25 show 20.25
                        // followed by the currency string.
                        svoltage0 += JSONObject.parseObject(getOptRecordListResponse.getT_Oth()).getFloatValue("precent");
                        ssumE0+=getOptRecordListResponse.getT_Money();
                    }

                    tv_sum.setText(getString(R.string.总金额)+"："+ String.format(Locale.ENGLISH, "%.2f", ssumE0) +getString(R.string.yuan));

                    // The percent sum reaches the adapter through its summ0 field, set before the
                    // rows are swapped in and redrawn.
                    adapter.summ0= svoltage0;
                    adapter.clear();
                    //添加数据
                    adapter.addAll(getPublicHisMesResponseList);
                    //通知ListView集合已经发生改变
                    adapter.notifyDataSetChanged();

                    String showTest3 = (String)msg.obj;
                    if(showTest3!=null)
                        Toast.makeText(GtHisMesActivity.this,showTest3,Toast.LENGTH_SHORT).show();

                    break;
                case 4:
                    //通知更新ui
                    float ssumE = 0;
                    // isMain is overwritten on every row, so after the loop it holds the last
                    // row's Ism, and that value alone picks the label. Rows are still summed one
                    // by one, Uk when Ism is 0 and Um otherwise. With no rows it stays 0 and the
                    // label shows 0.00 in the usage unit.
                    int isMain = 0;

                    for (GetPublicHisOutResponse getOptRecordListResponse : getPublicHisOutResponseList){

                        isMain = getOptRecordListResponse.getIsm();
                        if (isMain==0){   //电量
                            ssumE+=getOptRecordListResponse.getUk().floatValue();
                        }else{            //金额
                            ssumE+=getOptRecordListResponse.getUm().floatValue();
                        }


                    }
                    // MeterTypeUtils judges water meters from the meter id, and their usage is
                    // shown in m³; other meters show kWh. The money label is the same for both.
                    if (MeterTypeUtils.isOnlineWater(gtMeterInfo.getMetId().toString())){
                        //水转发的分表
                        if (isMain==0){   //电量
                            tv_sum.setText(getString(R.string.fenbiaozongshiyongsh)+"："+ String.format(Locale.ENGLISH, "%.2f", ssumE) +"m³");
                        }else{            //金额
                            tv_sum.setText(getString(R.string.分表合计使用金额)+"："+ String.format(Locale.ENGLISH, "%.2f", ssumE) +getString(R.string.yuan));
                        }
                    }else{

                        //电转发的分表
                        if (isMain==0){   //电量
                            tv_sum.setText(getString(R.string.fenbiaozongshiyongdi)+"："+ String.format(Locale.ENGLISH, "%.2f", ssumE) +"kWh");
                        }else{            //金额
                            tv_sum.setText(getString(R.string.分表合计使用金额)+"："+ String.format(Locale.ENGLISH, "%.2f", ssumE) +getString(R.string.yuan));
                        }
                    }


                    fbadapter.clear();
                    //添加数据
                    fbadapter.addAll(getPublicHisOutResponseList);
                    //通知ListView集合已经发生改变
                    fbadapter.notifyDataSetChanged();

                    String showTek = (String)msg.obj;
                    if(showTek!=null)
                        Toast.makeText(GtHisMesActivity.this,showTek,Toast.LENGTH_SHORT).show();

                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * parseNetworkResponse does all the work. It empties the list field, reads the body as JSON
     * and checks "result"; only 200 leads to what 3. Any other code, or any exception while
     * reading or parsing, sends what 0 with a failure text. The parsed object is returned and
     * onResponse only logs.
     */
    public class GetPublicHisMesCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {

            getPublicHisMesResponseList.clear();

            Message msgTemp = uiHandler.obtainMessage();
            msgTemp.what = 0;

            JSONObject json = null;
            try {
                String jsonString = response.body().string() ;
                json = JSONObject.parseObject(jsonString);

                // A missing or non-integer "result" throws here and is reported through the catch
                // below.
                int result = (int)json.get("result");
                if ( result == 200) {

                    ResultBody<List<GetPublicHisMesResponse>> getOptRecordListResponseResultBody = JSON.parseObject(jsonString, new TypeReference<ResultBody<List<GetPublicHisMesResponse>>>() {
                    });

                    msgTemp.what = 3;
                    // The field is reassigned before sendMessage, so the handler reads the new
                    // rows.
                    getPublicHisMesResponseList = getOptRecordListResponseResultBody.getValue();
                    uiHandler.sendMessage(msgTemp);

                } else {
                    // ErrorCodeUtils turns the code and the "value" field into the text shown
                    // after the failure prefix.
                    String showMsg = ErrorCodeUtils.getError(GtHisMesActivity.this, (Integer) json.get("result"), json.get("value"));

                    msgTemp.obj = getString(R.string.liebiaoqingqiushibai) + "! " + showMsg;
                    msgTemp.what = 0;
                    uiHandler.sendMessage(msgTemp);
                }

            } catch (Exception e) {
                msgTemp.obj = getString(R.string.liebiaoqingqiushibai) + "! " + e.getMessage();
                msgTemp.what = 0;
                uiHandler.sendMessage(msgTemp);
            }
            return json;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msgTemp = uiHandler.obtainMessage();
            msgTemp.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msgTemp.what = 0;
            uiHandler.sendMessage(msgTemp);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+ e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Same flow as GetPublicHisMesCallback, but it parses sub-meter rows and signals what 4 on
     * success.
     */
    public class GetPublicHisFenCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {

            getPublicHisOutResponseList.clear();

            Message msgTemp = uiHandler.obtainMessage();
            msgTemp.what = 0;

            JSONObject json = null;
            try {
                String jsonString = response.body().string() ;

                response.headers().toString() ;

                json = JSONObject.parseObject(jsonString);


                int result = (int)json.get("result");
                if ( result == 200) {

                    ResultBody<List<GetPublicHisOutResponse>> getOptRecordListResponseResultBody = JSON.parseObject(jsonString, new TypeReference<ResultBody<List<GetPublicHisOutResponse>>>() {
                    });

                    msgTemp.what = 4;
                    getPublicHisOutResponseList = getOptRecordListResponseResultBody.getValue();
                    uiHandler.sendMessage(msgTemp);

                } else {
                    String showMsg = ErrorCodeUtils.getError(GtHisMesActivity.this, (Integer) json.get("result"), json.get("value"));

                    msgTemp.obj = getString(R.string.liebiaoqingqiushibai) + "! " + showMsg;
                    msgTemp.what = 0;
                    uiHandler.sendMessage(msgTemp);
                }

            } catch (Exception e) {
                msgTemp.obj = getString(R.string.liebiaoqingqiushibai) + "! " + e.getMessage();
                msgTemp.what = 0;
                uiHandler.sendMessage(msgTemp);
            }
            return json;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msgTemp = uiHandler.obtainMessage();
            msgTemp.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msgTemp.what = 0;
            uiHandler.sendMessage(msgTemp);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+ e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
