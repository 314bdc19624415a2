/*
 * Carries a post's new praise flag and count, keyed by msgId, so any copy of that post can be
 * brought up to date.
 */
package com.sk.weichat.event;

public class PraiseEvent {
    public final String msgId;
    public final String isPraise;
    public final String praiseCount;

    public PraiseEvent(String msgId, String isPraise, String praiseCount) {
        this.msgId = msgId;
        this.isPraise = isPraise;
        this.praiseCount = praiseCount;
    }
}
