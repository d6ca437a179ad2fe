/*
 * Holds static helpers for UTF-8 URL encoding and decoding and for a one-shot JSON POST.
 * downTokenAtOnce posts the login id from Host and a given metid to a URL from Host.
 * GetDeleteUserCallback parses the reply body into a fastjson JSONObject and logs on success.
 */
package com.evdavan.william.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class UrlUtils {
    /**
     * Charset name passed to both URLEncoder and URLDecoder.
     */
    private static final String ENCODE = "utf-8";

    /**
     * URL 解码
     *
     * @return String
     */
    public static String getURLDecoderString(String str) {
        // Null input returns "" without decoding, and "a+b%20c" decodes to "a b c". Only
        // UnsupportedEncodingException is caught, which leaves the result as "". An
        // IllegalArgumentException from a malformed escape, such as a trailing "%", reaches the
        // caller.
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLDecoder.decode(str, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String getURLEncoderString(String str) {
        // Form-encodes, so a space becomes "+" and reserved characters become %XX of their UTF-8
        // bytes; for example "a b&c" gives "a+b%26c". Null gives "".
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLEncoder.encode(str, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends the body {"loginid": ..., "metid": ...} as application/json, with connect, read and
     * write timeouts of 5000 ms each for this call only. The outcome goes to
     * GetDeleteUserCallback, and nothing is returned to the caller.
     */
    public static void downTokenAtOnce(String metid)
    {

        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());
        obj.put("metid",metid);
        try {
            OkHttpUtils
                    .postString()
                    .url(Host.getdownTokenAtOnceUrl())
                    .content(obj.toJSONString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .connTimeOut(5000)
                    .readTimeOut(5000)
                    .writeTimeOut(5000)
                    .execute(new GetDeleteUserCallback());
        }catch (Exception ex)
        {
        }

    }
    /**
     * Declared over Map because fastjson's JSONObject implements Map, so the parsed object can be
     * returned directly.
     */
    static public class GetDeleteUserCallback extends Callback<Map>
    {


        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Stays null if the body cannot be read or parsed, so the returned Map may be null.
            JSONObject jsonObject = null;
            try {
                String resSrt = response.body().string();
                response.headers().toString();
                jsonObject= JSONObject.parseObject(resSrt);
            }catch (Exception e)
            {

            }

            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(Map map, int id) {
            // Only logs; the parsed map is not read.
            Log.e("TAG", "onResponse：complete");
        }
    }
}
