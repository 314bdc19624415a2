/*
 * onCreate picks the user, titles the screen with the name, builds a list over the posts field and
 * requests that user's posts once; the callback appends them and refreshes the list. The list is
 * the whole content view, a RecyclerView made in code. The request carries the access token and
 * the chosen userId; a result code of 1 counts as success, and any other code shows the server's
 * message.
 */
package com.sk.weichat.ui.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.VideoListBean;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A user's posts under the user's name. Extras: circle_type 0 for the signed-in user's own posts,
 * 1 for another user's, given by userId and nickName.
 */
public class BusinessCircleActivity extends BaseActivity {
    /**
     * Backing list of the adapter, filled once by the reply.
     */
    private final List<VideoListBean> posts = new ArrayList<>();
    private BaseQuickAdapter<VideoListBean, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        String nickName = getIntent().getStringExtra("nickName");
        // A missing circle_type counts as 1, so the extras' userId and nickName are used unless 0
        // is passed explicitly.
        if (getIntent().getIntExtra("circle_type", 1) == 0) {
            // For the user's own posts, the id and name come from the signed-in user's
            // preferences, and any passed extras are ignored.
            userId = coreManager.getSelf().getUserId();
            nickName = coreManager.getSelf().getNickName();
        }
        setTitle(nickName);
        adapter = new BaseQuickAdapter<VideoListBean, BaseViewHolder>(android.R.layout.simple_list_item_2, posts) {
            @Override
            protected void convert(BaseViewHolder helper, VideoListBean item) {
                // Every post needs its body and count, as both are read directly; the two counts
                // are strings placed into post_counts as sent.
                helper.setText(android.R.id.text1, item.getBody().getText())
                        .setText(android.R.id.text2, getString(R.string.post_counts, item.getCount().getPraise(), item.getCount().getComment()));
            }
        };
        // Built in code and set as the whole content view, so this screen needs no layout
        // resource.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        // Requested once in onCreate, with no refresh or paging, so the list changes only when the
        // screen is opened again.
        HttpUtils.get().url(coreManager.getConfig().USER_POSTS)
                .params(params)
                .build()
                .execute(new ListCallback<VideoListBean>(VideoListBean.class) {
                    @Override
                    public void onResponse(ArrayResult<VideoListBean> result) {
                        if (result.getResultCode() == 1) {
                            posts.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // mContext is the activity itself, set in BaseActivity.onCreate.
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
}
