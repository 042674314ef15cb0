// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.net.RequestListener).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The outcome of a Weibo open API request.
 */
public interface RequestListener {

    /** The request succeeded; response is the JSON the API answered. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
