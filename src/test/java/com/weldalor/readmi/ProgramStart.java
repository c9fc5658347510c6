/*
 * Runs the app under Robolectric with native graphics, so real drawing produces a real bitmap.
 * SplashActivity is driven only until it asks for the next screen. That request is then built and
 * shown as a visible MainActivity. After a fixed wait, a depth-first walk prints each shown,
 * non-empty text, and the window is drawn into a PNG.
 */
package com.weldalor.readmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start as a user sees it (README: "Run the program"): the replacement back end,
 * then the app from its manifest, the launcher activity, and on to MainActivity, whose screen is
 * printed (visible texts) and drawn to target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void run() throws Exception {
        // The back end starts first, so requests made during the activities' setup have somewhere
        // to go.
        TestServer.start();
        // setup() takes the activity through create, start, resume and the rest of its start-up.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric records a startActivity call instead of running it; this reads back the
        // intent the splash sent. The splash must start an activity during setup, or next is null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("launcher " + splash.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
        // visible() attaches the window, so the decor view gets laid out with a real size before
        // it is read.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // For about three seconds of wall-clock time, waitFor is called with a condition that is
        // already true, with a 100 ms sleep between calls, before the screen is read.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestServer.waitFor("the screen", () -> true);
            Thread.sleep(100);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        print(root);
        // createBitmap refuses a zero width or height, so a view that was never laid out still
        // gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target directory must already exist,
        // or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so nothing inside a hidden group is printed or
        // visited.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        // Texts are printed in child order, each with a two-space indent; empty TextViews add no
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
