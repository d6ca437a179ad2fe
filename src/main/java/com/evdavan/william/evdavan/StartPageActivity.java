/*
 * Splash screen that uses saved preferences to decide whether to show one splash ad before it
 * opens LoginActivityEx and finishes itself. onCreate checks consent, a daily show limit stored as
 * date plus count, and Host.isfirst_start; if an ad is due it raises the day's count and picks the
 * AMPSSDK path or the CJMobileAd path by Host.guanggao_supplier. Each path initializes its SDK,
 * loads a splash into adsFrameLayout and moves to the login screen on failure or close. Lifecycle
 * methods share flags with the ad listeners so that the jump waits while the user is away from
 * this screen.
 */
package com.evdavan.william.evdavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cj.mobile.CJMobileAd;
import cj.mobile.CJSplash;
import cj.mobile.listener.CJInitListener;
import cj.mobile.listener.CJSplashListener;

import com.evdavan.william.MyApplication;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.LanguageUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import xyz.adscope.amps.AMPSSDK;
import xyz.adscope.amps.ad.splash.AMPSSplashAd;
import xyz.adscope.amps.ad.splash.AMPSSplashLoadEventListener;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSPrivacyConfig;
import xyz.adscope.amps.config.AMPSRequestParameters;
import xyz.adscope.amps.init.AMPSInitConfig;
import xyz.adscope.amps.init.inter.IAMPSInitCallback;
import xyz.adscope.amps.tool.util.AMPSScreenUtil;
import xyz.adscope.common.tool.LogUtil;

