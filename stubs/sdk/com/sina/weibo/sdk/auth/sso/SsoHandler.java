// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.sso.SsoHandler).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Signs the app in to Weibo. Neither the Weibo app nor its sign-in service is there: authorize()
 * issues a token of its own for a day and hands it to the listener on the main thread.
 */
public class SsoHandler {

    private static final long TOKEN_LIFETIME_SECONDS = 24 * 3600;

    /** The activity and app would be what the Weibo app signs in; the token issued here needs neither. */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Takes the result of the Weibo sign-in screen. authorize() opens no screen here, so there is
     * never a result waiting for it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
