package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;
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

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void opensOnRecommendedAndPlaysItsFirstVideo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Fragment recommend = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof RecommendVideoFragment) recommend = f;
        }
        RecyclerView rv = recommend.getView().findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getChildCount() > 0 && playing(rv.getChildAt(0)));
        TikTokAdapter adapter = (TikTokAdapter) rv.getAdapter();
        assertEquals(10, adapter.getItemCount());
        assertEquals("r1", adapter.videos.get(0).getMsgId());
    }

    static boolean playing(View itemView) {
        TikTokAdapter.ViewHolder holder = (TikTokAdapter.ViewHolder) itemView.getTag();
        View child = holder.mPlayerContainer.getChildAt(0);
        return child instanceof VideoView && ((VideoView) child).isPlaying();
    }
}
