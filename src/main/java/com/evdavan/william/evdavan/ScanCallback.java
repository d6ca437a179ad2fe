/*
 * Callback interface with one method that takes an integer result.
 */
package com.evdavan.william.evdavan;

interface ScanCallback {
    void callback(int result);
}
