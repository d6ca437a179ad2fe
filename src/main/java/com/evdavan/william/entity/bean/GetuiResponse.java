package com.evdavan.william.entity.bean;

/**
 * Reply of the push-client registration: the index the server stored the client under.
 */
public class GetuiResponse {

    private Integer idx;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }
}
