// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.WeiboAuthListener).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The outcome of a Weibo sign-in.
 */
public interface WeiboAuthListener {

    /** Signed in; the values hold the token, read them with {@link Oauth2AccessToken#parseAccessToken}. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
