// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.exception.WeiboException).
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo sign-in or request.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
