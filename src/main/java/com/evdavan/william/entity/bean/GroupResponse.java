package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * One meter group: its index and name. Handed to the group sub-admin screen as the "groupInfo"
 * extra, so it is Serializable.
 */
public class GroupResponse implements Serializable {

    private Integer idx;
    private String name;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GroupResponse{idx=" + idx + ", name='" + name + "'}";
    }
}
