/*
 * Shows recommended videos as a vertical, page-at-a-time feed and plays them with one shared
 * VideoView that moves into whichever page is selected. loadData fetches pages of PAGER_SIZE
 * items. The first page builds the TikTokAdapter through model, and later pages are appended to
 * the adapter's list. ViewPagerLayoutManager callbacks drive startPlay and ask for the next page
 * when the bottom is reached. Like and unlike clicks send praise requests that update the item's
 * counts and post a PraiseEvent. A CommentEvent arriving through EventBus raises the comment count
 * of the last clicked item. Visibility hints and lifecycle methods pause, resume or release the
 * player.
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

/**
 * 推荐视频展示页面
 */
public class RecommendVideoFragment extends EasyFragment implements VideoInfoView<VideoListBean>, TikTokAdapter.OnLikedListener {

    /**
     * Items asked for per request. A page that returns exactly this many keeps more true, so
     * reaching the bottom asks for the next page. For example, 10 items returned keeps loading on,
     * while 7 turns it off.
     */
    private static int PAGER_SIZE = 10;

    private RecyclerView mRecyclerView;
    private ViewPagerLayoutManager mLayoutManager;
    private VideoView mVideoView;
    private PreloadManager mPreloadManager;
    private TikTokController mController;

    /**
     * Index of the page that currently holds the player. onPageSelected ignores a re-selection of
     * it, and onPageRelease releases the player only when this page scrolls away.
     */
    private int mCurPos;
    /**
     * Most recently selected page. startPlay() and setUserVisibleHint play from here.
     */
    private int mPosition;
    /**
     * Zero-based index sent as pageIndex. When it is 0, the response builds the adapter instead of
     * appending to it.
     */
    private int page;
    /**
     * Index of the item last liked or unliked. Each praise request updates the item at this index
     * as it stood when the request was sent.
     */
    private int position;
    /**
     * Index of the item whose child view was last clicked. CommentEvent updates the item at this
     * index, the one whose comment dialog was opened.
     */
    private int pos;

