package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the HTTP helper library's reply whose data is one object.
 */
public class ObjectResult<T> extends Result {
    private final T data;

    public ObjectResult(JSONObject json, T data) {
        super(json);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
