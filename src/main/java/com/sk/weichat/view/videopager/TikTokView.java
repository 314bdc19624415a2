/*
 * Serves as a video player control overlay that hides the page's loading view when the player
 * reports STATE_PLAYING. findViewById searches only this view and its children, so the loading
 * view must sit inside this overlay in the layout. Other play states leave the loading view as it
 * is, and nothing here shows it again.
 */
package com.sk.weichat.view.videopager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.sk.weichat.R;

/**
 * A feed page's overlay; it hides the page's loading view once the video plays.
 */
public class TikTokView extends FrameLayout implements IControlComponent {
    /**
     * The two-argument constructor is the one used when the view is inflated from a layout.
     */
    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYING) {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }
}
