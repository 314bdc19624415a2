package com.sk.weichat.event;

/**
 * Posted when a comment has been added to the video whose comment sheet is open.
 */
public class CommentEvent {
}
