// Stand-in for the Yixin open SDK (im.yixin.sdk.api.YXAPIFactory).
package im.yixin.sdk.api;

import android.content.Context;

/**
 * Makes the Yixin API. Yixin itself is not there: the API reports it as installed and keeps the
 * last request it was handed, readable with {@link #getLastSentReq()}.
 */
public class YXAPIFactory {

    private static volatile BaseReq lastSentReq;

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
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

    /** The last request sent to Yixin, or null. */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }
}
