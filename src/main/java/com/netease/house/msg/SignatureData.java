package com.netease.house.msg;

import com.google.api.client.util.Key;

/**
 * Push-binding credentials issued by the server after a login; handed to ServiceManager.bindAccount.
 */
public class SignatureData {

    @Key
    public String signature;

    /**
     * Expiry time of the signature, epoch milliseconds.
     */
    @Key
    public long expireTime;

    /**
     * Parsed as a string like signature; an absent key leaves it null.
     */
    @Key
    public String nonce;
}
