/*
 * Runs the app once from start to finish against an API server that is already running, not one
 * started by TestApp. It writes sign-in preferences, builds MainActivity, waits until the
 * recommended feed's first video plays, prints every visible text and saves the drawn window as a
 * PNG. Native graphics mode and a fixed 360x640dp screen give real pixels at a known size.
 */
package com.sk.weichat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.weichat.fragment.RecommendVideoFragment;
import com.sk.weichat.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, outside the default test run (see README): signs in seed user
 * 10001 in the stand-in for the sign-in screen, points the app at the running stand-in server
 * (-Dapi, default http://127.0.0.1:8092/), opens the launcher, waits for the first video, prints
 * the texts on screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {
    @Test
    public void start() throws Exception {
        // The api system property chooses the server address and falls back to a local default;
        // the token is derived from the user id by signIn.
        TestApp.signIn("10001", "Alice", System.getProperty("api", "http://127.0.0.1:8092/"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = TestApp.feed(TestApp.tab(activity, RecommendVideoFragment.class));
        TestApp.waitFor(() -> TestApp.playing(feed, 0));
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap matches the decor view's laid-out size, so drawing into it renders the whole
        // window at 32 bits per pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist, and try-with-resources
        // closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no part on screen, is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            // Texts print in depth-first order of the view tree, which roughly follows the drawing
            // order.
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
