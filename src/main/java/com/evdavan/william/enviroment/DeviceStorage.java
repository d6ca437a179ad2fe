/*
 * Declares a single private static String, ckv, shared across the class rather than held per
 * instance.
 */
package com.evdavan.william.enviroment;

public class DeviceStorage {
    private static String ckv;
}
