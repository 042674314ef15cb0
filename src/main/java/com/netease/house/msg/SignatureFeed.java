package com.netease.house.msg;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

/**
 * Push-signature response; params holds the signature, nonce and expiry time.
 */
public class SignatureFeed extends AbstractFeed {

    /**
     * Null when the response carries no params, e.g. with an error code.
     */
    @Key
    public SignatureData params;
}
