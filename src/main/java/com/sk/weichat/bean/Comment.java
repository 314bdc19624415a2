/*
 * Plain holder for one comment as the list and add replies give it: the author's nickname and the
 * text.
 */
package com.sk.weichat.bean;

public class Comment {
    private String nickname;
    private String body;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
