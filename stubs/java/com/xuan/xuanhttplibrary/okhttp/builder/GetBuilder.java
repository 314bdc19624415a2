package com.xuan.xuanhttplibrary.okhttp.builder;

import com.xuan.xuanhttplibrary.okhttp.callback.AbstractCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.ByteString;

/**
 * Stand-in for the HTTP helper library's GET request builder.
 */
public class GetBuilder {
    private final OkHttpClient client;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public GetBuilder(OkHttpClient client) {
        this.client = client;
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    /**
     * Signs a paying request: the server checks secret = md5(md5(password) + money + time) against
     * the pay password it keeps, so the password itself is never sent.
     */
    public GetBuilder addSecret(String password, String money) {
        String time = String.valueOf(System.currentTimeMillis());
        params.put("time", time);
        params.put("secret", md5(md5(password) + money + time));
        return this;
    }

    public GetBuilder build() {
        return this;
    }

    public void execute(AbstractCallback<?> callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(callback);
    }

    private static String md5(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
