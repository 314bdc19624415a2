/*
 * Starts a separate API server process on a free local port for one test, writes the sign-in
 * preferences the app reads, and offers static helpers that reach into running activities. The
 * constructor blocks until the server's first output line says it is listening and then signs in
 * user 10001. close kills the process and waits for it, so every TestApp made must be closed.
 * waitFor drives Robolectric's main looper in small steps, while tab, feed and playing locate a
 * home tab, its RecyclerView and a page's video player.
 */
package com.sk.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.view.videopager.TikTokAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in API server (stubs/server) for one test, signed in as seed user 10001 (Alice),
 * and reaches into the running app.
 */
public class TestApp implements AutoCloseable {
    public final String url;
    private final Process process;

    public TestApp() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/";
        // The same JVM as the tests runs the server source file directly and gets the port as its
        // argument; merging stderr means a startup error shows up as the first line read.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, or returns null if the process
        // ends first.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            throw new IllegalStateException("API server did not start: " + line);
        }
        signIn("10001", "Alice", url);
    }

    public static void signIn(String userId, String nickName, String apiUrl) {
        // The token is "token-" plus the user id, for example token-10001 as used in
        // VideoPlayActivityTest; commit writes synchronously, so the next activity built sees the
        // new user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CoreManager.KEY_USER_ID, userId)
                .putString(CoreManager.KEY_NICK_NAME, nickName)
                .putString(CoreManager.KEY_ACCESS_TOKEN, "token-" + userId)
                .putString(CoreManager.KEY_API_URL, apiUrl)
                .commit();
    }

    /**
     * Runs the main looper, its clock moving, until the condition holds; fails after 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 20 ms so delayed posts and smooth scrolls progress,
        // checks the condition, and sleeps 5 ms of real time so network threads can deliver; the
        // 10 second limit is real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /**
     * The given tab of the home screen hosted by the activity.
     */
    public static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
        // Tabs are the child fragments of the activity's first fragment, and the first one of the
        // requested type wins.
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type);
    }

    public static RecyclerView feed(Fragment tab) {
        // Each tab's page list has the id rv.
        return tab.getView().findViewById(R.id.rv);
    }

    /**
     * Whether the feed shows the page at position with the player in it, playing.
     */
    public static boolean playing(RecyclerView feed, int position) {
        View page = feed.getLayoutManager().findViewByPosition(position);
        // The player is expected as the first child of the holder's container; a page that is not
        // laid out, or an empty container, gives false.
        View player = page == null ? null : ((TikTokAdapter.ViewHolder) page.getTag()).mPlayerContainer.getChildAt(0);
        return player instanceof VideoView && ((VideoView) player).isPlaying();
    }

    /**
     * Sends the server process a signal: STOP holds every reply until CONT.
     */
    public void signal(String name) throws Exception {
        // kill -STOP pauses the whole server process, so requests wait unanswered until CONT;
        // waitFor only waits for the kill command to finish.
        new ProcessBuilder("sh", "-c", "kill -" + name + " " + process.pid()).start().waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        // Waiting after the forced kill makes sure the process is gone before the next test starts
        // its own.
        process.destroyForcibly();
        process.waitFor();
    }
}
