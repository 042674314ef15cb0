// Stand-in for the Yixin open SDK (im.yixin.sdk.channel.YXMessageProtocol).
package im.yixin.sdk.channel;

import android.content.Intent;

/**
 * The broadcast Yixin sent, as handed to {@code YXAPIBaseBroadcastReceiver.onAfterYixinStart}.
 */
public class YXMessageProtocol {

    private final Intent intent;

    public YXMessageProtocol(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
