/*
 * Made through newInstance, which stores the post id and its current comment count as string
 * arguments. setMan must hand over a CoreManager before the view is created, because loading
 * starts in onViewCreated and every request reads the token and URLs from it. onViewCreated parses
 * the count, builds an adapter over the comments list and fetches the list once; each send then
 * adds one comment. Both requests share params() for the access token and messageId, and both
 * judge the reply by its result code.
 */
package com.sk.weichat.fragment;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.Comment;
import com.sk.weichat.event.CommentEvent;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Bottom sheet with a video's comments and a field to add one. An added comment posts a
 * CommentEvent.
 */
public class ListBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Backing list of the adapter; it is only appended to, first by the fetched list and then by
     * each sent comment.
     */
    private final List<Comment> comments = new ArrayList<>();
    private BaseQuickAdapter<Comment, BaseViewHolder> adapter;
    private CoreManager coreManager;
    private TextView countText;
    private EditText commentEdit;
    /**
     * Kept apart from comments.size() and raised by one per added comment, so the header counts on
     * from the total it was given.
     */
    private int commentCount;

    /**
     * Arguments survive the fragment being re-created, unlike plain fields; coreManager is not
     * among them and must be set again through setMan.
     */
    public static ListBottomSheetDialogFragment newInstance(String msgId, String commentCount) {
        Bundle args = new Bundle();
        args.putString("msgId", msgId);
        args.putString("commentCount", commentCount);
        ListBottomSheetDialogFragment fragment = new ListBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before the sheet's view is created, since params() and both requests read
     * from it.
     */
    public void setMan(CoreManager coreManager) {
        this.coreManager = coreManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        countText = view.findViewById(R.id.tv_comment_count);
        commentEdit = view.findViewById(R.id.et_comment);
        // The argument must be a decimal integer string: "12" becomes 12, and the header then
        // shows that count.
        commentCount = Integer.parseInt(getArguments().getString("commentCount"));
        countText.setText(getString(R.string.comment_count, commentCount));
        adapter = new BaseQuickAdapter<Comment, BaseViewHolder>(android.R.layout.simple_list_item_2, comments) {
            @Override
            protected void convert(BaseViewHolder helper, Comment item) {
                helper.setText(android.R.id.text1, item.getNickname()).setText(android.R.id.text2, item.getBody());
            }
        };
        RecyclerView recyclerView = view.findViewById(R.id.rv_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.tv_send).setOnClickListener(v -> sendComment());
        // Fetched only after the adapter is built and attached, so the reply's notify call has an
        // adapter to refresh.
        loadComments();
    }

    /**
     * A new map on every call, so sendComment can add body without it reaching the map that
     * loadComments uses.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", getArguments().getString("msgId"));
        return params;
    }

    /**
     * One request without paging parameters; the reply's whole list is appended at once.
     */
    private void loadComments() {
        HttpUtils.get().url(coreManager.getConfig().MSG_COMMENT_LIST)
                .params(params())
                .build()
                .execute(new ListCallback<Comment>(Comment.class) {
                    @Override
                    public void onResponse(ArrayResult<Comment> result) {
                        // A result code of 1 means success; any other code shows the server's
                        // message and leaves the list as it was.
                        if (result.getResultCode() == 1) {
                            comments.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // getContext() is null once the sheet is detached; ToastUtil then
                            // shows nothing instead of failing.
                            ToastUtil.showToast(getContext(), result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(getContext());
                    }
                });
    }

    /**
     * Checks the input, sends it with the shared params and, on success, appends the comment the
     * server returns instead of a local copy, so the row shows what the server stored.
     */
    private void sendComment() {
        // Trimmed first, so input of only spaces counts as empty and is refused with a toast, with
        // no request sent.
        String body = commentEdit.getText().toString().trim();
        if (body.isEmpty()) {
            ToastUtil.showToast(getContext(), getString(R.string.comment_empty));
            return;
        }
        Map<String, String> params = params();
        params.put("body", body);
        HttpUtils.get().url(coreManager.getConfig().MSG_COMMENT_ADD)
                .params(params)
                .build()
                .execute(new BaseCallback<Comment>(Comment.class) {
                    @Override
                    public void onResponse(ObjectResult<Comment> result) {
                        if (result.getResultCode() == 1) {
                            // Only the new row is announced: with 3 comments already shown, the
                            // added one is inserted at index 3.
                            comments.add(result.getData());
                            adapter.notifyItemInserted(comments.size() - 1);
                            // Cleared only on success, so after a failed send the text stays for
                            // another try.
                            commentEdit.setText("");
                            // Pre-increment, so the header shows the new total, 12 becoming 13,
                            // and the field keeps it for the next send.
                            countText.setText(getString(R.string.comment_count, ++commentCount));
                            // Posted last, after local state is updated, once per successful send;
                            // a failed send posts nothing.
                            EventBus.getDefault().post(new CommentEvent());
                        } else {
                            ToastUtil.showToast(getContext(), result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(getContext());
                    }
                });
    }
}