public class StartPageActivity extends Activity {
    /**
     * Passed to LanguageUtil before each jump; onCreate replaces it with the saved value, or with
     * null when none is saved.
     */
    String language="zh";
    AMPSSplashAd splash_beizi;
    /**
     * Set true by onResume and cleared by onPause; tells jumpWhenCanClick_beizi whether this
     * screen is in front.
     */
    public boolean canJumpImmediately_beizi = false;
    FrameLayout adsFrameLayout;
    /**
     * Set in onPause after a CJ ad click, so onClose leaves the jump to onResume instead of
     * navigating itself.
     */
    private boolean isOpenOther_lingye;
    private boolean isclick_lingye;
    CJSplash splash_lingye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanggao_kaiping);
        adsFrameLayout = findViewById(R.id.adsFl);
        try{
            //设置语言
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            language = sharedPreferences.getString("language",null);
            boolean agreeme = sharedPreferences.getBoolean("agreeme",false);
            // Default 1 selects the AMPSSDK path below; any other value selects the CJMobileAd
            // path.
            final int tencent_state =  sharedPreferences.getInt("guanggao_supplier",1);
            Host.guanggao_supplier = tencent_state;
            // Without consent (agreeme) or without any guanggao_max entry, no ad is shown and the
            // login screen opens at once.
            if(agreeme == false || !sharedPreferences.contains("guanggao_max")){
                Host.guanggao_show = 0;
                LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                startActivity(intent);
                finish();
            }else{
                //判断是否超出展示上限
                int guanggao_max =  sharedPreferences.getInt("guanggao_max",-1);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String d = df.format(Calendar.getInstance().getTime());
                String guanggao_dtcnt =  sharedPreferences.getString("guanggao_dtcnt",d + "0");
                // The stored value is the 10-character yyyy-MM-dd date followed by the count; if
                // its date part is not today it is reset to today plus "0", so the count restarts
                // each day. A value with today's date and suffix "3" gives dtcnt 3, one from
                // another day gives 0.
                guanggao_dtcnt = guanggao_dtcnt.substring(0,10).equals(d) ? guanggao_dtcnt : d + '0';
                int dtcnt = Integer.parseInt(guanggao_dtcnt.substring(10));
                // -1 means no limit. With guanggao_max 3 and dtcnt 3 no ad is shown; with dtcnt 2
                // the count is saved as 3 and an ad may run.
                if(guanggao_max != -1 && dtcnt >= guanggao_max){
                    Host.guanggao_show = 0;
                    //切换语言
                    LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                    Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                    startActivity(intent);
                    finish();
                }else{
                    //show ads and update dtcnt +1
                    try{
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The count is raised before the first-start check, so it grows even when
                        // Host.isfirst_start is false and no ad follows.
                        editor.putString("guanggao_dtcnt",d + (dtcnt + 1));
                        editor.apply();
                    }catch(Exception e){}
                    // Set before the first-start check, so it stays 1 even when the login screen
                    // then opens without an ad.
                    Host.guanggao_show = 1;
                    //是否首次打开
                    if(Host.isfirst_start == true){
                        //是
                        if(Host.guanggao_supplier == 1) crate_guanggao_beizi();//初始化
                        else crate_guanggao_lingye();
                    }else{
                        //否
                        //切换语言
                        LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                        Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }catch (Exception e){
            // Any exception in the checks above, such as a guanggao_dtcnt that substring or
            // parseInt rejects, falls back to no ad and the login screen.
            Host.guanggao_show = 0;
            Log.i("222222222222222", e.toString());
            //切换语言
            LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
            Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Entry point for the AMPSSDK path; logs and starts SDK initialization.
     */
    private void crate_guanggao_beizi() {
        LogUtil.i("bei2zi", "initAMPSSDK startinit");
        guanggao_init_beizi();
    }

    /**
     * Initializes AMPSSDK; success goes on to load the splash, failure goes straight to the login
     * screen.
     */
    private void guanggao_init_beizi() {
        AMPSSDK.init(StartPageActivity.this, new AMPSInitConfig.Builder()
                .setAppId("YOUR_AMPS_APP_ID")
                .setAppName("com.evdavan.william.evdavan")
                .setAMPSPrivacyConfig(new AMPSPrivacyConfig() {
                    // Leaves the phone-state decision to the default privacy config.
                    @Override
                    public boolean isCanUsePhoneState() {
                        return super.isCanUsePhoneState();
                    }
                })
                .build(), new IAMPSInitCallback() {
            @Override
            public void successCallback() {
                LogUtil.i("bei2zi", "initAMPSSDK successCallback");
                startkaiping_guanggao_beizi();
            }

            @Override
            public void failCallback(AMPSError ampsError) {
                LogUtil.i("bei2zi", "initAMPSSDK failCallback ampsError : " + ampsError.toString());
                LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Requests a splash sized to the whole screen with a 2000 ms server timeout; loading shows it
     * in adsFrameLayout, and dismissal goes through jumpWhenCanClick_beizi rather than jumping
     * directly.
     */
    private void startkaiping_guanggao_beizi(){
        AMPSRequestParameters splashRequestParameters = new AMPSRequestParameters.Builder()
                .setSpaceId("116106")
                .setTimeOut(2000) // 与服务器交互的超时时间
                .setWidth(AMPSScreenUtil.getScreenWidth(this))
                .setHeight(AMPSScreenUtil.getScreenHeight(this))
                .build();

        splash_beizi = new AMPSSplashAd(this, splashRequestParameters, new AMPSSplashLoadEventListener() {
            @Override
            public void onAmpsAdLoaded() {
                Log.e("amps_log_tag", " onAdLoad");
                if (splash_beizi != null) {
                    splash_beizi.show(adsFrameLayout);
                }
            }

            @Override
            public void onAmpsAdFailed(AMPSError ampsError) {
                Log.e("amps_log_tag", " onAdError code:" + ampsError.getCode() + "; message:" + ampsError.getMessage());
                LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAmpsAdShow() {
                Log.e("amps_log_tag", " onAmpsAdShow");
            }

            @Override
            public void onAmpsAdClicked() {
                Log.e("amps_log_tag", " onAmpsAdClicked");
            }

            @Override
            public void onAmpsAdDismiss() {
                Log.e("amps_log_tag", " onAmpsAdDismiss");
                jumpWhenCanClick_beizi();
            }
        });
        // splash_beizi is assigned before loadAd, so onAmpsAdLoaded finds it non-null when it
        // calls show.
        splash_beizi.loadAd();
    }
    /**
     * 如果此时用户可以跳转至下一页面，则尝试执行跳页操作，否则修改变量
     * 等待{@link #onResume()}调用
     */
    private void jumpWhenCanClick_beizi() {
        // Example: a dismissal while the screen is in front (flag set by onResume) navigates at
        // once; a dismissal after onPause cleared the flag only sets it, and the next onResume
        // makes the jump.
        Log.d("BeiZisDemo", "jumpWhenCanClick canJumpImmediately_beizi== " + canJumpImmediately_beizi);
        if (canJumpImmediately_beizi) { //true代表可以进入首页
            LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
            Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
            startActivity(intent);
            finish();
        } else {
            canJumpImmediately_beizi = true;
        }
    }

    /**
     * Entry point for the CJMobileAd path.
     */
    private void crate_guanggao_lingye() {
        guanggao_init_lingye();
    }

    /**
     * Sets up CJMobileAd and starts its initialization; the splash is requested from initSuccess
     * only, and initFailed resets guanggao_show to 0 before jumping to login.
     */
    private void guanggao_init_lingye() {
        CJMobileAd.setDebug(false);
        CJMobileAd.privacyCompliance(MyApplication.myApplication,true);
        CJMobileAd.emulatorShowAd(true);
        CJMobileAd.init(this,
                "YOUR_CJ_APP_ID",
                new CJInitListener() {
                    @Override
                    public void initFailed(String s) {
                        Host.guanggao_show = 0;
                        Log.e("ly_ad", "初始化失败："+s);
                        LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                        Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void initSuccess() {
                        // Width 0 means adsFrameLayout has not been measured yet, so the load
                        // waits for a layout pass and the ad gets a real size.
                        int adW = adsFrameLayout.getWidth();
                        if (adW == 0) {
                            adsFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    startkaiping_guanggao_lingye();
                                    //移除监听，避免每次获取宽高都会回调onGlobalLayout
                                    adsFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                        } else {
                            // Already measured: waits 200 ms on a worker thread, then runs the
                            // load on the UI thread through runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startkaiping_guanggao_lingye();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                });
        Log.e("cjdeviceId", CJMobileAd.getCJDeviceId(this));
        // setDataDirectorySuffix exists from API 28 (P), so it is called only there; any exception
        // is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix(Application.getProcessName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a splash sized to adsFrameLayout's current width and height. onLoad shows it,
     * onError leaves for the login screen, and onClose leaves only if no click sent the user
     * elsewhere.
     */
    private void startkaiping_guanggao_lingye(){
        Log.e("广告请求日志：","开屏调用start");
        splash_lingye = new CJSplash();
        splash_lingye.loadAd(this, "4a35812f2a79cbe9", adsFrameLayout.getWidth(),adsFrameLayout.getHeight(),new CJSplashListener(){
            @Override
            public void onShow() {
                Log.e("ly_ad", "onShow");
            }

            @Override
            public void onError(String s, String s1) {
                Log.e("ly_ad", "onError"+s+s1);
                LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoad() {
                Log.e("ly_ad", "onLoad");
                splash_lingye.showAd(StartPageActivity.this,adsFrameLayout);
            }

            @Override
            public void onClick() {
                Log.e("ly_ad", "onClick");
                // After a click, onPause marks isOpenOther_lingye so onClose does not navigate,
                // and onResume performs the jump instead.
                isclick_lingye = true;
            }

            @Override
            public void onClose() {
                Log.e("ly_ad", "onClose");
                if(!isOpenOther_lingye){
                    LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
                    Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases whichever splash ad was created; the other stays null.
        super.onDestroy();
        if (splash_beizi != null) {
            splash_beizi.destroy();
        }
        splash_beizi = null;
        if(splash_lingye!=null){
            splash_lingye.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen blocks an immediate AMPSSDK jump until onResume runs again.
        canJumpImmediately_beizi = false;
        if(isclick_lingye){
            isOpenOther_lingye = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume finds the flag false and only sets it; a later onResume after a
        // dismissal while paused performs the jump.
        if (canJumpImmediately_beizi) {
            jumpWhenCanClick_beizi();
        }
        canJumpImmediately_beizi = true;
        // Coming back after a CJ ad click goes straight to the login screen.
        if(isclick_lingye){
            LanguageUtil.changeAppLanguage(StartPageActivity.this, language);
            Intent intent = new Intent(getApplicationContext(), LoginActivityEx.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * 禁用手机物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home, so Back cannot close the splash before it jumps
        // by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Width in dp, rounded by +0.5 but kept as a float: 1080 px at density 3 gives 360.5. A
     * non-positive density is treated as 1.
     */
    public static float getScreenWidthDp(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        float dm = ctx.getResources().getDisplayMetrics().widthPixels / (density > 0 ? density : 1) + 0.5f;
        return dm;
    }

    public static float getScreenHeightDp(Context ctx) {
        // Height in dp through px2dip, which rounds to an int before the result becomes a float.
        float dm = px2dip(ctx, ctx.getResources().getDisplayMetrics().heightPixels);
        return dm;
    }

    public static int px2dip(Context ctx, float pxValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest int: 2340 px at density 3 gives 780.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从物理单位到像素(根据手机宽度拉伸(像素))
     */
    public static int dip2px(Context ctx, float dipValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, cast to 28.
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

}
