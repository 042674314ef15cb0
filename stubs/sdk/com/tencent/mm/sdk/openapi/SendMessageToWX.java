// Stand-in for the WeChat open SDK, old libammsdk layout (com.tencent.mm.sdk.openapi.SendMessageToWX).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    /** Shares a message into a chat or onto the timeline. */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
