/*
 * A single lazily made instance shared by all callers; getInstance ignores its Context argument.
 */
package com.sk.weichat.view;

import android.content.Context;

/**
 * Hands the player the URL to open. Nothing in the app preloads, so that is the video's own URL
 * and there is no task to cancel.
 */
public class PreloadManager {
    private static PreloadManager sPreloadManager;

    public static PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            sPreloadManager = new PreloadManager();
        }
        return sPreloadManager;
    }

    /**
     * Returns rawUrl unchanged, null included.
     */
    public String getPlayUrl(String rawUrl) {
        return rawUrl;
    }

    /**
     * The body is empty, so a call at any time has no effect.
     */
    public void removeAllPreloadTask() {
    }
}
