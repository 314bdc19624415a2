/*
 * Plays a vertical, page-by-page feed of short videos passed in through the intent extras. It
 * starts at a given item and fetches more pages from the server as the user reaches the bottom.
 * One VideoView and controller are created once and moved into whichever page the layout manager
 * reports as selected, so only one video plays at a time. Likes go to the server through
 * praiseOrCancel; on success the item's flag and count change in the adapter's list, the row is
 * rebound and a PraiseEvent is posted. Comment counts rise when a CommentEvent arrives, applied to
 * the item whose comment sheet was last opened.
 */
package com.sk.weichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.player.VideoView;
import com.like.LikeButton;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.VideoListBean;
import com.sk.weichat.event.CommentEvent;
import com.sk.weichat.event.PraiseEvent;
import com.sk.weichat.fragment.ListBottomSheetDialogFragment;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.Utils;
import com.sk.weichat.view.OnViewPagerListener;
import com.sk.weichat.view.PreloadManager;
import com.sk.weichat.view.TikTokController;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VideoPlayActivity extends BaseActivity implements VideoInfoView<VideoListBean>, TikTokAdapter.OnLikedListener {


    private ViewPagerLayoutManager mLayoutManager;
    private TikTokAdapter mTikTokAdapter;
    private VideoView mVideoView;
    private TikTokController mController;
    /**
     * Index of the page that holds the VideoView; startPlay sets it, and the pager callbacks
     * compare against it so they skip reselecting the same page or releasing the wrong one.
     */
    private int mCurPos;
    private List<VideoListBean> mData;
    private RecyclerView mRecyclerView;
    private ImageView backImage;
    private PreloadManager mPreloadManager;
    private int type;

    private Bundle mBundle;

    /**
     * Start index from the intent, used for the first scroll and for the first startPlay in
     * onInitComplete.
     */
    private int mPosition;

    /**
     * Last page index loaded so far; loadData raises it before each request and lowers it again on
     * error.
     */
    private int page;
    /**
     * Page size sent with each request; a reply shorter than this ends paging.
     */
    private static int PAGER_SIZE = 10;

    /**
     * Item index handed from liked and unLiked to praiseOrCancel.
     */
    private int position;
    /**
     * Item whose comment sheet was opened last, set in the row click handler.
     */
    private int pos;
    private int share_flag = -1;
    /**
     * False while a page request is in flight, so onPageSelected does not start a second one.
     */
    private boolean request_done = true;
    private boolean is_play = true;
    /**
     * Cleared once the server returns fewer than PAGER_SIZE items, or none.
     */
    private boolean more = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_video_play);

        // Registered before any request is sent and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        mBundle = getIntent().getExtras();
        // The player and recycler view must exist before model attaches the adapter below.
        initVideoView();
        initRecyclerView();
        mPreloadManager = PreloadManager.getInstance(this);
        mData = (List<VideoListBean>) mBundle.getSerializable("data");
        mPosition = mBundle.getInt("position");
        page = mBundle.getInt("page");
        type = mBundle.getInt("type");
        // Opening on the last item fetches the next page at once, so there is something to swipe
        // to. For example, 10 items, position 9 and page 0 in the extras request page 1.
        if (mPosition == mData.size() - 1)
            loadData();
        model(mData, mPosition);
        // Only scrolls to the start item; playback begins later in onInitComplete.
        mRecyclerView.scrollToPosition(mPosition);
        backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initVideoView() {
        // A single looping player and controller shared by all pages; startPlay moves them from
        // one item layout to the next.
        mVideoView = new VideoView(this);
        mVideoView.setLooping(true);

        mVideoView.setScreenScaleType(0);

        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.rv);
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                //自动播放第一条
                if (!mVideoView.isPlaying()) {
                    startPlay(mPosition);
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Releases only when the page leaving is the one holding the player, so recycling
                // a neighbour does not stop playback.
                if (mCurPos == position) {
                    mVideoView.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Without this check, reselecting the current page would release the player and
                // restart its video from the beginning.
                if (mCurPos == position) return;
                startPlay(position);

                // Once the server has run out of items, reaching the bottom sends no further
                // requests.
                if (!more) return;
                //加载更多
                if (isBottom && request_done) {
                    loadData();
                }
            }
        });
    }

    private void startPlay(int position) {
        // The page laid out at position is the one to play into; a snap can leave its neighbour
        // attached off screen.
        TikTokAdapter.ViewHolder viewHolder = (TikTokAdapter.ViewHolder) mLayoutManager.findViewByPosition(position).getTag();

        // The player is stopped and detached from its old page first, because an Android view that
        // already has a parent cannot be added to another container.
        mVideoView.release();
        Utils.removeViewFormParent(mVideoView);

        VideoListBean videoListBean = mData.get(position);

        // Items without a body or with an empty video list get no URL. Otherwise only the first
        // video's oUrl is played, passed through PreloadManager.getPlayUrl.
        if (videoListBean.getBody() != null) {
            if (videoListBean.getBody().getVideos().size() > 0) {
                String playUrl = PreloadManager.getInstance(this).getPlayUrl(videoListBean.getBody().getVideos().get(0).getoUrl());
                mVideoView.setUrl(playUrl);
            }
        }
        mController.addControlComponent(viewHolder.mTikTokView, true);
        // Added as the first child, so the page's other children draw above the video.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);
        mVideoView.start();
        mCurPos = position;
        // Shows the page's loading indicator if the player has not started playing by the time
        // start returns.
        if (!mVideoView.isPlaying()) {
            viewHolder.loading.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        // Marks a request as in flight before sending; both callbacks clear the flag.
        request_done = false;
        page++;
        Map<String, String> map = new HashMap<>();
        map.put("pageIndex", page + "");
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("pageSize", String.valueOf(PAGER_SIZE));
        map.put("type", type + "");
        HttpUtils.get().url(coreManager.getConfig().VIDEO_LIST)
                .params(map)
                .build()
                .execute(new ListCallback<VideoListBean>(VideoListBean.class) {
                    @Override
                    public void onResponse(ArrayResult<VideoListBean> result) {
                        request_done = true;
                        List<VideoListBean> datas = result.getData();

                        // New items are appended to the adapter's list and the whole list is
                        // rebound. With PAGER_SIZE 10, a reply of 10 items keeps paging on, while
                        // 7 items turns it off.
                        if (datas != null && datas.size() > 0) {
                            mTikTokAdapter.videos.addAll(datas);
                            mTikTokAdapter.notifyDataSetChanged();
                            if (datas.size() == PAGER_SIZE) {
                                more = true;
                            } else {
                                more = false;
                            }
                        } else {
                            more = false;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        request_done = true;
                        // The failed page is taken back, so the next bottom asks for it again.
                        page--;
                        ToastUtil.showNetError(VideoPlayActivity.this );
                    }
                });
    }

    @Override
    public void focus(List<String> mVideoInfoBeans, int position) {

    }

    @Override
    public void like(List<String> mVideoInfoBeans, int position) {

    }


    @Override
    public void liked(LikeButton button, int position) {
        // Like taps that arrive before model has built the adapter are ignored.
        if (mTikTokAdapter != null) {
            // praiseOrCancel takes the item from this field when it sends the request.
            this.position = position;
            praiseOrCancel(mTikTokAdapter.videos.get(position).getMsgId(), true);
        }
    }

    @Override
    public void unLiked(LikeButton button, int position) {
        if (mTikTokAdapter != null) {
            this.position = position;
            praiseOrCancel(mTikTokAdapter.videos.get(position).getMsgId(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // The player follows the activity's lifecycle, pausing in onPause and resuming here.
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//解除订阅
        }
        // Pending preload work for the feed is dropped when the screen goes away.
        mPreloadManager.removeAllPreloadTask();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; the activity closes only when the player does not
        // consume it.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void model(VideoListBean data) {

    }

    public void model(List<VideoListBean> data, int position) {
        // Builds the adapter over the list passed in, makes this activity the like listener, and
        // handles taps on a row's comment area and avatar.
        mTikTokAdapter = new TikTokAdapter(this, data);
        mRecyclerView.setAdapter(mTikTokAdapter);
        mTikTokAdapter.setOnLikedListener(this);
        mTikTokAdapter.setOnItemChildClickListener(new TikTokAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(TikTokAdapter adapter, View view, int position) {
                VideoListBean item = adapter.videos.get(position);
                // Stored so that a later CommentEvent updates this row.
                pos = position;
                if (view.getId() == R.id.ll_comment) {
                    ListBottomSheetDialogFragment list = ListBottomSheetDialogFragment.newInstance(item.getMsgId(), item.getCount().getComment());
                    list.setMan(coreManager);
                    list.show(getSupportFragmentManager(), "dialogFragment");

                } else if (view.getId() == R.id.iv_headPic) {
                    Intent intent = new Intent(mContext,
                            BusinessCircleActivity.class);
                    // circle_type is 0 when the author is the signed-in user and 1 for anyone
                    // else.
                    if (TextUtils.equals(coreManager.getSelf().getUserId(), mTikTokAdapter.videos.get(position).getUserId())) {
                        intent.putExtra("circle_type", 0);
                    } else {
                        intent.putExtra("circle_type", 1);
                    }
                    intent.putExtra("userId", mTikTokAdapter.videos.get(position).getUserId());
                    intent.putExtra("nickName", mTikTokAdapter.videos.get(position).getNickname());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void praiseOrCancel(final String messageId, final boolean isPraise) {
        // The index is copied into a final local at call time, so the reply updates the tapped
        // item even if another like changes the field before it arrives.
        final int position = this.position;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        String url;
        // A like and an unlike go to separate endpoints with the same parameters.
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
                        // Any result code other than 1 is treated as a refusal.
                        if (result.getResultCode() != 1) {
                            // A refused request leaves the item as it was; the rebind undoes the
                            // button's own flip.
                            mTikTokAdapter.notifyItemChanged(position, "1");
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            return;
                        }
                        mTikTokAdapter.videos.get(position).setIsPraise(isPraise ? "1" : "0");
                        // The count is stored as a string, so it is parsed and rewritten: "5"
                        // becomes "6" after a like and "4" after an unlike.
                        int praise_num = Integer.parseInt(mTikTokAdapter.videos.get(position).getCount().getPraise());
                        if (isPraise) {
                            mTikTokAdapter.videos.get(position).getCount().setPraise("" + (praise_num + 1));
                        } else {
                            mTikTokAdapter.videos.get(position).getCount().setPraise("" + (praise_num - 1));
                        }
                        mTikTokAdapter.notifyItemChanged(position, "1");
                        // Carries the message id, the new flag and the new count to any
                        // subscriber. This activity's own subscriber receives it too but ignores
                        // it.
                        EventBus.getDefault().post(new PraiseEvent(mTikTokAdapter.videos.get(position).getMsgId(), isPraise ? "1" : "0", mTikTokAdapter.videos.get(position).getCount().getPraise()));//post event
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure only a toast is shown; the item's flag and count
                        // are left unchanged.
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }


    // 订阅方法  这个方法名是可以自定义的
    // ThreadMode 是订阅方法的执行的线程，这里是放在主线程
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(Object o) {
        // Every posted event type arrives here because the parameter is Object. Only a
        // CommentEvent is acted on: it raises the stored comment count by one, for example from
        // "3" to "4", and rebinds the row with payload "2".
        if (o instanceof CommentEvent) {
            // the comment belongs to the item whose comment dialog was opened
            int comment_num = Integer.parseInt(mTikTokAdapter.videos.get(pos).getCount().getComment());
            mTikTokAdapter.videos.get(pos).getCount().setComment("" + (comment_num + 1));
            mTikTokAdapter.notifyItemChanged(pos, "2");
        }
    }
}
