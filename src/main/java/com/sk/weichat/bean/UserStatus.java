/*
 * Wraps the access token sent with each request as access_token.
 */
package com.sk.weichat.bean;

public class UserStatus {
    public final String accessToken;

    public UserStatus(String accessToken) {
        this.accessToken = accessToken;
    }
}
