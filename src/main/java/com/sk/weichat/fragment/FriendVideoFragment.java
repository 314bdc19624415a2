/*
 * Shows a vertically paged feed of videos fetched from VIDEO_LIST with type 1, and plays one of
 * them at a time in a single shared VideoView. onActivityCreated requests page 0, and that reply
 * builds the TikTokAdapter through model(List). Later pages are appended when onPageSelected
 * reports the bottom while more pages remain. Each page change moves the shared player into the
 * selected item's holder through startPlay. Like and unlike clicks go through praiseOrCancel,
 * CommentEvent posts raise a comment count, and the play flag set by the parent decides whether
 * onResume resumes playback.
 */
package com.sk.weichat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.like.LikeButton;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.VideoListBean;
import com.sk.weichat.event.CommentEvent;
import com.sk.weichat.event.PraiseEvent;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.Utils;
import com.sk.weichat.view.OnViewPagerListener;
import com.sk.weichat.view.PreloadManager;
import com.sk.weichat.view.TikTokController;
import com.dueeeke.videoplayer.player.VideoView;
import com.sk.weichat.view.ViewPagerLayoutManager;
import com.sk.weichat.view.videopager.TikTokAdapter;
import com.sk.weichat.view.videopager.VideoInfoView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FriendVideoFragment extends EasyFragment implements VideoInfoView<VideoListBean>, TikTokAdapter.OnLikedListener {

    /**
     * Every item received so far, in page order. startPlay reads the bean to play from here by
     * adapter position, so it must stay aligned with the adapter's videos list, which gets the
     * same later pages appended.
     */
    private List<VideoListBean> mData;
    private PreloadManager mPreloadManager;
    private ViewPagerLayoutManager mLayoutManager;
    private VideoView mVideoView;
    private TikTokController mController;
    /**
     * Position whose page currently holds the playing VideoView. onPageSelected skips a restart
     * when it matches, and onPageRelease releases the player only then.
     */
    private int mCurPos;
    /**
     * Last selected page. startPlay() and a visible hint start playback from it.
     */
    private int mPosition;
    private RecyclerView mRecyclerView;
    private TikTokAdapter mTikTokAdapter;
    /**
     * Zero-based index sent as pageIndex. It is raised before each further request and lowered
     * again when that request fails.
     */
    private int page;
    /**
     * Items asked for per page. A reply shorter than this marks the end of the feed.
     */
    private static int PAGER_SIZE = 10;
    private boolean request_done = true;
    private boolean is_play = true;
    /**
     * Cleared once a reply brings fewer than PAGER_SIZE items or none. After that, onPageSelected
     * requests no further page.
     */
    private boolean more = true;
    /**
     * Set by the parent pager. onResume resumes the video only while it is true.
     */
    private boolean play = false;
    /**
     * Item index of the latest like or unlike click, read by praiseOrCancel.
     */
    private int position;
    /**
     * Index of the item whose child view was last clicked; CommentEvent updates that item.
     */
    private int pos;
    /**
     * True until startPlay runs once. While true, a visible hint calls startPlay and model does
     * not; afterwards a visible hint goes through onResume and model starts playback itself.
     */
    private boolean first = true;
    private boolean load = false;

    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean restore) {
        EventBus.getDefault().register(this);
        mPosition = 0;
        page = 0;
        mData = new ArrayList<>();
        loadData();
        initVideoView();
        initRecyclerView();

        mPreloadManager = PreloadManager.getInstance(getContext());

        // mPosition is 0 here, so this shows the first page.
        mRecyclerView.scrollToPosition(mPosition);
    }


    /**
     * One VideoView and one TikTokController serve every page. startPlay moves them between item
     * holders instead of creating a player per item.
     */
    private void initVideoView() {
        mVideoView = new VideoView<>(getContext());
        mVideoView.setLooping(true);
        mVideoView.setScreenScaleType(0);

        mController = new TikTokController(getContext());
        mVideoView.setVideoController(mController);
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        // Pages one item per screen vertically. Its listener reports selection and release by
        // adapter position.
        mLayoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                if (mCurPos == position) {
                    mVideoView.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // mPosition is stored even for a repeated selection, so later startPlay() calls
                // use the page the user is on.
                mPosition = position;
                if (mCurPos == position) {
                    return;
                }

                startPlay(position);

                // With PAGER_SIZE 10, a reply of 7 items clears more, and every later bottom is
                // ignored.
                if (!more) return;
                // A bottom reached while a request is in flight asks for nothing more.
                if (isBottom && request_done) {
                    page++;
                    loadData();
                }
            }
        });
    }

    /**
     * Only stores the flag. Playback changes when onResume or the parent's own calls follow.
     */
    public void setPlay(boolean play) {
        this.play = play;
    }

    public void releaseVideo() {
        if (mVideoView != null)
            mVideoView.release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (mVideoView != null) {
                mVideoView.pause();
            }
        } else {
            if (mData != null && mData.size() > 0) {
                if (first) {
                    startPlay(mPosition);
                } else {
                    onResume();
                }

            }
        }
    }

    /**
     * Moves the shared VideoView into the item holder taken from the page laid out at position and
     * starts it. Returns early while the adapter is not built yet or that page is not laid out with
     * a ViewHolder tag.
     */
    private void startPlay(int position) {
        // Cleared on the first call even when the method then returns early.
        if (first)
            first = false;
        if (mTikTokAdapter == null) {
            load = false;
            return;
        }
        View itemView = mLayoutManager.findViewByPosition(position);
        if (mRecyclerView == null) return;
        if (mRecyclerView.getChildCount() == 0) return;
        if (itemView == null) return;
        if (itemView.getTag() == null) return;

        TikTokAdapter.ViewHolder viewHolder = (TikTokAdapter.ViewHolder) itemView.getTag();
        // The player is released and detached from its old holder before it gets a new URL and
        // parent.
        mVideoView.release();
        Utils.removeViewFormParent(mVideoView);
        VideoListBean tiktokBean = mData.get(position);
        // An item without a body, or with an empty video list, skips setUrl.
        if (tiktokBean.getBody() != null && tiktokBean.getBody().getVideos().size() > 0) {
            String playUrl = PreloadManager.getInstance(getContext()).getPlayUrl(tiktokBean.getBody().getVideos().get(0).getoUrl());
            mVideoView.setUrl(playUrl);
        }
        // Attaches this item's TikTokView to the shared controller.
        mController.addControlComponent(viewHolder.mTikTokView, true);

        // Index 0 makes the player the holder's first child, drawn beneath the others.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);
        mVideoView.start();
        // mCurPos changes only here, so every early return keeps the previous value.
        mCurPos = position;
        // If playback has not begun right after start, the holder's loading view is shown.
        if (!mVideoView.isPlaying()) {
            viewHolder.loading.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        // Reset to true when the reply or a network error comes. A page that failed is taken back,
        // so the next bottom asks for it again.
        request_done = false;
        Map<String, String> params = new HashMap<>();
        // Page 0 is the first request. Each accepted bottom reach sends the next index.
        params.put("pageIndex", page + "");
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageSize", String.valueOf(PAGER_SIZE));
        params.put("type", "1");
        HttpUtils.get().url(coreManager.getConfig().VIDEO_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<VideoListBean>(VideoListBean.class) {
                    @Override
                    public void onResponse(ArrayResult<VideoListBean> result) {
                        request_done = true;
                        if (result.getResultCode() == 1) {
                            List<VideoListBean> data = result.getData();
                            if (data != null && data.size() > 0) {
                                mData.addAll(data);
                                if (page == 0) { // 首次加载
                                    model(data);
                                } else {
                                    // Later pages go into the adapter's own list as well as mData,
                                    // and then the whole list rebinds.
                                    mTikTokAdapter.videos.addAll(data);
                                    mTikTokAdapter.notifyDataSetChanged();
                                }
                                // A full page of 10 leaves more true. A page of 4 means it was the
                                // last one.
                                if (data.size() == PAGER_SIZE) {//未到列表底部
                                    more = true;
                                } else {//已到列表底部
                                    more = false;
                                }
                            } else {//数据全部加载完了
                                more = false;
                            }
                        } else {
                            page--;
                            ToastUtil.showToast(getContext(), result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        request_done = true;
                        page--;
                        ToastUtil.showNetError(getContext());
                    }
                });
    }

    @Override
    public void model(VideoListBean tiktokBean) {

    }

    @Override
    public void focus(List<String> userId, int state_code) {

    }

    @Override
    public void like(List<String> userId, int state_code) {

    }

    /**
     * Stores the position in a field. praiseOrCancel takes the item from it.
     */
    @Override
    public void liked(LikeButton button, int position) {
        if (mTikTokAdapter != null) {
            this.position = position;
            praiseOrCancel(mTikTokAdapter.videos.get(position).getMsgId(), true);
        }

    }

    /**
     * Mirrors liked, with isPraise false.
     */
    @Override
    public void unLiked(LikeButton button, int position) {
        if (mTikTokAdapter != null) {
            this.position = position;
            praiseOrCancel(mTikTokAdapter.videos.get(position).getMsgId(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null && play) {
            mVideoView.resume();
        }
    }

    /**
     * Entry point for the parent, which replays the last selected page.
     */
    public void startPlay() {
        startPlay(mPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mPreloadManager.removeAllPreloadTask();
    }

    /**
     * Builds the adapter from the first page and wires its listeners. If startPlay has already run
     * once, the selected page is started now; otherwise the first visible hint starts it.
     */
    public void model(List<VideoListBean> body) {
        mTikTokAdapter = new TikTokAdapter(getContext(), body);
        mRecyclerView.setAdapter(mTikTokAdapter);
        load = true;
        if (!first) {
            startPlay();
        }
        mTikTokAdapter.setOnLikedListener(this);
        mTikTokAdapter.setOnItemChildClickListener(new TikTokAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(TikTokAdapter adapter, View view, int position) {
                VideoListBean tiktokBean = adapter.videos.get(position);
                pos = position;
                // A comment click opens a bottom sheet with the message id and its current comment
                // count. A later CommentEvent then updates the item through pos.
                if (view.getId() == R.id.ll_comment) {
                    //评论
                    ListBottomSheetDialogFragment dialogFragment = ListBottomSheetDialogFragment.newInstance(tiktokBean.getMsgId(), tiktokBean.getCount().getComment());

                    dialogFragment.setMan(coreManager);
                    //显示底部dialog弹窗
                    dialogFragment.show(getChildFragmentManager(), "dialogFragment");

                } else if (view.getId() == R.id.iv_headPic) {
                    Intent intent = new Intent(getContext(), BusinessCircleActivity.class);
                    // circle_type is 0 when the poster is the signed-in user and 1 for anyone
                    // else.
                    if (TextUtils.equals(coreManager.getSelf().getUserId(), mTikTokAdapter.videos.get(position).getUserId())) {//自己的
                        intent.putExtra("circle_type", 0);
                    } else {
                        intent.putExtra("circle_type", 1);
                    }
                    intent.putExtra("userId", mTikTokAdapter.videos.get(position).getUserId());
                    intent.putExtra("nickName", mTikTokAdapter.videos.get(position).getNickname());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    //点赞
    private void praiseOrCancel(String msgId, final boolean isPraise) {
        // On response, sets isPraise to "1" or "0" and moves the praise count string by one: "12"
        // becomes "13" on like and "11" on unlike. The item is rebound with payload "1", and a
        // PraiseEvent carries the new state. Integer.parseInt throws if the count is not a number.
        // A refused request leaves the item as it was; the rebind undoes the button's own flip.
        final int position = this.position;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", msgId);

        String url;
        // isPraise picks the add or delete endpoint. Both take the same parameters.
        if (isPraise) {
            url = CoreManager.requireConfig(MyApplication.getInstance()).MSG_PRAISE_ADD;
        } else {
            url = CoreManager.requireConfig(MyApplication.getInstance()).MSG_PRAISE_DELETE;
        }
        HttpUtils.get().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() != 1) {
                            mTikTokAdapter.notifyItemChanged(position, "1");
                            ToastUtil.showToast(getContext(), result.getResultMsg());
                            return;
                        }
                        mTikTokAdapter.videos.get(position).setIsPraise(isPraise ? "1" : "0");
                        int praise = Integer.parseInt(mTikTokAdapter.videos.get(position).getCount().getPraise());
                        if (isPraise) {
                            mTikTokAdapter.videos.get(position).getCount().setPraise((praise + 1) + "");
                        } else {
                            mTikTokAdapter.videos.get(position).getCount().setPraise((praise - 1) + "");
                        }
                        mTikTokAdapter.notifyItemChanged(position,"1");
                        EventBus.getDefault().post(new PraiseEvent(mTikTokAdapter.videos.get(position).getMsgId(), isPraise ? "1" : "0", mTikTokAdapter.videos.get(position).getCount().getPraise()));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error only shows a toast.
                        ToastUtil.showErrorNet(getContext());
                    }
                });
    }

    /**
     * Every CommentEvent adds one to the comment count of the item at the pos field, the one whose
     * comment dialog was opened. The item is then rebound with payload "2".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)  // 在ui线程执行
    public void helloEventBus(Object message) {
        // This handler receives every posted type, including the PraiseEvent this class posts
        // itself. Only CommentEvent is acted on.
        if (message instanceof CommentEvent) {
            // A count of "5" becomes "6". A count that is not a number makes Integer.parseInt
            // throw.
            int mCount = Integer.parseInt(mTikTokAdapter.videos.get(pos).getCount().getComment());
            mTikTokAdapter.videos.get(pos).getCount().setComment((mCount + 1) + "");
            mTikTokAdapter.notifyItemChanged(pos, "2");
        }
    }
}
