// Stand-in for the Yixin open SDK (im.yixin.sdk.api.SendMessageToYX).
package im.yixin.sdk.api;

public final class SendMessageToYX {

    /** Shares a message; scene 0 is a chat, 1 the friends' timeline. */
    public static class Req extends BaseReq {

        public YXMessage message;
        public int scene;
    }
}
