package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * Stand-in for the video player library's player view. It decodes nothing: it keeps the URL, the
 * looping flag and the play state, and tells its controller of each state change. Like a real
 * player, start() prepares first and reaches playing a moment later.
 *
 * @param <P> the player engine of the real library, unused here
 */
public class VideoView<P> extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private String mUrl;
    private boolean mLooping;
    private int mScreenScaleType;
    private int mCurrentPlayState = STATE_IDLE;
    private BaseVideoController mVideoController;

    public VideoView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Only stored; no code here reads this flag or the scale type.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
    }

    /**
     * Unlike the library, an earlier controller is not removed first.
     */
    public void setVideoController(BaseVideoController controller) {
        mVideoController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the library, which resumes a paused player here, this always goes back to preparing.
     */
    public void start() {
        if (mUrl == null) {
            return;
        }
        setPlayState(STATE_PREPARING);
        post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPlayState == STATE_PREPARING) {
                    setPlayState(STATE_PLAYING);
                }
            }
        });
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mCurrentPlayState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return mCurrentPlayState == STATE_PLAYING;
    }

    /**
     * Returns whether the player took the back press; it would leave full screen, which this
     * stand-in never enters.
     */
    public boolean onBackPressed() {
        return false;
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }
}
