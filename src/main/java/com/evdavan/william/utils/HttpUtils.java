/*
 * Uses fastjson to parse the response into a map and checks only the top-level ID entry.
 * Unparseable input, a non-LOGIN type or a missing ID all give null.
 */
package com.evdavan.william.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class HttpUtils {

    /**
     * 默认类型
     */
    public static final int DEFAULT = 0;

    /**
     * 登录类型
     */
    public static final int LOGIN = 1;

    /**
     * 解析body体的信息,登录类型且含ID时返回原文,否则返回空
     */
    public static String parseBody(String result, int type){
        try {
            Map resultM = JSONObject.parseObject(result);
            //如果是登录类型，获取body体里的ID
            if (type==LOGIN){
                // An ID that parses as a Long or as text fails this cast, and the catch turns that
                // into null.
                Integer object  = (Integer) resultM.get("ID");
                if (object!=null){
                    return result;
                }
            }
        }catch (Exception e){
            return null;
        }
        return null;
    }


}
