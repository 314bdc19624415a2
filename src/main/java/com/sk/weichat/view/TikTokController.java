/*
 * Adds nothing to BaseVideoController except the constructor, so all its behaviour comes from the
 * player library's base class.
 */
package com.sk.weichat.view;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * The feeds' player controller: it draws nothing itself and tells each page's TikTokView of the
 * play state.
 */
public class TikTokController extends BaseVideoController {
    public TikTokController(Context context) {
        super(context);
    }
}
