// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.openapi.StatusesAPI).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Posts Weibo statuses. The Weibo service is not there: update() keeps the posted text (read it
 * with {@link #getLastPostedText()}) and answers its listener on the main thread, refusing a
 * missing or expired token as the service would.
 */
public class StatusesAPI {

    private static final AtomicLong nextId = new AtomicLong(1);
    private static volatile String lastPostedText;

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Posts a status.
     *
     * @param content the status text
     * @param lat     latitude, or null
     * @param lon     longitude, or null
     */
    public void update(final String content, String lat, String lon, final RequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (accessToken == null || !accessToken.isSessionValid()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeiboException(new WeiboException("invalid access token"));
                }
            });
            return;
        }
        lastPostedText = content;
        final String response;
        try {
            response = new JSONObject().put("id", nextId.getAndIncrement()).put("text", content).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /** The text of the last status posted, or null. */
    public static String getLastPostedText() {
        return lastPostedText;
    }
}
