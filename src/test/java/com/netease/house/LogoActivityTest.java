/*
 * Checks which screen the splash opens, under Robolectric, after its animation time has passed.
 * routeAfterSplash builds the splash from the launcher intent, moves the main looper forward past
 * the fade and returns the class that was started. The single test launches three times in a row
 * on one context, so each launch sees the values the previous steps stored.
 */
package com.netease.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.house.config.HouseSharedPreference;
import com.netease.house.login.LogoActivity;
import com.netease.house.login.URSLoginActivity;
import com.netease.house.maintab.TabMainActivity;
import com.netease.house.welcome.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash routes after its fade by the first-launch flag and the stored token. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does and returns the screen the splash opens after 3 s. */
    private String routeAfterSplash() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This confirms that the manifest's launcher activity is the splash.
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        // The extra 500 ms gives the delayed routing time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.ANIMATION_TIME + 500));
        // The splash must finish itself after routing.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchThenNoStoredTokenThenStoredTokenAndId() {
        assertEquals(WelcomeActivity.class.getName(), routeAfterSplash());
        // After the first-launch flag is cleared, a stored id alone still leads to login.
        HouseSharedPreference.setIsFirstInsert(context, false);
        HouseSharedPreference.setShraredValue(context, "App-Id", "id");
        assertEquals(URSLoginActivity.class.getName(), routeAfterSplash());
        // Adding a token to the stored id sends the next launch to the main tab.
        HouseSharedPreference.setShraredValue(context, "App-Token", "token");
        assertEquals(TabMainActivity.class.getName(), routeAfterSplash());
    }
}
