/*
 * Keeps a client id and a push flag in static fields shared across the process; clientid starts as
 * an empty string and hasPush as false until set.
 */
package com.evdavan.william.utils;

public class GTuiUtils {


    private static String clientid = "";
    private static boolean hasPush;


    public GTuiUtils() {
        super();
    }

    public static String getClientid() {
        return clientid;
    }

    public static void setClientid(String id) {
        clientid = id;
    }

    public static boolean isHasPush() {
        return hasPush;
    }

    public static void setHasPush(boolean bol) {
        hasPush = bol;
    }


}
