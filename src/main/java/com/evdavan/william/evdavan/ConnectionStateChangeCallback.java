/*
 * Single-method callback that hands its implementer a single boolean connect flag.
 */
package com.evdavan.william.evdavan;

/*
 * 连接状态改变时的回调接口
 */
interface ConnectionStateChangeCallback {
    void callback(boolean isConnect);
}
