/*
 * Runs TabMainActivity with the empty RealTabs shadows, so the framework's TabHost creates each
 * tab's activity, after RealTabs.login has stored a signed-in agent. One test clicks through the
 * four tabs, waits for the push account binding, then the recommended update dialog, and after the
 * download checks that no activity is started. Another raises the minimum version above the app's,
 * so the dialog cannot be closed. The last finishes the screen before the update answer arrives
 * and checks that no dialog follows.
 */
package com.netease.house.maintab;

import static com.netease.house.maintab.RealTabs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.msg.MsgListViewActivity;
import com.netease.house.personal.PersonalInfoActivity;
import com.netease.house.record.RecordActivity;
import com.netease.house.resource.HouseResourceActivity;
import com.netease.pushservice.core.ServiceManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/** The main tabs, push registration and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.NoSandbox.class})
public class MainTabsTest {

    @Test
    public void fourTabsPushBindingAndRecommendedUpdateRefusingTheUnsignedPackage() throws Exception {
        RealTabs.login("zhangsan@163.com");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        TabHost host = main.getTabHost();
        assertEquals(4, host.getTabWidget().getTabCount());
        Class<?>[] tabs = {MsgListViewActivity.class, RecordActivity.class, HouseResourceActivity.class,
                PersonalInfoActivity.class};
        // Clicks from the last tab to the first, so every click changes the current tab, since the
        // first tab is current at start.
        for (int i = tabs.length - 1; i >= 0; i--) {
            host.getTabWidget().getChildTabViewAt(i).performClick();
            // The shown tab's activity is read from the host's LocalActivityManager.
            assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
        }
        // The binding is done on a worker after the screen opens.
        until(() -> ServiceManager.getInstance().getBoundAccount("house.163.com") != null);
        assertEquals("zhangsan@163.com", ServiceManager.getInstance().getBoundAccount("house.163.com"));

        // Version 1.0 is below the latest 1.1 but not below the minimum: a dialog one may close.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is the update string followed by the latest version.
        assertEquals(main.getString(R.string.check_new_update) + "1.1",
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
        // OK downloads the package into the external files directory under a name carrying the
        // version; the wait ends once the file has bytes and the dialog is closed.
        dialog.findViewById(R.id.ok).performClick();
        File apk = new File(main.getExternalFilesDir(null), "house-1.1.apk");
        until(() -> apk.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Nothing is started after the download.
        assertNull(shadowOf((Activity) main).getNextStartedActivity());
    }

    @Test
    public void belowTheMinimumTheUpdateCannotBeSkipped() throws Exception {
        StubServers servers = RealTabs.login("zhangsan@163.com");
        // Latest 2.0 with minimum 1.5, both above the app's 1.0, so the update is forced.
        servers.update("2.0", "1.5");
        Robolectric.buildActivity(TabMainActivity.class).setup();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        // With no cancel button and the dialog not cancelable, the user cannot skip the update.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void noUpdateDialogOnceTheUserHasLeft() throws Exception {
        RealTabs.login("zhangsan@163.com");
        // The user leaves while the update check (a recommended update) is still on its way.
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).create();
        controller.get().finish();
        controller.destroy();
        // The answer lands in the feed just before it is posted to the screen.
        Field feed = TabMainActivity.class.getDeclaredField("feed");
        feed.setAccessible(true);
        until(() -> {
            try {
                return feed.get(controller.get()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Gives the worker time to post after setting the field; idling then runs what was posted,
        // and no dialog may have been shown.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
