package com.netease.house.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NEProductTicket;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import stubserver.StubServers;

/** Each request of the login client reaches the sign-in stand-in and reports its code. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientTest {
    /** The stand-in's fault hook (see stubserver.SignIn). */
    private static final String FAULT = "stubserver.signin.fault";

    /**
     * Relies on createAPI having run when the test application started; before that getInstance
     * returns null and every test fails.
     */
    private final INELoginAPI api = NELoginAPIFactory.getInstance();
    /** The API keeps the context of the first application of the JVM. */
    private final Context context = api.getApplicationContext();
    private Replies replies;

    @Before
    public void start() {
        StubServers.start();
        replies = new Replies();
    }

    @After
    public void stop() {
        replies.close();
        System.clearProperty(FAULT);
        // Clears the IMEI a test set, so the next test starts without a device id.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
    }

    /** The report of the request with that transaction id. */
    private Message reply(int tid) {
        Message m = replies.next();
        // Fails when the next report belongs to another request; arg2 carries the transaction id.
        assertEquals(tid, m.arg2);
        return m;
    }

    @Test
    public void everyRequestReachesTheSignInService() {
        // Tickets wait for the automatic init, and are not asked for while a device id is missing
        // (under Robolectric the IMEI and the Android id are empty): 109 with no list.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        api.requestGetTickets();
        Message none = replies.next();
        assertEquals(109, none.what);
        assertNull(none.obj);

        // With an Android id the device has an id, so the requests below are sent.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals(106, reply(api.requestURSLogin("zhangsan@163.com", "house123")).what);
        // Kept to show that the ticket exchange replaces the token.
        String token = NEConfig.getToken();
        assertEquals(107, reply(api.requestCheckToken()).what);

        // A share-login ticket for the account logged in on this device, traded once for a token.
        Message tickets = reply(api.requestGetTickets());
        assertEquals(109, tickets.what);
        NEProductTicket ticket = ((List<NEProductTicket>) tickets.obj).get(0);
        assertEquals("zhangsan@163.com", ticket.getUsername());
        assertEquals(110, reply(api.requestExchangeToken(ticket.getTicket())).what);
        assertNotEquals(token, NEConfig.getToken());
        // Reusing a ticket fails: 410, with the server code 420 in arg1.
        Message used = reply(api.requestExchangeToken(ticket.getTicket()));
        assertEquals(410, used.what);
        assertEquals(420, used.arg1);

        assertEquals(108, reply(api.requestLogout()).what);
        // After logout the old token no longer checks: 407, with server code 420.
        Message gone = reply(api.requestCheckToken());
        assertEquals(407, gone.what);
        assertEquals(420, gone.arg1);
        // A second logout, with no session left, reports 408.
        assertEquals(408, reply(api.requestLogout()).what);
    }

    /** A login waiting on the automatic init answers under its own tid, also when another request answers first. */
    @Test
    public void loginWaitingOnTheInitAnswersUnderItsTid() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The login is held behind the automatic init, so its report comes after the check's.
        int login = api.requestURSLogin("zhangsan@163.com", "house123");
        // Offline only while the check is requested, which then fails at once with 501; the
        // network is back before the held login goes out.
        shadowOf(cm).setActiveNetworkInfo(null);
        int check = api.requestCheckToken();
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(501, reply(check).what);
        assertEquals(106, reply(login).what);
    }

    /** The device facts a login posts reach the sign-in service as they are, in any script. */
    @Test
    public void loginPostsTheDeviceModelIntact() {
        // A non-ASCII model checks that the posted body keeps UTF-8 text intact.
        ShadowBuild.setModel("红米Note");
        assertEquals(106, reply(api.requestURSLogin("zhangsan@163.com", "house123")).what);
        // The login body the server received is read back through this property.
        assertTrue(System.getProperty("stubserver.signin.loginbody").contains("\"deviceType\":\"红米Note\""));
    }

    @Test
    public void forgedAnswerHttpErrorAndOfflineAreReported() {
        // A server signature that does not verify: nothing is stored, and a login waiting on the
        // init reports 406 with the init's code.
        System.setProperty(FAULT, "sign");
        Message forged = reply(api.requestInitMobApp());
        assertEquals(401, forged.what);
        assertEquals(0, forged.arg1);
        assertEquals("", NEConfig.getId());
        api.requestURSLogin("zhangsan@163.com", "house123");
        Message login = replies.next();
        assertEquals(406, login.what);
        assertEquals(0, login.arg1);
        System.clearProperty(FAULT);
        // Without the fault the init succeeds and stores an id for the rest of the test.
        assertEquals(101, reply(api.requestInitMobApp()).what);
        assertNotEquals("", NEConfig.getId());

        System.setProperty(FAULT, "http");
        Message http = reply(api.requestCheckToken());
        assertEquals(502, http.what);
        // 502, with the HTTP status 503 in arg1.
        assertEquals(503, http.arg1);

        // Offline: nothing is sent; logout reports 408 with code -1 instead of 501.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            assertEquals(501, reply(api.requestURSLogin("zhangsan@163.com", "house123")).what);
            Message logout = reply(api.requestLogout());
            assertEquals(408, logout.what);
            assertEquals(-1, logout.arg1);
        } finally {
            // Restored in finally so a failed assertion does not leave later tests offline.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }
}
