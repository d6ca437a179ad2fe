/*
 * Shows a bill screen built from a JSON string passed in the launching Intent's "billData" extra,
 * then fills a banner-sized ad slot below it. initView looks up each row layout and its TextView.
 * For each key found in the JSON, it sets the row's text and makes that row visible, while rows
 * whose key is absent keep the visibility the layout gives them. After the bill rows, the ad
 * container is sized to the screen width with a height of one third of it, and static flags in
 * Host choose which of two native ad loaders starts. Both loaders reload themselves on a delay
 * after a show or failure, and onDestroy releases whichever ad objects were created.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cj.mobile.CJNativeExpress;
import cj.mobile.listener.CJNativeExpressListener;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;

import java.util.List;

import xyz.adscope.amps.ad.nativead.AMPSNativeAd;
import xyz.adscope.amps.ad.nativead.AMPSNativeLoadEventListener;
import xyz.adscope.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.adscope.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

/**
 * Field names come in matched pairs: each ll_ row wraps the tv_ text view with the same suffix,
 * grouped by the met_, wat_ and rm_ prefixes, so adding a bill field means adding both views and
 * one key block in initView.
 */
public class bill2Activity extends AppCompatActivity {
    LinearLayout ll_met_id, ll_met_nam,ll_met_price,ll_met_fee,ll_met_val,ll_met_left_val,ll_met_left_fee,ll_met_seller,ll_met_dt;
    LinearLayout ll_wat_id, ll_wat_nam,ll_wat_price,ll_wat_fee,ll_wat_val,ll_wat_left_val,ll_wat_left_fee,ll_wat_seller,ll_wat_dt;
    /**
     * ll_rm_fee0 has no matching TextView; its visibility depends only on the rm_fee value check
     * near the end of initView, not on key presence alone.
     */
    LinearLayout ll_rm_nam,ll_rm_town,ll_rm_pledge,ll_rm_fee,ll_rm_fee_st,ll_rm_fee_et,ll_rm_dt,ll_rm_allfee,ll_rm_seller,ll_rm_fee0;

    TextView tv_met_id, tv_met_nam,tv_met_price,tv_met_fee,tv_met_val,tv_met_left_val,tv_met_left_fee,tv_met_seller,tv_met_dt;
    TextView tv_wat_id, tv_wat_nam,tv_wat_price,tv_wat_fee,tv_wat_val,tv_wat_left_val,tv_wat_left_fee,tv_wat_seller,tv_wat_dt;
    TextView tv_rm_nam,tv_rm_town,tv_rm_pledge,tv_rm_fee,tv_rm_fee_st,tv_rm_fee_et,tv_rm_dt,tv_rm_allfee,tv_rm_seller;

    /**
     * Ad container that both loaders clear and fill; initView resizes it before any ad request,
     * and the loaders read its current width and height for the request size.
     */
    FrameLayout fl_ad;
    /**
     * Replaced on every AMPS load, so it always refers to the most recent request; onDestroy
     * releases it.
     */
    private AMPSNativeAd nativeAd_beizi;
    /**
     * Created once on the first CJ load and reused for every later load, unlike the AMPS field.
     */
    private CJNativeExpress nativeAd_lingye;

