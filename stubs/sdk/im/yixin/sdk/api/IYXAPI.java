// Stand-in for the Yixin open SDK (im.yixin.sdk.api.IYXAPI).
package im.yixin.sdk.api;

public interface IYXAPI {

    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(BaseReq req);
}
