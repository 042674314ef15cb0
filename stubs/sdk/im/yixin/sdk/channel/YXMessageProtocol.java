// Stand-in for the Yixin open SDK (im.yixin.sdk.channel.YXMessageProtocol).
package im.yixin.sdk.channel;

/**
 * The broadcast Yixin sent, as handed to {@code YXAPIBaseBroadcastReceiver.onAfterYixinStart}; the
 * app reads nothing from it.
 */
public class YXMessageProtocol {
}
