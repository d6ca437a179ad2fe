/*
 * Bean of push-related properties that, unlike the other requests, does not extend BaseRequest, so
 * its serialized form has no loginid key. id and idx are boxed Integers, so one left unset stays
 * null instead of 0 and can be told apart from a real 0.
 */
package com.evdavan.william.vo;

/**
 * Push-client registration and app-version query sent to the push URL. It carries no login id.
 */
public class GetuiRequest {

    private String clientid;
    private String deviceType;
    private Integer id;
    private Integer idx;
    /**
     * On log-out the account tests expect this to be "0", sent together with the account's id.
     */
    private String status;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
