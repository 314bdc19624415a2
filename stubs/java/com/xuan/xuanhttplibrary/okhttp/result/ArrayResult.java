package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in for the HTTP helper library's reply whose data is a list.
 */
public class ArrayResult<T> extends Result {
    private final List<T> data;

    public ArrayResult(JSONObject json, List<T> data) {
        super(json);
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }
}
