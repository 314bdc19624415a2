/*
 * Immutable, with size public and final; a raise of 20 on a limit of 50 posts size 20, not 70.
 */
package com.sk.weichat.event;

/**
 * Posted when a room's member limit has been raised by the given number.
 */
public class RoomSizeEvent {
    public final int size;

    public RoomSizeEvent(int size) {
        this.size = size;
    }
}
