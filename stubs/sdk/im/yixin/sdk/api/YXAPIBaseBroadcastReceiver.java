// Stand-in for the Yixin open SDK (im.yixin.sdk.api.YXAPIBaseBroadcastReceiver).
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * Receives Yixin's broadcast when Yixin starts and hands it to {@link #onAfterYixinStart}. Yixin
 * itself is not there, so the app id of {@link #getAppId()} is registered with nobody.
 */
public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getAppId();

    /** Empty by default. */
    protected void onAfterYixinStart(YXMessageProtocol message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onAfterYixinStart(new YXMessageProtocol());
    }
}
