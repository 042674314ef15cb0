// Stand-in for the Yixin open SDK (im.yixin.sdk.api.YXAPIFactory).
package im.yixin.sdk.api;

import android.content.Context;

/**
 * Makes the Yixin API. Yixin itself is not there: the API reports it as installed and keeps the
 * app id last registered and the last request it was handed ({@link #getRegisteredAppId()},
 * {@link #getLastSentReq()}).
 */
public class YXAPIFactory {

    private static volatile String registeredAppId;
    private static volatile BaseReq lastSentReq;

    public static IYXAPI createYXAPI(Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean isYXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                lastSentReq = req;
                return true;
            }
        };
    }

    /** The app id last registered with Yixin, or null. */
    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    /** The last request sent to Yixin, or null. */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }
}
