/*
 * Sets up app-wide state when the process starts: it keeps the instance in a static field, creates
 * a high-importance notification channel on Android 8.0 and later, initializes the push SDK and
 * installs a shared OkHttp client. registerPush, which is called separately, registers with the
 * cloud push service. On success it stores the device id in GTuiUtils, in Host and in default
 * shared preferences. When GTuiUtils has no push flag yet, it posts that id to Host.getGetuiUrl(),
 * and GTuiCallback parses the reply. registerPush and GTuiCallback read the static field, so
 * onCreate must have run before either is used.
 */
package com.evdavan.william;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.evdavan.william.entity.bean.GetuiResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.service.MyMessageIntentService;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.GTuiUtils;
import com.evdavan.william.vo.GetuiRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class MyApplication extends Application {
    public static MyApplication myApplication;

    public MyApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, before the push SDK and the HTTP client are set up, so any later code
        // that reads the static field gets this instance.
        myApplication = this;
        createNotificationChannel();
        PushServiceFactory.init(this);
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        // These 10 000 ms connect and read timeouts apply to every OkHttpUtils request by default;
        // postGtui sets its own 5000 ms values on its call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 推送注册
     */
    public void registerPush() {

        final Context applicationContext = myApplication;
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // 通用推送通道代码
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("Init", "init cloudchannel success");
                String deviceId = pushService.getDeviceId();
                // Only a non-empty id is saved; an empty id leaves any earlier client id in place,
                // and the check below can still post that older id.
                if (!deviceId.equals("")) {
                    GTuiUtils.setClientid(deviceId);
                    Host.setClientid(deviceId);
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("clientid", deviceId);
                    editor.apply();
                }
                // The flag is set to true before posting, so a later success callback in the same
                // process does not post a second time. Posting also requires a non-null Host id
                // and a non-empty stored client id.
                if (!GTuiUtils.isHasPush() && Host.getId() != null && !GTuiUtils.getClientid().equals("")) {
                    GTuiUtils.setHasPush(true);
                    postGtui();
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("Init", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // These settings run right after register is called and do not wait for its callback.
        pushService.setLogLevel(Log.VERBOSE);
        // 注册带回调的消息接收
        pushService.setPushIntentService(MyMessageIntentService.class);
        // 注册小米推送
        MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // 注册华为推送
        HuaWeiRegister.register(myApplication);
        // 注册VIVO推送
        VivoRegister.register(applicationContext);

        // 注册OPPO推送
        OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        // 注册魅族推送
        MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    private void createNotificationChannel() {
        // 创建NotificationChannel
        // 兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelName = getString(R.string.gaojingtongzhi);
            String channelDescription = getString(R.string.dishengyuliang) + "，" + getString(R.string.lixiandenggaojington);
            // Notifications meant to use these settings must be posted with this same channel id,
            // "1".
            String channelId = "1";
            int channelImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads the array as alternating wait and vibrate durations in milliseconds:
            // wait 100, vibrate 200, wait 300, and so on, which adds up to 2800 ms in total.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    protected void postGtui() {
        // The request carries the stored client id and Host's id, plus the fixed values idx 999,
        // deviceType "0" and status "1". It is converted with fastjson into a JSONObject and then
        // serialized as the JSON body.
        GetuiRequest request = new GetuiRequest();
        request.setClientid(GTuiUtils.getClientid());
        request.setIdx(999);
        request.setId(Host.getId());
        request.setDeviceType("0");
        request.setStatus("1");
        JSONObject obj = (JSONObject) JSONObject.toJSON(request);
        OkHttpUtils.postString()
                .url(Host.getGetuiUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GTuiCallback());
    }


    public class GTuiCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // The body is read only once into a string, because the stream cannot be read twice.
            // That string is parsed two times: first as a plain map to check "result", and then,
            // only when the result is 200, as a typed ResultBody. For example,
            // {"result":200,"value":{"idx":5}} takes the typed path, while
            // {"result":401,"value":"..."} hands 401 and the value to ErrorCodeUtils. Any
            // exception is logged and swallowed, so the method returns null or the untyped map,
            // but it never throws.
            Map returnMap = null;
            try {
                String string = response.body().string();
                String headers = response.headers().toString();
                returnMap = JSONObject.parseObject(string);
                // The cast needs "result" to be an integer. A missing key or a value of another
                // type throws here, and the catch below handles it.
                if ((int) returnMap.get("result") == 200) {
                    ResultBody<GetuiResponse> resultBody = JSON.parseObject(string, new TypeReference<ResultBody<GetuiResponse>>() {
                    });
                    GetuiResponse getuiResponse = resultBody.getValue();
                    int idx = getuiResponse.getIdx();
                } else {
                    ErrorCodeUtils.getError(myApplication, (int) returnMap.get("result"), returnMap.get("value"));
                }
            } catch (Exception e) {
                Log.e("TAG", "parseNetworkResponse failed", e);
            }
            return returnMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(Map response, int id) {
            // Only logs. The parsed map is not used further.
            Log.e("TAG", "onResponse：complete");
        }
    }
}
