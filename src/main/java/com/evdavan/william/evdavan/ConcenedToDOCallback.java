/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.evdavan.william.evdavan;

interface ConcenedToDOCallback {
    void callback();
}
