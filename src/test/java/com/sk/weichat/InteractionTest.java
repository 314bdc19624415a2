/*
 * Robolectric tests of like, comment and avatar actions on the recommended feed, each starting
 * from a MainActivity whose page 0 is playing. The test object registers on the default EventBus
 * to collect every PraiseEvent the app posts. It then compares those events with the counts bound
 * on the pages and with what a second, reloaded activity gets from the server. The text and click
 * helpers look pages up by adapter position through the layout manager, so they work only for
 * pages that are currently laid out.
 */
package com.sk.weichat;

import static com.sk.weichat.TestApp.feed;
import static com.sk.weichat.TestApp.playing;
import static com.sk.weichat.TestApp.tab;
import static com.sk.weichat.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.event.PraiseEvent;
import com.sk.weichat.fragment.ListBottomSheetDialogFragment;
import com.sk.weichat.fragment.RecommendVideoFragment;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.view.videopager.TikTokAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InteractionTest {
    /**
     * Filled by onPraise in posting order; JUnit makes a new test object for each method, so every
     * test starts with an empty list.
     */
    private final List<PraiseEvent> praiseEvents = new ArrayList<>();
    private TestApp app;
    private MainActivity activity;
    private RecommendVideoFragment recommendTab;
    private RecyclerView recommend;

    @Before
    public void setUp() throws Exception {
        app = new TestApp();
        // Registered before the activity is built and unregistered in tearDown, so an object from
        // an earlier test never keeps receiving events on the shared default bus.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recommendTab = tab(activity, RecommendVideoFragment.class);
        recommend = feed(recommendTab);
        waitFor(() -> playing(recommend, 0));
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        app.close();
    }

    @Subscribe
    public void onPraise(PraiseEvent event) {
        praiseEvents.add(event);
    }

    private String text(int position, int id) {
        // findViewByPosition gives null for a page that is not laid out, which would throw here;
        // callers use page 0 or a page they have just scrolled to.
        return ((TextView) recommend.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    private void click(int position, int id) {
        recommend.getLayoutManager().findViewByPosition(position).findViewById(id).performClick();
    }

    @Test
    public void likeAndUnlikeMoveTheCountAndPostAPraiseEvent() throws Exception {
        // A like on page 0 must set its count to 1 and post one event for r1 with isPraise "1" and
        // praiseCount "1".
        click(0, R.id.like_button);
        waitFor(() -> text(0, R.id.tv_praise).equals("1"));
        assertEquals("r1", praiseEvents.get(0).msgId);
        assertEquals("1", praiseEvents.get(0).isPraise);
        assertEquals("1", praiseEvents.get(0).praiseCount);

        // A second activity loads the feed again from the server, which proves the like was stored
        // and not only drawn.
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView reloadedFeed = feed(tab(reloaded, RecommendVideoFragment.class));
        waitFor(() -> playing(reloadedFeed, 0));
        assertEquals("1", ((TextView) reloadedFeed.getChildAt(0).findViewById(R.id.tv_praise)).getText().toString());

        // Unliking in the first activity must bring the count back to 0 and post a second event
        // with isPraise "0".
        click(0, R.id.like_button);
        waitFor(() -> text(0, R.id.tv_praise).equals("0"));
        assertEquals("0", praiseEvents.get(1).isPraise);

        // The reloaded feed still shows the like, which the server no longer holds: it refuses.
        reloadedFeed.getChildAt(0).findViewById(R.id.like_button).performClick();
        waitFor(() -> "not praised".equals(ShadowToast.getTextOfLatestToast()));
        // The refused unlike posts no event and leaves the reloaded page at 1, so a refusal
        // changes neither the page nor the bus.
        assertEquals(2, praiseEvents.size());
        assertEquals("1", ((TextView) reloadedFeed.getChildAt(0).findViewById(R.id.tv_praise)).getText().toString());

        // With the server closed, a further like click must end in the net_exception toast.
        app.close();
        click(0, R.id.like_button);
        waitFor(() -> activity.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCommentIsStoredAndCountedOnTheCommentedVideo() throws Exception {
        // Page 1 is commented so the test can tell a comment on the shown video from one on page
        // 0.
        recommend.smoothScrollToPosition(1);
        waitFor(() -> playing(recommend, 1));
        click(1, R.id.ll_comment);
        // The sheet appears through a fragment transaction in the tab's child fragment manager
        // under the tag "dialogFragment", so the test waits for it.
        waitFor(() -> recommendTab.getChildFragmentManager().findFragmentByTag("dialogFragment") != null);
        View sheet = recommendTab.getChildFragmentManager().findFragmentByTag("dialogFragment").getView();
        assertEquals(ListBottomSheetDialogFragment.class, recommendTab.getChildFragmentManager().findFragmentByTag("dialogFragment").getClass());

        sheet.findViewById(R.id.tv_send).performClick();
        // No waitFor is used here: an empty comment must be refused locally and at once with the
        // comment_empty toast.
        assertEquals(activity.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.et_comment)).setText("Lovely");
        sheet.findViewById(R.id.tv_send).performClick();
        // Sending "Lovely" must raise page 1's count to 1, list one comment in the sheet with the
        // header "1 comments", and leave video 0 at "0".
        waitFor(() -> text(1, R.id.tv_comment).equals("1"));
        RecyclerView comments = sheet.findViewById(R.id.rv_comment);
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("1 comments", ((TextView) sheet.findViewById(R.id.tv_comment_count)).getText().toString());
        assertEquals("0", ((TikTokAdapter) recommend.getAdapter()).videos.get(0).getCount().getComment());
    }

    @Test
    public void theAvatarOpensTheAuthorsPageAsOwnOrOther() throws Exception {
        // The avatar on another user's video opens BusinessCircleActivity with circle_type 1, the
        // author's id 10002 and the author's nickname.
        click(0, R.id.iv_headPic);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessCircleActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(1, other.getIntExtra("circle_type", -1));
        assertEquals("10002", other.getStringExtra("userId"));
        assertEquals("Bob", other.getStringExtra("nickName"));

        // Only the signed-in user in preferences changes, with no activity rebuilt, and the same
        // click must now give circle_type 0, the author's own page.
        TestApp.signIn("10002", "Bob", app.url);
        click(0, R.id.iv_headPic);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("circle_type", -1));

        TestApp.signIn("10001", "Alice", app.url);
        // Built from the earlier intent, the author's page must show the nickname as its title,
        // and its content's first child must be a list that fills with ten posts.
        BusinessCircleActivity circle = Robolectric.buildActivity(BusinessCircleActivity.class, other).setup().get();
        assertEquals("Bob", circle.getTitle().toString());
        RecyclerView posts = (RecyclerView) ((ViewGroup) circle.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        assertEquals("Sunset over the bay", ((TextView) posts.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }
}
