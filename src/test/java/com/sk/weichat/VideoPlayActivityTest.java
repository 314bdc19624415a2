/*
 * Robolectric tests of VideoPlayActivity opened with a ready list of videos. setUp fetches the
 * friends list's first page straight from the server with OkHttp and fastjson, then passes it in
 * the intent with position 9, page 0 and type 1. The tests expect the activity to play the given
 * item and load page 1 of the same list at the last item. They also expect a failed page to be
 * asked for again at the bottom, like and comment to land on the shown video, and both back paths
 * to close the activity.
 */
package com.sk.weichat;

import static com.sk.weichat.TestApp.playing;
import static com.sk.weichat.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.VideoListBean;
import com.sk.weichat.ui.VideoPlayActivity;
import com.sk.weichat.view.videopager.TikTokAdapter;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private TestApp app;
    private VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new TestApp();
        // The Friends feed's first page, opened on its last item, as the feed would hand it on.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(app.url + "video/list?access_token=token-10001&type=1&pageIndex=0&pageSize=10").build()).execute()) {
            // Copied into an ArrayList so putExtra takes it as a Serializable.
            ArrayList<VideoListBean> data = new ArrayList<>(JSON.parseObject(response.body().string()).getJSONArray("data").toJavaList(VideoListBean.class));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                    .putExtra("data", data).putExtra("position", 9).putExtra("page", 0).putExtra("type", 1);
            activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        }
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    @Test
    public void openedOnTheLastItemPlaysItAndAppendsTheNextPageOfItsList() throws Exception {
        RecyclerView rv = activity.findViewById(R.id.rv);
        TikTokAdapter adapter = (TikTokAdapter) rv.getAdapter();
        // Opened on the last item, the activity must both play it and append page 1, making 11
        // items with f11 last.
        waitFor(() -> playing(rv, 9) && adapter.getItemCount() == 11);
        assertEquals("f10", adapter.videos.get(9).getMsgId());
        assertEquals("f11", adapter.videos.get(10).getMsgId());
    }

    @Test
    public void aPageThatFailedIsAskedForAgainAtTheBottom() throws Exception {
        RecyclerView first = activity.findViewById(R.id.rv);
        // Waiting for the first activity's own append keeps its request from failing once the
        // server is closed.
        waitFor(() -> first.getAdapter().getItemCount() == 11);
        app.close();
        // Only the first ten items are passed, so the new activity again starts at the last item
        // and must fetch page 1.
        ArrayList<VideoListBean> data = new ArrayList<>(((TikTokAdapter) first.getAdapter()).videos.subList(0, 10));
        // Copying the original intent keeps position 9, page 0 and type 1 and replaces only the
        // data.
        VideoPlayActivity offline = Robolectric.buildActivity(VideoPlayActivity.class, new Intent(activity.getIntent()).putExtra("data", data)).setup().get();
        waitFor(() -> offline.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
        // The new server gets a new port, and its constructor rewrites the sign-in preferences
        // with the new address, which the retry then uses.
        app = new TestApp();
        RecyclerView rv = offline.findViewById(R.id.rv);
        // Leaving the last item and reaching it again must retry the failed page, giving 11 items
        // ending with f11.
        rv.smoothScrollToPosition(8);
        waitFor(() -> playing(rv, 8));
        rv.smoothScrollToPosition(9);
        waitFor(() -> playing(rv, 9) && rv.getAdapter().getItemCount() == 11);
        assertEquals("f11", ((TikTokAdapter) rv.getAdapter()).videos.get(10).getMsgId());
    }

    @Test
    public void likeAndCommentLandOnTheOpenedVideo() throws Exception {
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> playing(rv, 9));
        View page = rv.getLayoutManager().findViewByPosition(9);
        // The like on page 9 must raise its count to 1, showing that actions use the opened
        // position.
        page.findViewById(R.id.like_button).performClick();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_praise)).getText().toString().equals("1"));
        page.findViewById(R.id.ll_comment).performClick();
        // Here the comment sheet lives in the activity's own fragment manager, not in a tab's
        // child manager as on the home feed.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialogFragment") != null);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("dialogFragment").getView();
        ((EditText) sheet.findViewById(R.id.et_comment)).setText("Great");
        sheet.findViewById(R.id.tv_send).performClick();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_comment)).getText().toString().equals("1"));
    }

    @Test
    public void theBackArrowAndTheBackKeyClose() {
        // isFinishing is checked right after the click, so the back arrow must call finish
        // synchronously.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        // A second activity from the same intent checks the back key on its own, since the first
        // one is already finishing.
        VideoPlayActivity other = Robolectric.buildActivity(VideoPlayActivity.class, activity.getIntent()).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
