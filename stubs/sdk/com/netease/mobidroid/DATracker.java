// Stand-in for the NetEase analytics SDK (com.netease.mobidroid.DATracker). Sends nothing anywhere.
package com.netease.mobidroid;

import android.content.Context;

/**
 * Analytics tracker: enabled by each screen, a session runs from resume() to close().
 * The analytics service is not rebuilt, so there is nothing to report to and nothing is recorded.
 */
public class DATracker {

    private static final DATracker instance = new DATracker();

    public static void enableTracker(Context context, String appKey, String appVersion, String channel) {
    }

    public static DATracker getInstance() {
        return instance;
    }

    /** Start of a session: the screen came to the foreground. */
    public void resume() {
    }

    /** End of the session: the screen left the foreground. */
    public void close() {
    }
}
