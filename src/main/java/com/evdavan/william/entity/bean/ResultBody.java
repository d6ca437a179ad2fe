package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * Reply wrapper of every server Method: {"result":200,"value":...}. The value type is given by the
 * TypeReference the caller parses with; Java serialization works only when value is Serializable.
 */
public class ResultBody<T> implements Serializable {

    //错误码
    private Integer result;

    //返回值
    private T value;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
