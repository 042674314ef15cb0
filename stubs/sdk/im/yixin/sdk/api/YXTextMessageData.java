// Stand-in for the Yixin open SDK (im.yixin.sdk.api.YXTextMessageData).
package im.yixin.sdk.api;

/**
 * Plain text as message content.
 */
public class YXTextMessageData implements YXMessage.YXMessageData {

    public String text;
}
