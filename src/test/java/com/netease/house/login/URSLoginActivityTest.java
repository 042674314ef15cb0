/*
 * Logs in on URSLoginActivity through the login client and the backend, and checks where each
 * account's review status leads: the main tabs for an approved agent, the review or registration
 * screens otherwise. Local format checks and a wrong password end in toasts, with nothing started
 * and no token stored. Each test resets the servers and builds a fresh login screen, which is
 * destroyed afterwards. login() fills the fields and clicks, and routed() then waits for the
 * screen that the answer starts.
 */
package com.netease.house.login;

import static com.netease.house.maintab.RealTabs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.maintab.TabMainActivity;
import com.netease.loginapi.NEConfig;
import com.netease.pushservice.core.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServers;

/** Logging in on the login screen through the login client, the sign-in stand-in and the backend. */
@RunWith(RobolectricTestRunner.class)
public class URSLoginActivityTest {
    /**
     * The application context, used to read the preferences the login writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<URSLoginActivity> screen;

    @Before
    public void open() {
        StubServers.start().reset();
        screen = Robolectric.buildActivity(URSLoginActivity.class).setup();
    }

    @After
    public void close() {
        // The login API outlives the test; destroying the screen unregisters its handler.
        screen.destroy();
    }

    /**
     * Sets the text directly and clicks at once; the local checks toast synchronously, while the
     * network answers need until.
     */
    private URSLoginActivity login(String account, String password) {
        URSLoginActivity a = screen.get();
        ((EditText) a.findViewById(R.id.username)).setText(account);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs the seeded agent in and returns the screen the review status opens. */
    private Intent routed(String account) {
        // Uses the password that the seeded accounts share, so only the account decides the route.
        URSLoginActivity a = login(account, "house123");
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void approvedAgentLogsInToMainTabs() {
        assertEquals(TabMainActivity.class.getName(), routed("zhangsan@163.com").getComponent().getClassName());
        // An approved login also finishes the login screen, which happens after the start, so the
        // test waits for it.
        until(screen.get()::isFinishing);
        assertEquals(toast(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("zhangsan@163.com", HouseSharedPreference.getAccountId(context));
        // Checked non-empty first, because the two comparisons below would also pass with every
        // value empty.
        assertFalse(NEConfig.getToken().isEmpty());
        assertEquals(NEConfig.getToken(), HouseSharedPreference.getSharedValue(context, "App-Token", ""));
        assertEquals(NEConfig.getId(), HouseSharedPreference.getSharedValue(context, "App-Id", ""));
        // The push signature (index 20) is stored and the account bound with it.
        until(() -> !HouseSharedPreference.getPushSignature(context).isEmpty());
        ServiceManager push = ServiceManager.getInstance();
        // The push account is bound under the domain read from the push service's own property.
        assertEquals("zhangsan@163.com", push.getBoundAccount(push.getProperty("NETEASE_DOMAIN")));
    }

    @Test
    public void reviewStatusRoutesAndLoginStaysOpen() {
        // A second routed login reuses the same screen, which shows that the first route left it
        // open.
        assertEquals(ReviewInformationActivity.class.getName(), routed("lisi@163.com").getComponent().getClassName());
        Intent register = routed("wangwu@163.com");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The default is 0, so a missing extra fails here instead of passing as step 0.
        assertEquals(1, register.getIntExtra(RegisterActivity.CURRENT_INDEX, 0));
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void badFormatsAreCheckedAndAWrongPasswordIsRefused() {
        login("zhangsan", "house123");
        assertEquals(toast(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        login("zhangsan@163.com", "12 3");
        assertEquals(toast(R.string.password_format_error), ShadowToast.getTextOfLatestToast());
        // Registered just before the wrong-password attempt so that it catches the login API's
        // report, and closed right after so it does not outlive the test.
        Replies replies = new Replies();
        URSLoginActivity a = login("zhangsan@163.com", "house321");
        Message refused = replies.next();
        replies.close();
        assertEquals(406, refused.what);
        assertEquals(460, refused.arg1);
        until(() -> toast(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts nothing and leaves the stored token empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", HouseSharedPreference.getSharedValue(context, "App-Token", ""));
    }
}
