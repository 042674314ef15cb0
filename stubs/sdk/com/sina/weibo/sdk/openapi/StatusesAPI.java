// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.openapi.StatusesAPI).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Posts Weibo statuses. The Weibo service is not there: update() keeps the posted text (read it
 * with {@link #getLastPostedText()}) and answers its listener on the main thread. The app posts
 * only with a token it has just checked, so none is refused.
 */
public class StatusesAPI {

    private static volatile String lastPostedText;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    /**
     * Posts a status.
     *
     * @param content the status text
     * @param lat     latitude, or null
     * @param lon     longitude, or null
     */
    public void update(String content, String lat, String lon, final RequestListener listener) {
        lastPostedText = content;
        final String response = new JSONObject(Collections.singletonMap("text", content)).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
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
