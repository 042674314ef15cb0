/*
 * Starts the push message service each time a broadcast arrives. The service intent comes from
 * PushDLMessageService_V1.getIntent(), and it carries the installed service version when that
 * version is positive.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.core.PushDLMessageService_V1;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

public class PushServiceBootReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(PushServiceBootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.d(LOGTAG, "onReceive()...");
        int version = Utils.getServiceVersion(context);
        Intent serviceIntent = PushDLMessageService_V1.getIntent();

        // A version of 0 or less adds no extra. The service then gets the bare intent with no
        // "pomelo_has_service" value.
        if (version >= 1) {
            serviceIntent.putExtra("pomelo_has_service", version);
        }

        context.startService(serviceIntent);
    }
}
