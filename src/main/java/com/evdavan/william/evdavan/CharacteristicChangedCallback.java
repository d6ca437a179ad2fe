/*
 * Declares a single callback that hands over changed data as raw bytes.
 */
package com.evdavan.william.evdavan;

interface CharacteristicChangedCallback {
    void callback(byte[] buffer);
}
