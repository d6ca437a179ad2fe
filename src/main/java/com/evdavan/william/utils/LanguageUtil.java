/*
 * Maps a language code to a locale, records an index in Host.lanuage (0 Chinese, 1 English, 2
 * Vietnamese) and pushes the locale into the activity's resource configuration.
 */
package com.evdavan.william.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.evdavan.william.enviroment.Host;

import java.util.Locale;

public class LanguageUtil {

    /*
    这里可以理解为切换语言的总开关
     */
    public static void changeAppLanguage(Activity mActivity, String strLanguage) {
        //除中文和越南语外的语言为英语
        //获取应用系统资源
        Resources resources = mActivity.getResources();
        Configuration configuration = resources.getConfiguration();
        //获取系统默认语言
        if (strLanguage == null || strLanguage.equals("")) {
            // Null or empty input falls back to the device language. For example, a device set to
            // fr reaches the final else and gets English with index 1.
            strLanguage = Locale.getDefault().getLanguage();
        }

        if (strLanguage.equals("zh")) {
            Host.lanuage = 0;
            configuration.setLocale(Locale.CHINESE);
        } else if (strLanguage.equals("en")) {
            //设置英语为首选
            Host.lanuage = 1;
            configuration.setLocale(Locale.ENGLISH);
        } else if (strLanguage.equals("vi")) {
            Host.lanuage = 2;
            configuration.setLocale(new Locale("vi"));
        } else {
            Host.lanuage = 1;
            configuration.setLocale(Locale.ENGLISH);
        }
        // updateConfiguration changes the activity's Resources in place; text already on screen
        // keeps its old language until it is reloaded.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
