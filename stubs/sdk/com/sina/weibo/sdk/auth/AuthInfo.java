// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.AuthInfo).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * What the app signs in to Weibo as: its app key, redirect URL and the permissions it asks for.
 * The stand-in's sign-in (SsoHandler) needs none of them.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
