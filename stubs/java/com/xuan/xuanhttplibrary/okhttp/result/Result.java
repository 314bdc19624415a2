package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the HTTP helper library's reply: its result code (1 is success) and message.
 */
public class Result {
    private final int resultCode;
    private final String resultMsg;

    Result(JSONObject json) {
        resultCode = json.getIntValue("resultCode");
        resultMsg = json.getString("resultMsg");
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
