package com.dueeeke.videoplayer.controller;

/**
 * Stand-in for the video player library's control component: a view told of the player's state.
 */
public interface IControlComponent {
    void onPlayStateChanged(int playState);
}