    Button btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill2);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // The toolbar's back arrow simply closes this screen; no result is returned to the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fl_ad = (FrameLayout)findViewById(R.id.fl_ad);

        ll_met_id = (LinearLayout)findViewById(R.id.ll_met_id);
        ll_met_nam = (LinearLayout)findViewById(R.id.ll_met_nam);
        ll_met_price = (LinearLayout)findViewById(R.id.ll_met_price);
        ll_met_fee = (LinearLayout)findViewById(R.id.ll_met_fee);
        ll_met_val = (LinearLayout)findViewById(R.id.ll_met_val);
        ll_met_left_val = (LinearLayout)findViewById(R.id.ll_met_left_val);
        ll_met_left_fee = (LinearLayout)findViewById(R.id.ll_met_left_fee);
        ll_met_seller = (LinearLayout)findViewById(R.id.ll_met_seller);
        ll_met_dt = (LinearLayout)findViewById(R.id.ll_met_dt);
        ll_wat_id = (LinearLayout)findViewById(R.id.ll_wat_id);
        ll_wat_nam = (LinearLayout)findViewById(R.id.ll_wat_nam);
        ll_wat_price = (LinearLayout)findViewById(R.id.ll_wat_price);
        ll_wat_fee = (LinearLayout)findViewById(R.id.ll_wat_fee);
        ll_wat_val = (LinearLayout)findViewById(R.id.ll_wat_val);
        ll_wat_left_val = (LinearLayout)findViewById(R.id.ll_wat_left_val);
        ll_wat_left_fee = (LinearLayout)findViewById(R.id.ll_wat_left_fee);
        ll_wat_seller = (LinearLayout)findViewById(R.id.ll_wat_seller);
        ll_wat_dt = (LinearLayout)findViewById(R.id.ll_wat_dt);
        ll_rm_nam = (LinearLayout)findViewById(R.id.ll_rm_nam);
        ll_rm_town = (LinearLayout)findViewById(R.id.ll_rm_town);
        ll_rm_pledge = (LinearLayout)findViewById(R.id.ll_rm_pledge);
        ll_rm_fee = (LinearLayout)findViewById(R.id.ll_rm_fee);
        ll_rm_fee_st = (LinearLayout)findViewById(R.id.ll_rm_fee_st);
        ll_rm_fee_et = (LinearLayout)findViewById(R.id.ll_rm_fee_et);
        ll_rm_dt = (LinearLayout)findViewById(R.id.ll_rm_dt);
        ll_rm_allfee = (LinearLayout)findViewById(R.id.ll_rm_allfee);
        ll_rm_fee0 = (LinearLayout)findViewById(R.id.ll_rm_fee0);
        ll_rm_seller = (LinearLayout)findViewById(R.id.ll_rm_seller);

        tv_met_id = (TextView)findViewById(R.id.tv_met_id);
        tv_met_nam = (TextView)findViewById(R.id.tv_met_nam);
        tv_met_price = (TextView)findViewById(R.id.tv_met_price);
        tv_met_fee = (TextView)findViewById(R.id.tv_met_fee);
        tv_met_val = (TextView)findViewById(R.id.tv_met_val);
        tv_met_left_val = (TextView)findViewById(R.id.tv_met_left_val);
        tv_met_left_fee = (TextView)findViewById(R.id.tv_met_left_fee);
        tv_met_seller = (TextView)findViewById(R.id.tv_met_seller);
        tv_met_dt = (TextView)findViewById(R.id.tv_met_dt);
        tv_wat_id = (TextView)findViewById(R.id.tv_wat_id);
        tv_wat_nam = (TextView)findViewById(R.id.tv_wat_nam);
        tv_wat_price = (TextView)findViewById(R.id.tv_wat_price);
        tv_wat_fee = (TextView)findViewById(R.id.tv_wat_fee);
        tv_wat_val = (TextView)findViewById(R.id.tv_wat_val);
        tv_wat_left_val = (TextView)findViewById(R.id.tv_wat_left_val);
        tv_wat_left_fee = (TextView)findViewById(R.id.tv_wat_left_fee);
        tv_wat_seller = (TextView)findViewById(R.id.tv_wat_seller);
        tv_wat_dt = (TextView)findViewById(R.id.tv_wat_dt);
        tv_rm_nam = (TextView)findViewById(R.id.tv_rm_nam);
        tv_rm_town = (TextView)findViewById(R.id.tv_rm_town);
        tv_rm_pledge = (TextView)findViewById(R.id.tv_rm_pledge);
        tv_rm_fee = (TextView)findViewById(R.id.tv_rm_fee);
        tv_rm_fee_st = (TextView)findViewById(R.id.tv_rm_fee_st);
        tv_rm_fee_et = (TextView)findViewById(R.id.tv_rm_fee_et);
        tv_rm_dt = (TextView)findViewById(R.id.tv_rm_dt);
        tv_rm_allfee = (TextView)findViewById(R.id.tv_rm_allfee);
        tv_rm_seller = (TextView)findViewById(R.id.tv_rm_seller);


        // The extra must hold JSON object text, and every key lookup below reads from this single
        // parsed object.
        JSONObject jo = JSONObject.parseObject(getIntent().getStringExtra("billData")   );
        // Each block follows the same rule: a key that is present, even with a null value, makes
        // its row visible, and a missing key leaves the row untouched.
        if(jo.containsKey("met_id")){
            tv_met_id.setText(jo.getString("met_id"));
            ll_met_id.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_nam")){
            tv_met_nam.setText(jo.getString("met_nam"));
            ll_met_nam.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_price")){
            tv_met_price.setText(jo.getString("met_price"));
            ll_met_price.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_fee")){
            tv_met_fee.setText(jo.getString("met_fee"));
            ll_met_fee.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_val")){
            tv_met_val.setText(jo.getString("met_val"));
            ll_met_val.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_left_val")){
            tv_met_left_val.setText(jo.getString("met_left_val"));
            ll_met_left_val.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_left_fee")){
            tv_met_left_fee.setText(jo.getString("met_left_fee"));
            ll_met_left_fee.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_seller")){
            tv_met_seller.setText(jo.getString("met_seller"));
            ll_met_seller.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("met_dt")){
            tv_met_dt.setText(jo.getString("met_dt"));
            ll_met_dt.setVisibility(View.VISIBLE);
        }

        // The wat_ group repeats the same presence check against its own rows.
        if(jo.containsKey("wat_id")){
            tv_wat_id.setText(jo.getString("wat_id"));
            ll_wat_id.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_nam")){
            tv_wat_nam.setText(jo.getString("wat_nam"));
            ll_wat_nam.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_price")){
            tv_wat_price.setText(jo.getString("wat_price"));
            ll_wat_price.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_fee")){
            tv_wat_fee.setText(jo.getString("wat_fee"));
            ll_wat_fee.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_val")){
            tv_wat_val.setText(jo.getString("wat_val"));
            ll_wat_val.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_left_val")){
            tv_wat_left_val.setText(jo.getString("wat_left_val"));
            ll_wat_left_val.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_left_fee")){
            tv_wat_left_fee.setText(jo.getString("wat_left_fee"));
            ll_wat_left_fee.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_seller")){
            tv_wat_seller.setText(jo.getString("wat_seller"));
            ll_wat_seller.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("wat_dt")){
            tv_wat_dt.setText(jo.getString("wat_dt"));
            ll_wat_dt.setVisibility(View.VISIBLE);
        }

        // The rm_ group uses the same pattern, but the rm_fee and rm_pledge rows are decided again
        // by the value checks further down.
        if(jo.containsKey("rm_nam")){
            tv_rm_nam.setText(jo.getString("rm_nam"));
            ll_rm_nam.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("rm_town")){
            tv_rm_town.setText(jo.getString("rm_town"));
            ll_rm_town.setVisibility(View.VISIBLE);
        }

        // This visibility is provisional; the rm_pledge value check below sets this row again in
        // both of its branches.
        if(jo.containsKey("rm_pledge")){
            tv_rm_pledge.setText(jo.getString("rm_pledge"));
            ll_rm_pledge.setVisibility(View.VISIBLE);
        }

        // The rm_fee row itself shows for any present value, including 0; only ll_rm_fee0 depends
        // on the value being nonzero.
        if(jo.containsKey("rm_fee")){
            tv_rm_fee.setText(jo.getString("rm_fee"));
            ll_rm_fee.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("rm_fee_st")){
            tv_rm_fee_st.setText(jo.getString("rm_fee_st"));
            ll_rm_fee_st.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("rm_fee_et")){
            tv_rm_fee_et.setText(jo.getString("rm_fee_et"));
            ll_rm_fee_et.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("rm_dt")){
            tv_rm_dt.setText(jo.getString("rm_dt"));
            ll_rm_dt.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("rm_allfee")){
            tv_rm_allfee.setText(jo.getString("rm_allfee"));
            ll_rm_allfee.setVisibility(View.VISIBLE);
        }

        if(jo.containsKey("rm_seller")){
            tv_rm_seller.setText(jo.getString("rm_seller"));
            ll_rm_seller.setVisibility(View.VISIBLE);
        }

        // This runs after the plain key checks, so it can override their visibility. A null rm_fee
        // counts as 0, and ll_rm_fee0 appears only for a nonzero fee.
        if(jo.containsKey("rm_fee") && jo.getDoubleValue("rm_fee") != 0){
            ll_rm_fee0.setVisibility(View.VISIBLE);
        }else {
            ll_rm_pledge.setVisibility(View.GONE);
        }

        // The pledge row is shown only for a present, nonzero rm_pledge, and this decision
        // overrides the earlier one for that row. A null rm_pledge also counts as 0.
        if(jo.containsKey("rm_pledge") && jo.getDoubleValue("rm_pledge") != 0){
            // For example, rm_pledge 500 gives 500.0, which is not 0, so the row shows; rm_pledge
            // 0 or a missing key hides it.
            ll_rm_pledge.setVisibility(View.VISIBLE);
        }else {
            ll_rm_pledge.setVisibility(View.GONE);
        }

        // The container is full-width with a 3:1 aspect ratio. A width of 1080 px gives a height
        // of 360 px, and 1000 px gives 333, because integer division drops the remainder.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp= fl_ad.getLayoutParams();
        lp.width = screenWidth;
        lp.height = (int)(screenWidth / 3);
        // The changed params only take effect once they are set back on the view.
        fl_ad.setLayoutParams(lp);

        //广告
        if(Host.getId()!=2){
            if (Host.guanggao_show == 1) {
                if (Host.guanggao_supplier==1){
                    loadGuanggao_beizi();
                }else {
                    loadGuanggao_lingye();
                }
            }
        }
    }

    /**
     * Each call replaces the previous AMPSNativeAd, so at most one instance is held in
     * nativeAd_beizi. The show, fail and render-fail callbacks call back into this method on the
     * main thread, which forms a reload loop that ends when the screen is destroyed.
     */
    private void loadGuanggao_beizi(){
        // A retry or refresh that comes after the screen closed loads nothing more.
        if (isDestroyed()) return;
        // The previous ad object is destroyed before a new one is built, so repeated reloads do
        // not keep old instances alive.
        if(nativeAd_beizi!=null) {
            nativeAd_beizi.destroy();
            nativeAd_beizi=null;
        }
        // The request uses a 3000 ms timeout and asks for exactly one ad sized to the container as
        // it measures at call time.
        AMPSRequestParameters requestParameters = new AMPSRequestParameters.Builder().setSpaceId("YOUR_BEIZI_SPACE_ID")//申请的子媒体广告位
                .setTimeOut(3000)//设置超时时间
                .setWidth(fl_ad.getWidth())//样式宽px
                .setHeight(fl_ad.getHeight())//样式高px
                .setAdCount(1)//设置单次拉取的广告数量
                .build();
        nativeAd_beizi = new AMPSNativeAd(this, requestParameters, new AMPSNativeLoadEventListener() {
            @Override
            public void onAmpsAdLoad(List<AMPSNativeAdExpressInfo> adExpressInfo) {
                Log.e("amps_log_tag"," onAmpsAdLoad" );
                // Only the first entry is used, which matches the ad count of 1 requested above.
                AMPSNativeAdExpressInfo spreadInfo=adExpressInfo.get(0);
                // The express listener must be attached before render, because render reports its
                // outcome through onRenderSuccess or onRenderFail on that listener.
                bindNativeExpressListener(spreadInfo);
                spreadInfo.render();//渲染广告
            }

            @Override
            public void onAmpsAdFailed(AMPSError ampsError ) {
                // The retry waits 3000 ms on a background thread, then hops back to the UI thread,
                // because loadGuanggao_beizi touches views and the ad object. An error code of
                // "10000" ends the retries, while any other code, such as "20001", reloads.
                new Thread(() -> {
                    try {
                        Thread.sleep(3000);
                        if(!"10000".equals(ampsError.getCode())) {
                            runOnUiThread(() -> loadGuanggao_beizi());
                        }
                    } catch (InterruptedException e) {

                    }
                }).start();
                Log.e("amps_log_tag"," onAdError code:" + ampsError.getCode()+"; message:" + ampsError.getMessage() );
            }
        });
        // loadAd runs on a separate thread. Any exception it throws is caught and dropped here, so
        // further loads come only through the listener callbacks.
        new Thread(() -> {
            try {
                nativeAd_beizi.loadAd(); //加载广告
            } catch (Exception e) {

            }
        }).start();
    }

    /**
     * Connects one rendered ad to the container. Its show and render-fail callbacks feed back into
     * loadGuanggao_beizi, which rotates ads every 3000 ms.
     */
    private void bindNativeExpressListener(AMPSNativeAdExpressInfo spreadInfo) {
        spreadInfo.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener() {
            @Override
            public void onAdShow() {
                Log.e("amps_log_tag"," onAdShow" );
                // Each successful show schedules the next load 3000 ms later with no error-code
                // check, so ads keep rotating while the screen is open.
                new Thread(() -> {
                    try {
                        Thread.sleep(3000);
                        runOnUiThread(() -> loadGuanggao_beizi());
                    } catch (InterruptedException e) {

                    }
                }).start();
            }

            @Override
            public void onAdClicked() {

                Log.e("amps_log_tag"," onAdClicked" );
            }

            @Override
            public void onAdClosed(View view) {
                // Closing the ad empties the container and schedules no reload, so the slot stays
                // blank until another callback triggers a load.
                Log.e("amps_log_tag"," onAdClosed" );
                try {
                    if(fl_ad.getChildCount()>0) {
                        fl_ad.removeAllViews();
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onRenderFail(View nativeExpressView, String s, int i) {
                Log.e("amps_log_tag"," onRenderFail");
                new Thread(() -> {
                    try {
                        Thread.sleep(3000);
                        // Here the numeric code is compared instead of a string. For example, i
                        // equal to 10000 stops the retries, and any other value reloads after the
                        // 3000 ms wait.
                        if(i!=10000) {
                            runOnUiThread(() -> loadGuanggao_beizi());
                        }
                    } catch (InterruptedException e) {

                    }
                }).start();

            }

//渲染成功后把view展示到界面上
            @Override
            public void onRenderSuccess(View nativeExpressView, float v, float v1) {
                Log.e("amps_log_tag"," onRenderSuccess" );
                // Clearing the container before adding keeps at most one ad view in it across
                // rotations.
                if(fl_ad.getChildCount()>0) {
                    fl_ad.removeAllViews();
                }
                fl_ad.addView(nativeExpressView);
            }
        });

    }

    /**
     * Follows the same rotate-on-show pattern as the AMPS loader, but it reuses a single
     * CJNativeExpress and starts loadAd directly on the calling thread, passing the container's
     * current size.
     */
    private void loadGuanggao_lingye(){
        if (isDestroyed()) return;
        if (nativeAd_lingye == null) {
            nativeAd_lingye = new CJNativeExpress();
        }
        nativeAd_lingye.loadAd(this, fl_ad.getWidth(), fl_ad.getHeight()  , "YOUR_LINGYE_AD_ID", new CJNativeExpressListener() {
            @Override
            public void onShow(View view) {
                Log.e("ly_ad","onShow");

                // Reloads 3000 ms after each show, posted to the looper of the thread running this
                // callback. Rotation continues for as long as callbacks arrive, until the screen is
                // destroyed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGuanggao_lingye();
                    }
                },3000);
            }

            @Override
            public void onError(String s, String s1) {
                Log.e("ly_ad","onError" +s+ s1);
                // Errors retry every 3000 ms regardless of the error strings, unlike the AMPS
                // path, which stops on code 10000.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGuanggao_lingye();
                    }
                },3000);
            }

            @Override
            public void onClick(View view) {
                Log.e("ly_ad","onClick");
            }

            @Override
            public void onClose(View view) {
                // A close empties the container without scheduling a reload.
                Log.e("ly_ad","onClose");
                try {
                    if(fl_ad.getChildCount()>0) {
                        fl_ad.removeAllViews();
                    }
                }catch (Exception ex){

                }
            }
            @Override
            public void loadSuccess(View view) {
                Log.e("ly_ad","loadSuccess");
                // Clearing first keeps only the newest loaded view in the container.
                if(fl_ad.getChildCount()>0) {
                    fl_ad.removeAllViews();
                }
                fl_ad.addView(view);
            }
        });
    }

    /**
     * Releases both ad objects before the superclass teardown; the isDestroyed checks at the top
     * of each loader stop any reload that was still pending when the screen closed.
     */
    @Override
    public void onDestroy() {
        if(nativeAd_beizi != null){
            nativeAd_beizi.destroy();
        }
        if(nativeAd_lingye != null){
            nativeAd_lingye.destroy();
        }
        super.onDestroy();
    }
}