    private TikTokAdapter mTikTokAdapter;
    private List<VideoListBean> mData;
    /**
     * False while a list request is outstanding. The page index advances only once the previous
     * request has ended; a page that failed is taken back, so the next bottom asks for it again.
     */
    private boolean request_done = true;
    private boolean is_play = true;
    /**
     * Becomes false once a page returns fewer than PAGER_SIZE items, or none. onPageSelected then
     * stops asking for more.
     */
    private boolean more = true;
    /**
     * Set by setPlay. onResume resumes the player only while this is true.
     */
    private boolean play = true;
    /**
     * True until startPlay first runs. While true, becoming visible starts playback rather than
     * resuming it, and model does not start playback itself.
     */
    private boolean first = true;
    private boolean load = false;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean fromSavedInstanceState) {
        // Registered first so that a CommentEvent posted while the comment sheet is open reaches
        // helloEventBus. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mPosition = 0;
        page = 0;
        mData = new ArrayList<>();
        loadData();
        initVideoView();
        initRecyclerView();
        // Kept so that onDestroy can cancel all preload tasks.
        mPreloadManager = PreloadManager.getInstance(getContext());
        mRecyclerView.scrollToPosition(mPosition);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_video_play;
    }

    private void initVideoView() {
        mVideoView = new VideoView(getContext());
        // Looping makes each video repeat for as long as its page stays selected.
        mVideoView.setLooping(true);

        mVideoView.setScreenScaleType(0);

        mController = new TikTokController(getContext());
        // The controller is shared by all pages. startPlay adds each selected page's mTikTokView
        // to it as a control component.
        mVideoView.setVideoController(mController);
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        // Vertical paging layout that shows one item per screen and reports layout completion,
        // page release and page selection to the listener.
        mLayoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // Runs after the first layout, so the page at mPosition can be found by position.
                // It starts that page unless something is already playing.
                if (!mVideoView.isPlaying()) {
                    startPlay(mPosition);
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only the page hosting the player is released. Releasing for any other page would
                // stop the video that is still on screen.
                if (mCurPos == position) {
                    mVideoView.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Recorded before the same-page check, so later resumes and restarts target the
                // page the user is on.
                mPosition = position;
                if (mCurPos == position) {
                    return;
                }
                startPlay(position);
                // Once a short or empty page has arrived, reaching the bottom no longer sends a
                // request.
                if (!more) {
                    return;
                }
                if (isBottom) {
                    // 加载更多
                    if (request_done) {
                        // While the previous request is still running, nothing more is requested.
                        page++;
                        loadData();
                    }
                }
            }
        });
    }

    /**
     * Only changes whether onResume resumes playback; it does not pause anything itself.
     */
    public void setPlay(boolean play) {
        this.play = play;
    }

    public void releaseVideo() {
        // mVideoView exists only after onActivityCreated has run.
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding pauses through onPause. Showing does nothing until data exists: the first time it
        // plays mPosition, and afterwards it resumes.
        if (!isVisibleToUser) {
            onPause();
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

    private void startPlay(int position) {
        if (first) {
            // Cleared even when the method returns early below, so model starts playback once the
            // adapter exists.
            first = false;
        }
        // No adapter exists until the first page's response has arrived.
        if (mTikTokAdapter == null) {
            load = false;
            return;
        }
        // The page laid out at position is the one to play. Its tag must hold a
        // TikTokAdapter.ViewHolder, or nothing plays.
        View itemView = mLayoutManager.findViewByPosition(position);
        if (mRecyclerView == null) {
            return;
        }
        if (mRecyclerView.getChildCount() == 0) {
            return;
        }
        if (itemView == null) {
            return;
        }
        if (itemView.getTag() == null) {
            return;
        }
        TikTokAdapter.ViewHolder viewHolder = (TikTokAdapter.ViewHolder) itemView.getTag();
        // The single VideoView can have only one parent. Releasing it and detaching it from the
        // previous page comes before ViewGroup.addView below, which throws if the child still has
        // a parent.
        mVideoView.release();
        Utils.removeViewFormParent(mVideoView);
        VideoListBean videoListBean = mData.get(position);
        // Only the first video of the item is played. Without a body or videos, setUrl is skipped
        // for this page.
        if (videoListBean.getBody() != null && videoListBean.getBody().getVideos().size() > 0) {
            // The original URL is passed through the preload manager, which returns the address to
            // play.
            String playUrl = PreloadManager.getInstance(getContext())
                    .getPlayUrl(videoListBean.getBody().getVideos().get(0).getoUrl());
            mVideoView.setUrl(playUrl);
        }
        mController.addControlComponent(viewHolder.mTikTokView, true);

        // Index 0 puts the player beneath the page's other children, such as the controls and the
        // loading view.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);
        mVideoView.start();
        mCurPos = position;
        // If the player is not yet playing right after start, for example while it buffers, the
        // page's loading view is shown.
        if (!mVideoView.isPlaying()) {
            viewHolder.loading.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        // Cleared here and set back in both callbacks, so onPageSelected requests nothing while
        // this request is outstanding.
        request_done = false;
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + page);
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageSize", String.valueOf(PAGER_SIZE));
        params.put("type", "0");
        HttpUtils.get().url(coreManager.getConfig().VIDEO_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<VideoListBean>(VideoListBean.class) {
                    @Override
                    public void onResponse(ArrayResult<VideoListBean> result) {
                        request_done = true;
                        if (result.getResultCode() == 1) {
                            List<VideoListBean> videoListBeans = result.getData();
                            if (videoListBeans != null && videoListBeans.size() > 0) {
                                mData.addAll(videoListBeans);
                                // The first page goes to model, which creates the adapter with
                                // this list. Later pages are added to both mData and the adapter's
                                // videos.
                                if (page == 0) {
                                    model(videoListBeans);
                                } else {
                                    mTikTokAdapter.videos.addAll(videoListBeans);
                                    mTikTokAdapter.notifyDataSetChanged();
                                }

                                // A full page means more may follow. For example, with PAGER_SIZE
                                // 10, a reply of 10 keeps more true and a reply of 3 sets it
                                // false.
                                if (videoListBeans.size() == PAGER_SIZE) {
                                    more = true;
                                } else {
                                    more = false;
                                }
                            } else {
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
    public void like(List<String> list, int position) {

    }

    /**
     * The index is stored first because praiseOrCancel reads it into a local before sending.
     */
    @Override
    public void liked(LikeButton likeButton, int position) {
        if (mTikTokAdapter != null) {
            this.position = position;
            praiseOrCancel(mTikTokAdapter.videos.get(position).getMsgId(), true);
        }
    }

    @Override
    public void unLiked(LikeButton likeButton, int position) {
        if (mTikTokAdapter != null) {
            this.position = position;
            praiseOrCancel(mTikTokAdapter.videos.get(position).getMsgId(), false);
        }
    }

    @Override
    public void focus(List<String> list, int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The play flag lets the owner keep the video paused when the fragment resumes.
        if (mVideoView != null && play) {
            mVideoView.resume();
        }
    }

    /**
     * Public entry point that replays the page last selected.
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
        // mPreloadManager is assigned in onActivityCreated, so this runs only after that.
        mPreloadManager.removeAllPreloadTask();
    }

    /**
     * 模型
     *
     * @param data    视频数据
     */
    public void model(List<VideoListBean> data) {
        // Builds the adapter for the first page. If startPlay already ran, for example because the
        // fragment became visible before data arrived, playback starts here. Otherwise
        // onInitComplete or the visibility hint starts it.
        mTikTokAdapter = new TikTokAdapter(getContext(), data);
        mRecyclerView.setAdapter(mTikTokAdapter);
        load = true;
        if (!first) {
            startPlay();
        }
        mTikTokAdapter.setOnLikedListener(this);
        // The comment area opens a comment sheet with the item's message id and its current
        // comment count. The head picture opens BusinessCircleActivity with circle_type 0 for the
        // user's own videos and 1 for other users' videos.
        mTikTokAdapter.setOnItemChildClickListener(new TikTokAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(TikTokAdapter tikTokAdapter, View view, int position) {
                VideoListBean videoListBean = tikTokAdapter.videos.get(position);
                // Stored for every child click. helloEventBus later adds the comment to this
                // index.
                pos = position;
                if (view.getId() == R.id.ll_comment) {
                    ListBottomSheetDialogFragment bottomSheetDialogFragment = ListBottomSheetDialogFragment.newInstance(videoListBean.getMsgId(), videoListBean.getCount().getComment());
                    bottomSheetDialogFragment.setMan(coreManager);
                    bottomSheetDialogFragment.show(getChildFragmentManager(), "dialogFragment");
                } else if (view.getId() == R.id.iv_headPic) {
                    Intent intent = new Intent(getContext(), BusinessCircleActivity.class);
                    if (TextUtils.equals(coreManager.getSelf().getUserId(), mTikTokAdapter.videos.get(position).getUserId())) {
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

    /**
     * 点赞或取消点赞
     */
    private void praiseOrCancel(String messageId, boolean isPraised) {
        // Copied into a local so that a later like on another item does not change which item this
        // response updates.
        final int position = this.position;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        // Choosing the praise-add or praise-delete endpoint is the only difference between liking
        // and unliking.
        String path = isPraised ? CoreManager.requireConfig(MyApplication.getInstance()).MSG_PRAISE_ADD :
                CoreManager.requireConfig(MyApplication.getInstance()).MSG_PRAISE_DELETE;
        HttpUtils.get().url(path)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() != 1) {
                            // A refused request leaves the item as it was; the rebind undoes the
                            // button's own flip.
                            mTikTokAdapter.notifyItemChanged(position, "1");
                            ToastUtil.showToast(getContext(), result.getResultMsg());
                            return;
                        }
                        mTikTokAdapter.videos.get(position).setIsPraise(isPraised ? "1" : "0");
                        // The count is stored as a string. For example, "5" becomes "6" on a
                        // praise and "4" on a cancel. A non-numeric value would throw
                        // NumberFormatException here.
                        int praiseCount = Integer.parseInt(mTikTokAdapter.videos.get(position).getCount().getPraise());
                        if (isPraised) {
                            mTikTokAdapter.videos.get(position).getCount().setPraise("" + (praiseCount + 1));
                        } else {
                            mTikTokAdapter.videos.get(position).getCount().setPraise("" + (praiseCount - 1));
                        }
                        // Payload "1" asks the adapter for a partial rebind of the item instead of
                        // a full one.
                        mTikTokAdapter.notifyItemChanged(position, "1");
                        // Subscribers elsewhere receive the message id, the new praise state and
                        // the new count. This fragment's own subscriber also receives the event
                        // and ignores it.
                        EventBus.getDefault().post(new PraiseEvent(mTikTokAdapter.videos.get(position).getMsgId(), isPraised ? "1" : "0", mTikTokAdapter.videos.get(position).getCount().getPraise()));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(getContext());
                    }
                });
    }

    /**
     * Subscribed to every event type on the main thread, and acts only on CommentEvent. It adds
     * one to the comment count at pos, for example "3" to "4", then rebinds the item with payload
     * "2".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(Object message) {
        if (message instanceof CommentEvent) {
            int commentCount = Integer.parseInt(mTikTokAdapter.videos.get(pos).getCount().getComment());
            mTikTokAdapter.videos.get(pos).getCount().setComment("" + (commentCount + 1));
            mTikTokAdapter.notifyItemChanged(pos, "2");
        }
    }

    @Override
    public void model(VideoListBean videoListBean) {

    }
}
