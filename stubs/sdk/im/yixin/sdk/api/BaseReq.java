// Stand-in for the Yixin open SDK (im.yixin.sdk.api.BaseReq).
package im.yixin.sdk.api;

/**
 * A request handed to {@link IYXAPI#sendRequest}.
 */
public abstract class BaseReq {

    /** The caller's id for this request. */
    public String transaction;
}
