/*
 * Joins one base URL with fixed relative paths once, at construction, into public final fields
 * that callers read directly, so a changed base only shows in a new instance.
 */
package com.sk.weichat;

/**
 * The API server's URLs, all under one base URL.
 */
public class AppConfig {
    public final String VIDEO_LIST;
    public final String USER_POSTS;
    public final String MSG_PRAISE_ADD;
    public final String MSG_PRAISE_DELETE;
    public final String MSG_COMMENT_LIST;
    public final String MSG_COMMENT_ADD;
    public final String SET_PAY_PASSWORD;
    public final String PAY_ROOM_SIZE;

    /**
     * No separator is added between base and path, so the base must end with its own slash: base
     * "x/" makes VIDEO_LIST "x/video/list".
     */
    public AppConfig(String apiUrl) {
        VIDEO_LIST = apiUrl + "video/list";
        USER_POSTS = apiUrl + "user/posts";
        MSG_PRAISE_ADD = apiUrl + "video/praise/add";
        MSG_PRAISE_DELETE = apiUrl + "video/praise/delete";
        MSG_COMMENT_LIST = apiUrl + "video/comment/list";
        MSG_COMMENT_ADD = apiUrl + "video/comment/add";
        SET_PAY_PASSWORD = apiUrl + "user/payPassword/set";
        PAY_ROOM_SIZE = apiUrl + "room/size/pay";
    }
}
