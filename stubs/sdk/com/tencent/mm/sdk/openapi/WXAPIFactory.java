// Stand-in for the WeChat open SDK, old libammsdk layout (com.tencent.mm.sdk.openapi.WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the WeChat API. WeChat itself is not there: the API reports it as installed and keeps the
 * last request it was handed, readable with {@link #getLastSentReq()}.
 */
public class WXAPIFactory {

    private static volatile BaseReq lastSentReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastSentReq = req;
                return true;
            }
        };
    }

    /** The last request sent to WeChat, or null. */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }
}
