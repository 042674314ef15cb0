// Stand-in for the WeChat open SDK, old libammsdk layout (com.tencent.mm.sdk.openapi.BaseReq).
package com.tencent.mm.sdk.openapi;

/**
 * A request handed to {@link IWXAPI#sendReq}.
 */
public abstract class BaseReq {

    /** The caller's id for this request. */
    public String transaction;
}
