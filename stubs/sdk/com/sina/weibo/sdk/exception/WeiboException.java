// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.exception.WeiboException).
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo sign-in or request; the stand-ins never fail, so none is made.
 */
public class WeiboException extends RuntimeException {
}
