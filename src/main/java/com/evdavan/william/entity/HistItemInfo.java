package com.evdavan.william.entity;

import java.io.Serializable;

/**
 * One row of the history table: the period label and its values. value starts empty, not null,
 * because GetRecordResponse appends "," plus each series value and then drops the leading comma.
 */
public class HistItemInfo implements Serializable {

    private String datetime = "";
    private String value = "";

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
