// Stand-in for the Yixin open SDK (im.yixin.sdk.api.YXAPIBaseBroadcastReceiver).
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * Receives Yixin's broadcast when Yixin starts: registers the app id of {@link #getAppId()} with
 * Yixin again, then hands the broadcast to {@link #onAfterYixinStart}.
 */
public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getAppId();

    /** Called after the app id was registered; empty by default. */
    protected void onAfterYixinStart(YXMessageProtocol message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
        onAfterYixinStart(new YXMessageProtocol(intent));
    }
}
