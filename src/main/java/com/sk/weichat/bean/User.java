/*
 * Immutable pair of id and nickname; CoreManager.getSelf builds one from preferences, so either
 * may be null before sign-in.
 */
package com.sk.weichat.bean;

public class User {
    private final String userId;
    private final String nickName;

    public User(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
