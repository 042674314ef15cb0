// Stand-in for the NetEase push client SDK (com.netease.pushservice.core.PushDLMessageService_V1).
package com.netease.pushservice.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The push message service (version 1). The push server is not rebuilt, so the service keeps no
 * connection: it only notes the domains whose app was removed (extra "pomelo_uninstall") in
 * uninstall.dat, which the package receiver clears again when the app comes back.
 * Declare it in the manifest with an intent-filter for {@link #ACTION_PREFIX} + {@link #VERSION}.
 */
public class PushDLMessageService_V1 extends Service {

    private static final String LOGTAG = LogUtil.makeLogTag(PushDLMessageService_V1.class);

    private static final String ACTION_PREFIX = "netease.pomelo.push.dl.messageservice_V";
    public static final int VERSION = 1;

    /** The intent that starts this service (by its action). */
    public static Intent getIntent() {
        return new Intent(ACTION_PREFIX + VERSION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(LOGTAG, "onStartCommand()...");
        if (intent != null) {
            String removedDomain = intent.getStringExtra("pomelo_uninstall");
            if (removedDomain != null) {
                Set<String> removedDomains = FileUtil.getValues("uninstall.dat");
                if (removedDomains == null) {
                    removedDomains = new LinkedHashSet<String>();
                }
                removedDomains.add(removedDomain);
                FileUtil.writeValues("uninstall.dat", removedDomains);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
