package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * Stand-in for the HTTP helper library's callback for a reply whose data is one object.
 */
public abstract class BaseCallback<T> extends AbstractCallback<T> {
    public BaseCallback(Class<T> clazz) {
        super(clazz);
    }

    public abstract void onResponse(ObjectResult<T> result);

    @Override
    protected Runnable parse(JSONObject json) {
        final ObjectResult<T> result = new ObjectResult<>(json, json.getObject("data", mClazz));
        return new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        };
    }
}
