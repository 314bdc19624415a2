package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the like-button library: a solid square, red when liked and pale when not. A click
 * flips the state and tells the listener.
 */
public class LikeButton extends View implements View.OnClickListener {
    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setBackgroundColor(liked ? 0xFFE53935 : 0xCCFFFFFF);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void onClick(View v) {
        // Unlike the library, no animation plays; the listener is told the same way.
        setLiked(!liked);
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }
}
