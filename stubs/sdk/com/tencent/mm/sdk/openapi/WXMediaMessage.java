// Stand-in for the WeChat open SDK, old libammsdk layout (com.tencent.mm.sdk.openapi.WXMediaMessage).
package com.tencent.mm.sdk.openapi;

/**
 * A message shared to WeChat: the media object plus title, description and thumbnail.
 */
public class WXMediaMessage {

    /** What a message carries, e.g. a {@link WXWebpageObject}. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
