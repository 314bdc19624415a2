/*
 * Binds a list of video beans to full-page feed items and forwards each page's like toggles and
 * child clicks to listeners that the screen sets. The list passed in is kept by reference, so a
 * caller that appends to it must then notify the adapter as RecyclerView requires. The payload
 * form of onBindViewHolder does partial rebinds. An empty payload list redraws everything, while
 * "1" or "2" redraws only the praise part or the comment count. Each ViewHolder reports clicks
 * with getAdapterPosition, so listeners get the holder's current position even after items have
 * shifted.
 */
package com.sk.weichat.view.videopager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.VideoListBean;

import java.util.Collections;
import java.util.List;

/**
 * One feed page per video. Payload "1" rebinds the praise part of a page, "2" its comment count.
 */
public class TikTokAdapter extends RecyclerView.Adapter<TikTokAdapter.ViewHolder> {
    /**
     * The very list given to the constructor: screens append to it.
     */
    public List<VideoListBean> videos;
    /**
     * Used only to get a LayoutInflater when pages are created.
     */
    private final Context mContext;
    /**
     * May stay null; like toggles are then dropped in ViewHolder.liked and unLiked.
     */
    private OnLikedListener mOnLikedListener;
    /**
     * May stay null; clicks on the comment area and avatar are then ignored.
     */
    private OnItemChildClickListener mOnItemChildClickListener;

    public TikTokAdapter(Context context, List<VideoListBean> videos) {
        mContext = context;
        this.videos = videos;
    }

    public void setOnLikedListener(OnLikedListener listener) {
        mOnLikedListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the page its layout params while leaving it
        // to RecyclerView to add the view.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tik_tok, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Position must lie within videos; the adapter reads the shared list at bind time, so an
        // appended item is only drawn after a notify call.
        VideoListBean item = videos.get(position);
        if (payloads.isEmpty()) {
            holder.nickname.setText("@" + item.getNickname());
            // A missing body sets null text, which clears any text left from the bean this
            // recycled holder showed before.
            holder.text.setText(item.getBody() == null ? null : item.getBody().getText());
        }
        // RecyclerView may merge several payloads into one list, so ["1", "2"] rebinds both the
        // praise part and the comment count in one pass.
        if (payloads.isEmpty() || payloads.contains("1")) {
            // The like is shown only when isPraise is exactly "1"; null or any other value shows
            // it unliked.
            holder.likeButton.setLiked("1".equals(item.getIsPraise()));
            // Count must be non-null here, or reading the praise count throws.
            holder.praise.setText(item.getCount().getPraise());
        }
        if (payloads.isEmpty() || payloads.contains("2")) {
            holder.comment.setText(item.getCount().getComment());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Delegates with an empty payload list so that plain binds run the same full-bind branch.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero pages instead of throwing.
        return videos == null ? 0 : videos.size();
    }

    /**
     * Positions come from getAdapterPosition and can be RecyclerView.NO_POSITION (-1) for a holder
     * whose item was just removed.
     */
    public interface OnLikedListener {
        void liked(LikeButton likeButton, int position);

        void unLiked(LikeButton likeButton, int position);
    }

    /**
     * One callback serves both the comment area and the avatar, so implementations tell them apart
     * by the view's id.
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(TikTokAdapter adapter, View view, int position);
    }

    /**
     * Set as the tag of its item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnLikeListener {
        public TikTokView mTikTokView;
        public FrameLayout mPlayerContainer;
        public View loading;
        TextView nickname;
        TextView text;
        TextView praise;
        TextView comment;
        LikeButton likeButton;

        ViewHolder(View itemView) {
            super(itemView);
            // Code that holds only the page view, such as TestApp.playing, casts this tag back to
            // the holder to reach mPlayerContainer.
            itemView.setTag(this);
            mTikTokView = itemView.findViewById(R.id.tiktok_view);
            mPlayerContainer = itemView.findViewById(R.id.container);
            loading = itemView.findViewById(R.id.loading);
            nickname = itemView.findViewById(R.id.tv_nickname);
            text = itemView.findViewById(R.id.tv_text);
            praise = itemView.findViewById(R.id.tv_praise);
            comment = itemView.findViewById(R.id.tv_comment);
            likeButton = itemView.findViewById(R.id.like_button);
            // The holder itself is the like listener, so each toggle is reported with this
            // holder's current adapter position.
            likeButton.setOnLikeListener(this);
            itemView.findViewById(R.id.ll_comment).setOnClickListener(this);
            itemView.findViewById(R.id.iv_headPic).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemChildClickListener != null) {
                // TikTokAdapter.this is needed because ViewHolder is an inner class and the
                // callback takes the adapter, not the holder.
                mOnItemChildClickListener.onItemChildClick(TikTokAdapter.this, view, getAdapterPosition());
            }
        }

        @Override
        public void liked(LikeButton likeButton) {
            if (mOnLikedListener != null) {
                mOnLikedListener.liked(likeButton, getAdapterPosition());
            }
        }

        @Override
        public void unLiked(LikeButton likeButton) {
            if (mOnLikedListener != null) {
                mOnLikedListener.unLiked(likeButton, getAdapterPosition());
            }
        }
    }
}
