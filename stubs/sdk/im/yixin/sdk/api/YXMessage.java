// Stand-in for the Yixin open SDK (im.yixin.sdk.api.YXMessage).
package im.yixin.sdk.api;

/**
 * A message shared to Yixin.
 */
public class YXMessage {

    /** What a message carries, e.g. {@link YXTextMessageData}. */
    public interface YXMessageData {
    }

    public YXMessageData messageData;
}
