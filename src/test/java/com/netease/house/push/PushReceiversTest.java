/*
 * Sends the broadcasts the push client's receivers listen for (boot, system topics, reconnect, and
 * package added or removed) and checks which service intent each one starts. send and sendPackage
 * return the next started service, so each assertion sees only the intent its own broadcast
 * caused. The push service's files and preferences carry state from one step to the next, so the
 * steps must run in the order shown.
 */
package com.netease.house.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.netease.pushservice.core.PushDLMessageService_V1;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.utils.FileUtil;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** The push receivers the manifest registers, on the broadcasts the system and the push service send. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushReceiversTest.Target19.class)
public class PushReceiversTest {
    /** Robolectric refuses implicit service intents whatever the app targets; at 19, as this app, they start. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Target19 extends ShadowContextImpl {
        /**
         * Left empty so that implicit service intents pass and the receivers' service starts are
         * recorded.
         */
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    /**
     * The action every started service intent is checked for.
     */
    private static final String SERVICE = "netease.pomelo.push.dl.messageservice_V1";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the broadcast and returns the service intent it led to, or null. */
    private Intent send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast to the receivers before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Robolectric keeps only the actions of the manifest's filters, so this hands the package broadcast to them. */
    private Intent sendPackage(String action) {
        // The package name travels in the data URI; the receivers are looked up by an action-only
        // intent and then called with this fuller one.
        Intent intent = new Intent(action, Uri.parse("package:com.other"));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(action))) {
            receiver.onReceive(app, intent);
        }
        return shadowOf(app).getNextStartedService();
    }

    private void system(String topic, String message) {
        // System topics are only recorded, and none of them starts the service.
        assertNull(send(new Intent("netease.pomelo.push.system_G6").putExtra("topic", topic).putExtra("message", message)));
    }

    @Test
    public void bootSystemTopicsReconnectAndPackageBroadcasts() throws Exception {
        // Registered and bound as the main tabs do it.
        ServiceManager push = ServiceManager.getInstance();
        push.init(app);
        push.register(app, "house.163.com", "key", "1.0.0", null, e -> { });
        push.bindAccount(app, "zhangsan@163.com", "house.163.com", "key", "1.0.0", "sig", "nonce", "0", false, null,
                e -> { });
        // Lets the register and bind work finish before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();

        Intent boot = send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SERVICE, boot.getAction());
        // The boot intent marks with 1 that a service is present.
        assertEquals(1, boot.getIntExtra("pomelo_has_service", 0));

        system("specify", "house.163.com/1700");
        system("broadcast", "5");
        system("broadcast", "3");
        Intent reconnect = send(new Intent("netease.pomelo.push.reconnect_G6"));
        assertEquals(SERVICE, reconnect.getAction());
        assertEquals("house.163.com", reconnect.getStringExtra("pomelo_reconnect_domain"));
        JSONObject message = new JSONObject(reconnect.getStringExtra("pomelo_reconnect_message"));
        // The binding joins the domain, the 1700 from the specify topic and the bind signature
        // with colons.
        assertEquals("house.163.com:1700:sig", message.getString("bindings"));
        // After broadcasts of 5 and then 3, the received value stays 5.
        assertEquals("house.163.com:5", message.getString("received"));

        system("cancel_bindack", "house.163.com");
        // cancel_bindack removes the stored signature for the domain.
        assertNull(app.getSharedPreferences("NetEasePushService", 0).getString("com.netase.pomelo.signature_G6house.163.com", null));

        // Another app with the push client goes while this one runs: the service notes its domain until it is back.
        FileUtil.setProperty("register_domain.dat", "com.other", "other.com");
        // A task whose activities belong to this app makes the app count as running.
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, "x");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        Intent removed = sendPackage(Intent.ACTION_PACKAGE_REMOVED);
        // The removed package's domain is looked up in the register file and handed to the
        // service.
        assertEquals("other.com", removed.getStringExtra("pomelo_uninstall"));
        Robolectric.buildService(PushDLMessageService_V1.class, removed).create().startCommand(0, 1);
        // Running the service with that intent notes the domain in uninstall.dat.
        assertEquals(Collections.singleton("other.com"), FileUtil.getValues("uninstall.dat"));
        // When the package is added back, no service starts and the note is cleared.
        assertNull(sendPackage(Intent.ACTION_PACKAGE_ADDED));
        assertNull(FileUtil.getValues("uninstall.dat"));
    }
}
