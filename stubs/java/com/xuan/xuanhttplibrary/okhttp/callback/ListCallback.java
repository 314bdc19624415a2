package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

/**
 * Stand-in for the HTTP helper library's callback for a reply whose data is a list.
 */
public abstract class ListCallback<T> extends AbstractCallback<T> {
    public ListCallback(Class<T> clazz) {
        super(clazz);
    }

    public abstract void onResponse(ArrayResult<T> result);

    @Override
    protected Runnable parse(JSONObject json) {
        JSONArray data = json.getJSONArray("data");
        final ArrayResult<T> result = new ArrayResult<>(json, data == null ? null : data.toJavaList(mClazz));
        return new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        };
    }
}
