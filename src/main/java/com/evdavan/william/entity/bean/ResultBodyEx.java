/*
 * Generic envelope pairing an Integer result with a payload of any type T; Java serialization
 * succeeds only if val's runtime object is itself serializable.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class ResultBodyEx <T> implements Serializable {

    //错误码
    private Integer result;

    //返回值
    private T val;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public T getVal() {
        return val;
    }

    public void setVal(T val) {
        this.val = val;
    }

}
