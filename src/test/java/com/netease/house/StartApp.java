/*
 * Runs the app once from its launcher activity with the stub servers started. It prints the splash
 * and the screen the splash routes to, and saves each as a PNG. start builds the splash and
 * captures it. It then moves the main looper past the animation, reads the started intent and
 * builds that activity by class name, waiting one more second before capturing it. show lists the
 * non-empty texts that collect finds in a depth-first walk of visible views, then draws the decor
 * view into a bitmap.
 */
package com.netease.house;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.house.login.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServers;

/**
 * The start (README): runs the app from its launcher activity under Robolectric with the stand-ins up, prints the
 * screen that shows and the one the splash routes to with their visible texts, and writes PNGs of both under target/.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers start first, so they are running when the splash and the next screen are
        // created.
        StubServers.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.netease.house");
        Activity splash = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        show(splash, "target/screen-splash.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.ANIMATION_TIME + 500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("The splash routes to: " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Passing the intent gives the new activity whatever extras the splash set.
        Activity screen = Robolectric.buildActivity(cls, next).setup().get();
        // One second lets work posted to the main looper run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(screen, "target/screen.png");
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("Screen: " + activity.getClass().getName() + "  texts: " + texts);
        // Math.max keeps the bitmap at least 1 by 1 pixel, because a view that was never laid out
        // reports a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it is missing. The path always has a parent directory here.
        new File(png).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the texts follow the view tree depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
