package com.evdavan.william.notification;

/**
 * Implemented by the list screens (groups, news, prices, multi-prices) so that their adapters can
 * ask them to reload after a row was changed.
 */
public interface IActivityUpData {

    void updateData();
}
