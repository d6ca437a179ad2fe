package com.evdavan.william.vo;

import java.io.Serializable;

/**
 * Base of the requests posted as JSON (fastjson JSON.toJSON): carries the login id, sent as key
 * "loginid". Serializable so that subclasses that are Serializable keep it too.
 */
public class BaseRequest implements Serializable {

    private String loginid;

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }
}
