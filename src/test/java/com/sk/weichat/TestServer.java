package com.sk.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sk.weichat.ui.base.CoreManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in API server (stubs/server) for one test, signed in as seed user 10001 (Alice).
 */
public class TestServer implements AutoCloseable {
    public final String url;
    private final Process process;

    public TestServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/";
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            throw new IllegalStateException("API server did not start: " + line);
        }
        signIn("10001", "Alice", url);
    }

    public static void signIn(String userId, String nickName, String apiUrl) {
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

    @Override
    public void close() {
        process.destroy();
    }
}
