// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.AuthInfo).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * What the app signs in to Weibo as: its app key, redirect URL and the permissions it asks for.
 */
public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
