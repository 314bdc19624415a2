/*
 * Every nested class is Serializable as well, so a whole post, with its body, videos and counts,
 * can be put in a Bundle or Intent; a nested field of a type that is not Serializable would make
 * that fail at runtime. Body holds the post's text and videos, Count its totals. All values stay
 * strings, so numeric work always needs a parse first.
 */
package com.sk.weichat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the video feeds, as the server sends it. Counts and the praise flag ("1" or "0")
 * are strings.
 */
public class VideoListBean implements Serializable {
    private String msgId;
    private String userId;
    private String nickname;
    /**
     * Being a string, the flag must be compared by content, for example "1".equals(isPraise), and
     * not parsed as a boolean.
     */
    private String isPraise;
    /**
     * BusinessCircleActivity reads the body text and the Count totals of every post it lists.
     */
    private Body body;
    private Count count;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    /**
     * The post's content: the caption text and the attached videos.
     */
    public static class Body implements Serializable {
        private String text;
        private List<VideoList> videos;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<VideoList> getVideos() {
            return videos;
        }

        public void setVideos(List<VideoList> videos) {
            this.videos = videos;
        }
    }

    /**
     * One attached video, known only by its oUrl; the getter and setter keep that name's casing,
     * as getoUrl and setoUrl.
     */
    public static class VideoList implements Serializable {
        private String oUrl;

        public String getoUrl() {
            return oUrl;
        }

        public void setoUrl(String oUrl) {
            this.oUrl = oUrl;
        }
    }

    /**
     * Totals kept as strings, so arithmetic needs a parse first: "12" must become 12 before one is
     * added.
     */
    public static class Count implements Serializable {
        private String praise;
        private String comment;

        public String getPraise() {
            return praise;
        }

        public void setPraise(String praise) {
            this.praise = praise;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
