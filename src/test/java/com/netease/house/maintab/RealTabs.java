package com.netease.house.maintab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.netease.house.config.HouseSharedPreference;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServers;

/**
 * Robolectric's own shadows fake TabActivity and TabHost: getTabHost() gives a new detached host
 * and addTab() only keeps the spec, so no tab activity is ever created. These shadows implement
 * nothing, which puts the framework's classes back: the host of tab_main gets the tabs and
 * LocalActivityManager creates each tab's activity as on a device.
 */
public final class RealTabs {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    /** The launch of a tab activity asks whether it is an SDK sandbox one, which Robolectric cannot answer. */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** Signs the agent in as the login screen leaves it and returns the stand-ins. */
    public static StubServers login(String passport) {
        StubServers servers = StubServers.start();
        servers.reset();
        Context c = RuntimeEnvironment.getApplication();
        HouseSharedPreference.setShraredValue(c, "App-Token", servers.token(passport));
        HouseSharedPreference.setShraredValue(c, "App-Id", "test");
        HouseSharedPreference.setAccountId(c, passport);
        return servers;
    }

    /** Runs the main looper (with its frames, so lists lay out) until the workers' answers make done true, at most 5 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
