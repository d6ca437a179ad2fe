/*
 * Routes every ad request through one shared static list of channels. Channels are added with
 * addChannel and initialized with initChannels; each load method then swaps the caller's context
 * for the application context, reports a request event, and hands the config, the listener and the
 * same channel list to a new loader for that ad type. When the caller passed an Activity, each
 * load also asks AppMonitor to register its lifecycle listener on that Activity's Application. Any
 * throwable raised while starting a load goes to the listener's failure callback instead of the
 * caller. Channels added after initChannels has run are not initialized by that earlier call.
 */
package com.bririvan.sdk.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMSplashAdListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告加载入口管理. 用于初始化渠道以及加载各类广告
 */
public class AdLoaderManager {

    //渠道集合
    private static List<AbstractChannel> channels = new ArrayList<>();

    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private AdLoaderManager() {
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, which creates
     * INSTANCE lazily, and class initialization runs just once even when several threads call at
     * the same time.
     */
    private static class SingletonHolder {
        private static final AdLoaderManager INSTANCE = new AdLoaderManager();

        public static AdLoaderManager getInstance() {
            return INSTANCE;
        }
    }

    public static AdLoaderManager getInstance() {
        return AdLoaderManager.SingletonHolder.getInstance();
    }

    /**
     * Returns the static list itself, not a copy, as a raw List, so callers must cast it, as
     * requestPermissions2 does. Any change made through it affects every later load.
     */
    public static List getChannels() {
        return channels;
    }

    /**
     * Takes no null or duplicate check, so the same channel added twice is initialized twice and
     * offered to every loader twice.
     */
    public void addChannel(AbstractChannel abstractChannel) {
        channels.add(abstractChannel);
    }

    /**
     * 初始化渠道sdk
     */
    public void initChannels(Context context, DMConfig config) {
        // The inner catch keeps one failing channel from stopping initialization of the rest. The
        // outer catch logs failures of the loop itself, such as a ConcurrentModificationException
        // if the list changes during iteration.
        try {
            Logger.error("======渠道->initChannelSdk()======" + channels.size());
            for (AbstractChannel channel : channels) {
                try {
                    channel.initChannelSdk(context, config);
                } catch (Throwable t) {
                    Logger.error(channel.name() + " 渠道initChannelSdk()异常 : " + t.toString());
                }
            }
        } catch (Throwable e) {
            Logger.error("渠道initChannelSdk()异常 : " + e.toString());
        }
    }

    /**
     * 请求必要权限 主线程
     */
    public void requestPermissions2(final Activity activity) {
        try {
            Logger.error("======渠道->requestPermissions()======");
            // Permission requests for every channel run on the main thread, and the lifecycle
            // listener is registered only after all of them. A null activity throws here and is
            // only logged by the outer catch.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AbstractChannel channel : (List<AbstractChannel>) AdLoaderManager.getChannels()) {
                        try {
                            channel.requestPermissions(activity);
                        } catch (Throwable t) {
                            Logger.error(channel.name() + " 渠道requestPermissions()异常 : " + t.toString());
                        }
                    }
                    //注册应用生命周期监听
                    AppMonitor.registerLifecycleCallbacks(activity.getApplication());
                }
            });
        } catch (Throwable e) {
            Logger.error("渠道requestPermissions()异常 : " + e.toString());
        }
    }

    /**
     * 开屏广告
     */
    public void loadSplashAd(Context context, DMAdConfig config, DMSplashAdListener splashAdListener) {
        try {
            // The original context is kept because the next line replaces it, and the Activity
            // check below still needs the caller's object. A null context throws at
            // getApplicationContext, and the catch reports it through the listener.
            final Context callerContext = context;
            context = context.getApplicationContext();
            // The request event is reported before loading starts, so it is sent even when the
            // loader then fails.
            reportAdEvent(context, 60002, config.getCodeId(), "上报-请求开屏广告事件->");
            // A new loader is created per request, so requests share only the channel list, not
            // loader state.
            new SplashAdLoader().load(context, config, channels, splashAdListener);
            //注册应用生命周期监听
            if (callerContext != null && callerContext instanceof Activity) {
                AppMonitor.registerLifecycleCallbacks(((Activity) callerContext).getApplication());
            }
        } catch (Throwable e) {
            // With a null listener the failure is silently dropped.
            if (splashAdListener != null) {
                splashAdListener.onLoadFail(ErrorResult.failed(), "开屏广告请求异常 : " + e.toString());
            }
        }
    }

    /**
     * 信息流广告
     */
    public void loadInfoFlowAd(Context context, DMAdConfig config, DMLoadTemplateAdListener infoFlowAdListener) {
        try {
            // Same sequence as loadSplashAd, with event ID 20005 and the template listener's
            // onFailed for errors.
            final Context callerContext = context;
            context = context.getApplicationContext();
            reportAdEvent(context, 20005, config.getCodeId(), "上报-请求信息流广告事件->");
            new InfoFlowAdLoader().load(context, config, channels, infoFlowAdListener);
            //注册应用生命周期监听
            if (callerContext != null && callerContext instanceof Activity) {
                AppMonitor.registerLifecycleCallbacks(((Activity) callerContext).getApplication());
            }
        } catch (Throwable e) {
            if (infoFlowAdListener != null) {
                infoFlowAdListener.onFailed(ErrorResult.failed(),
                        "信息流广告请求异常 : " + e.toString());
            }
        }
    }

    /**
     * 加载横幅广告
     */
    public void loadBannerAd(Context context, DMAdConfig config, DMLoadTemplateAdListener bannerAdListener) {
        try {
            // Same sequence as loadSplashAd, with event ID 40001 and onFailed for errors.
            final Context callerContext = context;
            context = context.getApplicationContext();
            reportAdEvent(context, 40001, config.getCodeId(), "上报-请求Banner广告事件->");
            new BannerAdLoader().load(context, config, channels, bannerAdListener);
            //注册应用生命周期监听
            if (callerContext != null && callerContext instanceof Activity) {
                AppMonitor.registerLifecycleCallbacks(((Activity) callerContext).getApplication());
            }
        } catch (Throwable e) {
            if (bannerAdListener != null) {
                bannerAdListener.onFailed(ErrorResult.failed(),
                        "Banner广告请求异常 : " + e.toString());
            }
        }
    }

    /**
     * 加载插屏广告
     */
    public void loadInterstitialAd(Context context, DMAdConfig config, DMLoadTemplateAdListener interstitialAdListener) {
        try {
            // Same sequence as loadSplashAd, with event ID 50001 and onFailed for errors.
            final Context callerContext = context;
            context = context.getApplicationContext();
            reportAdEvent(context, 50001, config.getCodeId(), "上报-请求插屏广告事件->");
            new InterstitialAdLoader().load(context, config, channels, interstitialAdListener);
            //注册应用生命周期监听
            if (callerContext != null && callerContext instanceof Activity) {
                AppMonitor.registerLifecycleCallbacks(((Activity) callerContext).getApplication());
            }
        } catch (Throwable e) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onFailed(ErrorResult.failed(),
                        "插屏广告请求异常 : " + e.toString());
            }
        }
    }

    /**
     * 加载激励视频
     */
    public void loadRewardAd(Context context, DMAdConfig config, DMRewardAdListener rewardAdListener) {
        try {
            final Context callerContext = context;
            context = context.getApplicationContext();
            //竖屏激励视频上报事件ID: 10002
            int eventId = OpenUtils.isVertical(context) ? 10002 : 70001;
            // The event ID depends on orientation, read from the application context: when
            // OpenUtils.isVertical returns true the ID is 10002, otherwise 70001.
            reportAdEvent(context, eventId, config.getCodeId(), "上报-请求激励视频广告事件->");
            new RewardAdLoader().load(context, config, channels, rewardAdListener);
            //注册应用生命周期监听
            if (callerContext != null && callerContext instanceof Activity) {
                AppMonitor.registerLifecycleCallbacks(((Activity) callerContext).getApplication());
            }
        } catch (Throwable e) {
            if (rewardAdListener != null) {
                rewardAdListener.onLoadFail(ErrorResult.failed(),
                        "激励视频广告请求异常 : " + e.toString());
            }
        }
    }

    /**
     * Every load method reports through here to one fixed endpoint, passing null as the fifth
     * argument of EventReporter.report.
     */
    public final void reportAdEvent(Context context, int eventId, String codeId, String msg) {
        EventReporter.report(context, eventId, "https://sdk-track.example/union/rawreq", codeId, null, msg);
    }
}
