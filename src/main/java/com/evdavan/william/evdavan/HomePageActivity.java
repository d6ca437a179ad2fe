/*
 * Shows the home screen: summary counts for electricity meters, water meters and rooms loaded from
 * a server, plus a banner carousel, shortcut rows and a bottom navigation bar. onCreate calls
 * initView, which wires navigation and clicks, shows an optional notice dialog, fills the banner
 * and finally calls getSumm. getSumm posts a JSON request whose SummCallback parses the reply,
 * stores it in summResponse and sends a message code to uiHandler, which renders values, toasts an
 * error or opens the login screen, then closes the waiting dialog. Ad loaders add rendered ad
 * views to the banner and schedule their own reloads every 3 seconds. Permission flags, device
 * type and navigation state are read from and written to the static Host settings shared with
 * other screens.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cj.mobile.CJNativeExpress;
import cj.mobile.listener.CJNativeExpressListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.SummResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.view.BannerViewGroup;
import com.evdavan.william.vo.SumRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import xyz.adscope.amps.ad.nativead.AMPSNativeAd;
import xyz.adscope.amps.ad.nativead.AMPSNativeLoadEventListener;
import xyz.adscope.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.adscope.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

//首页，显示各表汇总信息
public class HomePageActivity extends AppCompatActivity {
    /**
     * Whole sections for electricity, water and rooms; initView hides each one when the account
     * lacks that permission.
     */
    private LinearLayout ll_ele,ll_wat,ll_room;
    /**
     * Tappable rows that open the device lists, the room lists or the usage charts.
     */
    private LinearLayout ll_tomet,ll_towat,ll_toroom0,ll_toroom1,ll_tometbill,ll_towatbill;
    private TextView tvMetCnt,tvUseKwh;
    private TextView tvWatCnt,tvUseM3;
    private TextView tv_roomOutCnt,tv_roomUnoutCnt;
    private TextView tvNoticeText;
    private ImageView iv_bell;
    private BannerViewGroup bannerViewGroup;
    /**
     * Badge for the count from getGetuiCnt; setValueShow hides it when the count is zero.
     */
    TextView tv_badge;
    LinearLayout ll_badge;
    private CJNativeExpress nativeAd_lingye;//三方广告
    private AMPSNativeAd nativeAd_beizi;//备子广告
    /**
     * One request object reused by every getSumm call; the login id and client id are overwritten
     * before each post.
     */
    private SumRequest SumRequest  = new SumRequest();//用来储存汇总信息查询保温相关参数
    /**
     * Written by SummCallback just before it sends message 1, so setValueShow reads the latest
     * reply.
     */
    private SummResponse summResponse;
    /**
     * Created in initView before getSumm shows it; uiHandler dismisses it after handling any
     * message code.
     */
    private ProgressDialog waitingDialog;
    BottomNavigationView bottomNavigationView;
    /**
     * reloadView returns early whenever check() reports true, so repeated reload requests do not
     * stack up server calls.
     */
    AntiShake onlyClickOne = new AntiShake();//防抖动处理只处理一次点击
    /**
     * Message codes: 0 toasts obj as text, 1 renders the summary, 2 reloads the native ad, 3 opens
     * the login screen. Every exception is swallowed and false is returned.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: {
                        try {
                            // The inner try stops a null obj from skipping the dialog dismissal
                            // below.
                            Toast.makeText(HomePageActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }catch (Exception ex) { }
                        break;
                    }
                    case 1://汇总数据请求成功
                        setValueShow();
                        break;
                    case 2:{//广告刷新
                        loadGuanggao_beizi();
                        break;
                    }
                    case 3:{
                        Intent intent = new Intent(HomePageActivity.this, LoginActivityEx.class);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every code, including the ad reload message 2, so an ad refresh also
                // closes a waiting dialog that is still showing.
                waitingDialog.dismiss();
            }catch (Exception ex){
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_home);
        // All view lookup, listeners, banner setup and the first summary request happen in
        // initView.
        initView();
    }

    private void initView() {
        ll_ele = (LinearLayout)findViewById(R.id.ll_ele);
        ll_wat = (LinearLayout)findViewById(R.id.ll_wat);
        ll_room = (LinearLayout)findViewById(R.id.ll_room);
        ll_badge = (LinearLayout)findViewById(R.id.ll_badge);
        tv_badge = (TextView)findViewById(R.id.tv_badge);
        ll_tomet = (LinearLayout)findViewById(R.id.ll_tomet);
        ll_towat = (LinearLayout)findViewById(R.id.ll_towat);
        ll_toroom0 = (LinearLayout)findViewById(R.id.ll_toroom0);
        ll_toroom1 = (LinearLayout)findViewById(R.id.ll_toroom1);
        ll_tometbill = (LinearLayout)findViewById(R.id.ll_tometbill);
        ll_towatbill = (LinearLayout)findViewById(R.id.ll_towatbill);
        bannerViewGroup = (BannerViewGroup)findViewById(R.id.vv_banner);
        iv_bell = (ImageView)findViewById(R.id.iv_bell);
        tvMetCnt=(TextView)findViewById(R.id.tv_metcnt);
        tvUseKwh=(TextView)findViewById(R.id.tv_usekwhcnt);
        tvWatCnt=(TextView)findViewById(R.id.tv_watcnt);
        tvUseM3=(TextView)findViewById(R.id.tv_usem3cnt);
        tv_roomOutCnt=(TextView)findViewById(R.id.tv_roomOutCnt);
        tv_roomUnoutCnt=(TextView)findViewById(R.id.tv_roomUnoutCnt);
        bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        // Marks the home item before the listener below is attached, so this selection does not
        // trigger a navigation.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());//设置首页选中
        // Only account type 3 is restricted: a zero flag in the person limits hides the matching
        // navigation item. The same checks at the section views hide the home cards.
        if(Host.getAccType()== 3&&Host.getPersonLimit().ele == 0) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_device).setVisible(false);//无权限的移除
        }
        if(Host.getAccType()== 3&&Host.getPersonLimit().wat == 0) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_water).setVisible(false);
        }
        if(Host.getAccType()== 3&&Host.getPersonLimit().room == 0) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_room).setVisible(false);
        }
        // Each item clears Ckv, records the device type and last page in Host, starts the target
        // page and finishes this one, so only one main page stays on the back stack. Choosing home
        // restarts this activity, which requests a fresh summary.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Host.setCkv("");
            switch (item.getItemId()){
                case R.id.navigation_home:{
                    Host.setLastFragment(0);
                    startActivity(new Intent(HomePageActivity.this,HomePageActivity.class));
                    finish();
                    return true;
                }
                case R.id.navigation_device:{
                    Host.setDeviceType(1);
                    Host.setLastFragment(1);
                    startActivity(new Intent(HomePageActivity.this,DevicePageActivity.class));
                    finish();
                    return true;
                }
                case R.id.navigation_water:{//用水
                    Host.setDeviceType(0);
                    Host.setLastFragment(2);
                    startActivity(new Intent(HomePageActivity.this,DevicePageActivity.class));
                    finish();
                    return true;
                }
                case R.id.navigation_room:{
                    Host.setDeviceType(3);
                    Host.setLastFragment(3);
                    startActivity(new Intent(HomePageActivity.this,RoomPageActivity.class));
                    finish();
                    return true;
                }
                case R.id.navigation_person:{
                    Host.setLastFragment(4);
                    startActivity(new Intent(HomePageActivity.this,PersonPageActivity.class));
                    finish();
                    return true;
                }
            }
            // Unknown ids return false, so the bar does not show them as selected.
            return false;
        });
        //显示等待框
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        //无权限的界面隐藏
        if(Host.getAccType()== 3&&Host.getPersonLimit().ele == 0) {
            ll_ele.setVisibility(View.GONE);
        }
        if(Host.getAccType()== 3&&Host.getPersonLimit().wat == 0) {
            ll_wat.setVisibility(View.GONE);
        }
        if(Host.getAccType()== 3&&Host.getPersonLimit().room == 0) {
            ll_room.setVisibility(View.GONE);
        }
        // Shows "--" placeholders until the summary arrives.
        clearView();
        // Unlike the navigation bar, these shortcuts keep this activity open, so Back returns
        // here. Device type 1 opens the electricity list and 0 the water list, matching the
        // navigation items.
        ll_tomet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Host.setDeviceType(1);
                Host.setLastFragment(1);//用来返回适用
                Intent intent = new Intent(HomePageActivity.this, DevicePageActivity.class);
                startActivity(intent);
            }
        });
        ll_towat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Host.setDeviceType(0);
                Host.setLastFragment(2);//用来返回适用
                Intent intent = new Intent(HomePageActivity.this, DevicePageActivity.class);
                startActivity(intent);
            }
        });
        // The electricity chart is opened with no extra; the water chart below passes mtp set to
        // 0.
        ll_tometbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(HomePageActivity.this, MyChartActivity.class);
                startActivity(intent0);
            }
        });
        ll_towatbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(HomePageActivity.this, MyChartActivity.class);
                intent0.putExtra("mtp",0);
                startActivity(intent0);
            }
        });
        // pastvalue 0 or 1 tells the room page which of the two room rows was tapped; both rows
        // set device type 3.
        ll_toroom0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Host.pastvalue = 0;
                Host.setDeviceType(3);
                Host.setLastFragment(3);//用来返回适用
                Intent intent = new Intent(HomePageActivity.this, RoomPageActivity.class);
                startActivity(intent);
            }
        });
        ll_toroom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Host.pastvalue = 1;
                Host.setDeviceType(3);
                Host.setLastFragment(3);//用来返回适用
                Intent intent = new Intent(HomePageActivity.this, RoomPageActivity.class);
                startActivity(intent);
            }
        });
        // The bell opens the message list.
        iv_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, NewsListActivity.class);
                startActivity(intent);
            }
        });
        // A notice dialog appears only when the notice text is non-blank. It cannot be dismissed
        // by Back, and the renew button leading to SimcardActivity is added only when the text
        // contains the renewal string resource.
        if(Host.getNoticeText() != null && !Host.getNoticeText().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.tongzhi));
            builder.setNegativeButton(getString(R.string.haode), null);
            builder.setMessage(Host.getNoticeText());
            builder.setCancelable(false);
            if(Host.getNoticeText().toString().contains(getString(R.string.移动模组续费))){
                builder.setPositiveButton(getString(R.string.qianwangxufei), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(HomePageActivity.this, SimcardActivity.class);
                        startActivity(intent);
                    }
                });
            }
            builder.show();
        }
        //设定轮播图
        bannerViewGroup.removeAllViews();
        int[] imageIDs = {R.mipmap.banner1, R.mipmap.banner3};//中国和国际图片
        if(Host.lanuage !=0)
            imageIDs[1] = R.mipmap.banner2;
        // Each page is the screen width minus 30 dp wide and a third of the screen width high. For
        // example, at 1080 px and density 3, pix1 is (int)(90 + 0.5) = 90, so pages are 990 by
        // 360. A non-positive density falls back to 1.
        int a = getResources().getDisplayMetrics().widthPixels;
        float b = getResources().getDisplayMetrics().density;
        b = b>0?b:1.0f;
        int pix1 = (int) (30 * b + 0.5f);
        bannerViewGroup.childWidth = a - pix1;
        bannerViewGroup.childHeight = a / 3;
        // The images fill indexes 0 and 1, so an ad frame added later lands at index 2.
        for (int i = 0; i < imageIDs.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(imageIDs[i]);
            bannerViewGroup.addView(imageView);
        }
        // Called last so that the views, handler targets and waiting dialog are all ready.
        getSumm();
        if(Host.getId().intValue() != 1) {
            int guanggao_show = Host.guanggao_show;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the native ad resume its own work when the screen returns.
        if(nativeAd_beizi != null){
            nativeAd_beizi.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Both ad objects are released before the activity is torn down.
        if(nativeAd_beizi != null){
            nativeAd_beizi.destroy();
        }
        if(nativeAd_lingye != null){
            nativeAd_lingye.destroy();
        }
        super.onDestroy();
    }

    /**
     * Resets only the meter and usage fields; the two room counts keep their previous text.
     */
    protected void clearView(){
        tvMetCnt.setText("--");
        tvUseKwh.setText("--");
        tvUseM3.setText("--");
        tvWatCnt.setText("--");
    }
    /**
     * The tvMetCnt check skips the reload until initView has found the views.
     */
    public void reloadView(){
        if(tvMetCnt != null ) {
            if (onlyClickOne.check()) return;
            getSumm();
        }
    }
    /**
     * The dialog can be cancelled with Back or its cancel button but not by touching outside.
     * Either way only the dialog closes; the request keeps running and its result is still
     * handled.
     */
    protected void setWaitingDialog(){
        waitingDialog.setMessage(getString(R.string.zhengzaijiazai));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Adds the login id and client id to the request bean, converts it to JSON and posts it with
     * 5-second connect, read and write timeouts. SummCallback handles the reply.
     */
    protected void getSumm(){
        waitingDialog.show();//显示等待框

        SumRequest.setLoginid(Host.getLoginid());
        SumRequest.setGetuiId(Host.getClientid());
        JSONObject deviceinfo=(JSONObject) JSON.toJSON(SumRequest);
        OkHttpUtils.postString()
                .url(Host.getSummUrl())
                .content(deviceinfo.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new SummCallback());
    }

    /**
     * Results reach the UI only through uiHandler messages; the map returned here is just logged
     * as complete.
     */
    public class SummCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            try {
                // str is reused for both parses below because the body can be read only once.
                String str = response.body().string();//BODY 只能取一次**
                response.headers().toString();
                // The reply is first parsed into a generic map to check the result code, then
                // parsed again into the typed ResultBody, for example
                // {"result":200,"value":{...}}. A missing or non-integer result makes the cast or
                // unboxing throw, and the catch reports it with code 0.
                map = JSONObject.parseObject(str);
                if ((Integer) map.get("result") == 200) {
                    ResultBody<SummResponse> result = JSON.parseObject(str, new TypeReference<ResultBody<SummResponse>>() {
                    });
                     // Stored before message 1 is sent, so the handler always sees this reply.
                     summResponse = result.getValue();//返回信息
                    Message message = uiHandler.obtainMessage();
                    message.what = 1;
                    uiHandler.sendMessage(message);
                } else {
                    // Any code other than 200 is converted to error text, and message code 3 opens
                    // the login screen.
                    String err= ErrorCodeUtils.getError(HomePageActivity.this,(Integer) map.get("result"),map.get("value"));
                    Message message = uiHandler.obtainMessage();
                    message.obj = getString(R.string.huoqutongjixinxicuow)+"! "+err;
                    message.what = 3;
                    uiHandler.sendMessage(message);
                }
            }catch (Exception ex){
                // Parse failures and other exceptions become a toast through code 0. The method
                // then returns map, which may be null.
                Message message = uiHandler.obtainMessage();
                message.obj = getString(R.string.huoqutongjixinxiyich)+"! "+ex.getMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            // Connection failures and timeouts are toasted with the exception message.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiucuowu)+" "+e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse\uff1acomplete");
        }
    }
    //具体值展示
    private void setValueShow(){
        // Clearing first means a failure part-way leaves "--" instead of stale numbers.
        clearView();
        try {
            // Negative usage is clamped to "0" and kept in Host.sumkwh and Host.summ3 for other
            // screens; "-3.5" becomes "0", while "12.4" is kept as returned. A null or non-numeric
            // value throws here, and the rest of the update is skipped.
            if(Float.parseFloat(summResponse.getUseKwh())<0){
                Host.sumkwh = "0";
            }
            else {
                Host.sumkwh = summResponse.getUseKwh();
            }
            if(Float.parseFloat(summResponse.getUsem3())<0){
                Host.summ3 = "0";
            }
            else {
                Host.summ3 = summResponse.getUsem3();
            }
            tvMetCnt.setText(summResponse.getMetCnt());
            tvUseKwh.setText(Host.sumkwh);
            tvWatCnt.setText(summResponse.getWatCnt());
            tvUseM3.setText(Host.summ3);
            tv_roomOutCnt.setText(summResponse.getRoomOutCnt());
            tv_roomUnoutCnt.setText(summResponse.getRoomUnoutCnt());
            // A zero count hides the badge. A null count throws on unboxing and is caught below.
            int m =  summResponse.getGetuiCnt();
            if(m == 0 ){
                ll_badge.setVisibility(View.GONE);
            }
            else {
                ll_badge.setVisibility(View.VISIBLE);
                tv_badge.setText(summResponse.getGetuiCnt().toString());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//按下返回才处理
        // Press Back twice to exit. With exitTime 0, a press at t=10000 ms shows the toast and
        // records 10000. A press at 11500 ms is only 1500 ms later, so the exit dialog opens.
        // Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.zaianyicituichucheng),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else
                exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Starts at 0, so the first Back press always shows the toast instead of the dialog.
     */
    private long exitTime = 0;
    /**
     * The confirm button sends the task to the background and then finishes this activity; cancel
     * only closes the dialog.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置提示框的标题
        builder.setTitle(getString(R.string.shifoutuichu)+"?");
        builder.setIcon(R.drawable.ic_error);
        // 设置提示框的消息
        builder.setMessage(getString(R.string.shifouzhendexuyaocan)+"? ");
        // 设置提示框的按钮
        builder.setPositiveButton(getString(R.string.tuichu),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(getString(R.string.quedingtuichu)+" clicked: ");
                        moveTaskToBack(true);
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(getString(R.string.quxiaoshanchu)+" clicked: ");
                dialog.dismiss();
            }
        });
        builder.show();
    }
    //加载北子的广告
    private void loadGuanggao_beizi() {
        // The previous instance is destroyed first, so only one native ad object is alive at a
        // time.
        if(nativeAd_beizi != null){
            nativeAd_beizi.destroy();
            nativeAd_beizi = null;
        }
        try {
            // Asks for one ad sized to a banner page, with a 3-second timeout.
            AMPSRequestParameters parameters = new AMPSRequestParameters.Builder()
                    .setSpaceId("116107")
                    .setTimeOut(3000)
                    .setWidth(bannerViewGroup.childWidth)
                    .setHeight(bannerViewGroup.childHeight)
                    .setAdCount(1)//单次返回广告的数量。
                    .build();

            nativeAd_beizi = new AMPSNativeAd(this, parameters, new AMPSNativeLoadEventListener() {
                @Override
                public void onAmpsAdLoad(List<AMPSNativeAdExpressInfo> list) {
                    Log.e("amps_log_tag", " onAmpsAdLoad");
                    // Only the first ad in the list is used, matching the count of 1 requested.
                    // Its listener is bound before render so no render event is missed.
                    AMPSNativeAdExpressInfo adExpressInfo = list.get(0);
                    bindNativeExpressListener(adExpressInfo);//完成渲染广告事件的绑定
                    adExpressInfo.render();//渲染广告
                }
                @Override
                public void onAmpsAdFailed(AMPSError ampsError) {
                    Log.e("amps_log_tag", " onAdError code:" + ampsError.getCode() + "; message:" + ampsError.getMessage());
                }
            });
            nativeAd_beizi.loadAd();
        }catch (Exception ex){
        }
    }
    private void bindNativeExpressListener(AMPSNativeAdExpressInfo nativeExpressInfo) {
        nativeExpressInfo.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener() {
            @Override
            public void onAdShow() {//展示时的回调，3秒后重新加载广告
                Log.e("amps_log_tag", " onAdShow");
                new Thread((() -> {
                    try {
                        Thread.sleep(3000);
                        Message message = uiHandler.obtainMessage();
                        message.what = 2;
                        uiHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                    }
                })).start();

            }
            @Override
            public void onAdClicked() {
                Log.e("amps_log_tag", " onAdClicked");
            }
            @Override
            public void onAdClosed(View closeView) {
                Log.e("amps_log_tag", " onAdClosed");
                try {
                    // Index 2 is the first view after the two banner images, which is where the ad
                    // frame was added. A missing view throws, and the exception is ignored.
                    bannerViewGroup.removeViewAt(2);
                }
                catch (Exception ex){

                }
            }
            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e("amps_log_tag", " onRenderFail");
            }

            @Override
            public void onRenderSuccess(View bannerView, float width, float height) {
                //渲染成功之后建议再获取外部布局，可能出现宽和高发生变化的情况
                Log.e("amps_log_tag", " onRenderSuccess");
                // The rendered ad is wrapped in a frame the size of a banner page and always
                // stored in newview. The frame is added as a page only while bannerViewGroup.child
                // is below 3, with the banner2 image behind it.
                FrameLayout frame = new FrameLayout(HomePageActivity.this);
                frame.setLayoutParams(new FrameLayout.LayoutParams(
                bannerViewGroup.childWidth, bannerViewGroup.childHeight));
                frame.addView(bannerView);
                bannerViewGroup.newview = frame;
                if(bannerViewGroup.child < 3) {//三方广告准备中,上2张显示
                    frame.setBackgroundResource(R.mipmap.banner2);
                    bannerViewGroup.addView(frame);
                }
            }
        });
    }
    //加载领页的广告
    private void loadGuanggao_lingye(){
        // The loader object is created once and reused; each call requests one ad sized to a
        // banner page.
        if(nativeAd_lingye == null) {
            nativeAd_lingye = new CJNativeExpress();
        }
        nativeAd_lingye.loadAd(this,bannerViewGroup.childWidth,bannerViewGroup.childHeight, "0163ed84c0bd2b7d",
                new CJNativeExpressListener() {
                    @Override
                    public void onShow(View view) {
                        Log.e("ly_ad","onShow");
                        // Success and failure both schedule the same call again after 3000 ms, so
                        // this loader keeps retrying and refreshing for as long as the callbacks
                        // keep arriving.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadGuanggao_lingye();//3秒后重新获得广告。
                            }
                        }, 3000);
                    }

                    @Override
                    public void onError(String s, String s1) {
                        Log.e("ly_ad","onError"+s+s1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadGuanggao_lingye();//3秒后重新获得广告。
                            }
                        }, 3000);
                    }

                    @Override
                    public void onClick(View view) {
                        Log.e("ly_ad","onClick");
                    }

                    @Override
                    public void onClose(View view) {
                        Log.e("ly_ad","onClose");
                        try {
                            // Removes the ad frame at index 2, after the two banner images; if no
                            // view is there, the exception is ignored.
                            bannerViewGroup.removeViewAt(2);
                        }
                        catch (Exception ex){

                        }
                    }

                    @Override
                    public void loadSuccess(View view) {
                        Log.e("ly_ad","loadSuccess");
                        // Same wrapping as the other ad loader but with no background image. The
                        // frame is added only while the banner has fewer than 3 children.
                        FrameLayout frame = new FrameLayout(HomePageActivity.this);
                        frame.setLayoutParams(new FrameLayout.LayoutParams(
                                bannerViewGroup.childWidth, bannerViewGroup.childHeight));
                        frame.addView(view);
                        bannerViewGroup.newview = frame;
                        if(bannerViewGroup.child < 3) {//三方广告准备中,上2张显示
                            bannerViewGroup.addView(frame);
                        }

                    }
                });
    }
    /**
     * Shows an error dialog with the given text and a single acknowledge button.
     */
    private void showQuestion(String s){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.错误提示));
        builder.setPositiveButton(getString(R.string.zhidaole), null);
        builder.setMessage(s);
        builder.show();
    }
}
