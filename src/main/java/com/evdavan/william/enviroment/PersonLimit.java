/*
 * A mutable holder of int flags with no methods, whose callers set and read the public fields
 * directly. The fields are grouped by name prefix, each group led by a bare field such as ele
 * followed by fields like ele_add.
 */
package com.evdavan.william.enviroment;

/**
 * 权限
 */
public class PersonLimit {

    /**
     * No field has an initializer, so each is 0 until a caller assigns it.
     */
    public int home;
    public int home_selhis;
    public int home_chart;
    public int home_editpsw;
    public int home_editpay;
    public int home_edituser;

    public int user;
    public int user_add;
    public int user_edit;
    public int user_bind;
    public int user_del;
    public int user_rst;

    public int group;
    public int group_add;
    public int group_edit;
    public int group_del;
    public int group_bind;

    public int ele;
    public int ele_add;
    public int ele_edit;
    public int ele_del;
    public int ele_sell;
    public int ele_clear;
    public int ele_ratio;
    public int ele_sellhis;
    public int ele_orderhis;
    public int ele_instant;
    public int ele_pwgt;
    public int ele_setpub;
    public int ele_setuser;
    public int ele_pubhis;
    public int ele_on;
    public int ele_off;

    /**
     * The wat group repeats most ele names but has no counterparts to ele_ratio, ele_instant or
     * ele_pwgt.
     */
    public int wat;
    public int wat_add;
    public int wat_edit;
    public int wat_del;
    public int wat_sell;
    public int wat_clear;
    public int wat_sellhis;
    public int wat_orderhis;
    public int wat_setpub;
    public int wat_setuser;
    public int wat_pubhis;
    public int wat_on;
    public int wat_off;

    public int room;
    public int room_add;
    public int room_edit;
    public int room_del;
    public int room_dev;
    public int room_devset;
    public int room_checkin;
    public int room_checkout;
    public int room_sellhis;
    public int room_sell;
    public int room_unout;
    public int room_out;
    public int room_bill;
    public int room_recod;

    public int price;
    public int price_add;
    public int price_edit;
    public int price_del;

    /**
     * payby stands alone, with no prefixed fields after it.
     */
    public int payby;

}
