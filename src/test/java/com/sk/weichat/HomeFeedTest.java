/*
 * Robolectric tests of the home screen's video feeds, each run against a local API server process
 * that TestApp starts for the test. start() builds MainActivity, finds the recommended tab's
 * RecyclerView and waits until page 0 plays. The tests then scroll, hide the home fragment or
 * click tab labels, and check item counts, bound texts, label colours and which feed is playing.
 * The paging test pauses the server process with signals, so a reply stays in flight while the
 * last item is reached twice.
 */
package com.sk.weichat;

import static com.sk.weichat.TestApp.feed;
import static com.sk.weichat.TestApp.playing;
import static com.sk.weichat.TestApp.tab;
import static com.sk.weichat.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.fragment.FriendVideoFragment;
import com.sk.weichat.fragment.HomeFragment;
import com.sk.weichat.fragment.RecommendVideoFragment;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.view.videopager.TikTokAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private TestApp app;
    private MainActivity activity;
    private RecyclerView recommend;

    @Before
    public void setUp() throws Exception {
        app = new TestApp();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * Kept out of setUp because refusedAndFailedRequestsShowToasts builds its own activities after
     * changing the signed-in user.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recommend = feed(tab(activity, RecommendVideoFragment.class));
        waitFor(() -> playing(recommend, 0));
    }

    private static TikTokAdapter adapter(RecyclerView feed) {
        return (TikTokAdapter) feed.getAdapter();
    }

    @Test
    public void opensOnRecommendedAndPlaysItsFirstVideo() throws Exception {
        start();
        // The first page is expected to hold ten videos, starting with message id r1, with the
        // author's nickname drawn by TikTokAdapter with an @ prefix.
        assertEquals(10, adapter(recommend).getItemCount());
        assertEquals("r1", adapter(recommend).videos.get(0).getMsgId());
        assertEquals("@Bob", ((TextView) recommend.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        // A GONE loading view shows that TikTokView on page 0 received STATE_PLAYING.
        assertEquals(View.GONE, recommend.getChildAt(0).findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void reachingTheLastItemAppendsTheNextPageOnce() throws Exception {
        start();
        // The server holds its reply while the bottom is left and reached again.
        app.signal("STOP");
        // While the server is stopped, the request made on first reaching item 9 stays pending,
        // and going to 8 and back to 9 reaches the bottom a second time.
        recommend.smoothScrollToPosition(9);
        waitFor(() -> playing(recommend, 9));
        recommend.smoothScrollToPosition(8);
        waitFor(() -> playing(recommend, 8));
        recommend.smoothScrollToPosition(9);
        waitFor(() -> playing(recommend, 9));
        app.signal("CONT");
        // Reaching 12 once is not enough, because a second request for the same page would make
        // the count 14.
        waitFor(() -> adapter(recommend).getItemCount() >= 12);
        // The real-time sleep and the looper idle give a duplicate reply time to land before the
        // exact count of 12 is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, adapter(recommend).getItemCount());
        // Index 10 is the first item of the next page, r11.
        assertEquals("r11", adapter(recommend).videos.get(10).getMsgId());
    }

    @Test
    public void hidingReleasesAndTabsSwitchLabelsAndPlayback() throws Exception {
        start();
        // The home fragment is the activity's first fragment, as TestApp.tab also assumes.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // commitNow applies the hide at once, so the assertion right after it sees playback
        // already stopped without waiting.
        activity.getSupportFragmentManager().beginTransaction().hide(home).commitNow();
        assertFalse(playing(recommend, 0));
        activity.getSupportFragmentManager().beginTransaction().show(home).commitNow();
        waitFor(() -> playing(recommend, 0));

        // The friends tab already exists and has loaded its first item f1, but it must not play
        // while the recommended tab is selected.
        RecyclerView friends = feed(tab(activity, FriendVideoFragment.class));
        assertEquals("f1", adapter(friends).videos.get(0).getMsgId());
        assertFalse(playing(friends, 0));
        TextView py = activity.findViewById(R.id.tv_home_py);
        TextView tj = activity.findViewById(R.id.tv_home_tj);
        // Clicking the py label must start the friends feed and stop the recommended one, turn
        // that label white and the other tr_white, and show only the py indicator.
        py.performClick();
        waitFor(() -> playing(friends, 0));
        assertFalse(playing(recommend, 0));
        assertEquals(activity.getColor(R.color.white), py.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.tr_white), tj.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_home_py).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_home_tj).getVisibility());

        // Switching back must stop the friends feed; only the labels and indicators are checked
        // for the recommended side.
        tj.performClick();
        waitFor(() -> !playing(friends, 0));
        assertEquals(activity.getColor(R.color.white), tj.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.view_home_py).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_home_tj).getVisibility());
    }

    @Test
    public void refusedAndFailedRequestsShowToasts() throws Exception {
        // The token for user 10009 is refused by the server, and the server's message is expected
        // as the latest toast.
        TestApp.signIn("10009", "Nobody", app.url);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "access_token is invalid".equals(ShadowToast.getTextOfLatestToast()));

        // With the server process gone, the request fails at the network level and the
        // net_exception string is shown instead.
        app.close();
        TestApp.signIn("10001", "Alice", app.url);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
    }
}
