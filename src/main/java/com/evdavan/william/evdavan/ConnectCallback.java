/*
 * Single-method callback that hands its implementer a busy flag and an int message id.
 */
package com.evdavan.william.evdavan;

/*
 * 连接完成时的回调接口
 */
interface ConnectCallback {
    void callback(boolean isBusy, int messageId);
}
