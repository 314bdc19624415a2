package com.xuan.xuanhttplibrary.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for the HTTP helper library's callback base: parses the reply off the main thread and
 * delivers the result, or the failure, on it.
 */
public abstract class AbstractCallback<T> implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final Class<T> mClazz;

    protected AbstractCallback(Class<T> clazz) {
        mClazz = clazz;
    }

    public abstract void onError(Call call, Exception e);

    /**
     * Turns the reply into the result; the returned task delivers it on the main thread.
     */
    protected abstract Runnable parse(JSONObject json);

    @Override
    public void onFailure(final Call call, final IOException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            MAIN.post(parse(JSON.parseObject(response.body().string())));
        } catch (final Exception e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onError(call, e);
                }
            });
        } finally {
            response.close();
        }
    }
}
